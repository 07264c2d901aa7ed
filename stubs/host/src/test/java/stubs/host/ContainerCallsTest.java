/*
 * Runs SFMailer, DBHelper and CacheHandler against the in-memory host that HostExample.start
 * brings up once for the whole class and stops afterwards. The tests check plain and zipped
 * attachments, the error messages, reuse and release of a connection, and the handling of cache
 * paths with or without slashes.
 */
package stubs.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.zip.ZipInputStream;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.naming.InitialContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;

import s.f.util.RemoteAppException;
import s.f.util.cache.CacheHandler;
import s.f.util.mail.SFMailer;
import s.f.util.sql.DBHelper;

/** SFMailer, DBHelper y CacheHandler con el host de HostExample. */
public class ContainerCallsTest {
    static GreenMail smtp;

    @BeforeClass
    public static void start() throws Exception {
        smtp = HostExample.start();
    }

    @AfterClass
    public static void stop() {
        smtp.stop();
    }

    private static Hashtable correo() throws Exception {
        Hashtable params = new Hashtable();
        params.put("FROM", "facturacion@empresa.mx");
        params.put("TO", "cliente@empresa.mx");
        params.put("SUBJECT", "Factura A-1");
        params.put("MENSAJE", "<b>Gracias</b>");
        params.put("ADJUNTOS", new ArrayList(Arrays.asList(HostExample.adjunto("CFD-1A.xml", "<Comprobante/>", "text/xml"),
                HostExample.adjunto("CFD-1A.txt", "texto", "text/plain"))));
        return params;
    }

    @Test
    public void sendMailWithAttachmentsZippedOrNot() throws Exception {
        // All tests share one SMTP server, so mail sent earlier is purged first; otherwise the
        // count of exactly two received messages would not hold.
        smtp.purgeEmailFromAllMailboxes();
        SFMailer.sendMail(correo(), true, false);
        SFMailer.sendMail(correo(), false, true);
        MimeMessage[] received = smtp.getReceivedMessages();
        assertEquals(2, received.length);
        Multipart plain = (Multipart) received[0].getContent();
        assertEquals(3, plain.getCount());
        assertTrue(plain.getBodyPart(0).isMimeType("text/html"));
        assertEquals("CFD-1A.xml", plain.getBodyPart(1).getFileName());
        assertEquals("<Comprobante/>", plain.getBodyPart(1).getContent());

        Multipart zipped = (Multipart) received[1].getContent();
        assertEquals(2, zipped.getCount());
        assertEquals("Adjuntos.zip", zipped.getBodyPart(1).getFileName());
        ZipInputStream zip = new ZipInputStream(zipped.getBodyPart(1).getInputStream());
        assertEquals("CFD-1A.xml", zip.getNextEntry().getName());
        assertEquals("CFD-1A.txt", zip.getNextEntry().getName());
    }

    @Test
    public void sendMailErrors() throws Exception {
        Hashtable params = correo();
        params.put("SESSION", "mail/Otra");
        try {
            SFMailer.sendMail(params, false, false);
            fail();
        } catch (RemoteAppException e) {
            assertEquals("No se pudo obtener la sesi\u00f3n de correo.", e.getMessage());
        }
        params = correo();
        params.put("TO", Integer.valueOf(7));
        try {
            SFMailer.sendMail(params, false, false);
            fail();
        } catch (RemoteAppException e) {
            assertEquals("Error al leer las direcciones de envio", e.getMessage());
        }
    }

    @Test
    public void connectionsFromTheDataSource() throws Exception {
        Connection conn = DBHelper.makeDBConnection(null, HostExample.DATABASE);
        assertFalse(conn.isClosed());
        assertSame(conn, DBHelper.makeDBConnection(conn, HostExample.DATABASE));
        assertNull(DBHelper.releaseDBConnection(conn));
        assertTrue(conn.isClosed());
        try {
            DBHelper.makeDBConnection(null, "jdbc/noExiste");
            fail();
        } catch (SQLException e) {
            assertEquals("No se encontr\u00f3 el origen de datos en el directorio JNDI.", e.getMessage());
        }
    }

    @Test
    public void cacheOnTheContainersCacheManager() throws Exception {
        assertTrue(CacheHandler.put("/clientes/A", "rfc", "XAXX010101000"));
        CacheHandler.put("/clientes/A/", "nombre", "Publico");
        assertEquals("XAXX010101000", CacheHandler.get("clientes/A", "rfc"));
        assertTrue(CacheHandler.exist("/clientes/A", "nombre"));
        assertEquals(2, CacheHandler.getAllKeysFromCache("/clientes/A").size());
        CacheHandler.remove("/clientes/A", "rfc");
        assertFalse(CacheHandler.exist("/clientes/A", "rfc"));
        assertNull(CacheHandler.get("/clientes/B", "rfc"));

        InitialContext ctx = new InitialContext();
        Object manager = ctx.lookup("/sf");
        // The cache manager is unbound so that CacheHandler's lookup fails, and it is bound again
        // in finally so that later tests still find it.
        ctx.unbind("/sf");
        try {
            CacheHandler.get("/clientes/A", "nombre");
            fail();
        } catch (RemoteAppException e) {
            assertEquals("No se puede crear el objeto cache.", e.getMessage());
        } finally {
            ctx.rebind("/sf", manager);
        }
    }
}
