/*
 * Stand-in de la versión del servicio CFDI que usa el cliente de línea de comandos
 * (https://timbrado.example, 127.0.0.2): importar, cancelar, obtenerDatos y generarPDF con los
 * beans de CFDIStub, sobre el mismo almacén y reglas que el servicio del cliente de escritorio.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.util.ByteArrayDataSource;

import s.f.erp.ws.cfdi.CFDIStub;

/**
 * Each of the four operations takes the shared Store from Store.get(), logs in with the request's
 * user and password, and on failure answers 401 with CFDIService.LOGIN_ERROR and no results or
 * PDF. importar reads the attached stream, splits it into XMLs (the entries of a ZIP when isZip is
 * true), imports each one through Store and copies the fields of every result into a CFDIStub
 * bean. cancelar and obtenerDatos find each invoice by UUID, or else by folio and serie, and still
 * answer 200 overall when one is missing. generarPDF answers 404 when the invoice or its PDF
 * design is missing.
 */
public class CFDICLIService {

    public CFDIStub.ImportarResponse importar(CFDIStub.Importar peticion) throws Exception {
        Store store = Store.get();
        CFDIStub.RespuestaCreacion respuesta = new CFDIStub.RespuestaCreacion();
        Store.Cuenta cuenta = store.login(peticion.getUsuario(), peticion.getPassword());
        List<CFDIStub.ResultadoCreacion> resultados = new ArrayList<CFDIStub.ResultadoCreacion>();
        if (cuenta == null) {
            respuesta.setEstatus(Integer.valueOf(401));
            respuesta.setMensaje(CFDIService.LOGIN_ERROR);
        } else {
            byte[] contenido = Store.readAll(peticion.getArchivoConector().getInputStream());
            List<Store.Archivo> archivos = Store.archivos(contenido, peticion.isZip());
            for (int i = 0; i < archivos.size(); i++) {
                com.zenbelio.ws.cfdi.ResultadoCreacion r = store.importar(cuenta, archivos.get(i));
                CFDIStub.ResultadoCreacion c = new CFDIStub.ResultadoCreacion();
                c.setEstatus(r.getEstatus());
                c.setOperacion(r.getOperacion());
                c.setFolio(r.getFolio());
                c.setSerie(r.getSerie());
                c.setMensaje(r.getMensaje());
                c.setEmail(r.getEmail());
                c.setUuid(r.getUuid());
                resultados.add(c);
            }
            respuesta.setEstatus(Integer.valueOf(200));
            respuesta.setMensaje("[200] " + resultados.size() + " comprobante(s) procesado(s)");
        }
        respuesta.setResultadosCreacion(resultados.toArray(new CFDIStub.ResultadoCreacion[resultados.size()]));
        CFDIStub.ImportarResponse r = new CFDIStub.ImportarResponse();
        r.set_return(respuesta);
        return r;
    }

    public CFDIStub.CancelarResponse cancelar(CFDIStub.Cancelar peticion) {
        Store store = Store.get();
        CFDIStub.RespuestaCancelacion respuesta = new CFDIStub.RespuestaCancelacion();
        Store.Cuenta cuenta = store.login(peticion.getUsuario(), peticion.getPassword());
        List<CFDIStub.ResultadoCancelacion> resultados = new ArrayList<CFDIStub.ResultadoCancelacion>();
        if (cuenta == null) {
            respuesta.setEstatus(Integer.valueOf(401));
            respuesta.setMensaje(CFDIService.LOGIN_ERROR);
        } else {
            CFDIStub.SolicitudCancelacion[] solicitudes = peticion.getSolicitudesCancelacion();
            for (int i = 0; i < solicitudes.length; i++) {
                CFDIStub.SolicitudCancelacion s = solicitudes[i];
                Store.Factura f = store.buscar(cuenta, s.getUuid(), s.getFolio(), s.getSerie());
                CFDIStub.ResultadoCancelacion r = new CFDIStub.ResultadoCancelacion();
                if (f == null) {
                    r.setUuid(s.getUuid());
                    r.setEstatus(Integer.valueOf(404));
                    r.setMensaje("[404] No existe el comprobante " + (s.getUuid() != null ? s.getUuid() : s.getFolio() + s.getSerie()));
                } else {
                    store.cancelar(f);
                    r.setUuid(f.uuid);
                    r.setEstatus(Integer.valueOf(200));
                    r.setMensaje("[200] Comprobante " + f.uuid + " cancelado");
                }
                resultados.add(r);
            }
            respuesta.setEstatus(Integer.valueOf(200));
            respuesta.setMensaje("[200] " + resultados.size() + " solicitud(es) procesada(s)");
        }
        respuesta.setResultadosCancelacion(resultados.toArray(new CFDIStub.ResultadoCancelacion[resultados.size()]));
        CFDIStub.CancelarResponse r = new CFDIStub.CancelarResponse();
        r.set_return(respuesta);
        return r;
    }

