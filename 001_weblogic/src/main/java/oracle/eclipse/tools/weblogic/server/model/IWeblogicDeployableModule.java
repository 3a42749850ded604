package oracle.eclipse.tools.weblogic.server.model;

import org.eclipse.core.runtime.IPath;

/**
 * A module deployed from a directory.
 */
public interface IWeblogicDeployableModule extends IWeblogicModule {

	/** The exploded application directory. */
	IPath getDeploymentPath();
}
