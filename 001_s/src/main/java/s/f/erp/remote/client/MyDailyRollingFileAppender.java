package s.f.erp.remote.client;

import java.awt.GraphicsEnvironment;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Archivo de log diario que además entrega cada línea formateada a la ventana de log de la
 * aplicación. Sin pantalla (modo consola) no hay ventana de log y solo se escribe el archivo.
 */
public class MyDailyRollingFileAppender extends DailyRollingFileAppender {

    protected void subAppend(LoggingEvent event) {
        super.subAppend(event);
        if (!GraphicsEnvironment.isHeadless()) {
            ERPClientApp.getApplication().appendToLogWindow(getLayout().format(event));
        }
    }
}
