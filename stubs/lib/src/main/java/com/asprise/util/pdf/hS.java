/*
 * Reemplazo (stand-in) del extractor de texto de la biblioteca Asprise PDF: solo los miembros que
 * llama s.f.util.io.PDFReader, con el trabajo en PDFTextStripper de PDFBox 2.
 */
package com.asprise.util.pdf;

import java.io.IOException;
import java.io.Writer;

import org.apache.pdfbox.text.PDFTextStripper;

/** Extrae el texto de un rango de p&aacute;ginas (1 es la primera). */
public class hS {
	private final PDFTextStripper stripper;

	public hS() throws IOException {
		stripper = new PDFTextStripper();
	}

	/** Primera p&aacute;gina del rango. */
	public void a(int startPage) {
		stripper.setStartPage(startPage);
	}

	/** &Uacute;ltima p&aacute;gina del rango. */
	public void b(int endPage) {
		stripper.setEndPage(endPage);
	}

	/** Escribe el texto del rango. */
	public void a(ga document, Writer writer) throws IOException {
		stripper.writeText(document.document, writer);
	}
}
