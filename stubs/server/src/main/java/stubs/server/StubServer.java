/*
 * Stand-in del servidor de facturación: escucha en 127.0.0.1:443 y 127.0.0.2:443 (HTTPS) y en
 * 127.0.0.1:80 (HTTP, el host de pruebas de timbrado) y pasa cada POST a un solo motor Axis 1
 * configurado con server-config.wsdd. El servicio se elige por la ruta; en 127.0.0.2 "CFDI" es la
 * versión del servicio que usa el cliente de línea de comandos (CFDICLI).
 */
package stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.server.AxisServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class StubServer implements HttpHandler {
    /** Nombres que cubre el certificado: todos los de stubs/hosts. */
    static final String SAN = "dns:primary-host.example,dns:secondary-host.example,dns:billing-portal.example,"
            + "dns:zenbelio.com,dns:testing.zenbelio.com,dns:timbrado.example,dns:localhost,ip:127.0.0.1,ip:127.0.0.2";

    private final AxisServer engine;
    private final HttpServer[] servers;

    /**
     * Levanta los tres puertos. datos: el archivo de cuentas; outbox: la carpeta de correos;
     * keystore: el PKCS12 del certificado (se genera con keytool si no existe).
     */
    public StubServer(File datos, File outbox, File keystore, String password) throws Exception {
        Store.set(new Store(datos, outbox));
        engine = new AxisServer(new FileProvider(StubServer.class.getResourceAsStream("/server-config.wsdd")));
        if (!keystore.exists()) {
            createKeystore(keystore, password);
        }
        SSLContext ssl = sslContext(keystore, password);
        servers = new HttpServer[] {https("127.0.0.1", ssl), https("127.0.0.2", ssl),
                HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0)};
        for (int i = 0; i < servers.length; i++) {
            servers[i].createContext("/", this);
            servers[i].start();
        }
    }

    private static HttpsServer https(String address, SSLContext ssl) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(address), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return server;
    }

    static void createKeystore(File keystore, String password) throws Exception {
        keystore.getAbsoluteFile().getParentFile().mkdirs();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stand-in billing server", "-ext", "SAN=" + SAN, "-storetype", "PKCS12",
                "-keystore", keystore.getPath(), "-storepass", password, "-keypass", password)
                .inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IOException("keytool no pudo crear " + keystore);
        }
    }

    private static SSLContext sslContext(File keystore, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keystore);
        ks.load(in, password.toCharArray());
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    public void stop() {
        for (int i = 0; i < servers.length; i++) {
            servers[i].stop(0);
        }
    }

    /** El servicio de la ruta: el último segmento hasta el primer punto. */
    static String serviceName(String path, String localAddress) {
        String name = path.replaceAll("/+$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.indexOf('.') > 0) {
            name = name.substring(0, name.indexOf('.'));
        }
        return "CFDI".equals(name) && "127.0.0.2".equals(localAddress) ? "CFDICLI" : name;
    }

    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = Store.readAll(exchange.getRequestBody());
        MessageContext mc = new MessageContext(engine);
        Message response;
        int status = 200;
        try {
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            mc.setRequestMessage(new Message(new java.io.ByteArrayInputStream(body), false, contentType, null));
            mc.setTargetService(serviceName(exchange.getRequestURI().getPath(),
                    exchange.getLocalAddress().getAddress().getHostAddress()));
            engine.invoke(mc);
            response = mc.getResponseMessage();
        } catch (AxisFault fault) {
            status = 500;
            response = new Message(fault);
        } catch (Exception e) {
            status = 500;
            response = new Message(AxisFault.makeFault(e));
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", response.getContentType(mc.getSOAPConstants()));
            exchange.sendResponseHeaders(status, 0);
            OutputStream out = exchange.getResponseBody();
            response.writeTo(out);
            out.close();
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            mc.dispose();
            exchange.close();
        }
    }

    /**
     * Argumentos opcionales: archivo de cuentas, carpeta de correos, keystore. Por omisión, desde
     * la raíz del proyecto: stubs/server/data/cuentas.xml, stubs/server/outbox y
     * stubs/server/target/keystore.p12 (contraseña changeit).
     */
    public static void main(String[] args) throws Exception {
        File datos = new File(args.length > 0 ? args[0] : "stubs/server/data/cuentas.xml");
        File outbox = new File(args.length > 1 ? args[1] : "stubs/server/outbox");
        File keystore = new File(args.length > 2 ? args[2] : "stubs/server/target/keystore.p12");
        new StubServer(datos, outbox, keystore, "changeit");
        System.out.println("Servidor stand-in escuchando en https://127.0.0.1, https://127.0.0.2 y http://127.0.0.1;"
                + " correos en " + outbox.getAbsolutePath() + "; almac\u00e9n de confianza " + keystore.getAbsolutePath());
    }
}
