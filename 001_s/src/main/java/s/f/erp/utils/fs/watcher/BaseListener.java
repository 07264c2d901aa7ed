/*
 * Declares an abstract class with no fields or methods.
 */
package s.f.erp.utils.fs.watcher;

public abstract class BaseListener {
}
