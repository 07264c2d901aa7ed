package s.f.util.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import s.f.util.CONSTANTS;
import s.f.util.Debug;

/**
 * Provides methods to open and close database connections through a
 * DataSource looked up by its JNDI name.
 *
 */
public class DBHelper {

    /**
     * Stores exception messages for debugging.
     */
    private static ResourceBundle exceptionMessages = ResourceBundle.getBundle(CONSTANTS.DEFAULT_EXCEPTIONS_RESOURCEBUNDLE);

    /**
     * Closes the connection to database.
     * @param conn
     * @return Connection
     */
    public static Connection releaseDBConnection(Connection conn) {
        // Always returns null, so callers can write conn = releaseDBConnection(conn). Close
        // failures are logged and never thrown.
        try {
            if (conn == null) {
                return null;
            } else if (!conn.isClosed()) {
                conn.close();
            } else {
                return null;
            }
        } catch (SQLException e) {
            Debug.print("Unable to release connection: " + e.getMessage());
        } catch (Exception e) {
            System.out.println("error closing");
        }
        return null;
    }

    /**
     * Opens a connection with the database using the JNDI name.
     * @param conn Connection.
     * @param database String. The JNDI name, looked up with the "java:" prefix.
     * @return Connection. A valid connection to database.
     */
    public static Connection makeDBConnection(Connection conn, String database)
        throws SQLException {
        // An open connection is handed back unchanged; only a null or closed one triggers a new
        // lookup.
        if ((conn != null) && (!conn.isClosed())) {
            return conn;
        }
        try {
            InitialContext ic = new InitialContext();
            // "comp/env/jdbc/app" is looked up as "java:comp/env/jdbc/app".
            DataSource ds = (DataSource) ic.lookup("java:" + database);
            try {
                return ds.getConnection();
            } catch (Exception e) {
                if (Debug.debuggingOn) {
                    e.printStackTrace();
                }
                // This SQLException is caught by the outer catch (Exception) below, so callers get
                // the generic message; the driver text only reaches the debug log.
                throw new SQLException(e.getMessage());
            }
        } catch (NamingException e) {
            Debug.print("Naming Exception trying to open a connection to java:" + database + ". " + e.getMessage());
            if (Debug.debuggingOn) {
                e.printStackTrace();
            }
            throw new SQLException(exceptionMessages.getString("DBHelper_dbNamingError"));
        } catch (Exception e) {
            Debug.print("Failed to connect to java:" + database + ". " + e.getMessage());
            if (Debug.debuggingOn) {
                e.printStackTrace();
            }
            throw new SQLException(exceptionMessages.getString("DBHelper_unexectedError"));
        }
    }

}
