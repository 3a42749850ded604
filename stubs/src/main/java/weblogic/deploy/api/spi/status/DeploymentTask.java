/* Working replacement of the application server's deployment client library (outside code), with the members this plug-in calls. */
package weblogic.deploy.api.spi.status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import javax.enterprise.deploy.shared.ActionType;
import javax.enterprise.deploy.shared.CommandType;
import javax.enterprise.deploy.shared.StateType;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.enterprise.deploy.spi.status.ClientConfiguration;
import javax.enterprise.deploy.spi.status.DeploymentStatus;
import javax.enterprise.deploy.spi.status.ProgressEvent;
import javax.enterprise.deploy.spi.status.ProgressListener;
import javax.enterprise.deploy.spi.status.ProgressObject;

/**
 * A deployment command running in the background: RUNNING, then COMPLETED with the resulting
 * module IDs, or FAILED with the server's message and root exception, told to the listeners.
 */
public class DeploymentTask implements ProgressObject {
	private final List<ProgressListener> listeners = new ArrayList<>();
	private volatile Status status;
	private volatile TargetModuleID[] result = new TargetModuleID[0];

	public DeploymentTask(CommandType command, Callable<TargetModuleID[]> work) {
		status = new Status(command, StateType.RUNNING, command + " running", null);
		Thread thread = new Thread(() -> {
			try {
				result = work.call();
				report(new Status(command, StateType.COMPLETED, command + " completed", null));
			} catch (Exception e) {
				Throwable root = e;
				while (root.getCause() != null) {
					root = root.getCause();
				}
				report(new Status(command, StateType.FAILED, root.getMessage(), root));
			}
		}, "deployment " + command);
		thread.setDaemon(true);
		thread.start();
	}

	private void report(Status newStatus) {
		List<ProgressListener> copy;
		synchronized (listeners) {
			status = newStatus;
			copy = new ArrayList<>(listeners);
		}
		for (ProgressListener listener : copy) {
			listener.handleProgressEvent(new ProgressEvent(this, null, newStatus));
		}
	}

	public DeploymentStatus getDeploymentStatus() {
		return status;
	}

	public TargetModuleID[] getResultTargetModuleIDs() {
		return result;
	}

	public ClientConfiguration getClientConfiguration(TargetModuleID id) {
		return null;
	}

	public boolean isCancelSupported() {
		return false;
	}

	/**
	 * This stub throws the unchecked UnsupportedOperationException, whereas JSR-88 declares the
	 * checked OperationUnsupportedException for a command that cannot be cancelled.
	 */
	public void cancel() {
		throw new UnsupportedOperationException();
	}

	public boolean isStopSupported() {
		return false;
	}

	/**
	 * As with cancel, JSR-88 declares the checked OperationUnsupportedException here, but this
	 * stub throws the unchecked UnsupportedOperationException.
	 */
	public void stop() {
		throw new UnsupportedOperationException();
	}

	public void addProgressListener(ProgressListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeProgressListener(ProgressListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/** A state of the command, with the root exception of a failure. */
	public static class Status implements DeploymentStatus {
		private final CommandType command;
		private final StateType state;
		private final String message;
		private final Throwable root;

		Status(CommandType command, StateType state, String message, Throwable root) {
			this.command = command;
			this.state = state;
			this.message = message;
			this.root = root;
		}

		public StateType getState() {
			return state;
		}

		public CommandType getCommand() {
			return command;
		}

		public ActionType getAction() {
			return ActionType.EXECUTE;
		}

		public String getMessage() {
			return message;
		}

		public boolean isCompleted() {
			return state == StateType.COMPLETED;
		}

		public boolean isFailed() {
			return state == StateType.FAILED;
		}

		public boolean isRunning() {
			return state == StateType.RUNNING;
		}

		public Iterator<Throwable> getRootException() {
			return root == null ? Collections.emptyIterator() : Collections.singletonList(root).iterator();
		}

		@Override
		public String toString() {
			return command + " " + state + ": " + message;
		}
	}
}
