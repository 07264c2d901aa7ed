/*
 * Watcher contract for starting and stopping, and for adding and removing resource listeners.
 */
package s.f.erp.utils.fs.watcher;

public interface IResourceWatcher {

    void start();

    void addListener(IResourceListener fileListener);

    void removeListener(IResourceListener fileListener);

    void stop();
}
