/*
 * JAX-RPC service contract exposing the WSReporteDiseno port: its default address, plus proxies at
 * that address or a caller-supplied URL.
 */
package com.zenbelio.crm.ws.reportes;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface WSReporteDisenoControllerRemoteService extends Service {
    public String getWSReporteDisenoAddress();

    public WSReporteDisenoControllerRemote getWSReporteDiseno() throws ServiceException;

    public WSReporteDisenoControllerRemote getWSReporteDiseno(URL portAddress) throws ServiceException;
}
