/*
 * Declares seven remote operations of a CFDI service. Each takes usr and pss first, then
 * operation-specific arguments drawn from this package's request types, such as
 * ParametrosBusqueda, CFDI_Type arrays and SolicitudCancelacion arrays. Both crear and importar
 * return RespuestaCreacion; importar takes raw bytes and a Boolean flag instead of CFDI_Type
 * objects. Every method may throw RemoteException.
 */
package com.zenbelio.ws.cfdi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface CFDIPortType extends Remote {
    public RespuestaBusqueda buscar(String usr, String pss, ParametrosBusqueda parametrosBusqueda) throws RemoteException;
    public RespuestaCreacion crear(String usr, String pss, CFDI_Type[] cfdis) throws RemoteException;
    public RespuestaPDF generarPDF(String usr, String pss, Long idSerie, String folio, Long id, String uuid) throws RemoteException;
    public RespuestaCancelacion cancelar(String usr, String pss, SolicitudCancelacion[] solicitudes) throws RemoteException;
    public RespuestaCFDI obtenerDatos(String usr, String pss, String uuid, Long idSerie, String folioFactura) throws RemoteException;
    public RespuestaCreacion importar(String usr, String pss, byte[] comprobantes, Boolean relaciones) throws RemoteException;
    public RespuestaEnvio enviar(String usr, String pss, Long tipo, String idFactura, String textoAdicional, Boolean incluirAdjuntos, Envio[] destinatarios) throws RemoteException;
}
