/*
 * Locates the CFDI web service for Axis clients through two ports that both implement
 * CFDIPortType: CFDIHttpsSoap12Endpoint, backed by CFDISoap12BindingStub, and
 * CFDIHttpsSoap11Endpoint, backed by CFDISoap11BindingStub. Each port has its own mutable address
 * and WSDD service name, read whenever a stub for that port is built, so changes apply only to
 * stubs created afterwards. The typed getters pick a port explicitly. The generic getPort methods
 * choose by QName local part or by interface, and setEndpointAddress routes a port name to the
 * matching address field.
 */
package com.zenbelio.ws.cfdi;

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

public class CFDI_ServiceLocator extends Service implements CFDI_Service {

    public CFDI_ServiceLocator() {
    }


    public CFDI_ServiceLocator(EngineConfiguration config) {
        super(config);
    }

    public CFDI_ServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }


    /**
     * Default address for the Soap12 port, read by its no-argument getter and by getPort(Class).
     * It is parsed into a URL only when a stub is requested, so a malformed value fails then, as a
     * ServiceException.
     */
    private String CFDIHttpsSoap12Endpoint_address = "https://billing-portal.example/ws/services/CFDI.CFDIHttpsSoap12Endpoint/";

    public String getCFDIHttpsSoap12EndpointAddress() {
        return CFDIHttpsSoap12Endpoint_address;
    }

    /**
     * Passed to each Soap12 stub as its port name at creation; changing it leaves existing stubs
     * untouched.
     */
    private String CFDIHttpsSoap12EndpointWSDDServiceName = "CFDIHttpsSoap12Endpoint";

    public String getCFDIHttpsSoap12EndpointWSDDServiceName() {
        return CFDIHttpsSoap12EndpointWSDDServiceName;
    }

    public void setCFDIHttpsSoap12EndpointWSDDServiceName(String name) {
        CFDIHttpsSoap12EndpointWSDDServiceName = name;
    }

    public CFDIPortType getCFDIHttpsSoap12Endpoint() throws ServiceException {
        URL endpoint;
        try {
            endpoint = new URL(CFDIHttpsSoap12Endpoint_address);
        }
        catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getCFDIHttpsSoap12Endpoint(endpoint);
    }

    /**
     * Returns null instead of throwing when the CFDISoap12BindingStub constructor raises
     * AxisFault, so callers must check the result.
     */
    public CFDIPortType getCFDIHttpsSoap12Endpoint(URL portAddress) throws ServiceException {
        try {
            CFDISoap12BindingStub _stub = new  CFDISoap12BindingStub(portAddress, this);
            _stub.setPortName(getCFDIHttpsSoap12EndpointWSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            return null;
        }
    }

    public void setCFDIHttpsSoap12EndpointEndpointAddress(String address) {
        CFDIHttpsSoap12Endpoint_address = address;
    }

    /**
     * Default address for the Soap11 port, kept apart from the Soap12 one, so redirecting one port
     * leaves the other where it was.
     */
    private String CFDIHttpsSoap11Endpoint_address = "https://billing-portal.example/ws/services/CFDI.CFDIHttpsSoap11Endpoint/";

    public String getCFDIHttpsSoap11EndpointAddress() {
        return CFDIHttpsSoap11Endpoint_address;
    }

    private String CFDIHttpsSoap11EndpointWSDDServiceName = "CFDIHttpsSoap11Endpoint";

    public String getCFDIHttpsSoap11EndpointWSDDServiceName() {
        return CFDIHttpsSoap11EndpointWSDDServiceName;
    }

    public void setCFDIHttpsSoap11EndpointWSDDServiceName(String name) {
        CFDIHttpsSoap11EndpointWSDDServiceName = name;
    }

    public CFDIPortType getCFDIHttpsSoap11Endpoint() throws ServiceException {
        URL endpoint;
        try {
            endpoint = new URL(CFDIHttpsSoap11Endpoint_address);
        }
        catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getCFDIHttpsSoap11Endpoint(endpoint);
    }

    /**
     * Returns null, like the Soap12 factory, when building the CFDISoap11BindingStub fails with
     * AxisFault.
     */
    public CFDIPortType getCFDIHttpsSoap11Endpoint(URL portAddress) throws ServiceException {
        try {
            CFDISoap11BindingStub _stub = new  CFDISoap11BindingStub(portAddress, this);
            _stub.setPortName(getCFDIHttpsSoap11EndpointWSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            return null;
        }
    }

    public void setCFDIHttpsSoap11EndpointEndpointAddress(String address) {
        CFDIHttpsSoap11Endpoint_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // Any interface assignable to CFDIPortType gets a Soap12 stub at the current Soap12
            // address, named with the Soap12 WSDD service name. A null interface or a bad URL
            // throws inside the try and comes back as ServiceException.
            if (CFDIPortType.class.isAssignableFrom(serviceEndpointInterface)) {
                CFDISoap12BindingStub _stub = new CFDISoap12BindingStub(new URL(CFDIHttpsSoap12Endpoint_address), this);
                _stub.setPortName(getCFDIHttpsSoap12EndpointWSDDServiceName());
                return _stub;
            }
            if (CFDIPortType.class.isAssignableFrom(serviceEndpointInterface)) {
                CFDISoap11BindingStub _stub = new CFDISoap11BindingStub(new URL(CFDIHttpsSoap11Endpoint_address), this);
                _stub.setPortName(getCFDIHttpsSoap11EndpointWSDDServiceName());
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
        // Only the local part matters, so QName("x", "CFDIHttpsSoap11Endpoint") yields a Soap11
        // stub whatever the namespace.
        String inputPortName = portName.getLocalPart();
        if ("CFDIHttpsSoap12Endpoint".equals(inputPortName)) {
            return getCFDIHttpsSoap12Endpoint();
        }
        else if ("CFDIHttpsSoap11Endpoint".equals(inputPortName)) {
            return getCFDIHttpsSoap11Endpoint();
        }
        else  {
            // Any other name, for example a local part "Other" with CFDIPortType.class, gets the
            // stub chosen by interface, which is a Soap12 stub renamed to the caller's QName.
            Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        // A new QName is built on each call, in the same namespace as the two ports listed by
        // getPorts.
        return new QName("http://cfdi.ws.erp.f.s", "CFDI");
    }

    private HashSet ports = null;

    public Iterator getPorts() {
        // Filled on the first call with both port QNames and reused afterwards, so iteration order
        // follows the HashSet.
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("http://cfdi.ws.erp.f.s", "CFDIHttpsSoap12Endpoint"));
            ports.add(new QName("http://cfdi.ws.erp.f.s", "CFDIHttpsSoap11Endpoint"));
        }
        return ports.iterator();
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(String portName, String address) throws ServiceException {
        
// Exact, case-sensitive match on the two port names; anything else changes neither address and
// throws.
if ("CFDIHttpsSoap12Endpoint".equals(portName)) {
            setCFDIHttpsSoap12EndpointEndpointAddress(address);
        }
        else if ("CFDIHttpsSoap11Endpoint".equals(portName)) {
            setCFDIHttpsSoap11EndpointEndpointAddress(address);
        }
        else { // Unknown Port Name
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(QName portName, String address) throws ServiceException {
        // portName must be non-null; its namespace is dropped and the local part picks the port.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
