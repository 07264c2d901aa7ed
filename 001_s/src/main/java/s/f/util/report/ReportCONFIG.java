package s.f.util.report;

// configuracion del componente de impresion de reportes

public class ReportCONFIG
{
  // formato para el reporte exportado  
  
  public static final int REPORT_XLS_FORMAT = 0x00;
  public static final int REPORT_PDF_FORMAT = 0x01;		
  public static final int REPORT_DOC_FORMAT = 0x02;
  public static final int REPORT_HTML_FORMAT = 0x03;
  public static final int REPORT_RTF_FORMAT = 0x04;
  public static final int REPORT_CSV_FORMAT = 0x05;
  public static final int REPORT_ODT_FORMAT = 0x06;

  //estados para la generacion asincrona del reporte
  public static final int REPORT_STATUS_PROCESSING = 0x00;
  public static final int REPORT_STATUS_ERROR = 0x01;
  public static final int REPORT_STATUS_UNEXPORTED = 0x02;
  public static final int REPORT_STATUS_FILLED = 0x03;
  public static final int REPORT_STATUS_CANCELLED =  0x04;
  public static final int REPORT_STATUS_COMPLETED = 0x05;
  
  // tipo de contenido que se enviara al cliente HTTP segun el formato del reporte exportado
  
  public static final String CONTENT_TYPE[] = {
                                                "application/vnd.ms-excel",
                                                "application/pdf",
                                                "application/vnd.ms-word",
                                                "text/html",
                                                "text/rtf",
                                                "text/plain",
                                                "application/vnd.oasis.opendocument.text"
                                              };
  
  // extension del archivo de reporte segun el formato
  
  public static final String FILE_EXTENSION[] = {
                                                  "xls",
                                                  "pdf",
                                                  "doc",
                                                  "html",
                                                  "rtf",
                                                  "csv",
                                                  "odt"
                                                };
}
