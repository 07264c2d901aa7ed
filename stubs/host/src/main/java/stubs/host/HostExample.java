/*
 * Stand-in del servidor de aplicaciones: hace solo la parte del host que SFMailer, DBHelper y
 * CacheHandler esperan (JNDI en memoria con simple-jndi, una sesión de correo hacia un servidor
 * SMTP GreenMail, un DataSource de HSQLDB en memoria y el CacheManager en /sf) y luego los llama.
 */
package stubs.host;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;

import javax.mail.Session;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.hsqldb.jdbc.JDBCDataSource;
import org.jboss.cache.CacheManagerImpl;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import s.f.util.cache.CacheHandler;
import s.f.util.mail.SFMailer;
import s.f.util.sql.DBHelper;

public class HostExample {
    public static final int SMTP_PORT = 3025;
    public static final String DATABASE = "jdbc/ejemplo";

    /** Arranca el SMTP y publica en JNDI la sesión de correo, el DataSource y el CacheManager. */
    public static GreenMail start() throws Exception {
        GreenMail smtp = new GreenMail(new ServerSetup(SMTP_PORT, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.osjava.sj.MemoryContextFactory");
        // With shared set to true, every InitialContext sees the same in-memory tree, so the
        // bindings made here are the ones SFMailer, DBHelper and CacheHandler find through their
        // own contexts.
        System.setProperty("org.osjava.sj.jndi.shared", "true");
        InitialContext ctx = new InitialContext();
        Properties mail = new Properties();
        mail.put("mail.smtp.host", "127.0.0.1");
        mail.put("mail.smtp.port", String.valueOf(SMTP_PORT));
        ctx.rebind("java:comp/env/mail/Session", Session.getInstance(mail));
        JDBCDataSource ds = new JDBCDataSource();
        ds.setUrl("jdbc:hsqldb:mem:ejemplo");
        ds.setUser("SA");
        ds.setPassword("");
        ctx.rebind("java:" + DATABASE, ds);
        ctx.rebind("/sf", new CacheManagerImpl());
        return smtp;
    }

    /** Un adjunto como lo espera SFMailer: NAME y ATTACHMENT con BYTES y CONTENT-TYPE. */
    public static Hashtable adjunto(String nombre, String contenido, String tipo) throws Exception {
        Hashtable attachment = new Hashtable();
        attachment.put("BYTES", contenido.getBytes("UTF-8"));
        attachment.put("CONTENT-TYPE", tipo);
        Hashtable adjunto = new Hashtable();
        adjunto.put("NAME", nombre);
        adjunto.put("ATTACHMENT", attachment);
        return adjunto;
    }

    public static void main(String[] args) throws Exception {
        GreenMail smtp = start();
        try {
            Hashtable params = new Hashtable();
            params.put("FROM", "facturacion@empresa.mx");
            params.put("TO", new String[] {"cliente@empresa.mx"});
            params.put("SUBJECT", "Comprobantes");
            params.put("MENSAJE", "Adjuntamos sus comprobantes.");
            params.put("ADJUNTOS", new ArrayList(Arrays.asList(adjunto("CFD-1A.xml", "<Comprobante/>", "text/xml"),
                    adjunto("notas.txt", "gracias", "text/plain"))));
            SFMailer.sendMail(params, false, false);
            SFMailer.sendMail(params, false, true, "CFD-1A.zip");
            for (int i = 0; i < smtp.getReceivedMessages().length; i++) {
                javax.mail.internet.MimeMessage m = smtp.getReceivedMessages()[i];
                javax.mail.Multipart partes = (javax.mail.Multipart) m.getContent();
                StringBuffer nombres = new StringBuffer();
                for (int j = 1; j < partes.getCount(); j++) {
                    nombres.append(' ').append(partes.getBodyPart(j).getFileName());
                }
                System.out.println("Correo recibido por el SMTP: " + m.getSubject() + " para "
                        + Arrays.asList(m.getAllRecipients()) + ", adjuntos:" + nombres);
            }

            Connection conn = DBHelper.makeDBConnection(null, DATABASE);
            ResultSet rs = conn.createStatement().executeQuery("VALUES CURRENT_TIMESTAMP");
            rs.next();
            System.out.println("Conexi\u00f3n a java:" + DATABASE + ": " + rs.getString(1));
            System.out.println("Conexi\u00f3n liberada: " + (DBHelper.releaseDBConnection(conn) == null && conn.isClosed()));

            CacheHandler.put("/facturas/A", "1", "CFD-1A.xml");
            CacheHandler.put("/facturas/A", "2", "CFD-2A.xml");
            System.out.println("Cache /facturas/A: " + CacheHandler.getAllKeysFromCache("/facturas/A")
                    + ", 1 = " + CacheHandler.get("/facturas/A", "1"));
            CacheHandler.remove("/facturas/A", "1");
            System.out.println("Existe 1 tras quitarlo: " + CacheHandler.exist("/facturas/A", "1"));
        } finally {
            smtp.stop();
        }
    }
}
