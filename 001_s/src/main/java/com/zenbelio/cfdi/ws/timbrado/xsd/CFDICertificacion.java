/*
 * A plain bean that the base stub's bean deserializer fills through its setters when a timbrar
 * reply arrives; every field stays null until its setter runs.
 */
package com.zenbelio.cfdi.ws.timbrado.xsd;

/**
 * Respuesta de Timbrado.timbrar: estatus HTTP general y un resultado por comprobante.
 */
public class CFDICertificacion implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private Integer status;
    private String mensaje;
    /**
     * Holds one entry per comprobante, and the getter returns this same array rather than a copy.
     */
    private CFDIResultadoCertificacion[] resultados;

    public CFDICertificacion() {
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public CFDIResultadoCertificacion[] getResultados() {
        return resultados;
    }

    public void setResultados(CFDIResultadoCertificacion[] resultados) {
        this.resultados = resultados;
    }
}
