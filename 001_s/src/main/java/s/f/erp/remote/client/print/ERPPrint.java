/*
 * Shows the system print dialog and, if the user confirms, prints an ERPPrintFile with the given
 * request attributes, or with the job defaults when the set is null or empty. A printer failure is
 * logged and not rethrown.
 */
package s.f.erp.remote.client.print;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.attribute.PrintRequestAttributeSet;

import org.apache.log4j.Logger;

public class ERPPrint {

    private Logger logger = Logger.getLogger(ERPPrint.class);

    public void print(PrintRequestAttributeSet options) {

        PrinterJob job = PrinterJob.getPrinterJob();
        boolean doPrint = job.printDialog();

        job.setPrintable(new ERPPrintFile());

        if (doPrint) {
            try {
                if (options != null && !options.isEmpty()) {
                    job.print(options);
                } else {
                    job.print();
                }
            } catch (PrinterException pe) {
                logger.error("Error al imprimir", pe);
            }
        }
    }
}
