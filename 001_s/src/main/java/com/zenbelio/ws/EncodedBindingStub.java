/*
 * Holds the client logic shared by the stubs. The constructor picks or creates the Axis Service,
 * stores the endpoint, and fills four parallel lists that pair each bean class with its QName and
 * its bean serializer and deserializer factories. invoke gets a Call from createCall, names the
 * operation in the stub's namespace and sends the arguments. createCall copies the stub's cached
 * settings onto each new Call and registers the bean mappings only on the stub's first call.
 */
package com.zenbelio.ws;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * Base of the rpc/encoded SOAP stubs of com.zenbelio. Each bean class travels under the QName of
 * its simple name in the beans namespace; each operation sends its arguments by position, and a
 * server or connection failure reaches the caller as AxisFault.
 */
public abstract class EncodedBindingStub extends org.apache.axis.client.Stub {
    private final String namespace;
    /**
     * Index i in each of these four vectors describes the same bean, so the four must always be
     * filled together.
     */
    private Vector cachedSerClasses = new Vector();
    private Vector cachedSerQNames = new Vector();
    private Vector cachedSerFactories = new Vector();
    private Vector cachedDeserFactories = new Vector();

    protected EncodedBindingStub(URL endpointURL, javax.xml.rpc.Service service, String namespace,
            String beansNamespace, Class[] beans) {
        this.namespace = namespace;
        // A null service gets a fresh Axis Service; any other service is then cast to the Axis
        // client Service, so a different Service type throws ClassCastException here.
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        ((org.apache.axis.client.Service) super.service).setTypeMappingVersion("1.2");
        super.cachedEndpoint = endpointURL;
        for (int i = 0; i < beans.length; i++) {
            // The QName's local part is the simple class name; for example, CFDI_Type maps to
            // local name CFDI_Type in beansNamespace.
            cachedSerQNames.add(new QName(beansNamespace, beans[i].getSimpleName()));
            cachedSerClasses.add(beans[i]);
            cachedSerFactories.add(BeanSerializerFactory.class);
            cachedDeserFactories.add(BeanDeserializerFactory.class);
        }
    }

    protected Call createCall() throws RemoteException {
        try {
            Call _call = super._createCall();
            if (super.maintainSessionSet) {
                _call.setMaintainSession(super.maintainSession);
            }
            if (super.cachedUsername != null) {
                _call.setUsername(super.cachedUsername);
            }
            if (super.cachedPassword != null) {
                _call.setPassword(super.cachedPassword);
            }
            if (super.cachedEndpoint != null) {
                _call.setTargetEndpointAddress(super.cachedEndpoint);
            }
            if (super.cachedTimeout != null) {
                _call.setTimeout(super.cachedTimeout);
            }
            if (super.cachedPortName != null) {
                _call.setPortName(super.cachedPortName);
            }
            // Properties set on the stub are copied onto every new Call.
            java.util.Enumeration keys = super.cachedProperties.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                _call.setProperty(key, super.cachedProperties.get(key));
            }
            // firstCall() is true only once per stub. The lock keeps two threads from both
            // entering this branch, and later calls get no setEncodingStyle or registerTypeMapping
            // here.
            synchronized (this) {
                if (firstCall()) {
                    _call.setEncodingStyle(org.apache.axis.Constants.URI_SOAP11_ENC);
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

    /** Calls the operation with the arguments in order and returns its result. */
    protected Object invoke(String operation, Object[] args) throws RemoteException {
        Call _call = createCall();
        _call.setOperationName(new QName(namespace, operation));
        Object _resp = _call.invoke(args);
        if (_resp instanceof RemoteException) {
            throw (RemoteException) _resp;
        }
        return _resp;
    }
}
