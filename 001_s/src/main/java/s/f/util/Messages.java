package s.f.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Textos de la biblioteca, tomados del bundle "messages" (CONSTANTS.DEFAULT_EXCEPTIONS_RESOURCEBUNDLE).
 */
public class Messages {
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(CONSTANTS.DEFAULT_EXCEPTIONS_RESOURCEBUNDLE);

	private Messages() {
	}

	/**
	 * Una clave ausente regresa la clave entre signos de admiraci&oacute;n.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
