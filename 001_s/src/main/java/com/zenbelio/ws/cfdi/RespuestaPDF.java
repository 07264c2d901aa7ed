/*
 * The reply bean of CFDI.generarPDF; the bean deserializer fills it through its setters and leaves
 * absent fields null.
 */
package com.zenbelio.ws.cfdi;

import javax.activation.DataHandler;

/**
 * Respuesta de CFDI.generarPDF.
 */
public class RespuestaPDF implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private Integer estatus;
    private String mensaje;
    /**
     * The generated PDF as a DataHandler, read through its input stream; null when the reply
     * carries none.
     */
    private DataHandler pdf;

    public RespuestaPDF() {
    }

    public Integer getEstatus() {
        return estatus;
    }

    public void setEstatus(Integer estatus) {
        this.estatus = estatus;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public DataHandler getPdf() {
        return pdf;
    }

    public void setPdf(DataHandler pdf) {
        this.pdf = pdf;
    }
}
