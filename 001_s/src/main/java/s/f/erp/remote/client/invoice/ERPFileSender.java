/*
 * Runs one file upload on its own thread. It waits the configured delay, reads the file into
 * memory, calls one of two SOAP services chosen by the action and reports the result to the
 * ERPClientApp. "generar" sends the content to the CFDI service's importar method, and "timbrar"
 * sends it to the Timbrado service's timbrar method, on either the testing endpoint or the host
 * returned by getUsingHost. Connection and service failures are shown in the main table and log
 * and turned into InvalidDataException, which run logs against the file.
 */
package s.f.erp.remote.client.invoice;

import com.zenbelio.cfdi.ws.timbrado.TimbradoLocator;
import com.zenbelio.cfdi.ws.timbrado.TimbradoPortType;
import com.zenbelio.cfdi.ws.timbrado.xsd.CFDICertificacion;
import com.zenbelio.ws.cfdi.CFDIPortType;
import com.zenbelio.ws.cfdi.CFDI_ServiceLocator;
import com.zenbelio.ws.cfdi.RespuestaCreacion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Date;

import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.log4j.Logger;

import s.f.erp.remote.client.ClientApp;
import s.f.erp.remote.client.ERPClientApp;
import s.f.erp.remote.client.file.ERPFileListener;
import s.f.util.InvalidDataException;

/**
 * Thread para mandar archivos. Antes de enviar espera el retraso
 * configurado.
 */
public class ERPFileSender extends Thread {

	/**
	 * Null when the app passed in is not an ERPClientApp.
	 */
	private ERPClientApp application = null;
	private ERPFileListener listener = null;
	private String userName = null;
	private String password = null;
	private File file = null;
	/**
	 * Delay in milliseconds; 0 means the file is sent at once.
	 */
	private long delay = 0;
	private String action = null;
	private String environment = null;
	/**
	 * Fixed endpoint used only when the environment is "testing".
	 */
	protected final String SF_TIMBRADO_TESTING = "http://testing.zenbelio.com/ws/services/Timbrado?wsdl";
	Logger logger = Logger.getLogger(ERPFileSender.class);

	/**
	 *
	 * @param app
	 * @param listener
	 * @param userName
	 * @param password
	 * @param file
	 * @param delay
	 * @param action
	 *            [generar,timbrar]
	 * @param environment
	 */
	public ERPFileSender(ClientApp app, ERPFileListener listener, String userName, String password, File file, Integer delay,
			String action, String environment) {
		// The thread name carries the file name, for example ERPSenderThread-factura.xml, which
		// identifies each sender thread by its file.
		super("ERPSenderThread-" + file.getName());
		
		if(app instanceof ERPClientApp){
			application = (ERPClientApp)app;
		}
		
		this.listener = listener;
		this.userName = userName;
		this.password = password;
		this.file = file;
		this.action = action;
		this.environment = environment;

		if (delay != null) {
			// The delay is configured in seconds: a value of 5 becomes 5000 ms, and a null value
			// keeps 0.
			this.delay = 1000L * delay.longValue();
		}
	}
	
	 
	@Override
	public void run() {
		if (delay > 0) {
			try {
				// If the sleep is interrupted, the exception is logged and the send still goes
				// ahead.
				Thread.sleep(delay);
			} catch (Exception e) {
				logger.error("Exception", e);
			}
		}

		logger.debug("Se va a mandar el archivo " + file + "acción: [" + action + "] ambiente: [" + environment+ "]");
		Object resp = null;
		try {
			logger.debug("Enviando el archivo");
			resp = send(userName, password, file, action, environment);
			RespuestaCreacion mResponse = null;
			CFDICertificacion cResponse = null;
			
			try{
				// The response is tried as each result type in turn. For a non-null response, the
				// cast that does not match throws ClassCastException and its message is logged
				// against the file, while the matching cast logs the response and reports
				// completion. A null response passes both casts.
				mResponse = (RespuestaCreacion)resp;
				application.log(file, mResponse);
				logger.debug("Envio terminado");
				application.sendCompleted(mResponse);
			}catch(ClassCastException e){
				application.log(file, e.getMessage());
			}
			
			try{
				cResponse = (CFDICertificacion) resp;
				if(application instanceof ERPClientApp){
					application.log(file, cResponse);
					logger.debug("Envio terminado");
					application.sendCompleted(file, cResponse);
				}
			}catch(ClassCastException e){
				application.log(file, e.getMessage());
			}
			
		} catch (InvalidDataException ex) {
			// Rejections raised in send, such as an oversized file or an unknown action, end here
			// and are logged with the exception's source.
			application.log(file, ex.getSource());
		}catch(Exception e){
			logger.error(file,e);
		}
		finally{
			// Runs on every exit path, failures included, so the listener's slot count always
			// falls back.
			listener.decrementaEnvios();
		}
	}

