/*
 * Reemplazo (stand-in) de la clase de documento de la biblioteca Asprise PDF, que ningun
 * registro sirve: solo los miembros que llama s.f.util.io.PDFReader, con el trabajo en PDFBox 2.
 */
package com.asprise.util.pdf;

import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

/** Documento PDF. */
public class ga {
	private final byte[] bytes;
	PDDocument document;
	private boolean encrypted;

	private ga(byte[] bytes) {
		this.bytes = bytes;
	}

	/** Lee el PDF; uno cifrado con contrase&ntilde;a de usuario queda sin abrir hasta a(String). */
	public static ga a(InputStream input) throws IOException {
		ga doc = new ga(IOUtils.toByteArray(input));
		try {
			doc.document = PDDocument.load(doc.bytes);
			doc.encrypted = doc.document.isEncrypted();
		} catch (InvalidPasswordException e) {
			doc.encrypted = true;
		}
		return doc;
	}

	/** Indica si el documento est&aacute; cifrado. */
	public boolean c() {
		return encrypted;
	}

	/** Descifra el documento con la contrase&ntilde;a dada. */
	public void a(String password) throws iF, IOException {
		PDDocument decrypted;
		try {
			decrypted = PDDocument.load(bytes, password);
		} catch (InvalidPasswordException e) {
			throw new iF(e.getMessage());
		}
		if (document != null) {
			document.close();
		}
		document = decrypted;
	}

	/** Nodo ra&iacute;z del &aacute;rbol de p&aacute;ginas. */
	public G b() {
		return new G(this, -1);
	}

	/** Cierra el documento. */
	public void e() throws IOException {
		if (document != null) {
			document.close();
		}
	}
}
