/*
 * Declares a class in the proxy package with no fields or methods.
 */
package s.f.erp.remote.client.proxy;

public class ERPClientAppProxy {
}
