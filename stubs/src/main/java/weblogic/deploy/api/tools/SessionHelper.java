/* Working replacement of the application server's deployment client library (outside code), with the members this plug-in calls. */
package weblogic.deploy.api.tools;

import java.util.HashMap;
import java.util.Map;

import javax.enterprise.deploy.spi.exceptions.DeploymentManagerCreationException;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

import weblogic.deploy.api.spi.WebLogicDeploymentManager;
import weblogic.deploy.api.spi.deploy.WebLogicDeploymentManagerImpl;

/** Connects deployment managers to an administration server. */
public class SessionHelper {

	/** A manager for a server on this machine, naming sources by their paths. */
	public static WebLogicDeploymentManager getDeploymentManager(String protocol, String host, String port,
			String user, String password) throws DeploymentManagerCreationException {
		return connect(protocol, host, port, user, password, false);
	}

	/** A manager for a remote server, uploading the sources. */
	public static WebLogicDeploymentManager getRemoteDeploymentManager(String protocol, String host, String port,
			String user, String password) throws DeploymentManagerCreationException {
		return connect(protocol, host, port, user, password, true);
	}

	private static WebLogicDeploymentManager connect(String protocol, String host, String port, String user,
			String password, boolean uploads) throws DeploymentManagerCreationException {
		Map<String, Object> env = new HashMap<>();
		env.put(Context.SECURITY_PRINCIPAL, user);
		env.put(Context.SECURITY_CREDENTIALS, password);
		env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
		env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_CLASS_LOADER, SessionHelper.class.getClassLoader());
		try {
			return new WebLogicDeploymentManagerImpl(JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:"
					+ protocol + "://" + host + ":" + port + "/jndi/weblogic.management.mbeanservers.domainruntime"),
					env), uploads);
		} catch (Exception e) {
			throw new DeploymentManagerCreationException(e.toString());
		}
	}
}
