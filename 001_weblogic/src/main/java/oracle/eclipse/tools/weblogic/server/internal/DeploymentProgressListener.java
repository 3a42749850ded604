package oracle.eclipse.tools.weblogic.server.internal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import javax.enterprise.deploy.shared.StateType;
import javax.enterprise.deploy.spi.status.DeploymentStatus;
import javax.enterprise.deploy.spi.status.ProgressEvent;
import javax.enterprise.deploy.spi.status.ProgressListener;
import javax.enterprise.deploy.spi.status.ProgressObject;

import oracle.eclipse.tools.weblogic.server.CorePlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Waits for a deployment ProgressObject to finish. Events from the listener and a one-second
 * status poll both end the wait, and any outcome other than completion is thrown as a
 * CoreException.
 */
public class DeploymentProgressListener implements ProgressListener {
	private final ProgressObject progress;

	private final Object lock = new Object();

	/**
	 * Error messages collected from the deployment progress events.
	 */
	private final StringBuilder message = new StringBuilder();

	private DeploymentStatus status;

	/** My server instance */
	private WeblogicServer weblogicServer;

	private boolean running = true;

	private boolean completed;

	private boolean failed;

	private static CorePlugin.LevelLog LOG = CorePlugin.getLevelLog();

	public DeploymentProgressListener(ProgressObject po, WeblogicServer weblogic) {
		progress = po;
		weblogicServer = weblogic;
	}

	@Override
	public void handleProgressEvent(ProgressEvent event) {
		status = event.getDeploymentStatus();

		// Flags and messages change only under lock. notifyAll sits in finally so watch wakes even
		// if getState() throws.
		synchronized (lock) {
			try {
				StateType state = status.getState();
				if (StateType.COMPLETED.equals(state)) {
					running = false;
					completed = true;
				} else if (StateType.FAILED.equals(state)) {
					running = false;
					failed = true;
					String msg = event.getDeploymentStatus().getMessage();
					if (msg != null) {
						appendMessage(msg);
					} else {
						appendMessage(CorePlugin.getString("errorPublishGeneral"));
					}
				} else if (StateType.RELEASED.equals(state)) {
					// RELEASED stops the wait without setting completed or failed, so watch
					// reports it as an error.
					running = false;
					// We're finished and didn't get a chance to see if the server succeeded
					// appending error message instead.
					String msg = event.getDeploymentStatus().getMessage();
					if (msg != null) {
						appendMessage(msg);
					} else {
						appendMessage(CorePlugin.getString("errorPublishProgressObjectReleased"));
					}
				}

				// We encountered some new State we did not know about
				else if (!StateType.RUNNING.equals(state)) {
					appendMessage(CorePlugin.getString("errorPublishResultSate", state));
				}
			} finally {
				lock.notifyAll();
			}
		}
	}

	private void appendMessage(final String msg) {
		if (message.length() != 0) {
			message.append('\n');
		}
		message.append(msg);
	}

    private void insertMessage(final String msg)
    {
        // Puts a summary ahead of the messages already collected from events, on a line of its own.
        if (message.length() != 0)
        {
            message.insert(0, '\n');
        }
        message.insert(0,msg);
    }

	/**
	 * Due to the way the defined interfaces behave the implementation class has to be introspected
	 */
	private Throwable getWeblogicDeploymentException() {
		Throwable t = null;
		if (status != null) {
			Class cls = status.getClass();
			Class[] parameterTypes = new Class[0];
			Object[] arguments = new Object[0];
			try {
				// getRootException is not part of DeploymentStatus, so it is looked up on the
				// runtime class. A reflection failure becomes the returned cause instead of being
				// thrown, and an empty iterator gives null.
				Method method = cls.getMethod("getRootException", parameterTypes);
				Iterator itor = (Iterator) method.invoke(status, arguments);
				if (itor.hasNext()) {
					t = (Throwable) itor.next();
				}
			} catch (NoSuchMethodException e) {
				t = e;
			} catch (IllegalAccessException e) {
				t = e;
			} catch (InvocationTargetException e) {
				t = e;
			}

		}
		return t;
	}

	public void watch(IProgressMonitor monitor) throws CoreException {

		try {
			// No listener is registered for JCS instances, so only the status poll below ends the
			// wait.
			if (!weblogicServer.isJcsInstance() && progress != null)
			{
				progress.addProgressListener(this);
			}
			LOG.logDebug(CorePlugin.createInfoStatus("Waiting on ProgressObject:@" + System.identityHashCode(progress)));

			// We didn't get a result object to do a progress task level check on
			if (progress == null || progress.getDeploymentStatus() == null) {

				insertMessage(CorePlugin.getString("errorPublishGeneral"));
				throw new CoreException(CorePlugin.createErrorStatus(message.toString()));
			}

			// The setting is in minutes. For example, 5 becomes 300000 ms.
			int timeout = weblogicServer.getDeploymentTimeout() * 60 * 1000; // timeout in milli seconds
			synchronized (lock) {
				// Start time for the timeout check
				long t1 = System.currentTimeMillis();
				while (running && !monitor.isCanceled()) {
					// Stop waiting if it takes too long
					long now = System.currentTimeMillis();
					if (now - t1 > timeout)
						break;// Timeout and handled below

					DeploymentStatus newStatus = progress.getDeploymentStatus();
					if (newStatus == null || !newStatus.isRunning() || newStatus.isCompleted() || newStatus.isFailed()) {
						break;
					}

					// wait releases lock so handleProgressEvent can run. The one-second cap keeps
					// the timeout and cancel checks going when no event arrives.
					lock.wait(1000);
				}

				DeploymentStatus newStatus = progress.getDeploymentStatus();
				status = newStatus;
				StateType state = newStatus == null ? null : newStatus.getState();
				// Still running here means the wait timed out or was cancelled. The cancel message
				// takes precedence. A status gone missing is reported below as released.
				if (running && newStatus != null && newStatus.isRunning()) {
					String msg = CorePlugin.getString("errorPublishTimeout");
					if (monitor.isCanceled()) {
						msg = CorePlugin.getString("errorPublishCancelled");
					}
					throw new CoreException(CorePlugin.createErrorStatus(msg + " " + newStatus.toString()));
				}

				// Things haven't gone as expected need to process an error message
				if (!completed && !StateType.COMPLETED.equals(state)) {

					if (failed || StateType.FAILED.equals(state)) {
						if (message.length() == 0) {
                            insertMessage(CorePlugin.getString("errorPublishGeneral"));
                        }
					} else {
						// Neither completed nor failed, the connection was released
                        insertMessage(CorePlugin.getString("errorPublishConnectionReleased"));
					}
					// Driver exception
					Throwable t = getWeblogicDeploymentException();
					String exceptMsg = CorePlugin.getString("errorPublishDriverException");
					throw new CoreException(CorePlugin.createErrorStatus(message.toString(),
							new Exception(exceptMsg, t)));
				}
			}
		} catch (InterruptedException ie) {
			String msg = CorePlugin.getString("errorPublishThreadInterrupted");
			throw new CoreException(CorePlugin.createErrorStatus(msg, ie));
		} finally {
			LOG.logDebug(CorePlugin.createInfoStatus("ProgressObject completed :@" + System.identityHashCode(progress)));
		}
	}
}
