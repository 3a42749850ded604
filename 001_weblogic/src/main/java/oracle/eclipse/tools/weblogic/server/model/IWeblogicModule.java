package oracle.eclipse.tools.weblogic.server.model;

import java.util.List;

import org.eclipse.wst.server.core.IModule;

/**
 * A module to publish: the host's module, its children and its publish state.
 */
public interface IWeblogicModule {

	List<IWeblogicModule> getChildModules();

	IModule getModule();

	String getDeployName();

	/** The module's publish delta: 1 added, 2 changed, 3 removed. */
	int getKind();

	/** Whether the module's own content changed. */
	boolean redeploy();

	/** Whether the module must be undeployed and deployed again. */
	boolean fullRedeploy();

	void setFullRedeploy();
}
