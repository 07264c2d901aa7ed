/*
 * Client for WSSerieFactura: each operation sends usr and pss first, then serie where the
 * operation takes one, in that order, through the base stub's invoke, and casts the reply to
 * HashMap. The empty bean array means no type mappings are registered beyond the Axis defaults.
 */
package com.zenbelio.crm.ws.series;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;

import org.apache.axis.AxisFault;

import com.zenbelio.ws.EncodedBindingStub;

/**
 * Stub SOAP (rpc/encoded) de WSSerieFactura; cada operaci&oacute;n regresa un HashMap.
 */
public class WSSerieFacturaSoapBindingStub extends EncodedBindingStub implements WSSerieFacturaControllerRemote {
    /**
     * Resolves to the Service constructor with null, so the base creates a new Axis Service and
     * leaves the endpoint unset.
     */
    public WSSerieFacturaSoapBindingStub() throws AxisFault {
        this(null);
    }

    public WSSerieFacturaSoapBindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        super(endpointURL, service, "https://billing-portal.example/crm/ws/WSSerieFactura", null, new Class[0]);
    }

    public WSSerieFacturaSoapBindingStub(javax.xml.rpc.Service service) throws AxisFault {
        this(null, service);
    }

    public HashMap buscaActivas(String usr, String pss) throws RemoteException {
        return (HashMap) invoke("buscaActivas", new Object[] {usr, pss});
    }

    public HashMap buscaActivasPermisoCrear(String usr, String pss) throws RemoteException {
        return (HashMap) invoke("buscaActivasPermisoCrear", new Object[] {usr, pss});
    }

    /**
     * serie follows the credentials as the third positional parameter.
     */
    public HashMap getDataSerieActiva(String usr, String pss, String serie) throws RemoteException {
        return (HashMap) invoke("getDataSerieActiva", new Object[] {usr, pss, serie});
    }

    public HashMap buscaDisenosAsociados(String usr, String pss, String serie) throws RemoteException {
        return (HashMap) invoke("buscaDisenosAsociados", new Object[] {usr, pss, serie});
    }
}
