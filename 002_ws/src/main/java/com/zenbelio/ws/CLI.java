/*
 * Command-line front end that maps Apache Commons CLI flags onto the CFDIAccion operations and
 * prints their results. The constructor stores the raw arguments and registers every option;
 * parseArgs then parses them, optionally turns on a JVM-wide HTTP proxy, and runs at most one
 * operation, picked in the fixed order import, cancel, download, PDF. Each branch checks its
 * required flags, prints usage examples when they are missing, and otherwise turns the returned
 * Map or stream into console or file output. Errors are reported on stderr and not rethrown, so
 * the process ends normally even when a call fails.
 */
package com.zenbelio.ws;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import s.f.erp.ws.cfdi.CFDIStub;

public class CLI {

    private String[] args;
    /**
     * Built once in loadOptions and used both by the parser and by the help text.
     */
    private Options options;

    public CLI(String[] args) {
        this.args = args;
        loadOptions();
    }

    /**
     * Options added with false are plain switches that select an action or toggle proxy and ZIP;
     * those with true take a value. BasicParser looks up each token whole after stripping hyphens,
     * so multi-letter short names such as -im, -id, -di and -pr reach their own options.
     */
    private void loadOptions() {
        options = new Options();
        options.addOption("h", "help", false, "Mostrar ayuda");
        options.addOption("im", "importar", false, "Recibe datos para importarlos a uno o varios comprobantes, es necesario usuario, password, archivo de entrada, y true/false si es ZIP");
        options.addOption("c", "cancelar", false, "Cancela uno o varios CFDI, es necesario usuario, password");
        options.addOption("d", "descargar", false, "Imprime un CFDI");
        options.addOption("pdf", "pdf", false, "Regresa la representación impresa de un CFDI en formato PDF");
        options.addOption("pr", "proxy", false, "Habilita el envio de información por el proxy interno");
        options.addOption("i", "input", true, "archivo de entrada");
        options.addOption("o", "output", true, "archivo de salida");
        options.addOption("u", "usuario", true, "Usuario");
        options.addOption("p", "password", true, "Contraseña");
        options.addOption("id", "uuid", true, "UUID");
        options.addOption("f", "folio", true, "(Opcional) Folio");
        options.addOption("s", "serie", true, "(Opcional) Serie");
        options.addOption("z", "zip", false, "¿Es ZIP?");
        options.addOption("di", "diseno", true, "número de diseño");
    }

