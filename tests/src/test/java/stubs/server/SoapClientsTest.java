/*
 * Tests the generated SOAP client classes for importing, sending, stamping, fetching invoice data
 * and listing series, against a server that StandIn.start() launches once per JVM. The
 * @BeforeClass method starts that server and builds the shared CFDI port, which the importar
 * helper uses for every import. comprobante builds the XML bodies that are sent. Server state is
 * shared across tests, so tests read back the folio and UUID the server returns instead of
 * assuming them. Failures are checked through status fields, the bracketed code that starts
 * mensaje, or an ERROR map key, never through exceptions.
 */
package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.axis.encoding.Base64;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zenbelio.cfdi.ws.timbrado.TimbradoLocator;
import com.zenbelio.cfdi.ws.timbrado.xsd.CFDICertificacion;
import com.zenbelio.crm.ws.factura.WSFacturaControllerRemote;
import com.zenbelio.crm.ws.factura.WSFacturaControllerRemoteServiceLocator;
import com.zenbelio.crm.ws.series.WSSerieFacturaControllerRemote;
import com.zenbelio.crm.ws.series.WSSerieFacturaControllerRemoteServiceLocator;
import com.zenbelio.ws.cfdi.CFDIPortType;
import com.zenbelio.ws.cfdi.CFDI_ServiceLocator;
import com.zenbelio.ws.cfdi.Envio;
import com.zenbelio.ws.cfdi.RespuestaCreacion;
import com.zenbelio.ws.cfdi.RespuestaEnvio;
import com.zenbelio.ws.cfdi.ResultadoCreacion;

/** Las clases cliente de com.zenbelio, como las llama el cliente de escritorio, contra el stand-in. */
public class SoapClientsTest {

    static CFDIPortType cfdi;

    @BeforeClass
    public static void start() throws Exception {
        // The server must be listening before any client call. StandIn.start() does nothing if a
        // server already exists in this JVM.
        StandIn.start();
        // Passing a URL makes the generated locator use that endpoint address instead of its
        // built-in default.
        cfdi = new CFDI_ServiceLocator().getCFDIHttpsSoap11Endpoint(new URL("https", "secondary-host.example", "/ws/services/CFDI"));
    }

    /**
     * Attribute values are concatenated unescaped, so they must not contain apostrophes. A null
     * folio omits the Folio attribute, e.g. comprobante("B", null, e) yields Serie='B'
     * Total='116.00' with no Folio, and the server then reports a new folio.
     */
    static byte[] comprobante(String serie, String folio, String email) throws Exception {
        return ("<cfdi:Comprobante xmlns:cfdi='http://www.sat.gob.mx/cfd/3' Serie='" + serie + "'"
                + (folio != null ? " Folio='" + folio + "'" : "") + " Total='116.00'>"
                + "<cfdi:Receptor rfc='XAXX010101000' email='" + email + "'/></cfdi:Comprobante>").getBytes("UTF-8");
    }

    /**
     * Uses the valid login with the last argument FALSE (single document). It asserts exactly one
     * result, which also holds for rejected documents, and returns that result.
     */
    static ResultadoCreacion importar(byte[] xml) throws Exception {
        RespuestaCreacion r = cfdi.importar("demo", "demo123", xml, Boolean.FALSE);
        assertEquals(1, r.getResultadosCreacion().length);
        return r.getResultadosCreacion()[0];
    }

    @Test
    public void importarCreatesFindsAndCancels() throws Exception {
        // Importing without a folio is a creation: operacion 1, estatus 1, a 36-character UUID
        // (hyphenated form) and a [200] message.
        ResultadoCreacion creado = importar(comprobante("B", null, "cliente@empresa.mx"));
        assertEquals(Integer.valueOf(1), creado.getEstatus());
        assertEquals(Integer.valueOf(1), creado.getOperacion());
        assertEquals("cliente@empresa.mx", creado.getEmail());
        assertEquals(36, creado.getUuid().length());
        assertTrue(creado.getMensaje().startsWith("[200]"));
        Long folio = creado.getFolio();

        // Importing again with the folio just assigned reports operacion 2 and the original UUID,
        // even though the email differs.
        ResultadoCreacion existente = importar(comprobante("B", folio.toString(), "otro@empresa.mx"));
        assertEquals(Integer.valueOf(2), existente.getOperacion());
        assertEquals(creado.getUuid(), existente.getUuid());

        // A Cancelacion document goes through the same import call. Operacion 0 with estatus 1
        // means the cancel succeeded.
        ResultadoCreacion cancelado = importar(("<Cancelacion Serie='B' Folio='" + folio + "'/>").getBytes("UTF-8"));
        assertEquals(Integer.valueOf(0), cancelado.getOperacion());
        assertEquals(Integer.valueOf(1), cancelado.getEstatus());

        // Folio 99999 is expected not to exist. The failure comes back as estatus -1 with a [404]
        // message rather than as a SOAP fault.
        ResultadoCreacion desconocido = importar("<Cancelacion Serie='B' Folio='99999'/>".getBytes("UTF-8"));
        assertEquals(Integer.valueOf(-1), desconocido.getEstatus());
        assertTrue(desconocido.getMensaje().startsWith("[404]"));
    }

