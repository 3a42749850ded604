/*
 * Holds what publishing needs for one module: the server module, its deployment path, a kind code
 * and whether to redeploy, all fixed at construction. The only state that changes is the
 * full-redeploy flag, which can be set but not cleared, and the child list, which getChildModules
 * returns as the live list.
 */
package oracle.eclipse.tools.weblogic.server.internal;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.weblogic.server.model.IWeblogicDeployableModule;
import oracle.eclipse.tools.weblogic.server.model.IWeblogicModule;

import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.server.core.IModule;

/**
 * A module to publish, deployed under its module's name from its deployment path; also a
 * module inside an enterprise application.
 */
public class WeblogicModule implements IWeblogicDeployableModule {
	private final IModule module;
	private final IPath deploymentPath;
	private final int kind;
	private final boolean redeploy;
	private boolean fullRedeploy;
	protected final List<IWeblogicModule> children = new ArrayList<IWeblogicModule>();

	public WeblogicModule(IModule module, IPath deploymentPath, int kind, boolean redeploy) {
		this.module = module;
		this.deploymentPath = deploymentPath;
		this.kind = kind;
		this.redeploy = redeploy;
	}

	public List<IWeblogicModule> getChildModules() {
		return children;
	}

	public IModule getModule() {
		return module;
	}

	/**
	 * Reads the name from the module on each call instead of storing it, so it follows the
	 * module's current name.
	 */
	public String getDeployName() {
		return module.getName();
	}

	public int getKind() {
		return kind;
	}

	public boolean redeploy() {
		return redeploy;
	}

	public boolean fullRedeploy() {
		return fullRedeploy;
	}

	public void setFullRedeploy() {
		fullRedeploy = true;
	}

	public IPath getDeploymentPath() {
		return deploymentPath;
	}
}
