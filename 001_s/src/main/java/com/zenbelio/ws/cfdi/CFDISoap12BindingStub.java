/*
 * A SOAP 1.2 variant of the CFDI client; it inherits every operation and bean mapping and changes
 * only the SOAP version of each Call.
 */
package com.zenbelio.ws.cfdi;

import java.net.URL;
import java.rmi.RemoteException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.soap.SOAPConstants;

/**
 * Stub SOAP 1.2 del servicio CFDI: las mismas operaciones y tipos que el de SOAP 1.1.
 */
public class CFDISoap12BindingStub extends CFDISoap11BindingStub {

    public CFDISoap12BindingStub() throws AxisFault {
        this(null);
    }

    public CFDISoap12BindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        super(endpointURL, service);
    }

    public CFDISoap12BindingStub(javax.xml.rpc.Service service) throws AxisFault {
        super(service);
    }

    /**
     * Takes the fully configured Call from the parent and sets SOAP 1.2 on it before invoke sends
     * it.
     */
    protected Call createCall() throws RemoteException {
        Call _call = super.createCall();
        _call.setSOAPVersion(SOAPConstants.SOAP12_CONSTANTS);
        return _call;
    }
}
