package oracle.eclipse.tools.webservices.policy;

/**
 * The policy categories.
 */
public enum PolicyType {
	SECURITY("security"), RELIABILITY("wsrm"), ADDRESSING("addressing"), MTOM("mtom"), MANAGEMENT("management"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private final String name;

	PolicyType(String name) {
		this.name = name;
	}

	/** The category's name in the policy store. */
	public String getName() {
		return name;
	}
}
