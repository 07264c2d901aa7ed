package s.f.util.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.DOMOutputter;
import org.xml.sax.SAXException;

import s.f.util.InvalidDataException;
import s.f.util.Messages;

public class XMLUtils {
    /**
     * Habilita el uso de XSLT para transformar un Document con una transformación 
     * indicada en el parámetro stylesheetFile.
     * @param Document sourceDoc El document de origen que espera transformarse 
     * @param InputStream stylesheetFile El archivo Stylesheet que indica la estructura destino
     * @return byte[] con el resultado de la transformación
     */
    public static byte[] xsltProcessing(Document sourceDoc, InputStream stylesheetFile) throws javax.xml.transform.TransformerException, InvalidDataException{
        // The whole result is buffered in memory before being returned.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        xsltProcessing(sourceDoc, stylesheetFile, out);
        return out.toByteArray();
    }
    
    /**
     * Habilita el uso de XSLT para transformar un Document con una transformación 
     * indicada en el parámetro stylesheetFile vaciándola en el out
     * @param Document sourceDoc El document de origen que espera transformarse 
     * @param InputStream stylesheetFile El archivo Stylesheet que indica la estructura destino
     * @param OutputStream out El objeto donde vaciar se quiere el resultado
     */
    public static void xsltProcessing(Document sourceDoc, InputStream stylesheetFile, OutputStream out) throws javax.xml.transform.TransformerException, InvalidDataException{

        // The stylesheet stream is not closed here; the caller keeps ownership.
        xsltProcessing(sourceDoc, new StreamSource(stylesheetFile), out);        
    }

    /**
     * Habilita el uso de XSLT para transformar un Document con una transformación 
     * indicada en el parámetro de tipo StreamSource.
     * @param Document sourceDoc El document de origen que espera transformarse 
     * @param StreamSource xsltSource El archivo Stylesheet que indica la estructura destino
     * @param OutputStream out El objeto donde vaciar se quiere el resultado
     */
    public static void xsltProcessing(Document sourceDoc, StreamSource xsltSource, OutputStream out) throws javax.xml.transform.TransformerException, InvalidDataException{
    
        // A new factory and transformer are built on every call, so the stylesheet is compiled
        // each time.
        TransformerFactory tFactory = TransformerFactory.newInstance();
        // The JDOM tree is converted to W3C DOM because DOMSource only accepts DOM nodes.
        DOMOutputter outputter = new DOMOutputter();

        org.w3c.dom.Document domDocument = null;
        
        try {
            domDocument = outputter.output(sourceDoc);            
        } catch (JDOMException e) {
            // Only the conversion is wrapped; a bad stylesheet or failed transform propagates as
            // TransformerException.
            throw new InvalidDataException(Messages.getString("XMLUtils_loadXML"));
        }
        
        Source xmlSource = new DOMSource(domDocument);
        StreamResult xmlResult = new StreamResult(out);
        
        //make transformation
        tFactory.newTransformer(xsltSource).transform(xmlSource, xmlResult);
    }
    
    /**
     * Carga un archivo XML a partir de un InputStream y la convierte a un documento XML.
     * @param InputStream xml el contenido del XML.
     * @return Document XML 
     */
    public static Document loadXML(InputStream xml) throws InvalidDataException{
        SAXBuilder sb = new SAXBuilder();
        // Sin resolución de entidades ni DTD externos
        sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = null;

        try {            
            // The input stream is not closed here.
            doc=sb.build(xml);
        } catch (JDOMException e) {
            // Malformed XML and read failures map to different message keys.
            e.printStackTrace();
            throw new InvalidDataException(Messages.getString("XMLUtils_createXML"));
        } catch (IOException e) {
            e.printStackTrace();
            throw new InvalidDataException(Messages.getString("XMLUtils_readXML"));
        }
        
        return doc;
    }

    /**
     * Realiza la validación del xml (especificado en el inputStream xmlData) 
     * contra el esquema (especificado en el inputStream xsdData).
     * 
     * @param InputStream xmlData
     * @param InputStream xsdData
     * */
    public static void xsdValidation(InputStream xmlData, InputStream xsdData) throws InvalidDataException{
    
        Validator validator = null;
        SchemaFactory schemaFactory = null;
        Source xsdSource = null;
        Source xmlSource = null;
        SAXErrorHandler errorHandler = new SAXErrorHandler();
    
        //set document Factory
        try {
            schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new InvalidDataException(Messages.getString("XMLUtils_loadSchema") + XMLConstants.W3C_XML_SCHEMA_NS_URI + ". ");
        }
    
        //instances Sources
        xsdSource = new StreamSource(xsdData);
        xmlSource = new StreamSource(xmlData);

        //loading the schema
        try {            
            // Failing to compile the schema, and a validator that rejects the property below, both
            // end in the same schemaValidation error.
            validator = schemaFactory.newSchema(xsdSource).newValidator();
            // El XML validado no puede cargar DTD externos
            validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        } catch (SAXException e) {
            e.printStackTrace();
            throw new InvalidDataException(Messages.getString("XMLUtils_schemaValidation"));
        } 

        // Must be set before validate, so recoverable errors are collected instead of thrown. A
        // fatal error still throws, which lands in the SAXException branch below.
        validator.setErrorHandler(errorHandler);
        try {
            //validate the file XML
            validator.validate(xmlSource);
        } catch (IOException e) {
            throw new InvalidDataException(Messages.getString("XMLUtils_readXML"));
        } catch (SAXException e) {
            e.printStackTrace();
            throw new InvalidDataException(Messages.getString("XMLUtils_validationError"));          
        }
    
        // Validation finished with only recoverable errors: all of them are returned at once,
        // keyed "1", "2", ... in the order found.
        if (!errorHandler.getErrors().isEmpty()){
            InvalidDataException invalidData = new InvalidDataException(Messages.getString("XMLUtils_xmlNotValid"));        
            Collection errorList = errorHandler.getErrors();
            int i = 1;
            
            for (Iterator it = errorList.iterator(); it.hasNext();i++){           
                invalidData.addError(String.valueOf(i), it.next().toString());
            }
        
            throw invalidData;
        } 
    }
    
}
