/*
 * Stand-in del servidor de facturación: cuentas, series y diseños leídos del archivo de datos, y
 * los comprobantes en memoria. Hace el trabajo real sobre datos pequeños: importa, cancela,
 * timbra, dibuja el PDF y arma los correos.
 */
package stubs.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.zenbelio.ws.cfdi.ResultadoCreacion;

/**
 * Reads the accounts, their series and their designs from the data XML when it is built, and keeps
 * invoices in memory under the key serie|folio. Both services reach it through the static instance
 * that set stores and get returns. importar parses one XML. A Cancelacion marks the matching
 * invoice cancelled. A Comprobante returns an existing invoice with operacion 2, or creates one
 * with a random UUID and a stamped copy of the XML from timbrar. An empty Folio takes the series'
 * next folio; for example, with siguienteFolio 5 and Folio 9, the invoice gets 9 and the next
 * folio becomes 10. buscar, diseno, pdf and correo then find an invoice, pick a design by id and
 * type, draw a one-page PDF and write the message as an .eml file in the outbox.
 */
public class Store {
    static final String TFD_NS = "http://www.sat.gob.mx/TimbreFiscalDigital";

    public static class Cuenta {
        String usuario;
        String password;
        Map<String, Serie> series = new LinkedHashMap<String, Serie>();
        /** Comprobantes por serie|folio. */
        Map<String, Factura> facturas = new LinkedHashMap<String, Factura>();
    }

    public static class Serie {
        String nombre;
        long siguienteFolio;
        boolean disponible;
        List<Diseno> disenos = new ArrayList<Diseno>();
    }

    public static class Diseno {
        long id;
        String nombre;
        String tipo;
    }

    public static class Factura {
        String uuid;
        String serie;
        long folio;
        String email;
        String total;
        byte[] xml;
        boolean cancelada;
    }

    /** Un comprobante del ZIP o el XML recibido, con su nombre. */
    static class Archivo {
        String nombre;
        byte[] contenido;

        Archivo(String nombre, byte[] contenido) {
            this.nombre = nombre;
            this.contenido = contenido;
        }
    }

    private static Store instance;

    private final Map<String, Cuenta> cuentas = new LinkedHashMap<String, Cuenta>();
    private final File outbox;

    public Store(File datos, File outbox) throws Exception {
        this.outbox = outbox;
        Document doc = parse(readFile(datos));
        NodeList nodos = doc.getElementsByTagName("cuenta");
        for (int i = 0; i < nodos.getLength(); i++) {
            Element e = (Element) nodos.item(i);
            Cuenta cuenta = new Cuenta();
            cuenta.usuario = e.getAttribute("usuario");
            cuenta.password = e.getAttribute("password");
            NodeList series = e.getElementsByTagName("serie");
            for (int j = 0; j < series.getLength(); j++) {
                Element s = (Element) series.item(j);
                Serie serie = new Serie();
                serie.nombre = s.getAttribute("nombre");
                serie.siguienteFolio = Long.parseLong(s.getAttribute("siguienteFolio"));
                serie.disponible = !"false".equals(s.getAttribute("disponible"));
                NodeList disenos = s.getElementsByTagName("diseno");
                for (int k = 0; k < disenos.getLength(); k++) {
                    Element d = (Element) disenos.item(k);
                    Diseno diseno = new Diseno();
                    diseno.id = Long.parseLong(d.getAttribute("id"));
                    diseno.nombre = d.getAttribute("nombre");
                    diseno.tipo = d.getAttribute("tipo");
                    serie.disenos.add(diseno);
                }
                cuenta.series.put(serie.nombre, serie);
            }
            cuentas.put(cuenta.usuario, cuenta);
        }
    }

    public static synchronized Store get() {
        return instance;
    }

    public static synchronized void set(Store store) {
        instance = store;
    }

    public File getOutbox() {
        return outbox;
    }

    /** La cuenta del usuario, o null si el usuario o la contraseña no coinciden. */
    public synchronized Cuenta login(String usuario, String password) {
        Cuenta cuenta = cuentas.get(usuario);
        return cuenta != null && cuenta.password.equals(password) ? cuenta : null;
    }

    // ------------------------------------------------------------------ importar

