package oracle.eclipse.tools.weblogic.server.internal;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;

/**
 * Asks the server, over a JMX connection, to swap the changed classes of an application or of
 * one of its modules.
 */
public class FastSwapTask {
	private JMXConnector connector;
	private String application;
	private String module;

	public void setJMXConnector(JMXConnector connector) {
		this.connector = connector;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	/** The module to swap; null swaps the whole application. */
	public void setModule(String module) {
		this.module = module;
	}

	/** True when the server swapped the classes. */
	public boolean execute() throws Exception {
		MBeanServerConnection connection = connector.getMBeanServerConnection();
		for (ObjectName app : connection.queryNames(new ObjectName("com.bea:Type=AppDeployment,*"), null)) { //$NON-NLS-1$
			if (application.equals(app.getKeyProperty("Name"))) { //$NON-NLS-1$
				return (Boolean) connection.invoke(app, "fastSwap", new Object[] { module }, //$NON-NLS-1$
						new String[] { String.class.getName() });
			}
		}
		return false;
	}
}
