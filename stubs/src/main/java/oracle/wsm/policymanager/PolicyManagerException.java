/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policymanager;

public class PolicyManagerException extends Exception {
	private static final long serialVersionUID = 1L;

	public PolicyManagerException(String message) {
		super(message);
	}
}