    /** Los XML de la petición: el contenido tal cual, o cada entrada de un ZIP. */
    static List<Archivo> archivos(byte[] contenido, boolean zip) throws IOException {
        List<Archivo> lista = new ArrayList<Archivo>();
        if (!zip) {
            lista.add(new Archivo("comprobante.xml", contenido));
            return lista;
        }
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(contenido));
        for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
            if (!entry.isDirectory()) {
                lista.add(new Archivo(entry.getName(), readAll(in)));
            }
        }
        in.close();
        return lista;
    }

    /**
     * Importa un XML: un Comprobante crea (o encuentra) la factura; una Cancelacion la cancela.
     */
    public synchronized ResultadoCreacion importar(Cuenta cuenta, Archivo archivo) {
        ResultadoCreacion r = new ResultadoCreacion();
        r.setEstatus(Integer.valueOf(-1));
        Element raiz;
        try {
            raiz = parse(archivo.contenido).getDocumentElement();
        } catch (Exception e) {
            r.setMensaje("[400] " + archivo.nombre + ": XML mal formado. " + e.getMessage());
            return r;
        }
        String serieNombre = raiz.getAttribute("Serie");
        String folioTexto = raiz.getAttribute("Folio");
        r.setSerie(serieNombre);
        Serie serie = cuenta.series.get(serieNombre);
        if (!"Comprobante".equals(raiz.getLocalName()) && !"Cancelacion".equals(raiz.getLocalName())) {
            r.setMensaje("[400] " + archivo.nombre + ": se esperaba un Comprobante o una Cancelacion");
            return r;
        }
        if (serie == null) {
            r.setMensaje("[404] La serie \"" + serieNombre + "\" no existe en la cuenta");
            return r;
        }
        if (!serie.disponible) {
            r.setEstatus(Integer.valueOf(1));
            r.setOperacion(Integer.valueOf(1));
            r.setMensaje("[503] El servicio de la serie " + serieNombre + " no est\u00e1 disponible, intente m\u00e1s tarde");
            return r;
        }
        Long folio;
        try {
            folio = folioTexto.length() > 0 ? Long.valueOf(folioTexto) : null;
        } catch (NumberFormatException e) {
            r.setMensaje("[400] Folio no v\u00e1lido: " + folioTexto);
            return r;
        }
        if ("Cancelacion".equals(raiz.getLocalName())) {
            Factura f = folio == null ? null : cuenta.facturas.get(serieNombre + "|" + folio);
            if (f == null) {
                r.setMensaje("[404] No existe el comprobante " + folioTexto + serieNombre);
                return r;
            }
            cancelar(f);
            fill(r, f, Integer.valueOf(0), "[200] Comprobante cancelado");
            return r;
        }
        if (folio != null && cuenta.facturas.containsKey(serieNombre + "|" + folio)) {
            fill(r, cuenta.facturas.get(serieNombre + "|" + folio), Integer.valueOf(2), "[200] El comprobante ya exist\u00eda");
            return r;
        }
        Factura f = new Factura();
        f.serie = serieNombre;
        f.folio = folio != null ? folio.longValue() : serie.siguienteFolio;
        serie.siguienteFolio = Math.max(serie.siguienteFolio, f.folio + 1);
        f.uuid = UUID.randomUUID().toString().toUpperCase();
        f.total = raiz.getAttribute("Total");
        NodeList receptor = raiz.getElementsByTagNameNS("*", "Receptor");
        if (receptor.getLength() > 0) {
            f.email = ((Element) receptor.item(0)).getAttribute("email");
        }
        raiz.setAttribute("Folio", String.valueOf(f.folio));
        f.xml = timbrar(raiz, f.uuid);
        cuenta.facturas.put(f.serie + "|" + f.folio, f);
        fill(r, f, Integer.valueOf(1), "[200] Comprobante creado");
        return r;
    }

    public synchronized void cancelar(Factura f) {
        f.cancelada = true;
    }

    private static void fill(ResultadoCreacion r, Factura f, Integer operacion, String mensaje) {
        r.setEstatus(Integer.valueOf(1));
        r.setOperacion(operacion);
        r.setFolio(Long.valueOf(f.folio));
        r.setSerie(f.serie);
        r.setUuid(f.uuid);
        r.setEmail(f.email);
        r.setMensaje(mensaje);
    }

    // ------------------------------------------------------------------ timbrar

    /** Agrega el TimbreFiscalDigital con el UUID bajo Complemento y regresa el XML. */
    static byte[] timbrar(Element comprobante, String uuid) {
        Document doc = comprobante.getOwnerDocument();
        String ns = comprobante.getNamespaceURI();
        NodeList complementos = comprobante.getElementsByTagNameNS("*", "Complemento");
        Element complemento;
        if (complementos.getLength() > 0) {
            complemento = (Element) complementos.item(0);
        } else {
            complemento = doc.createElementNS(ns, prefixed(comprobante, "Complemento"));
            comprobante.appendChild(complemento);
        }
        Element timbre = doc.createElementNS(TFD_NS, "tfd:TimbreFiscalDigital");
        timbre.setAttribute("Version", "1.1");
        timbre.setAttribute("UUID", uuid);
        timbre.setAttribute("FechaTimbrado", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        complemento.appendChild(timbre);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String prefixed(Element e, String name) {
        return e.getPrefix() != null ? e.getPrefix() + ":" + name : name;
    }

    /** Timbra un XML sin guardarlo; lanza una excepción si no es un Comprobante bien formado. */
    public static byte[] timbrar(byte[] xml, String uuid) throws Exception {
        Element raiz = parse(xml).getDocumentElement();
        if (!"Comprobante".equals(raiz.getLocalName())) {
            throw new IllegalArgumentException("se esperaba un Comprobante y se recibi\u00f3 " + raiz.getLocalName());
        }
        return timbrar(raiz, uuid);
    }

    // ------------------------------------------------------------------ consultas

    public synchronized Factura buscar(Cuenta cuenta, String uuid, Long folio, String serie) {
        for (Factura f : cuenta.facturas.values()) {
            if (uuid != null ? uuid.equalsIgnoreCase(f.uuid)
                    : folio != null && f.folio == folio.longValue() && f.serie.equals(serie)) {
                return f;
            }
        }
        return null;
    }

    /** El diseño con ese id y tipo en la serie de la factura, o null. */
    public static Diseno diseno(Cuenta cuenta, String serie, long id, String tipo) {
        Serie s = cuenta.series.get(serie);
        if (s != null) {
            for (Diseno d : s.disenos) {
                if (d.id == id && d.tipo.equals(tipo)) {
                    return d;
                }
            }
        }
        return null;
    }

    /** Dibuja el PDF de la factura en el diseño dado. */
    public static byte[] pdf(Factura f, Diseno diseno) throws IOException {
        PDDocument doc = new PDDocument();
        PDPage page = new PDPage();
        doc.addPage(page);
        PDPageContentStream c = new PDPageContentStream(doc, page);
        c.beginText();
        c.setFont(PDType1Font.HELVETICA_BOLD, 16);
        c.newLineAtOffset(60, 720);
        c.showText("Factura " + f.serie + "-" + f.folio + (f.cancelada ? " (CANCELADA)" : ""));
        c.setFont(PDType1Font.HELVETICA, 11);
        String[] lineas = {"UUID: " + f.uuid, "Dise\u00f1o: " + diseno.nombre + " (" + diseno.id + ")",
                "Receptor: " + (f.email != null ? f.email : ""), "Total: " + (f.total != null ? f.total : "")};
        for (int i = 0; i < lineas.length; i++) {
            c.newLineAtOffset(0, -20);
            c.showText(lineas[i]);
        }
        c.endText();
        c.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out);
        doc.close();
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ enviar

    /**
     * Arma el correo de una factura (texto, su PDF y su XML, o ambos en un ZIP) y lo deja como .eml
     * en el buzón de salida.
     */
    public File correo(Factura f, String[] para, String asunto, String texto, byte[] pdf, boolean zip)
            throws MessagingException, IOException {
        MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
        m.setFrom(new InternetAddress("facturacion@billing-portal.example"));
        for (int i = 0; i < para.length; i++) {
            m.addRecipient(Message.RecipientType.TO, new InternetAddress(para[i].trim()));
        }
        m.setSubject(asunto, "UTF-8");
        m.setSentDate(new Date());
        MimeMultipart partes = new MimeMultipart();
        MimeBodyPart cuerpo = new MimeBodyPart();
        cuerpo.setText(texto != null ? texto : "", "UTF-8");
        partes.addBodyPart(cuerpo);
        String base = "CFD-" + f.folio + f.serie;
        if (zip) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream out = new ZipOutputStream(bytes);
            out.putNextEntry(new ZipEntry(base + ".pdf"));
            out.write(pdf);
            out.putNextEntry(new ZipEntry(base + ".xml"));
            out.write(f.xml);
            out.close();
            partes.addBodyPart(adjunto(base + ".zip", bytes.toByteArray(), "application/zip"));
        } else {
            partes.addBodyPart(adjunto(base + ".pdf", pdf, "application/pdf"));
            partes.addBodyPart(adjunto(base + ".xml", f.xml, "text/xml"));
        }
        m.setContent(partes);
        m.saveChanges();
        outbox.mkdirs();
        File eml = File.createTempFile(f.uuid + "-", ".eml", outbox);
        OutputStream out = new FileOutputStream(eml);
        m.writeTo(out);
        out.close();
        return eml;
    }

    private static MimeBodyPart adjunto(String nombre, byte[] datos, String tipo) throws MessagingException {
        MimeBodyPart parte = new MimeBodyPart();
        parte.setDataHandler(new DataHandler(new ByteArrayDataSource(datos, tipo)));
        parte.setFileName(nombre);
        return parte;
    }

    // ------------------------------------------------------------------ utilerías

    static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static byte[] readFile(File file) throws IOException {
        InputStream in = new java.io.FileInputStream(file);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }
}
