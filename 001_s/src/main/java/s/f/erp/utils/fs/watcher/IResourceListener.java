/*
 * Callback interface with five lifecycle and change events, each passing an Object.
 */
package s.f.erp.utils.fs.watcher;

public interface IResourceListener {

    void onStart(Object obj);

    void onStop(Object obj);

    void onAdd(Object obj);

    void onChange(Object obj);

    void onDelete(Object obj);
}
