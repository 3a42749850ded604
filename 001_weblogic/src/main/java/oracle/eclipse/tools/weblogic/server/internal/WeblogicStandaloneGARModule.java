/*
 * Adds no state or behaviour to WeblogicModule; the constructor hands the host module, deployment
 * path, publish kind and redeploy flag straight to it.
 */
package oracle.eclipse.tools.weblogic.server.internal;

import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.server.core.IModule;

/**
 * A standalone grid archive module.
 */
public class WeblogicStandaloneGARModule extends WeblogicModule {

	public WeblogicStandaloneGARModule(IModule module, IPath deploymentPath, int kind, boolean redeploy) {
		super(module, deploymentPath, kind, redeploy);
	}
}
