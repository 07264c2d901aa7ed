/*
 * Edits the client's XML configuration in a modal dialog and writes it back. The constructor takes
 * the file from the application's CONFIG_FILE entry or from CONFIG.configFileName and loads it
 * into a JDOM document. It then builds one input per FIELDS row and, if user and password are
 * filled, queries the WSSerieFactura service at once. loadSeries replaces the per-series
 * PDFDesignSelector rows and caches the service's designs. save copies every input back into the
 * document, rewrites the series sections, writes the file and reloads it through loadConfig into
 * the application; when applyOnSave is set it also changes the database port and restarts
 * monitoring.
 */
package s.f.erp.remote.client.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import com.zenbelio.crm.ws.series.WSSerieFacturaControllerRemote;
import com.zenbelio.crm.ws.series.WSSerieFacturaControllerRemoteServiceLocator;

import s.f.erp.remote.client.CONFIG;
import s.f.erp.remote.client.ERPClientApp;
import s.f.erp.remote.client.ERPClientAppLauncher;
import s.f.util.Utils;
import s.f.util.xml.XMLUtils;

/**
 * Clase ERPClientConfigDialog.
 * Edita cada elemento y atributo del archivo de configuración que lee loadConfig, con un renglón
 * PDFDesignSelector por serie de la cuenta (WSSerieFactura), y guarda el archivo en uso.
 */
public class ERPClientConfigDialog extends JDialog {

    /**
     * Kind markers for FIELDS; initComponents compares them with ==, so rows must use these
     * constants rather than equal strings.
     */
    private static final String TEXT = "text";
    private static final String PASSWORD = "password";
    private static final String BOOLEAN = "boolean";
    /**
     * Choices for the combo fields; the combos are editable, so other values are kept, and the
     * first entry is used when the file has no value.
     */
    private static final String[] SERVERS = {ERPClientApp.FACTDIGITAL_HOST, ERPClientApp.SF_HOST};
    private static final String[] ACTIONS = {"generar", "timbrar"};
    private static final String[] ENVIRONMENTS = {"produccion", "testing"};

    /** Elemento, atributo, etiqueta y tipo de cada campo. */
    private static final Object[][] FIELDS = {
        {"login", "user", "Usuario", TEXT},
        {"login", "password", "Contrase\u00f1a", PASSWORD},
        {"server", "serverName", "Servidor", SERVERS},
        {"behavior", "action", "Acci\u00f3n", ACTIONS},
        {"behavior", "environment", "Ambiente", ENVIRONMENTS},
        {"watch", "directory", "Directorio a vigilar", TEXT},
        {"watch", "fileExtension", "Extensi\u00f3n de los archivos", TEXT},
        {"watch", "interval", "Intervalo de revisi\u00f3n (segundos)", TEXT},
        {"watch", "delayToSend", "Espera antes de enviar (segundos)", TEXT},
        {"log", "directory", "Directorio de log", TEXT},
        {"log", "dateFormat", "Formato de fecha del log", TEXT},
        {"log", "fileNameFormat", "Formato del nombre del log", TEXT},
        {"download", "allowed", "Descargar comprobantes", BOOLEAN},
        {"download", "directory", "Directorio de descarga", TEXT},
        {"download", "types", "Tipos a descargar (XML,PDF)", TEXT},
        {"download", "design", "Dise\u00f1o PDF predeterminado", TEXT},
        {"send", "allowed", "Enviar por correo", BOOLEAN},
        {"send", "subject", "Asunto del correo", TEXT},
        {"send", "customMessage", "Mensaje del correo", TEXT},
        {"send", "emailDesign", "Dise\u00f1o del correo", TEXT},
        {"send", "PDFDesign", "Dise\u00f1o PDF del correo", TEXT},
        {"send", "zipAttachments", "Comprimir adjuntos", BOOLEAN},
        {"send", "sendXML", "Adjuntar XML", BOOLEAN},
        {"dbArgs", "port", "Puerto de la base de datos", TEXT},
        {"printConfig", "printerName", "Impresora", TEXT},
        {"printConfig", "automaticPrintingEnabled", "Impresi\u00f3n autom\u00e1tica", BOOLEAN},
    };

