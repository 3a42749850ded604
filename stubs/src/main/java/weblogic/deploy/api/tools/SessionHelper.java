/* Working replacement of the application server's deployment client library (outside code), with the members this plug-in calls. */
package weblogic.deploy.api.tools;

import javax.enterprise.deploy.spi.exceptions.DeploymentManagerCreationException;

import weblogic.deploy.api.spi.WebLogicDeploymentManager;
import weblogic.deploy.api.spi.deploy.WebLogicDeploymentManagerImpl;
import weblogic.management.remote.t3.ClientProvider;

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
		try {
			return new WebLogicDeploymentManagerImpl(
					ClientProvider.connectDomainRuntime(protocol, host, port, user, password), uploads);
		} catch (Exception e) {
			throw new DeploymentManagerCreationException(e.toString());
		}
	}
}
