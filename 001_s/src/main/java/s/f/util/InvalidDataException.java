/*
 * Validation exception that carries a source message and a table of errors keyed by name. addError
 * and addErrors return the exception, so calls can be chained before it is thrown.
 */
package s.f.util;

import java.util.Hashtable;
import java.util.Map;

public class InvalidDataException extends Exception {
	
	private static final long serialVersionUID = -773200542874024149L;

	/**
	 * This is a Hashtable, so a null key or a null error passed to addError or addErrors throws
	 * NullPointerException.
	 */
	private Hashtable errors = new Hashtable();
	private String source = null;

	public InvalidDataException() {
	}

	public InvalidDataException(Exception e) {
		// getMsg runs twice here, once for the message and once for source, so any cause logging
		// it does also happens twice.
		super(ExceptionHandler.getMsg(e));
		source = ExceptionHandler.getMsg(e);
	}

    public InvalidDataException(String message) {
        super(message);
		source = message;
    }

	public InvalidDataException addError(String key, String error) {
		errors.put(key, error);

		return this;
	}

	public InvalidDataException addErrors(Map _errors) {
		errors.putAll(_errors);

		return this;
	}

	public String getError(String key) {
		if (!errors.containsKey(key)) {
			return "";
		}

		return (String) errors.get(key);
	}

	public boolean checkKey(String key) {
		return errors.containsKey(key);
	}

	public String getSource() {
		return source;
	}

	/**
	 * Returns the live table, so changes made through it alter this exception's errors.
	 */
	public Hashtable getAllErrors() {
		return errors;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// With the no-argument constructor, source is null and prints as "-->null".
		buffer.append("-->" + source);
		buffer.append(errors.toString());

		return buffer.toString();
	}
}
