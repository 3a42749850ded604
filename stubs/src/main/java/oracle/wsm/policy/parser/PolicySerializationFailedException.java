/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policy.parser;

public class PolicySerializationFailedException extends Exception {
	private static final long serialVersionUID = 1L;

	public PolicySerializationFailedException(String message) {
		super(message);
	}
}
