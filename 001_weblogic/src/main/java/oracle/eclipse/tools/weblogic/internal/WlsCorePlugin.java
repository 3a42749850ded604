/*
 * Holds one shared instance whose toString is the plug-in id, so logging through it reaches the
 * same java.util.logging logger as calls that pass the id; error statuses come from CorePlugin.
 */
package oracle.eclipse.tools.weblogic.internal;

import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.weblogic.server.CorePlugin;

import org.eclipse.core.runtime.IStatus;

/**
 * The plug-in instance, as the logging service names it.
 */
public class WlsCorePlugin {

	private static final WlsCorePlugin INSTANCE = new WlsCorePlugin();

	public static WlsCorePlugin getInstance() {
		return INSTANCE;
	}

	public static void logError(String msg) {
		LoggingService.logError(INSTANCE, msg);
	}

	public static IStatus createErrorStatus(String msg) {
		return CorePlugin.createErrorStatus(msg);
	}

	@Override
	public String toString() {
		return CorePlugin.PLUGIN_ID;
	}
}
