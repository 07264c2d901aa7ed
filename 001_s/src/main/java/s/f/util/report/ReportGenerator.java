/*
 * Fills and exports Jasper reports from rows supplied by a DataSourcePlugin, and analyzes and
 * compiles report designs. getFillingObjects is shared by fill and asynchronousFill. It loads the
 * plugin either by class name or from supplied class bytes, and calls the plugin with the query
 * parameters. It turns the plugin's RESULTS list into XML and wraps that in an XPath-driven
 * JRXmlDataSource. It also loads the compiled report from reportData. generate chains fill into
 * exportReport, while analyzeReport, compileDesign, compileReportToFile and main work on JRXML
 * designs. A non-null reportParameters map passed in is modified in place by the entries added
 * during filling.
 */
package s.f.util.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRXmlDataSource;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;
import net.sf.jasperreports.engine.export.oasis.JROdtExporter;
import net.sf.jasperreports.engine.fill.AsynchronousFillHandle;
import net.sf.jasperreports.engine.fill.JRAbstractLRUVirtualizer;
import net.sf.jasperreports.engine.util.JRClassLoader;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.util.JRXmlUtils;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import s.f.util.Debug;
import s.f.util.InvalidDataException;
import s.f.util.Utils;
import s.f.util.xml.XMLParser;

// Componente para la generacion de reportes Jasper

