/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.identifier.type;

/** The kind of resource a policy subject is, with the expression that selects its policies. */
public class SubjectResourceType {
	private final PolicyExpression expression;

	public SubjectResourceType(String subject) {
		this.expression = new PolicyExpression("attach-to=" + subject);
	}

	public PolicyExpression getPolicyExpression() {
		return expression;
	}

	/** A search expression key=value: the documents whose key attribute lists the value. */
	public static class PolicyExpression {
		private final String string;

		PolicyExpression(String string) {
			this.string = string;
		}

		public String getString() {
			return string;
		}
	}
}
