package oracle.jdeveloper.webservices.policy;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.webservices.policy.IWlsWsPolicy;
import oracle.eclipse.tools.webservices.policy.WlsWsPolicy;

/**
 * A list of server web-service policies.
 */
public class WlsPolicyModel {
	private final List<IWlsWsPolicy> policies = new ArrayList<IWlsWsPolicy>();

	public void addPolicy(String uri, String direction, boolean attached) {
		policies.add(new WlsWsPolicy(uri, direction, attached));
	}

	/** A copy of the policies, which callers may extend. */
	public List<IWlsWsPolicy> getPolicies() {
		return new ArrayList<IWlsWsPolicy>(policies);
	}
}
