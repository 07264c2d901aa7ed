package s.f.util.xml;

import org.jdom.Element;

/**
 * Clases que implementación de esta interfaz pueden ser procesados automáticamente por XMLObjectParser
 * Viene del concepto donde el objeto propio toma responsabilidad por la construcción de su XML.
 * @see XMLObjectParser
 */
public interface XMLParseable {

    /**
     * Must return an element with no parent, since it is added straight into another tree.
     */
    public Element toXMLElement();
}
