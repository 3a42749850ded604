package oracle.eclipse.tools.webservices.policy;

import org.eclipse.wst.server.core.IRuntime;

/**
 * Queries the web-service policies of a server runtime.
 */
public interface IPolicyQuery {
	void setRuntime(IRuntime runtime);
}