	/**
	 * Método para enviar el archivo al destinatario
	 * 
	 * @param userName
	 * @param password
	 * @param iFile
	 * @param action
	 * @param environment
	 * 
	 * @return
	 * @throws InvalidDataException
	 */
	public Object send(String userName, String password, File iFile, String action, String environment)
			throws InvalidDataException {
		Object response = null;
		byte[] fileContent = null;

		// Obtener el array de bytes
		try {
			FileInputStream fis = new FileInputStream(iFile);
			// The size is taken from available() on the freshly opened stream, and the whole
			// content is then read into one array of that size.
			int avail = fis.available();

			// The limit is 1,048,576 bytes (1 MiB): a 2,000,000-byte file is rejected before any
			// bytes are read, while one of exactly 1,048,576 bytes is accepted.
			if (avail > 1048576) {

				logger.error(String.format("[ERROR] Archivo demasiado grande: %s [%d bytes]", iFile.getName(), avail));
				fis.close();

				throw new InvalidDataException(String.format("[ERROR] Archivo demasiado grande: %s [%d bytes]",
						iFile.getName(), avail));

			}

			fileContent = new byte[avail];

			fis.read(fileContent);
			fis.close();
		} catch (FileNotFoundException e) {
			application.log("[ERROR] No se encontró el archivo " + iFile.getAbsolutePath());
			throw new InvalidDataException("[ERROR] Al tratar de enviar el archivo. No se encontró el archivo "
					+ iFile.getAbsolutePath());
		} catch (IOException e) {
			application.log("[ERROR] No se pudo leer el archivo");
			throw new InvalidDataException("Error al leer el archivo");
		}

		// enviar al WS
		if ("generar".equals(action)) {
			response = sendGenerar(userName, password, iFile, fileContent);
		} else if ("timbrar".equals(action)) {
			response = sendTimbrar(userName, password, iFile, fileContent, environment);
		} else {
			// Any other action ends here, including null or a different case such as "Generar",
			// because both comparisons are exact.
			application.log("[ERROR] No se ha especificado un comportamiento valido para esta aplicación");
			throw new InvalidDataException("[ERROR] No se ha especificado un comportamiento valido para esta aplicación");
		}
		// Reached only when the chosen service method returned without throwing; sendTimbrar can
		// still return null here after a malformed URL or an I/O error.
		application.addToMainTable(file.getName(), "ENVIADO", "El archivo a sido enviado, esperando respuesta...",
				new Date());
		return response;
	}

