/*
 * Turns an exception into a message for the user. A RemoteAppException, found either as the
 * exception itself or in its cause chain, supplies its own message; otherwise each cause is logged
 * and a default error text is looked up in a bundle.
 */
package s.f.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ExceptionHandler {
	public static String getMsg(Exception e) {
		// Loads the bundle named by DEFAULT_EXCEPTIONS_RESOURCEBUNDLE for Spanish (Mexico).
		// getBundle throws MissingResourceException if no such bundle exists.
		ResourceBundle bundle = ResourceBundle.getBundle(
				CONSTANTS.DEFAULT_EXCEPTIONS_RESOURCEBUNDLE, new Locale("es", "MX"));
		return getMsg(e, bundle);
	}

	public static String getMsg(Exception e, ResourceBundle bundle) {
		/*
		 * Iterate looking for RemoteAppExceptions
		 */
		Throwable ee = e;
		Throwable eee = null;
		boolean isInstance = false;

		if (ee instanceof RemoteAppException) {
			return ee.getMessage();
		}

		// Stops at the RemoteAppException nearest to e. For example, an IOException caused by
		// RemoteAppException("x") yields "x".
		while ((eee = ee.getCause()) != null) {
			ee = eee;

			if (ee instanceof RemoteAppException) {
				isInstance = true;

				break;
			}
		}

		if (isInstance) {
			return ee.getMessage();
		} else {
			ee = e;

			// Only the causes are logged with their stack traces, not e itself.
			while ((eee = ee.getCause()) != null) {
				ee = eee;
				Debug.print("UNKNOW EXCEPTION: (follows)" + ee.getClass().getName());
				ee.printStackTrace();
			}
		}

		try {
			return bundle.getString(CONSTANTS.DEFAULT_ERROR);
		} catch (MissingResourceException mre) {
			return Messages.getString(CONSTANTS.DEFAULT_ERROR);
		}
	}
}
