/*
 * Client-side remote contract for the WSFactura SOAP operations. Every operation takes a token and
 * a uuid string first, and each one may fail with RemoteException when the remote call fails. All
 * but getDataAsXML return an untyped HashMap, so callers must know which keys the server puts in
 * it.
 */
package com.zenbelio.crm.ws.factura;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;

public interface WSFacturaControllerRemote extends Remote {
    public HashMap find(String token, String uuid, HashMap data) throws RemoteException;

    public HashMap getData(String token, String uuid, long seccionCuentaId, String _formateo) throws RemoteException;

    /**
     * The eleven arguments are positional, so callers must pass them in exactly the declared
     * order.
     */
    public HashMap send(String token, String uuid, long formaId, String uuidPDF, String params, String uuidExtras, String xsltFileName, long plantillaId, boolean guardarFactura, boolean guardarXML, long tipoTimbrado) throws RemoteException;

    public HashMap cancelar(String token, String uuid, long seccionCuentaId, String pass) throws RemoteException;

    /**
     * The header is a single map, while detalles is an array of maps.
     */
    public HashMap crear(String token, String uuid, HashMap header, HashMap[] detalles, HashMap datosExtras) throws RemoteException;

    public String getDataAsXML(String token, String uuid, long seccionCuentaId, String _formateo) throws RemoteException;

    public HashMap getPDF(String token, String uuid, long seccionCuentaId, long plantillaId, String _formateo) throws RemoteException;

    public HashMap sendMultiple(String token, String uuids, long plantillaId, String xsltFileName, String params, boolean enviarMail, HashMap[] mails) throws RemoteException;

    public HashMap importarMultiple(String token, String uuid, String xsltFileName) throws RemoteException;

    public HashMap reporteSAT(String token, String uuid, int month, int year) throws RemoteException;
}