	/* Metodo que contacta el WebService de soluciónfactible *.zip, *.xml */
	private RespuestaCreacion sendGenerar(String userName, String password, File iFile, byte[] fileContent)
			throws InvalidDataException {
		RespuestaCreacion respuestaCreacion = null;
		boolean isZip = false;

		try {
			// Ubicar el webService
			URL webServiceURL = new URL("https", ERPClientApp.getApplication().getUsingHost(),"/ws/services/CFDI");
			logger.debug("Localizando WebService");
			CFDI_ServiceLocator service = new CFDI_ServiceLocator();

			// Conexion al servicio
			logger.debug("Conectandose a: " + webServiceURL.toString());
			CFDIPortType port = service.getCFDIHttpsSoap11Endpoint(webServiceURL);
			logger.debug("Conexión exitosa!");
			// Enviar el archivo
			if (iFile.getName().endsWith(".zip")) {
				isZip = true;
			}
			// The password is masked, and fileContent.toString() prints the array's identity
			// rather than its bytes.
			logger.debug(String.format(
					"Llamando al método importar con datos: userName: %s password: ***** fileContent: %s isZip: %s",
					userName, fileContent.toString(), isZip));

			respuestaCreacion = port.importar(userName, password, fileContent, isZip);
			logger.debug("Ejecución del método importar() se realizó con  éxito!");

			return respuestaCreacion;
		} catch (AxisFault af) { // AXIS FAULT; connectivity problem
			application.addToMainTable(iFile.getName(), "ERROR", "Error de conexión", new Date());
			application.addToMainLog("ERROR No se pudo establecer conexión con servidor, se reintentará enviar el archivo:" + file.getName());

			logger.error("[ERROR] Al enviar el archivo " + iFile.getName() + ". " + af.getFaultString());
			logger.error("SOAP request generated a fault", af);
			
			//se activa el archivo para que se intente enviar nuevamente
			file.setLastModified(new Date().getTime());//setLastModified a la fecha actual
			
			throw new InvalidDataException("[ERROR] Al enviar el archivo " + iFile.getName() + ". "
					+ af.getFaultString());
			
		} catch (ServiceException e) {
			application.addToMainTable(iFile.getName(), "ERROR", "Error de conexión", new Date());
			application.addToMainLog("ERROR No se pudo establecer conexión con servidor"+ "se reintentará enviar el archivo:" + file.getName());
			
			logger.error("ServiceException", e);
			//set the lastmodified
			file.setLastModified(new Date().getTime());//setLastModified a la fecha actual
			throw new InvalidDataException("[ERROR] Mientras se enviaba el archivo " + iFile.getName() + " "
					+ e.getLinkedCause());
			
		} catch (RemoteException e) {
			application.addToMainTable(iFile.getName(), "ERROR", "Error de conexión", new Date());
			application.addToMainLog("ERROR No se pudo establecer conexión con servidor, se reintentará enviar el archivo:" + file.getName());
			
			logger.error("[ERROR] RemoteException ", e);
			//set the lastmodified
			file.setLastModified(new Date().getTime());//setLastModified a la fecha actual
			
			throw new InvalidDataException("[ERROR] Al invocar el método para el evío del archivo. "
					+ iFile.getName());
			
		} catch (IOException e) {
			application.addToMainTable(iFile.getName(), "ERROR", "Error de conexión", new Date());
			application.addToMainLog("ERROR No se pudo establecer conexión con servidor, se reintentará enviar el archivo:" + file.getName());

			logger.error("IOException", e);
			//set the lastmodified
			file.setLastModified(new Date().getTime());//setLastModified a la fecha actual
			
			throw new InvalidDataException(
					"[ERROR] Ocurrión un error mientras se intentaba conectar al servidor");
			
		}
	}

	
	/* Método para Timbrar por SOAP */
	private CFDICertificacion sendTimbrar(String userName, String password, File iFile, byte[] fileContent,String environment) throws InvalidDataException {
		CFDICertificacion response = null;
		TimbradoLocator tService = new TimbradoLocator();
		TimbradoPortType port = null;

		try {
			// Only the exact string "testing" selects the testing endpoint; any other value, null
			// included, uses production on the current host.
			if ("testing".equals(environment)) {
				/* Testing */
				port = tService.getTimbradoHttpsSoap11Endpoint(new URL(SF_TIMBRADO_TESTING));
			} else {
				/* Production */
				port = tService.getTimbradoHttpsSoap11Endpoint(new URL("https",ERPClientApp.getApplication().getUsingHost(), "/ws/services/Timbrado"));
			}
			response = port.timbrar(userName, password, fileContent, Boolean.FALSE);
		} catch (MalformedURLException ex) {
			// The MalformedURLException case and the final IOException case are recorded but not
			// rethrown, so the method returns null and run goes on with that null response.
			application.addToMainTable(iFile.getName(), "ERROR", "Error de conexión", new Date());
			logger.fatal("Fatal", ex);
			
		} catch (AxisFault af) { // AXIS FAULT
			application.addToMainTable(iFile.getName(), "ERROR", "Error de conexión", new Date());
			// conectivity problem
			System.err.println("");
			System.err.println("[ERROR] SOAP request generated a fault: " + af.getMessage());
			System.err.println("");
			application.addToMainLog("ERROR No se pudo establecer conexión con servidor, revisar log para mayor información");
			logger.error("[ERROR] Al enviar el archivo MalformedURLException ", af);
			
			throw new InvalidDataException("[ERROR] al enviar el archivo " + iFile.getName() + ". "
					+ af.getFaultString());
			
		} catch (ServiceException e) {
			application.addToMainTable(iFile.getName(), "ERROR", "Error de conexión", new Date());
			application.addToMainLog("ERROR No se pudo establecer conexión con servidor, revisar log para mayor información");
			logger.error("[ERROR] Al enviar el archivo. ServiceException", e);
			
			throw new InvalidDataException("[ERROR] Al enviar el archivo.");
			
		} catch (RemoteException e) {
			application.addToMainTable(iFile.getName(), "ERROR", "Error de conexión", new Date());
			application.addToMainLog("ERROR No se pudo establecer conexión con servidor, revisar log para mayor información");
			logger.error("[ERROR] Al invocar el método para el evío del archivo. InvalidDataException ", e);
			
			throw new InvalidDataException("[ERROR] Al invocar el método para el evío del archivo.");

		} catch (IOException e) {
			application.addToMainTable(iFile.getName(), "ERROR", "Error de conexión", new Date());
			application.addToMainLog("ERROR No se pudo establecer conexión con servidor, revisar log para mayor información");
			logger.error("IOException", e);
			
		}

		return response;
	}


	private void setProxySettings() {
	}

	@Override
	public void start() {
		// The slot is taken before the thread runs, so its decrementaEnvios always comes after.
		listener.incrementaEnvios();
		super.start();
	}
}
