/*
 * Desktop application that watches directories for files and shows the results a certification
 * service returns for them. startup reads the configuration from the launcher set by setParent,
 * shows the single view and starts an embedded HSQLDB server on CONFIG.dbPort when that port is
 * free. It then calls monitor, which creates an ERPClientController, starts one
 * master-configuration thread and runs a DirectoryWatcher with an ERPFileListener on DIRECTORY
 * every INTERVAL. newWatcher runs further watchers named in master.xml. Results reach the view's
 * table, its main log and the controller, and both the main window and the tray menu shut the
 * database down before exiting.
 */
package s.f.erp.remote.client;

import com.zenbelio.cfdi.ws.timbrado.xsd.CFDICertificacion;
import com.zenbelio.cfdi.ws.timbrado.xsd.CFDIResultadoCertificacion;
import com.zenbelio.ws.cfdi.RespuestaCreacion;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.WindowConstants;

import org.apache.log4j.Logger;
import org.hsqldb.Server;
import org.jdom.Attribute;
import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

import s.f.erp.remote.client.file.ERPFileListener;
import s.f.erp.utils.fs.watcher.DirectoryWatcher;

public class ERPClientApp extends SingleFrameApplication  implements ClientApp{
	/**
	 * Static, so getConfig and setConfig read and write one map for the whole class even though
	 * they use this. Each run of startup replaces it with the launcher's map.
	 */
	private static Map config = null;	
	/**
	 * Static and created only once, in startup; methods check it for null because they can run
	 * before it exists.
	 */
	private static ERPClientView view;
	private boolean isTrayIconSet = false;
	private DirectoryWatcher watcher=null;
	private ERPFileListener listener = null;
	private ERPClientLogDialog logWindow = null;
	private SimpleDateFormat logDateFormat = null;
	/**
	 * Must be set through setParent before startup runs, because startup reads the configuration
	 * from it.
	 */
	private static ERPClientAppLauncher launcher= null;
	/**
	 * Replaced by each monitor call and null until the first one; sendCompleted and log(String)
	 * skip forwarding while it is null.
	 */
	public ERPClientController clientController = null;
	private Logger logger = Logger.getLogger(ERPClientApp.class);
	
	private Map<String,DirectoryWatcher> watchers = null;
	/**
	 * Holds the watchers started by newWatcher, keyed by NAME. masterConfigs is filled together
	 * with it, so every running watcher has a stored configuration to compare against.
	 */
	private final Map<String,DirectoryWatcher> masterWatchers = new HashMap<String,DirectoryWatcher>();
	private final Map<String,Map> masterConfigs = new HashMap<String,Map>();
	private ERPClientMasterConfigThread masterConfigThread = null;
	public static final String SF_HOST="primary-host.example";
	public static final String FACTDIGITAL_HOST="secondary-host.example";
	private String USING_HOST=FACTDIGITAL_HOST;
	public void setUsingHost(String host){
		// Any other value, including null, leaves the current host unchanged.
		if(SF_HOST.equals(host) || FACTDIGITAL_HOST.equals(host))
			USING_HOST = host;
	}
	public String getUsingHost(){return USING_HOST;}	
	
	@Override
	protected void startup() {
		// Closing the main frame ends the JVM; the window listener below shuts the database down
		// first.
		getMainFrame().setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		config = launcher.getConfig();

		// startup can run again from the tray's Abrir item, and this lock and null check keep one
		// view that is shown only once.
		synchronized (this) {
			if (view==null) {

				view = new ERPClientView(this);
				setupMainWindowGUIMisc();

				logger.debug("Iniciando Interfaz Gráfica");

				show(view);
			}
		}


		// With no configuration, the configuration window opens first. Then DB_PORT, if present,
		// replaces CONFIG.dbPort before the server starts: DB_PORT "9005" starts it on 9005.
		if(config.isEmpty()){
			myWait(800);
			logger.debug("Configuración vacia, abriendo ventana de configuración");

			view.openConfig(true);
			setupMainWindowGUIMisc();
			
			if(config.containsKey("DB_PORT")){
				CONFIG.dbPort = Integer.valueOf(config.get("DB_PORT").toString());
			}
			boolean dbResponse = initializeDB(CONFIG.getDBArgsWithPort());
			if(dbResponse)
				monitor(config);
			else
				logger.error("No se pudo iniciar la base de datos");
		}else{
			logger.debug("Iniciando base de datos local");
			// When startup runs again while this application's own server holds the port, the
			// probe fails and only the message is written. Any monitoring already running is left
			// as it is.
			boolean dbResponse = initializeDB(CONFIG.getDBArgsWithPort());
			if(dbResponse){
				monitor(config);
			}else{
				addToMainLog("Parece que ya hay otra aplicación usando el puerto "+CONFIG.dbPort);
			}
		}
	}

