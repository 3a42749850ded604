/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policy.util;

import oracle.wsm.identifier.type.SubjectResourceType;

/** The resource pattern of a policy subject of a type. */
public class ResourcePattern {
	public enum SubjectType {
		WS_SERVICE("ws-service"), WS_CLIENT("ws-client"), REST_RESOURCE("rest-resource"), REST_CLIENT("rest-client");

		private final String subject;

		SubjectType(String subject) {
			this.subject = subject;
		}

		public String getSubject() {
			return subject;
		}

		public Object getResourceType() {
			return new SubjectResourceType(subject);
		}
	}

	private final SubjectType type;

	public ResourcePattern(SubjectType type) {
		this.type = type;
	}

	/** Every resource of the subject type. */
	public String getResourcePattern() {
		return type.getSubject() + ":*";
	}
}
