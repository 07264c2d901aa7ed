/*
 * The reply bean shared by CFDI.crear and CFDI.importar, filled by the bean deserializer through
 * its setters.
 */
package com.zenbelio.ws.cfdi;

/**
 * Respuesta de CFDI.importar y CFDI.crear: estatus general y un resultado por comprobante.
 */
public class RespuestaCreacion implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private Integer estatus;
    private String mensaje;
    /**
     * The getter returns this array itself; it is null, not empty, when the reply leaves it out,
     * so callers check it before iterating.
     */
    private ResultadoCreacion[] resultadosCreacion;

    public RespuestaCreacion() {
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

    public ResultadoCreacion[] getResultadosCreacion() {
        return resultadosCreacion;
    }

    public void setResultadosCreacion(ResultadoCreacion[] resultadosCreacion) {
        this.resultadosCreacion = resultadosCreacion;
    }
}