	/**
	 * Runs one watcher per NAME of master.xml: an active entry gets a DirectoryWatcher with an
	 * ERPFileListener on its own configuration, an unchanged running one is left alone, a changed
	 * one is restarted and an inactive one is stopped.
	 */
	public synchronized void newWatcher(List<Map> watchersConfig){
		for (Map entry : watchersConfig) {
			String name = (String) entry.get("NAME");
			Map wConfig = (Map) entry.get("CONFIG");
			// ACTIVE is compared ignoring case, so "TRUE" counts; a missing ACTIVE or any other
			// text makes the entry inactive.
			boolean active = "true".equalsIgnoreCase((String) entry.get("ACTIVE"));
			DirectoryWatcher running = masterWatchers.get(name);
			if (running != null) {
				// An active entry with unchanged settings keeps running. A changed entry is
				// stopped and restarted below, and an inactive one is only stopped.
				if (active && sameConfig(masterConfigs.get(name), wConfig))
					continue;
				logger.info("Deteniendo el monitoreo de " + name);
				running.removeAllListeners();
				running.stop();
				masterWatchers.remove(name);
			}
			if (!active)
				continue;
			String dir = (String) wConfig.get("DIRECTORY");
			Integer interval = (Integer) wConfig.get("INTERVAL");
			// An invalid entry is skipped with an error while later entries are still handled; if
			// it was running before, it stays stopped.
			if (dir == null || !new File(dir).isDirectory() || interval == null) {
				logger.error(String.format("No se puede monitorear %s: el directorio %s no es válido", name, dir));
				continue;
			}
			logger.info(String.format("Iniciando el monitoreo de %s en el directorio %s", name, dir));
			DirectoryWatcher w = new DirectoryWatcher(dir, interval);
			w.addListener(new ERPFileListener(this, name, wConfig));
			w.start();
			masterWatchers.put(name, w);
			masterConfigs.put(name, wConfig);
		}
	}

	/**
	 * Equal settings; the server is compared by the value of its serverName attribute.
	 */
	private static boolean sameConfig(Map a, Map b) {
		// Copies are made so that replacing SERVER does not change the stored or incoming maps.
		// Comparing the name text makes two configurations equal whatever Attribute objects hold
		// the name.
		Map ca = new HashMap(a);
		Map cb = new HashMap(b);
		if (ca.get("SERVER") instanceof Attribute)
			ca.put("SERVER", ((Attribute) ca.get("SERVER")).getValue());
		if (cb.get("SERVER") instanceof Attribute)
			cb.put("SERVER", ((Attribute) cb.get("SERVER")).getValue());
		return ca.equals(cb);
	}
	/**
	 * Returns the watcher from the last successful monitor call, or null if none has started.
	 */
	public DirectoryWatcher getWatcher(){
		return watcher;
	}


	public boolean initializeDB(String [] args){
		logger.debug("Inicializando base de datos");
		// checkPort also pauses 800 ms before it returns.
		boolean isPortAvailable = checkPort(CONFIG.dbPort);
		if(isPortAvailable){
			try{
				Server.main(args);
				logger.info("Base de datos inicializada en el puerto: "+CONFIG.dbPort);
			}catch(RuntimeException e){
				logger.error("No se pudo inicializar la base de datos",e);
			}
		}

		// Returns whether the port was free, not whether the server started: a RuntimeException
		// from Server.main is logged and the result is still true. With 9001 free: probe, pause,
		// start, true.
		return isPortAvailable;
	}

	public void setupMainWindowGUIMisc(){
		// Pauses 600 ms first; view must already exist.
		myWait(600);
		view.setMainWindowGUIMisc();
	}

