/*
 * A bean for one comprobante's outcome inside CFDICertificacion.resultados, filled by the bean
 * deserializer through its setters; any field the reply leaves out stays null.
 */
package com.zenbelio.cfdi.ws.timbrado.xsd;

/**
 * Resultado de un comprobante timbrado: estatus, mensaje, UUID y el XML timbrado.
 */
public class CFDIResultadoCertificacion implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so a missing status is null, and unboxing it to an int throws NullPointerException.
     */
    private Integer status;
    private String mensaje;
    private String uuid;
    /**
     * The getter returns this array itself, so a caller that edits the array also edits the bean.
     */
    private byte[] cfdiTimbrado;

    public CFDIResultadoCertificacion() {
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

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public byte[] getCfdiTimbrado() {
        return cfdiTimbrado;
    }

    public void setCfdiTimbrado(byte[] cfdiTimbrado) {
        this.cfdiTimbrado = cfdiTimbrado;
    }
}
