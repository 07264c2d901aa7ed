/*
 * Calls four remote operations over Axis rpc/encoded. Each public method hands its request bean to
 * invoke(), which gets a Call from createCall() and names the operation in NAMESPACE; the public
 * method then casts the reply to its response bean. The constructor fills four parallel Vectors
 * from BEANS, and the first createCall() on a stub registers them as type mappings under a lock.
 * The nested classes are plain property beans that the Axis bean serializers read and write
 * through their getters and setters, so the property names give the element names.
 */
package s.f.erp.ws.cfdi;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * Cliente Axis 1 (rpc/encoded) del servicio CFDI en la versi&oacute;n de la l&iacute;nea de comandos. Cada
 * operaci&oacute;n manda su bean de petici&oacute;n y recibe su bean de respuesta; el XML, el archivo
 * importado y el PDF viajan como DataHandler (adjuntos). Una falla del servidor o de la
 * conexi&oacute;n llega como AxisFault.
 */
public class CFDIStub extends org.apache.axis.client.Stub {
    /**
     * One namespace serves both the bean type QNames and the operation names, so it has to match
     * what the server publishes.
     */
    static final String NAMESPACE = "http://cfdi.ws.erp.f.s";

    /** Beans del servicio; cada uno viaja con el QName de su nombre simple. */
    static final Class[] BEANS = {Importar.class, ImportarResponse.class, RespuestaCreacion.class, ResultadoCreacion.class, Cancelar.class, CancelarResponse.class, SolicitudCancelacion.class, RespuestaCancelacion.class, ResultadoCancelacion.class, ObtenerDatos.class, ObtenerDatosResponse.class, RespuestaCFDI.class, CFDI.class, GenerarPDF.class, GenerarPDFResponse.class, RespuestaPDF.class};

    /**
     * The four Vectors are parallel: index i in each describes the same bean, and createCall()
     * reads them by that shared index. Entries must therefore be added to all four together and in
     * the same order.
     */
    private Vector cachedSerClasses = new Vector();
    private Vector cachedSerQNames = new Vector();
    private Vector cachedSerFactories = new Vector();
    private Vector cachedDeserFactories = new Vector();

    public CFDIStub(String endpoint) throws AxisFault {
        super.service = new org.apache.axis.client.Service();
        ((org.apache.axis.client.Service) super.service).setTypeMappingVersion("1.2");
        // A malformed endpoint, such as a string with no protocol, is rethrown as an AxisFault, so
        // callers deal with one exception type.
        try {
            super.cachedEndpoint = new URL(endpoint);
        } catch (MalformedURLException e) {
            throw AxisFault.makeFault(e);
        }
        // Each of the 16 bean classes gets its simple name as the local part in NAMESPACE, so
        // RespuestaPDF travels as RespuestaPDF. Each one is paired with the generic bean
        // serializer and deserializer.
        for (int i = 0; i < BEANS.length; i++) {
            cachedSerQNames.add(new QName(NAMESPACE, BEANS[i].getSimpleName()));
            cachedSerClasses.add(BEANS[i]);
            cachedSerFactories.add(BeanSerializerFactory.class);
            cachedDeserFactories.add(BeanDeserializerFactory.class);
        }
    }

    /**
     * A new Call is built for every operation. The endpoint and timeout are copied onto it only
     * when the stub has them; otherwise the Call keeps the Axis defaults.
     */
    protected Call createCall() throws RemoteException {
        try {
            Call _call = super._createCall();
            if (super.cachedEndpoint != null) {
                _call.setTargetEndpointAddress(super.cachedEndpoint);
            }
            if (super.cachedTimeout != null) {
                _call.setTimeout(super.cachedTimeout);
            }
            // The lock lets only one thread act on the first-call flag from the Axis Stub. The
            // encoding style and type mappings are set inside that branch alone.
            synchronized (this) {
                if (firstCall()) {
                    _call.setEncodingStyle(org.apache.axis.Constants.URI_SOAP11_ENC);
                    // The loop bound comes from cachedSerFactories and relies on all four Vectors
                    // having the same length.
                    for (int i = 0; i < cachedSerFactories.size(); ++i) {
                        _call.registerTypeMapping((Class) cachedSerClasses.get(i), (QName) cachedSerQNames.get(i),
                                (Class) cachedSerFactories.get(i), (Class) cachedDeserFactories.get(i), false);
                    }
                }
            }
            return _call;
        } catch (Throwable _t) {
            throw new AxisFault("Failure trying to get the Call object", _t);
        }
    }

