/*
 * Callbacks for the code that processes files: logging, service responses, starting monitoring and
 * completion notices.
 */
package s.f.erp.remote.client;

import com.zenbelio.ws.cfdi.RespuestaCreacion;

import java.io.File;
import java.util.Map;

public interface ClientApp {
	void log(String msg);
	void log(File file,String error );
	void log(File file,RespuestaCreacion response);
	void monitor(Map config);
	void sendCompleted(RespuestaCreacion response);
}
