/* Stand-in for the application server's administration server (a host program, not rebuilt): a plain program that lets this plug-in's code run. */
package weblogic.server;

import java.util.Map;

/**
 * The administration server's deployment service, which the client library's deployment manager
 * calls over JMX. Module types are the JSR-88 values; a null name lets the server name the
 * deployment after its source.
 */
public interface DeploymentService {
	String getDomain();

	/** The administration server first, then the other servers, then the clusters. */
	String[] getTargetNames();

	/** Rows of {deployment name, target} of the deployments of a type on targets, of one name unless null. */
	String[][] list(int type, String[] targets, String name);

	/** Stores uploaded files under the server and returns the path where they now are. */
	String upload(String name, Map<String, byte[]> files) throws Exception;

	/** Returns the name of the deployment. */
	String distribute(String name, String source, String plan, String[] targets, boolean library)
			throws Exception;

	void start(String name, String[] targets) throws Exception;

	void stop(String name, String[] targets) throws Exception;

	/** Redeploys a deployment, or one module of it; a null source keeps the one it has. */
	void redeploy(String name, String module, String source, String plan) throws Exception;

	/** Undeploys from the targets, or from all when none are given. */
	void undeploy(String name, String[] targets) throws Exception;
}
