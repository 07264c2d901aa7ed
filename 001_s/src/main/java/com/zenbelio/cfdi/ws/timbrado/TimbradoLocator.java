package com.zenbelio.cfdi.ws.timbrado;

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

/**
 * Builds stubs for the single Timbrado HTTPS SOAP 1.1 port. The address and port name live on
 * each locator instance and are read every time a stub is created.
 */
public class TimbradoLocator extends Service implements Timbrado {

    public TimbradoLocator() {
    }


    public TimbradoLocator(EngineConfiguration config) {
        super(config);
    }

    public TimbradoLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }


    private String TimbradoHttpsSoap11Endpoint_address = "https://billing-portal.example/ws/services/Timbrado.TimbradoHttpsSoap11Endpoint/";

    public String getTimbradoHttpsSoap11EndpointAddress() {
        return TimbradoHttpsSoap11Endpoint_address;
    }

    private String TimbradoHttpsSoap11EndpointWSDDServiceName = "TimbradoHttpsSoap11Endpoint";

    public String getTimbradoHttpsSoap11EndpointWSDDServiceName() {
        return TimbradoHttpsSoap11EndpointWSDDServiceName;
    }

    public void setTimbradoHttpsSoap11EndpointWSDDServiceName(String name) {
        TimbradoHttpsSoap11EndpointWSDDServiceName = name;
    }

    public TimbradoPortType getTimbradoHttpsSoap11Endpoint() throws ServiceException {
        URL endpoint;
        try {
            endpoint = new URL(TimbradoHttpsSoap11Endpoint_address);
        }
        catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getTimbradoHttpsSoap11Endpoint(endpoint);
    }

    /**
     * Returns null when the stub constructor throws AxisFault.
     */
    public TimbradoPortType getTimbradoHttpsSoap11Endpoint(URL portAddress) throws ServiceException {
        try {
            TimbradoSoap11BindingStub _stub = new TimbradoSoap11BindingStub(portAddress, this);
            _stub.setPortName(getTimbradoHttpsSoap11EndpointWSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            return null;
        }
    }

    public void setTimbradoHttpsSoap11EndpointEndpointAddress(String address) {
        TimbradoHttpsSoap11Endpoint_address = address;
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            if (TimbradoPortType.class.isAssignableFrom(serviceEndpointInterface)) {
                TimbradoSoap11BindingStub _stub = new TimbradoSoap11BindingStub(new URL(TimbradoHttpsSoap11Endpoint_address), this);
                _stub.setPortName(getTimbradoHttpsSoap11EndpointWSDDServiceName());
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
        if ("TimbradoHttpsSoap11Endpoint".equals(portName.getLocalPart())) {
            return getTimbradoHttpsSoap11Endpoint();
        }
        else  {
            Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        return new QName("http://timbrado.ws.cfdi.zenbelio.com", "Timbrado");
    }

    private HashSet ports = null;

    public Iterator getPorts() {
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("http://timbrado.ws.cfdi.zenbelio.com", "TimbradoHttpsSoap11Endpoint"));
        }
        return ports.iterator();
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(String portName, String address) throws ServiceException {
        if ("TimbradoHttpsSoap11Endpoint".equals(portName)) {
            setTimbradoHttpsSoap11EndpointEndpointAddress(address);
        }
        else { // Unknown Port Name
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(QName portName, String address) throws ServiceException {
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
