/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policymanager;

import java.io.File;
import java.net.URI;
import java.util.Map;

import javax.management.JMX;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.security.auth.Subject;

import oracle.wsm.policy.model.impl.Policy;
import weblogic.management.remote.t3.ClientProvider;

/**
 * Gives the policy manager of the store that properties name: pm.url, the file URL of a local
 * store directory, or java.naming.provider.url (t3://host:port) with a principal and
 * credentials, for the store of that administration server.
 */
public class BeanFactory {
	private static volatile PolicyStore current;

	public static Object getBean(Class<?> type, Map<String, String> properties, Subject subject)
			throws PolicyManagerException {
		PolicyStore store;
		try {
			if (properties.get("pm.url") != null) {
				store = new FilePolicyStore(new File(new URI(properties.get("pm.url"))));
			} else if (properties.get(Context.PROVIDER_URL) != null) {
				URI url = new URI(properties.get(Context.PROVIDER_URL));
				store = JMX.newMBeanProxy(ClientProvider.connectDomainRuntime(url.getScheme(), url.getHost(),
						String.valueOf(url.getPort()), properties.get(Context.SECURITY_PRINCIPAL),
						properties.get(Context.SECURITY_CREDENTIALS)).getMBeanServerConnection(),
						new ObjectName(PolicyStore.NAME), PolicyStore.class);
			} else {
				throw new PolicyManagerException("The properties name no policy store");
			}
		} catch (PolicyManagerException e) {
			throw e;
		} catch (Exception e) {
			throw new PolicyManagerException("Cannot open the policy store: " + e);
		}
		current = store;
		PolicyManager manager = new PolicyManager(store);
		return type.isInstance(manager) ? manager : null;
	}

	/** The policies of the store opened last, by name. */
	public static Map<String, Policy> currentPolicies() throws Exception {
		if (current == null) {
			throw new PolicyManagerException("No policy store was opened");
		}
		return PolicyManager.policies(current);
	}
}