    private final ERPClientApp application;
    /**
     * When false, save only writes and reloads the configuration, restoring the old database port
     * and leaving monitoring alone.
     */
    private final boolean applyOnSave;
    private final File configFile;
    /**
     * Edited in place by element and save; it is created before initComponents, which reads its
     * attributes.
     */
    private final Document document;
    /**
     * inputs[i] edits FIELDS[i]; value(i) and save rely on this shared index.
     */
    private final JComponent[] inputs = new JComponent[FIELDS.length];
    private JTextField mailSeries;
    private JPanel seriesPanel;
    /**
     * Rows from the latest loadSeries; each query removes the previous rows from seriesPanel.
     */
    private final List<PDFDesignSelector> selectors = new ArrayList<PDFDesignSelector>();
    /** Diseños que dio el servicio, por tipo (PDF o EMAIL); null si no se consultó. */
    private Map<String, Map<Long, String>> serviceDesigns = null;
    private Logger logger = Logger.getLogger(ERPClientConfigDialog.class);

    /**
     * Un diseño de la lista de una serie; dos diseños son iguales si tienen el mismo id.
     */
    static class Diseno {
        /**
         * Must not be null, since equals and hashCode dereference it; checkedInFile only creates
         * one from a parsed Long.
         */
        final Long id;
        final String nombre;

        Diseno(Long id, String nombre) {
            this.id = id;
            this.nombre = nombre;
        }

        /**
         * Equality by id alone lets a Diseno(id, null) read from the file match the named one from
         * the service when selections are restored.
         */
        public boolean equals(Object o) {
            return o instanceof Diseno && ((Diseno) o).id.equals(id);
        }

        public int hashCode() {
            return id.hashCode();
        }

        /**
         * Shown in the selector; for example, nombre X with id 3 shows as X (3).
         */
        public String toString() {
            return nombre + " (" + id + ")";
        }
    }

