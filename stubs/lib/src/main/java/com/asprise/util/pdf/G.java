/*
 * Reemplazo (stand-in) del nodo de paginas de la biblioteca Asprise PDF: solo los miembros que
 * llama s.f.util.io.PDFReader, con el trabajo en PDFBox 2.
 */
package com.asprise.util.pdf;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

/** Nodo del &aacute;rbol de p&aacute;ginas: la ra&iacute;z (&iacute;ndice -1) o una p&aacute;gina. */
public class G {
	private final ga owner;
	private final int index;

	G(ga owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	/** P&aacute;ginas del documento, en orden. */
	public List d() {
		List pages = new ArrayList();
		for (int i = 0; i < owner.document.getNumberOfPages(); i++) {
			pages.add(new G(owner, i));
		}
		return pages;
	}

	/** La p&aacute;gina dibujada como imagen (72 dpi). */
	public BufferedImage l() {
		try {
			return new PDFRenderer(owner.document).renderImage(index);
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/** Medidas de la p&aacute;gina. */
	public bh f() {
		PDRectangle box = owner.document.getPage(index).getMediaBox();
		return new bh(box.getWidth(), box.getHeight());
	}
}