    /**
     * Sends the request and returns the reply untyped; each public method does its own cast.
     */
    private Object invoke(String operation, Object request) throws RemoteException {
        Call _call = createCall();
        _call.setOperationName(new QName(NAMESPACE, operation));
        // The request goes as a one-element argument array, since in this rpc style the bean is
        // the operation's only part.
        Object _resp = _call.invoke(new Object[] {request});
        // A RemoteException that comes back as the result, rather than being thrown, is rethrown
        // here so it never reaches a caller's cast.
        if (_resp instanceof RemoteException) {
            throw (RemoteException) _resp;
        }
        return _resp;
    }

    /**
     * Operation names match the method names; a reply of another type would fail at this cast with
     * ClassCastException.
     */
    public ImportarResponse importar(Importar importar) throws RemoteException {
        return (ImportarResponse) invoke("importar", importar);
    }

    public CancelarResponse cancelar(Cancelar cancelar) throws RemoteException {
        return (CancelarResponse) invoke("cancelar", cancelar);
    }

    public ObtenerDatosResponse obtenerDatos(ObtenerDatos obtenerDatos) throws RemoteException {
        return (ObtenerDatosResponse) invoke("obtenerDatos", obtenerDatos);
    }

    public GenerarPDFResponse generarPDF(GenerarPDF generarPDF) throws RemoteException {
        return (GenerarPDFResponse) invoke("generarPDF", generarPDF);
    }

    /**
     * Petici&oacute;n de importar: el archivo (XML, o ZIP cuando zip es verdadero).
     */
    public static class Importar implements java.io.Serializable {
        /**
         * serialVersionUID fixes the Java serialization form of each bean; it has no effect on the
         * SOAP encoding.
         */
        private static final long serialVersionUID = 1L;

        /**
         * The login data is sent in the body of every request bean that has usuario and password
         * fields.
         */
        private String usuario;
        private String password;
        private DataHandler archivoConector;
        /**
         * zip is a primitive boolean, so a request that never sets it sends false and the file is
         * taken as plain XML.
         */
        private boolean zip;

        public String getUsuario() {
            return usuario;
        }

        public void setUsuario(String usuario) {
            this.usuario = usuario;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public DataHandler getArchivoConector() {
            return archivoConector;
        }

        public void setArchivoConector(DataHandler archivoConector) {
            this.archivoConector = archivoConector;
        }

        public boolean isZip() {
            return zip;
        }

        public void setZip(boolean zip) {
            this.zip = zip;
        }
    }

    /**
     * Respuesta de importar.
     */
    public static class ImportarResponse implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * The reply is wrapped in one property named _return, read through get_return().
         */
        private RespuestaCreacion _return;

        public RespuestaCreacion get_return() {
            return _return;
        }

        public void set_return(RespuestaCreacion _return) {
            this._return = _return;
        }
    }

    /**
     * Estatus general y un resultado por comprobante.
     */
    public static class RespuestaCreacion implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * estatus is an Integer rather than an int, so a status the server leaves out stays null
         * instead of 0; check for null before unboxing.
         */
        private Integer estatus;
        private String mensaje;
        /**
         * There is one entry per comprobante, and the setter keeps the caller's array itself, not
         * a copy.
         */
        private ResultadoCreacion[] resultadosCreacion;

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

    /**
     * Resultado de un comprobante: estatus 1 o -1; operacion 0 cancelado, 1 creado, 2 ya exist&iacute;a.
     */
    public static class ResultadoCreacion implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Status and operation are nullable Integers; the values listed in the class comment only
         * apply when a value is present.
         */
        private Integer estatus;
        private Integer operacion;
        /**
         * folio is a Long, so a missing folio comes back as null rather than 0.
         */
        private Long folio;
        private String serie;
        private String mensaje;
        private String email;
        /**
         * uuid stays null if the reply carries none.
         */
        private String uuid;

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

    /**
     * Petici&oacute;n de cancelar uno o varios comprobantes.
     */
    public static class Cancelar implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        private String usuario;
        private String password;
        /**
         * The array is stored as given, so changing it after setSolicitudesCancelacion() also
         * changes the request.
         */
        private SolicitudCancelacion[] solicitudesCancelacion;

        public String getUsuario() {
            return usuario;
        }

        public void setUsuario(String usuario) {
            this.usuario = usuario;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public SolicitudCancelacion[] getSolicitudesCancelacion() {
            return solicitudesCancelacion;
        }

        public void setSolicitudesCancelacion(SolicitudCancelacion[] solicitudesCancelacion) {
            this.solicitudesCancelacion = solicitudesCancelacion;
        }
    }

