/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policymanager;

public class PolicyManagerFactory {
	/** Whether the policy store is a local directory or a server's. */
	public enum PM_MODE_ENUM {
		local, remote
	}
}
