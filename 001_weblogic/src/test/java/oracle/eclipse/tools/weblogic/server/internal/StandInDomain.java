package oracle.eclipse.tools.weblogic.server.internal;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.eclipse.wst.server.core.internal.Runtime;
import org.eclipse.wst.server.core.internal.Server;

import weblogic.server.AdminServer;

/** A copy of the sample domain on a free port, its running stand-in admin server, and a host server for it. */
class StandInDomain {
	static final File SAMPLE = new File(System.getProperty("sample.home", "../stubs/target/sample"));

	final File dir;
	final AdminServer admin;
	final Server host;
	final WeblogicServer server;

	StandInDomain(File tmp) throws Exception {
		dir = copy(new File(SAMPLE, "domain"), new File(tmp, "domain"));
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		edit(dir, "<listen-port>7001</listen-port>", "<listen-port>" + port + "</listen-port>");
		admin = AdminServer.start(dir);
		host = new Server("test", "localhost", new Runtime(new org.eclipse.core.runtime.Path(
				new File(SAMPLE, "install/wlserver").getAbsolutePath())), new org.eclipse.core.runtime.Path(
				new File(tmp, "temp").getAbsolutePath()));
		host.setAttribute(WeblogicServer.DOMAIN_PATH, dir.getPath());
		server = host.loadAdapter(WeblogicServer.class, null);
	}

	static File copy(File from, File to) throws Exception {
		try (Stream<Path> walk = Files.walk(from.toPath())) {
			for (Path p : (Iterable<Path>) walk::iterator) {
				Files.copy(p, to.toPath().resolve(from.toPath().relativize(p)), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return to;
	}

	static void edit(File domain, String from, String to) throws Exception {
		Path config = domain.toPath().resolve("config/config.xml");
		Files.write(config, new String(Files.readAllBytes(config)).replace(from, to).getBytes());
	}

	WlsJ2EEDeploymentHelper helper() {
		WlsJ2EEDeploymentHelper helper = new WlsJ2EEDeploymentHelper();
		helper.initialize(server);
		return helper;
	}

	/** A host server of this machine that reaches the domain as a remote server. */
	WeblogicServer remote(String username, String password) {
		Server remote = new Server("remote", "localhost", host.getRuntime(), host.getTempDirectory());
		remote.setAttribute(WeblogicServer.REMOTE, true);
		remote.setAttribute(WeblogicServer.PORT, admin.getPort());
		remote.setAttribute(WeblogicServer.USERNAME, username);
		remote.setAttribute(WeblogicServer.PASSWORD, password);
		return remote.loadAdapter(WeblogicServer.class, null);
	}

	void stop() throws Exception {
		admin.stop();
	}
}
