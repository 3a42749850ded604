package oracle.eclipse.tools.weblogic.server.internal;

import oracle.eclipse.tools.weblogic.WebLogicServerUtil;
import oracle.eclipse.tools.weblogic.server.ServerInfo;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.internal.Server;

/**
 * The server delegate: the settings of a server, read from the host server's host name and
 * attributes.
 */
@SuppressWarnings("restriction")
public class WeblogicServer {

	public static final String PROTOCOL = "protocol"; //$NON-NLS-1$
	public static final String PORT = "port"; //$NON-NLS-1$
	public static final String HTTPS_PORT = "https_port"; //$NON-NLS-1$
	public static final String USE_SSL_PORT = "use_ssl_port"; //$NON-NLS-1$
	public static final String REMOTE = "remote"; //$NON-NLS-1$
	public static final String JCS_INSTANCE = "jcs_instance"; //$NON-NLS-1$
	public static final String DEPLOYMENT_TIMEOUT = "deployment_timeout"; //$NON-NLS-1$
	public static final String USERNAME = "username"; //$NON-NLS-1$
	public static final String PASSWORD = "password"; //$NON-NLS-1$
	public static final String DOMAIN_PATH = "domain_path"; //$NON-NLS-1$
	public static final String DOMAIN_NAME = "domain_name"; //$NON-NLS-1$
	public static final String TRUST_STORE_PATH = "trust_store_path"; //$NON-NLS-1$

	private final IServer server;

	public WeblogicServer(IServer server) {
		this.server = server;
	}

	public IServer getServer() {
		return server;
	}

	private Server attributes() {
		return (Server) server;
	}

	public String getHostname() {
		return server.getHost();
	}

	/** t3, or t3s for SSL connections. */
	public String getProtocol() {
		return attributes().getAttribute(PROTOCOL, isUseSSLPort() ? "t3s" : "t3"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public int getPort() {
		return attributes().getAttribute(PORT, 7001);
	}

	public int getHttpsPort() {
		return attributes().getAttribute(HTTPS_PORT, 7002);
	}

	public boolean isUseSSLPort() {
		return attributes().getAttribute(USE_SSL_PORT, false);
	}

	public boolean isRemote() {
		return attributes().getAttribute(REMOTE, false);
	}

	public boolean isJcsInstance() {
		return attributes().getAttribute(JCS_INSTANCE, false);
	}

	/** The deployment timeout in minutes. */
	public int getDeploymentTimeout() {
		return attributes().getAttribute(DEPLOYMENT_TIMEOUT, 5);
	}

	public String getUsername() {
		return attributes().getAttribute(USERNAME, (String) null);
	}

	public String getPassword() {
		return attributes().getAttribute(PASSWORD, (String) null);
	}

	public IPath getDomainPath() {
		return new Path(attributes().getAttribute(DOMAIN_PATH, "")); //$NON-NLS-1$
	}

	/** The server install: the runtime's location. */
	public IPath getWeblogicHome() {
		return server.getRuntime().getLocation();
	}

	public String getTrustStorePath() {
		return attributes().getAttribute(TRUST_STORE_PATH, (String) null);
	}

	/**
	 * A local server's info comes from its domain's configuration, a remote one's from its
	 * settings. Null when the domain cannot be read.
	 */
	public ServerInfo getServerInfo() {
		if (isRemote()) {
			return new ServerInfo(null, getPort(), attributes().getAttribute(DOMAIN_NAME, (String) null), null);
		}
		try {
			return new ServerConfiguration(getDomainPath()).getServerInfo();
		} catch (CoreException e) {
			return null;
		}
	}

	/** For SSL connections, the trust store and the host name verifier that accepts this host. */
	public void setSSLSystemProperties() {
		if (isUseSSLPort()) {
			WebLogicServerUtil.setSSLKeyStoreAndHostnameVerifier(getTrustStorePath(), getHostname());
		}
	}
}
