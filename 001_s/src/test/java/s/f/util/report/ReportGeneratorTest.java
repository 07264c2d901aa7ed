/*
 * Drives ReportGenerator end to end with the jrxml design on the test classpath and a plugin class
 * defined here. fillData() builds three Hashtables: section settings that name the plugin, the
 * compiled report, and query parameters. fill() and generate() take these one by one, while
 * asynchronousFill() takes the whole Map, so the same keys must serve both paths. Other tests
 * check, by message, that a bad design, plugin or compiled report is refused. They also check the
 * subreport analysis and main's two argument forms.
 */
package s.f.util.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.fill.AsynchronousFillHandle;
import net.sf.jasperreports.engine.fill.JRSwapFileVirtualizer;
import net.sf.jasperreports.engine.util.JRSwapFile;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import s.f.util.InvalidDataException;
import s.f.util.io.PDFReader;

public class ReportGeneratorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Plugin de datos: dos facturas y el t&iacute;tulo como par&aacute;metro. */
    public static class FacturasPlugin implements DataSourcePlugin {
        private static final long serialVersionUID = 1L;

        /**
         * The generator is pointed at this class by name through the PLUGIN entry, so the class is
         * public and static. It answers with RESULTS, a list of row maps, and PARAMETERS. With
         * SERIE "A" the title becomes "Facturas de A", which the PDF check looks for.
         */
        public Hashtable createDataSourceObjects(Object permissionObject, Object aKey, Hashtable data) {
            ArrayList results = new ArrayList();
            // Two rows come out: folio "1" with total "100.00", and folio "2" with total "200.00".
            for (int i = 1; i <= 2; i++) {
                Map row = new HashMap();
                row.put("folio", String.valueOf(i));
                row.put("total", (i * 100) + ".00");
                results.add(row);
            }
            Map parameters = new HashMap();
            parameters.put("TITULO", "Facturas de " + data.get("SERIE"));
            Hashtable answer = new Hashtable();
            answer.put("RESULTS", results);
            answer.put("PARAMETERS", parameters);
            return answer;
        }
    }

    private static byte[] design() throws Exception {
        // The stream is closed in finally whether or not the copy succeeds.
        InputStream in = ReportGeneratorTest.class.getResourceAsStream("/reportes/facturas.jrxml");
        try {
            return IOUtils.toByteArray(in);
        } finally {
            in.close();
        }
    }

    private static Map fillData() throws Exception {
        // NOMBRE is the section name that ends the plugin error messages, as in "...de la seccion
        // de facturas".
        Hashtable section = new Hashtable();
        section.put("NOMBRE", "facturas");
        section.put("PLUGIN", FacturasPlugin.class.getName());
        section.put("ROOT_NODE_NAME", "facturas");
        section.put("NODE_NAME", "factura");
        section.put("QUERY", "/facturas/factura");
        Hashtable report = new Hashtable();
        // The design is compiled again on every fillData() call, so tests that break an entry
        // change only their own copy.
        report.put("REPORT_DATA", ReportGenerator.compileDesign(design()));
        Hashtable query = new Hashtable();
        query.put("SERIE", "A");
        Map data = new HashMap();
        data.put("SECTION_DATA", section);
        data.put("REPORT_DATA", report);
        data.put("QUERY_PARAMETERS", query);
        return data;
    }

    @Test
    public void fillsWithThePluginAndExportsPDFAndXLS() throws Exception {
        Map d = fillData();
        JasperPrint print = ReportGenerator.fill(null, null, (Hashtable) d.get("SECTION_DATA"), (Hashtable) d.get("REPORT_DATA"),
                null, (Hashtable) d.get("QUERY_PARAMETERS"), null);
        byte[] pdf = ReportGenerator.exportReport(print, new HashMap(), ReportCONFIG.REPORT_PDF_FORMAT, null);
        PDFReader reader = new PDFReader(pdf);
        reader.open();
        String text = reader.extractTextFromPage(0);
        reader.close();
        // Row 2's total "200.00" appearing on page 0 shows that both plugin rows reached the
        // report.
        assertTrue(text, text.contains("Facturas de A") && text.contains("Folio 1") && text.contains("200.00"));

        HashMap parameters = new HashMap();
        // The virtualizer keeps at most 2 pages in memory and swaps the rest to a file in the test
        // folder, using 1024-byte blocks.
        JRSwapFileVirtualizer virtualizer = new JRSwapFileVirtualizer(2, new JRSwapFile(folder.getRoot().getPath(), 1024, 1024));
        byte[] xls = ReportGenerator.generate(null, null, (Hashtable) d.get("SECTION_DATA"), (Hashtable) d.get("REPORT_DATA"),
                ReportCONFIG.REPORT_XLS_FORMAT, parameters, (Hashtable) d.get("QUERY_PARAMETERS"), new HashMap(), virtualizer);
        // generate() stores the virtualizer in the caller's own parameters map, which the identity
        // check proves.
        assertSame(virtualizer, parameters.get("REPORT_VIRTUALIZER"));
        // The XLS output is checked only by its first two bytes.
        assertEquals((byte) 0xD0, xls[0]);
        assertEquals((byte) 0xCF, xls[1]);

        AsynchronousFillHandle handle = ReportGenerator.asynchronousFill(d);
        assertTrue(handle != null);

        try {
            // DOC is a defined format constant, yet exportReport refuses it with
            // InvalidDataException.
            ReportGenerator.exportReport(print, new HashMap(), ReportCONFIG.REPORT_DOC_FORMAT, null);
            fail();
        } catch (InvalidDataException e) {
            assertEquals("Se ha recibido una solicitud de formato de archivo no v\u00e1lida", e.getMessage());
        }
    }

    @Test
    public void badDesignAndMissingPluginAreRefused() throws Exception {
        try {
            // A bare root element fails to compile, and the message starts with the fixed prefix.
            ReportGenerator.compileDesign("<jasperReport/>".getBytes("UTF-8"));
            fail();
        } catch (InvalidDataException e) {
            assertTrue(e.getMessage().startsWith("Error al compilar el dise\u00f1o."));
        }
        Map d = fillData();
        ((Hashtable) d.get("SECTION_DATA")).put("PLUGIN", "no.existe.Plugin");
        try {
            // An unknown class name gives the not-found message, unlike the loadable non-plugin
            // class below.
            ReportGenerator.asynchronousFill(d);
            fail();
        } catch (InvalidDataException e) {
            assertEquals("No se encuentra el plugin asignado para generar los reportes de la seccion de facturas", e.getMessage());
        }
        // clase cargada de sus bytes que no es un DataSourcePlugin
        d = fillData();
        ((Hashtable) d.get("SECTION_DATA")).put("PLUGIN", ReportCONFIG.class.getName());
        ((Hashtable) d.get("SECTION_DATA")).put("CLASS_PLUGIN", IOUtils.toByteArray(ReportCONFIG.class.getResource("ReportCONFIG.class")));
        try {
            ReportGenerator.asynchronousFill(d);
            fail();
        } catch (InvalidDataException e) {
            assertEquals("Error al intentar recuperar el plugin asignado para generar los reportes de la seccion de facturas", e.getMessage());
        }
        d = fillData();
        ((Hashtable) d.get("REPORT_DATA")).put("REPORT_DATA", "no es un reporte".getBytes("UTF-8"));
        try {
            // Only the inner REPORT_DATA, the compiled report, is replaced; the plugin and section
            // stay valid, so the failure comes from loading.
            ReportGenerator.asynchronousFill(d);
            fail();
        } catch (InvalidDataException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Error al cargar el reporte compilado."));
        }
    }

    @Test
    public void analyzeReportListsItsSubreports() throws Exception {
        // analyzeReport lee los dise\u00f1os sin espacio de nombres (estilo DTD)
        String sinNamespace = new String(design(), "UTF-8").replaceAll(" xmlns(:xsi)?=\"[^\"]*\"| xsi:schemaLocation=\"[^\"]*\"", "");
        Map components = ReportGenerator.analyzeReport(new java.io.ByteArrayInputStream(sinNamespace.getBytes("UTF-8")));
        assertEquals("facturas", components.get("REPORT_NAME"));
        // The subreport named detalle is expected to be fed from the DETALLE parameter and to have
        // position type Float.
        Map detalle = (Map) ((Map) components.get("SUBREPORTS")).get("detalle");
        assertEquals(Boolean.TRUE, detalle.get("is_parameter"));
        assertEquals("DETALLE", detalle.get("parameter_name"));
        assertEquals("Float", detalle.get("positionType"));
    }

    @Test
    public void mainCompilesTheDesignAsItsUsageSays() throws Exception {
        File jrxml = folder.newFile("facturas.jrxml");
        java.nio.file.Files.write(jrxml.toPath(), design());
        File jasper = new File(folder.getRoot(), "facturas.jasper");
        // With two arguments, main compiles the first file into the second.
        ReportGenerator.main(new String[] {jrxml.getPath(), jasper.getPath()});
        assertTrue(jasper.length() > 0);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            ReportGenerator.main(new String[] {jrxml.getPath()});
        } finally {
            System.setOut(old);
        }
        // Because assertEquals compares the whole output, the usage line must be printed with no
        // trailing line break.
        assertEquals("Uso: ReportGenerator archivoDise\u00f1o.jrxml archivoCompilado.jasper", out.toString("UTF-8"));
    }
}
