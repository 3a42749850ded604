/* Working replacement of the application server's deployment client library (outside code), with the members this plug-in calls. */
package weblogic.deploy.api.spi;

import java.io.Serializable;

/** Options of a deployment: its name, timeout, lock, and for a library its versions. */
public class DeploymentOptions implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private long timeout;
	private boolean useNonexclusiveLock;
	private boolean library;
	private String libSpecVersion;
	private String libImplVersion;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public void setUseNonexclusiveLock(boolean useNonexclusiveLock) {
		this.useNonexclusiveLock = useNonexclusiveLock;
	}

	public boolean isLibrary() {
		return library;
	}

	public void setLibrary(boolean library) {
		this.library = library;
	}

	public void setLibSpecVersion(String libSpecVersion) {
		this.libSpecVersion = libSpecVersion;
	}

	public void setLibImplVersion(String libImplVersion) {
		this.libImplVersion = libImplVersion;
	}
}
