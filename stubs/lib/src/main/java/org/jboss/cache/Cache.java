/*
 * Reemplazo (stand-in) de org.jboss.cache.Cache (JBoss Cache 2.x/3.x no esta en ningun registro):
 * solo los miembros que llama s.f.util.cache.CacheHandler.
 */
package org.jboss.cache;

import java.util.Set;

/** Cache en &aacute;rbol: cada nodo (Fqn) guarda pares clave/valor. */
public interface Cache {

	/** Claves guardadas directamente en el nodo; vac&iacute;o si el nodo no existe. */
	Set getKeys(Fqn fqn);
}
