/*
 * Reemplazo (stand-in) de org.jboss.cache.CacheManager (JBoss Cache 2.x/3.x no esta en ningun
 * registro): solo los miembros que llama s.f.util.cache.CacheHandler.
 */
package org.jboss.cache;

/** Administrador de caches por nombre, que el contenedor publica en JNDI. */
public interface CacheManager {

	/** El cache con ese nombre; si no existe y create es true, lo crea. */
	Cache getCache(String configName, boolean create) throws Exception;
}
