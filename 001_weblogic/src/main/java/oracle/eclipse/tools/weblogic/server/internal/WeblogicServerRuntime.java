package oracle.eclipse.tools.weblogic.server.internal;

import oracle.eclipse.tools.weblogic.WebLogicServerInstall;

import org.eclipse.wst.server.core.IRuntime;

/**
 * The runtime delegate: the server install at the runtime's location.
 */
public class WeblogicServerRuntime {
	private final IRuntime runtime;

	public WeblogicServerRuntime(IRuntime runtime) {
		this.runtime = runtime;
	}

	public WebLogicServerInstall getWebLogicServerInstall() {
		return new WebLogicServerInstall(runtime.getLocation().toFile());
	}
}
