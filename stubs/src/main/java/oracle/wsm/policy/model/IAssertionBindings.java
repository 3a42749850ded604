/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policy.model;

import java.util.List;

public interface IAssertionBindings {
	List<IConfig> getConfigs();
}
