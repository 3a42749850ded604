/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policy.validation;

public interface IValidationError {
	String getErrorMessage();
}
