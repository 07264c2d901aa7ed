/*
 * Reemplazo (stand-in) del CacheManager que el servidor de aplicaciones publica en JNDI: caches
 * en memoria, por nombre, con un mapa de claves por nodo.
 */
package org.jboss.cache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Administrador de caches en memoria. */
public class CacheManagerImpl implements CacheManager {
	private final Map caches = new HashMap();

	public synchronized Cache getCache(String configName, boolean create) {
		if (!caches.containsKey(configName) && create) {
			caches.put(configName, new MemoryCache());
		}
		return (Cache) caches.get(configName);
	}

	/** Cache en memoria: cada nodo es un mapa de claves y valores. */
	static class MemoryCache implements Cache {
		private final Map nodes = new HashMap();

		private Map node(Fqn fqn, boolean create) {
			Map node = (Map) nodes.get(fqn);
			if (node == null && create) {
				node = new HashMap();
				nodes.put(fqn, node);
			}
			return node;
		}

		public synchronized Object put(Fqn fqn, Object key, Object value) {
			return node(fqn, true).put(key, value);
		}

		public synchronized Object get(Fqn fqn, Object key) {
			Map node = node(fqn, false);
			return node == null ? null : node.get(key);
		}

		public synchronized Object remove(Fqn fqn, Object key) {
			Map node = node(fqn, false);
			return node == null ? null : node.remove(key);
		}

		public synchronized Set getKeys(Fqn fqn) {
			Map node = node(fqn, false);
			return node == null ? new HashSet() : new HashSet(node.keySet());
		}
	}
}
