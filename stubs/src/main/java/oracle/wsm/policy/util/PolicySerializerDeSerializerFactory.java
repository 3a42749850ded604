/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policy.util;

import oracle.wsm.policy.model.impl.Policy;
import oracle.wsm.policy.parser.IPolicyReader;

/** Readers of policy documents. */
public class PolicySerializerDeSerializerFactory {

	/** The reader of the document format of the version; there is one, version 1. */
	public static IPolicyReader getPolicyReader(int version) {
		if (version != 1) {
			throw new IllegalArgumentException("No policy reader for version " + version);
		}
		return Policy::new;
	}
}
