/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policy.model.impl;

import oracle.wsm.policy.model.IPolicyReference;

public class PolicyReference implements IPolicyReference {
	private final String uri;

	public PolicyReference(String uri) {
		this.uri = uri;
	}

	public String getURI() {
		return uri;
	}
}
