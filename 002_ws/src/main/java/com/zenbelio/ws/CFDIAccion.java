/*
 * Wraps four calls to a remote CFDI web service behind the CFDIStub client: importing a file of
 * documents, cancelling a batch, fetching stored XML and rendering a PDF. Each public method
 * builds the stub's request object with user and password, creates a fresh stub for the fixed
 * endpoint in prod, sends the call and unpacks the reply. The first three return a raw Map keyed
 * ESTATUS, MENSAJE and RESULTADO, with RESULTADO holding the stub's result array. The PDF call
 * instead streams its bytes into an OutputStream the caller supplies. No state is shared between
 * calls besides the endpoint string.
 */
package com.zenbelio.ws;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

import s.f.erp.ws.cfdi.CFDIStub;

public class CFDIAccion {

    /**
     * Endpoint given to every CFDIStub created here, so changing it redirects all four operations
     * at once.
     */
    private final String prod = "https://timbrado.example/ws/services/CFDI";
    
    /**
     * Importar CFDI al repositorio del cliente
     * @param usuario ws
     * @param password 
     * @param archivoConector ruta del archivo a carga
     * @param esZip
     * @return Map
     * @throws RemoteException
     * @throws FileNotFoundException 
     */    
    public Map importar(String usuario, String password, String archivoConector, boolean esZip) throws RemoteException, FileNotFoundException {

        File archivo = new File(archivoConector);
        // The existence check runs before any network work, so a wrong path fails fast with
        // FileNotFoundException instead of a remote error.
        if (archivo.exists()) {

            CFDIStub.Importar importar = new CFDIStub.Importar();
            importar.setUsuario(usuario);
            importar.setPassword(password);            
            // The file content is wrapped, not read here; the stub pulls it from the
            // FileDataSource when it sends the request.
            DataHandler dataHandler = new DataHandler(new FileDataSource(archivoConector));
            importar.setArchivoConector(dataHandler);
            // Marks the attachment as a ZIP archive rather than a single file.
            importar.setZip(esZip);

            // A new stub is built on every call; nothing is cached between invocations.
            CFDIStub stub = new CFDIStub(prod);
            CFDIStub.ImportarResponse impResponse = stub.importar(importar);
            CFDIStub.RespuestaCreacion rc = impResponse.get_return();

            // CLI casts ESTATUS to Integer and RESULTADO to CFDIStub.ResultadoCreacion[], so these
            // keys and value types are the contract with callers.
            HashMap map = new HashMap();
            map.put("ESTATUS", rc.getEstatus());
            map.put("MENSAJE", rc.getMensaje());
            map.put("RESULTADO", rc.getResultadosCreacion());

            return map;

        } else {
            throw new FileNotFoundException("El archivo a importar no existe");
        }

    }

    /**
     * Cancelar uno o varios CFDI
     * @param usuario ws
     * @param password
     * @param solicitudes solicitudes de cancelación
     * @return Map
     * @throws RemoteException 
     */    
    public Map cancelar(String usuario, String password, List<CFDIStub.SolicitudCancelacion> solicitudes) throws RemoteException {

        CFDIStub.Cancelar cancelar = new CFDIStub.Cancelar();
        cancelar.setUsuario(usuario);
        cancelar.setPassword(password);        

        // The stub takes an array, so the list is copied into one of exactly its size; an empty
        // list sends an empty array.
        CFDIStub.SolicitudCancelacion[] array
                = solicitudes.toArray(
                        new CFDIStub.SolicitudCancelacion[solicitudes.size()]);
        cancelar.setSolicitudesCancelacion(array);        

        CFDIStub stub = new CFDIStub(prod);
        CFDIStub.CancelarResponse cancelarResponse = stub.cancelar(cancelar);
        CFDIStub.RespuestaCancelacion rc = cancelarResponse.get_return();

        HashMap map = new HashMap();
        map.put("ESTATUS", rc.getEstatus());
        map.put("MENSAJE", rc.getMensaje());
        map.put("RESULTADO", rc.getResultadosCancelacion());

        return map;
    }

    /**
     * Obtener XML del repositorio del cliente
     * @param usuario ws
     * @param password
     * @param uuid
     * @param folio opcional
     * @param serie opcional
     * @return Map
     * @throws RemoteException 
     */
    public Map obtenerDatos(String usuario, String password, String uuid, long folio, String serie) throws RemoteException {

        CFDIStub.ObtenerDatos datos = new CFDIStub.ObtenerDatos();
        datos.setUsuario(usuario);
        datos.setPassword(password);
        // uuid, folio and serie are each set only when present, so blank strings and a zero folio
        // stay unset instead of being sent; for example uuid given, folio 0 and serie null sends
        // only the uuid.
        if (StringUtils.isNotBlank(uuid)) {
            datos.setUuid(uuid);
        }
        if (folio != 0L) {
            datos.setFolio(folio);
        }
        if (StringUtils.isNotBlank(serie)) {
            datos.setSerie(serie);
        }

        CFDIStub stub = new CFDIStub(prod);
        CFDIStub.ObtenerDatosResponse datosResponse = stub.obtenerDatos(datos);
        CFDIStub.RespuestaCFDI resp = datosResponse.get_return();

        HashMap map = new HashMap();
        // RESULTADO holds CFDIStub.CFDI[]; CLI reads each element's XML through its data handler.
        map.put("RESULTADO", resp.getComprobantes());
        map.put("ESTATUS", resp.getEstatus());
        map.put("MENSAJE", resp.getMensaje());

        return map;

    }

    /**
     * Generar PDF del XML y escribir en el output OutputStream
     * @param usuario
     * @param password
     * @param diseno
     * @param uuid
     * @param folio
     * @param serie
     * @param os
     * @throws RemoteException
     * @throws IOException 
     */
    public void obtenerPDF(String usuario, String password, long diseno, String uuid, long folio, String serie, OutputStream os) throws RemoteException, IOException {

        CFDIStub.GenerarPDF pdf = new CFDIStub.GenerarPDF();
        pdf.setUsuario(usuario);
        pdf.setPassword(password);
        if (StringUtils.isNotBlank(uuid)) {
            pdf.setUuid(uuid);
        }
        if (folio != 0L) {            
            pdf.setFolio(folio);
        }
        if (StringUtils.isNotBlank(serie)) {
            pdf.setSerie(serie);
        }
        // Zero means no design was chosen, so a fixed default design number is substituted; any
        // non-zero value is passed through unchanged.
        if (diseno != 0L) {
            pdf.setDiseno(diseno);
        } else {            
            // diseño por defecto
            pdf.setDiseno(368838L);
        }

        CFDIStub stub = new CFDIStub(prod);
        CFDIStub.GenerarPDFResponse pdfResp = stub.generarPDF(pdf);
        CFDIStub.RespuestaPDF resp = pdfResp.get_return();        

        // Only status 200 counts as success; any other status becomes a RemoteException with the
        // service message, so callers see service errors and connection errors through the same
        // exception type.
        if (resp.getEstatus() == 200) {
            InputStream is = resp.getPdf().getInputStream();
            // IOUtils.copy streams the PDF into os without closing either stream, so closing os
            // stays with the caller.
            IOUtils.copy(is, os);
        } else {
            throw new RemoteException(resp.getMensaje());
        }

    }

}
