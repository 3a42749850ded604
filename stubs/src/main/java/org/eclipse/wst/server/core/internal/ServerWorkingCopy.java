/* Stand-in for the IDE host (the web tools server framework): plain replacement with the members this plug-in calls. */
package org.eclipse.wst.server.core.internal;

/** An editable copy of a server, starting with the original's attributes. */
public class ServerWorkingCopy extends Server {
	private final Server original;

	public ServerWorkingCopy(Server original) {
		super(original.getName(), original.getHost(), original.getRuntime(), original.getTempDirectory());
		this.original = original;
		attributes.putAll(original.attributes);
	}

	public Server getOriginal() {
		return original;
	}
}
