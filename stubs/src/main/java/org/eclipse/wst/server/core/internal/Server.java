/* Stand-in for the IDE host (the web tools server framework): plain replacement with the members this plug-in calls. */
package org.eclipse.wst.server.core.internal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IServer;

/** A server: name, host, runtime, attributes, modules, temp directory, and its delegates. */
public class Server implements IServer {
	private final String name;
	private final String host;
	private final IRuntime runtime;
	private final IPath tempDirectory;
	final Map<String, Object> attributes = new HashMap<>();
	private IModule[] modules = new IModule[0];
	private final Adapters adapters = new Adapters();

	public Server(String name, String host, IRuntime runtime, IPath tempDirectory) {
		this.name = name;
		this.host = host;
		this.runtime = runtime;
		this.tempDirectory = tempDirectory;
	}

	public String getName() {
		return name;
	}

	public String getHost() {
		return host;
	}

	public IRuntime getRuntime() {
		return runtime;
	}

	public IPath getTempDirectory() {
		return tempDirectory;
	}

	public IModule[] getModules() {
		return modules;
	}

	public void setModules(IModule[] modules) {
		this.modules = modules;
	}

	public void setAttribute(String attribute, Object value) {
		attributes.put(attribute, value);
	}

	public String getAttribute(String attribute, String defaultValue) {
		Object value = attributes.get(attribute);
		return value == null ? defaultValue : value.toString();
	}

	public int getAttribute(String attribute, int defaultValue) {
		Object value = attributes.get(attribute);
		// A value that is not a whole number makes this stub throw NumberFormatException, whereas
		// the server framework's own getAttribute catches that and gives the default value.
		return value == null ? defaultValue : Integer.parseInt(value.toString());
	}

	public boolean getAttribute(String attribute, boolean defaultValue) {
		Object value = attributes.get(attribute);
		return value == null ? defaultValue : Boolean.parseBoolean(value.toString());
	}

	@SuppressWarnings("rawtypes")
	public List getAttribute(String attribute, List defaultValue) {
		Object value = attributes.get(attribute);
		return value == null ? defaultValue : (List) value;
	}

	public <T> T loadAdapter(Class<T> adapter, IProgressMonitor monitor) {
		return adapters.get(adapter, this, IServer.class);
	}
}
