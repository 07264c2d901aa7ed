package s.f.erp.remote.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

import s.f.util.InvalidDataException;
import s.f.util.Utils;
import s.f.util.xml.XMLUtils;

/**
 * Clase para verificar cada cierto tiempo se encuentra definido un mastersconfig.
 * 
 * La clase verifica si el nombre del archivo defind existe. Si no existe el thread sigue
 * ejecutando, en caso contrario se procesa el redefinidor de configuración.
 */
public class ERPClientMasterConfigThread extends Thread {
    /**
     * Interval between checks: 10 * 1000 = 10000 ms of sleep.
     */
    private final int seconds = 10;
    private final String name = "MasterConfigFileCheckThread";
    private String masterConfigFile = null;
    private boolean active = false;
    
    Logger logger = Logger.getLogger( ERPClientMasterConfigThread.class );
    
    public ERPClientMasterConfigThread() {
        this.masterConfigFile = CONFIG.masterConfigFile;
    }

    public void start() {
        this.active = true;
        super.start();
    }

    public void run() {
        // An interrupt only cuts the current sleep short. The loop continues until active is
        // false.
        while( this.active ){
            try {
                this.checkConfigFile();
                Thread.sleep( this.seconds * 1000 );
            }
            catch ( InterruptedException e ) { }
        }
    }

    private void checkConfigFile() {
        String wName = null;//Nombre del watcher
        String wActive = null;//Estado del watcher(ACTIVO O DESACTIVO)
        String wConfigPath = null;//Ruta a la configuracion del watcher
        
        try {
            //Nombre del archivo master
            File f = new File( masterConfigFile );
            // Only a regular file is processed; a missing path or a directory leads to the debug
            // message at the bottom.
            if( f.exists() == true && f.isFile() == true ) {//Si el archivo existe
                logger.debug( "Archivo " + this.masterConfigFile + " existe, procesando" );
                ///Cargar el XML
                Document doc = XMLUtils.loadXML( new FileInputStream( masterConfigFile ) );
                ///Obtener el elemento raiz
                Element conf = doc.getRootElement();
                ///Lista de hijos del elemento
                List<Element> xmlWatchers = conf.getChildren();
                
                ///Lista de configuraciones de los watchers
                List<Map> configs = new ArrayList<Map>();
                
                // Stays null unless at least one child passes validation, so it also tells whether
                // configs is empty.
                Map watcher = null; 
                for( Element e : xmlWatchers ){
                    ///Obtener el nombre
                    wName = e.getAttributeValue("name");
                    ///Obtener el estado
                    wActive = e.getAttributeValue("active");
                    ///Obtener la ruta de configuracion
                    wConfigPath = e.getAttributeValue("configPath");
                    ///Verificar que la definicion del watcher sea valida
                    if( Utils.isParameterValid( wName ) && Utils.isParameterValid( wConfigPath ) &&
                        Utils.isParameterValid( wActive ) ) {
                        ///El watcher es valido, agregarlo a la lista a mandar a la aplicacion
                        watcher = new HashMap();
                        watcher.put( "NAME", wName );
                        watcher.put( "ACTIVE", wActive );
                        watcher.put( "CONFIG_FILE", wConfigPath );
                        
                        ///Cargar la configuracion
                        Map<String,String> options = new HashMap<String,String>();
                        // Each entry loads its own configuration file and keeps its name.
                        options.put( "CONFIG_FILE", wConfigPath );
                        options.put( "NAME", wName );
                        watcher.put( "CONFIG", ERPClientAppLauncher.loadConfig( options ) );
                        
                        ///Agregar a la lista a procesar
                        configs.add( watcher );
                    }
                    else{
                        logger.error( String.format( "Error al cargar configuración de watcher name=%s configPath=%s active=%s", wName, wConfigPath, wActive ) );
                    }
                }
                
                ///Procesar la nueva configuración de los watchers
                if( watcher != null){
                    
                    logger.debug( "Procesando configuracion de watchers" );
                    // The file is never removed here, so while it exists it is reprocessed and
                    // sent again every cycle.
                    ERPClientApp.getApplication().newWatcher( configs );
                }
            }
            else {
                logger.debug( "Archivo " + this.masterConfigFile + " NO existe" );
            }
        }
        catch ( InvalidDataException e ) {
            // The values logged are those of the child being processed when the exception was
            // thrown.
            logger.error( String.format( "Error al cargar configuración de watcher name=%s configPath=%s active=%s", wName, wConfigPath, wActive ) );
        }
        catch ( NullPointerException e ) { 
            logger.error( "Error verificar por la existencia del archivo " + this.masterConfigFile );    
        } 
        catch ( FileNotFoundException e ) {
            logger.error( "Problemas al cargar la configuración del archivo", e );
        }
    }

}
