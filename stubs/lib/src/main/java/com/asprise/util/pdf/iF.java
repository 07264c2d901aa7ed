/*
 * Reemplazo (stand-in) de la excepcion de contrasena invalida de la biblioteca Asprise PDF.
 */
package com.asprise.util.pdf;

/** Contrase&ntilde;a no v&aacute;lida. */
public class iF extends Exception {
	private static final long serialVersionUID = 1L;

	public iF(String message) {
		super(message);
	}
}
