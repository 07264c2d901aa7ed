/*
 * Serializable plugin contract that turns a permission object, a key and query data into report
 * data-source objects.
 */
package s.f.util.report;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Hashtable;

public interface DataSourcePlugin extends Serializable
{
  public Hashtable createDataSourceObjects(Object permissionObject, Object aKey, Hashtable data) throws RemoteException;
}
