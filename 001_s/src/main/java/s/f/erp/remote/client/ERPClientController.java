/*
 * Interprets the results the invoice creation and certification web services return for each
 * source file. It writes them to log4j and, when a view exists, to its log and table. After a
 * clean result it deletes the source file. After a server error coded [5xx] it sets the file's
 * modification time to now. After a creation response, sendCompleted starts downloader and mail
 * sender threads for each result, driven by keys in the shared config map. After a certification
 * response, it writes the stamped XML into the PDF directory. The view is static, so every
 * controller shares it, and printing uses whatever PrinterJob was set beforehand.
 */
package s.f.erp.remote.client;

import com.zenbelio.cfdi.ws.timbrado.xsd.CFDICertificacion;
import com.zenbelio.cfdi.ws.timbrado.xsd.CFDIResultadoCertificacion;
import com.zenbelio.ws.cfdi.RespuestaCreacion;
import com.zenbelio.ws.cfdi.ResultadoCreacion;

import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.print.attribute.PrintServiceAttributeSet;

import org.apache.log4j.Logger;

import s.f.erp.remote.client.file.ERPFilePrinting;
import s.f.erp.remote.client.invoice.ERPInvoiceDownloader;
import s.f.erp.remote.client.invoice.ERPMailSender;
import s.f.util.Utils;

public class ERPClientController implements ClientApp {

	/**
	 * Settings read by key throughout, such as PDF_DIRECTORY, DOWNLOAD_PDF, EMAIL_DESIGN and
	 * AUTOMATIC_PRINT; the constructor stores the caller's map reference as is.
	 */
	private Map config = null;
	/**
	 * Built on the first formatDate call as day/month/year plus 24-hour time, then reused for
	 * every later log line.
	 */
	private SimpleDateFormat logDateFormat = null;
	private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Static, so it is shared by all controllers; only a constructor called with setGUI true
	 * overwrites it, so a controller built with false still writes to a view set earlier by
	 * another one.
	 */
	private static ERPClientView view;
	private Logger logger = Logger.getLogger(ERPClientController.class);
	/**
	 * Handed to ERPFilePrinting in printDownloadedFile; stays null until setPrinterJob is called.
	 */
	private PrinterJob printerJob = null;
	private PrintServiceAttributeSet printAttrs = null;

	public ERPClientController(ERPClientView view, Map config, boolean setGUI) {
		this.config = config;
		if (setGUI) {
			ERPClientController.view = view;
		}
	}

	/**
	 * Produces lines shaped like "dd/MM/yyyy HH:mm:ss -- message" using the current time; without
	 * a view the message is dropped.
	 */
	public void addToMainLog(String message) {
		if (view != null) {
			view.addMainLog(format(formatDate(new Date()), message));
		}
	}

	public void setPrinterJob(PrinterJob pj) {
		this.printerJob = pj;
	}

	public void setPrintAttrs(PrintServiceAttributeSet printAttrs) {
		this.printAttrs = printAttrs;
	}

	/**
	 * With no view, the row becomes a single info log line of date, file and status, and detalles
	 * is not recorded.
	 */
	public void addToMainTable(String file, String status, String detalles, Date date) {
		if (view != null) {
			view.addToMainTable(file, status, detalles, date);
		} else {
			logger.info(date.toString() + " " + file + " " + status);
		}
	}

	public synchronized void writeLog(String message) {
		logger.info(message);
	}

	private String formatDate(Date d) {
		if (logDateFormat == null) {
			logDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		}
		return logDateFormat.format(d);
	}

	@Override
	public void log(String msg) {
		logger.info(msg);
	}

	@Override
	public void log(File file, String error) {
		// Logged as "fileName -- error" through the shared format helper.
		logger.error(format(file.getName(), error));
	}