public class ReportGenerator
{
  /**
   * Returns a map with REPORT (the loaded JasperReport), DATASOURCE (the XML data source) and
   * PARAMETERS (the merged parameter map). sectionData supplies NOMBRE, PLUGIN, ROOT_NODE_NAME,
   * NODE_NAME, QUERY and optionally CLASS_PLUGIN. reportData supplies REPORT_DATA and optionally
   * SUBREPORTS. Parameters are added in this order: virtualizer, plugin PARAMETERS,
   * XML_DATA_DOCUMENT, then subreports, so a later entry replaces an earlier one with the same
   * key.
   */
  private static Map getFillingObjects(Object permissionObject, Object aKey, Hashtable sectionData, Hashtable reportData, HashMap reportParameters, Hashtable queryParameters,
                                JRAbstractLRUVirtualizer virtualizer) throws InvalidDataException
  {
    String pluginName = null;
    String nodeName = null;
    String rootNodeName = null;
    String sectionName = null;
    String xPathQuery = null;
    byte[] jasperBytes = null;
    byte[] classPluginBytes = null;

//  control de nulos

    if(reportParameters == null)
      reportParameters = new HashMap();
    if(queryParameters == null)
      queryParameters = new Hashtable();

    Hashtable data = null;
    DataSourcePlugin plugin = null;
    Map subreports = null;


    // REPORT_VIRTUALIZER is the JasperReports built-in parameter name that makes the fill use this
    // virtualizer for its pages.
    if(virtualizer != null)
      reportParameters.put("REPORT_VIRTUALIZER",virtualizer);
    
    sectionName = (String) sectionData.get("NOMBRE");
    pluginName = (String) sectionData.get("PLUGIN");
    rootNodeName = (String) sectionData.get("ROOT_NODE_NAME");
    nodeName = (String) sectionData.get("NODE_NAME");
    xPathQuery = (String) sectionData.get("QUERY");
    // When class bytes are present, the plugin class is defined from them under the PLUGIN name
    // instead of being looked up on the classpath.
    if(sectionData.containsKey("CLASS_PLUGIN"))
      classPluginBytes = (byte[]) sectionData.get("CLASS_PLUGIN");

    // Every loading failure, including a null or unknown PLUGIN name or a class that is not a
    // DataSourcePlugin, becomes an InvalidDataException naming the section.
    if(classPluginBytes == null)
    {
      try
      {
        Class pluginClass = Class.forName(pluginName);
        plugin = (DataSourcePlugin) pluginClass.newInstance();
      }
      catch(ClassNotFoundException e)
      {
        e.printStackTrace();
        throw new InvalidDataException("No se encuentra el plugin asignado para generar los reportes de la seccion de " + sectionName);
      }
      catch(ExceptionInInitializerError e)
      {
        e.printStackTrace();
        throw new InvalidDataException("Error al inicializar el plugin asignado para generar los reportes de la seccion de " + sectionName);
      }
      catch(LinkageError e)
      {
        e.printStackTrace();
        throw new InvalidDataException("Error al intentar recuperar el plugin asignado para generar los reportes de la seccion de " + sectionName);
      }
      catch(Exception e)
      {
        e.printStackTrace();
        throw new InvalidDataException("No se encuentra el plugin asignado para generar los reportes de la seccion de " + sectionName);
      }
    }
    else
    {
      try
      {
        Class c = JRClassLoader.loadClassFromBytes(pluginName,classPluginBytes);
        plugin = (DataSourcePlugin) c.newInstance();
      }
      catch(Exception e)
      {
        e.printStackTrace();
        throw new InvalidDataException("Error al intentar recuperar el plugin asignado para generar los reportes de la seccion de " + sectionName);
      }
    }

    // Timing is used only for the Debug message below.
    long begin = System.currentTimeMillis();
    try
    {
      // The plugin receives only queryParameters. Its result is read for RESULTS, a list turned
      // into XML, and optionally for PARAMETERS, whose entries are merged into the report
      // parameters.
      data = plugin.createDataSourceObjects(permissionObject,aKey,queryParameters);
      if(data.containsKey("PARAMETERS"))
        reportParameters.putAll((Map) data.get("PARAMETERS"));
    }
    catch(RemoteException  e)
    {
      e.printStackTrace();
      throw new InvalidDataException("Error al crear los objetos para la generacion del DataSource del reporte. " + e.getMessage());
    }
    long end = System.currentTimeMillis();
    Debug.print("------- La recuperaci\u00f3n de datos tom\u00f3 " + ((end  - begin ) / 1000.0) + " segundos");

    // Subreport entries are merged into the fill parameters further down, so the report can reach
    // its subreports through parameters.
    if(reportData.containsKey("SUBREPORTS"))
      subreports = (Map) reportData.get("SUBREPORTS");
    else
      subreports = new HashMap();

    JRXmlDataSource source;
    try
    {
      // The same XML bytes feed both the row data source and the XML_DATA_DOCUMENT parameter
      // below.
      byte[] bytes = XMLParser.createXMLDataSource((ArrayList) data.get("RESULTS"),rootNodeName,nodeName);

      // A copy of the XML is written to a fixed path, and a failure here is only printed so that
      // generation continues.
      try
      {
        FileOutputStream fos = new FileOutputStream("/tmp/xmlDSReported.xml");

        fos.write(bytes);
        fos.flush();
        fos.close();
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
      ByteArrayInputStream xmlByteArray = new ByteArrayInputStream(bytes);
      // xPathQuery selects the record nodes, and each matched node becomes one report row.
      source = new JRXmlDataSource(xmlByteArray,xPathQuery);
      try
      {
        // The XML is parsed again into a DOM and passed as XML_DATA_DOCUMENT, the parameter
        // JasperReports uses for XPath queries inside the report. If parsing fails, the fill still
        // proceeds with the main data source only.
        Document w3cDoc = JRXmlUtils.parse(new ByteArrayInputStream(bytes));
        reportParameters.put("XML_DATA_DOCUMENT", w3cDoc);
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }
    catch(JRException  e)
    {
      e.printStackTrace();
      throw new InvalidDataException("Error al crear el DataSource para la generacon del reporte. " + e.getMessage());
    }

    jasperBytes = (byte[]) reportData.get("REPORT_DATA");

    // Subreport entries go in last, so one with the same name as a plugin parameter replaces it.
    reportParameters.putAll(subreports);
    JasperReport jasperReport = null;
    try
    {
      // REPORT_DATA must hold a serialized compiled report, such as the bytes returned by
      // compileDesign.
      jasperReport = (JasperReport) JRLoader.loadObject(new ByteArrayInputStream(jasperBytes));
    }
    catch(JRException  e)
    {
      e.printStackTrace();
      throw new InvalidDataException("Error al cargar el reporte compilado. " + e.getMessage());
    }

    Map map = new HashMap();

    map.put("REPORT", jasperReport);
    map.put("DATASOURCE", source);
    map.put("PARAMETERS", reportParameters);

    return map;
  }

  /**
   * Runs a synchronous fill. reportParameters is reassigned from the result because
   * getFillingObjects may have swapped a null argument for a new map.
   */
  public static JasperPrint fill(Object permissionObject, Object aKey, Hashtable sectionData, Hashtable reportData, HashMap reportParameters, Hashtable queryParameters,
                                JRAbstractLRUVirtualizer virtualizer) throws InvalidDataException
  {
    Map fillingObjects = getFillingObjects(permissionObject, aKey, sectionData, reportData, reportParameters, queryParameters, virtualizer);

    JasperReport jasperReport = (JasperReport) fillingObjects.get("REPORT");
    JRDataSource dataSource = (JRDataSource) fillingObjects.get("DATASOURCE");
    reportParameters = (HashMap) fillingObjects.get("PARAMETERS");

    JasperPrint jasperPrint = null;
    long begin = System.currentTimeMillis();
    try
    {
      // Only the stack trace keeps the JRException details, since the thrown message is fixed.
      jasperPrint = JasperFillManager.fillReport(jasperReport, reportParameters, dataSource);
    }
    catch(JRException e)
    {
      e.printStackTrace();
      throw new InvalidDataException("Error al llenar el reporte");
    }
    long end = System.currentTimeMillis();
    Debug.print("------- El llenado del reporte tom\u00f3 " + ((end  - begin ) / 1000.0) + " segundos.");
    return jasperPrint;
  }

  /**
   * Fills and then exports in one call, passing the same virtualizer to both so that exportReport
   * can clean it up once the bytes are produced.
   */
  public static byte[] generate(Object permissionObject, Object aKey, Hashtable sectionData, Hashtable reportData,
     int formato, HashMap reportParameters, Hashtable queryParameters,
     Map exporterParams, JRAbstractLRUVirtualizer virtualizer) throws InvalidDataException
  {
    JasperPrint jasperPrint = fill(permissionObject, aKey, sectionData, reportData, reportParameters, queryParameters, virtualizer);
    return exportReport(jasperPrint, exporterParams, formato, virtualizer);
  }

  /**
   * Picks an exporter from the ReportCONFIG format constants and writes the whole report into an
   * in-memory byte array. REPORT_DOC_FORMAT (2) has no case of its own and, like any other
   * unlisted value, reaches default.
   */
  public static byte[] exportReport(JasperPrint jasperPrint, Map exporterParams, int formato, JRAbstractLRUVirtualizer virtualizer) throws InvalidDataException
  {
    byte[] result = null;
    JRExporter exporter = null;
    try
    {
      switch(formato)
      {
        case ReportCONFIG.REPORT_XLS_FORMAT:
        {
          exporter = new JRXlsExporter();
          exporter.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE, Boolean.TRUE);
          break;
        }
        case ReportCONFIG.REPORT_PDF_FORMAT:
        {
          exporter = new JRPdfExporter();
          break;
        }
        case ReportCONFIG.REPORT_HTML_FORMAT:
        {
          exporter =  new JRHtmlExporter();
          exporter.setParameter(JRHtmlExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.FALSE);
          exporter.setParameter(JRHtmlExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.TRUE);
          exporter.setParameter(JRHtmlExporterParameter.IS_USING_IMAGES_TO_ALIGN, Boolean.TRUE);
          exporter.setParameter(JRHtmlExporterParameter.IS_WRAP_BREAK_WORD, Boolean.FALSE);
          exporter.setParameter(JRHtmlExporterParameter.SIZE_UNIT, "px");
          break;
        }
        case ReportCONFIG.REPORT_RTF_FORMAT:
        {
          exporter = new JRRtfExporter();
          break;
        }
        case ReportCONFIG.REPORT_CSV_FORMAT:
        {
          exporter = new JRCsvExporter();
          break;
        }
        case ReportCONFIG.REPORT_ODT_FORMAT:
        {
          exporter = new JROdtExporter();
          break;
        }  
        default:
        {
          throw new InvalidDataException("Se ha recibido una solicitud de formato de archivo no v\u00e1lida");
        }
      }
      exporter.setParameters(exporterParams);
      // By this point the switch has rejected any formato without a case, so the index lies within
      // FILE_EXTENSION.
      Debug.print("Exportando reporte a formato " + ReportCONFIG.FILE_EXTENSION[formato]);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // The exporter writes to the in-memory buffer, so the full exported file is held in memory
      // before it is returned.
      exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
      exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, baos);  
      exporter.exportReport();
      result = baos.toByteArray();
    }
    catch(JRException e)
    {
      e.printStackTrace();
      throw new InvalidDataException("Error al exportar el reporte a formato " + ReportCONFIG.FILE_EXTENSION[formato]);
    }
    catch(InvalidDataException e)
    {
      throw e;
    }
    catch(Exception e)
    {
      e.printStackTrace();
      throw new InvalidDataException("Error inesperado al exportar el reporte a " + ReportCONFIG.FILE_EXTENSION[formato]);
    }

    // This point is reached only after a successful export, because every failure above throws
    // first.
    if(virtualizer != null)
      virtualizer.cleanup();
    
    return result;
  }
 
