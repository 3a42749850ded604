/*
 * Drives DeploymentProgressListener.watch with a fake deployment, Progress, which is both the
 * javax.enterprise.deploy ProgressObject and its own DeploymentStatus. Progress holds one fixed
 * state and reports it as soon as a listener is added. Each test wraps a WeblogicServer whose
 * DEPLOYMENT_TIMEOUT attribute it sets. A completed state must return normally. Failed,
 * status-less, released, timed-out and cancelled deployments must each end in a CoreException
 * whose status message the tests compare.
 */
package oracle.eclipse.tools.weblogic.server.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.enterprise.deploy.shared.ActionType;
import javax.enterprise.deploy.shared.CommandType;
import javax.enterprise.deploy.shared.StateType;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.enterprise.deploy.spi.status.ClientConfiguration;
import javax.enterprise.deploy.spi.status.DeploymentStatus;
import javax.enterprise.deploy.spi.status.ProgressEvent;
import javax.enterprise.deploy.spi.status.ProgressListener;
import javax.enterprise.deploy.spi.status.ProgressObject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.server.core.internal.Server;
import org.junit.Test;

public class DeploymentProgressListenerTest {

	/** A deployment that stays in one state and reports it to each listener. */
	static class Progress implements ProgressObject, DeploymentStatus {
		final StateType state;
		final String message;

		Progress(StateType state, String message) {
			this.state = state;
			this.message = message;
		}

		public DeploymentStatus getDeploymentStatus() {
			return this;
		}

		public void addProgressListener(ProgressListener l) {
			// The event is fired inside the registration call itself, so the listener hears the
			// state before addProgressListener returns and no later event ever follows.
			l.handleProgressEvent(new ProgressEvent(this, null, this));
		}

		public StateType getState() {
			return state;
		}

		public String getMessage() {
			return message;
		}

		public boolean isCompleted() {
			// Only the state field drives these three checks, so at most one of them is true for a
			// given Progress.
			return state == StateType.COMPLETED;
		}

		public boolean isFailed() {
			return state == StateType.FAILED;
		}

		public boolean isRunning() {
			return state == StateType.RUNNING;
		}

		public CommandType getCommand() {
			return CommandType.DISTRIBUTE;
		}

		public ActionType getAction() {
			return ActionType.EXECUTE;
		}

		public TargetModuleID[] getResultTargetModuleIDs() {
			return new TargetModuleID[0];
		}

		public ClientConfiguration getClientConfiguration(TargetModuleID id) {
			return null;
		}

		public boolean isCancelSupported() {
			return false;
		}

		public void cancel() {
		}

		public boolean isStopSupported() {
			return false;
		}

		public void stop() {
		}

		public void removeProgressListener(ProgressListener l) {
		}
	}

	/**
	 * A host Server with no runtime is enough here; only the timeout attribute set on it matters
	 * to the listener.
	 */
	private static WeblogicServer server(int timeoutMinutes) {
		Server host = new Server("test", "localhost", null, new Path("/tmp"));
		host.setAttribute(WeblogicServer.DEPLOYMENT_TIMEOUT, timeoutMinutes);
		return new WeblogicServer(host);
	}

	/**
	 * Presets the monitor's cancel flag, runs watch and returns the message of the CoreException
	 * it throws; a normal return fails the test, so the final null is never returned.
	 */
	private static String failure(Progress progress, int timeout, boolean cancelled) {
		NullProgressMonitor monitor = new NullProgressMonitor();
		monitor.setCanceled(cancelled);
		try {
			new DeploymentProgressListener(progress, server(timeout)).watch(monitor);
			fail("no exception");
		} catch (CoreException e) {
			return e.getStatus().getMessage();
		}
		return null;
	}

	@Test
	public void completedDeploymentReturns() throws CoreException {
		new DeploymentProgressListener(new Progress(StateType.COMPLETED, "done"), server(5))
				.watch(new NullProgressMonitor());
	}

	@Test
	public void failedDeploymentCarriesTheServerMessageOrTheGeneralOne() {
		assertEquals("no such source", failure(new Progress(StateType.FAILED, "no such source"), 5, false));
		// With no server message, the generic Publishing failed. text is used instead.
		assertEquals("Publishing failed.", failure(new Progress(StateType.FAILED, null), 5, false));
	}

	@Test
	public void deploymentWithoutAStatusThrows() {
		// The event still carries this object as its status, but getDeploymentStatus answers null,
		// and watch is expected to fail on that.
		Progress noStatus = new Progress(StateType.RUNNING, null) {
			public DeploymentStatus getDeploymentStatus() {
				return null;
			}
		};
		assertEquals("Publishing failed.", failure(noStatus, 5, false));
	}

	@Test
	public void releasedDeploymentThrows() {
		// RELEASED is treated as an error ending, with a message that mentions released.
		assertTrue(failure(new Progress(StateType.RELEASED, null), 5, false).contains("released"));
	}

	@Test
	public void runningDeploymentTimesOutOrIsCancelled() {
		// A timeout of 0 makes a still-running deployment time out, while a timeout of 5 with a
		// cancelled monitor reports the cancellation instead.
		assertTrue(failure(new Progress(StateType.RUNNING, null), 0, false).startsWith("The deployment timed out."));
		assertTrue(failure(new Progress(StateType.RUNNING, null), 5, true).startsWith("Publishing was cancelled."));
	}
}
