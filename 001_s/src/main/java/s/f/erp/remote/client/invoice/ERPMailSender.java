/*
 * Runs on its own thread to ask the CFDI SOAP service on the host in use to e-mail one invoice,
 * identified by folio and serie, to one or more recipients. The constructor only stores arguments.
 * run acts only when the application is an ERPClientController, calls send, and writes a success
 * line to the main log when send returns true. send builds a single Envio from the recipients, PDF
 * design, folio and serie, and passes the mail design, subject, message and zip flag to enviar.
 * Remote failures become InvalidDataException and are logged in run, not rethrown.
 */
package s.f.erp.remote.client.invoice;

import com.zenbelio.ws.cfdi.CFDIPortType;
import com.zenbelio.ws.cfdi.CFDI_ServiceLocator;
import com.zenbelio.ws.cfdi.Envio;
import com.zenbelio.ws.cfdi.RespuestaEnvio;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.log4j.Logger;

import s.f.erp.remote.client.ClientApp;
import s.f.erp.remote.client.ERPClientApp;
import s.f.erp.remote.client.ERPClientController;
import s.f.util.InvalidDataException;

/**
 * Sends an invoice by e-mail through the CFDI web service.
 */
public class ERPMailSender extends Thread {

    ClientApp application = null;
    String userName = null;
    String password = null;
    Long folio = null;
    String serie = null;
    /**
     * Passed to enviar as its zip flag.
     */
    Boolean zip = null;
    Boolean xml = null;
    String subject = null;
    String customMessage = null;
    String to = null;
    /**
     * Design used to render the PDF, carried inside the Envio.
     */
    Long disenoPDF = null;
    /**
     * Design of the e-mail message itself, passed to enviar separately from the PDF design.
     */
    Long disegnoMail = null;
    Logger logger = Logger.getLogger(ERPMailSender.class);

    public ERPMailSender(ClientApp application, String userName, String password, Long folio, String serie, Boolean zip, Boolean xml, String subject, String customMessage, String to, Long disenoPDF, Long disegnoMail) {
        super();

        this.application = application;
        this.folio = folio;
        this.disenoPDF = disenoPDF;
        this.serie = serie;
        this.userName = userName;
        this.password = password;
        this.to = to;
        this.zip = zip;
        this.xml = xml;
        this.customMessage = customMessage;
        this.subject = subject;
        this.disegnoMail = disegnoMail;
    }

    @Override
    public void run() {

        ERPClientController app = null;
        // For any other application type run does nothing, not even logging.
        if (application instanceof ERPClientController) {
            app = (ERPClientController) application;

            try {
                boolean sent = send(userName, password, disenoPDF, folio, serie, to);
                if (sent) {
                    logger.info(String.format("EL CFD %d%s ha sido enviado con éxito usando el diseño %d a %s.", folio, serie, disenoPDF, to));
                    app.addToMainLog(String.format("EL CFD %d%s ha sido enviado con éxito usando el diseño %d a %s.", folio, serie, disenoPDF, to));
                }
            } catch (InvalidDataException e) {
                // Exceptions go to the logger only; a 500 reply is the only failure that send also
                // adds to the main log.
                logger.error(String.format("Error al enviar el CFD %d%s con el diseño %d a %s. %s", folio, serie, disenoPDF, to, e.getSource()));
            } catch (Exception e) {
                logger.error(String.format("Error al enviar el CFD %d%s con el diseño %d a %s. [%s] %s", folio, serie, disenoPDF, to, e.getClass().getName(), e.getMessage()));
            }
        }
    }

    private boolean send(String username, String password, Long diseno, Long folio, String serie, String to) throws InvalidDataException {

        try {

            if (!(application instanceof ERPClientController)) {
                // Reports success without contacting the service.
                return true;
            }

            ERPClientController clientapp = (ERPClientController) application;

            URL webServiceURL = new URL("https", ERPClientApp.getApplication().getUsingHost(), "/ws/services/CFDI");

            logger.debug("Localizando WebService");
            CFDI_ServiceLocator service = new CFDI_ServiceLocator();

            logger.debug("Conectandose a: " + webServiceURL.toString());
            CFDIPortType port = service.getCFDIHttpsSoap11Endpoint(webServiceURL);
            logger.debug("Conexión exitosa!");

            // Recipients may be separated by commas or semicolons
            Envio[] env = {new Envio(to.split("[,;]"), disenoPDF, folio, serie, null)};
            RespuestaEnvio respuesta = port.enviar(username, password, disegnoMail, subject, customMessage, zip, env);
            // A reply counts as failed only when it has a message and a status of exactly 500; any
            // other status, or a 500 without a message, is treated as sent.
            if (respuesta.getMensaje() != null && respuesta.getEstatus().intValue() == 500) {
                logger.error(String.format("Error al generar el mensaje de e-mail para el envío del comprobante %d%s a %s. %s", folio, serie, to, respuesta.getMensaje()));
                clientapp.addToMainLog(String.format("Error al generar el mensaje de e-mail para el envío del comprobante %d%s a %s. %s", folio, serie, to, respuesta.getMensaje()));
                return false;
            }

            return true;
        } catch (AxisFault af) {
            // AxisFault extends RemoteException, so this catch must stay before the
            // RemoteException one.
            System.err.println("");
            System.err.println("SOAP request generated a fault: " + af.getMessage());
            System.err.println("");
            logger.error("AxisFault", af);
            throw new InvalidDataException(String.format("Error al enviar CFD %d%s con el diseño %d %s", folio, serie, diseno, af.getFaultString()));
        } catch (ServiceException e) {
            logger.error("Serviceexception", e);
            throw new InvalidDataException("Error al enviar el mensaje de correo electrónico.");
        } catch (RemoteException e) {
            logger.error("RemoteException", e);
            throw new InvalidDataException("Error al invoicar el método para el eví0 del CFD.");
        } catch (MalformedURLException e) {
            logger.debug("Error en la URL del WS", e);
            return true;
        }
    }
}
