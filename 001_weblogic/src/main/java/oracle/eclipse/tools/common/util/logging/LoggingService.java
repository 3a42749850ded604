/*
 * Each call turns the plugin argument into a logger name with String.valueOf, so an id string and
 * an instance whose toString gives that id share one logger; debug goes to FINE and errors to
 * SEVERE.
 */
package oracle.eclipse.tools.common.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs for a plug-in, given as its id or its instance, over java.util.logging.
 */
public class LoggingService {

	private static Logger logger(Object plugin) {
		return Logger.getLogger(String.valueOf(plugin));
	}

	public static void logException(Object plugin, Throwable t) {
		// Logs with the throwable's own message as the text, so t must not be null here.
		logException(plugin, t, t.getMessage());
	}

	public static void logException(Object plugin, Throwable t, String msg) {
		logger(plugin).log(Level.SEVERE, msg, t);
	}

	public static void logDebug(Object plugin, String msg) {
		logger(plugin).fine(msg);
	}

	public static void logInfo(Object plugin, String msg) {
		logger(plugin).info(msg);
	}

	public static void logWarning(Object plugin, String msg) {
		logger(plugin).warning(msg);
	}

	public static void logError(Object plugin, String msg) {
		logger(plugin).severe(msg);
	}
}
