/*
 * Locates the WSSerieFactura web service for Axis clients and hands out
 * WSSerieFacturaSoapBindingStub instances, which implement WSSerieFacturaControllerRemote. Each
 * locator keeps two mutable fields, the endpoint address and the WSDD service name, and reads them
 * whenever a stub is built, so set them before asking for a stub. The typed getWSSerieFactura
 * methods and the JAX-RPC getPort and setEndpointAddress methods all lead to the same stub
 * constructor or address field. The typed URL factory returns null when the stub cannot be built,
 * while getPort(Class) wraps any failure in ServiceException.
 */
package com.zenbelio.crm.ws.series;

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

public class WSSerieFacturaControllerRemoteServiceLocator extends Service implements WSSerieFacturaControllerRemoteService {

    public WSSerieFacturaControllerRemoteServiceLocator() {
    }


    public WSSerieFacturaControllerRemoteServiceLocator(EngineConfiguration config) {
        super(config);
    }

    public WSSerieFacturaControllerRemoteServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }


    /**
     * Default endpoint read by getWSSerieFactura() and getPort(Class), and replaced by either
     * endpoint setter. It is parsed into a URL only when a stub is requested, so a malformed value
     * is reported then, not when it is set.
     */
    private String WSSerieFactura_address = "https://billing-portal.example/crm/ws/WSSerieFactura";

    public String getWSSerieFacturaAddress() {
        return WSSerieFactura_address;
    }

    /**
     * Given to each new stub as its port name; a later change does not reach stubs already handed
     * out, since the string is passed at creation.
     */
    private String WSSerieFacturaWSDDServiceName = "WSSerieFactura";

    public String getWSSerieFacturaWSDDServiceName() {
        return WSSerieFacturaWSDDServiceName;
    }

    public void setWSSerieFacturaWSDDServiceName(String name) {
        WSSerieFacturaWSDDServiceName = name;
    }

    /**
     * A malformed address surfaces here as a ServiceException wrapping the MalformedURLException.
     */
    public WSSerieFacturaControllerRemote getWSSerieFactura() throws ServiceException {
        URL endpoint;
        try {
            endpoint = new URL(WSSerieFactura_address);
        }
        catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getWSSerieFactura(endpoint);
    }

    /**
     * If the stub constructor throws AxisFault, the caller gets null rather than an exception and
     * must check for it.
     */
    public WSSerieFacturaControllerRemote getWSSerieFactura(URL portAddress) throws ServiceException {
        try {
            WSSerieFacturaSoapBindingStub _stub = new  WSSerieFacturaSoapBindingStub(portAddress, this);
            _stub.setPortName(getWSSerieFacturaWSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            return null;
        }
    }

    public void setWSSerieFacturaEndpointAddress(String address) {
        WSSerieFactura_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // A null interface makes isAssignableFrom throw inside the try, so it is reported as a
            // ServiceException, as are URL and stub errors. An interface not assignable to
            // WSSerieFacturaControllerRemote falls through to the exception below.
            if (WSSerieFacturaControllerRemote.class.isAssignableFrom(serviceEndpointInterface)) {
                WSSerieFacturaSoapBindingStub _stub = new WSSerieFacturaSoapBindingStub(new URL(WSSerieFactura_address), this);
                _stub.setPortName(getWSSerieFacturaWSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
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
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        // Only the local part is compared, so a QName with local part WSSerieFactura in any
        // namespace gets the typed stub.
        String inputPortName = portName.getLocalPart();
        if ("WSSerieFactura".equals(inputPortName)) {
            return getWSSerieFactura();
        }
        else  {
            // Any other port name still gets a stub chosen by interface, relabelled with the
            // caller's QName.
            Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("https://billing-portal.example/crm/ws/WSSerieFactura", "WSSerieFacturaControllerRemoteService");
    }

    private HashSet ports = null;

    public Iterator getPorts() {
        // Built on the first call and reused afterwards; it always holds the one port QName, in
        // the same namespace as getServiceName.
        if (ports == null) {
            ports = new HashSet();
            ports.add(new javax.xml.namespace.QName("https://billing-portal.example/crm/ws/WSSerieFactura", "WSSerieFactura"));
        }
        return ports.iterator();
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(String portName, String address) throws ServiceException  {
        
// The match is exact and case-sensitive; any other name leaves the address unchanged and throws.
if ("WSSerieFactura".equals(portName)) {
            setWSSerieFacturaEndpointAddress(address);
        }
else { // Unknown Port Name
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(javax.xml.namespace.QName portName, String address) throws ServiceException {
        // portName must be non-null; its namespace is ignored and only the local part selects the
        // port.
        setEndpointAddress(portName.getLocalPart(), address);
    }
}