    /**
     * @param applyOnSave si true, al guardar también reinicia el monitoreo y, si cambió el puerto,
     *            la base de datos
     */
    public ERPClientConfigDialog(java.awt.Frame parent, ERPClientApp application, boolean applyOnSave) {
        // Modal, so setVisible(true) blocks the caller until the dialog is disposed.
        super(parent, "Configuraci\u00f3n", true);
        this.application = application;
        this.applyOnSave = applyOnSave;
        Map config = application.getConfig();
        // A null application config, or a CONFIG_FILE entry that fails isParameterValid, falls
        // back to CONFIG.configFileName.
        String path = config != null ? Utils.cleanString((String) config.get("CONFIG_FILE")) : "";
        this.configFile = new File(Utils.isParameterValid(path) ? path : CONFIG.configFileName);
        this.document = loadDocument();
        setName("configDialog");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        initComponents();
        // Runs after initComponents because value reads the inputs, and only when both credentials
        // pass isParameterValid.
        if (Utils.isParameterValid(value("user")) && Utils.isParameterValid(value("password"))) {
            loadSeries();
        }
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * A missing file, or any failure while reading it, gives the document from generateXML; save
     * later writes to configFile in either case.
     */
    private Document loadDocument() {
        if (configFile.isFile()) {
            try {
                return XMLUtils.loadXML(new FileInputStream(configFile));
            } catch (Exception e) {
                logger.error("No se pudo leer la configuraci\u00f3n " + configFile + ", se usa una en blanco", e);
            }
        }
        return ERPClientAppLauncher.generateXML();
    }

    /**
     * Returns the root's child of that name or appends an empty one, so even reading a missing
     * section adds it to the document that save writes.
     */
    private Element element(String name) {
        Element e = document.getRootElement().getChild(name);
        if (e == null) {
            e = new Element(name);
            document.getRootElement().addContent(e);
        }
        return e;
    }

    private void initComponents() {
        JPanel form = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 4, 2, 4);
        c.anchor = GridBagConstraints.WEST;
        for (int i = 0; i < FIELDS.length; i++) {
            String current = Utils.cleanString(element((String) FIELDS[i][0]).getAttributeValue((String) FIELDS[i][1]));
            Object kind = FIELDS[i][3];
            if (kind == BOOLEAN) {
                JCheckBox check = new JCheckBox();
                // Boolean.valueOf checks the box only for true in any letter case; an empty or
                // other value leaves it unchecked.
                check.setSelected(Boolean.valueOf(current).booleanValue());
                inputs[i] = check;
            } else if (kind instanceof String[]) {
                JComboBox combo = new JComboBox((String[]) kind);
                combo.setEditable(true);
                // An attribute that fails isParameterValid selects the first choice; for example,
                // a missing action shows generar.
                combo.setSelectedItem(Utils.isParameterValid(current) ? current : ((String[]) kind)[0]);
                inputs[i] = combo;
            } else {
                JTextField text = kind == PASSWORD ? new JPasswordField(current, 24) : new JTextField(current, 24);
                inputs[i] = text;
            }
            // Names follow element.attribute, for example login.user, matching the input's place
            // in the XML.
            inputs[i].setName(FIELDS[i][0] + "." + FIELDS[i][1]);
            addRow(form, c, i, (String) FIELDS[i][2], inputs[i]);
        }
        // Placed on the row after the last FIELDS row.
        mailSeries = new JTextField(readMailSeries(), 24);
        mailSeries.setName("send.serie");
        addRow(form, c, FIELDS.length, "Dise\u00f1o PDF del correo por serie (serie=id;...)", mailSeries);

        seriesPanel = new JPanel();
        seriesPanel.setLayout(new BoxLayout(seriesPanel, BoxLayout.PAGE_AXIS));
        seriesPanel.setBorder(BorderFactory.createTitledBorder("Dise\u00f1os PDF a descargar por serie"));
        JButton query = new JButton("Consultar series");
        query.setName("querySeriesButton");
        query.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                loadSeries();
            }
        });
        // The button stays first; loadSeries adds and removes only the selector rows below it.
        seriesPanel.add(query);

        JPanel content = new JPanel(new BorderLayout());
        content.add(form, BorderLayout.NORTH);
        content.add(seriesPanel, BorderLayout.CENTER);
        JScrollPane scroll = new JScrollPane(content);
        scroll.setPreferredSize(new Dimension(640, 560));

        JButton save = new JButton("Guardar");
        save.setName("saveButton");
        save.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                save();
            }
        });
        JButton cancel = new JButton("Cancelar");
        cancel.setName("cancelButton");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(save);
        buttons.add(cancel);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    /**
     * Reuses one constraints object, so fill and weight are reset on each call: the label column
     * keeps its size and the input column takes the spare width.
     */
    private static void addRow(JPanel form, GridBagConstraints c, int row, String label, JComponent input) {
        c.gridy = row;
        c.gridx = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        form.add(new JLabel(label), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        form.add(input, c);
    }

    /** El valor del campo con ese atributo, como se guardaría. */
    private String value(String attribute) {
        // Returns the first row with that attribute; names such as directory or allowed repeat
        // across elements, so value("directory") gives the watch one. Callers use user, password
        // and serverName, which each occur once.
        for (int i = 0; i < FIELDS.length; i++) {
            if (FIELDS[i][1].equals(attribute)) {
                return value(i);
            }
        }
        return null;
    }

    private String value(int i) {
        JComponent input = inputs[i];
        if (input instanceof JCheckBox) {
            // Checkboxes give "true" or "false", the form initComponents reads back.
            return String.valueOf(((JCheckBox) input).isSelected());
        }
        if (input instanceof JComboBox) {
            // Combos are editable, so typed text counts; it is cleaned and trimmed like a text
            // field.
            return Utils.cleanString((String) ((JComboBox) input).getSelectedItem()).trim();
        }
        if (input instanceof JPasswordField) {
            // Passwords are taken as typed, without trimming.
            return new String(((JPasswordField) input).getPassword());
        }
        return ((JTextField) input).getText().trim();
    }

    /**
     * Joins the send/serie children as name=design pairs; for example, A with 10 and B with 12
     * give A=10;B=12, the form that save splits again.
     */
    private String readMailSeries() {
        StringBuffer text = new StringBuffer();
        for (Iterator it = element("send").getChildren("serie").iterator(); it.hasNext();) {
            Element serie = (Element) it.next();
            text.append(text.length() > 0 ? ";" : "").append(serie.getAttributeValue("name")).append('=')
                    .append(serie.getAttributeValue("design"));
        }
        return text.toString();
    }

    /** Los ids de diseño que el archivo tiene para la serie: su atributo design y sus design. */
    private List<Object> checkedInFile(String serie) {
        List<Object> checked = new ArrayList<Object>();
        for (Iterator it = element("download").getChildren("serie").iterator(); it.hasNext();) {
            Element e = (Element) it.next();
            if (serie.equals(e.getAttributeValue("name"))) {
                List<String> ids = new ArrayList<String>();
                // The serie's own design attribute counts as a checked id, along with each design
                // child's id.
                ids.add(e.getAttributeValue("design"));
                for (Iterator d = e.getChildren("design").iterator(); d.hasNext();) {
                    ids.add(((Element) d.next()).getAttributeValue("id"));
                }
                for (String id : ids) {
                    try {
                        // Ids "7" and "9" give Diseno(7, null) and Diseno(9, null); a missing
                        // attribute gives null, which Long.valueOf rejects, so it is only logged.
                        // Several serie elements with the same name add up.
                        checked.add(new Diseno(Long.valueOf(id), null));
                    } catch (NumberFormatException e1) {
                        logger.debug("Dise\u00f1o no num\u00e9rico en la serie " + serie + ": " + id);
                    }
                }
            }
        }
        return checked;
    }

    /**
     * Consulta las series activas de la cuenta y los diseños de cada una, y muestra un renglón por
     * serie con sus diseños PDF.
     */
    void loadSeries() {
        // Uses the server currently in the combo rather than the saved one, so a changed server
        // can be queried before saving; a value that fails isParameterValid falls back to the
        // application's host.
        String server = value("serverName");
        try {
            WSSerieFacturaControllerRemote ws = new WSSerieFacturaControllerRemoteServiceLocator().getWSSerieFactura(
                    new URL("https", Utils.isParameterValid(server) ? server : application.getUsingHost(), "/crm/ws/WSSerieFactura"));
            ((org.apache.axis.client.Stub) ws).setTimeout(15000);
            HashMap series = ws.buscaActivas(value("user"), value("password"));
            // An error reported by the service, or any failure before this point, aborts before
            // the old rows are removed, so the previous selectors stay and a warning is shown.
            if (series.get("ERROR") != null) {
                throw new Exception((String) series.get("ERROR"));
            }
            // Names of every series' designs by id, for the PDF and EMAIL types only; other types
            // are skipped, and a repeated id keeps the last name.
            Map<String, Map<Long, String>> designs = new HashMap<String, Map<Long, String>>();
            designs.put("PDF", new HashMap<Long, String>());
            designs.put("EMAIL", new HashMap<Long, String>());
            for (PDFDesignSelector selector : selectors) {
                seriesPanel.remove(selector);
            }
            selectors.clear();
            Object[] names = (Object[]) series.get("SERIES");
            for (int i = 0; i < names.length; i++) {
                String serie = (String) names[i];
                // One service call per series, with the credentials as they stand in the dialog.
                Object[] found = (Object[]) ws.buscaDisenosAsociados(value("user"), value("password"), serie).get("DISENOS");
                List<Diseno> pdf = new ArrayList<Diseno>();
                // A series without DISENOS gets an empty selector.
                for (int j = 0; found != null && j < found.length; j++) {
                    Map d = (Map) found[j];
                    Map<Long, String> byType = designs.get(d.get("TIPO"));
                    if (byType != null) {
                        byType.put((Long) d.get("ID"), (String) d.get("NOMBRE"));
                    }
                    if ("PDF".equals(d.get("TIPO"))) {
                        pdf.add(new Diseno((Long) d.get("ID"), (String) d.get("NOMBRE")));
                    }
                }
                PDFDesignSelector selector = new PDFDesignSelector(serie, pdf.toArray());
                selector.setName("serie." + serie);
                // Marks the designs the file already has for this series, matched by id.
                selector.setSelectedItems(checkedInFile(serie));
                selectors.add(selector);
                seriesPanel.add(selector);
            }
            // Set only after every series has been handled, so a failure partway leaves
            // serviceDesigns as it was before this query.
            serviceDesigns = designs;
            // The panel's children changed after it was shown, so layout and painting are redone.
            seriesPanel.revalidate();
            seriesPanel.repaint();
        } catch (Exception e) {
            logger.error("No se pudieron consultar las series", e);
            JOptionPane.showMessageDialog(this, "No se pudieron consultar las series: " + e.getMessage(),
                    "Configuraci\u00f3n", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Escribe el archivo de configuración, lo vuelve a leer con loadConfig y lo deja en la
     * aplicación; si se abrió desde el menú lo aplica.
     */
    void save() {
        for (int i = 0; i < FIELDS.length; i++) {
            // Every field is written as an attribute on its element, including empty ones.
            element((String) FIELDS[i][0]).setAttribute((String) FIELDS[i][1], value(i));
        }
        Element send = element("send");
        // Rebuilds send/serie from the text field: A=10; B =12;bad;=5 gives serie A/10 and serie
        // B/12, since pairs without exactly one = or with an empty name are dropped.
        send.removeChildren("serie");
        String[] pairs = mailSeries.getText().split(";");
        for (int i = 0; i < pairs.length; i++) {
            String[] pair = pairs[i].split("=");
            if (pair.length == 2 && pair[0].trim().length() > 0) {
                send.addContent(new Element("serie").setAttribute("name", pair[0].trim()).setAttribute("design", pair[1].trim()));
            }
        }
        // Without a successful query in this dialog, download/serie, pdfDesigns and emailDesigns
        // stay as loaded from the file.
        if (serviceDesigns != null) {
            Element download = element("download");
            download.removeChildren("serie");
            for (PDFDesignSelector selector : selectors) {
                Element serie = new Element("serie").setAttribute("name", selector.getSerieValue());
                for (Object checked : selector.getSelected()) {
                    // Only ids are stored per series; design names go to pdfDesigns.
                    serie.addContent(new Element("design").setAttribute("id", String.valueOf(((Diseno) checked).id)));
                }
                download.addContent(serie);
            }
            writeDesigns(element("pdfDesigns"), serviceDesigns.get("PDF"));
            writeDesigns(element("emailDesigns"), serviceDesigns.get("EMAIL"));
        }
        try {
            // On a write failure the dialog stays open and nothing is reloaded or applied.
            FileOutputStream out = new FileOutputStream(configFile);
            new XMLOutputter(Format.getPrettyFormat()).output(document, out);
            out.close();
        } catch (Exception e) {
            logger.error("No se pudo guardar la configuraci\u00f3n en " + configFile, e);
            JOptionPane.showMessageDialog(this, "No se pudo guardar la configuraci\u00f3n: " + e.getMessage(),
                    "Configuraci\u00f3n", JOptionPane.ERROR_MESSAGE);
            return;
        }
        logger.info("Configuraci\u00f3n guardada en " + configFile.getAbsolutePath());
        // Captured before loadConfig so that a port change can be detected.
        int oldPort = CONFIG.dbPort;
        Map<String, String> options = new HashMap<String, String>();
        options.put("CONFIG_FILE", configFile.getPath());
        Map config;
        try {
            // Reads back the file just written; a failure is logged and leaves the dialog open,
            // with the file already saved.
            config = ERPClientAppLauncher.loadConfig(options);
        } catch (Exception e) {
            logger.error("No se pudo leer la configuraci\u00f3n guardada", e);
            return;
        }
        application.setConfig(config);
        // loadConfig ya dejó el puerto nuevo en CONFIG.dbPort; changeDBPort detiene el servidor del puerto actual
        int newPort = CONFIG.dbPort;
        CONFIG.dbPort = oldPort;
        if (applyOnSave) {
            if (newPort != oldPort) {
                application.changeDBPort(newPort);
            }
            // Restarts monitoring if a watcher exists; otherwise starts it with the new config.
            if (application.getWatcher() != null) {
                application.restarMonitor();
            } else {
                application.monitor(config);
            }
        }
        // Closed only after the write, the reload and any apply have finished.
        dispose();
    }

    /**
     * Replaces the parent's design children with one per entry, holding name and id, in the map's
     * iteration order; an empty map leaves none.
     */
    private static void writeDesigns(Element parent, Map<Long, String> designs) {
        parent.removeChildren("design");
        for (Map.Entry<Long, String> d : designs.entrySet()) {
            parent.addContent(new Element("design").setAttribute("name", d.getValue()).setAttribute("id", String.valueOf(d.getKey())));
        }
    }
}
