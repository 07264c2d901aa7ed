package com.zenbelio.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.server.StandIn;

/** El cliente de l&iacute;nea de comandos como lo corre un usuario, contra el stand-in. */
public class MainTest {

    private String out;
    private String err;

    @BeforeClass
    public static void start() throws Exception {
        StandIn.start();
    }

    /**
     * Both buffers are decoded as UTF-8, the same charset the PrintStreams write, so the accented
     * messages compare exactly; the originals are restored in finally, so a Main that throws does
     * not leave the runner's console redirected, although out and err then keep the previous run's
     * text.
     */
    private void run(String... args) throws Exception {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ByteArrayOutputStream e = new ByteArrayOutputStream();
        PrintStream oldOut = System.out;
        PrintStream oldErr = System.err;
        System.setOut(new PrintStream(o, true, "UTF-8"));
        System.setErr(new PrintStream(e, true, "UTF-8"));
        try {
            Main.main(args);
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        out = o.toString("UTF-8");
        err = e.toString("UTF-8");
    }

    /**
     * The Comprobante has no Folio attribute, so every import takes the series' next folio and
     * creates a new invoice instead of matching an earlier one; the Receptor email is what later
     * shows as "Email:" in the import output.
     */
    private static File xml(String serie) throws Exception {
        File f = File.createTempFile("cfdi", ".xml");
        Files.write(f.toPath(), ("<Comprobante Serie='" + serie + "' Total='10.00'><Receptor email='cli@empresa.mx'/></Comprobante>").getBytes("UTF-8"));
        return f;
    }

    /** Importa un XML y regresa el UUID que imprime. */
    private String importar() throws Exception {
        // The first "UUID: " token in the output is returned, and passing out as the assertion
        // message shows the full output when no UUID is found.
        run("-im", "-u", "demo", "-p", "demo123", "-i", xml("A").getPath());
        Matcher m = Pattern.compile("UUID: (\\S+)").matcher(out);
        assertTrue(out, m.find());
        return m.group(1);
    }

    @Test
    public void helpAndUnknownOption() throws Exception {
        run("-h");
        assertTrue(out, out.contains("usage: sf-cfdi-cli") && out.contains("--importar"));
        // An unknown option writes the error to stderr and still prints the usage text to stdout.
        run("-x");
        assertTrue(err.contains("No se reconoce alguno de los par\u00e1metros"));
        assertTrue(out.contains("usage: sf-cfdi-cli"));
    }

    @Test
    public void importPrintsOneBlockPerResult() throws Exception {
        run("-im", "-u", "demo", "-p", "demo123", "-i", xml("A").getPath());
        assertTrue(out, out.contains("Importacion: ") && out.contains("Serie: A") && out.contains("Estatus: 1")
                && out.contains("Email: cli@empresa.mx") && out.contains("Mensaje: [200] Comprobante creado"));

        // The second entry names series "NO", which the demo account does not have, so the run
        // checks that a failing entry is reported next to the successful series B entry rather
        // than stopping the import.
        File zip = File.createTempFile("cfdi", ".zip");
        java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip));
        z.putNextEntry(new java.util.zip.ZipEntry("a.xml"));
        z.write(Files.readAllBytes(xml("B").toPath()));
        z.putNextEntry(new java.util.zip.ZipEntry("b.xml"));
        z.write("<Comprobante Serie='NO'/>".getBytes("UTF-8"));
        z.close();
        run("-im", "-u", "demo", "-p", "demo123", "-i", zip.getPath(), "-z");
        assertTrue(out, out.contains("Serie: B") && out.contains("[404] La serie \"NO\" no existe en la cuenta"));
    }

    @Test
    public void importErrorPaths() throws Exception {
        run("-im", "-u", "demo", "-p", "demo123");
        assertTrue(out.contains("ejemplo archivo ZIP: -im -u usuario -p pass -i /temp/archivo.zip -z"));
        run("-im", "-u", "demo", "-p", "demo123", "-i", "/no/existe.xml");
        // Exact matches such as this one assume println ends lines with "\n", so these assertions
        // fail on a platform whose line separator differs.
        assertEquals("El archivo a importar no existe\n", err);
        // A wrong password is reported on stdout as an import error with status 401, not on
        // stderr.
        run("-im", "-u", "demo", "-p", "mala", "-i", xml("A").getPath());
        assertEquals("Error al importar, [401] Usuario o contrase\u00f1a incorrectos\n", out);
    }

    @Test
    public void cancelPrintsEachMessage() throws Exception {
        String uuid = importar();
        run("-c", "-u", "demo", "-p", "demo123", "-id", uuid);
        assertEquals("[200] Comprobante " + uuid + " cancelado\n", out);
        run("-c", "-u", "demo", "-p", "demo123", "-id", "NO-EXISTE");
        assertEquals("[404] No existe el comprobante NO-EXISTE\n", out);
        run("-c", "-u", "demo", "-p", "demo123");
        assertTrue(out.startsWith("Para realizar una cancelaci\u00f3n"));
    }

    @Test
    public void downloadWritesTheStoredXML() throws Exception {
        String uuid = importar();
        // Without -o the stored XML goes to stdout; the UUID attribute comes from the
        // TimbreFiscalDigital added when the comprobante was stamped.
        run("-d", "-u", "demo", "-p", "demo123", "-id", uuid);
        assertTrue(out, out.contains("UUID=\"" + uuid + "\"") && out.contains("Comprobante"));
        File file = File.createTempFile("descarga", ".xml");
        run("-d", "-u", "demo", "-p", "demo123", "-id", uuid, "-o", file.getPath());
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains(uuid));
        run("-d", "-u", "demo", "-p", "demo123", "-id", "NADA");
        assertEquals("Sin resultados: NADA\n", out);
        // A folio that is not a number is rejected by the client with a message on stderr.
        run("-d", "-u", "demo", "-p", "demo123", "-id", uuid, "-f", "uno");
        assertTrue(err.startsWith("Folio debe ser n\u00famero"));
    }

    @Test
    public void pdfInTheDefaultDesignAndErrors() throws Exception {
        String uuid = importar();
        File pdf = File.createTempFile("factura", ".pdf");
        run("-pdf", "-u", "demo", "-p", "demo123", "-id", uuid, "-o", pdf.getPath());
        assertEquals("PDF creado en: " + pdf.getPath() + "\n", out);
        s.f.util.io.PDFReader reader = new s.f.util.io.PDFReader(pdf);
        reader.open();
        // The design line is drawn as the name followed by the id in parentheses, so this text
        // shows which design was used when no -di option is given.
        assertTrue(reader.extractTextFromPage(0).contains("Factura estandar (368838)"));
        reader.close();

        run("-pdf", "-u", "demo", "-p", "demo123", "-id", "NADA", "-o", pdf.getPath());
        assertTrue(err, err.contains("[404] No existe el comprobante solicitado"));
        run("-pdf", "-u", "demo", "-p", "demo123", "-id", uuid, "-di", "1", "-o", pdf.getPath());
        assertTrue(err, err.contains("[404] El dise\u00f1o 1 no existe para la serie A"));
    }

    /** -pr en una JVM propia: cada llamada pasa por el proxy stand-in (stubs/proxy, ver stubs/test-env.sh). */
    @Test
    public void proxyOptionRoutesTheCallsThroughTheProxy() throws Exception {
        String uuid = importar();
        File stubs = new File(System.getProperty("stubs.dir"));
        File log = new File(stubs, "proxy/run/access.log");
        long before = log.length();
        // Proxy settings are JVM-wide system properties, so the client runs in its own JVM: host
        // names resolve through the stubs hosts file and TLS trusts keystore.p12 from the working
        // directory; stubs.dir and cli.jar must be set as system properties or the File
        // constructors fail.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dcli.proxyHost=127.0.0.1", "-Djdk.net.hosts.file=" + new File(stubs, "hosts"),
                "-Djavax.net.ssl.trustStore=" + new File("keystore.p12").getAbsolutePath(),
                "-Djavax.net.ssl.trustStorePassword=changeit", "-jar", System.getProperty("cli.jar"),
                "-pr", "-d", "-u", "demo", "-p", "demo123", "-id", uuid).redirectErrorStream(true).start();
        // The merged output is read to the end before waitFor, so the child cannot block on a full
        // pipe.
        String salida = new String(p.getInputStream().readAllBytes(), "UTF-8");
        p.waitFor();
        assertTrue(salida, salida.contains("UUID=\"" + uuid + "\""));
        Thread.sleep(1000); // squid escribe su bit\u00e1cora al cerrar el t\u00fanel
        // Only the log written after the length taken before the run is checked, so entries from
        // earlier runs cannot satisfy the assertion; the HTTPS call appears as a CONNECT tunnel to
        // the stamping host.
        String accesos = new String(Files.readAllBytes(log.toPath()), "UTF-8").substring((int) before);
        assertTrue(accesos, accesos.contains("CONNECT timbrado.example:443"));
    }
}
