/*
 * Client for the CFDI service: each operation passes its arguments by position to the base stub's
 * invoke and casts the reply to its own response bean. One namespace names both the operations and
 * the eleven bean classes, and each bean is registered under its simple class name on the first
 * call. CFDISoap12BindingStub reuses all of this and changes only the SOAP version.
 */
package com.zenbelio.ws.cfdi;

import java.net.URL;
import java.rmi.RemoteException;

import org.apache.axis.AxisFault;

import com.zenbelio.ws.EncodedBindingStub;

/**
 * Stub SOAP 1.1 (rpc/encoded) del servicio CFDI.
 */
public class CFDISoap11BindingStub extends EncodedBindingStub implements CFDIPortType {
    /**
     * Used as both the operation namespace and the beans namespace, so changing it moves every
     * operation QName and every type QName.
     */
    static final String NAMESPACE = "http://cfdi.ws.erp.f.s";

    /** Beans del servicio. */
    static final Class[] BEANS = {RespuestaBusqueda.class, ParametrosBusqueda.class, CFDI_Type.class,
            RespuestaPDF.class, SolicitudCancelacion.class, RespuestaCancelacion.class, RespuestaCFDI.class,
            RespuestaCreacion.class, ResultadoCreacion.class, RespuestaEnvio.class, Envio.class};

    /**
     * this(null) goes to the Service constructor with null, so the base creates its own Axis
     * Service and caches no endpoint.
     */
    public CFDISoap11BindingStub() throws AxisFault {
        this(null);
    }

    public CFDISoap11BindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        super(endpointURL, service, NAMESPACE, NAMESPACE, BEANS);
    }

    public CFDISoap11BindingStub(javax.xml.rpc.Service service) throws AxisFault {
        this(null, service);
    }

    public RespuestaBusqueda buscar(String usr, String pss, ParametrosBusqueda parametrosBusqueda) throws RemoteException {
        return (RespuestaBusqueda) invoke("buscar", new Object[] {usr, pss, parametrosBusqueda});
    }

    /**
     * cfdis goes as an array of CFDI_Type beans, and the reply is a RespuestaCreacion, the same
     * type that importar returns.
     */
    public RespuestaCreacion crear(String usr, String pss, CFDI_Type[] cfdis) throws RemoteException {
        return (RespuestaCreacion) invoke("crear", new Object[] {usr, pss, cfdis});
    }

    public RespuestaPDF generarPDF(String usr, String pss, Long idSerie, String folio, Long id, String uuid) throws RemoteException {
        return (RespuestaPDF) invoke("generarPDF", new Object[] {usr, pss, idSerie, folio, id, uuid});
    }

    public RespuestaCancelacion cancelar(String usr, String pss, SolicitudCancelacion[] solicitudes) throws RemoteException {
        return (RespuestaCancelacion) invoke("cancelar", new Object[] {usr, pss, solicitudes});
    }

    public RespuestaCFDI obtenerDatos(String usr, String pss, String uuid, Long idSerie, String folioFactura) throws RemoteException {
        return (RespuestaCFDI) invoke("obtenerDatos", new Object[] {usr, pss, uuid, idSerie, folioFactura});
    }

    /**
     * comprobantes is raw bytes and relaciones is a Boolean object, so null can be sent for
     * either.
     */
    public RespuestaCreacion importar(String usr, String pss, byte[] comprobantes, Boolean relaciones) throws RemoteException {
        return (RespuestaCreacion) invoke("importar", new Object[] {usr, pss, comprobantes, relaciones});
    }

    public RespuestaEnvio enviar(String usr, String pss, Long tipo, String idFactura, String textoAdicional, Boolean incluirAdjuntos, Envio[] destinatarios) throws RemoteException {
        return (RespuestaEnvio) invoke("enviar", new Object[] {usr, pss, tipo, idFactura, textoAdicional, incluirAdjuntos, destinatarios});
    }
}
