/*
 * Reemplazo (stand-in) de org.jboss.cache.Fqn (JBoss Cache 2.x/3.x no esta en ningun registro):
 * solo los miembros que llama s.f.util.cache.CacheHandler.
 */
package org.jboss.cache;

/** Nombre completo de un nodo del cache, como "/a/b". */
public class Fqn {
	private final String path;

	private Fqn(String path) {
		this.path = path;
	}

	/** Construye el nombre a partir de su texto; las diagonales repetidas o finales no cuentan. */
	public static Fqn fromString(String fqn) {
		StringBuffer path = new StringBuffer();
		String[] parts = fqn == null ? new String[0] : fqn.split("/");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() > 0) {
				path.append('/').append(parts[i]);
			}
		}
		return new Fqn(path.length() == 0 ? "/" : path.toString());
	}

	public boolean equals(Object other) {
		return other instanceof Fqn && ((Fqn) other).path.equals(path);
	}

	public int hashCode() {
		return path.hashCode();
	}

	public String toString() {
		return path;
	}
}
