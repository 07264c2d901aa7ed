/*
 * Client for WSReporteDiseno: each method passes token, uuid and one Long id by position to the
 * base stub's invoke and casts the reply to HashMap. No bean mappings are registered, because the
 * bean array is empty.
 */
package com.zenbelio.crm.ws.reportes;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;

import org.apache.axis.AxisFault;

import com.zenbelio.ws.EncodedBindingStub;

/**
 * Stub SOAP (rpc/encoded) de WSReporteDiseno; cada operaci&oacute;n regresa un HashMap.
 */
public class WSReporteDisenoSoapBindingStub extends EncodedBindingStub implements WSReporteDisenoControllerRemote {
    public WSReporteDisenoSoapBindingStub() throws AxisFault {
        this(null);
    }

    public WSReporteDisenoSoapBindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        super(endpointURL, service, "https://zenbelio.com/crm/ws/WSReporteDiseno", null, new Class[0]);
    }

    public WSReporteDisenoSoapBindingStub(javax.xml.rpc.Service service) throws AxisFault {
        this(null, service);
    }

    /**
     * sc is already a Long object and goes into the array unchanged, so a null sc is sent as null.
     */
    public HashMap buscaReportePorSeccion(String token, String uuid, Long sc) throws RemoteException {
        return (HashMap) invoke("buscaReportePorSeccion", new Object[] {token, uuid, sc});
    }

    public HashMap getDisenoReporte(String token, String uuid, Long disenoId) throws RemoteException {
        return (HashMap) invoke("getDisenoReporte", new Object[] {token, uuid, disenoId});
    }
}
