/*
 * Client for the WSFactura service: each method boxes its primitive arguments, packs all arguments
 * in declared order into an Object array and passes it to the base stub's invoke, which names the
 * operation in this stub's namespace. No bean classes are registered, so HashMap, HashMap arrays,
 * strings and boxed numbers use the default type mappings of Axis. Each operation's result is cast
 * to HashMap, except getDataAsXML, whose result is cast to String.
 */
package com.zenbelio.crm.ws.factura;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;

import org.apache.axis.AxisFault;

import com.zenbelio.ws.EncodedBindingStub;

/**
 * Stub SOAP (rpc/encoded) de WSFactura; cada operaci&oacute;n regresa un HashMap.
 */
public class WSFacturaSoapBindingStub extends EncodedBindingStub implements WSFacturaControllerRemote {
    /**
     * this(null) picks the one-argument Service constructor, which leaves cachedEndpoint null, so
     * createCall sets no target address from it.
     */
    public WSFacturaSoapBindingStub() throws AxisFault {
        this(null);
    }

    /**
     * beansNamespace is null and the bean array is empty, so the mapping loop in the base
     * constructor adds nothing.
     */
    public WSFacturaSoapBindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        super(endpointURL, service, "https://zenbelio.com/crm/ws/WSFactura", null, new Class[0]);
    }

    public WSFacturaSoapBindingStub(javax.xml.rpc.Service service) throws AxisFault {
        this(null, service);
    }

    public HashMap find(String token, String uuid, HashMap data) throws RemoteException {
        return (HashMap) invoke("find", new Object[] {token, uuid, data});
    }

    public HashMap getData(String token, String uuid, long seccionCuentaId, String _formateo) throws RemoteException {
        return (HashMap) invoke("getData", new Object[] {token, uuid, Long.valueOf(seccionCuentaId), _formateo});
    }

    /**
     * The order of this array is the order of the parameters on the wire; the three longs and two
     * booleans are boxed with valueOf, so they can never be sent as null.
     */
    public HashMap send(String token, String uuid, long formaId, String uuidPDF, String params, String uuidExtras, String xsltFileName, long plantillaId, boolean guardarFactura, boolean guardarXML, long tipoTimbrado) throws RemoteException {
        return (HashMap) invoke("send", new Object[] {token, uuid, Long.valueOf(formaId), uuidPDF, params, uuidExtras, xsltFileName, Long.valueOf(plantillaId), Boolean.valueOf(guardarFactura), Boolean.valueOf(guardarXML), Long.valueOf(tipoTimbrado)});
    }

    public HashMap cancelar(String token, String uuid, long seccionCuentaId, String pass) throws RemoteException {
        return (HashMap) invoke("cancelar", new Object[] {token, uuid, Long.valueOf(seccionCuentaId), pass});
    }

    public HashMap crear(String token, String uuid, HashMap header, HashMap[] detalles, HashMap datosExtras) throws RemoteException {
        return (HashMap) invoke("crear", new Object[] {token, uuid, header, detalles, datosExtras});
    }

    public String getDataAsXML(String token, String uuid, long seccionCuentaId, String _formateo) throws RemoteException {
        return (String) invoke("getDataAsXML", new Object[] {token, uuid, Long.valueOf(seccionCuentaId), _formateo});
    }

    public HashMap getPDF(String token, String uuid, long seccionCuentaId, long plantillaId, String _formateo) throws RemoteException {
        return (HashMap) invoke("getPDF", new Object[] {token, uuid, Long.valueOf(seccionCuentaId), Long.valueOf(plantillaId), _formateo});
    }

    public HashMap sendMultiple(String token, String uuids, long plantillaId, String xsltFileName, String params, boolean enviarMail, HashMap[] mails) throws RemoteException {
        return (HashMap) invoke("sendMultiple", new Object[] {token, uuids, Long.valueOf(plantillaId), xsltFileName, params, Boolean.valueOf(enviarMail), mails});
    }

    public HashMap importarMultiple(String token, String uuid, String xsltFileName) throws RemoteException {
        return (HashMap) invoke("importarMultiple", new Object[] {token, uuid, xsltFileName});
    }

    /**
     * month and year are sent as Integer objects, in that order, after token and uuid.
     */
    public HashMap reporteSAT(String token, String uuid, int month, int year) throws RemoteException {
        return (HashMap) invoke("reporteSAT", new Object[] {token, uuid, Integer.valueOf(month), Integer.valueOf(year)});
    }
}
