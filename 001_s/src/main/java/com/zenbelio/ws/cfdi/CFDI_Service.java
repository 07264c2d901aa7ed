/*
 * Extends the JAX-RPC Service with two named ports, CFDIHttpsSoap12Endpoint and
 * CFDIHttpsSoap11Endpoint, that both yield CFDIPortType. Each has an address getter and factories
 * for the default address and for a given URL.
 */
package com.zenbelio.ws.cfdi;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface CFDI_Service extends Service {
    public String getCFDIHttpsSoap12EndpointAddress();

    public CFDIPortType getCFDIHttpsSoap12Endpoint() throws ServiceException;

    public CFDIPortType getCFDIHttpsSoap12Endpoint(URL portAddress) throws ServiceException;
    public String getCFDIHttpsSoap11EndpointAddress();

    public CFDIPortType getCFDIHttpsSoap11Endpoint() throws ServiceException;

    public CFDIPortType getCFDIHttpsSoap11Endpoint(URL portAddress) throws ServiceException;
}
