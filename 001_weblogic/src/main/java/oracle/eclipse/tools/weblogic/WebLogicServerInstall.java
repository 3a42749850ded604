package oracle.eclipse.tools.weblogic;

import java.io.File;

/**
 * A server install, by its home directory.
 */
public class WebLogicServerInstall {
	private final File home;

	public WebLogicServerInstall(File home) {
		this.home = home;
	}

	/** The full version the install states, for example 12.2.1.4.0. */
	public WebLogicServerVersion getVersion() {
		return new WebLogicServerVersion(WlsRuntimeComponentType.readVersion(home));
	}
}
