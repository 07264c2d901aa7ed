package s.f.util.io;

import com.asprise.util.pdf.G;
import com.asprise.util.pdf.bh;
import com.asprise.util.pdf.ga;
import com.asprise.util.pdf.gq;
import com.asprise.util.pdf.hS;
import com.asprise.util.pdf.iF;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Utilidades para procesar archivos/streams PDF.<br>
 * <br>
 * Basada en clases de la librer&iacute;a Asprise.
 *
 */
public class PDFReader {
	/**
	 * Lifecycle flag: 0 before open(), 1 after a successful open(), 2 after close(). It only moves
	 * forward from 1 to 2, so a closed reader cannot be opened again.
	 */
	private int state;
	/**
	 * Constructors only store or open this stream; nothing is read from it until open().
	 */
	private InputStream input;
	private ga document;
	private List pages;
	private gq securityObject;
    private hS textStripper;
    
	/**
	 * Crea un nuevo PDFReader para un PDF representado por un InputStream.
	 * Este constructor supone que el PDF no est&aacute; codificado.
	 * @param inputStream
	 */
	public PDFReader(InputStream inputStream) {
		this.input = inputStream;
	}

	/**
	 * Crea un PDFReader para un File PDF. Este constructor supone que el PDF no est&aacute; codificado.
	 * @param file
	 * @throws FileNotFoundException
	 */
	public PDFReader(File file) throws FileNotFoundException {
		this.input = new FileInputStream(file);
	}

	/**
	 * Crea un PDFReader para un archivo PDF dada su ruta.
	 * El PDF no debe estar cifrado.
	 * @param path
	 * @throws FileNotFoundException
	 */
	public PDFReader(String path) throws FileNotFoundException {
		this.input = new FileInputStream(path);
	}

	/**
	 * Crea un PDFReader para un PDF representado por un arreglo de bytes.
	 * El PDF no debe estar cifrado.
	 * @param bytes
	 */
	public PDFReader(byte[] bytes) {
		this.input = new ByteArrayInputStream(bytes);
	}
	
	/**
	 * Indica si el PDF ha sido abierto con el m&eacute;todo open().
	 * @return un indicador booleano
	 */
	public boolean isOpened() {
		return state != 0;
	}
	
	/**
	 * Indica si el PDF no est&aacute; abierto: a&uacute;n no se abri&oacute; o ya fue cerrado con el m&eacute;todo close().
	 * @return un indicador booleano
	 */
	public boolean isClosed() {
		return state == 0 || state == 2;
	}
	
	/**
	 * Abre el PDF para su manipulaci&oacute;n.
	 * Lee las primeras estructuras desde el stream, y las decodifica si es necesario
	 * (ej: si est&aacute; encriptado y tiene especificado un objeto de seguridad, sino tira excepci&oacute;n).
	 * @throws RuntimeException si ya ha sido abierto con anterioridad
	 */
	public void open() throws IOException {
		// state becomes 1 only as the last step. If anything below throws, the reader stays at 0
		// and every query keeps rejecting it.
		if (state != 0) {
			throw new RuntimeException("El documento ya hab\u00eda sido abierto.");
		}
		
	    document = ga.a(input);	    
	    
	    if ( document.c() ){
	    	// el documento está encriptado, veamos si se proveyó un objeto de seguridad
	    	if ( securityObject == null ){
	    		// no fue provisto, se intenta con una contraseña vacía
		    	try{
		    		document.a("");		    		
		    	} catch (Exception ex){
			        // Any exception from this attempt is replaced by this fixed message, without
			        // its cause.
			        document.e();
			        throw new RuntimeException("El documento est\u00e1 encriptado pero no se ha especificado un objeto de seguridad.");
		    	}
	    	} else {
	    		// se especificó el objeto de seguridad, se usa su contraseña
		    	try{
		    		document.a(securityObject.b);
		    	} catch (iF ex){
		    		// An iF becomes a fixed invalid-password message. Any other exception keeps
		    		// only its message.
		    		document.e();
		    		throw new RuntimeException("Contraseña no válida.");
		    	} catch (Exception ex){
			        document.e();
			        throw new RuntimeException(ex.getMessage());
		    	}
	    	}
	    }		

		// pages must be set before state becomes 1, because every index check reads its size.
		pages = document.b().d();
		state = 1;
	}
	
	/**
	 * Cierra el PDF y libera los recursos utilizados.
	 * Esta operaci&oacute;n es importante y no debe omitirse.<br>
	 * El m&eacute;todo no tira una excepci&oacute;n si el documento ya ha sido cerrado.
	 * @throws IOException
	 */
	public void close() throws IOException {
		// Calling close() before open() returns without changing state, so open() can still be
		// called afterwards.
		if (state == 0 || state == 2) return;
		
		document.e();
		state = 2;
	}
	
	/**
	 * Verifica el estado del documento para responder consultas mediante sus m&eacute;todos.
	 */
	private void checkState() {
		if (state == 0) {
			throw new RuntimeException("Por favor abra el documento con el m\u00e9todo open().");
		}
		if (state == 2) {
			throw new RuntimeException("El documento ha sido cerrado mediante el m\u00e9todo close().");
		}
	}
	
