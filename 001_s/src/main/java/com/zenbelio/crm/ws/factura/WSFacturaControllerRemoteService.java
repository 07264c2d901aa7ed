/*
 * JAX-RPC service contract that exposes the WSFactura port: its default address, and proxies at
 * that address or a given URL.
 */
package com.zenbelio.crm.ws.factura;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface WSFacturaControllerRemoteService extends Service {
    public String getWSFacturaAddress();

    public WSFacturaControllerRemote getWSFactura() throws ServiceException;

    public WSFacturaControllerRemote getWSFactura(URL portAddress) throws ServiceException;
}
