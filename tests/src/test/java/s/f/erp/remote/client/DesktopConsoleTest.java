/*
 * Drives the packaged client through its command line and judges it by what it writes to
 * salida.log, the files it creates, removes or leaves in its folders, and the rows in its HSQLDB
 * database. Option tests run the client to completion with Desktop.run, while the watch-folder
 * tests start it with Desktop.start in console mode on a port of their own, poll with await until
 * the result shows, and destroy the process in a finally block. Two tests call client classes in
 * the test JVM instead of launching the jar.
 */
package s.f.erp.remote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static s.f.erp.remote.client.Desktop.await;
import static s.f.erp.remote.client.Desktop.comprobante;
import static s.f.erp.remote.client.Desktop.count;
import static s.f.erp.remote.client.Desktop.output;
import static s.f.erp.remote.client.Desktop.write;

import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import s.f.erp.remote.client.invoice.ERPInvoiceDownloader;
import stubs.server.StandIn;

import com.zenbelio.ws.cfdi.CFDI_ServiceLocator;
import com.zenbelio.ws.cfdi.ResultadoCreacion;

/** El cliente de escritorio por su lanzador, en modo consola, contra los stand-ins. */
public class DesktopConsoleTest {

    /**
     * JUnit creates a new empty folder before each test and deletes it afterwards; it serves as
     * the client's working directory, so config.xml, salida.log and database files from one test
     * are not seen by the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs once, before the first test, so both the launched clients and the in-process calls
     * below find StandIn already running.
     */
    @BeforeClass
    public static void start() throws Exception {
        StandIn.start();
    }

    @Test
    public void helpShowsTitleAndVersion() throws Exception {
        // Desktop.run waits up to 60 seconds for the client to exit and returns stdout and stderr
        // merged from salida.log.
        String out = Desktop.run(folder.getRoot(), "--help");
        assertTrue(out, out.contains("SF:ERP Client Versi\u00f3n 1.0"));
        assertTrue(out.contains("-c, --console"));
        // The short option must print the same title; this second run overwrites salida.log in the
        // same folder.
        assertTrue(Desktop.run(folder.getRoot(), "-h").contains("SF:ERP Client Versi\u00f3n 1.0"));
    }

    @Test
    public void createConfigWritesTheTemplate() throws Exception {
        File dir = folder.newFolder("plantilla");
        // With a directory argument the template goes into that directory, not into the working
        // directory.
        Desktop.run(folder.getRoot(), "--create-config", dir.getPath());
        String xml = new String(java.nio.file.Files.readAllBytes(new File(dir, "config.xml").toPath()), "UTF-8");
        assertTrue(xml, xml.contains("<login user=\"\" password=\"\" />") && xml.contains("<dbArgs port=\"9001\" />")
                && xml.contains("action=\"timbrarORgenerar\""));
        // Without a path, -cc writes config.xml into the working directory, which is the folder
        // root here.
        Desktop.run(folder.getRoot(), "-cc");
        assertTrue(new File(folder.getRoot(), "config.xml").isFile());
    }

    @Test
    public void cleanDeletesOnlyTheDatabaseFiles() throws Exception {
        File dir = folder.getRoot();
        // The first five names share the base name test and differ only in extension; --clean must
        // remove exactly those and keep config.xml and the unrelated otro.txt.
        String[] names = {"test.tmp", "test.log", "test.properties", "test.script", "test.lck", "config.xml", "otro.txt"};
        for (int i = 0; i < names.length; i++) {
            write(new File(dir, names[i]), "x");
        }
        Desktop.run(dir, "--clean");
        List<String> left = new ArrayList<String>(Arrays.asList(dir.list()));
        // These entries come from the run itself, not from --clean; List.remove is a no-op when
        // the name is absent, so the check holds either way.
        left.remove("salida.log");
        left.remove("log");
        // File.list gives no defined order, so the names are sorted before comparing with the
        // expected text.
        java.util.Collections.sort(left);
        assertEquals("[config.xml, otro.txt]", left.toString());
    }

