/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policy.constants;

/** Constants of policy attachment. */
public class PolicyConstants {
	/** The bindings a policy attaches to. */
	public enum ATTACHTO_ENUM {
		BINDING_ANY("binding.any");

		private final String value;

		ATTACHTO_ENUM(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}
	}
}
