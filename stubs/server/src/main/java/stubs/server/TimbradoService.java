/*
 * Stand-in del servicio Timbrado: regresa cada Comprobante con su TimbreFiscalDigital.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.zenbelio.cfdi.ws.timbrado.xsd.CFDICertificacion;
import com.zenbelio.cfdi.ws.timbrado.xsd.CFDIResultadoCertificacion;

public class TimbradoService {

    public CFDICertificacion timbrar(String usuario, String password, byte[] cfdi, Boolean zip) throws Exception {
        CFDICertificacion respuesta = new CFDICertificacion();
        List<CFDIResultadoCertificacion> resultados = new ArrayList<CFDIResultadoCertificacion>();
        if (Store.get().login(usuario, password) == null) {
            respuesta.setStatus(Integer.valueOf(401));
            respuesta.setMensaje(CFDIService.LOGIN_ERROR);
        } else {
            List<Store.Archivo> archivos = Store.archivos(cfdi, Boolean.TRUE.equals(zip));
            for (int i = 0; i < archivos.size(); i++) {
                CFDIResultadoCertificacion r = new CFDIResultadoCertificacion();
                try {
                    String uuid = UUID.randomUUID().toString().toUpperCase();
                    r.setCfdiTimbrado(Store.timbrar(archivos.get(i).contenido, uuid));
                    r.setUuid(uuid);
                    r.setStatus(Integer.valueOf(200));
                    r.setMensaje("Comprobante timbrado");
                } catch (Exception e) {
                    r.setStatus(Integer.valueOf(400));
                    r.setMensaje("[400] " + archivos.get(i).nombre + ": " + e.getMessage());
                }
                resultados.add(r);
            }
            respuesta.setStatus(Integer.valueOf(200));
            respuesta.setMensaje("Proceso de timbrado terminado");
        }
        respuesta.setResultados(resultados.toArray(new CFDIResultadoCertificacion[resultados.size()]));
        return respuesta;
    }
}
