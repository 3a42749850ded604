/* Stand-in for the application server's administration server (a host program, not rebuilt): a plain program that lets this plug-in's code run. */
package weblogic.server;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The deployment service of an administration server. */
class Deployer implements DeploymentService {
	private final AdminServer server;

	Deployer(AdminServer server) {
		this.server = server;
	}

	public String getDomain() {
		return server.domainName;
	}

	public String[] getTargetNames() {
		List<String> names = new ArrayList<>(server.servers.keySet());
		names.addAll(server.clusters);
		return names.toArray(new String[0]);
	}

	public String[][] list(int type, String[] targets, String name) {
		List<String[]> rows = new ArrayList<>();
		synchronized (server) {
			for (Deployment d : server.deployments.values()) {
				if ((name == null || name.equals(d.name)) && d.type().getValue() == type) {
					for (String target : targets) {
						if (d.targets.contains(target)) {
							rows.add(new String[] { d.name, target });
						}
					}
				}
			}
		}
		return rows.toArray(new String[0][]);
	}

	public String upload(String name, Map<String, byte[]> files) throws Exception {
		File dir = new File(server.domainDir, "servers/" + server.adminServerName + "/upload/" + name);
		for (Map.Entry<String, byte[]> file : files.entrySet()) {
			File f = new File(dir, file.getKey());
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), file.getValue());
		}
		return dir.getPath();
	}

	public String distribute(String name, String source, String plan, String[] targets, boolean library)
			throws Exception {
		File src = existing(source);
		checkTargets(targets);
		if (name == null) {
			name = src.getName().replaceFirst("\\.(ear|war|jar|rar)$", "");
		}
		synchronized (server) {
			Deployment d = server.deployments.get(name);
			if (d == null) {
				d = new Deployment(name, src, library);
				for (String uri : d.modules()) {
					if (d.moduleSource(uri) == null) {
						throw new Exception("The module " + uri + " of " + name + " is neither in " + src
								+ " nor mapped to an existing path");
					}
				}
				server.deployments.put(name, d);
			} else if (!d.source.getCanonicalFile().equals(src.getCanonicalFile())) {
				throw new Exception("A deployment named " + name + " already exists with source " + d.source);
			}
			d.targets.addAll(Arrays.asList(targets));
			server.syncDeployments();
		}
		server.log.add("distribute " + name + " " + Arrays.toString(targets) + (plan == null ? "" : " plan " + plan));
		return name;
	}

	public void start(String name, String[] targets) throws Exception {
		Deployment d = deployment(name);
		for (String target : targets) {
			if (!d.targets.contains(target)) {
				throw new Exception(name + " is not deployed to " + target);
			}
		}
		// Starting here only checks that the deployment has each target and records the call in
		// the log; nothing is run, unlike a real administration server, which activates the
		// application on those targets.
		server.log.add("start " + name + " " + Arrays.toString(targets));
	}

	public void stop(String name, String[] targets) throws Exception {
		deployment(name);
		// Stopping here checks only that the deployment exists, ignoring whether it has the
		// targets, and just logs the call instead of deactivating the application on them.
		server.log.add("stop " + name + " " + Arrays.toString(targets));
	}

	public void redeploy(String name, String module, String source, String plan) throws Exception {
		Deployment d = deployment(name);
		if (module != null && !d.hasModule(module)) {
			throw new Exception(name + " has no module " + module);
		}
		if (source != null) {
			d.source = existing(source);
		}
		server.log.add("redeploy " + name + (module == null ? "" : "/" + module));
	}

	public void undeploy(String name, String[] targets) throws Exception {
		synchronized (server) {
			Deployment d = deployment(name);
			d.targets.removeAll(Arrays.asList(targets));
			if (targets.length == 0 || d.targets.isEmpty()) {
				server.deployments.remove(name);
			}
			server.syncDeployments();
		}
		server.log.add("undeploy " + name + " " + Arrays.toString(targets));
	}

	private Deployment deployment(String name) throws Exception {
		Deployment d = server.deployments.get(name);
		if (d == null) {
			throw new Exception("There is no deployment named " + name);
		}
		return d;
	}

	private static File existing(String source) throws Exception {
		File f = new File(source);
		if (!f.exists()) {
			throw new Exception("The source " + source + " does not exist");
		}
		return f;
	}

	private void checkTargets(String[] targets) throws Exception {
		List<String> known = Arrays.asList(getTargetNames());
		for (String target : targets) {
			if (!known.contains(target)) {
				throw new Exception("The domain has no target " + target);
			}
		}
	}
}
