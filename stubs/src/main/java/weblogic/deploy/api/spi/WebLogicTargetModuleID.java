/* Working replacement of the application server's deployment client library (outside code), with the members this plug-in calls. */
package weblogic.deploy.api.spi;

import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;

/** A deployment on one target, or a module of a deployment on it. */
public class WebLogicTargetModuleID implements TargetModuleID {
	private final Target target;
	private final String moduleID;
	private final TargetModuleID parent;

	public WebLogicTargetModuleID(Target target, String moduleID, TargetModuleID parent) {
		this.target = target;
		this.moduleID = moduleID;
		this.parent = parent;
	}

	public Target getTarget() {
		return target;
	}

	public String getModuleID() {
		return moduleID;
	}

	public String getWebURL() {
		return null;
	}

	public TargetModuleID getParentTargetModuleID() {
		return parent;
	}

	public TargetModuleID[] getChildTargetModuleID() {
		return null;
	}

	@Override
	public String toString() {
		return (parent == null ? "" : parent.getModuleID() + "/") + moduleID + "@" + target.getName();
	}
}
