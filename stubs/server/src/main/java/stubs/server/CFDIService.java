/*
 * Stand-in del servicio CFDI que llama el cliente de escritorio (importar y enviar), sobre el
 * almacén en memoria de Store.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;

import com.zenbelio.ws.cfdi.Envio;
import com.zenbelio.ws.cfdi.RespuestaCreacion;
import com.zenbelio.ws.cfdi.RespuestaEnvio;
import com.zenbelio.ws.cfdi.ResultadoCreacion;

/**
 * Both calls log in through the shared Store and answer 401 with LOGIN_ERROR on a bad user or
 * password. importar imports each XML and reports every result under 200. enviar stops with 500 at
 * the first recipient whose invoice, email design or PDF design is missing, so messages already
 * written for earlier recipients stay written.
 */
public class CFDIService {
    static final String LOGIN_ERROR = "[401] Usuario o contrase\u00f1a incorrectos";

    public RespuestaCreacion importar(String usr, String pss, byte[] comprobantes, Boolean relaciones) throws Exception {
        Store store = Store.get();
        RespuestaCreacion respuesta = new RespuestaCreacion();
        Store.Cuenta cuenta = store.login(usr, pss);
        if (cuenta == null) {
            respuesta.setEstatus(Integer.valueOf(401));
            respuesta.setMensaje(LOGIN_ERROR);
            respuesta.setResultadosCreacion(new ResultadoCreacion[0]);
            return respuesta;
        }
        List<ResultadoCreacion> resultados = new ArrayList<ResultadoCreacion>();
        List<Store.Archivo> archivos = Store.archivos(comprobantes, Boolean.TRUE.equals(relaciones));
        for (int i = 0; i < archivos.size(); i++) {
            resultados.add(store.importar(cuenta, archivos.get(i)));
        }
        respuesta.setEstatus(Integer.valueOf(200));
        respuesta.setMensaje("[200] " + resultados.size() + " comprobante(s) procesado(s)");
        respuesta.setResultadosCreacion(resultados.toArray(new ResultadoCreacion[resultados.size()]));
        return respuesta;
    }

    public RespuestaEnvio enviar(String usr, String pss, Long tipo, String idFactura, String textoAdicional,
            Boolean incluirAdjuntos, Envio[] destinatarios) throws Exception {
        Store store = Store.get();
        RespuestaEnvio respuesta = new RespuestaEnvio();
        Store.Cuenta cuenta = store.login(usr, pss);
        if (cuenta == null) {
            respuesta.setEstatus(Integer.valueOf(401));
            respuesta.setMensaje(LOGIN_ERROR);
            return respuesta;
        }
        for (int i = 0; i < destinatarios.length; i++) {
            Envio envio = destinatarios[i];
            Store.Factura f = store.buscar(cuenta, envio.getUuid(), envio.getFolio(), envio.getSerie());
            String error = null;
            Store.Diseno pdf = null;
            if (f == null) {
                error = "No existe el comprobante " + envio.getFolio() + envio.getSerie();
            } else if (tipo == null || Store.diseno(cuenta, f.serie, tipo.longValue(), "EMAIL") == null) {
                error = "El dise\u00f1o de correo " + tipo + " no existe para la serie " + f.serie;
            } else if (envio.getDiseno() == null
                    || (pdf = Store.diseno(cuenta, f.serie, envio.getDiseno().longValue(), "PDF")) == null) {
                error = "El dise\u00f1o de PDF " + envio.getDiseno() + " no existe para la serie " + f.serie;
            }
            if (error != null) {
                respuesta.setEstatus(Integer.valueOf(500));
                respuesta.setMensaje(error);
                return respuesta;
            }
            store.correo(f, envio.getCorreos(), idFactura, textoAdicional, Store.pdf(f, pdf),
                    Boolean.TRUE.equals(incluirAdjuntos));
        }
        respuesta.setEstatus(Integer.valueOf(200));
        respuesta.setMensaje("[200] " + destinatarios.length + " mensaje(s) generado(s)");
        return respuesta;
    }
}
