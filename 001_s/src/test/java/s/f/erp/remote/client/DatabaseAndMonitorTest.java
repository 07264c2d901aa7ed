/*
 * Starts HSQLDB servers on fixed ports through CONFIG and checks several things: the currentFiles
 * record helpers, moving the server with ERPClientApp.changeDBPort, how monitor and restarMonitor
 * pick a host and watcher, and how ERPClientAppLauncher.loadConfig handles bad values.
 * CONFIG.dbPort is static, read by getDBArgsWithPort and updated by changeDBPort. Each database
 * test therefore sets it first and calls shutdownDB in finally to free the port. records() renders
 * the table as sorted path=date pairs, so a whole table state compares as one string.
 */
package s.f.erp.remote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.hsqldb.Server;
import org.jdom.Attribute;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import s.f.erp.utils.fs.watcher.DirectoryWatcher;

/** La tabla currentFiles, el cambio de puerto de la base de datos y el monitoreo de ERPClientApp. */
public class DatabaseAndMonitorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String records(Connection c) throws SQLException {
        ResultSet rs = c.createStatement().executeQuery("SELECT path, creation_date FROM currentFiles ORDER BY path");
        StringBuffer text = new StringBuffer();
        while (rs.next()) {
            text.append(rs.getString(1)).append('=').append(rs.getLong(2)).append(' ');
        }
        return text.toString().trim();
    }

    /**
     * Any SQLException, including a refused connection, counts as offline.
     */
    private static boolean online(int port) {
        try {
            DriverManager.getConnection("jdbc:hsqldb:hsql://127.0.0.1:" + port + "/", "SA", "").close();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    @Test
    public void currentFilesRecordsAndPortChange() throws Exception {
        CONFIG.dbPort = 9411;
        Server.main(CONFIG.getDBArgsWithPort());
        try {
            Connection c = CONFIG.doConnection();
            c.createStatement().execute("DELETE FROM currentFiles");
            // Traced: a.xml is inserted with 1, inserted again with 9 and updated to 2; b.xml has
            // no row, yet updateRecord leaves b.xml=3; c.xml is inserted and then deleted. The
            // single a.xml=2 entry shows that the repeated insert left no second row.
            CONFIG.doInserts("/e/a.xml", c, 1);
            CONFIG.doInserts("/e/a.xml", c, 9);
            CONFIG.updateRecord(c, "/e/a.xml", 2);
            CONFIG.updateRecord(c, "/e/b.xml", 3);
            CONFIG.doInserts("/e/c.xml", c, 4);
            CONFIG.deleteRecord("/e/c.xml", c);
            assertEquals("/e/a.xml=2 /e/b.xml=3", records(c));

            ERPClientApp app = ERPClientApp.getApplication();
            // Holding 9413 makes changeDBPort fail, and dbPort must stay at 9411.
            ServerSocket taken = new ServerSocket(9413);
            assertFalse(app.changeDBPort(9413));
            taken.close();
            assertEquals(9411, CONFIG.dbPort);
            // After a successful move the new port answers, the old one does not, and the rows
            // survive.
            assertTrue(app.changeDBPort(9412));
            assertEquals(9412, CONFIG.dbPort);
            assertTrue(online(9412));
            assertFalse(online(9411));
            assertEquals("/e/a.xml=2 /e/b.xml=3", records(CONFIG.doConnection()));
        } finally {
            CONFIG.shutdownDB();
        }
    }

    @Test
    public void portChangeWithoutARunningServerStartsIt() throws Exception {
        // No server runs on 9415, yet changeDBPort still returns true and brings one up on 9414.
        CONFIG.dbPort = 9415;
        try {
            assertTrue(ERPClientApp.getApplication().changeDBPort(9414));
            assertTrue(online(9414));
        } finally {
            CONFIG.shutdownDB();
        }
    }

    /**
     * SERVER is stored as a jdom Attribute, the same form that loadConfig produces.
     */
    private Map config(File dir, String server) {
        Map config = new HashMap();
        config.put("DIRECTORY", dir.getPath());
        config.put("INTERVAL", Integer.valueOf(1));
        config.put("FILE_EXTENSION", "xml");
        if (server != null) {
            config.put("SERVER", new Attribute("serverName", server));
        }
        return config;
    }

    @Test
    public void monitorChoosesTheServerAndRestartsItsWatcher() throws Exception {
        ERPClientApp app = ERPClientApp.getApplication();
        app.monitor(config(folder.newFolder("sin-archivos"), ERPClientApp.SF_HOST));
        DirectoryWatcher first = app.getWatcher();
        try {
            assertNotNull(first);
            assertEquals(ERPClientApp.SF_HOST, app.getUsingHost());
            // A host matching neither known constant leaves the host unchanged. The other known
            // host switches it but keeps the same watcher, even with a directory that does not
            // exist.
            app.monitor(config(new File(folder.getRoot(), "no-existe"), "otro-host.example"));
            assertEquals(ERPClientApp.SF_HOST, app.getUsingHost());
            app.monitor(config(new File(folder.getRoot(), "no-existe"), ERPClientApp.FACTDIGITAL_HOST));
            assertEquals(ERPClientApp.FACTDIGITAL_HOST, app.getUsingHost());
            assertTrue(first == app.getWatcher());

            app.setConfig(config(folder.newFolder("otra"), null));
            app.restarMonitor();
            assertNotSame(first, app.getWatcher());
        } finally {
            // Both are stopped because after restarMonitor they are different objects; stop() on a
            // watcher that is not running does nothing.
            app.getWatcher().stop();
            first.stop();
        }
    }

    @Test
    public void loadConfigSkipsBadValues() throws Exception {
        File file = folder.newFile("config.xml");
        // A non-numeric interval falls back to 5; non-numeric delayToSend, port and emailDesign
        // leave their keys out; allowed='true' becomes Boolean.TRUE.
        java.nio.file.Files.write(file.toPath(), ("<config><login user='u' password='p'/>"
                + "<watch directory='" + folder.getRoot() + "' interval='cada rato' delayToSend='x' fileExtension='xml'/>"
                + "<server serverName='" + ERPClientApp.SF_HOST + "'/><dbArgs port='no'/>"
                + "<send allowed='true' emailDesign='7' PDFDesign='ocho'/></config>").getBytes("UTF-8"));
        Map<String, String> options = new HashMap<String, String>();
        options.put("CONFIG_FILE", file.getPath());
        Map config = ERPClientAppLauncher.loadConfig(options);
        assertEquals(Integer.valueOf(5), config.get("INTERVAL"));
        assertFalse(config.containsKey("DELAY_TO_SEND"));
        assertFalse(config.containsKey("DB_PORT"));
        assertFalse(config.containsKey("EMAIL_DESIGN"));
        assertEquals(Boolean.TRUE, config.get("SEND_ALLOWED"));
        assertEquals(ERPClientApp.SF_HOST, ((Attribute) config.get("SERVER")).getValue());

        // A file with only a download element, a missing file and malformed XML each yield an
        // empty map, the last one without throwing.
        java.nio.file.Files.write(file.toPath(), ("<config><download types='PDF' design='uno'/></config>").getBytes("UTF-8"));
        assertTrue(ERPClientAppLauncher.loadConfig(options).isEmpty());
        options.put("CONFIG_FILE", new File(folder.getRoot(), "no-existe.xml").getPath());
        assertTrue(ERPClientAppLauncher.loadConfig(options).isEmpty());
        java.nio.file.Files.write(file.toPath(), "<config>".getBytes("UTF-8"));
        options.put("CONFIG_FILE", file.getPath());
        try {
            assertTrue(ERPClientAppLauncher.loadConfig(options).isEmpty());
        } catch (Exception e) {
            fail(e.toString());
        }
    }
}