	/**
	 * Maps each ResultadoCreacion to an outcome. Estatus -1 is an error. Estatus 1 with operacion
	 * 0 (cancellation) or 1 (creation) is success unless handleCreationError flags the message.
	 * Operacion 2 means the invoice already existed. The file is deleted only when some result set
	 * delete and no result set errors. If getResultadosCreacion is null, nothing reaches the view
	 * or table.
	 */
	@Override
	public void log(File file, RespuestaCreacion response) {
		boolean delete = false;
		boolean errors = false;
		String tMessage = "El archivo se ha procesado sin errores";
		String status = "OK";
		String message = "";
		String detailMessage = "";
		logger.debug("Leyendo respuesta recibida");
		if (response.getResultadosCreacion() != null) {
			logger.debug("Respuesta contiene información válida, se interpretara a continuación");
			ResultadoCreacion[] creationResults = response.getResultadosCreacion();
			if (creationResults != null) {
				logger.debug("Respuesta con " + creationResults.length + " resultados");
			} else {
				logger.debug("Respuesta no regresó resultados");
			}
			for (int i = 0; i < creationResults.length; i++) {
				logger.debug(String.format("Desglozando resultado[%s]", i));
				ResultadoCreacion result = creationResults[i];
				// The error text may span several lines; each line goes to the view separately,
				// and all of them are joined into one log line.
				if (result != null && new Integer(-1).equals(result.getEstatus())) {
					logger.debug(String.format("Se recibió un error en el resultado [%s] el estatus es:%s", i, result.getEstatus()));
					message = result.getMensaje(); 
					BufferedReader bufferReader = new BufferedReader(new StringReader(message));
					String _m = null;
					try {
						StringBuilder data = new StringBuilder();
						data.append(file.getName());
						while ((_m = bufferReader.readLine()) != null) {
							// For file f.xml and message "a\nb" this builds "f.xml -- a\t -- b\t".
							data.append(" -- ").append(_m).append("\t");
							addToMainLog(format(file.getName(), _m));
						}
						logger.info(data.toString());


					} catch (Exception e) {
						logger.error("Error leyendo respuesta CREATION_RESULTS", e);
					}
					// These flags are never reset inside the loop, so one failing result marks the
					// whole file as ERROR even if later results succeed.
					tMessage = "Ocurrieron errores al procesar el archivo";
					status = "ERROR";
					errors = true;
				} else if (result != null && Integer.valueOf(1).equals(result.getEstatus())) {
					logger.debug(String.format("Se recibió respuesta exitosa en el resultado [%s] el estatus es:%s", i, result.getEstatus()));
					if (result.getOperacion().equals(new Integer(0))) {
						if (result.getFolio() != null) {
							// Folio and cleaned serie are joined with no separator, e.g. folio 15
							// and serie "A" give "folio 15A".
							detailMessage = "folio " + result.getFolio() + Utils.cleanString(result.getSerie());
						}
						boolean creationError = handleCreationError(result.getMensaje());
						if (creationError) {
							logger.debug(String.format("Se encontraron errores del lado del servidor en el resultado[%s], operacion:Cancelación (%s)  mensaje: %s", i, result.getOperacion(), result.getMensaje()));
							// Only when CONFIG.connection is non-null is the file touched and
							// errors set; otherwise the file is kept only because this branch
							// leaves delete unchanged.
							if (CONFIG.connection != null) {
								logger.debug(String.format("Actualizando la fecha de modificación del archivo [%s] para su reenvío", file.getAbsolutePath()));
								// Sets the modification time to now; the surrounding log text
								// describes this as preparing the file to be sent again.
								file.setLastModified(new Date().getTime());
								logger.debug(String.format("Fecha de modificación del archivo Archivo \"%s\" actualizada correctamente", file.getAbsolutePath()));
								errors = true;
							}
							message = "Se encontró un error en el servidor, se reintentará enviar el archivo:" + file;
						} else {
							message = "El comprobante con " + detailMessage + " ha sido Cancelado";
							delete = true;
						}
					}
					// Separate ifs rather than else-if, but operacion holds one value, so at most
					// one of the three operation blocks runs per result.
					if (Integer.valueOf(1).equals(result.getOperacion())) {
						logger.debug(String.format("Se recibió respuesta exitosa en el resultado [%s] el estatus es:%s", i, result.getEstatus()));
						if (result.getFolio() != null) {
							// Here serie is appended without Utils.cleanString, so its raw value
							// is shown.
							detailMessage = "folio " + result.getFolio() + result.getSerie();
						}
						boolean creationError = handleCreationError(result.getMensaje());
						if (creationError) {
							logger.debug(String.format("Se encontraron errores del lado del servidor en el resultado[%s], operacion:Creación (%s)  mensaje: %s", i, result.getOperacion(), result.getMensaje()));
							if (CONFIG.connection != null) {
								logger.debug(String.format("Actualizando la fecha de modificación del archivo [%s] para su reenvío", file.getAbsolutePath()));
								file.setLastModified(new Date().getTime());
								logger.debug(String.format("Fecha de modificación del archivo Archivo \"%s\" actualizada correctamente", file.getAbsolutePath()));
								errors = true;
							}
							message = "Se encontró un error en el servidor, se reintentará enviar el archivo:" + file;
						} else {
							message = "El comprobante ha sido creado con " + detailMessage;
							delete = true;
						}
					}
					// Operation 2 is accepted without calling handleCreationError, so it always
					// allows deletion.
					if (Integer.valueOf(2).equals(result.getOperacion())) {
						logger.debug(String.format("Se recibió respuesta exitosa en el resultado [%s] el estatus es:%s", i, result.getEstatus()));
						if (result.getFolio() != null) {
							detailMessage = "folio " + result.getFolio() + result.getSerie();
						}
						message = "El comprobante con " + detailMessage + " ya existia y no fue modificado";
						delete = true;
					}
				} else if (result == null) {
					logger.error("Problemas al leer la respuesta: ResultadoCreacion en la posición= " + i + " es nulo (NULL)");
				}
			}
			// message holds the text of the last result that assigned it, or is empty if none did.
			logger.info(format(file.getName(), message));
			addToMainLog(format(file.getName(), message));
			// A 5xx server error sets errors but leaves status "OK" and tMessage unchanged, so the
			// table row reads OK while the file is kept for resending.
			if (delete && !errors) {
				logger.debug("El archivo se proceso sin errores, se borrará el archivo: \"" + file.getName() + "\" ");
				addToMainLogIfDebugEnabled("El archivo se proceso sin errores, se borrará el archivo: \"" + file.getName() + "\" ");
				file.delete();
				addToMainLogIfDebugEnabled("Se eliminó el archivo: \"" + file.getName() + "\" ");
				logger.debug("Se eliminó el archivo: \"" + file.getName() + "\" ");
			}
			addToMainTable(file.getName(), status, tMessage, new Date());
		}
		logger.debug("El proceso de envío e interpretación del archivo ha terminado, leyendo demás instrucciones");
	}

