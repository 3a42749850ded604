package oracle.eclipse.tools.webservices.policy;

/**
 * Whether policies are queried for services or for their clients.
 */
public enum QueryType {
	CLIENT, SERVER
}
