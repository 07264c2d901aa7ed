/*
 * Runs on its own thread to fetch one invoice document, as XML or as a PDF, from a SOAP service on
 * the host the client app is using. The file is written into a target directory and handed to the
 * controller for printing. run picks the file type from diseno, download calls the service and
 * reads the returned map, and savePDF writes the Base64-decoded bytes, leaving the File in pdfFile
 * for run to read. run must set fileType before savePDF runs, because the file extension comes
 * from it. Service failures become InvalidDataException and are only logged in run, never
 * rethrown.
 */
package s.f.erp.remote.client.invoice;

import com.zenbelio.crm.ws.factura.WSFacturaControllerRemote;
import com.zenbelio.crm.ws.factura.WSFacturaControllerRemoteServiceLocator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Map;

import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.encoding.Base64;
import org.apache.log4j.Logger;

import s.f.erp.remote.client.ClientApp;
import s.f.erp.remote.client.ERPClientApp;
import s.f.erp.remote.client.ERPClientController;
import s.f.util.InvalidDataException;

/**
 * Downloads the XML or PDF of an invoice from the web service and stores it in a directory.
 */
public class ERPInvoiceDownloader extends Thread {

    /**
     * Stays null when the given ClientApp is not an ERPClientController.
     */
    ERPClientController application = null;
    Long folio = null;
    /**
     * A null value selects the XML download; any value selects the PDF rendered with that design.
     */
    Long diseno = null;
    String serie = null;
    String userName = null;
    String password = null;
    /**
     * Directory the file is written into; savePDF refuses names that resolve outside it.
     */
    File path = null;
    File pdfFile = null;
    /**
     * Set by run and read by savePDF to build the extension.
     */
    private String fileType = null;
    private Logger logger = Logger.getLogger(ERPInvoiceDownloader.class);

    public ERPInvoiceDownloader(ClientApp application, String userName, String password, Long folio, String serie, File path) {
        // Passes a null design, so this downloader always fetches the XML.
        this(application, userName, password, null, folio, serie, path);
    }

    public ERPInvoiceDownloader(ClientApp application, String userName, String password, Long diseno, Long folio, String serie, File path) {
        super();

        if (application instanceof ERPClientController) {
            this.application = (ERPClientController) application;
        }
        this.folio = folio;
        this.diseno = diseno;
        this.serie = serie;
        this.userName = userName;
        this.password = password;
        this.path = path;
    }

    @Override
    public void run() {

        // Without a design the XML is downloaded, otherwise the PDF
        if (diseno == null) {
            this.fileType = "XML";
        } else {
            this.fileType = "PDF";
        }

        try {
            String fileName = download(userName, password, diseno, folio, serie);
            // The same message goes to the logger and to the controller's main log.
            logger.info(String.format("EL %s del comprobante %d%s ha sido descargado con éxito y almacenado como %s.", fileType, folio, serie, fileName));
            application.addToMainLog(String.format("EL %s del comprobante %d%s ha sido descargado con éxito y almacenado como %s.", fileType, folio, serie, fileName));
            // pdfFile holds the saved file for XML too, despite its name. A failed write never
            // gets here, because savePDF throws InvalidDataException.
            application.printDownloadedFile(pdfFile);

        } catch (InvalidDataException e) {
            // This exception is logged with its stack trace, while other exceptions get only class
            // name and message; for XML downloads diseno is null and %d prints "null".
            logger.error(String.format("Error al descargar el %s de comprobante %d%s con el diseño %d.", fileType, folio, serie, diseno), e);
        } catch (Exception e) {
            logger.error(String.format("Error al descargar el %s de comprobante %d%s con el diseño %d. [%s] %s", fileType, folio, serie, diseno, e.getClass().getName(), e.getMessage()));
        }
    }