	/**
	 * wait needs this object's monitor, which synchronized provides. Waiting releases the lock, so
	 * other synchronized methods can run during the pause, and a notify on this object ends it
	 * early.
	 */
	public synchronized void myWait(long milliSeconds) {
		try {
			this.wait(milliSeconds);
		} catch (IllegalMonitorStateException e) {
			logger.error("IllegalMonitorStateException", e);
		} catch (IllegalArgumentException e) {
			logger.error("IllegalArgumentException", e);
		} catch (InterruptedException e) {
			logger.error("InterruptedException", e);
		}
	}

	public static void setParent(ERPClientAppLauncher launcher){
		ERPClientApp.launcher = launcher;
	}

	/**
	 * Probes the given port. An out-of-range port is logged and treated as unavailable. There is
	 * always an 800 ms pause afterwards.
	 */
	private boolean checkPort(int port){
		boolean response = false;
		try {
			response = CONFIG.isPortAvailable(port);
		} catch (IllegalArgumentException e) {
			logger.error("IllegalArgumentException", e);
		}
		myWait(800);
		return response;
	}

	public Map getConfig(){
		return this.config;
	}

	/**
	 * Probes the new port, shuts the running server down via CONFIG.shutdownDB, waits for its port
	 * to be free and starts it again with Server.main on the new port. Returns false and changes
	 * nothing when the new port is taken.
	 */
	public boolean changeDBPort(int dbPort){
		boolean success = true;
		logger.info("Cambiando el puerto de la base de datos a "+dbPort);
		if(checkPort(dbPort)){
			CONFIG.shutdownDB();
			// The old server frees its port only after closing its database files, which the new
			// server opens again; up to 5 s are given for that.
			for (int i = 0; i < 50 && !CONFIG.isPortAvailable(CONFIG.dbPort); i++)
				myWait(100);
			// Set only after the old server is down, so getDBArgsWithPort and later doConnection
			// calls use the new port.
			CONFIG.dbPort = dbPort;
			addToMainLog("Reiniciando base de datos");
			// Unlike in initializeDB, a RuntimeException from starting the server is not caught
			// here.
			Server.main(CONFIG.getDBArgsWithPort());
			
			logger.info("Base de datos inicializada en el puerto: "+dbPort);
		}else{
			success = false;
			logger.error("No se pudo cambiar la base de datos al puerto:"+dbPort);
		}
		return success;
	}

	public void setConfig(Map conf){
		this.config = conf;
	}

	/**
	 * Requires watcher from an earlier successful monitor call.
	 */
	public void restarMonitor(){
			watcher.removeAllListeners();
			watcher.stop();
			listener = new ERPFileListener(this,this.config);
			watcher.addListener(listener);
			monitor(config);
			watcher.start();
	}

	public void appendToLogWindow(Object message){
		// message must be a String; any other type fails the cast.
		if(view!=null)
			view.addToLogWindow((String)message);
	}
	
	@Override
	public void monitor(Map config){
		// Each call creates a new controller, so anything forwarded later goes to the newest one.
		clientController = new ERPClientController(this.view, config, true);
		// master.xml is checked by one thread for the whole application
		synchronized (this) {
			// Checked under the lock, so concurrent calls start at most one thread.
			if (masterConfigThread == null) {
				masterConfigThread = new ERPClientMasterConfigThread();
				masterConfigThread.start();
			}
		}
		// SERVER holds the serverName attribute of the server element
		if(config.get("SERVER") != null)
			setUsingHost(((Attribute)config.get("SERVER")).getValue());
		
		String dir = (String)config.get("DIRECTORY");
		// INTERVAL must be present, because it is unboxed in the debug message below.
		Integer interval = (Integer)config.get("INTERVAL");

		watchers = new HashMap<String, DirectoryWatcher>();

		String watcherName = "ERPClientWatcher";
		DirectoryWatcher currentWatcher=null;
		
		if(watchers.containsKey(watcherName)){
			
			currentWatcher = watchers.get(watcherName);
			
			currentWatcher.removeAllListeners();
			currentWatcher.stop();
			
		}else{
			logger.debug("Se va a iniciar el monitoreo del dir: "+dir+" con un intervalo de "+interval.intValue()+"segundos");
			try {
				File f = new File(dir);
				// The directory must exist, be a directory and be readable. Otherwise the reason
				// goes to the main log, no watcher starts and watcher keeps its previous value.
				if(f.exists() && f.isDirectory()){
					if(f.canRead()){
						currentWatcher = new 
							DirectoryWatcher(dir,interval);
		
						currentWatcher.addListener(new ERPFileListener(this,config));
						currentWatcher.start();
						watchers.put(watcherName, currentWatcher);
						// getWatcher and restarMonitor use this field.
						watcher = currentWatcher;
					}else{
						logger.error(String.format("No se cuentan con los permisos necesarios en el directorio %s",dir));
						addToMainLog(String.format("No se cuentan con los permisos necesarios en el directorio %s",dir));
					}
				}else{
					logger.error(String.format("No existe el directorio %s o no es un directorio válido",dir));
					addToMainLog(String.format("No existe el directorio %s o no es un directorio válido",dir));
				}
			} catch (Exception e) {
				// Any exception while creating or starting the watcher is logged as fatal and
				// reported with a general message in the main log.
				logger.fatal("No se pudo iniciar el monitor",e);
				addToMainLog("Ocurrio un error grave, revise el log para mayor información");
			}
		}
	}
	
