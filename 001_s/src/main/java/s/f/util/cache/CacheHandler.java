/*
 * Wraps a JBoss Cache as a set of static helpers that store, read, test and remove keyed values
 * under a tree node named by a string path. Each public call looks the cache up again through
 * getCacheObject, so no state is held between calls. Lookup failures are logged and rethrown as
 * RemoteAppException, with a message from the exceptions bundle.
 */
package s.f.util.cache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

import javax.naming.InitialContext;

import org.jboss.cache.Cache;
import org.jboss.cache.CacheManager;
import org.jboss.cache.Fqn;

import s.f.util.CONSTANTS;
import s.f.util.RemoteAppException;

public class CacheHandler {
	
	private static ResourceBundle exceptionMessages = ResourceBundle.getBundle(CONSTANTS.DEFAULT_EXCEPTIONS_RESOURCEBUNDLE);

  public static boolean put( String pkCache, Object objKey, Object value ) throws RemoteAppException {    
    getCacheObject().put(Fqn.fromString(pkCache), objKey, value);
    // The result is always true; a failed lookup surfaces as an exception rather than as false.
    return true;
  }

  public static Object get( String pkCache, Object objKey ) throws RemoteAppException {
    return getCacheObject().get(Fqn.fromString(pkCache), objKey);
  }

	public static void remove( String pkCache, Object objKey ) throws RemoteAppException {
		getCacheObject().remove(Fqn.fromString(pkCache), objKey);
	}

  public static boolean exist( String pkCache, Object objKey ) throws RemoteAppException {
    return exist(getCacheObject(), pkCache, objKey);
  }

  public static boolean exist( Cache cache, String pkCache, Object objKey ) {
    return cache.getKeys(Fqn.fromString(pkCache)).contains(objKey);
  }

	public static ArrayList getAllKeysFromCache( String pkCache ) throws RemoteAppException {
      
			ArrayList lista = new ArrayList();
			
			Cache cache = getCacheObject();
			Set set = cache.getKeys(Fqn.fromString(pkCache) );
			Iterator i = set.iterator();
			
			while ( i.hasNext() ) {
				// Every key under the node must be a String, or this cast throws
				// ClassCastException.
				String key = (String) i.next();
				lista.add( key );
			}
      
			return lista;
	}
  
  
  private static Cache getCacheObject() throws RemoteAppException{
   try {
     // The cache manager is resolved through JNDI on each call, and the true argument asks it to
     // create the named cache if it does not exist yet.
     CacheManager cacheManager = (CacheManager) new InitialContext().lookup(CONSTANTS.CACHE_INITIAL_CONTEXT);     
     return cacheManager.getCache(CONSTANTS.CACHE_CONFIG_NAME,true);

   } catch (Exception ex) {
     System.err.println("No se puede Crear el objeto cache (TreeCacheMBean) ");
	   ex.printStackTrace();
     // The bundle key is the class name plus a fixed suffix.
     throw new RemoteAppException( exceptionMessages.getString(CacheHandler.class.getName() + "_CantCreateCache" ) , ex);
   }
 }  

}
