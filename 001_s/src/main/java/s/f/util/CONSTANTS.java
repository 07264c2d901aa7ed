/*
 * Shared names used across the package: a resource bundle name, message keys and cache settings.
 */
package s.f.util;

public class CONSTANTS {
	public static final String DEFAULT_EXCEPTIONS_RESOURCEBUNDLE = "messages";
	public static final boolean CACHE_SAVE_CLONE = false;
	public static final String CACHE_CONFIG_NAME = "SFCache";
	public static final String CACHE_INITIAL_CONTEXT = "/sf";
	/**
	 * The key that ExceptionHandler looks up in a bundle when no RemoteAppException message is
	 * found.
	 */
	public static String DEFAULT_ERROR = "DefaultError";
	public static String DB_CONNECTION_FAILED_MESSAGE = "DBConnError";
}