	@Override
	protected void configureWindow(Window root) {
		root.addWindowListener(new myWindowClosingListener(root));
	}

	class myWindowClosingListener extends WindowAdapter{
		Window root = null;
		public myWindowClosingListener(Window root){
			this.root=root;
		}
		@Override
		public void windowClosing(WindowEvent e) {
			String closedWindow = e.getWindow().getName();
			// Only the window named mainFrame triggers shutdown; closing other windows does
			// nothing here.
			if ( "mainFrame".equals( closedWindow ) ) {
				try {
					CONFIG.shutdownDB();					
				} catch (Exception ex) {
					logger.debug("Problemas al cerrar la aplicación",ex);
				} finally {
					// In finally, so the JVM exits even if the shutdown throws.
					System.exit(0);
				}
			}
		}
	}

	public static ERPClientApp getApplication() {
		// Returns the framework's single instance of this class.
		return Application.getInstance(ERPClientApp.class);
	}

	public void setup(ERPClientSetupHandler setup) {
	}

	@Override
	public void log(File file,String error ) {
		Map errorDetails = new HashMap();
		errorDetails.put("ERROR", error);
	}

	private String formatDate(Date d){
		// Created on first use and then reused; gives day/month/year with a 24-hour time.
		if(logDateFormat==null)
			logDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

		return logDateFormat.format(d);
	}
	
	@Override
	public void log(File file,RespuestaCreacion response) {
		clientController.log(file, response);
	}
	
	public void addToMainTable(String file,String status,String detalles,Date date){
		if(view!=null)
			view.addToMainTable(file, status,detalles,date);
		else{
			logger.debug("ERPClientApp.addToMainTable called, but view = null, parameters: "+date.toString()+" "+file+" "+status);
		}
	}
	
	public void log(File file, CFDICertificacion response) {
		String status = "OK";
		String mensaje = "El proceso de validación se ha completado correctamente";
		String detailedMessage = "";
		
		// Status 500 adds one ERROR row without reading the results.
		if(response.getStatus().intValue()==500){
			status="ERROR";
			mensaje = "Han ocurrido errores que no han permitido completar el proceso de validación/certificación";
			detailedMessage = "Archivo: "+file.getName();
			if(view!=null)  
				view.addToMainTable(file.getName(),status,mensaje,new Date());
			
		}else{
			CFDIResultadoCertificacion[] results = response.getResultados();
			// Adds one row per result, overwriting status and detailedMessage each time, so the
			// main log line after the loop reflects only the last result. With results 200 and 404
			// you get two rows and the log line "ERROR -- " followed by the second result's
			// message.
			for (int i = 0; i < results.length; i++){
				CFDIResultadoCertificacion resultado = results[i];
				if(resultado != null && resultado.getStatus().equals(200)){
					status = "OK";
					detailedMessage = resultado.getMensaje()+" "+resultado.getUuid();
					mensaje = "El proceso de validación se ha completado correctamente";
				}else{
					status = "ERROR";
					mensaje = "Han ocurrido errores que no han permitido completar el proceso de validación/certificación";
					detailedMessage = resultado != null ? resultado.getMensaje() : null;
				}
				if(view!=null)  view.addToMainTable(file.getName(),status,mensaje,new Date());
				logger.info(response.toString());
				
			}
		}
		addToMainLog(String.format("%s -- %s",status,detailedMessage));
		// clientController must exist, meaning monitor must already have run.
		clientController.log(file, response);
	}

