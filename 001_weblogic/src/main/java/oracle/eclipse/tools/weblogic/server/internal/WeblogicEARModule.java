/*
 * Builds an enterprise application module whose child list is filled once, at construction, from
 * the given modules in their order; later changes to the passed list do not reach it.
 */
package oracle.eclipse.tools.weblogic.server.internal;

import java.util.List;

import oracle.eclipse.tools.weblogic.server.model.IWeblogicModule;

import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.server.core.IModule;

/**
 * An enterprise application and its web, EJB and other modules.
 */
public class WeblogicEARModule extends WeblogicModule {

	public WeblogicEARModule(IModule module, IPath deploymentPath, int kind, boolean redeploy,
			List<IWeblogicModule> childModules) {
		super(module, deploymentPath, kind, redeploy);
		children.addAll(childModules);
	}
}
