package oracle.eclipse.tools.webservices.policy;

/**
 * A policy of the policy manager's store.
 */
public interface IOWSMWsPolicy {
	String getName();
}
