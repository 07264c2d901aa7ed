/*
 * Extends the JAX-RPC Service with one port. It offers the port's address string and two factories
 * for WSSerieFacturaControllerRemote, one at the default address and one at a given URL.
 */
package com.zenbelio.crm.ws.series;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface WSSerieFacturaControllerRemoteService extends Service {
    public String getWSSerieFacturaAddress();

    public WSSerieFacturaControllerRemote getWSSerieFactura() throws ServiceException;

    public WSSerieFacturaControllerRemote getWSSerieFactura(URL portAddress) throws ServiceException;
}
