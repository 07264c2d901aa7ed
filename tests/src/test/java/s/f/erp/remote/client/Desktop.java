package s.f.erp.remote.client;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Arranca el cliente de escritorio como lo corre un usuario (java -jar) y espera resultados. */
public class Desktop {

    static final File STUBS = new File(System.getProperty("stubs.dir")).getAbsoluteFile();

    /** El cliente en dir, con las opciones de la JVM que pide el README; salida en dir/salida.log. */
    static Process start(File dir, String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
                "-Djdk.net.hosts.file=" + new File(STUBS, "hosts"),
                "-Djavax.net.ssl.trustStore=" + new File("keystore.p12").getAbsolutePath(),
                "-Djavax.net.ssl.trustStorePassword=changeit", "-jar", System.getProperty("erp.jar")));
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "salida.log")).start();
    }

    /** Corre el cliente hasta que termine y regresa su salida. */
    static String run(File dir, String... args) throws Exception {
        Process p = start(dir, args);
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("el cliente no termin\u00f3: " + Arrays.asList(args));
        }
        return output(dir);
    }

    static String output(File dir) throws Exception {
        return new String(Files.readAllBytes(new File(dir, "salida.log").toPath()), "UTF-8");
    }

    /** Espera hasta 30 s a que la condición se cumpla. */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call().booleanValue()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no ocurri\u00f3: " + what);
            }
            Thread.sleep(200);
        }
    }

    static File write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /** Un config.xml con la carpeta entrada vigilada cada segundo y la descarga en descargas. */
    static File config(File dir, String extra) throws Exception {
        new File(dir, "entrada").mkdirs();
        new File(dir, "descargas").mkdirs();
        return write(new File(dir, "config.xml"), "<config><login user='demo' password='demo123'/>"
                + "<watch directory='" + new File(dir, "entrada") + "' interval='1' delayToSend='1' fileExtension='xml'/>"
                + "<log directory='" + dir + "' dateFormat='yyyy-MM-dd HH:mm:ss' fileNameFormat='yyyy-MM-dd'/>" + extra + "</config>");
    }

    static String comprobante(String serie, String folio, String email) {
        return "<cfdi:Comprobante xmlns:cfdi='http://www.sat.gob.mx/cfd/3' Serie='" + serie + "'"
                + (folio != null ? " Folio='" + folio + "'" : "") + " Total='10.00'>"
                + (email != null ? "<cfdi:Receptor email='" + email + "'/>" : "") + "</cfdi:Comprobante>";
    }

    static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }
}
