/*
 * Offers two ways to print a file. One passes the absolute path, printer name and job on to
 * ERPPrintPDF. The other builds a PDF print request and looks up matching print services. The
 * constructor keeps the file, and keeps the application only when it is an ERPClientApp.
 */
package s.f.erp.remote.client.file;

import java.awt.print.PrinterJob;
import java.io.File;

import javax.print.DocFlavor;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.Sides;

import org.apache.log4j.Logger;

import s.f.erp.remote.client.ClientApp;
import s.f.erp.remote.client.ERPClientApp;
import s.f.erp.remote.client.print.ERPPrint;
import s.f.erp.remote.client.print.ERPPrintPDF;

public class ERPFilePrinting {

	private File fileToPrint = null;
	private ERPClientApp app = null;
	private Logger logger = Logger.getLogger(ERPFilePrinting.class);
	
	public ERPFilePrinting(){
		
	}
	public ERPFilePrinting(ClientApp app, File path){
		fileToPrint = path;
		if(app instanceof ERPClientApp)
			this.app = (ERPClientApp)app;
	}
	

	/**
	 * Exceptions from ERPPrintPDF propagate to the caller, and the debug line is written only when
	 * printing returns normally.
	 */
	public void printFile(File path, String printerName, PrinterJob pj) throws Exception {
		logger.info("Se imprimirá el archivo: " + path + "en la impresoa: " + printerName);

		ERPPrintPDF p = new ERPPrintPDF();
		p.printPDF(path.getAbsolutePath(), printerName, pj,"",true);
		logger.debug("Se imprimió el archivo: " + path.getAbsoluteFile() );
	}

	
	public void printFile(File  path) {
		DocFlavor doc_flavor = DocFlavor.INPUT_STREAM.PDF;

		// Configure print request attributes.
		PrintRequestAttributeSet attr_set = new HashPrintRequestAttributeSet();
		// The request asks for one copy printed on both sides of the sheet, for input given as a
		// PDF byte stream.
		attr_set.add(new Copies(1));
		attr_set.add(Sides.DUPLEX);

		// Lookup an appropriate print service based upon search criteria.
		PrintServiceLookup.lookupPrintServices(doc_flavor, attr_set);
	
		// A null path, a path that does not exist or a directory skips the ERPPrint step.
		if (path !=null && path.exists() && path.isFile()) {
				new ERPPrint();
			}
		
	}

}
