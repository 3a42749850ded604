/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policy.model;

import java.util.List;

public interface IConfig {
	enum CONFIG_TYPE_ENUM {
		declarative
	}

	List<IProperty> getProperties();

	CONFIG_TYPE_ENUM getConfigType();
}
