package s.f.erp.remote.client;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public abstract class CONFIG {
	public static final String configFileName = "config.xml";
	public static final String LOG_PATH = ".";
	public static final String masterConfigFile = "master.xml";
	/**
	 * Read each time the JDBC URL or the server arguments are built, so a change affects only
	 * later calls.
	 */
	public static int dbPort = 9001;
	private static Logger cLogger = Logger.getLogger(CONFIG.class);
	/**
	 * Holds the result of the latest doConnection call, or null when that call failed.
	 */
	public static Connection connection = null;

	/**
	 * Each call opens a new connection rather than reusing the field. Any failure, such as an
	 * unreachable server or a missing driver, is logged under the driver message, after which both
	 * the return value and the field are null.
	 */
	public static Connection doConnection(){
		Connection conection = null;
		String driver = "org.hsqldb.jdbcDriver";
		String user="sa";
		String pass=""; 
		String url = "jdbc:hsqldb:hsql://127.0.0.1:"+dbPort+"/";
		try {
			Class.forName(driver);
			conection = DriverManager.getConnection(url, user , pass);
			// A fresh database gets its table on the first connection; later connections find the
			// table and skip creating it.
			if (!existTable(conection))
				createTable(conection);
		}catch (Exception e) {
    	    cLogger.error("Failed to load HSQLDB JDBC driver.", e);
    	}
		connection = conection;
		return conection;
	}
	
	public static void shutdownDB() {
		try {
			// Uses a new connection, so it does not depend on the field, but it goes to dbPort,
			// which must still be the running server's port.
			Connection conn = doConnection();
			// Without a reachable server there is nothing to shut down.
			if (conn == null)
				return;
			cLogger.debug("Ejecutando SQL Command: SHUTDOWN");
			conn.createStatement().execute("SHUTDOWN;");
			cLogger.debug("Ejecutado SHUTDOWN correctamente");
		} catch( SQLException e ) {
			cLogger.error("Hubo problemas al ejecutar el comando SHUTDOWN en la base de datos", e);
		}
	}
	
	/**
	 * verifica si existe la tabla
	 * @param conection
	 * @return
	 */
	private static boolean existTable(Connection conection) {
		boolean exist = false;
		StringBuilder query = new StringBuilder();
		try {
			// Every SQLException from this probe counts as a missing table, not only an unknown
			// table name, and so leads to createTable.
			query.append("SELECT * FROM currentFiles;");
			PreparedStatement pstmt = conection.prepareStatement(query.toString());
    	    pstmt.executeQuery();
    	    pstmt.close();
    	    exist = true;
		} catch (SQLException sqle) {
			cLogger.info("Tabla currentFiles no existe, creando... ");
		}
		return exist;
	}
	
	/**
	 * crea tabla de registros actuales
	 * @param conection
	 */
	private static void createTable(Connection conection) {
		StringBuilder query = new StringBuilder();
		// Because path is the primary key, there is at most one row per path, and a path has a
		// limit of 300 characters.
		query.append(" CREATE TABLE currentFiles(" +
				" path varchar(300) not null, " +
				" creation_date bigint not null," +
				" PRIMARY KEY( path ) ); ");
		try {
			PreparedStatement pstmt = conection.prepareStatement(query.toString());
    	    pstmt.executeUpdate();
    	    pstmt.close();
		} catch (SQLException sqler) {
			cLogger.error("Ha ocurrido un error al crear la tabla.", sqler);
		}		
	}
	
	/**
	 * actualiza un registro
	 * @param conection
	 * @param path
	 * @param modificationDate
	 */
	public static void updateRecord(Connection conection, String path,long modificationDate){
		StringBuilder query = new StringBuilder();
		// Update first, then insert if nothing matched. For "/in/a.xml" with no row, the UPDATE
		// affects 0 rows and the INSERT adds the row; a second call with a new time updates that
		// one row.
		query.append("UPDATE currentFiles SET creation_date=? WHERE path=?");
		try {
			PreparedStatement pstmt = conection.prepareStatement(query.toString());
			pstmt.setLong(1, modificationDate);
			pstmt.setString(2, path);
    	    int rowsAff = pstmt.executeUpdate();
    	    if (rowsAff==0){
    	    	query = new StringBuilder();
    	    	pstmt.close();
    	    	query.append("INSERT INTO currentFiles VALUES(?,?);");
    	    	pstmt = conection.prepareStatement(query.toString());
    	    	pstmt.setString(1,path);
    	    	pstmt.setLong(2, modificationDate);
    	    	pstmt.executeUpdate();
    	    }
    	    pstmt.close();
		} catch (SQLException sqle) {
			cLogger.error("Ha ocurrido un error al actualizar la tabla de archivos. ", sqle);
		}
	}
	
	/**
	 * elimina un registro
	 * @param path
	 * @param conection
	 */
	public static void deleteRecord(String path,Connection conection) {
		try {
			// Unlike updateRecord, this method takes the path before the connection. A path with
			// no row deletes nothing and raises no error.
			PreparedStatement pstmt = conection.prepareStatement("DELETE FROM currentFiles WHERE path = ?;");
			pstmt.setString(1, path);
    	    pstmt.executeUpdate();
    	    pstmt.close();
		} catch (SQLException sqle) {
			cLogger.error("Ha ocurrido un error al quitar un elemento de la tabla de archivos. ", sqle);
		}
	}
	
	/**
	 * inserta un nuevo registro
	 * @param path
	 * @param conection
	 * @param lastModified
	 */
	public static void doInserts(String path, Connection conection, long lastModified){
		// A plain insert: a path that already has a row breaks the primary key, and the error is
		// only logged, so use updateRecord to overwrite an existing row.
		StringBuilder query = new StringBuilder();
		query.append("INSERT INTO currentFiles VALUES(?, ?);");
		try {
		    PreparedStatement pstmt = conection.prepareStatement(query.toString());
		    pstmt.setString(1,path);
		    pstmt.setLong(2, lastModified);
		    pstmt.executeUpdate();
		    pstmt.close();
		} catch (SQLException sqle) {
			cLogger.error("Ha ocurrido un error al agregar un elemento a la tabla de archivos. ", sqle);
		}		
	}
	
	public static String[] getDBArgsWithPort(){
		// --no_system_exit true asks the HSQLDB server not to call System.exit when it shuts down,
		// so the application keeps running.
		return new String[]{"--port",CONFIG.dbPort+"","--no_system_exit","true"};
	}
	
	/**
	 * Without --port, the server uses its own default port rather than dbPort.
	 */
	public static String[] getDBArgsDefault(){
		return new String[]{"--no_system_exit","true"};
	}
	
	public static boolean isPortAvailable(int port){
        boolean response = false;
        // Ports outside 100 to 60000 are rejected with an exception instead of being probed: 80
        // throws, while 9001 is probed.
        if (port >= 100 && port <= 60000) {
        	cLogger.debug(String.format("Checando si esta disponible el puerto (%s)", port));
        	ServerSocket ss = null;
    		DatagramSocket ds = null;
    		try {
            	// The port counts as free only if both a TCP and a UDP socket can bind it. Both
            	// sockets are closed in finally, so the probe does not keep the port.
            	ss = new ServerSocket(port);
            	ss.setReuseAddress(true);
            	ds = new DatagramSocket(port);
            	ds.setReuseAddress(true);
            	response = true;
            	cLogger.debug(String.format("Esta disponible el puerto (%s)", port));
        	} catch (IOException e) {
        		cLogger.error("No esta disponible el puerto:"+port);
        	} finally {
        		if (ds != null) {
        			ds.close();
        		}
        		if (ss != null) {
        			try {
        				ss.close();
        			} catch (IOException e) {
        				/* should not be thrown */
        				cLogger.error("IOException",e);
        			}
        		}
        	}
        } else {
        	cLogger.error("Invalid start port: " + port);
        	throw new IllegalArgumentException("Invalid start port: " + port);
        }
        return response;
    }
}