	/**
	 * Returns true when the message is null or starts with a bracketed three-digit code from 500
	 * to 599. For example, "[503] falla" parses 503 and returns true, "[404] x" returns false, and
	 * text without the bracket prefix returns false. The regex guarantees that substring(1,4) is
	 * three digits before parsing.
	 */
	private boolean handleCreationError(String mensaje) {
		boolean creationError = false;
		if (mensaje != null && mensaje.matches("^\\[[0-9]{3}\\].*")) {
			try {
				Integer num = Integer.parseInt(mensaje.substring(1, 4));
				if (num >= 500 && num < 600) {
					creationError = true;
				}
			} catch (Exception e) {
				logger.debug("Exception", e);
			}
		} else if (mensaje == null) {
			creationError = true;
		}
		return creationError;
	}

	/**
	 * Mirrors debug-level messages to the view only while the log4j debug level is enabled for
	 * this logger.
	 */
	private void addToMainLogIfDebugEnabled(String message) {
		if (logger.isDebugEnabled()) {
			addToMainLog(message);
		}
	}

	/**
	 * A null result or any result whose status is not HTTP 200 counts as an error; with no errors,
	 * including an empty result list, the source file is deleted.
	 */
	public void log(File file, CFDICertificacion response) {
		logger.info(response.getStatus() + " " + file.getName() + " " + response.getMensaje());
		logger.info(format(file.getName(), response.getMensaje()));
		boolean errors = false;
		for (CFDIResultadoCertificacion resultado : response.getResultados()) {
			if (resultado == null) {
				logger.error(format(file.getName(), "resultado nulo (NULL)"));
				errors = true;
			} else if (resultado.getStatus() != HttpURLConnection.HTTP_OK) {
				logger.error(resultado.getStatus() + " " + file.getName() + " " + resultado.getMensaje());
				logger.error(format(file.getName(), resultado.getMensaje()));
				logger.info(resultado.getMensaje());
				errors = true;
			}
		}
		if (errors == false) {
			logger.debug("El archivo se proceso sin errores, se borrará el archivo: \"" + file.getName() + "\" ");
			addToMainLogIfDebugEnabled("El archivo se proceso sin errores, se borrará el archivo: \"" + file.getName() + "\" ");
			file.delete();
			addToMainLogIfDebugEnabled("Se eliminó el archivo: \"" + file.getName() + "\" ");				
			logger.debug("Se eliminó el archivo: \"" + file.getName() + "\" ");
		} else {
			// Only a generic notice goes to the view; the per-result details are in the log lines
			// above.
			addToMainLog("[ERROR] No se pudo completar la operación, revise el log para más información");
		}
	}

