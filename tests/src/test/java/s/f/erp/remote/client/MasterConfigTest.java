/*
 * Checks that monitoring follows master.xml, whose watcher entries each name a config file with
 * its own watch folder; only entries marked active process files. A root log4j appender collects
 * messages so processing results can be counted. The test starts HSQLDB itself on port 9701,
 * starts monitoring, then rewrites master.xml to swap which entry is active and checks which
 * folders are emptied.
 */
package s.f.erp.remote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static s.f.erp.remote.client.Desktop.await;
import static s.f.erp.remote.client.Desktop.comprobante;
import static s.f.erp.remote.client.Desktop.write;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.hsqldb.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.server.StandIn;

/** master.xml: cada entrada activa vigila su carpeta con su propia configuración. */
public class MasterConfigTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Los mensajes de log, para contar los envíos. */
    static class Messages extends AppenderSkeleton {
        final List<String> messages = new ArrayList<String>();

        protected synchronized void append(LoggingEvent event) {
            messages.add(String.valueOf(event.getMessage()));
        }

        synchronized int count(String part) {
            int n = 0;
            for (String m : messages) {
                n += m.contains(part) ? 1 : 0;
            }
            return n;
        }

        public void close() {
        }

        public boolean requiresLayout() {
            return false;
        }
    }

    /**
     * Creates the watched folder and name.xml beside it; delayToSend 0 lets files go at the next
     * one-second check.
     */
    private File entry(String name) throws Exception {
        File dir = folder.newFolder(name);
        return write(new File(folder.getRoot(), name + ".xml"), "<config><login user='demo' password='demo123'/>"
                + "<watch directory='" + dir + "' interval='1' delayToSend='0' fileExtension='xml'/>"
                + "<behavior action='generar' environment='produccion'/></config>");
    }

    private void master(String unoActivo, String dosActivo) throws Exception {
        write(new File(CONFIG.masterConfigFile), "<master><watcher name='uno' active='" + unoActivo + "' configPath='"
                + new File(folder.getRoot(), "uno.xml") + "'/><watcher name='dos' active='" + dosActivo
                + "' configPath='" + new File(folder.getRoot(), "dos.xml") + "'/></master>");
    }

    @Test
    public void activeEntriesRunUnchangedOnesStayAndInactiveOnesStop() throws Exception {
        StandIn.start();
        final Messages log = new Messages();
        Logger.getRootLogger().addAppender(log);
        // dbPort must be set before getDBArgsWithPort so the server started next listens on 9701.
        CONFIG.dbPort = 9701;
        Server.main(CONFIG.getDBArgsWithPort());
        entry("uno");
        entry("dos");
        master("true", "false");
        final File uno = new File(folder.getRoot(), "uno");
        final File dos = new File(folder.getRoot(), "dos");
        write(new File(uno, "u1.xml"), comprobante("A", null, null));
        // malo.xml fails each time it is sent, so its count of error messages shows how often the
        // entry was processed.
        write(new File(uno, "malo.xml"), "<Comprobante");
        write(new File(dos, "d1.xml"), comprobante("A", null, null));
        try {
            Map main = new HashMap();
            // The main map points at a folder that is never created, so only the master.xml
            // entries can send files.
            main.put("DIRECTORY", new File(folder.getRoot(), "sin-carpeta").getPath());
            main.put("INTERVAL", Integer.valueOf(1));
            ERPClientApp.getApplication().monitor(main);

            await("el env\u00edo de la entrada activa", new Callable<Boolean>() {
                public Boolean call() {
                    return !new File(uno, "u1.xml").exists() && log.count(" malo.xml ERROR") == 1;
                }
            });
            // otra revisión de master.xml sin cambios no reinicia el monitoreo ni reenvía
            Thread.sleep(11000);
            // The sleep must cover another master.xml check; restarting the unchanged entry would
            // resend malo.xml and raise the count to 2.
            assertEquals(1, log.count(" malo.xml ERROR"));
            // d1.xml stays because entry dos is inactive.
            assertTrue(new File(dos, "d1.xml").exists());

            master("false", "true");
            await("el env\u00edo de la entrada que se activ\u00f3", new Callable<Boolean>() {
                public Boolean call() {
                    return !new File(dos, "d1.xml").exists();
                }
            });
            write(new File(uno, "u2.xml"), comprobante("A", null, null));
            // After 2.5 seconds, more than two one-second intervals, u2.xml must still be there,
            // since entry uno is now inactive.
            Thread.sleep(2500);
            assertTrue(new File(uno, "u2.xml").exists());
        } finally {
            // Removes master.xml, the appender and the database so later tests start without them.
            new File(CONFIG.masterConfigFile).delete();
            Logger.getRootLogger().removeAppender(log);
            CONFIG.shutdownDB();
        }
    }
}
