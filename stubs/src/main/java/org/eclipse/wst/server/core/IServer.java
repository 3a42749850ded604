/* Stand-in for the IDE host (the web tools server framework): plain replacement with the members this plug-in calls. */
package org.eclipse.wst.server.core;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IServer {
	String getName();

	String getHost();

	IRuntime getRuntime();

	<T> T loadAdapter(Class<T> adapter, IProgressMonitor monitor);
}
