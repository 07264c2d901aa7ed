/*
 * JAX-RPC service contract that supplies TimbradoPortType proxies for an HTTPS SOAP 1.1 endpoint,
 * at its default address or a given URL.
 */
package com.zenbelio.cfdi.ws.timbrado;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface Timbrado extends Service {
    public String getTimbradoHttpsSoap11EndpointAddress();

    public TimbradoPortType getTimbradoHttpsSoap11Endpoint() throws ServiceException;

    public TimbradoPortType getTimbradoHttpsSoap11Endpoint(URL portAddress) throws ServiceException;
}
