/*
 * Runs the Swing client in the test JVM: the launcher runs on its own thread while the test finds
 * windows and named components and drives them on the event dispatch thread. Because config.xml in
 * the working directory is deleted first, the configuration dialog opens at once; the test fills
 * and saves it, waits for the database on the saved port, then checks the main table, the log
 * dialog and a port change made through the menu. Each wait goes through Desktop.await, which
 * fails after 30 seconds.
 */
package s.f.erp.remote.client;

import static org.junit.Assert.assertTrue;
import static s.f.erp.remote.client.Desktop.await;
import static s.f.erp.remote.client.Desktop.comprobante;
import static s.f.erp.remote.client.Desktop.write;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pririro.gui.CheckComboBox;

import s.f.erp.remote.client.gui.ERPClientConfigDialog;
import stubs.server.StandIn;

/** La interfaz gráfica (en Xvfb): configuración inicial, tabla, ventana de log y cambio de puerto. */
public class DesktopGuiTest {

    /**
     * Holds only the watched and download folders; config.xml is read and written in the process
     * working directory, not here.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Depth-first search over all descendants in child order; a component is checked by name
     * before its children, and null is returned when nothing matches. name.equals tolerates
     * components with no name.
     */
    static Component find(Container parent, String name) {
        for (Component c : parent.getComponents()) {
            if (name.equals(c.getName())) {
                return c;
            }
            if (c instanceof Container) {
                Component found = find((Container) c, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends Window> T window(final Class<T> type) throws Exception {
        // A one-element array lets the anonymous Callable store the match; when several showing
        // windows match, the last one listed wins because the loop does not stop early.
        final Window[] found = new Window[1];
        await("la ventana " + type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows()) {
                    if (type.isInstance(w) && w.isShowing()) {
                        found[0] = w;
                    }
                }
                return found[0] != null;
            }
        });
        return type.cast(found[0]);
    }

    /** Escribe los valores en los campos con esos nombres, en el EDT. */
    static void fill(final Container c, final String... nameValue) throws Exception {
        // invokeAndWait returns only after every field is set, so a following click sees the new
        // values. Arguments come in name, value pairs: combo boxes get the value selected, every
        // other field must be a text component.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (int i = 0; i < nameValue.length; i += 2) {
                    Component field = find(c, nameValue[i]);
                    if (field instanceof JComboBox) {
                        ((JComboBox) field).setSelectedItem(nameValue[i + 1]);
                    } else {
                        ((JTextComponent) field).setText(nameValue[i + 1]);
                    }
                }
            }
        });
    }

    static void click(final Container c, final String button) {
        // invokeLater returns at once; callers learn the outcome by awaiting its effect.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ((AbstractButton) find(c, button)).doClick();
            }
        });
    }

    /** Elige la opción del menú con ese nombre. */
    static void menu(final javax.swing.JMenuBar bar, final String item) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Only direct items of each top-level menu are searched, and every item with the
                // name is clicked.
                for (int i = 0; i < bar.getMenuCount(); i++) {
                    for (int j = 0; j < bar.getMenu(i).getItemCount(); j++) {
                        // JMenu.getItem returns null for entries that are not menu items, such as
                        // separators, hence the null check.
                        if (bar.getMenu(i).getItem(j) != null && item.equals(bar.getMenu(i).getItem(j).getName())) {
                            bar.getMenu(i).getItem(j).doClick();
                        }
                    }
                }
            }
        });
    }

    static boolean online(int port) {
        try {
            // Connecting and closing at once proves a server accepts connections on that port; any
            // SQLException counts as offline.
            DriverManager.getConnection("jdbc:hsqldb:hsql://127.0.0.1:" + port + "/", "SA", "").close();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Returns columns 1 and 2 of the row whose column 0 equals the file name, joined by a space,
     * or an empty string while no such row exists, so callers' startsWith checks simply stay
     * false.
     */
    static String cell(JTable table, String file) {
        for (int i = 0; i < table.getRowCount(); i++) {
            if (file.equals(table.getValueAt(i, 0))) {
                return table.getValueAt(i, 1) + " " + table.getValueAt(i, 2);
            }
        }
        return "";
    }

    @Test
    public void firstRunConfigurationFilesLogWindowAndPortChange() throws Exception {
        StandIn.start();
        // Without config.xml in the working directory the launcher opens the configuration dialog
        // first.
        new File("config.xml").delete();
        final File entrada = folder.newFolder("entrada");
        final File descargas = folder.newFolder("descargas");
        // The launcher runs on its own thread so the test thread stays free to drive the windows;
        // its exceptions are only printed.
        new Thread() {
            public void run() {
                try {
                    new ERPClientAppLauncher().run(new HashMap<String, String>(), new String[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

        // sin configuración la ventana de configuración se abre de inmediato
        final ERPClientConfigDialog first = window(ERPClientConfigDialog.class);
        // Port 9501 is used to prove below that saving starts the database on the port entered
        // here.
        fill(first, "login.user", "demo", "login.password", "demo123", "behavior.action", "generar",
                "behavior.environment", "produccion", "watch.directory", entrada.getPath(), "watch.fileExtension", "xml",
                "watch.interval", "1", "watch.delayToSend", "1", "download.directory", descargas.getPath(),
                "download.types", "XML,PDF", "download.design", "368838", "dbArgs.port", "9501");
        // Querying series must add a panel named serie.A before designs can be chosen.
        click(first, "querySeriesButton");
        await("las series", new Callable<Boolean>() {
            public Boolean call() {
                return find(first, "serie.A") != null;
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                CheckComboBox designs = firstCombo((Container) find(first, "serie.A"));
                // Selects the second design of serie A's combo; the saved file must then list
                // design 500100 for it.
                designs.getModel().setSelectedItem(designs.getModel().getElementAt(1));
            }
        });
        click(first, "saveButton");
        await("la base de datos en el puerto guardado", new Callable<Boolean>() {
            public Boolean call() {
                return online(9501);
            }
        });
        String saved = new String(Files.readAllBytes(new File("config.xml").toPath()), "UTF-8");
        // The mail design entry is also expected in the saved file, though the test never fills
        // it.
        assertTrue(saved, saved.contains("user=\"demo\"") && saved.contains("<design id=\"500100\" />")
                && saved.contains("<design name=\"Correo de factura\" id=\"700001\" />"));

        final ERPClientApp app = ERPClientApp.getApplication();
        final javax.swing.JFrame main = window(javax.swing.JFrame.class);
        final JTable table = (JTable) find(main, "mainTable");
        write(new File(entrada, "g1.xml"), comprobante("A", null, null));
        await("el renglón del archivo y el PDF del diseño elegido", new Callable<Boolean>() {
            public Boolean call() {
                // Exactly two files in descargas: the XML and a single PDF for the chosen design.
                return cell(table, "g1.xml").startsWith("OK ") && descargas.list().length == 2;
            }
        });

        // la ventana de log muestra el archivo y las líneas nuevas
        menu(main.getJMenuBar(), "logMenuItem");
        final ERPClientLogDialog log = window(ERPClientLogDialog.class);
        final JTextArea text = (JTextArea) find(log, "jTextArea1");
        assertTrue(text.getText().contains("g1.xml"));
        write(new File(entrada, "g2.xml"), "<Comprobante Serie='A'");
        await("la línea nueva en la ventana de log", new Callable<Boolean>() {
            public Boolean call() {
                // Malformed XML must reach both the open log dialog and the table as an ERROR row.
                return text.getText().contains("g2.xml -- [400]") && cell(table, "g2.xml").startsWith("ERROR ");
            }
        });

        // desde el menú, un puerto nuevo reinicia la base de datos y el monitoreo
        menu(main.getJMenuBar(), "configMenuItem");
        final ERPClientConfigDialog second = window(ERPClientConfigDialog.class);
        fill(second, "dbArgs.port", "9502");
        click(second, "saveButton");
        await("el puerto nuevo", new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions are needed: the database moved to 9502 and no longer answers on
                // 9501.
                return online(9502) && !online(9501);
            }
        });
        write(new File(entrada, "g3.xml"), comprobante("B", null, null));
        await("un archivo tras el reinicio", new Callable<Boolean>() {
            public Boolean call() {
                // A file sent after the restart proves monitoring resumed along with the database.
                return cell(table, "g3.xml").startsWith("OK ") && !new File(entrada, "g3.xml").exists();
            }
        });
        // Stops the watcher and database so nothing started here keeps running in the JVM after
        // the test.
        app.getWatcher().stop();
        CONFIG.shutdownDB();
    }

    /**
     * Depth-first like find, but returns the first CheckComboBox by type, or null when there is
     * none.
     */
    static CheckComboBox firstCombo(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof CheckComboBox) {
                return (CheckComboBox) child;
            }
            if (child instanceof Container) {
                CheckComboBox found = firstCombo((Container) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
