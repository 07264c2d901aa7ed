/*
 * Program entry point: main creates one CFDIAccion and hands it, with the raw arguments, to CLI,
 * which does all parsing and output. The class also holds prueba, a private routine that runs the
 * four operations in turn against fixed sample values with the proxy on, and its own copy of the
 * proxy setup.
 */
package com.zenbelio.ws;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.io.IOUtils;

import s.f.erp.ws.cfdi.CFDIStub;

public class Main {

    /**
     * CLI reports its own errors on stderr, so main catches nothing.
     */
    public static void main(String[] args) {       
        CFDIAccion accion = new CFDIAccion();
        CLI cli = new CLI(args);        
        cli.parseArgs(accion);
    }    
    
    /**
     * Fetches data for one fixed UUID, folio and serie and prints the XML, cancels that same
     * document, imports a fresh temp file, then writes a PDF with design 1 to a fixed path. A
     * RemoteException from the first two calls propagates out, while RemoteException extends
     * IOException, so the last two try blocks also catch service failures, print them and carry
     * on.
     */
    private void prueba() throws RemoteException, IOException  {
        
        // The proxy properties are set first so every call that follows goes through the proxy.
        setProxy();
        
        CFDIAccion accion = new CFDIAccion();
        String usuario = "demo@cliente.example";
        String pass = "PASSWORD";
        
        Map resultado = accion.obtenerDatos(usuario, pass, "4AE9A918-63E4-4F16-9EDC-E43370395A29", 1761L, "FACTURA");
        System.out.println("Obtener datos: " + resultado);
        CFDIStub.CFDI[] comprobantes = (CFDIStub.CFDI[]) resultado.get("RESULTADO");
        for (CFDIStub.CFDI c: comprobantes) {
            InputStream is = c.getXml().getInputStream();            
            // Each XML body goes to stdout, which is left open.
            OutputStream os = System.out;
            IOUtils.copy(is, os);
        }
        
        CFDIStub.SolicitudCancelacion cancela = new CFDIStub.SolicitudCancelacion();
        cancela.setFolio(1761L);
        cancela.setSerie("FACTURA");
        cancela.setUuid("4AE9A918-63E4-4F16-9EDC-E43370395A29");
        resultado = accion.cancelar(usuario, pass, Arrays.asList(cancela));
        System.out.println("Cancelado: " + resultado);
        CFDIStub.ResultadoCancelacion[] cancelados = (CFDIStub.ResultadoCancelacion [])resultado.get("RESULTADO");
        for(CFDIStub.ResultadoCancelacion r: cancelados) {
            System.out.println(r.getMensaje());
        }
        
        try {
            // createTempFile creates the file, so importar passes its existence check and sends an
            // empty file.
            String temp = File.createTempFile("tmp", null).getPath();
            resultado = accion.importar(usuario, pass, temp, false);
            System.out.println("Importar: " + resultado);
            CFDIStub.ResultadoCreacion[] importados = (CFDIStub.ResultadoCreacion [])resultado.get("RESULTADO");
            for(CFDIStub.ResultadoCreacion r: importados) {
                if(r.getUuid() != null) {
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
        } catch (IOException ex) {
            ex.printStackTrace();
        }    
        
        try {
            
            // The stream is opened before the call, so the file is created or emptied even if the
            // PDF request then fails.
            FileOutputStream fos = new FileOutputStream(new File("/tmp/doc.pdf"));
            accion.obtenerPDF(usuario, pass, 1L, "4AE9A918-63E4-4F16-9EDC-E43370395A29", 1761L, "FACTURA", fos);
            
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        
    }
      
    /**
     * Same property setup as CLI.setProxy: host and port come from cli.proxyHost and
     * cli.proxyPort, with the same fixed fallbacks.
     */
    private static void setProxy() {
        System.setProperty("http.proxySet", "true");
        System.setProperty("http.proxyHost", System.getProperty("cli.proxyHost", "192.168.1.1"));
        System.setProperty("http.proxyPort", System.getProperty("cli.proxyPort", "3128"));
    }    
}
