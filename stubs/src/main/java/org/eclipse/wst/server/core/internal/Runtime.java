/* Stand-in for the IDE host (the web tools server framework): plain replacement with the members this plug-in calls. */
package org.eclipse.wst.server.core.internal;

import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.server.core.IRuntime;

/** A server runtime: an install location, and the delegates created for it. */
public class Runtime implements IRuntime {
	private final IPath location;
	private final Adapters adapters = new Adapters();

	public Runtime(IPath location) {
		this.location = location;
	}

	public IPath getLocation() {
		return location;
	}

	public <T> T getAdapter(Class<T> adapter) {
		return adapters.get(adapter, this, IRuntime.class);
	}
}
