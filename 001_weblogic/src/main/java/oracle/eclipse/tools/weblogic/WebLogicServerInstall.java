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

	/** The full version the install states, for example 12.2.1.4.0; empty when it states none. */
	public WebLogicServerVersion getVersion() {
		String version = WlsRuntimeComponentType.readVersion(home);
		return new WebLogicServerVersion(version == null ? "" : version); //$NON-NLS-1$
	}
}
