/*
 * The reply bean of CFDI.enviar, with a single estatus and mensaje for the whole send rather than
 * one per Envio.
 */
package com.zenbelio.ws.cfdi;

/**
 * Respuesta de CFDI.enviar.
 */
public class RespuestaEnvio implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed, and null when the reply leaves it out.
     */
    private Integer estatus;
    private String mensaje;

    public RespuestaEnvio() {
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
}
