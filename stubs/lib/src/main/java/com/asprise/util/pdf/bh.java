/*
 * Reemplazo (stand-in) de las medidas de pagina de la biblioteca Asprise PDF: solo los miembros
 * que llama s.f.util.io.PDFReader.
 */
package com.asprise.util.pdf;

/** Medidas de una p&aacute;gina en puntos. */
public class bh {
	private final float width;
	private final float height;

	bh(float width, float height) {
		this.width = width;
		this.height = height;
	}

	/** Ancho. */
	public float g() {
		return width;
	}

	/** Alto. */
	public float h() {
		return height;
	}
}