    private String download(String username, String password, Long diseno, Long folio, String serie) throws InvalidDataException {

        Map response = null;
        String extensionArchivo = "";
        try {

            logger.debug("Localizando WebService para descarga de archivos");
            WSFacturaControllerRemoteServiceLocator service = new WSFacturaControllerRemoteServiceLocator();
            WSFacturaControllerRemote stub = null;
            try {
                URL urlToWebService = new URL("https", ERPClientApp.getApplication().getUsingHost(), "/crm/ws/WSFactura");
                logger.debug("Conectandose usando url=" + urlToWebService.toString());
                stub = service.getWSFactura(urlToWebService);
            } catch (MalformedURLException e) {
            	logger.debug("MalformedURLException", e);
            }

            String rName = null;
            String rData = null;

            if (diseno == null) {
                logger.debug("Descargando archivo XML");
                response = stub.getData(username, password, folio, serie);
                logger.debug("Archivo XML descargado con éxito!");
                // The XML reply carries only content under "XML", so the stored name is the fixed
                // "CFD", giving for example "CFD-120B.xml".
                rData = (String) response.get("XML");
                rName = "CFD";
                extensionArchivo = "XML";
            } else {
                logger.debug("Descargando archivo PDF");
                response = stub.getPDF(username, password, diseno, folio, serie);
                logger.debug("Archivo PDF descargado con éxito!");
                extensionArchivo = "PDF";
                // The PDF reply supplies its own report name as well as the content.
                rName = (String) response.get("REPORT_NAME");
                rData = (String) response.get("REPORT");
            }

            // The service reports failure as an "ERROR" entry in the map; it is checked for both
            // branches before any decoding, and its text becomes the exception message.
            String err = (String) response.get("ERROR");

            if (err != null) {
                logger.debug("ERROR " + err);
                throw new InvalidDataException(err);
            }

            logger.debug("Procesando archivo \" " + extensionArchivo + "\"");

            // The file content arrives Base64 encoded
            return savePDF(rName, Base64.decode(rData));

        } catch (AxisFault af) {
            // AxisFault is a subclass of RemoteException, so this catch must stay before the
            // RemoteException one; its fault string is carried into the new exception's message.
            logger.error("SOAP request generated a fault: ", af);
            logger.error(String.format("Error al descargar el %s del comprobante %d%s con el diseño %d.", extensionArchivo, folio, serie, diseno), af);
            throw new InvalidDataException(String.format("Error al descargar el %s del comprobante %d%s con el diseño %d. %s", extensionArchivo, folio, serie, diseno, af.getFaultString()));
        } catch (ServiceException e) {
            logger.error("Error al enviar el archivo", e);
            throw new InvalidDataException("Error al enviar el archivo.");
        } catch (RemoteException e) {
            logger.error("Error al invocar el método para el eví0 del archivo.", e);
            throw new InvalidDataException("Error al invocar el método para el eví0 del archivo.");
        }
    }

    /**
     * Whitespace in the name becomes underscores. For example, "Factura Mensual", folio 120, serie
     * "B" and PDF give "Factura_Mensual-120B.pdf". A failed write throws InvalidDataException.
     */
    private String savePDF(String name, byte[] pdf) throws InvalidDataException {
        // A null serie is formatted as "null" in the name.
        String fName = String.format("%s-%d%s." + fileType.toLowerCase(), name.replaceAll("\\s", "_"), folio, serie);
        File file = new File(path.getAbsolutePath(), fName);

        try {
            logger.debug("Generando el archivo \"" + fName + "\"");
            // A report name such as "../x" gives "../x-120B.pdf", whose canonical path leaves the
            // target directory, so it is refused here and ends up as InvalidDataException.
            if (!isInsideDirectory(path.getAbsoluteFile(), file)) {
                throw new IOException(String.format("El archivo \"%s\" queda fuera del directorio de destino.", fName));
            }
            // An existing file with the same name is overwritten.
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(pdf);
            fos.close();
            // Set only after the write succeeded, so run never prints a partial file.
            this.pdfFile = file;
            logger.debug("Archivo generado y almacenado correctamente \"" + fName + "\"");
        } catch (IOException e) {
            logger.error(String.format("Error al almacenar el archivo descargado en %s.", file.getAbsolutePath()), e);
            throw new InvalidDataException(String.format("Error al almacenar el archivo descargado en %s.", file.getAbsolutePath()));
        }

        return fName;
    }

    private boolean isInsideDirectory(File dir, File file) throws IOException {
        // Canonical paths resolve "..", "." and symbolic links, so the comparison uses the real
        // locations.
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/data/out2/a" from passing as inside
        // "/data/out"; a target equal to the directory itself also fails.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }
}