	@Override
	public void monitor(Map config) {
		// Delegates to the application singleton, passing the given map rather than this
		// controller's config.
		ERPClientApp.getApplication().monitor(config);
	}

	private String format(String fileName, String msg) {
		return String.format("%s -- %s", fileName, msg);
	}

	/**
	 * Runs only when the overall response status is 200. Each result with status 200 has its
	 * stamped CFDI bytes written under the source file's name. If several results qualify, each
	 * write replaces the previous one, so the last wins. When PDF_DIRECTORY is not valid, path
	 * stays null and new File(null, name) resolves against the working directory.
	 */
	public synchronized void sendCompleted(File file, CFDICertificacion response) {
		logger.debug("Iniciando descarga de archivos");
		String pathToPDF = ((String) config.get("PDF_DIRECTORY"));
		File path = null;
		if (Utils.isParameterValid(pathToPDF)) {
			path = new File(pathToPDF);
			logger.debug(String.format("La ruta %s es un directorio válido", pathToPDF));
		} else {
			logger.debug(String.format("La ruta %s NO es un directorio válido", pathToPDF));
		}
		byte[] xmlResultado = null;
		if(response.getStatus() == HttpURLConnection.HTTP_OK){
		for (CFDIResultadoCertificacion resultado : response.getResultados()) {
			if(resultado != null && resultado.getStatus() == HttpURLConnection.HTTP_OK){
				xmlResultado = resultado.getCfdiTimbrado();
				String fName = file.getName();
				File writeFile = new File(path, fName);
				try {
					FileOutputStream fos = new FileOutputStream(writeFile);
					fos.write(xmlResultado);
					fos.close();
				} catch (IOException e) {
					logger.error(String.format("Hubo problemas almacenar el XML en %s. %s", writeFile.getAbsolutePath(), e.getLocalizedMessage()));
					addToMainLog(String.format("[ERROR] Al almacenar el XML en %s. %s", writeFile.getAbsolutePath(), e.getLocalizedMessage()));
				}		
			}
		}
		}
	}
	
	/**
	 * Prints only when AUTOMATIC_PRINT's text parses as true (Boolean.valueOf, case-insensitive).
	 * PRINTER_NAME is passed as null when absent. Any exception during printing is logged and not
	 * rethrown.
	 */
	public void printDownloadedFile(File pdfToPrint){	
		boolean descargaAutomatica = false;
		try{
		descargaAutomatica = (config.containsKey("AUTOMATIC_PRINT")?Boolean.valueOf(config.get("AUTOMATIC_PRINT").toString()):false);
		if(descargaAutomatica){
			logger.info("Se mandará a imprimir el archivo " + pdfToPrint);
			addToMainLog("Se mandará a imprimir el archivo " + pdfToPrint.getName());
			String printerName = (config.containsKey("PRINTER_NAME")?(String)config.get("PRINTER_NAME"):null); 
			new ERPFilePrinting().printFile(pdfToPrint, printerName, printerJob);
		}
		}catch (Exception e) {
			logger.error("Error al imprimir", e);
		}
	}

	/**
	 * The pattern accepts lowercase letters only, so an address with capitals fails here and falls
	 * through to the InternetAddress check in isEmailAddressValid.
	 */
	public boolean isEmailValid(String email) {
		if (Utils.isParameterValid(email)) {
			return email.matches("[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?");
		} else {
			return false;
		}
	}

