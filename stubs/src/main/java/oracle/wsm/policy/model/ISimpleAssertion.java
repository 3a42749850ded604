/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policy.model;

public interface ISimpleAssertion extends IAssertion {
	/** The assertion's configurations, or null when it has none. */
	IAssertionBindings getBindings();
}
