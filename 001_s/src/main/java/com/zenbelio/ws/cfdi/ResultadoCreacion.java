/*
 * One entry of RespuestaCreacion.resultadosCreacion for a single comprobante, filled by the bean
 * deserializer through its setters; fields absent from the reply stay null.
 */
package com.zenbelio.ws.cfdi;

/**
 * Resultado de un comprobante: estatus 1 o -1; operacion 0 cancelado, 1 creado, 2 ya exist&iacute;a.
 */
public class ResultadoCreacion implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so comparing it to an int such as 1 unboxes it and throws NullPointerException when
     * the reply left it out.
     */
    private Integer estatus;
    /**
     * Also boxed, and null when absent; the three values listed above are the only ones this bean
     * documents.
     */
    private Integer operacion;
    private Long folio;
    private String serie;
    private String mensaje;
    private String email;
    private String uuid;

    public ResultadoCreacion() {
    }

    public Integer getEstatus() {
        return estatus;
    }

    public void setEstatus(Integer estatus) {
        this.estatus = estatus;
    }

    public Integer getOperacion() {
        return operacion;
    }

    public void setOperacion(Integer operacion) {
        this.operacion = operacion;
    }

    public Long getFolio() {
        return folio;
    }

    public void setFolio(Long folio) {
        this.folio = folio;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
