package s.f.erp.remote.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.application.FrameView;

import s.f.erp.remote.client.gui.ERPClientConfigDialog;

/**
 * Clase ERPClientView.
 * Ventana principal: la tabla de archivos procesados (archivo, estatus, detalles, fecha), el log
 * principal y el menú que abre la configuración y el log de la aplicación.
 */
public class ERPClientView extends FrameView {

    private final ERPClientApp application;
    private DefaultTableModel tableModel;
    private JTextArea mainLog;
    private ERPClientLogDialog logWindow = null;
    private boolean guiMiscSet = false;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    public ERPClientView(ERPClientApp application) {
        super(application);
        this.application = application;
        initComponents();
    }

    /**
     * initComponents
     * Inicializa y construye la UI.
     */
    private void initComponents() {
        tableModel = new DefaultTableModel(new Object[] {"Archivo", "Estatus", "Detalles", "Fecha"}, 0) {
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        JTable mainTable = new JTable(tableModel);
        mainTable.setName("mainTable");
        mainLog = new JTextArea(8, 60);
        mainLog.setEditable(false);
        mainLog.setLineWrap(true);
        mainLog.setName("mainLog");

        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(mainTable), new JScrollPane(mainLog));
        split.setResizeWeight(0.6);
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setName("mainPanel");
        mainPanel.setPreferredSize(new Dimension(760, 480));
        mainPanel.add(split, BorderLayout.CENTER);
        setComponent(mainPanel);

        JMenu menu = new JMenu("Archivo");
        menu.setName("fileMenu");
        menu.add(menuItem("Configuraci\u00f3n...", "configMenuItem", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openConfig(false);
            }
        }));
        menu.add(menuItem("Ver log...", "logMenuItem", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openLogWindow();
            }
        }));
        menu.addSeparator();
        menu.add(menuItem("Salir", "exitMenuItem", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // El cierre de la ventana principal detiene la base de datos y termina la aplicación
                getFrame().dispatchEvent(new WindowEvent(getFrame(), WindowEvent.WINDOW_CLOSING));
            }
        }));
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(menu);
        setMenuBar(menuBar);
    }

    private static JMenuItem menuItem(String text, String name, ActionListener listener) {
        JMenuItem item = new JMenuItem(text);
        item.setName(name);
        item.addActionListener(listener);
        return item;
    }

    /**
     * Agrega un renglón a la tabla principal, o actualiza el del mismo archivo.
     */
    public void addToMainTable(final String file, final String status, final String detalles, final Date date) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Object[] row = {file, status, detalles, dateFormat.format(date)};
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    if (file.equals(tableModel.getValueAt(i, 0))) {
                        for (int j = 1; j < row.length; j++) {
                            tableModel.setValueAt(row[j], i, j);
                        }
                        return;
                    }
                }
                tableModel.addRow(row);
            }
        });
    }

    public void addMainLog(final String message) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                mainLog.append(message + "\n");
                mainLog.setCaretPosition(mainLog.getDocument().getLength());
            }
        });
    }

    /**
     * Agrega el texto a la ventana de log, si está abierta.
     */
    public void addToLogWindow(final String message) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (logWindow != null && logWindow.isDisplayable()) {
                    logWindow.appendToLogWindow(message);
                }
            }
        });
    }

    /**
     * Detalles de la ventana principal y el ícono de la bandeja del sistema; solo la primera vez.
     */
    public void setMainWindowGUIMisc() {
        if (guiMiscSet) {
            return;
        }
        guiMiscSet = true;
        getFrame().setMinimumSize(new Dimension(640, 400));
        getFrame().setIconImage(Toolkit.getDefaultToolkit().getImage(
                getClass().getResource("/s/f/erp/remote/client/resources/flechaICON 22x22.gif")));
        application.requestSetSystemTrayIcon();
    }

    /**
     * Abre la ventana de configuración. Con waitForUser (configuración vacía al iniciar) solo
     * guarda la configuración y la deja en la aplicación, que sigue al cerrarse la ventana; desde el
     * menú además la aplica.
     */
    public void openConfig(boolean waitForUser) {
        new ERPClientConfigDialog(getFrame(), application, !waitForUser).setVisible(true);
    }

    public void openLogWindow() {
        if (logWindow == null || !logWindow.isDisplayable()) {
            logWindow = new ERPClientLogDialog(getFrame(), false);
        }
        logWindow.setVisible(true);
    }
}
