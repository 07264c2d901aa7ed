/*
 * Marks file listeners, adding nothing to IResourceListener's five callbacks.
 */
package s.f.erp.utils.fs.watcher;

public interface IFileListener extends IResourceListener {
}
