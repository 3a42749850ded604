package oracle.eclipse.tools.weblogic.server;

/**
 * Deploys applications to a server.
 */
public interface IJ2EEDeploymentHelper {
	IWlsJMXHelper getWlsJMXHelper();
}
