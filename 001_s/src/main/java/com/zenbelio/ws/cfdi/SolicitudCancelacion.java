/*
 * A bean for one entry of the array passed to CFDI.cancelar; the caller sets either uuid, or serie
 * and folio, through the setters.
 */
package com.zenbelio.ws.cfdi;

/**
 * Un comprobante a cancelar, por uuid o por serie y folio.
 */
public class SolicitudCancelacion implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String uuid;
    /**
     * Boxed Long, so it stays null when the comprobante is named by uuid.
     */
    private Long folio;
    private String serie;

    public SolicitudCancelacion() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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
}
