/* Working replacement of the application server's client library (outside code), with the members this plug-in calls. */
package weblogic.management.remote.t3s;

import java.util.Map;

import javax.rmi.ssl.SslRMIClientSocketFactory;

/** The t3s JMX protocol: t3 over SSL sockets. */
public class ClientProvider extends weblogic.management.remote.t3.ClientProvider {

	@Override
	protected void secure(Map<String, Object> env) {
		env.put("com.sun.jndi.rmi.factory.socket", new SslRMIClientSocketFactory());
	}
}