  /**
   * Reads PERMISSION_OBJECT, KEY, SECTION_DATA, REPORT_DATA, REPORT_PARAMETERS, QUERY_PARAMETERS
   * and VIRTUALIZER from data. It returns an AsynchronousFillHandle that has not started filling,
   * so the caller must start it and collect the result through the handle.
   */
  public static AsynchronousFillHandle asynchronousFill(Map data) throws InvalidDataException
  {
    AsynchronousFillHandle handler = null;
    Object permissionObject = data.get("PERMISSION_OBJECT");
    Object aKey = data.get("KEY");
    Hashtable sectionData = (Hashtable) data.get("SECTION_DATA");
    Hashtable reportData = (Hashtable) data.get("REPORT_DATA");
    HashMap reportParameters = (HashMap) data.get("REPORT_PARAMETERS");
    Hashtable queryParameters = (Hashtable) data.get("QUERY_PARAMETERS");
    JRAbstractLRUVirtualizer virtualizer = (JRAbstractLRUVirtualizer) data.get("VIRTUALIZER");
    
    // Plugin loading, data retrieval and report loading all run synchronously on the calling
    // thread. Only the fill itself is deferred to the handle.
    Map fillingObjects = getFillingObjects(permissionObject, aKey, sectionData, reportData, reportParameters, queryParameters, virtualizer);

    JasperReport jasperReport = (JasperReport) fillingObjects.get("REPORT");
    JRDataSource dataSource = (JRDataSource) fillingObjects.get("DATASOURCE");
    reportParameters = (HashMap) fillingObjects.get("PARAMETERS");

    try
    {
      handler = AsynchronousFillHandle.createHandle(jasperReport, reportParameters, dataSource);
    } 
    catch(JRException e)
    {
      e.printStackTrace();
      throw new InvalidDataException("Error previo al inicio del proceso de llenado del reporte.");
    }
    return handler;
  }