	/**
	 * Accepts on the regex first; otherwise strict InternetAddress parsing decides, and a parse
	 * failure is logged and yields false.
	 */
	public boolean isEmailAddressValid(String address) {
		if (Utils.isParameterValid(address)) {
			if (isEmailValid(address)) {
				return true;
			}
			try {
				new InternetAddress(address, true);
				return true;
			} catch (AddressException e) {
				if (e.getLocalizedMessage() != null) {
					logger.error("Email no válido: " + e.getLocalizedMessage());
				} else {
					logger.error("Email no válido: ", e);
				}
				return false;
			}

		}
		return false;
	}

	/**
	 * Downloads and emails run in started threads, and this method returns without waiting for
	 * them. Per result, nothing happens unless PDF_DIRECTORY names an existing directory.
	 * DOWNLOAD_PDF and DOWNLOAD_XML are enabled by key presence alone, so a value of false still
	 * turns them on.
	 */
	@Override
	public synchronized void sendCompleted(RespuestaCreacion response) {
		logger.debug("Leyendo información para descargar");
		ResultadoCreacion[] respCreacion = response.getResultadosCreacion();
		Long disenoDefault = ((Long) config.get("PDF_DESIGN"));
		String pathToPDF = ((String) config.get("PDF_DIRECTORY"));
		Map<String, List<Long>> pdfSeries = (Map<String, List<Long>>) config.get("PDF_SERIES");
		Map<String, Long> mailSeries = (Map<String, Long>) config.get("EMAIL_SERIES");
		String userName = ((String) config.get("USERNAME"));
		String password = ((String) config.get("PASSWORD"));
		File path = null;
		boolean descargaPDF = false;
		boolean descargaXML = false;
		boolean multipleDesignsPerSerie = false;
		if (config.containsKey("DOWNLOAD_PDF")) {
			descargaPDF = true;
		}
		if (config.containsKey("DOWNLOAD_XML")) {
			descargaXML = true;
		}
		if (Utils.isParameterValid(pathToPDF)) {
			path = new File(pathToPDF);
			logger.debug(String.format("La ruta %s es un directorio válido", pathToPDF));
		} else {
			logger.debug(String.format("La ruta %s NO es un directorio válido", pathToPDF));
		}
		for (int i = 0; i < respCreacion.length; i++) {
			ResultadoCreacion r = respCreacion[i];
			Integer op = r.getOperacion();
			Integer st = r.getEstatus();
			Long folio = r.getFolio();
			String serie = r.getSerie();
			// the design selection depends on each result's serie
			multipleDesignsPerSerie = false;


			String to = Utils.cleanString(r.getEmail());
			// When the directory check fails, both the downloads and the email for that result are
			// skipped.
			if (path != null && path.exists() && path.isDirectory()) {
					Long ridDesignToDownload = null;
					List<Long> ridDisenos = null;
					// With no PDF_SERIES map, PDF_DESIGN is used. If the map exists, more than one
					// design for the serie triggers a download per design, and exactly one uses
					// that design. A serie missing from the map gets no design and no default,
					// which leads to the error log below. For example, {"A":[3,7]} with serie "A"
					// starts two downloaders, for designs 3 and 7.
					if (pdfSeries == null || pdfSeries.isEmpty()) {
						logger.info("NO se encontró configuración de serie - diseño, intentando usar diseño por default: " + ridDesignToDownload);
						ridDesignToDownload = disenoDefault;
					} else {
						logger.info("Se encontró configuración de serie - diseño");
						ridDisenos = pdfSeries.get(serie);
						if (ridDisenos != null && !ridDisenos.isEmpty() && ridDisenos.size() > 1) {
							multipleDesignsPerSerie = true;
						} else if (ridDisenos != null && !ridDisenos.isEmpty()) {
							ridDesignToDownload = ridDisenos.get(0);
						}
					}

					// Only estatus 1 with creation or cancellation downloads files; operation 2
					// results skip straight to the email step.
					if (st == 1 && (op == 0 || op == 1)) {
						if (pathToPDF != null) {
							if (descargaPDF && ridDesignToDownload != null && multipleDesignsPerSerie == false) {
								addToMainLog(String.format("Iniciando descarga de PDF para el comprobante serie=[%s] folio=[%d] ", serie, folio));
								logger.info(String.format("Iniciando descarga de PDF para el comprobante serie=[%s] folio=[%d] ", serie, folio));
								new ERPInvoiceDownloader(this, userName, password, ridDesignToDownload, folio, serie, path).start();
							} else if (descargaPDF && multipleDesignsPerSerie == true) {
								logger.info(String.format("Iniciando descarga de multiples PDF para serie=[%s] folio=[%d] ", serie, folio));
								for (int j = 0; j < ridDisenos.size(); j++) {
									Long descargaDiseno = ridDisenos.get(j);
									logger.info(String.format("Descargando serie=[%s] folio=[%d] diseño=[%s]", serie, folio, descargaDiseno));
									new ERPInvoiceDownloader(this, userName, password, descargaDiseno, folio, serie, path).start();
								}
							} else {
								logger.error("Error al descargar PDF  no se encontro configuración [serie-diseño] y no se encontró un diseño por default");
							}
							if (descargaXML) {
								logger.info(String.format("Iniciando descarga de XML serie=[%s] folio=[%d] ", serie, folio));
								addToMainLog(String.format("Iniciando descarga de XML para el comprobante serie=[%s] folio=[%d] ", serie, folio));
								// The constructor overload without a design id is used for the XML
								// download.
								new ERPInvoiceDownloader(this, userName, password, folio, serie, path).start();
								// Logged as soon as start() returns, while the download thread may
								// still be running.
								addToMainLog("Descarga finalizada");
							}
						} else {
							logger.error(String.format("Hubo problemas al descargar el PDF directorio de descarga es inválido \"s%\"", path));
							addToMainLog(String.format("[ERROR] Al descargar el PDF" + "directorio de descarga es inválido \"s%\"", path));
						}
					}

					// Email needs a recipient on the result, an EMAIL_DESIGN key, and SEND_ALLOWED
					// whose text is "true" ignoring case; a missing SEND_ALLOWED becomes "null"
					// and disables sending.
					if (Utils.isParameterValid(to) && config.containsKey("EMAIL_DESIGN") && Boolean.valueOf(String.valueOf(config.get("SEND_ALLOWED")))) {
						logger.debug("Envío de emails activado");
						logger.info("Iniciando proceso de envio de email");
						Long disenoMail = (Long) config.get("EMAIL_DESIGN");
						Long disenoPDF = (Long) config.get("EMAIL_PDF_DESIGN");
						Boolean zip = ((Boolean) config.get("EMAIL_ZIP_ATTACHMENTS"));
						Boolean xml = ((Boolean) config.get("EMAIL_SEND_XML"));
						String subject = ((String) config.get("EMAIL_SUBJECT"));
						String customMessage = ((String) config.get("EMAIL_CUSTOM_MESSAGE"));
						// A per-serie EMAIL_SERIES entry overrides the general EMAIL_PDF_DESIGN
						// for the attached PDF.
						if (mailSeries != null && mailSeries.containsKey(serie)) {
							disenoPDF = mailSeries.get(serie);
						}
						String[] _to = to.split("[,;]");
						to = "";
						for (int j = 0; j < _to.length; j++) {
							String t = _to[j].trim();
							if (isEmailAddressValid(t)) {
								if (to.length() > 0) {
									to += ",";
								}
								to += t;
							} else {
								logger.error(String.format("La dirección \"%s\" no es un e-mail válido.", t));
								addToMainLogIfDebugEnabled(String.format("[ERROR] La dirección \"%s\" no es un e-mail válido.", t));
							}
						}

						logger.debug("Direcion(es) de correo(s): " + to);
						// Sends only if at least one address survived filtering and the result
						// carries a serie.
						if (Utils.isParameterValid(to) && serie != null) {
							logger.info("Enviando correo");
							ERPMailSender sender = new ERPMailSender(this, userName, password, folio, serie, zip, xml, subject, customMessage, to, disenoPDF, disenoMail);
							sender.start();
						} else {
							logger.error(String.format("No se envía el CFD %d%s no se encontraron direcciones de correo electrónico válidas.", folio, serie, to));
							addToMainLog(String.format("[ERROR] No se envía el CFD %d%s no se encontraron direcciones de correo electrónico válidas.", folio, serie, to));
						}
					} else {
						logger.debug("envío de emails desactivado");
					}
				}
			}

	}
}
