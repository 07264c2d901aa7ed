/*
 * Declares four remote operations. Each takes usr and pss strings first, two also take a serie
 * string, and all return a raw HashMap and may throw RemoteException.
 */
package com.zenbelio.crm.ws.series;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;

public interface WSSerieFacturaControllerRemote extends Remote {
    public HashMap buscaActivas(String usr, String pss) throws RemoteException;

    public HashMap buscaActivasPermisoCrear(String usr, String pss) throws RemoteException;

    public HashMap getDataSerieActiva(String usr, String pss, String serie) throws RemoteException;

    public HashMap buscaDisenosAsociados(String usr, String pss, String serie) throws RemoteException;
}
