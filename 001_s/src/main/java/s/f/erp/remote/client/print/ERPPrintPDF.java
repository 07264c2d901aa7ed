package s.f.erp.remote.client.print;

import java.awt.print.PrinterJob;
import java.io.File;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobSheets;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;

/**
 * Imprime un PDF con PDFBox en la impresora indicada.
 */
public class ERPPrintPDF {

    private Logger logger = Logger.getLogger(ERPPrintPDF.class);

    /**
     * Imprime el archivo en la impresora con ese nombre, o en la predeterminada si ninguna
     * coincide. Sin job se usa uno nuevo; con silent no se muestra el diálogo de impresión.
     */
    public void printPDF(String file, String printerName, PrinterJob job, String password, boolean silent) throws Exception {
        PDDocument document = PDDocument.load(new File(file), password);
        try {
            if (job == null) {
                job = PrinterJob.getPrinterJob();
            }
            PrintService service = PrintServiceLookup.lookupDefaultPrintService();
            PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
            for (int i = 0; i < services.length; i++) {
                if (services[i].getName().equalsIgnoreCase(printerName)) {
                    service = services[i];
                }
            }
            if (service != null) {
                job.setPrintService(service);
            }
            logger.debug("Imprimiendo " + file + " en " + (service != null ? service.getName() : "(sin impresora)"));
            job.setJobName(new File(file).getName());
            job.setPageable(new PDFPageable(document));
            // Sin JobSheets.NONE, lpr pide la hoja de portada "standard" y falla
            PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
            attributes.add(JobSheets.NONE);
            if (silent || job.printDialog(attributes)) {
                job.print(attributes);
            }
        } finally {
            document.close();
        }
    }
}
