/*
 * Builds client-side Axis proxies for the single WSFactura port. The endpoint address and the WSDD
 * port name are mutable fields of each instance. Every getWSFactura or getPort call reads them at
 * that moment and creates a fresh WSFacturaSoapBindingStub bound to this service, so a changed
 * address affects only stubs made afterwards. Lookups by interface class, by QName or by port-name
 * string all end in that same stub construction.
 */
package com.zenbelio.crm.ws.factura;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

public class WSFacturaControllerRemoteServiceLocator extends Service implements WSFacturaControllerRemoteService {

    public WSFacturaControllerRemoteServiceLocator() {
    }


    public WSFacturaControllerRemoteServiceLocator(EngineConfiguration config) {
        super(config);
    }

    public WSFacturaControllerRemoteServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for WSFactura
    private String WSFactura_address = "https://zenbelio.com/crm/ws/WSFactura";

    public String getWSFacturaAddress() {
        return WSFactura_address;
    }

    // The WSDD service name defaults to the port name.
    private String WSFacturaWSDDServiceName = "WSFactura";

    public String getWSFacturaWSDDServiceName() {
        return WSFacturaWSDDServiceName;
    }

    public void setWSFacturaWSDDServiceName(String name) {
        WSFacturaWSDDServiceName = name;
    }

    /**
     * A malformed address surfaces here as a ServiceException wrapping the MalformedURLException,
     * rather than as a null proxy.
     */
    public WSFacturaControllerRemote getWSFactura() throws ServiceException {
        URL endpoint;
        try {
            endpoint = new URL(WSFactura_address);
        } catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getWSFactura(endpoint);
    }

    /**
     * An AxisFault while building the stub yields null instead of an exception, so callers must
     * check the result.
     */
    public WSFacturaControllerRemote getWSFactura(URL portAddress) throws ServiceException {
        try {
            WSFacturaSoapBindingStub _stub = new WSFacturaSoapBindingStub(portAddress, this);
            _stub.setPortName(getWSFacturaWSDDServiceName());
            return _stub;
        } catch (AxisFault e) {
            return null;
        }
    }

    public void setWSFacturaEndpointAddress(String address) {
        WSFactura_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // isAssignableFrom accepts WSFacturaControllerRemote or any supertype of it. A null
            // argument makes this call throw, and the catch below wraps that in a
            // ServiceException.
            if (WSFacturaControllerRemote.class.isAssignableFrom(serviceEndpointInterface)) {
                WSFacturaSoapBindingStub _stub = new WSFacturaSoapBindingStub(new URL(WSFactura_address), this);
                _stub.setPortName(getWSFacturaWSDDServiceName());
                return _stub;
            }
        } catch (Throwable t) {
            // Any failure, including a malformed stored address, is rethrown as a
            // ServiceException.
            throw new ServiceException(t);
        }
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        // Without a port name, the lookup falls back to matching on the interface class alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // A local part of "WSFactura" ignores the interface argument and takes the getWSFactura()
        // path, which returns null on an AxisFault.
        if ("WSFactura".equals(inputPortName)) {
            return getWSFactura();
        }
        // For any other port name, the stub is resolved by interface class and then renamed to the
        // caller's QName. The cast relies on getPort(Class) returning an Axis Stub.
        Remote _stub = getPort(serviceEndpointInterface);
        ((Stub) _stub).setPortName(portName);
        return _stub;
    }

    public QName getServiceName() {
        return new QName("https://zenbelio.com/crm/ws/WSFactura", "WSFacturaControllerRemoteService");
    }

    /**
     * Created lazily on the first getPorts call and reused afterwards; it holds one QName.
     */
    private HashSet ports = null;

    public Iterator getPorts() {
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("https://zenbelio.com/crm/ws/WSFactura", "WSFactura"));
        }
        return ports.iterator();
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(String portName, String address) throws ServiceException {

        // Only the exact string "WSFactura" is accepted. Any other name, for example "Foo", throws
        // with the text "...Unknown PortFoo", because no space is inserted before the name.
        if ("WSFactura".equals(portName)) {
            setWSFacturaEndpointAddress(address);
        } else
        { // Unknown Port Name
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(QName portName, String address) throws ServiceException {
        // Only the local part is compared, so the QName's namespace has no effect.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