  /**
   * Parses a JRXML design and returns REPORT_NAME plus SUBREPORTS, a map keyed by each subreport's
   * reportElement key. For example, the expression "$P{SUB_A}" gives is_parameter true and
   * parameter_name "SUB_A", because substring(3, length - 1) drops the leading "$P{" and the
   * trailing "}".
   */
  public static Map analyzeReport(InputStream jrxmlFile) throws InvalidDataException
  {
    Map components = new HashMap();
    Map subreports = new HashMap();
    // matches() requires the whole element name to be one of these band names, so a name such as
    // "detailX" is not treated as a band.
    Pattern bands = Pattern.compile("background|title|pageHeader|columnHeader|detail|columnFooter|pageFooter|summary|noData");
    // The whole expression must have the form $P{...}. For example, "$P{SUB}.toString()" does not
    // match, so it is recorded as a non-parameter subreport.
    Pattern parameter = Pattern.compile("\\$P\\{.+\\}");
    org.jdom.Document jrxmlReport = null;
    Element reportRoot = null;

    SAXBuilder builder = new SAXBuilder();
    // External entities are disabled and every entity resolves to empty input, so a DOCTYPE
    // reference in the design triggers no file or network lookup while parsing.
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    builder.setEntityResolver(new EntityResolver()
    {
      public InputSource resolveEntity(String publicId, String systemId)
      {
        return new InputSource(new StringReader(""));
      }
    });

    try
    {
      jrxmlReport = builder.build(jrxmlFile);
    }
    catch(IOException e) 
    {
      e.printStackTrace();
      throw new InvalidDataException("Error al leer el reporte. ");
    }
    catch(JDOMException e) 
    {
      e.printStackTrace();
      throw new InvalidDataException("Al cargar el reporte, no es un archivo de reporte valido. ");
    }

    reportRoot = jrxmlReport.getRootElement();
    components.put("REPORT_NAME",Utils.cleanString(reportRoot.getAttributeValue("name")));
    Iterator it = reportRoot.getChildren().iterator();
    while(it.hasNext())
    {
      Element child = (Element) it.next();
      Matcher isBand = bands.matcher(child.getName());
      if(isBand.matches())
      {
        Element band = child.getChild("band");
        if(band != null)
        {
          // Only subreports that are direct children of a band are found. A subreport nested
          // inside another element of the band is not visited.
          List bandComponents = band.getChildren("subreport");
          if(bandComponents != null)
          {
            Iterator subreportIt = bandComponents.iterator();
            while(subreportIt.hasNext())
            {
              Element subreport = (Element) subreportIt.next();              
              Element reportElement = subreport.getChild("reportElement");
              Element subreportExpression = subreport.getChild("subreportExpression");
              // A subreport missing either its reportElement or its subreportExpression is
              // skipped.
              if(reportElement != null && subreportExpression != null)
              {
                String expression = Utils.cleanString(subreportExpression.getValue());                
                Map  subreportInfo = new HashMap();
                String subreportKey = reportElement.getAttributeValue("key");
                subreportInfo.put("class", Utils.cleanString(subreportExpression.getAttributeValue("class")));
                subreportInfo.put("positionType", Utils.cleanString(reportElement.getAttributeValue("positionType")));
                boolean isParameter = parameter.matcher(expression).matches();
                subreportInfo.put("is_parameter",new Boolean(isParameter));
                // nombre del parametro dentro de $P{...}
                if(isParameter)
                  subreportInfo.put("parameter_name",expression.substring(3,expression.length() - 1));
                // Entries are keyed by the key attribute. Two subreports with the same key, or
                // both without one (a null key), end up sharing a single entry, and the last one
                // wins.
                subreports.put(subreportKey,subreportInfo);
              }
            }
          }
        }
      }
    }
    components.put("SUBREPORTS",subreports);
    return components;
  }
  
