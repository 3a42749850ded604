/* Working replacement of the application server's deployment client library (outside code), with the members this plug-in calls. */
package weblogic.deploy.api.spi;

import javax.enterprise.deploy.spi.Target;

/** A server or cluster of the domain. */
public class WebLogicTarget implements Target {
	private final String name;

	public WebLogicTarget(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
