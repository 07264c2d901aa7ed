/*
 * Reacts to file-watcher events by recording each file's path and modification time through CONFIG
 * on this listener's own database connection. Files whose name ends with the configured extension
 * are also handed to an ERPFileSender thread. Additions and files found at start-up insert a
 * record, changes update it and deletions remove it. A counter, guarded by this object's monitor
 * and shared with the sender threads, caps concurrent sends at maxEnvios: ERPFileSender.start
 * takes a slot through incrementaEnvios and its run gives it back through decrementaEnvios.
 */
package s.f.erp.remote.client.file;

import java.io.File;
import java.sql.Connection;
import java.util.Map;

import s.f.erp.remote.client.CONFIG;
import s.f.erp.remote.client.ClientApp;
import s.f.erp.remote.client.ERPClientApp;
import s.f.erp.remote.client.invoice.ERPFileSender;
import s.f.erp.utils.fs.watcher.BaseListener;
import s.f.erp.utils.fs.watcher.IFileListener;
import s.f.util.Utils;

public class ERPFileListener extends BaseListener implements IFileListener {
	
	/**
	 * Keys read from this map are FILE_EXTENSION, USERNAME, PASSWORD, DELAY_TO_SEND (an Integer of
	 * seconds), ACTION and ENVIRONMENT.
	 */
	private Map config = null;
	private ClientApp application = null;
	private Connection connection = null;
	/**
	 * Number of sender threads holding a slot; it is only changed inside the synchronized
	 * incrementaEnvios and decrementaEnvios.
	 */
	private volatile int contadorEnvios=0;
	/**
	 * With a limit of 1, sends run strictly one at a time.
	 */
	private int maxEnvios = 1;
	private ERPClientApp ERPApp = null;

	/**
	 * Constructor de la clase.
	 *
	 * @param application
	 *            Cliente de la aplicación
	 * @param config
	 *            Map con la configuración de la vigilancia
	 */
	public ERPFileListener(ClientApp application, Map config) {
		this.config = config;
		this.application = application;
		// ERPApp stays null for any other ClientApp, yet every add and change handler logs through
		// it.
		if(application instanceof ERPClientApp )
			this.ERPApp = (ERPClientApp)application;
		connection =  CONFIG.doConnection();
		
	}

	/**
	 * The name argument is accepted but not stored.
	 */
	public ERPFileListener(ClientApp app, String name, Map config) {
		this.config = config;
		this.application = app;
		if(application instanceof ERPClientApp )
			this.ERPApp = (ERPClientApp)application;
		connection =  CONFIG.doConnection();
	}
	

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Closes the connection opened in the constructor when the listener is collected; any
		// error while closing is ignored.
		try{
			if(connection != null){
				connection.close();
			}
		}catch(Exception e){}
	}
	
	public void setConfig(Map config) {
		this.config = config;
	}

	// Un recurso ya existente al iniciar se trata como nuevo
	@Override
	public void onStart(Object monitoredResource) {
		if (monitoredResource instanceof File) {
			onAdd(monitoredResource);
		}
	}

	@Override
	public void onStop(Object notMonitoredResource) {

	}

	@Override
	public void onAdd(Object newResource) {
		if (newResource instanceof File && ((File) newResource).isFile()) {
			File file = (File) newResource;
			String fName = file.getName();
			ERPApp.addToMainLog("Se ha encontrado el archivo: \"" + fName + "\"");
			// Worked example: FILE_EXTENSION "XML" becomes "xml", and "Factura.XML" lowercased
			// ends with it, so the file is sent; the test is a plain suffix match and needs no
			// dot.
			String ext = Utils.cleanString((String) config.get("FILE_EXTENSION")).toLowerCase();
			if(file.getName().toLowerCase().endsWith(ext)){
				ERPApp.addToMainLog("Se enviará el archivo: \"" + fName + "\"");
				
				String path = file.getAbsolutePath();
				long lastModified = file.lastModified();
				
				// The record is inserted before the send starts, so the stored modification time
				// is the one seen at discovery.
				CONFIG.doInserts(path, connection, lastModified);
				// This call can block the watcher thread, because the sender's start waits in
				// incrementaEnvios until a slot is free.
				sendFile(file);
				
			}else{
				ERPApp.addToMainLog("No se enviará el archivo: \"" + fName + "\" porque no cumple con el criterio");
			}
		}
	}
	
	

	@Override
	public synchronized void onChange(Object changedResource) {
		if (changedResource instanceof File && ((File) changedResource).isFile() ) {
			File file = (File) changedResource;
			String fName = file.getName();
			ERPApp.addToMainLog("Se han detectado cambios en el archivo: \"" + fName + "\"");
			// Both the extension and the name are lowercased, as in onAdd.
			String ext = Utils.cleanString((String) config.get("FILE_EXTENSION")).toLowerCase();
			if (file.getName().toLowerCase().endsWith(ext)) {
				ERPApp.addToMainLog("Se enviará el archivo: " + fName);
				
				String path = file.getAbsolutePath();
				long lastModified = file.lastModified();
				
				// A changed file updates its existing record instead of inserting a new one.
				CONFIG.updateRecord(connection, path, lastModified);
				sendFile(file);
				
			} else {
				ERPApp.addToMainLog("No se enviará el archivo : \"" + fName + "\" porque no cumple con el criterio");
			}
		}

	}

	@Override
	public void onDelete(Object deletedResource) {

		// There is no isFile check here, since a deleted path no longer exists and isFile would
		// return false.
		if (deletedResource instanceof File) {
			File file = (File) deletedResource;
			String path = file.getAbsolutePath();
			
			CONFIG.deleteRecord(path, connection);
		}

	}

	/**
	 * Crea un Thread para mandar un archivo.
	 *
	 * @param file
	 *            Archivo a mandar
	 */
	private void sendFile(File file) {
		// A file removed between the event and this call is skipped without any log entry.
		if (file.isFile()) {
			String userName = (String) config.get("USERNAME");
			String password = (String) config.get("PASSWORD");
			// A missing key gives null, which ERPFileSender treats as no delay.
			Integer delayToSend = (Integer) config.get("DELAY_TO_SEND");
			String action = (String) config.get("ACTION");
			String environment = (String) config.get("ENVIRONMENT");
			
			ERPFileSender sender = new ERPFileSender(application,this, userName, password, file, delayToSend, action, environment);
			sender.start();
		}
	}
	
	// Espera mientras se haya alcanzado el máximo de envíos simultáneos
	public synchronized void incrementaEnvios()	{
		try {
			// A loop rather than an if, because notifyAll wakes every waiter and only one of them
			// may take a freed slot. If the wait is interrupted, the loop is left and the counter
			// is still incremented.
			while(contadorEnvios==maxEnvios){
				wait();
			}
		}catch(InterruptedException ie) {
		}
		contadorEnvios++;
	}
	
	public synchronized void decrementaEnvios(){
		// Called from the sender's finally block, so each started send frees its slot whatever its
		// outcome.
		contadorEnvios--;
		notifyAll();
	}

}
