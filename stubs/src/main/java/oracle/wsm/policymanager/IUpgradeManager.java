/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policymanager;

import java.io.IOException;
import java.util.Map;

public interface IUpgradeManager {
	boolean isSeeded() throws IOException;

	boolean markAsSeeded(String version) throws IOException;

	/** Seeds the store with the policy documents of the artifact jars. */
	void seedWSMPolicyRepository(Map<String, byte[]> artifactJars) throws IOException;
}
