/*
 * Parses config/config.xml under the domain directory without namespaces, takes the admin server
 * name, domain name and domain version from direct children of the root, then looks for the admin
 * server's listen port among the root's server elements. A file that cannot be read or parsed, or
 * a port that is not a number, surfaces as a CoreException naming the file.
 */
package oracle.eclipse.tools.weblogic.server.internal;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.eclipse.tools.weblogic.server.CorePlugin;
import oracle.eclipse.tools.weblogic.server.ServerInfo;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The configuration of a domain, read from its config/config.xml.
 */
public class ServerConfiguration {
	private final IPath domainDir;

	public ServerConfiguration(IPath domainDir) {
		this.domainDir = domainDir;
	}

	/**
	 * The domain's name and version, its administration server and that server's listen port
	 * (7001 when the file names none).
	 */
	public ServerInfo getServerInfo() throws CoreException {
		File config = domainDir.append("config").append("config.xml").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			Element domain = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config)
					.getDocumentElement();
			String adminServer = child(domain, "admin-server-name"); //$NON-NLS-1$
			// Kept when no server element matches the admin name or the matching one has no
			// listen-port.
			int port = 7001;
			for (Node n = domain.getFirstChild(); n != null; n = n.getNextSibling()) {
				// A null admin name matches no server, so the port stays 7001; if several server
				// elements share the name, the last one's port wins.
				if ("server".equals(n.getNodeName()) && adminServer != null //$NON-NLS-1$
						&& adminServer.equals(child((Element) n, "name"))) { //$NON-NLS-1$
					String listenPort = child((Element) n, "listen-port"); //$NON-NLS-1$
					port = listenPort == null ? port : Integer.parseInt(listenPort);
				}
			}
			return new ServerInfo(adminServer, port, child(domain, "name"), //$NON-NLS-1$
					child(domain, "domain-version")); //$NON-NLS-1$
		} catch (Exception e) {
			throw new CoreException(CorePlugin.createErrorStatus("Cannot read the domain configuration " + config, e)); //$NON-NLS-1$
		}
	}

	private static String child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (name.equals(n.getNodeName())) {
				return n.getTextContent().trim();
			}
		}
		return null;
	}
}
