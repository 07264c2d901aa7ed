/*
 * Reemplazo (stand-in) de org.jboss.cache.Cache (JBoss Cache 2.x/3.x no esta en ningun registro):
 * solo los miembros que llama s.f.util.cache.CacheHandler.
 */
package org.jboss.cache;

import java.util.Set;

/** Cache en &aacute;rbol: cada nodo (Fqn) guarda pares clave/valor. */
public interface Cache {

	/** Guarda el valor bajo la clave en el nodo (lo crea si no existe); regresa el valor anterior. */
	Object put(Fqn fqn, Object key, Object value);

	/** El valor de la clave en el nodo, o null. */
	Object get(Fqn fqn, Object key);

	/** Quita la clave del nodo; regresa el valor que ten&iacute;a. */
	Object remove(Fqn fqn, Object key);

	/** Claves guardadas directamente en el nodo; vac&iacute;o si el nodo no existe. */
	Set getKeys(Fqn fqn);
}
