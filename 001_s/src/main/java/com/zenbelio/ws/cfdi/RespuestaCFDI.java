/*
 * The reply bean of CFDI.obtenerDatos, with the same three fields as RespuestaBusqueda; the bean
 * deserializer fills them through setters, and absent ones stay null.
 */
package com.zenbelio.ws.cfdi;

/**
 * Respuesta de CFDI.obtenerDatos.
 */
public class RespuestaCFDI implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so comparing it to an int unboxes it and throws NullPointerException when it is null.
     */
    private Integer estatus;
    private String mensaje;
    private CFDI_Type[] comprobantes;

    public RespuestaCFDI() {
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

    public CFDI_Type[] getComprobantes() {
        return comprobantes;
    }

    public void setComprobantes(CFDI_Type[] comprobantes) {
        this.comprobantes = comprobantes;
    }
}
