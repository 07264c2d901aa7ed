/*
 * Remote exception that carries an optional numeric error code, which defaults to 0, and an
 * optional wrapped exception.
 */
package s.f.util;

import java.rmi.RemoteException;

public class RemoteAppException extends RemoteException {
	
	private static final long serialVersionUID = -8616636597768945559L;

	/**
	 * Kept in its own field and not passed to the superclass, so getCause does not return it; only
	 * getInternalException exposes it.
	 */
	private Exception e = null;
    private int errorCode = 0;

    public RemoteAppException() {
    }

    public RemoteAppException(String message) {
        super(message);
    }

    public RemoteAppException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public RemoteAppException(String message, Exception e) {
        super(message);
        this.e = e;
    }

    public RemoteAppException(int errorCode, String message, Exception e) {
        super(message);
        this.errorCode = errorCode;
        this.e = e;
    }

    public Exception getInternalException() {
        return e;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
