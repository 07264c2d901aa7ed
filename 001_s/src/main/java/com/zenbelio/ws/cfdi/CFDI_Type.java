/*
 * A bean used in CFDI requests and replies, sent under the CFDI namespace with local name
 * CFDI_Type; the bean deserializer fills it through its setters, and unset fields stay null.
 */
package com.zenbelio.ws.cfdi;

import javax.activation.DataHandler;

/**
 * Un comprobante guardado: su XML y c&oacute;mo se identifica.
 */
public class CFDI_Type implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String uuid;
    private Long folio;
    private String serie;
    /**
     * The XML travels as a DataHandler and is read through its stream rather than held as a
     * string.
     */
    private DataHandler xml;

    public CFDI_Type() {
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

    public DataHandler getXml() {
        return xml;
    }

    public void setXml(DataHandler xml) {
        this.xml = xml;
    }
}
