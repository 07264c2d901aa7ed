/*
 * Feeds ERPClientController.log response objects built in memory for a temporary file, then
 * asserts whether the file survives and whether its modification time moved. Those two checks
 * separate a deleted file, one kept as refused and one touched for resending. Creation responses
 * go through sent(), which pins the timestamp first; stamping responses call log directly.
 * CONFIG.connection is static, so the @After method resets it to null for the next test. The last
 * two tests go through sendCompleted, which writes output under the configured PDF_DIRECTORY.
 */
package s.f.erp.remote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.DriverManager;
import java.util.HashMap;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zenbelio.cfdi.ws.timbrado.xsd.CFDICertificacion;
import com.zenbelio.cfdi.ws.timbrado.xsd.CFDIResultadoCertificacion;
import com.zenbelio.ws.cfdi.RespuestaCreacion;
import com.zenbelio.ws.cfdi.ResultadoCreacion;

/** Cómo lee ERPClientController las respuestas: qué archivo borra y cuál deja para reenviar. */
public class ControllerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ERPClientController controller = new ERPClientController(null, new HashMap(), false);

    @After
    public void noConnection() {
        CONFIG.connection = null;
    }

    /**
     * Folio and serie are fixed, so the cases differ only in estatus, operacion and mensaje.
     */
    private static ResultadoCreacion result(int estatus, Integer operacion, String mensaje) {
        ResultadoCreacion r = new ResultadoCreacion();
        r.setEstatus(Integer.valueOf(estatus));
        r.setOperacion(operacion);
        r.setFolio(Long.valueOf(1));
        r.setSerie("A");
        r.setMensaje(mensaje);
        return r;
    }

    private File sent(ResultadoCreacion... results) throws Exception {
        File file = folder.newFile();
        // A fixed old timestamp, so a lastModified() later than it proves that log touched the
        // file.
        file.setLastModified(1000000000000L);
        RespuestaCreacion response = new RespuestaCreacion();
        response.setResultadosCreacion(results);
        controller.log(file, response);
        return file;
    }

    @Test
    public void createdCancelledOrExistingFilesAreDeleted() throws Exception {
        // Estatus 1 with operacion 1, 0 or 2, and a [200] message or none, deletes the file.
        assertFalse(sent(result(1, 1, "[200] Comprobante creado")).exists());
        assertFalse(sent(result(1, 0, "[200] Comprobante cancelado")).exists());
        assertFalse(sent(result(1, 2, null)).exists());
    }

    @Test
    public void refusedFilesStay() throws Exception {
        assertTrue(sent(result(-1, null, "[400] XML mal formado")).exists());
        // One refused result among the results is enough to keep the file.
        assertTrue(sent(result(1, 2, "[200] ya exist\u00eda"), result(-1, null, "[404] serie")).exists());
    }

    @Test
    public void serverErrorsKeepTheFileAndTouchItForResending() throws Exception {
        // Without a database connection, a [503] keeps the file and leaves its timestamp alone.
        // With the in-memory HSQLDB connection set below, that same answer and an answer without a
        // message both touch the file, while [404] deletes it.
        File noConnection = sent(result(1, 1, "[503] no disponible"));
        assertTrue(noConnection.exists());
        assertEquals(1000000000000L, noConnection.lastModified());

        CONFIG.connection = DriverManager.getConnection("jdbc:hsqldb:mem:controller", "SA", "");
        File resend = sent(result(1, 1, "[503] no disponible"));
        assertTrue(resend.exists());
        assertTrue(resend.lastModified() > 1000000000000L);
        File missing = sent(result(1, 0, null));
        assertTrue(missing.exists());
        assertTrue(missing.lastModified() > 1000000000000L);
        assertFalse(sent(result(1, 1, "[404] no es del servidor")).exists());
    }

    private static CFDIResultadoCertificacion stamped(int status) {
        CFDIResultadoCertificacion r = new CFDIResultadoCertificacion();
        r.setStatus(Integer.valueOf(status));
        r.setMensaje("m");
        return r;
    }

    @Test
    public void stampedFilesAreDeletedOnlyWhenEveryResultIs200() throws Exception {
        CFDICertificacion ok = new CFDICertificacion();
        ok.setStatus(Integer.valueOf(200));
        // Deletion needs every entry to report 200; one 400 in the pair keeps the file.
        ok.setResultados(new CFDIResultadoCertificacion[] {stamped(200), stamped(200)});
        File file = folder.newFile();
        controller.log(file, ok);
        assertFalse(file.exists());

        CFDICertificacion mixed = new CFDICertificacion();
        mixed.setStatus(Integer.valueOf(200));
        mixed.setResultados(new CFDIResultadoCertificacion[] {stamped(200), stamped(400)});
        file = folder.newFile();
        controller.log(file, mixed);
        assertTrue(file.exists());
    }

    @Test
    public void aNullStampingResultKeepsTheFileAndTheOthersAreWritten() throws Exception {
        HashMap config = new HashMap();
        config.put("PDF_DIRECTORY", folder.newFolder("timbrados").getPath());
        ERPClientApp app = ERPClientApp.getApplication();
        app.clientController = new ERPClientController(null, config, false);
        CFDIResultadoCertificacion ok = stamped(200);
        ok.setCfdiTimbrado("<timbrado/>".getBytes("UTF-8"));
        CFDICertificacion response = new CFDICertificacion();
        response.setStatus(Integer.valueOf(200));
        // The null entry keeps the file after log, yet sendCompleted still writes the other
        // result's stamped XML into PDF_DIRECTORY under the sent file's name.
        response.setResultados(new CFDIResultadoCertificacion[] {ok, null});
        File file = folder.newFile("t.xml");
        app.log(file, response);
        assertTrue(file.exists());
        app.sendCompleted(file, response);
        assertTrue(new File(folder.getRoot(), "timbrados/t.xml").isFile());
    }

    @Test
    public void noMailWithoutSendAllowed() throws Exception {
        HashMap config = new HashMap();
        config.put("PDF_DIRECTORY", folder.getRoot().getPath());
        config.put("EMAIL_DESIGN", Long.valueOf(700001));
        ResultadoCreacion existente = result(1, 2, "[200] ya exist\u00eda");
        existente.setEmail("ana@cliente.mx");
        RespuestaCreacion response = new RespuestaCreacion();
        response.setResultadosCreacion(new ResultadoCreacion[] {existente});
        new ERPClientController(null, config, false).sendCompleted(response);
    }
}