    public CFDIStub.ObtenerDatosResponse obtenerDatos(CFDIStub.ObtenerDatos peticion) {
        Store store = Store.get();
        CFDIStub.RespuestaCFDI respuesta = new CFDIStub.RespuestaCFDI();
        Store.Cuenta cuenta = store.login(peticion.getUsuario(), peticion.getPassword());
        CFDIStub.CFDI[] comprobantes = new CFDIStub.CFDI[0];
        if (cuenta == null) {
            respuesta.setEstatus(Integer.valueOf(401));
            respuesta.setMensaje(CFDIService.LOGIN_ERROR);
        } else {
            Store.Factura f = store.buscar(cuenta, peticion.getUuid(), peticion.getFolio(), peticion.getSerie());
            if (f != null) {
                CFDIStub.CFDI c = new CFDIStub.CFDI();
                c.setUuid(f.uuid);
                c.setFolio(Long.valueOf(f.folio));
                c.setSerie(f.serie);
                c.setXml(new DataHandler(new ByteArrayDataSource(f.xml, "text/xml")));
                comprobantes = new CFDIStub.CFDI[] {c};
            }
            respuesta.setEstatus(Integer.valueOf(200));
            respuesta.setMensaje("[200] " + comprobantes.length + " comprobante(s)");
        }
        respuesta.setComprobantes(comprobantes);
        CFDIStub.ObtenerDatosResponse r = new CFDIStub.ObtenerDatosResponse();
        r.set_return(respuesta);
        return r;
    }

    public CFDIStub.GenerarPDFResponse generarPDF(CFDIStub.GenerarPDF peticion) throws Exception {
        Store store = Store.get();
        CFDIStub.RespuestaPDF respuesta = new CFDIStub.RespuestaPDF();
        Store.Cuenta cuenta = store.login(peticion.getUsuario(), peticion.getPassword());
        Store.Factura f = cuenta == null ? null : store.buscar(cuenta, peticion.getUuid(), peticion.getFolio(), peticion.getSerie());
        Store.Diseno diseno = f == null || peticion.getDiseno() == null ? null
                : Store.diseno(cuenta, f.serie, peticion.getDiseno().longValue(), "PDF");
        if (cuenta == null) {
            respuesta.setEstatus(Integer.valueOf(401));
            respuesta.setMensaje(CFDIService.LOGIN_ERROR);
        } else if (f == null) {
            respuesta.setEstatus(Integer.valueOf(404));
            respuesta.setMensaje("[404] No existe el comprobante solicitado");
        } else if (diseno == null) {
            respuesta.setEstatus(Integer.valueOf(404));
            respuesta.setMensaje("[404] El dise\u00f1o " + peticion.getDiseno() + " no existe para la serie " + f.serie);
        } else {
            respuesta.setEstatus(Integer.valueOf(200));
            respuesta.setMensaje("[200] PDF generado");
            respuesta.setPdf(new DataHandler(new ByteArrayDataSource(Store.pdf(f, diseno), "application/pdf")));
        }
        CFDIStub.GenerarPDFResponse r = new CFDIStub.GenerarPDFResponse();
        r.set_return(respuesta);
        return r;
    }
}
