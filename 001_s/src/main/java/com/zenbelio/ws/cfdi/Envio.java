/*
 * A bean for one recipient entry of CFDI.enviar, passed as an array. The no-argument constructor
 * and the setters serve the bean deserializer, and the five-argument constructor builds the bean
 * in one step.
 */
package com.zenbelio.ws.cfdi;

/**
 * Un env&iacute;o por correo: destinatarios, dise&ntilde;o del PDF y el comprobante (folio y serie, o uuid).
 */
public class Envio implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String[] correos;
    /**
     * Boxed Long, so it can be left null.
     */
    private Long diseno;
    private Long folio;
    private String serie;
    private String uuid;

    public Envio() {
    }

    /**
     * Stores each argument as given; the correos array is kept rather than copied, so later
     * changes by the caller reach the bean.
     */
    public Envio(String[] correos, Long diseno, Long folio, String serie, String uuid) {
        this.correos = correos;
        this.diseno = diseno;
        this.folio = folio;
        this.serie = serie;
        this.uuid = uuid;
    }

    public String[] getCorreos() {
        return correos;
    }

    public void setCorreos(String[] correos) {
        this.correos = correos;
    }

    public Long getDiseno() {
        return diseno;
    }

    public void setDiseno(Long diseno) {
        this.diseno = diseno;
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

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
