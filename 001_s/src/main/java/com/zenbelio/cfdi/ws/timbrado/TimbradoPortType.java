package com.zenbelio.cfdi.ws.timbrado;

import java.rmi.Remote;
import java.rmi.RemoteException;

import com.zenbelio.cfdi.ws.timbrado.xsd.CFDICertificacion;

/**
 * Puerto del servicio de timbrado: recibe el XML (o un ZIP cuando zip es verdadero) y regresa un
 * resultado por comprobante.
 */
public interface TimbradoPortType extends Remote {
    public CFDICertificacion timbrar(String usuario, String password, byte[] cfdi, Boolean zip) throws RemoteException;
}
