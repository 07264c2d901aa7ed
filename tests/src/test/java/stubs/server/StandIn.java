package stubs.server;

import java.io.File;

/** Arranca una vez por JVM el servidor stand-in con los datos de stubs/server. */
public class StandIn {
    private static StubServer server;

    public static synchronized void start() throws Exception {
        if (server == null) {
            File stubs = new File(System.getProperty("stubs.dir"));
            server = new StubServer(new File(stubs, "server/data/cuentas.xml"), outbox(),
                    new File("keystore.p12"), "changeit");
        }
    }

    public static File outbox() {
        return new File("outbox").getAbsoluteFile();
    }
}
