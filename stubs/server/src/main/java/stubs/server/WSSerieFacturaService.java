/*
 * Stand-in de WSSerieFactura: las series de la cuenta y los diseños de cada una.
 */
package stubs.server;

import java.util.HashMap;

public class WSSerieFacturaService {

    /** SERIES: los nombres de las series activas. */
    public HashMap buscaActivas(String usr, String pss) {
        HashMap respuesta = new HashMap();
        Store.Cuenta cuenta = Store.get().login(usr, pss);
        if (cuenta == null) {
            respuesta.put("ERROR", CFDIService.LOGIN_ERROR);
        } else {
            respuesta.put("SERIES", cuenta.series.keySet().toArray(new String[0]));
        }
        return respuesta;
    }

    /** DISENOS: un mapa por diseño con ID, NOMBRE y TIPO (PDF o EMAIL). */
    public HashMap buscaDisenosAsociados(String usr, String pss, String serie) {
        HashMap respuesta = new HashMap();
        Store.Cuenta cuenta = Store.get().login(usr, pss);
        Store.Serie s = cuenta == null ? null : cuenta.series.get(serie);
        if (cuenta == null) {
            respuesta.put("ERROR", CFDIService.LOGIN_ERROR);
        } else if (s == null) {
            respuesta.put("ERROR", "La serie \"" + serie + "\" no existe en la cuenta");
        } else {
            HashMap[] disenos = new HashMap[s.disenos.size()];
            for (int i = 0; i < disenos.length; i++) {
                Store.Diseno d = s.disenos.get(i);
                disenos[i] = new HashMap();
                disenos[i].put("ID", Long.valueOf(d.id));
                disenos[i].put("NOMBRE", d.nombre);
                disenos[i].put("TIPO", d.tipo);
            }
            respuesta.put("DISENOS", disenos);
        }
        return respuesta;
    }
}
