/* Working replacement of the application server's client library (outside code), with the members this plug-in calls. */
package weblogic.management.remote.t3;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

/**
 * The t3 JMX protocol: service:jmx:t3://host:port/jndi/NAME is handed on to the JDK's RMI
 * connector at the RMI registry on host:port, with the JNDI principal and credentials of the
 * environment as the connector's credentials.
 */
public class ClientProvider implements JMXConnectorProvider {

	public JMXConnector newJMXConnector(JMXServiceURL url, Map<String, ?> environment) throws IOException {
		String path = url.getURLPath();
		if (!path.startsWith("/jndi/")) {
			throw new MalformedURLException("No JNDI name in " + url);
		}
		JMXServiceURL rmi = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + url.getHost() + ":" + url.getPort()
				+ "/" + path.substring("/jndi/".length()));
		Map<String, Object> env = new HashMap<>(environment);
		env.put(JMXConnector.CREDENTIALS, new String[] { (String) environment.get(Context.SECURITY_PRINCIPAL),
				(String) environment.get(Context.SECURITY_CREDENTIALS) });
		secure(env);
		return JMXConnectorFactory.newJMXConnector(rmi, env);
	}

	/** Connects to the domain runtime MBean server of the administration server at host:port. */
	public static JMXConnector connectDomainRuntime(String protocol, String host, String port, String user,
			String password) throws IOException {
		Map<String, Object> env = new HashMap<>();
		env.put(Context.SECURITY_PRINCIPAL, user);
		env.put(Context.SECURITY_CREDENTIALS, password);
		env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
		env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_CLASS_LOADER, ClientProvider.class.getClassLoader());
		return JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:" + protocol + "://" + host + ":" + port
				+ "/jndi/weblogic.management.mbeanservers.domainruntime"), env);
	}

	/** Plain connections; t3s uses SSL sockets. */
	protected void secure(Map<String, Object> env) {
	}
}
