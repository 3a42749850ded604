/* Stand-in for the IDE host (the web tools server framework): plain replacement with the members this plug-in calls. */
package org.eclipse.wst.server.core.internal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class ProgressUtil {
	@SuppressWarnings("deprecation")
	public static IProgressMonitor getSubMonitorFor(IProgressMonitor monitor, int ticks) {
		return monitor == null ? new NullProgressMonitor() : new SubProgressMonitor(monitor, ticks);
	}
}
