/*
 * Collects schema-validation problems for later inspection. Warnings only go to the debug log,
 * while recoverable errors become text with line, column and any public or system id, appended to
 * a list. Fatal errors stop the parse by throwing an SFSAXException that wraps the cause.
 * XMLUtils.xsdValidation creates one per call and turns a non-empty list into an
 * InvalidDataException; the list grows until cleanErrors is called.
 */
package s.f.util.xml;

import java.util.ArrayList;
import java.util.Collection;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import s.f.util.Debug;

public class SAXErrorHandler implements ErrorHandler {

    Collection errors = null;

    public SAXErrorHandler() {
        errors = new ArrayList();
    }

    public void warning(SAXParseException exception) throws SAXException {
        Debug.print("================ XMLError Handler ====================");
        Debug.print(exception.getMessage());
        Debug.print("");
    }

    /**
     * Se guarda la línea, la columna y la entidad donde se encuentra
     * el error
     * @param exception
     * @throws org.xml.sax.SAXException
     */
    public void error(SAXParseException exception) throws SAXException {
        StringBuffer error = new StringBuffer();
        error.append("Error en la l\u00ednea " + exception.getLineNumber() +
                     ", " + exception.getColumnNumber());
        if (exception.getPublicId() != null) {
            error.append(" en la entidad " + exception.getPublicId());
        }
        if (exception.getSystemId() != null) {
            error.append(" [" + exception.getSystemId() + "]");
        }

        errors.add(error.toString());
    }


    public void fatalError(SAXParseException exception) throws SAXException {
        throw new SFSAXException("Error al ", exception);
    }

    public Collection getErrors() {
        return errors;
    }

    public void cleanErrors() {
        errors.clear();
    }
}
