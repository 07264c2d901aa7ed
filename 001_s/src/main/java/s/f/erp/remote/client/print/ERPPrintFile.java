package s.f.erp.remote.client.print;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * Página de prueba de impresión: una sola hoja con el nombre de la aplicación.
 */
public class ERPPrintFile implements Printable {

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
        if (pageIndex > 0) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g = (Graphics2D) graphics;
        g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        g.drawString("SF:ERP Client - prueba de impresi\u00f3n", 20, 20);
        return PAGE_EXISTS;
    }
}
