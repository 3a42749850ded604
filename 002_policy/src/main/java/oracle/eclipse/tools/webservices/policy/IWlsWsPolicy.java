package oracle.eclipse.tools.webservices.policy;

/**
 * A policy of the server's own web-service stack.
 */
public interface IWlsWsPolicy {
	String getName();
}