  /**
   * Compiles JRXML bytes into serialized JasperReport bytes, the form getFillingObjects expects
   * under REPORT_DATA.
   */
  public static byte[] compileDesign(byte[] design) throws InvalidDataException
  {
    ByteArrayInputStream bis = new ByteArrayInputStream(design);
    ByteArrayOutputStream compiledReport = new ByteArrayOutputStream();
    
    try
    {
      JasperCompileManager.compileReportToStream(bis,compiledReport);
    }
    catch(JRException e)
    {
      e.printStackTrace();
      throw new InvalidDataException("Error al compilar el dise\u00f1o. " + e.getMessage() + "\nCompruebe que se trata de un archivo con extension .jrxml con la codificacion correcta y vuelva a intentarlo");
    }
    return compiledReport.toByteArray();
  }

  public static void compileReportToFile(String sourceFileName, String compiledFileName) throws InvalidDataException
  {
    FileInputStream fis = null;
    byte[] designBytes = null;
    FileOutputStream fos = null;
  
    // An empty output name is derived from the source name. For example, "ventas.jrxml" becomes
    // "ventas.jasper", and every ".jrxml" occurrence in the path is replaced.
    if(compiledFileName == null || compiledFileName.trim().length() == 0)
      compiledFileName = sourceFileName.replaceAll("\\.jrxml","\\.jasper");

    try
    {
      fis = new FileInputStream(sourceFileName);
      designBytes = new byte[fis.available()];
      fis.read(designBytes);
      fis.close();
    }
    catch(IOException e)
    {
      throw new InvalidDataException("Error al leer el archivo " + sourceFileName +". ");
    }
    try
    {
      // A compile error arrives as an InvalidDataException from compileDesign and is not caught
      // here. Only write errors are translated in this block.
      byte[] compiled = compileDesign(designBytes);
      fos = new FileOutputStream(compiledFileName);
      fos.write(compiled);
      fos.close();
    }
    catch(IOException e)
    {
      throw new InvalidDataException("Error al escribir el archivo " + compiledFileName +". ");
    }

  }      
  
  /**
   * Command-line compiler: args[0] is the JRXML source and args[1] the output file. An optional
   * third argument "true" also prints the stack trace when compilation fails.
   */
  public static void main(String args[])
  {
    if(args.length < 2)
    {
      System.out.print("Uso: ReportGenerator archivoDise\u00f1o.jrxml archivoCompilado.jasper");
      return;
    }
    
    try
    {
      compileReportToFile(args[0],args[1]);
    }
    catch(Exception e)
    {
      System.out.print(e.getMessage());
      if(args.length > 2 && args[2].equals("true"))
        e.printStackTrace();
    }
  }


}
