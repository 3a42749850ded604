/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policy.parser;

public class PolicyParseFailedException extends Exception {
	private static final long serialVersionUID = 1L;

	public PolicyParseFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