	public void addToMainLog(String message){
		// Each entry is prefixed with the formatted time and " -- ".
		if(view!=null)
			view.addMainLog(String.format("%s -- %s ",formatDate(new Date()),message));
		else
			logger.debug("ERPClientApp.addToMainLog called, but view = null, message: "+message);

	}

	@Override
	public void sendCompleted(RespuestaCreacion response) {
		// Ignored until the first monitor call creates the controller.
		if(clientController!=null )
			clientController.sendCompleted(response);
	}
	
	public void sendCompleted(File file ,CFDICertificacion response) {
		if(clientController!=null )
			clientController.sendCompleted(file, response);
	}
	
	@Override
	public void log(String msg){
		System.out.println(msg);
		if(clientController!=null)
			clientController.writeLog(msg);
	}

	public void requestSetSystemTrayIcon(){
		// isTrayIconSet becomes true only after tray.add succeeds, so a failed attempt can be
		// retried.
		if(!isTrayIconSet)
			setSystemTrayIcon();
	}
	
	public void setSystemTrayIcon() {
		TrayIcon trayIcon=null;
		if (SystemTray.isSupported()) {
			SystemTray tray = SystemTray.getSystemTray();
			Image image = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/s/f/erp/remote/client/resources/flechaICON 22x22.gif"));
			MouseListener mouseListener = new MouseListener() {

				public void mouseClicked(MouseEvent e) {
					System.out.println("Mouse clicked!!");
				}

				public void mousePressed(MouseEvent e) {
					System.out.println("Mouse Pressed");
				}

				public void mouseReleased(MouseEvent e) {
					System.out.println("Mouse Released");
				}

				public void mouseEntered(MouseEvent e) {
					System.out.println("Mouse Entered");
				}

				public void mouseExited(MouseEvent e) {
					System.out.println("Mouse Exited");
				}
			};

			// popupmenu
			PopupMenu popup = new PopupMenu();
			String action = null;
			String env = null;
			String tooltip="SFERPClient";

			// Both ACTION and ENVIRONMENT are needed for the tooltip: "timbrar" and "pruebas" give
			// "timbrar [pruebas]"; otherwise the tooltip stays "SFERPClient".
			if(config!=null && !config.isEmpty())
				if((action = (String)config.get("ACTION"))!=null && (env = (String)config.get("ENVIRONMENT"))!=null)
					tooltip=action+" ["+env+"]";
			
			trayIcon = new TrayIcon(image, tooltip, popup);

			MenuItem defaultItem = new MenuItem("Salir");
			MenuItem openInterface = new MenuItem("Abrir");
			defaultItem.addActionListener(new myExitingActionListener(trayIcon));
			popup.add(defaultItem);

			openInterface.addActionListener(new myOpenInterfaceActionListener(trayIcon));
			
			popup.add(openInterface);

			trayIcon.setImageAutoSize(true);
			trayIcon.addActionListener(new myActionListenerclass(trayIcon));
			trayIcon.addMouseListener(mouseListener);

			try {
				tray.add(trayIcon);
				isTrayIconSet = true;
			} catch (AWTException e) {
				log("[ERROR] TrayIcon could not be added" + e.getMessage() + " " + e.getCause());
				System.err.println("TrayIcon could not be added.");
			}
		}
	}

	class myActionListenerclass implements ActionListener{
		TrayIcon trayIcon = null;
		public myActionListenerclass(TrayIcon trayIcon){
			this.trayIcon = trayIcon;
		}
		@Override
		public void actionPerformed(ActionEvent e) {}
	}
	class myExitingActionListener implements ActionListener{
		TrayIcon trayIcon = null;
		public myExitingActionListener(TrayIcon trayIcon){
			this.trayIcon = trayIcon;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			// Removes the icon, then shuts the database down, with exit in finally so it happens
			// even if the shutdown fails.
			SystemTray.getSystemTray().remove(trayIcon);
			try {
				CONFIG.shutdownDB();
			} finally {
				System.exit(0);
			}
		}
	}
	class myOpenInterfaceActionListener implements ActionListener{
		TrayIcon trayIcon = null;
		public myOpenInterfaceActionListener(TrayIcon trayIcon){
			this.trayIcon = trayIcon;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			// Reruns the whole of startup: the view is not recreated, but the configuration is
			// read again and a database start is tried again.
			ERPClientApp.this.startup();
			
		}
	}

}
