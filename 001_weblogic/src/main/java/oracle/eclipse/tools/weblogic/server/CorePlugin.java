/*
 * Central place for the plug-in id, localized messages, IStatus factories and a log over
 * java.util.logging. Every status factory tags its status with PLUGIN_ID; the warning and error
 * overloads chain down to the fullest form, with a null exception and code 0 as defaults. LevelLog
 * wraps the one logger named by the id and maps a status severity to a logging level.
 */
package oracle.eclipse.tools.weblogic.server;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * The plug-in's messages, status factories and log.
 */
public class CorePlugin {

	public static final String PLUGIN_ID = "oracle.eclipse.tools.weblogic"; //$NON-NLS-1$

	public static final IStatus STATUS_OK = Status.OK_STATUS;

	/**
	 * Loaded during class initialization; if the bundle is missing, getBundle throws and
	 * initializing the class fails.
	 */
	private static final ResourceBundle MESSAGES = ResourceBundle
			.getBundle("oracle.eclipse.tools.weblogic.server.messages"); //$NON-NLS-1$

	private static final LevelLog LOG = new LevelLog(Logger.getLogger(PLUGIN_ID));

	/**
	 * Returns the message of the key, formatted with the arguments; an unknown key gives the key
	 * itself.
	 */
	public static String getString(String key, Object... args) {
		try {
			// MessageFormat treats single quotes and braces in the message as syntax, so an
			// apostrophe in a message must be doubled to appear.
			return MessageFormat.format(MESSAGES.getString(key), args);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public static IStatus createInfoStatus(String msg) {
		return new Status(IStatus.INFO, PLUGIN_ID, msg);
	}

	public static IStatus createWarnStatus(String msg) {
		return createWarnStatus(msg, null);
	}

	public static IStatus createWarnStatus(String msg, Throwable t) {
		return new Status(IStatus.WARNING, PLUGIN_ID, msg, t);
	}

	public static IStatus createErrorStatus(String msg) {
		return createErrorStatus(msg, null);
	}

	public static IStatus createErrorStatus(String msg, Throwable t) {
		return createErrorStatus(msg, t, 0);
	}

	public static IStatus createErrorStatus(String msg, Throwable t, int code) {
		return new Status(IStatus.ERROR, PLUGIN_ID, code, msg, t);
	}

	public static IStatus createMultiStatus(String msg, IStatus[] children) {
		return new MultiStatus(PLUGIN_ID, 0, children, msg, null);
	}

	public static LevelLog getLevelLog() {
		return LOG;
	}

	/**
	 * Logs statuses at the java.util.logging level of their severity; debug messages at FINE.
	 */
	public static class LevelLog {
		private final Logger logger;

		LevelLog(Logger logger) {
			this.logger = logger;
		}

		public boolean isDebugEnabled() {
			// Lets callers skip building debug text that logDebug would drop, since logDebug
			// writes at FINE.
			return logger.isLoggable(Level.FINE);
		}

		public void log(IStatus status) {
			// ERROR becomes SEVERE and WARNING stays WARNING; every other severity, OK, INFO and
			// CANCEL among them, is logged at INFO.
			Level level = status.getSeverity() == IStatus.ERROR ? Level.SEVERE
					: status.getSeverity() == IStatus.WARNING ? Level.WARNING : Level.INFO;
			logger.log(level, status.getMessage(), status.getException());
		}

		public void logDebug(IStatus status) {
			logger.log(Level.FINE, status.getMessage(), status.getException());
		}

		public void logInfo(IStatus status) {
			logger.log(Level.INFO, status.getMessage(), status.getException());
		}
	}
}
