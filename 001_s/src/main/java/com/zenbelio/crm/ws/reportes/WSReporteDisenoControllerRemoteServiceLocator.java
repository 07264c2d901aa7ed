/*
 * Creates client-side Axis proxies for the single WSReporteDiseno port. The endpoint address and
 * WSDD port name live in mutable per-instance fields. Each getWSReporteDiseno or getPort call
 * reads them at that moment and constructs a new WSReporteDisenoSoapBindingStub tied to this
 * service, so updating the address influences only stubs made later. The class, QName and
 * port-name lookups all lead to this same construction.
 */
package com.zenbelio.crm.ws.reportes;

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

public class WSReporteDisenoControllerRemoteServiceLocator extends Service implements WSReporteDisenoControllerRemoteService {

    public WSReporteDisenoControllerRemoteServiceLocator() {
    }


    public WSReporteDisenoControllerRemoteServiceLocator(EngineConfiguration config) {
        super(config);
    }

    public WSReporteDisenoControllerRemoteServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for WSReporteDiseno
    private String WSReporteDiseno_address = "https://zenbelio.com/crm/ws/WSReporteDiseno";

    public String getWSReporteDisenoAddress() {
        return WSReporteDiseno_address;
    }

    // The WSDD service name defaults to the port name.
    private String WSReporteDisenoWSDDServiceName = "WSReporteDiseno";

    public String getWSReporteDisenoWSDDServiceName() {
        return WSReporteDisenoWSDDServiceName;
    }

    public void setWSReporteDisenoWSDDServiceName(String name) {
        WSReporteDisenoWSDDServiceName = name;
    }

    /**
     * If the stored address cannot be parsed, the caller gets a ServiceException carrying the
     * MalformedURLException.
     */
    public WSReporteDisenoControllerRemote getWSReporteDiseno() throws ServiceException {
        URL endpoint;
        try {
            endpoint = new URL(WSReporteDiseno_address);
        } catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getWSReporteDiseno(endpoint);
    }

    /**
     * When the stub constructor raises AxisFault, null is returned rather than an exception, so
     * the result needs a null check.
     */
    public WSReporteDisenoControllerRemote getWSReporteDiseno(URL portAddress) throws ServiceException {
        try {
            WSReporteDisenoSoapBindingStub _stub = new WSReporteDisenoSoapBindingStub(portAddress, this);
            _stub.setPortName(getWSReporteDisenoWSDDServiceName());
            return _stub;
        } catch (AxisFault e) {
            return null;
        }
    }

    public void setWSReporteDisenoEndpointAddress(String address) {
        WSReporteDiseno_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // The test passes for WSReporteDisenoControllerRemote itself or any supertype of it. A
            // null class makes it throw, and that is wrapped below as a ServiceException.
            if (WSReporteDisenoControllerRemote.class.isAssignableFrom(serviceEndpointInterface)) {
                WSReporteDisenoSoapBindingStub _stub = new WSReporteDisenoSoapBindingStub(new URL(WSReporteDiseno_address), this);
                _stub.setPortName(getWSReporteDisenoWSDDServiceName());
                return _stub;
            }
        } catch (Throwable t) {
            // Errors such as an unparsable stored address come back as a ServiceException.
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
        // A null port name reduces the lookup to matching by interface class.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // When the local part equals "WSReporteDiseno", the interface argument is not consulted
        // and getWSReporteDiseno() decides the result, possibly null.
        if ("WSReporteDiseno".equals(inputPortName)) {
            return getWSReporteDiseno();
        }
        // Other port names get the class-resolved stub, renamed to the given QName. The cast
        // assumes getPort(Class) produced an Axis Stub.
        Remote _stub = getPort(serviceEndpointInterface);
        ((Stub) _stub).setPortName(portName);
        return _stub;
    }

    public QName getServiceName() {
        return new QName("https://zenbelio.com/crm/ws/WSReporteDiseno", "WSReporteDisenoControllerRemoteService");
    }

    /**
     * Built on the first getPorts call and kept for later calls; it contains exactly one QName.
     */
    private HashSet ports = null;

    public Iterator getPorts() {
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("https://zenbelio.com/crm/ws/WSReporteDiseno", "WSReporteDiseno"));
        }
        return ports.iterator();
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(String portName, String address) throws ServiceException {

        // The match is exact and case-sensitive. For "x", the exception text ends "...Unknown
        // Portx", since the name is appended with no separator.
        if ("WSReporteDiseno".equals(portName)) {
            setWSReporteDisenoEndpointAddress(address);
        } else
        { // Unknown Port Name
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(QName portName, String address) throws ServiceException {
        // The namespace of the QName is dropped, and only its local part selects the port.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