    public void parseArgs(CFDIAccion accion) {
        CommandLineParser parser = new BasicParser();
        CommandLine cmd = null;
        try {
            cmd = parser.parse(options, args);
            // The root log4j level is switched off only after a successful parse and stays off for
            // the rest of the process, so only the println output below reaches the console.
            Logger.getRootLogger().setLevel(Level.OFF);
            // Help wins over every other flag; nothing else runs when -h is present.
            if (cmd.hasOption('h')) {
                help();
            } else {
                // The proxy is set as system properties before any call, so it applies to every
                // HTTP connection made afterwards in this process.
                if (cmd.hasOption("pr")) {
                    setProxy();
                }

                // The action flags form an else-if chain: if several are given only the first of
                // import, cancel, download, PDF runs, and with none of them the method does
                // nothing.
                if (cmd.hasOption("im")) {
                    // User, password and input file are mandatory; the ZIP switch is optional and
                    // defaults to false.
                    if (cmd.hasOption("u") && cmd.hasOption("p") && cmd.hasOption("i")) {
                        String usuario = cmd.getOptionValue("u");
                        String pass = cmd.getOptionValue("p");
                        String archivo = cmd.getOptionValue("i");
                        boolean zip = false;
                        if (cmd.hasOption("z")) {
                            zip = true;
                        }
                        try {
                            Map map = accion.importar(usuario, pass, archivo, zip);
                            // ESTATUS is unboxed straight from the map; 200 is the only value
                            // treated as success.
                            int estatus = (Integer) map.get("ESTATUS");
                            if (estatus == 200) {
                                CFDIStub.ResultadoCreacion[] rc = (CFDIStub.ResultadoCreacion[]) map.get("RESULTADO");
                                for (CFDIStub.ResultadoCreacion r : rc) {
                                    // Results with a null UUID get only their message printed; the
                                    // others get the full block of fields and a separator line.
                                    if (r.getUuid() != null) {
                                        System.out.println("Importacion: " + archivo);
                                        System.out.println("UUID: " + r.getUuid());
                                        System.out.println("Folio: " + r.getFolio());
                                        System.out.println("Serie: " + r.getSerie());
                                        System.out.println("Estatus: " + r.getEstatus());
                                        System.out.println("Email: " + r.getEmail());
                                        System.out.println("Mensaje: " + r.getMensaje());
                                        System.out.println("------------------------------------------------");
                                    } else {
                                        System.out.println(r.getMensaje());
                                    }
                                }
                            } else {
                                System.out.println("Error al importar, " + map.get("MENSAJE"));
                            }
                        } catch (RemoteException ex) {
                            System.err.println("Error al conectar con el servicio web");
                            System.err.println(ex.getMessage());
                        } catch (FileNotFoundException ex) {
                            // This message comes from the existence check on the input path in
                            // CFDIAccion.importar.
                            System.err.println(ex.getMessage());

                        }
                    } else {
                        System.out.println("Para realizar una importación es necesario usuario, password, archivo de entrada y establecer si se trata de un ZIP");
                        System.out.println("ejemplo archivo XML: -im -u usuario -p pass -i /temp/archivo.xml");
                        System.out.println("ejemplo archivo ZIP: -im -u usuario -p pass -i /temp/archivo.zip -z");
                    }

                } else if (cmd.hasOption("c")) {

                    // Cancel builds a single request from the one UUID given; folio and serie
                    // flags are not read in this branch.
                    if (cmd.hasOption("u") && cmd.hasOption("p") && cmd.hasOption("id")) {

                        String usuario = cmd.getOptionValue("u");
                        String pass = cmd.getOptionValue("p");
                        String uuid = cmd.getOptionValue("id");

                        CFDIStub.SolicitudCancelacion c = new CFDIStub.SolicitudCancelacion();
                        c.setUuid(uuid);
                        try {
                            // Arrays.asList wraps the one request, which CFDIAccion copies into a
                            // one-element array.
                            Map map = accion.cancelar(usuario, pass, Arrays.asList(c));
                            int estatus = (Integer) map.get("ESTATUS");
                            if (estatus == 200) {
                                CFDIStub.ResultadoCancelacion[] rc = (CFDIStub.ResultadoCancelacion[]) map.get("RESULTADO");
                                for (CFDIStub.ResultadoCancelacion r : rc) {
                                    System.out.println(r.getMensaje());
                                }
                            } else {
                                System.out.println("Error al cancelar, " + map.get("MENSAJE"));
                            }
                        } catch (RemoteException ex) {
                            System.err.println("Error al conectar con el servicio web");
                            System.err.println(ex.getMessage());
                        } catch (NumberFormatException ex) {
                            System.err.println("Folio debe ser número");
                            System.err.println(ex.getMessage());
                        }
                    } else {
                        System.out.println("Para realizar una cancelación es necesario usuario, password y UUID del comprobante");
                        System.out.println("ejemplo: -c -u usuario -p pass -id 4AE9A918-63E4-4F16-9EDC-E43370395A45");

                    }

                } else if (cmd.hasOption("d")) {

                    if (cmd.hasOption("u") && cmd.hasOption("p") && cmd.hasOption("id")) {

                        String usuario = cmd.getOptionValue("u");
                        String pass = cmd.getOptionValue("p");
                        String uuid = null;
                        long folio = 0L;
                        String serie = null;
                        try {
                            if (cmd.hasOption("id")) {
                                uuid = cmd.getOptionValue("id");
                            }
                            // Folio goes through Long.valueOf, so a non-numeric value throws
                            // NumberFormatException and is reported by the folio handler below.
                            if(cmd.hasOption("f")) {
                                folio = Long.valueOf(cmd.getOptionValue("f"));
                            }
                            if(cmd.hasOption("s")) {
                                serie = cmd.getOptionValue("s");
                            }
                            Map map = accion.obtenerDatos(usuario, pass, uuid, folio, serie);
                            CFDIStub.CFDI[] comprobantes = (CFDIStub.CFDI[]) map.get("RESULTADO");
                            // An empty result prints a no-results line naming the UUID and writes
                            // nothing else.
                            if (comprobantes.length > 0) {
                                // Output defaults to stdout; with -o the XML goes to that file,
                                // replacing any earlier content.
                                OutputStream os = System.out;
                                if (cmd.hasOption("o")) {
                                    os = new FileOutputStream(new File(cmd.getOptionValue("o")));
                                }
                                try {
                                    // When several documents match, their XML bodies are written
                                    // back to back into the same stream with no separator.
                                    for (CFDIStub.CFDI c : comprobantes) {
                                        InputStream is = c.getXml().getInputStream();
                                        IOUtils.copy(is, os);
                                        is.close();
                                    }
                                } finally {
                                    // stdout is left open so later console output still works;
                                    // only a file stream opened here is closed.
                                    if (os != System.out) {
                                        os.close();
                                    }
                                }
                            } else {
                                System.out.println("Sin resultados: " + uuid);
                            }
                        } catch (RemoteException ex) {
                            System.err.println("Error al conectar con el servicio web");
                            System.err.println(ex.getMessage());
                        } catch (NumberFormatException ex) {
                            System.err.println("Folio debe ser número");
                            System.err.println(ex.getMessage());
                        } catch (IOException ex) {
                            System.err.println("Error al leer los datos del servicio web");
                            System.err.println(ex.getMessage());
                        }
                    } else {
                        System.out.println("Para realizar una descarga de información es necesario usuario, password y UUID del comprobante");
                        System.out.println("ejemplo: -d -u usuario -p pass -id 4AE9A918-63E4-4F16-9EDC-E43370395A45");
                        System.out.println("folio y serie son opcionales");
                    }
                } else if (cmd.hasOption("pdf")) {
                    
                    // This branch requires an output file rather than an id; id, folio, serie and
                    // design stay null or 0 when absent, which CFDIAccion treats as unset, with a
                    // design of 0 selecting its default.
                    if (cmd.hasOption("u") && cmd.hasOption("p") && cmd.hasOption("o")) {

                        String usuario = cmd.getOptionValue("u");
                        String pass = cmd.getOptionValue("p");
                        String file = cmd.getOptionValue("o");
                        String uuid = null;
                        long dis = 0L;
                        long folio = 0L;
                        String serie = null;
                        try {
                            if (cmd.hasOption("di")) {
                                // Design and folio both go through Long.valueOf, so one
                                // NumberFormatException handler covers a bad value in either.
                                dis = Long.valueOf(cmd.getOptionValue("di"));
                            }
                            if (cmd.hasOption("id")) {
                                uuid = cmd.getOptionValue("id");
                            }                      
                            if(cmd.hasOption("f")) {
                                folio = Long.valueOf(cmd.getOptionValue("f"));
                            }
                            if(cmd.hasOption("s")) {
                                serie = cmd.getOptionValue("s");
                            }                        
                            File f = new File(file);
                            // A missing file is created first; FileOutputStream then opens it from
                            // the start, so an existing file's content is replaced.
                            if(!f.exists()) {
                                f.createNewFile();                           
                            } 
                            FileOutputStream fos = new FileOutputStream(f);                        
                            // The success line prints only if obtenerPDF returns normally; a
                            // non-200 status arrives as RemoteException and goes to the
                            // connection-error handler.
                            accion.obtenerPDF(usuario, pass, dis, uuid, folio, serie, fos);
                            System.out.println("PDF creado en: " + file);

                        } catch (RemoteException ex) {
                            System.err.println("Error al conectar con el servicio web");
                            System.err.println(ex.getMessage());
                        } catch (NumberFormatException ex) {
                            System.err.println("Folio y diseño deben ser números");
                            System.err.println(ex.getMessage());
                        } catch (IOException ex) {
                            System.err.println("Error de escritura, revise permisos");
                            System.err.println(ex.getMessage());
                        }
                    } else {
                        System.out.println("Para descargar el PDF es necesario usuario, password y UUID del comprobante");
                        System.out.println("ejemplo: -pdf -u usuario -p pass -id 4AE9A918-63E4-4F16-9EDC-E43370395A45 -o /tmp/doc.pdf");
                        System.out.println("folio, serie y diseño son opcionales");
                    }
                }
            }
        } catch (ParseException ex) {
            // Reached for an unknown flag or a value option given without its value; the help text
            // follows the error line.
            System.err.println("No se reconoce alguno de los parámetros");
            help();

        }

    }

    private void help() {
        // This prints out some help            

        HelpFormatter formater = new HelpFormatter();
        // The first argument is the command name shown in the usage line; the options listed are
        // the ones built in loadOptions.
        formater.printHelp("sf-cfdi-cli", options);
    }

    private void setProxy() {
        // Host and port come from the cli.proxyHost and cli.proxyPort system properties, which can
        // be passed with -D, and fall back to fixed defaults; http.proxyHost and http.proxyPort
        // are the standard JDK networking properties, so every HTTP connection uses them.
        System.setProperty("http.proxySet", "true");
        System.setProperty("http.proxyHost", System.getProperty("cli.proxyHost", "192.168.1.1"));
        System.setProperty("http.proxyPort", System.getProperty("cli.proxyPort", "3128"));
    }

}
