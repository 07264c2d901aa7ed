/*
 * Starts the client either as a console thread that watches a directory or as a Swing application,
 * after turning command-line flags and an XML configuration file into one flat key-value map. main
 * first configures log4j from a resource bundle, then walks the arguments, where some flags print
 * usage, delete files or write a blank config and then exit, and finally calls run. run calls
 * loadConfig and stores the map in the instance field config; in console mode it then starts the
 * database server and this thread, whose run hands config to monitor, while in GUI mode it takes
 * the controller from the application once the event thread has built it. The ClientApp callbacks
 * (log, sendCompleted) forward to clientController, so they depend on run having set it. Static
 * state such as CONSOLE_MODE, the two date formats and globalDBArgs is written by main and
 * loadConfig and read afterwards.
 */
package s.f.erp.remote.client;

import com.zenbelio.ws.cfdi.RespuestaCreacion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.PropertyResourceBundle;

import javax.swing.SwingUtilities;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.hsqldb.Server;
import org.jdom.Attribute;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import s.f.util.InvalidDataException;
import s.f.util.Utils;
import s.f.util.xml.XMLUtils;

/**
 * A Thread whose own run() does nothing but call monitor(config); its ClientApp callbacks pass
 * their messages to the controller chosen in run(Map, String[]).
 */
public class ERPClientAppLauncher extends Thread implements ClientApp {
    

    /**
     * Stays null until run(Map, String[]) assigns the result of loadConfig; in console mode
     * start() is called only after that assignment, so the thread's run() sees the loaded map.
     */
    private Map config = null;
    /**
     * Replaced only when the file has a log element with a pattern SimpleDateFormat accepts;
     * otherwise it keeps its earlier value, which starts as null.
     */
    static SimpleDateFormat logDateFormat = null;
    /**
     * Starts as yyyy-MM-dd. A missing fileNameFormat attribute makes the SimpleDateFormat
     * constructor throw NullPointerException, and a bad pattern makes it throw
     * IllegalArgumentException; loadConfig catches both, so this default survives.
     */
    static SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Null until run(Map, String[]) sets it; every log overload and sendCompleted dereferences it.
     */
    ERPClientController clientController = null;   
    /**
     * Holds only the -p/--port flag and its value as main collected them, for example {"-p",
     * "9002"}, or an empty array when no port flag was given.
     */
    static String[] globalDBArgs = null;
    
    final static Logger logger = Logger.getLogger(ERPClientAppLauncher.class);
    protected final static String LOG_PROPERTIES_FILE = "log4j";
    /**
     * Set by -c/--console in main before run is called. It picks the console branch in run, makes
     * loadConfig exit the JVM when the config file is missing, and raises log4jVervoseHandler
     * messages to ERROR.
     */
    private static boolean CONSOLE_MODE = false;
    
    /**
     * Only reports through the logger and doesn't create the directory. An existing directory gets
     * a warning if it isn't writable and an entry count if it is readable; a regular file or a
     * missing path is logged as an error.
     */
    private static void checkDir(String path) {
        File f = new File(path);
        if (f.exists()) {
            if (f.isDirectory()) {
                if (!f.canWrite()) {
                    logger.warn(String.format("No se tienen los permisos necesarios para escribir en el directorio %s.", path));                    
                }
                if (f.canRead()) {
                    String[] archivos = f.list();
                    logger.info(String.format("El directorio %s contiene actualmente %d archivos y/o directorios", path, archivos.length));
                }
            } else {
                logger.error(String.format("La ruta %s no se hace referencia a un directorio.", path));
            }
        } else {
            logger.error(String.format("El directorio %s no existe.", path));
        }
    }
    
    public Map getConfig() {
        return config;
    }

    /**
     * In console mode the message goes out at ERROR, with the stack trace when t is non-null.
     * Otherwise it goes out at DEBUG and t is dropped, so with the root level above DEBUG these
     * configuration problems are not shown in GUI mode.
     */
    private static void log4jVervoseHandler(String msg, Throwable t) {
        if (ERPClientAppLauncher.CONSOLE_MODE) {            
            if (t == null) {                
                logger.error(msg);
            } else {                
                logger.error(msg, t);                
            }
        } else {
            logger.debug(msg);
        }
    }
    
