/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policy.model.impl;

import oracle.wsm.policy.model.IPolicySubject;

public class PolicySubject implements IPolicySubject {
	private final String resourcePattern;
	private final String attachTo;

	public PolicySubject(String resourcePattern, String attachTo) {
		this.resourcePattern = resourcePattern;
		this.attachTo = attachTo;
	}

	public String getResourcePattern() {
		return resourcePattern;
	}

	public String getAttachTo() {
		return attachTo;
	}
}
