/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policy.model;

public interface IPolicyReference {
	/** The name of the policy referenced. */
	String getURI();
}