    /**
     * Builds the map in cfg and copies it into data only after every section has been read. Any
     * exception that reaches the outer catch therefore yields an empty map, and so do a missing
     * file in GUI mode and a file the XML loader rejects, even though the options were already
     * copied into cfg. Keys for absent sections are simply missing, apart from DIRECTORY, INTERVAL
     * and LOG_DIRECTORY, which get defaults whenever the file is read.
     */
    public static Map loadConfig(Map<String, String> options) throws InvalidDataException {
        Map data = new HashMap();
        try {
            Map cfg = new HashMap();
            // main puts CONFIG_FILE only when the path names an existing regular file; when the
            // cleaned value fails Utils.isParameterValid, the shared default name
            // CONFIG.configFileName is used instead.
            String pathToFile = Utils.cleanString(options.get("CONFIG_FILE")).trim();
            if (!Utils.isParameterValid(pathToFile)) {
                pathToFile = CONFIG.configFileName;
            }

            String name = Utils.cleanString(options.get("NAME"));

            if (Utils.isParameterValid(name)) {
                cfg.put("NAME", name);
            }

            File cFile = new File(pathToFile);
            // Runs after the NAME put, so the caller's raw NAME (when present), CONFIG_FILE and
            // CONSOLE_MODE entries overwrite anything with the same key placed above.
            cfg.putAll(options);

            // The only branch that reads the file. Anything else either ends the process (console
            // mode) or leaves data empty (GUI mode).
            if (cFile.exists() && cFile.isFile()) {
                Document doc = XMLUtils.loadXML(new FileInputStream(cFile));

                Element conf = doc.getRootElement();

                // getChild returns null for a missing section, and each section below checks for
                // that on its own, so one absent element doesn't stop the others from loading.
                Element login = conf.getChild("login");
                Element watch = conf.getChild("watch");
                Element log = conf.getChild("log");
                Element download = conf.getChild("download");
                Element pdfDesigns = conf.getChild("pdfDesigns");
                Element emailSend = conf.getChild("send");
                Element emailDesigns = conf.getChild("emailDesigns");
                Element dbArgs = conf.getChild("dbArgs");
                Element behavior = conf.getChild("behavior");
                Element printConfig = conf.getChild("printConfig");
                Element serverConfig = conf.getChild("server");
                
                if (login != null) {
                    cfg.put("USERNAME", Utils.cleanString(login.getAttributeValue("user")));
                    cfg.put("PASSWORD", Utils.cleanString(login.getAttributeValue("password")));
                }
                else {
                    log4jVervoseHandler("No se encuentran los datos de autenticación en el archivo de configuración.", null);
                }

                // Defaults used when watch is absent or its attributes don't parse: the current
                // directory and a 5-second interval. DELAY_TO_SEND is left out entirely unless it
                // parses.
                String watchDir = ".";
                Integer delayToSend = null;
                Integer interval = new Integer(5);

                if (watch != null) {
                    watchDir = Utils.cleanString(watch.getAttributeValue("directory"));
                    cfg.put("FILE_EXTENSION", Utils.cleanString(watch.getAttributeValue("fileExtension")));
                    try {
                        // A missing or non-numeric interval, such as "" or "5s", makes new Integer
                        // throw NumberFormatException; the catch keeps interval at 5.
                        interval = new Integer(watch.getAttributeValue("interval"));
                    } catch (Exception e) {
                        log4jVervoseHandler("No se pudo cargar el valor interval", e);
                    }
                    try {
                        logger.info("Loading delay to send");
                        delayToSend = new Integer(Utils.cleanString(watch.getAttributeValue("delayToSend")));
                    } catch (Exception e) {
                        log4jVervoseHandler("No se pudo cargar el valor delayToSend", e);
                    }
                } else {
                    logger.warn("No se encuentran los datos del directorio de monitoreo en el archivo de configuración.");
                }
                // Put whether or not a watch element exists, so consumers of a loaded file can
                // rely on these two keys.
                cfg.put("DIRECTORY", watchDir);
                cfg.put("INTERVAL", interval);
                logger.info(String.format("Usando directorio \"%s\" para monitoreo de archivos cada %d segundos.", watchDir, interval));
                checkDir(watchDir);
                if (delayToSend != null) {
                    cfg.put("DELAY_TO_SEND", delayToSend);
                    logger.info(String.format("Se hará una espera de %d segundos para enviar el archivo luego de detectar cambios.", delayToSend));
                }
                // Without a log element the log directory is the empty string; it is still stored
                // and passed to checkDir.
                String logDir = "";
                if (log != null) {
                    logDir = Utils.cleanString(log.getAttributeValue("directory"));
                    try {
                        logDateFormat = new SimpleDateFormat(log.getAttributeValue("dateFormat"));
                    } catch (Exception e) {
                        log4jVervoseHandler("Hubo problemas al obtener el valor del atributo \"dateFormat\"", e);
                    }
                    try {
                        fileNameFormat = new SimpleDateFormat(log.getAttributeValue("fileNameFormat"));
                    } catch (Exception e) {
                        log4jVervoseHandler("Hubo problemas al obtener el valor del atributo \"fileNameFormat\"", e);
                    }
                } else {
                    log4jVervoseHandler("No se encuentran los datos del directorio de logging en el archivo de configuración.", null);
                }
                cfg.put("LOG_DIRECTORY", logDir);
                logger.info(String.format("Usando directorio \"%s\" para almacenar achivos de log.", logDir));
                checkDir(logDir);

                // The download section also contains the pdfDesigns handling below, so a
                // pdfDesigns element is ignored when download is absent.
                if (download != null) {
                    String downloadDir = Utils.cleanString(download.getAttributeValue("directory")).trim();
                    String disenoDefault = Utils.cleanString(download.getAttributeValue("design")).trim();
                    try {
                        // Boolean.valueOf yields true only for "true" in any letter case; "yes",
                        // "1" or a missing attribute give false. PDF_DIRECTORY and
                        // DOWNLOAD_ALLOWED are stored together.
                        Boolean downloadAllowed = Boolean.valueOf(Utils.cleanString(download.getAttributeValue("allowed")));
                        cfg.put("PDF_DIRECTORY", downloadDir);
                        cfg.put("DOWNLOAD_ALLOWED", downloadAllowed);
                    } catch (Exception e) {
                        log4jVervoseHandler("Error al cargar el identificador de diseó para PDF. Esta característica no estará activada.", e);
                    }

                    String downloadTypes = null;
                    try {
                        // When types is absent, getAttribute returns null and the toString call
                        // throws; the catch leaves downloadTypes null, which turns off both the
                        // XML and the PDF download below.
                        downloadTypes = download.getAttribute("types").toString();
                    } catch (Exception e) {
                        log4jVervoseHandler("No hay un tipo de archivo definido para descargar, opciones:PDF o XML", null);
                    }
                    //Permitir descargar archivos XML
                    if (downloadTypes != null && downloadTypes.toUpperCase().contains("XML")) {
                        cfg.put("DOWNLOAD_XML", "true");
                        logger.info("Característica de descarga de XML's activada.");
                        logger.info("Las descargas se almacenan en " + downloadDir);
                    }
                    //Permitir descargar archivos PFD
                    if (downloadTypes != null && downloadTypes.toUpperCase().contains("PDF")) {
                        if (disenoDefault != null && disenoDefault.length() > 0) {
                            // A non-numeric design makes new Long throw, and nothing in this
                            // section catches it; the outer handler logs it and loadConfig returns
                            // an empty map.
                            cfg.put("PDF_DESIGN", new Long(disenoDefault));
                        }
                        logger.info("Característica de descarga de PDF's activada. ");
                        logger.info("Las descargas se almacenarán en " + downloadDir);
                        logger.info("El diseño predeterminado es " + disenoDefault);
                        cfg.put("DOWNLOAD_PDF", "true");

                        /*
                         * *********************************************************
                         * PDF - SERIES
                         * ********************************************************
                         */
                        //Configurar diseños asociados por número de serie
                        List<Element> series = download.getChildren("serie");

                        if (series != null) {
                            //Map de serie y diseño
                            Map<String, List<Long>> seriesConfig = new HashMap<String, List<Long>>(); 
                            List<Long> disenos;
                            Long l;
                            String sName, designId;
                            for (Element sData : series) {
                                disenos = new ArrayList<Long>();
                                sName = Utils.cleanString(sData.getAttributeValue("name"));
                                try {
                                    try {
                                        // A missing or non-numeric design attribute is only
                                        // logged, and the nested ids are still read.
                                        l = new Long(sData.getAttributeValue("design"));
                                        disenos.add(l);
                                        logger.info(String.format("Se asocia el diseño \"%d\" a la serie \"%s\".", l, sName));                                        
                                    } catch (Exception e) {
                                        logger.info("No se encontró diseño valido para la serie" + sName);
                                        logger.debug("No se encontró atributo design para la serie" + sName);
                                    }
                                    List<Element> designsList = sData.getChildren("design");
                                    if (!designsList.isEmpty()) {
                                        for (Element sDesign : designsList) {
                                            designId = sDesign.getAttributeValue("id");
                                            try {
                                                // Invalid ids are skipped one at a time, so "x"
                                                // between "2" and "3" yields [2, 3].
                                                Long rid = new Long(designId);
                                                disenos.add(rid);
                                                logger.info(String.format("Se descargaran Comprobantes en PDF de la serie \"%s\" con diseño:\"%d\"", sName, rid));                                                
                                            } catch (Exception e) {
                                                logger.info("No se encontró diseño valido para la serie" + sName);
                                                logger.debug("No se encontró atributo design para la serie" + sName);
                                            }
                                        }
                                        // Both branches store the list, so a serie with no valid
                                        // ids still gets an empty list. A repeated serie name
                                        // replaces the earlier entry.
                                        seriesConfig.put(sName, disenos);
                                    }else {
                                        seriesConfig.put(sName, disenos);
                                    }

                                } catch (Exception e) {
                                    log4jVervoseHandler(String.format("Error al cargar la configuración de diseño para la serie \"%s\" ", sName), e);
                                }
                            }
                            // PDF_SERIES is stored only when types contains PDF.
                            cfg.put("PDF_SERIES", seriesConfig);
                        } else {
                            logger.debug("No se encontró configuración serie - diseño");
                        }
                    }
                    /*
                     * *************************************************
                     * PDF - DESIGNS
                     * ************************************************
                     */
                    if (pdfDesigns != null) {
                        List<Element> designs = pdfDesigns.getChildren("design");
                        if (designs != null) {
                            // Maps design id to name. A repeated id keeps the last name, and a
                            // non-numeric id skips that element. The map is stored even when it is
                            // empty.
                            Map<Long, String> designsConfig = new HashMap<Long, String>();
                            for (Element dData : designs) {
                                String dName = Utils.cleanString(dData.getAttributeValue("name"));
                                try {
                                    Long desigId = new Long(dData.getAttributeValue("id"));
                                    designsConfig.put(desigId, dName);
                                } catch (Exception e) {
                                    log4jVervoseHandler("Error al cargar la configuración de diseños para PDFs ", e);
                                }
                            }
                            cfg.put("PDF_DESIGNS", designsConfig);
                        }
                    }
                }
                /*
                 * *******************************************************
                 * EMAILS
                 * ******************************************************
                 */
                if (emailSend != null) {
                    // SEND_ALLOWED is stored whenever a send element exists. The EMAIL_* keys
                    // below are stored only when both design ids parse.
                    String subjectStr = Utils.cleanString(emailSend.getAttributeValue("subject"));
                    String customMessageStr = Utils.cleanString(emailSend.getAttributeValue("customMessage"));

                    Boolean sendAllowed = Boolean.valueOf(Utils.cleanString(emailSend.getAttributeValue("allowed")));
                    cfg.put("SEND_ALLOWED", sendAllowed);

                    // Falls back to a fixed subject, and to an empty custom message, when
                    // Utils.isParameterValid rejects the cleaned value.
                    if (!Utils.isParameterValid(subjectStr)) {
                        subjectStr = "Comprobantes Fiscales Digitales";
                    }
                    if (!Utils.isParameterValid(customMessageStr)) {
                        customMessageStr = "";
                    }

                    Long disenoEmail = null;
                    Long disenoPDF = null;


                    // Read without cleaning. The template value "trueORfalse" gives false, because
                    // Boolean.valueOf accepts only "true".
                    Boolean zip = Boolean.valueOf(emailSend.getAttributeValue("zipAttachments"));
                    Boolean xml = Boolean.valueOf(emailSend.getAttributeValue("sendXML"));

                    String designValue = emailSend.getAttributeValue("emailDesign");

                    // Only NumberFormatException is caught here. A non-numeric value leaves
                    // disenoEmail null, which later blocks the whole e-mail configuration.
                    try {
                        disenoEmail = new Long(Utils.cleanString(designValue));
                    } catch (NumberFormatException e) {
                        log4jVervoseHandler(String.format("No se puede cargar el diseño de e-mail \"%s\" ", designValue), null);
                        log4jVervoseHandler("Característica de envío de emails desactivada", null);

                    }

                    designValue = emailSend.getAttributeValue("PDFDesign");

                    try {
                        disenoPDF = new Long(Utils.cleanString(designValue));
                    } catch (NumberFormatException e) {
                        log4jVervoseHandler(String.format("No se puede cargar el diseño de PDF para envío por e-mail \"%s\".", designValue), null);
                        log4jVervoseHandler("Característica de envío de emails desactivada", null);
                    }

                    // Both ids are required. For example, emailDesign="10" with PDFDesign=""
                    // leaves disenoPDF null, so only SEND_ALLOWED is stored and the feature is
                    // reported as not enabled.
                    if (disenoEmail != null && disenoPDF != null) {
                        cfg.put("EMAIL_DESIGN", disenoEmail);
                        cfg.put("EMAIL_PDF_DESIGN", disenoPDF);
                        cfg.put("EMAIL_ZIP_ATTACHMENTS", zip);
                        cfg.put("EMAIL_SEND_XML", xml);
                        cfg.put("EMAIL_SUBJECT", subjectStr);
                        cfg.put("EMAIL_CUSTOM_MESSAGE", customMessageStr);
                        logger.info("Característica de enví0 de e-mail activada. ");
                        logger.info("      Asunto de e-mail: " + subjectStr);
                        logger.info("      Cuerpo de e-mail: " + customMessageStr);
                        logger.info("      Diseño de e-mail: " + disenoEmail);
                        logger.info("      Diseño de PDF predeterminado por e-mail: " + disenoPDF);
                        logger.info("      Adjuntar CFD en formato XML: " + (xml.booleanValue() ? "Sí" : "No"));
                        logger.info("      Comprimir adjuntos en ZIP: " + (zip.booleanValue() ? "Sí" : "No"));
                        //Configurar diseños asociados por número de serie
                        List<Element> series = emailSend.getChildren("serie");

                        if (series != null) {
                            Map<String, Long> seriesConfig = new HashMap<String, Long>();
                            for (Element sData : series) {
                                String sName = Utils.cleanString(sData.getAttributeValue("name"));
                                try {
                                    Long l = new Long(sData.getAttributeValue("design"));
                                    seriesConfig.put(sName, l);
                                    logger.info(String.format("Se asocia el diseño %d a la serie \"%s\" para el envío de e-mail.", l, sName));
                                } catch (Exception e) {
                                    log4jVervoseHandler(String.format("Error al cargar la configuración de diseño para la serie \"%s\" para el enví0 de e-mail. %s", sName, e.getMessage()), e);
                                }
                            }
                            cfg.put("EMAIL_SERIES", seriesConfig);
                        }
                    } else {
                        log4jVervoseHandler("La característica de enví0 de e-mail no será activada", null);
                    }
                }
                /*
                 * ***********************************************
                 * EMAIL DESIGNS
                 * ***********************************************
                 */
                if (emailDesigns != null) {
                    // Handled independently of the send element, so EMAIL_DESIGNS is stored even
                    // when sending is not configured.
                    List<Element> designs = emailDesigns.getChildren("design");

                    if (designs != null) {
                        Map<Long, String> designsConfig = new HashMap<Long, String>();
                        for (Element dData : designs) {
                            String dName = Utils.cleanString(dData.getAttributeValue("name"));
                            try {
                                Long dId = new Long(dData.getAttributeValue("id"));
                                designsConfig.put(dId, dName);
                            } catch (Exception e) {
                                log4jVervoseHandler("Error al cargar la configuración de diseños para emails", e);
                            }
                        }
                        cfg.put("EMAIL_DESIGNS", designsConfig);
                    }
                }
                /*
                 * *******************************************************
                 * DATABASE PORT
                 * *******************************************************
                 */
                if (dbArgs != null) {
                    try {
                        // Writes the shared CONFIG.dbPort as well as the map. main handles -p
                        // before run calls loadConfig, so a port given in the file replaces the
                        // command-line value in CONFIG.dbPort.
                        Integer dbPort = new Integer(Utils.cleanString(dbArgs.getAttributeValue("port")));
                        CONFIG.dbPort = dbPort;
                        cfg.put("DB_PORT", dbPort);
                    } catch (Exception e) {
                        logger.info("No se especifica un puerto para la base de datos en el archivo de configuración si no se especifica uno mas adelante se usará 9001");
                    }
                }
                /*
                 * *************************************************
                 * Nombre de servicio a utilizar (TEST o PROD)
                 * *************************************************
                 */
                if (behavior != null) {
                    // ACTION is stored even when the attribute is missing, in which case the value
                    // is null; ENVIRONMENT is stored only when the attribute exists.
                    String action = behavior.getAttributeValue("action");
                    if (behavior.getAttribute("environment") != null) {
                        String env = Utils.cleanString(behavior.getAttributeValue("environment"));
                        cfg.put("ENVIRONMENT", env);
                    }
                    cfg.put("ACTION", action);
                }
                /*
                 * *****************************************************
                 * Nombre de impresora y activacion de impresion automatica 
                 * ****************************************************
                 */
                if (printConfig != null){
                    try{
                        // Stored uncleaned, and AUTOMATIC_PRINT stays a String ("false" in the
                        // template) rather than a Boolean.
                        String printerName = printConfig.getAttributeValue("printerName");
                        String automaticPrintingEnabled = printConfig.getAttributeValue("automaticPrintingEnabled");  
                        cfg.put("PRINTER_NAME", printerName);
                        cfg.put("AUTOMATIC_PRINT", automaticPrintingEnabled);
                    } catch (Exception e){
                        logger.debug("No se pudo cargar configuración de impresión, \n no existe o no esta en el formato correcto");
                    }
                } else{
                    logger.warn("No se encontró configuración de impresión,\ncaracterística de impresión automática no será activada");
                }
                /*
                 * ****************************************************
                 * Nombre del servidor para autenticarse
                 * ****************************************************
                 */
                if (serverConfig != null) {
                    // Stores the Attribute object that getAttribute returns, not its text, or null
                    // when serverName is absent.
                    cfg.put("SERVER", serverConfig.getAttribute("serverName"));
                }
                // The one place where the collected values reach the returned map.
                data.putAll(cfg);
            } else {
                // Console mode stops here with exit status 0. GUI mode logs and goes on with an
                // empty map.
                if (CONSOLE_MODE) {
                    logger.fatal("No se puede cargar la configuración. No existe o no es un archivo regular: " + cFile.getPath());
                    logger.info("EJECUTE COMANDO: --generate-config para obtener un archivo de configuración limpio");
                    logger.info("LA APLICACIÓN TERMINARÁ AHORA");
                    System.exit(0);
                }
                logger.info("No se puede cargar la configuración. No existe o no es un archivo regular ");
            }
        } catch (Exception ex) {
            log4jVervoseHandler("Hubo problemas cargando la configuración", ex);
        }
        return data;
    }
    

