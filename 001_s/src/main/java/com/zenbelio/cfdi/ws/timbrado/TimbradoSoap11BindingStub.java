/*
 * Sends timbrar calls through the shared rpc/encoded base stub, with the operation in the timbrado
 * namespace and the two result beans mapped in its xsd namespace. TimbradoLocator builds it with
 * an endpoint URL and itself as the service, and the shorter constructors pass null for whatever
 * is missing.
 */
package com.zenbelio.cfdi.ws.timbrado;

import java.net.URL;
import java.rmi.RemoteException;

import org.apache.axis.AxisFault;

import com.zenbelio.cfdi.ws.timbrado.xsd.CFDICertificacion;
import com.zenbelio.cfdi.ws.timbrado.xsd.CFDIResultadoCertificacion;
import com.zenbelio.ws.EncodedBindingStub;

/**
 * Stub SOAP 1.1 (rpc/encoded) del servicio Timbrado.
 */
public class TimbradoSoap11BindingStub extends EncodedBindingStub implements TimbradoPortType {
    /**
     * this(null) resolves to the one-argument Service constructor, so the endpoint and the service
     * are both null and the base creates its own Axis Service.
     */
    public TimbradoSoap11BindingStub() throws AxisFault {
        this(null);
    }

    public TimbradoSoap11BindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        super(endpointURL, service, "http://timbrado.ws.cfdi.zenbelio.com", "http://timbrado.ws.cfdi.zenbelio.com/xsd", new Class[] {CFDICertificacion.class, CFDIResultadoCertificacion.class});
    }

    public TimbradoSoap11BindingStub(javax.xml.rpc.Service service) throws AxisFault {
        this(null, service);
    }

    public CFDICertificacion timbrar(String usuario, String password, byte[] cfdi, Boolean zip) throws RemoteException {
        return (CFDICertificacion) invoke("timbrar", new Object[] {usuario, password, cfdi, zip});
    }
}