	/**
	 * Obtiene el n&uacute;mero de p&aacute;ginas contenidas en el documento.
	 * @return cantidad como n&uacute;mero entero (0 o m&aacute;s)
	 */
	public int getNumberOfPages() {
		checkState();

		return pages.size();
	}
	
	/**
	 * Extrae la imagen contenida en una p&aacute;gina del documento.
	 * @param pageIndex &iacute;ndice de la p&aacute;gina (0 es la primera)
	 * @return objeto BufferedImage con la imagen extra&iacute;da
	 * @throws IOException si ocurre un error de entrada/salida
	 */
	public BufferedImage getPageAsImage(int pageIndex) throws IOException {
		checkState();
		
		// Valid indexes are 0 to size - 1. In a 3-page document, index 3 throws.
		if (pageIndex < 0 || pageIndex >= pages.size()) {
			throw new RuntimeException("Índice fuera de alcance: " + pageIndex);
		}
		
		BufferedImage image = null;
		try {
			image = ((G) pages.get(pageIndex)).l();
		} catch (RuntimeException e) {
			// The original exception is kept as the cause.
			throw new RuntimeException("Error al recuperar la imagen: " + e.getMessage(), e);
		}
		
		// se prepara un contexto gráfico sobre la imagen, sin dibujar nada en ella
		Graphics2D graphics = image.createGraphics();
		graphics.setColor( Color.red );
		graphics.setFont( new Font("Arial", Font.BOLD, 24) );
		
		return image;
	}
	
	/**
	 * Guarda la imagen de una p&aacute;gina del documento en un archivo.
	 * @param pageIndex &iacute;ndice de la p&aacute;gina (0 es la primera)
	 * @param imageFormat String representando el formato de salida, p/ej: "jpg", "png"...
	 * @param outFile objeto File que representa el archivo de salida
	 * @throws IOException si ocurre un error de entrada/salida
	 */
	public void savePageAsImageFile(int pageIndex, String imageFormat, File outFile) throws IOException {
		// Shares the state and index checks of getPageAsImage.
		ImageIO.write(getPageAsImage(pageIndex), imageFormat, outFile);
	}
	
	/**
	 * Extrae el texto contenido en una p&aacute;gina del documento.
	 * @param pageIndex &iacute;ndice de la p&aacute;gina (0 es la primera)
	 * @return texto como un String
	 * @throws IOException si ocurre un error de entrada/salida
	 */
	public String extractTextFromPage(int pageIndex) throws IOException {
		checkState();
		
		if (pageIndex < 0 || pageIndex >= pages.size()) {
			throw new RuntimeException("Índice fuera de alcance: " + pageIndex + ". Size is " + pages.size());
		}
		
		// extract text from page
		if (textStripper == null) {
			textStripper = new hS();
		}
		// Both bounds get pageIndex + 1, so for pageIndex 0 both receive 1.
		textStripper.a(pageIndex + 1);
		textStripper.b(pageIndex + 1);
		StringWriter writer = new StringWriter();
		textStripper.a(document, writer);
		writer.close();
		// Surrounding whitespace is trimmed, so a page with no text gives "".
		return writer.toString().trim();
	}
	
	/**
	 * Obtiene el tama&ntilde;o de una p&aacute;gina.
	 * @param pageIndex &iacute;ndice de la p&aacute;gina (0 es la primera)
	 * @return un Rectangle con el alto (height) y ancho (width) de la p&aacute;gina
	 */
	public Rectangle getPageSize(int pageIndex) {
		checkState();
		if (pageIndex < 0 || pageIndex >= pages.size()) {
			throw new RuntimeException("Índice fuera de alcance: " + pageIndex);
		}

		Rectangle rectangle = new Rectangle();
		bh pageInfo = ((G) pages.get(pageIndex)).f();
		// The int casts truncate toward zero. For example, 841.89 becomes 841.
		rectangle.height = (int) pageInfo.h();
		rectangle.width = (int) pageInfo.g();
		return rectangle;
	}
	
	/**
	 * Test. Toma un archivo PDF y extrae su texto.
	 * @param args ruta del archivo como &uacute;nico par&aacute;metro
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("Uso: java s.f.crm.util.PDFReader [archivo pdf]");
			return;
		}
		
		PDFReader reader = new PDFReader(new File(args[0]));
		reader.open();
		
		int pageCount = reader.getNumberOfPages();
		System.out.println(args[0] + " [" + pageCount + " page(s)]");
		for (int page = 0; page < pageCount; page++) {
			String text = reader.extractTextFromPage(page);
			System.out.println("\n<Page " + page + ">" + text);
		}

		reader.close();
		System.out.println("Done.");
	}

	/**
	 * Obtiene el objeto de seguridad usado por el documento.
	 * @return el objeto de seguridad que debe haber sido provisto previamente (setSecurityObject()).
	 */
	public gq getSecurityObject() {
		return securityObject;
	}

	/**
	 * Elige un objeto de seguridad para usar con el documento.
	 * Debe setearse a priori si el PDF est&aacute; encriptado, antes de abrirlo
	 * @param securityObject
	 */
	public void setSecurityObject(gq securityObject) {
		// Read only inside open(), so it must be set before open(). Changing it afterwards has no
		// effect on the open document.
		this.securityObject = securityObject;
	}

}
