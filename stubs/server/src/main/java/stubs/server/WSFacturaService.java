/*
 * Stand-in de WSFactura: el XML guardado y el PDF de una factura, en Base64.
 */
package stubs.server;

import java.util.HashMap;

import org.apache.axis.encoding.Base64;

public class WSFacturaService {

    public HashMap getData(String usuario, String password, long folio, String serie) throws Exception {
        HashMap respuesta = new HashMap();
        Store.Cuenta cuenta = Store.get().login(usuario, password);
        Store.Factura f = cuenta == null ? null : Store.get().buscar(cuenta, null, Long.valueOf(folio), serie);
        if (cuenta == null) {
            respuesta.put("ERROR", CFDIService.LOGIN_ERROR);
        } else if (f == null) {
            respuesta.put("ERROR", "No existe el comprobante " + folio + serie);
        } else {
            respuesta.put("XML", Base64.encode(f.xml));
        }
        return respuesta;
    }

    public HashMap getPDF(String usuario, String password, long diseno, long folio, String serie) throws Exception {
        HashMap respuesta = new HashMap();
        Store.Cuenta cuenta = Store.get().login(usuario, password);
        Store.Factura f = cuenta == null ? null : Store.get().buscar(cuenta, null, Long.valueOf(folio), serie);
        Store.Diseno plantilla = f == null ? null : Store.diseno(cuenta, f.serie, diseno, "PDF");
        if (cuenta == null) {
            respuesta.put("ERROR", CFDIService.LOGIN_ERROR);
        } else if (f == null) {
            respuesta.put("ERROR", "No existe el comprobante " + folio + serie);
        } else if (plantilla == null) {
            respuesta.put("ERROR", "El dise\u00f1o " + diseno + " no existe para la serie " + f.serie);
        } else {
            respuesta.put("REPORT_NAME", plantilla.nombre);
            respuesta.put("REPORT", Base64.encode(Store.pdf(f, plantilla)));
        }
        return respuesta;
    }
}