    /**
     * Respuesta de cancelar.
     */
    public static class CancelarResponse implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * As in the other response wrappers, the only content is _return; a reply without it
         * leaves get_return() returning null.
         */
        private RespuestaCancelacion _return;

        public RespuestaCancelacion get_return() {
            return _return;
        }

        public void set_return(RespuestaCancelacion _return) {
            this._return = _return;
        }
    }

    /**
     * Un comprobante a cancelar, por uuid o por serie y folio.
     */
    public static class SolicitudCancelacion implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * All three identifiers are nullable objects, so a request can leave out the ones it does
         * not use.
         */
        private String uuid;
        private Long folio;
        private String serie;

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

    /**
     * Estatus general y un resultado por solicitud.
     */
    public static class RespuestaCancelacion implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        private Integer estatus;
        private String mensaje;
        private ResultadoCancelacion[] resultadosCancelacion;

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

        public ResultadoCancelacion[] getResultadosCancelacion() {
            return resultadosCancelacion;
        }

        public void setResultadosCancelacion(ResultadoCancelacion[] resultadosCancelacion) {
            this.resultadosCancelacion = resultadosCancelacion;
        }
    }

    /**
     * Resultado de una solicitud de cancelaci&oacute;n.
     */
    public static class ResultadoCancelacion implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        private String uuid;
        private Integer estatus;
        private String mensaje;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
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

    /**
     * Petici&oacute;n del XML guardado, por uuid o por serie y folio.
     */
    public static class ObtenerDatos implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        private String usuario;
        private String password;
        /**
         * uuid, folio and serie are all nullable: a lookup by uuid leaves folio null, and a lookup
         * by serie and folio leaves uuid null.
         */
        private String uuid;
        private Long folio;
        private String serie;

        public String getUsuario() {
            return usuario;
        }

        public void setUsuario(String usuario) {
            this.usuario = usuario;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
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

    /**
     * Respuesta de obtenerDatos.
     */
    public static class ObtenerDatosResponse implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        private RespuestaCFDI _return;

        public RespuestaCFDI get_return() {
            return _return;
        }

        public void set_return(RespuestaCFDI _return) {
            this._return = _return;
        }
    }

    /**
     * Los comprobantes encontrados (vac&iacute;o si no hay).
     */
    public static class RespuestaCFDI implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        private Integer estatus;
        private String mensaje;
        /**
         * comprobantes may arrive null as well as empty, since nothing here replaces a missing
         * array.
         */
        private CFDI[] comprobantes;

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

        public CFDI[] getComprobantes() {
            return comprobantes;
        }

        public void setComprobantes(CFDI[] comprobantes) {
            this.comprobantes = comprobantes;
        }
    }

    /**
     * Un comprobante guardado: su XML y c&oacute;mo se identifica.
     */
    public static class CFDI implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        private String uuid;
        private Long folio;
        private String serie;
        /**
         * The comprobante's XML arrives as a DataHandler; reading its input stream gives the
         * stored bytes.
         */
        private DataHandler xml;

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

    /**
     * Petici&oacute;n del PDF de un comprobante en un dise&ntilde;o.
     */
    public static class GenerarPDF implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * usuario and password go with this request just as with importar, as plain Strings in the
         * body.
         */
        private String usuario;
        private String password;
        private String uuid;
        private Long folio;
        private String serie;
        /**
         * diseno is nullable like the identifiers, so a request may leave it unset.
         */
        private Long diseno;

        public String getUsuario() {
            return usuario;
        }

        public void setUsuario(String usuario) {
            this.usuario = usuario;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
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

        public Long getDiseno() {
            return diseno;
        }

        public void setDiseno(Long diseno) {
            this.diseno = diseno;
        }
    }

    /**
     * Respuesta de generarPDF.
     */
    public static class GenerarPDFResponse implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        private RespuestaPDF _return;

        public RespuestaPDF get_return() {
            return _return;
        }

        public void set_return(RespuestaPDF _return) {
            this._return = _return;
        }
    }

    /**
     * El PDF generado, o el estatus y mensaje del error.
     */
    public static class RespuestaPDF implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        private Integer estatus;
        private String mensaje;
        /**
         * Test pdf for null before reading its stream, since the error case described above
         * carries no PDF.
         */
        private DataHandler pdf;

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
}