    @Test
    public void importarRefusesBadInputAndBadLogin() throws Exception {
        // The unclosed element is malformed XML, which yields [400].
        ResultadoCreacion malo = importar("<Comprobante Serie='A'>".getBytes("UTF-8"));
        assertEquals(Integer.valueOf(-1), malo.getEstatus());
        assertTrue(malo.getMensaje().startsWith("[400]"));
        // ZZ is not among the active series listed in seriesAndTheirDesigns (A, B, MANT), so it
        // gets [404]. MANT gets [503].
        assertTrue(importar(comprobante("ZZ", "1", "a@b.mx")).getMensaje().startsWith("[404]"));
        assertTrue(importar(comprobante("MANT", "1", "a@b.mx")).getMensaje().startsWith("[503]"));

        // A wrong password fails at the response level with estatus 401 and an empty result array,
        // so the importar helper's one-result assertion cannot be used here.
        RespuestaCreacion r = cfdi.importar("demo", "mala", comprobante("A", null, "a@b.mx"), Boolean.FALSE);
        assertEquals(Integer.valueOf(401), r.getEstatus());
        assertEquals(0, r.getResultadosCreacion().length);
    }

    @Test
    public void importarZipWithTwoXMLs() throws Exception {
        // Closing the zip stream before toByteArray writes the central directory; without it the
        // archive would be incomplete.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("uno.xml"));
        zip.write(comprobante("A", null, "uno@empresa.mx"));
        zip.putNextEntry(new ZipEntry("dos.xml"));
        zip.write(comprobante("A", null, "dos@empresa.mx"));
        zip.close();
        // TRUE marks the payload as a zip. Results follow entry order, so index 1 is dos.xml, and
        // folios from one call are consecutive, e.g. 7 then 8.
        RespuestaCreacion r = cfdi.importar("demo", "demo123", bytes.toByteArray(), Boolean.TRUE);
        assertEquals(2, r.getResultadosCreacion().length);
        assertEquals("dos@empresa.mx", r.getResultadosCreacion()[1].getEmail());
        assertEquals(r.getResultadosCreacion()[0].getFolio().longValue() + 1, r.getResultadosCreacion()[1].getFolio().longValue());
    }

