/* Stand-in for the IDE host (the web tools server framework): plain replacement with the members this plug-in calls. */
package org.eclipse.wst.server.core.internal;

import org.eclipse.core.resources.IProject;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleType;

/** A module of a workspace project, of a module type such as jst.web or jst.ear. */
public class Module implements IModule {
	private final String name;
	private final String typeId;
	private final IProject project;

	public Module(String name, String typeId, IProject project) {
		this.name = name;
		this.typeId = typeId;
		this.project = project;
	}

	public String getName() {
		return name;
	}

	public IModuleType getModuleType() {
		return () -> typeId;
	}

	public IProject getProject() {
		return project;
	}
}
