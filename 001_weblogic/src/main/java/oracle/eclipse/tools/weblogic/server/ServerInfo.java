package oracle.eclipse.tools.weblogic.server;

/**
 * What a domain says of its administration server: its name and port, the domain's name and
 * configuration version.
 */
public class ServerInfo {
	private final String serverName;
	private final int portNumber;
	private final String domainName;
	private final String configVersion;

	public ServerInfo(String serverName, int portNumber, String domainName, String configVersion) {
		this.serverName = serverName;
		this.portNumber = portNumber;
		this.domainName = domainName;
		this.configVersion = configVersion;
	}

	public String getServerName() {
		return serverName;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public String getDomainName() {
		return domainName;
	}

	public String getConfigVersion() {
		return configVersion;
	}
}
