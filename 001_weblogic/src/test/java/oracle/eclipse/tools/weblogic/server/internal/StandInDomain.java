package oracle.eclipse.tools.weblogic.server.internal;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import org.eclipse.core.resources.Resource;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.internal.Module;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.eclipse.wst.server.core.internal.Runtime;
import org.eclipse.wst.server.core.internal.Server;

import weblogic.server.AdminServer;

/** A copy of the sample domain on a free port, its running stand-in admin server, and a host server for it. */
class StandInDomain {
	static final File SAMPLE = new File(System.getProperty("sample.home", "../stubs/target/sample"));

	final File tmp;
	final File dir;
	final AdminServer admin;
	final Server host;
	final WeblogicServer server;

	/** With the config.xml edits: pairs of text and its replacement. */
	StandInDomain(File tmp, String... edits) throws Exception {
		this.tmp = tmp;
		dir = copy(new File(SAMPLE, "domain"), new File(tmp, "domain"));
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		edit(dir, "<listen-port>7001</listen-port>", "<listen-port>" + port + "</listen-port>");
		for (int i = 0; i < edits.length; i += 2) {
			edit(dir, edits[i], edits[i + 1]);
		}
		admin = AdminServer.start(dir);
		host = new Server("test", "localhost", new Runtime(new Path(
				new File(SAMPLE, "install/wlserver").getAbsolutePath())), new Path(
				new File(tmp, "temp").getAbsolutePath()));
		host.setAttribute(WeblogicServer.DOMAIN_PATH, dir.getPath());
		server = host.loadAdapter(WeblogicServer.class, null);
	}

	static File copy(File from, File to) throws Exception {
		try (Stream<java.nio.file.Path> walk = Files.walk(from.toPath())) {
			for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) walk::iterator) {
				Files.copy(p, to.toPath().resolve(from.toPath().relativize(p)), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return to;
	}

	static void edit(File domain, String from, String to) throws Exception {
		java.nio.file.Path config = domain.toPath().resolve("config/config.xml");
		Files.write(config, new String(Files.readAllBytes(config)).replace(from, to).getBytes());
	}

	/** Rewrites a descriptor as IDE wizards write it, every element with a namespace prefix. */
	static void prefix(File descriptor) throws Exception {
		String xml = new String(Files.readAllBytes(descriptor.toPath()));
		Files.write(descriptor.toPath(), xml.replaceAll("<(/?)([\\w-]+)", "<$1wls:$2")
				.replaceFirst(">", " xmlns:wls='urn:wls'>").getBytes());
	}

	WlsJ2EEDeploymentHelper helper() {
		WlsJ2EEDeploymentHelper helper = new WlsJ2EEDeploymentHelper();
		helper.initialize(server);
		return helper;
	}

	/** A host server of this machine that reaches the domain as a remote server. */
	WeblogicServer remote(String username, String password) {
		return remote(host.getRuntime(), username, password);
	}

	WeblogicServer remote(IRuntime install, String username, String password) {
		Server remote = new Server("remote", "localhost", install, host.getTempDirectory());
		remote.setAttribute(WeblogicServer.REMOTE, true);
		remote.setAttribute(WeblogicServer.PORT, admin.getPort());
		remote.setAttribute(WeblogicServer.USERNAME, username);
		remote.setAttribute(WeblogicServer.PASSWORD, password);
		return remote.loadAdapter(WeblogicServer.class, null);
	}

	/** A module of a new project with the facets, and files (path=content) in the project. */
	IModule module(String name, String typeId, String facets, String... files) throws Exception {
		File project = new File(tmp, "ws/" + name);
		write(project, ProjectFacetsManager.SETTINGS_FILE + "=<faceted-project>" + facets.replaceAll("([\\w.]+)",
				"<installed facet='$1' version='1.0'/>") + "</faceted-project>");
		write(project, files);
		return new Module(name, typeId, Resource.project(project));
	}

	/** An exploded application directory of the name, with files (path=content). */
	Path exploded(String name, String... files) throws Exception {
		File app = new File(tmp, "out/" + name);
		app.mkdirs();
		write(app, files);
		return new Path(app.getPath());
	}

	static void write(File dir, String... files) throws Exception {
		for (String file : files) {
			String[] pc = file.split("=", 2);
			File f = new File(dir, pc[0]);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), pc[1].getBytes());
		}
	}

	void stop() throws Exception {
		admin.stop();
	}
}
