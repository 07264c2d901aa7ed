/*
 * Client-side remote contract for WSReporteDiseno: each call takes a token and uuid and returns an
 * untyped HashMap.
 */
package com.zenbelio.crm.ws.reportes;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;

public interface WSReporteDisenoControllerRemote extends Remote {
    public HashMap buscaReportePorSeccion(String token, String uuid, Long sc) throws RemoteException;

    public HashMap getDisenoReporte(String token, String uuid, Long disenoId) throws RemoteException;
}
