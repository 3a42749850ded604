/* Working replacement of the application server's deployment client library (outside code), with the members this plug-in calls. */
package weblogic.deploy.api.spi;

import java.io.File;

import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.spi.DeploymentManager;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.enterprise.deploy.spi.exceptions.TargetException;
import javax.enterprise.deploy.spi.status.ProgressObject;

/** A JSR-88 deployment manager of a domain, with the server's own commands. */
public interface WebLogicDeploymentManager extends DeploymentManager {
	String getDomain();

	/** Sends the sources of later commands to the server instead of naming their paths. */
	void enableFileUploads();

	TargetModuleID createTargetModuleID(TargetModuleID parent, String module, ModuleType type);

	ProgressObject distribute(Target[] targets, File source, File plan, DeploymentOptions options);

	/** Distributes and starts. */
	ProgressObject deploy(Target[] targets, File source, File plan, DeploymentOptions options)
			throws TargetException;

	ProgressObject redeploy(TargetModuleID[] ids, File source, File plan, DeploymentOptions options);

	ProgressObject undeploy(TargetModuleID[] ids, DeploymentOptions options);
}