    /**
     * Config is loaded before either mode starts. In console mode the database server starts
     * before the controller is created and before the monitoring thread begins. In GUI mode
     * clientController is taken from the application once the EDT has created it.
     */
    public void run (Map<String, String> options, String [] args) throws InvalidDataException{
        config = loadConfig(options);
        if (CONSOLE_MODE) {
            // The HSQLDB server is started from the port-aware argument array held by CONFIG,
            // which is read only after loadConfig has had its chance to update CONFIG.dbPort.
            Server.main(CONFIG.getDBArgsWithPort());
            clientController = new ERPClientController(null, config, false);
            System.out.println("");
            System.out.println("Launching ERP Client application in Console Mode");
            System.out.println("");           
            // Starts this thread; its run() calls monitor with the config assigned above.
            this.start();
        } else {
            // The parent is set before launch so the application can reach this launcher.
            ERPClientApp.setParent(this);
            ERPClientApp.launch(ERPClientApp.class, args);
            // launch only queues the creation on the EDT; the application exists once it has run
            try {
                // invokeAndWait with an empty task blocks the calling thread until the event
                // thread has handled everything queued before it, including the application
                // creation. It must not be called from the event thread itself; main runs on a
                // different thread.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                    }
                });
            } catch (Exception e) {
                logger.error("Error al esperar el inicio de la interfaz", e);
            }
            // Reached even when the wait above failed; in that case the exception has only been
            // logged.
            clientController = ERPClientApp.getApplication().clientController;
        }
    }
    
    @Override
    public void run() {
        monitor(config);
    }
    
    /**
     * Does nothing when pattern is null or empty. Otherwise it takes the root logger's appender
     * named A1, expected from the properties initializeLogger loaded, replaces its layout and sets
     * the root level.
     */
    private static void configureLogging (Level level, String pattern) {
        Logger rootLogger = Logger.getRootLogger();
        if (pattern != null && !pattern.isEmpty()) {
            ConsoleAppender appender = (ConsoleAppender)rootLogger.getAppender("A1");
            appender.setLayout(new PatternLayout(pattern));
            rootLogger.addAppender(appender);
            rootLogger.setLevel(level);
        }
    }
    
    /**
     * Arguments are matched case-insensitively and left to right. Flags that take a value consume
     * the next argument through i++. --help, --clean, --create-config and any unrecognised
     * argument end the process before run is reached. For example, "-cf conf.xml -c" sets
     * CONFIG_FILE and console mode, then launches.
     */
    public static void main(String [] args) {
        // Runs before any argument handling, so log calls made while parsing already use the
        // configured appenders, and --debug can find the A1 appender.
        initializeLogger();

        Map<String, String> options = new HashMap<String, String>();
        Collection<String> dbArgs = new ArrayList<String>();

        for (int i = 0; i < args.length; i++) {
            // This is a prefix match, so any argument starting with -cf or --config-file is taken
            // as the flag. When the flag is last, args[i+1] throws ArrayIndexOutOfBoundsException
            // and the catch exits the process.
            if (args[i].toLowerCase().startsWith("--config-file") || args[i].toLowerCase().startsWith("-cf")) {
                try {
                    File f = new File (args[i+1]);
                    // A path that doesn't exist is only logged at DEBUG, leaving loadConfig to
                    // fall back to the default file name.
                    if (f.exists() && f.isFile()) {
                        options.put("CONFIG_FILE", args[i+1]);
                    }else {
                        logger.debug("Archivo de configuración ");
                    }
                } catch (Exception e) {
                    logger.error("Archivo de configuración invalido, cerrando programa");
                    System.exit(0);
                }
                // skip the path value
                i++;
            } else if (args[i].toLowerCase().equals("--port") || args[i].toLowerCase().equals("-p")) {
                try {
                    // When the value doesn't parse, or is missing, the exception is thrown before
                    // the adds, so neither CONFIG.dbPort nor dbArgs changes and parsing continues.
                    CONFIG.dbPort = Integer.parseInt(args[i+1]);
                    dbArgs.add(args[i]);
                    dbArgs.add(args[i+1]);
                } catch (Exception e) {
                    logger.error("Unable to parse port number:", e);
                }
                // skip the port value
                i++;
            } else if (args[i].toLowerCase().equals("--console") || args[i].toLowerCase().equals("-c")) {
                // Recorded in two places: in the options map that loadConfig copies into the
                // config, and in the static flag that run and loadConfig test.
                options.put("CONSOLE_MODE", "true");
                CONSOLE_MODE = true;
            } else if (args[i].toLowerCase().equals("--help") || args[i].toLowerCase().equals("-h")) {
                ERPClientAppLauncher.printUsage();
                System.exit(0);
            } else if (args[i].toLowerCase().equals("--clean")) {
                removeAllConfigFiles();
                System.exit(0);
            }else if (args[i].toLowerCase().equals("--create-config") || args[i].toLowerCase().equals("-cc") ||
                    args[i].toLowerCase().equals("--generate-config")) {
                // The path is optional. With nothing after the flag, args[i+1] throws, path stays
                // null and generateConfig uses the working directory; a following flag would be
                // taken as the path.
                String path = null;
                try {                    
                    path = args[i+1];
                }catch (Exception e) {
                    logger.debug("Exception", e);
                }
                ERPClientAppLauncher.generateConfig(path);
                System.exit(0);
            } else if (args[i].toLowerCase().equals("--debug") || args[i].toLowerCase().equals("-d")) {
                // Changes the level only from this point on, so messages logged while parsing
                // earlier arguments use the level from the properties file.
                String pattern = " %d  [%-5p]  (%c:%L) - %m%n";
                configureLogging(Level.DEBUG, pattern);
                Logger.getRootLogger().setLevel(Level.DEBUG);
                logger.info("Nivel de log: DEBUG activado");
            } else if (args.length > 0) {
                printUsage(); 
                System.exit(0);
            }
        }
        String[] dbArgsArray = new String[dbArgs.size()];
        dbArgsArray = dbArgs.toArray(dbArgsArray);
        // Published as a static field before run, so it is available once the launcher is running.
        globalDBArgs = dbArgsArray;
        try {
            // The launcher object built here is the one stored as the application's parent in GUI
            // mode, or started as the monitoring thread in console mode.
            new ERPClientAppLauncher().run(options, args);
        } catch (InvalidDataException e) {

            System.err.println(e.getSource());

            logger.error("Error al lanzar la aplicación", e);
        }

    }
    /**
     * Genera un archivo de configuracion en blanco
     * @param  String con la ruta donde se almacenara el archivo de configuracion
     */
    public static void generateConfig(String path){        
        Document doc = generateXML();       
        if (path == null){
            // A null path falls back to the JVM's working directory; an explicit path must name an
            // existing directory, or nothing is written.
            path = System.getProperty("user.dir");
        }
        if(path != null){
           File f = new File(path);
           if(f.exists() && f.isDirectory()){
               if (doc != null){
                   writeConfig(doc, path);
                   logger.info("Se creo un archivo de configuración limpio en: " +path +"/config.xml");
               }else {
                   logger.error("Error al generar el archivo de configuración");
               }
           } else{
               logger.error("La ruta para generar el archivo no es valida");
           }
        } else{
            writeConfig(doc, ".");
            logger.info("Se creo un archivo de configuración limpio en: " +path +"/config.xml");
        }     
    }   
    /**
     * Crea la estructura XML del archivo config.xml
     * @return Documento de JDOM del con la estructura del archivo
     */
    public static Document generateXML(){
        // The template leaves most values empty or as placeholders. Loading it unedited gives an
        // interval of 5 (because "" doesn't parse), no downloads and no e-mail (both e-mail design
        // ids are empty), and a DB_PORT of 9001.
        Element root = new Element ("config");
        Document doc = new Document(root);     
        
        Element login = new Element("login");
        // Each Comment node is added to the root just before the element it describes, so in the
        // written file it appears above that element.
        root.addContent(new Comment("Este es un archivo de configuración base, debe ser configurado "
                + " acorde a la información de su implementación en Solución Factible"));
        login.setAttribute("user", "");
        login.setAttribute("password", "");     
        root.addContent(login);      
        Element watch = new Element("watch");
        root.addContent(new Comment("directorio que el sistema escaneara por cambios;\n"
        + "intervalo de tiempo en que el sistema comprobara si hay cambios/nuevos archivos;\n"
        + "delayToSend tiempo que se tardará en mandar un archivo despues de encontrarlo;\n"
        + "fileExtension extensión del archivo que se enviará"));
        watch.setAttribute("directory", "");
        watch.setAttribute("interval", "");
        watch.setAttribute("delayToSend", "");  
        watch.setAttribute("fileExtension", "");
        root.addContent(watch);     
        Element log = new Element("log");
        log.setAttribute("directory", "");
        log.setAttribute("dateFormat", "yyyy-MM-dd HH:mm:ss");
        log.setAttribute("fileNameFormat", "yyyy-MM-dd");
        root.addContent(log);       

        Element download = new Element("download"); 
        root.addContent(new Comment("allowed:     si desea descargar=true, si no=false;\n"
                + "directory:   ruta del directorio donde se almacenaran los archivos descargados;\n"
                + "types:       tipo de archivos que se va a descargar XML ó PDF o ambos XML,PDF;\n"
                + "design:      id del diseño que se va a descargar"));
        download.setAttribute("allowed", "true");
        download.setAttribute("directory","");        
        Attribute types = new Attribute("types", "");        
        download.setAttribute("design", "");
        download.setAttribute(types);       
        root.addContent(new Comment("A continuación se muestran series de ejemplo"));
        // The sample serie has a numeric design, so it loads as a valid series-to-design entry if
        // download types include PDF.
        Element serie = new Element("serie");
        serie.setAttribute("name","S");
        serie.setAttribute("design","123");       
        download.addContent(serie);        
        root.addContent(download);

        Element send = new Element("send");
        // The placeholder "trueORfalse" reads as false through Boolean.valueOf until it is edited.
        send.setAttribute("allowed", "trueORfalse");
        send.setAttribute("zipAttachments","trueORfalse");
        send.setAttribute("sendXML","trueORfalse");
        send.setAttribute("customMessage","");
        send.setAttribute("subject", "");
        send.setAttribute("emailDesign", "");
        send.setAttribute("PDFDesign", "");
        Element serie2 = new Element("serie");
        serie2.setAttribute("name","nombreDiseño");
        serie2.setAttribute("design","idDiseño");
        send.addContent(serie2);
        root.addContent(send);

        Element pdfDesigns = new Element("pdfDesigns");
        Element diseno = new Element("design");
        diseno.setAttribute("name","nombreDiseño");
        diseno.setAttribute("id","idDiseño");
        pdfDesigns.addContent(diseno);
        root.addContent(pdfDesigns);

        Element xmlEmailDesigns = new Element("emailDesigns");
        Element diseno2 = new Element("design");
        diseno2.setAttribute("name","");
        diseno2.setAttribute("id","");
        xmlEmailDesigns.addContent(diseno2);
        root.addContent(xmlEmailDesigns);

        Element dbArgs = new Element("dbArgs");
        // The same port that the loadConfig message names as the fallback when dbArgs has none.
        dbArgs.setAttribute("port","9001");
        root.addContent(dbArgs);

        Element behavior = new Element("behavior");
        behavior.setAttribute("action","timbrarORgenerar");
        behavior.setAttribute("environment","testORprod");
        root.addContent(behavior);

        Element printConfig = new Element("printConfig");
        printConfig.setAttribute("printerName","");
        printConfig.setAttribute("automaticPrintingEnabled","false");
        root.addContent(printConfig);

        return doc;
    }
    /**
     * Genera un archivo XML con los valores del document (mientras su Document este correctamente creado)
     * @param  Document con estructura para archivo config.xml
     * @param path String con la ruta donde se almacenará el archivo.
     * @return true en caso de que el archivo se cree correctamente de lo contrario false
     */
    private static boolean writeConfig(Document doc, String path){
        boolean done = false;
        XMLOutputter xmlout= new XMLOutputter(Format.getPrettyFormat());
        String fileName = CONFIG.configFileName;
        // The file name comes from CONFIG.configFileName. FileOutputStream replaces an existing
        // file of that name in the target directory.
        path = path + System.getProperty("file.separator") + fileName; 
        try{       
            FileOutputStream fos = new FileOutputStream(path);
            xmlout.output(doc, fos);   
            fos.flush();
            fos.close();
            done = true;
        }catch (Exception e){
            logger.error("Problemas al escribir la configuración", e);
        }
        return done;
    }
    
    /**
     * ResourceBundle.getBundle looks up "log4j" on the classpath, which finds log4j.properties,
     * and throws MissingResourceException when it is absent; main does not catch that. The entries
     * are copied into a Properties object because PropertyConfigurator.configure takes Properties.
     */
    public static void initializeLogger (){
        PropertyResourceBundle p = (PropertyResourceBundle)PropertyResourceBundle
            .getBundle(LOG_PROPERTIES_FILE);
            
        Properties log4jProperties = new Properties ();
        
        Enumeration<String> keys = p.getKeys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            log4jProperties.setProperty(key, p.getString(key));
        }
        
        PropertyConfigurator.configure(log4jProperties);
    }

    /**
     * Applies the platform's look and feel. Each failure is printed to standard error without a
     * trailing newline, and the default look and feel stays.
     */
    private static void setLookAndFeel() {
        try {
            javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
        } catch (javax.swing.UnsupportedLookAndFeelException e) {
            System.err.print("UnsupportedLookAndFeelException" + e.getMessage());
        } catch (ClassNotFoundException e) {
            System.err.print("ClassNotFoundException" + e.getMessage());
        } catch (InstantiationException e) {
            System.err.print("InstantiationException" + e.getMessage());
        } catch (IllegalAccessException e) {
            System.err.print("IllegalAccessException" + e.getMessage());
        }
    }

    /**
     * Deletes only the five listed test.* files in the working directory; other files, including
     * the XML configuration, are left alone. A deletion that fails by returning false is not
     * reported; only a SecurityException is logged.
     */
    private static void removeAllConfigFiles(){
        File[] files = new File ("." ).listFiles();
        List<String> dFiles = new ArrayList<String>();
        dFiles.add("test.tmp");
        dFiles.add("test.log");
        dFiles.add("test.properties");
        dFiles.add("test.script");
        dFiles.add("test.lck");

        logger.info("Eliminando todos los archivos de configuración (no incluye config.xml)");
        for (File fi: files){            
            if (fi.exists() && dFiles.contains(fi.getName())){
                try{
                    logger.info("Eliminando " + fi.getName());
                    fi.delete();
                }catch(java.lang.SecurityException e){
                    logger.error(String.format("No se pudo borrar el archivo %s", fi.getName()), e);
                }
            }
        }
    }
    
    /**
     * The title and version come from the application properties resource through
     * commons-configuration. If that lookup fails the error is logged and the option list is still
     * printed.
     */
    private static void printUsage() {
        PropertiesConfiguration b = null;
        String props = "s/f/erp/remote/client/resources/ERPClientApp.properties";
        System.out.println("");
        System.out.println("= = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = \n");
        try {
            b = new PropertiesConfiguration(props);            
            System.out.println(String.format("%s Versión %s", b.getString("Application.title"), b.getString("Application.version")));
        } catch (Exception e) {
            logger.error(String.format("Error al buscar el recurso %s", props), e);
        }
        System.out.println("Paŕametros opcionales");
        System.out.println("\t-cf, --config-file <ruta>     Usar archivo de configuración en la ruta especificada");
        System.out.println("\t-c, --console                 Ejecutar en modo consola");
        System.out.println("\t-h, --help                    Muestra la información sobre los parámetros opcionales disponibles ");
        System.out.println("\t-p, --port <puerto>           Especificar el puerto en el que se ejecutará el servidor de base de datos");
        System.out.println("\t-c, --clean                   Elimina todos los archivos de configuración de base de datos");
        System.out.println("\t-cc, --create-config          Crea un archivo de configuración \"config.xml\" con todos los\n "
        + "\t                                      valores requeridos para configurar el sistema manualmente si se\n "
        + "\t                                      da una ruta el archivo se crea en ese lugar, si no, se crea\n"
        + "\t                                      en el directorio de trabajo");
        System.out.println("\t-d, --debug                   Activa el nivel DEBUG de logging de la aplicación\n");
        System.out.println("");
        System.out.println("= = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = \n");
    }
    /**
     * Synchronized on the launcher, so concurrent callers reach the controller one at a time; it
     * needs clientController to be set.
     */
    private synchronized void writeLog(String message) {
        logger.debug(message);
        clientController.writeLog(message);                       
    }
    /**
     * Prefixes the message with the file name, for example format("a.xml", "bad") gives "a.xml --
     * bad".
     */
    private String format(String fileName, String msg) {
        return String.format("%s -- %s", fileName, msg);                
    }

    @Override
    public void log(String msg) {
        logger.debug(msg);
        clientController.writeLog(msg);        
    }

    @Override
    public void log(File file, String error) {
        logger.debug(format(file.getName(), error));
        clientController.writeLog(format(file.getName(), error));
    }

    @Override
    public void log(File file, RespuestaCreacion response) {
        // The response object itself is logged at DEBUG, so what appears is its toString form; the
        // full object goes to the controller.
        logger.debug(response);
        clientController.log(file, response);
    }

    @Override
    public void monitor(Map config) {
        ERPClientApp.getApplication().monitor(config);
    }
    @Override
    public synchronized void sendCompleted(RespuestaCreacion response) {


        clientController.sendCompleted(response);
    }
}
