/*
 * Declares an empty public class, with no fields, constructors or methods, in the remote client
 * package.
 */
package s.f.erp.remote.client;

public class ERPClientSetupHandler {
}
