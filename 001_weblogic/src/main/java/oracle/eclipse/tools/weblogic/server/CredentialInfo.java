package oracle.eclipse.tools.weblogic.server;

/**
 * The user name and password of a server's administrator.
 */
public class CredentialInfo {
	private final String username;
	private final String password;

	public CredentialInfo(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