    @Test
    public void enviarWritesAMessageWithThePDF() throws Exception {
        ResultadoCreacion f = importar(comprobante("A", null, "cliente@empresa.mx"));
        // Splitting on comma or semicolon yields two recipients. 500100 is the design ID that
        // seriesAndTheirDesigns finds second for series A.
        Envio[] env = {new Envio("cliente@empresa.mx;copia@empresa.mx".split("[,;]"), Long.valueOf(500100), f.getFolio(), "A", null)};
        RespuestaEnvio r = cfdi.enviar("demo", "demo123", Long.valueOf(700001), "Su factura", "Gracias", Boolean.FALSE, env);
        assertEquals(Integer.valueOf(200), r.getEstatus());
        // If no outbox file name begins with the UUID, eml stays null and eml.toPath() throws a
        // NullPointerException, failing the test.
        File eml = null;
        File[] files = StandIn.outbox().listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().startsWith(f.getUuid())) {
                eml = files[i];
            }
        }
        String message = new String(java.nio.file.Files.readAllBytes(eml.toPath()), "UTF-8");
        // Recipients are joined with ", ". Attachments are named CFD-<folio><serie>, e.g. folio 12
        // in series A gives CFD-12A.pdf and CFD-12A.xml.
        assertTrue(message.contains("To: cliente@empresa.mx, copia@empresa.mx"));
        assertTrue(message.contains("Subject: Su factura"));
        assertTrue(message.contains("filename=CFD-" + f.getFolio() + "A.pdf"));
        assertTrue(message.contains("filename=CFD-" + f.getFolio() + "A.xml"));

        // This mutates the same Envio object. Design 1 with TRUE as the sixth argument makes the
        // send fail with 500 and a non-null message.
        env[0].setDiseno(Long.valueOf(1));
        r = cfdi.enviar("demo", "demo123", Long.valueOf(700001), "Su factura", "", Boolean.TRUE, env);
        assertEquals(Integer.valueOf(500), r.getEstatus());
        assertNotNull(r.getMensaje());
    }

    @Test
    public void timbrarStampsAndRefuses() throws Exception {
        TimbradoLocator locator = new TimbradoLocator();
        CFDICertificacion c = locator.getTimbradoHttpsSoap11Endpoint(new URL("https", "primary-host.example", "/ws/services/Timbrado"))
                .timbrar("demo", "demo123", comprobante("A", "5", "a@b.mx"), Boolean.FALSE);
        assertEquals(Integer.valueOf(200), c.getStatus());
        assertEquals(Integer.valueOf(200), c.getResultados()[0].getStatus());
        String xml = new String(c.getResultados()[0].getCfdiTimbrado(), "UTF-8");
        // Passing xml as the assertion message shows the stamped document if the check fails. The
        // UUID attribute must match the per-result UUID.
        assertTrue(xml, xml.contains("TimbreFiscalDigital") && xml.contains("UUID=\"" + c.getResultados()[0].getUuid() + "\""));

        // Content that is not XML fails inside the per-document results with 400, while a wrong
        // password fails at the top level with 401 and no results.
        c = locator.getTimbradoHttpsSoap11Endpoint(new URL("http://testing.zenbelio.com/ws/services/Timbrado?wsdl"))
                .timbrar("demo", "demo123", "no es xml".getBytes("UTF-8"), Boolean.FALSE);
        assertEquals(Integer.valueOf(400), c.getResultados()[0].getStatus());
        c = locator.getTimbradoHttpsSoap11Endpoint(new URL("http://testing.zenbelio.com/ws/services/Timbrado?wsdl"))
                .timbrar("demo", "x", "no es xml".getBytes("UTF-8"), Boolean.FALSE);
        assertEquals(Integer.valueOf(401), c.getStatus());
        assertEquals(0, c.getResultados().length);
    }

    @Test
    public void wsFacturaGivesTheStoredXMLAndPDF() throws Exception {
        ResultadoCreacion f = importar(comprobante("A", null, "a@b.mx"));
        WSFacturaControllerRemote ws = new WSFacturaControllerRemoteServiceLocator()
                .getWSFactura(new URL("https", "secondary-host.example", "/crm/ws/WSFactura"));
        // The XML entry is Base64 text. Decoded, it must contain the UUID from the import.
        HashMap data = ws.getData("demo", "demo123", f.getFolio().longValue(), "A");
        assertTrue(new String(Base64.decode((String) data.get("XML")), "UTF-8").contains(f.getUuid()));
        HashMap pdf = ws.getPDF("demo", "demo123", 368838L, f.getFolio().longValue(), "A");
        assertEquals("Factura estandar", pdf.get("REPORT_NAME"));
        // ISO-8859-1 maps each byte to exactly one character, so the %PDF header check on binary
        // data is exact.
        assertTrue(new String(Base64.decode((String) pdf.get("REPORT")), "ISO-8859-1").startsWith("%PDF"));
        assertNull(pdf.get("ERROR"));
        // Errors arrive as an ERROR map key, here for folio 424242 and for design 1.
        assertNotNull(ws.getData("demo", "demo123", 424242L, "A").get("ERROR"));
        assertNotNull(ws.getPDF("demo", "demo123", 1L, f.getFolio().longValue(), "A").get("ERROR"));
    }

    @Test
    public void seriesAndTheirDesigns() throws Exception {
        WSSerieFacturaControllerRemote ws = new WSSerieFacturaControllerRemoteServiceLocator()
                .getWSSerieFactura(new URL("https", "primary-host.example", "/crm/ws/WSSerieFactura"));
        Object[] series = (Object[]) ws.buscaActivas("demo", "demo123").get("SERIES");
        // The active series come back as an Object array, compared through List.toString in server
        // order.
        assertEquals("[A, B, MANT]", java.util.Arrays.asList(series).toString());
        Object[] disenos = (Object[]) ws.buscaDisenosAsociados("demo", "demo123", "A").get("DISENOS");
        assertEquals(3, disenos.length);
        // For series A, the second design has ID 500100 (the one used in the enviar test) and the
        // third has TIPO EMAIL.
        assertEquals(Long.valueOf(500100), ((java.util.Map) disenos[1]).get("ID"));
        assertEquals("EMAIL", ((java.util.Map) disenos[2]).get("TIPO"));
        assertNotNull(ws.buscaActivas("demo", "x").get("ERROR"));
    }
}
