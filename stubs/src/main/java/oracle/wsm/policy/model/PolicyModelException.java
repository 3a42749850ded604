/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policy.model;

public class PolicyModelException extends Exception {
	private static final long serialVersionUID = 1L;

	public PolicyModelException(String message) {
		super(message);
	}
}
