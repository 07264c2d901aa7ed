/*
 * Reemplazo (stand-in) del objeto de seguridad de la biblioteca Asprise PDF: la contrasena que
 * lee s.f.util.io.PDFReader.
 */
package com.asprise.util.pdf;

/** Objeto de seguridad: la contrase&ntilde;a con la que se abre un PDF cifrado. */
public class gq {
	public String b;

	public gq(String password) {
		this.b = password;
	}
}
