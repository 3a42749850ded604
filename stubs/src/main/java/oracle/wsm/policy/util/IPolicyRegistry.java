/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policy.util;

import java.util.Map;

import oracle.wsm.policy.model.IPolicy;

/** Policies by their URI. */
public interface IPolicyRegistry {
	Map<String, IPolicy> getEntries();
}
