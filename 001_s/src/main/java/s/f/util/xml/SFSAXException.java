package s.f.util.xml;

import org.xml.sax.SAXException;

/**
 * Excepción lanzada por la implementación de SAXErrorHandler
 * @see SAXErrorHandler#fatalError
 */
public class SFSAXException extends SAXException {

    String source = null;

    /**
     * Only the cause goes to super, so getMessage() reflects the wrapped exception; the text stays
     * in source.
     */
    public SFSAXException(String message, Exception e) {
        super(e);
        source = message;
    }

    public String getSource() {
        return source;
    }
}