    @Test
    public void consoleWithoutConfigEnds() throws Exception {
        // The fresh folder has no config.xml, so console mode must report it and exit; if it kept
        // running, Desktop.run would fail after 60 seconds.
        String out = Desktop.run(folder.getRoot(), "--console");
        assertTrue(out, out.contains("No se puede cargar la configuraci\u00f3n. No existe o no es un archivo regular: config.xml"));
        assertTrue(out.contains("LA APLICACI\u00d3N TERMINAR\u00c1 AHORA"));
    }

    @Test
    public void generarSendsDownloadsPrintsAndMails() throws Exception {
        final File dir = folder.getRoot();
        final File entrada = new File(dir, "entrada");
        final File descargas = new File(dir, "descargas");
        // Deletes print jobs left by earlier runs so printed() cannot match a stale job; listFiles
        // returns null when the directory is missing, hence the null guard in the loop.
        File[] oldJobs = new File(System.getProperty("printer.out")).listFiles();
        for (int i = 0; oldJobs != null && i < oldJobs.length; i++) {
            oldJobs[i].delete();
        }
        // Downloads XML and PDF, with two designs for serie A, so one XML and two PDFs are
        // expected; mail for serie A uses design 500100, and each PDF is printed automatically on
        // the named printer.
        File cfg = Desktop.config(dir, "<download allowed='true' directory='" + descargas + "' types='XML,PDF' design='368838'>"
                + "<serie name='A'><design id='368838'/><design id='500100'/></serie></download>"
                + "<send allowed='true' zipAttachments='true' sendXML='true' subject='Su factura' customMessage='Gracias'"
                + " emailDesign='700001' PDFDesign='368838'><serie name='A' design='500100'/></send>"
                + "<behavior action='generar' environment='produccion'/>"
                + "<printConfig printerName='STAND_IN_PRINTER' automaticPrintingEnabled='true'/>");
        // Port 9311 is used by no other test; records(9311) reads this client's database later.
        Process p = Desktop.start(dir, "--console", "-cf", cfg.getPath(), "-p", "9311");
        try {
            // Files are dropped only after the startup line appears, so the watcher is already
            // running when they arrive.
            await("la base de datos", new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return output(dir).contains("Launching ERP Client application in Console Mode");
                }
            });
            // For folio 9001 and serie A the expected names join the folio and serie as 9001A:
            // CFD-9001A.xml and one PDF per design of the serie.
            write(new File(entrada, "crear.xml"), comprobante("A", "9001", "ana@cliente.mx"));
            await("las descargas", new Callable<Boolean>() {
                public Boolean call() {
                    return new File(descargas, "CFD-9001A.xml").isFile() && new File(descargas, "Factura_estandar-9001A.pdf").isFile()
                            && new File(descargas, "Factura_con_logo-9001A.pdf").isFile();
                }
            });
            // A successful send removes the input file from entrada.
            assertFalse(new File(entrada, "crear.xml").exists());
            await("el correo", new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // The message names design 500100, taken from the serie entry under send, not
                    // the PDFDesign attribute.
                    return output(dir).contains("EL CFD 9001A ha sido enviado con \u00e9xito usando el dise\u00f1o 500100 a ana@cliente.mx");
                }
            });
            await("la impresi\u00f3n de los PDF", new Callable<Boolean>() {
                public Boolean call() {
                    return printed("Factura_estandar-9001A.pdf") && printed("Factura_con_logo-9001A.pdf");
                }
            });

            // One batch covers a folio already created, malformed XML, a serie without folio that
            // the server answers with an error, the same under an upper-case extension, an
            // oversized file and a file with another extension.
            write(new File(entrada, "repetido.xml"), comprobante("A", "9001", null));
            write(new File(entrada, "malo.xml"), "<Comprobante Serie='A'");
            write(new File(entrada, "mant.xml"), comprobante("MANT", null, null));
            write(new File(entrada, "mayus.XML"), comprobante("MANT", null, null));
            // new char[1100000] holds only '\0'; replacing it gives 1,100,000 'a' characters,
            // which is 1,100,000 bytes in UTF-8, the size the log line must report.
            write(new File(entrada, "grande.xml"), new String(new char[1100000]).replace('\0', 'a'));
            write(new File(entrada, "nota.txt"), "no se env\u00eda");
            await("los resultados", new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    String out = output(dir);
                    // At least two retry lines per MANT file show the client retries instead of
                    // giving up; that mayus.XML appears at all shows the extension is matched
                    // regardless of case.
                    return out.contains("repetido.xml -- El comprobante con folio 9001A ya existia y no fue modificado")
                            && out.contains("malo.xml -- [400]") && out.contains("Archivo demasiado grande: grande.xml [1100000 bytes]")
                            && count(out, "mant.xml -- Se encontr\u00f3 un error en el servidor, se reintentar\u00e1") >= 2
                            && count(out, "mayus.XML -- Se encontr\u00f3 un error en el servidor, se reintentar\u00e1") >= 2;
                }
            });
            // The duplicate is removed from entrada even though the server did not modify the
            // existing invoice.
            assertFalse(new File(entrada, "repetido.xml").exists());
            write(new File(entrada, "cancelar.xml"), "<Cancelacion Serie='A' Folio='9001'/>");
            await("la cancelaci\u00f3n", new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return output(dir).contains("cancelar.xml -- El comprobante con folio 9001A ha sido Cancelado");
                }
            });
            // nota.txt does not have the configured xml extension, so the watcher never touches
            // it.
            assertTrue(new File(entrada, "nota.txt").exists());

            // currentFiles guarda los archivos que siguen en la carpeta
            await("los registros de currentFiles", new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // The four names are exactly the .xml files still in entrada; files that were
                    // sent or cancelled have no row, and nota.txt none either.
                    return "[grande.xml, malo.xml, mant.xml, mayus.XML]".equals(records(9311));
                }
            });
        } finally {
            // Stopping and waiting for the process releases port 9311 and salida.log before JUnit
            // deletes the folder.
            p.destroy();
            p.waitFor();
        }
    }

    /** La impresora stand-in nombra cada trabajo con el título, que es el nombre del archivo. */
    static boolean printed(String fileName) {
        // list returns null when the printer.out directory does not exist; the loop guard then
        // reports false.
        String[] jobs = new File(System.getProperty("printer.out")).list();
        for (int i = 0; jobs != null && i < jobs.length; i++) {
            // A job file ends with a dash, the printed file name and .prn, for example a name
            // ending in -Factura_estandar-9001A.pdf.prn.
            if (jobs[i].endsWith("-" + fileName + ".prn")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void printingFallsBackToTheDefaultPrinter() throws Exception {
        org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument();
        doc.addPage(new org.apache.pdfbox.pdmodel.PDPage());
        // nanoTime makes the name unique, because this test does not clear printer.out and an
        // earlier job with the same name would satisfy printed().
        final File pdf = folder.newFile("hoja-" + System.nanoTime() + ".pdf");
        doc.save(pdf);
        doc.close();
        // No printer is named NO_EXISTE, so the job must land on the default printer under the
        // PDF's file name.
        new s.f.erp.remote.client.file.ERPFilePrinting().printFile(pdf, "NO_EXISTE", null);
        await("el trabajo en la impresora predeterminada", new Callable<Boolean>() {
            public Boolean call() {
                return printed(pdf.getName());
            }
        });
    }

    @Test
    public void aDownloadThatCannotBeWrittenIsNotReportedNorPrinted() throws Exception {
        // Creates an invoice directly through the SOAP service with no folio, so the server
        // assigns one; it is read back from the first creation result.
        ResultadoCreacion creado = new CFDI_ServiceLocator().getCFDIHttpsSoap11Endpoint(new URL("https", ERPClientApp.FACTDIGITAL_HOST, "/ws/services/CFDI"))
                .importar("demo", "demo123", comprobante("A", null, null).getBytes("UTF-8"), Boolean.FALSE).getResultadosCreacion()[0];
        File descargas = folder.newFolder("descargas");
        // A directory with exactly the name the downloader will use for the XML makes writing that
        // file fail.
        File ocupado = new File(descargas, "CFD-" + creado.getFolio() + "A.xml");
        ocupado.mkdir();
        final List<String> seen = new ArrayList<String>();
        // The controller records every log message and print request instead of acting on them.
        ERPClientController controller = new ERPClientController(null, new HashMap(), false) {
            public void addToMainLog(String message) {
                seen.add(message);
            }
            public void printDownloadedFile(File file) {
                seen.add("imprimir " + file);
            }
        };
        new ERPInvoiceDownloader(controller, "demo", "demo123", creado.getFolio(), "A", descargas).run();
        // When the XML cannot be written, nothing is logged as downloaded and nothing is printed.
        assertEquals("[]", seen.toString());
        ocupado.delete();
        new ERPInvoiceDownloader(controller, "demo", "demo123", creado.getFolio(), "A", descargas).run();
        // With the directory gone the second download succeeds; the second recorded entry must be
        // the print request for that file, so one log message precedes it.
        assertEquals("imprimir " + ocupado, seen.get(1));
    }

    private static String records(int port) throws Exception {
        // Connects as SA with an empty password to the client's HSQLDB server on the given port.
        Connection c = DriverManager.getConnection("jdbc:hsqldb:hsql://127.0.0.1:" + port + "/", "SA", "");
        ResultSet rs = c.createStatement().executeQuery("SELECT path FROM currentFiles ORDER BY path");
        List<String> paths = new ArrayList<String>();
        while (rs.next()) {
            // Only file names are kept; all rows point into the same entrada folder, so sorting by
            // full path sorts by name.
            paths.add(new File(rs.getString(1)).getName());
        }
        c.close();
        return paths.toString();
    }

    /**
     * Stamping in testing writes the stamped XML under the input file's name into descargas;
     * invalid input is logged with 400 and stays where it was.
     */
    @Test
    public void timbrarInTestingWritesTheStampedXML() throws Exception {
        final File dir = folder.getRoot();
        final File entrada = new File(dir, "entrada");
        final File descargas = new File(dir, "descargas");
        File cfg = Desktop.config(dir, "<download allowed='true' directory='" + descargas + "' types='' design=''/>"
                + "<behavior action='timbrar' environment='testing'/>");
        // Port 9312 keeps this database apart from the one of the generar test.
        Process p = Desktop.start(dir, "--console", "-cf", cfg.getPath(), "-p", "9312");
        try {
            await("el inicio", new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return output(dir).contains("Launching ERP Client application in Console Mode");
                }
            });
            write(new File(entrada, "t1.xml"), comprobante("A", "5", null));
            write(new File(entrada, "t2.xml"), "no es xml");
            await("el XML timbrado", new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    File t = new File(descargas, "t1.xml");
                    // The file must exist in descargas, be gone from entrada and contain a
                    // TimbreFiscalDigital element.
                    return t.isFile() && !new File(entrada, "t1.xml").exists()
                            && new String(java.nio.file.Files.readAllBytes(t.toPath()), "UTF-8").contains("TimbreFiscalDigital");
                }
            });
            await("el error", new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return output(dir).contains("400 t2.xml [400]");
                }
            });
            // The failed file stays in entrada and gets no output.
            assertTrue(new File(entrada, "t2.xml").exists());
            assertFalse(new File(descargas, "t2.xml").exists());
        } finally {
            p.destroy();
            p.waitFor();
        }
    }
}
