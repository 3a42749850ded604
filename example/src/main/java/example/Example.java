/*
 * Drives the plug-in's classes the way the IDE host would, against the sample domain: it starts
 * AdminServer, prints JDBC vendors and drivers of the install, builds a server host on the running
 * domain and queries it over JMX. It then publishes a web project that references sample-lib,
 * prints applications and shared libraries again, and lists the security policies of a new policy
 * store. The JMX helper comes from the behaviour's deployment helper, so the second print reflects
 * the publish. The admin server is stopped in finally even when a step throws.
 */
package example;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import oracle.eclipse.tools.weblogic.jdbc.IJDBCDbInfoFactory;
import oracle.eclipse.tools.weblogic.jdbc.wlsutil.JDBCDbInfoFactoryImpl;
import oracle.eclipse.tools.weblogic.server.IWlsJMXHelper;
import oracle.eclipse.tools.weblogic.server.internal.WeblogicServer;
import oracle.eclipse.tools.weblogic.server.internal.WeblogicServerBehaviour;
import oracle.eclipse.tools.weblogic.server.internal.WeblogicStandaloneWARModule;
import oracle.eclipse.tools.weblogic.server.model.IWeblogicModule;
import oracle.jdeveloper.webservices.policy.PolicyQuery;

import org.eclipse.core.resources.Resource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.internal.Module;
import org.eclipse.wst.server.core.internal.Runtime;
import org.eclipse.wst.server.core.internal.Server;

import weblogic.server.AdminServer;

/**
 * Plays the IDE host: starts the stand-in administration server on the sample domain, makes the
 * host's runtime, server and web project, and runs the plug-in's jobs through its own classes.
 * Argument: the sample directory the build lays out (stubs/target/sample).
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// args[0] is required; without it the array access throws before the server starts.
		File sample = new File(args[0]);
		File wlsHome = new File(sample, "install/wlserver");
		// The temporary work directory is not deleted at exit.
		File work = Files.createTempDirectory("example").toFile();
		AdminServer admin = AdminServer.start(new File(sample, "domain"));
		try {
			IJDBCDbInfoFactory jdbc = new JDBCDbInfoFactoryImpl(wlsHome);
			System.out.println("JDBC vendors: " + Arrays.toString(jdbc.getDBMSVendorNames()));
			System.out.println("Oracle drivers: " + Arrays.toString(jdbc.getDriverInfos("Oracle")));

			Server host = new Server("example", "localhost", new Runtime(new Path(wlsHome.getAbsolutePath())),
					new Path(new File(work, "temp").getPath()));
			// The host reads its domain from the directory of the server just started.
			host.setAttribute(WeblogicServer.DOMAIN_PATH, admin.getDomainDir().getPath());
			WeblogicServerBehaviour behaviour = host.loadAdapter(WeblogicServerBehaviour.class, null);
			IWlsJMXHelper jmx = behaviour.getDeploymentHelper().getWlsJMXHelper();
			System.out.println("Servers outside clusters: " + jmx.getServers());
			System.out.println("Applications: " + jmx.getAppDeployments());

			IModule web = webProject(new File(work, "workspace/shop-web"));
			// The host knows the module before it is published.
			host.setModules(new IModule[] { web });
			// The exploded output holds only web.xml; its parent shop-web is the path handed to
			// the module.
			File exploded = new File(work, "out/shop-web/WEB-INF");
			exploded.mkdirs();
			Files.write(new File(exploded, "web.xml").toPath(), "<web-app/>".getBytes());
			behaviour.publishModules(Collections.<IWeblogicModule> singletonList(new WeblogicStandaloneWARModule(web,
					new Path(exploded.getParent()), 1, true)), new NullProgressMonitor());
			System.out.println("Applications after publishing shop-web: " + jmx.getAppDeployments());
			System.out.println("Shared libraries: " + jmx.getSharedLibraries());

			PolicyQuery policies = new PolicyQuery(PolicyQuery.QueryType.SERVER);
			policies.setRuntime(host.getRuntime());
			policies.setStorePath(new File(work, "policystore").getPath());
			for (PolicyQuery.Policy policy : policies.getPoliciesForCategory(PolicyQuery.SECURITY)) {
				System.out.println("Security policy: " + policy.getName() + ": " + policy.getDescription());
			}
			// The deployment helper is shut down while the server still runs.
			behaviour.getDeploymentHelper().shutdown();
		} finally {
			admin.stop();
		}
	}

	/** A web project whose weblogic.xml references the sample library. */
	private static IModule webProject(File dir) throws Exception {
		// The facet settings file marks the project as a jst.web 3.0 project.
		File settings = new File(dir, ProjectFacetsManager.SETTINGS_FILE);
		settings.getParentFile().mkdirs();
		Files.write(settings.toPath(), "<faceted-project><installed facet='jst.web' version='3.0'/></faceted-project>"
				.getBytes());
		File descriptor = new File(dir, "WebContent/WEB-INF/weblogic.xml");
		descriptor.getParentFile().mkdirs();
		// The reference names sample-lib with specification version 1.0 only: no implementation
		// version and no exact-match.
		Files.write(descriptor.toPath(), ("<weblogic-web-app><library-ref><library-name>sample-lib</library-name>"
				+ "<specification-version>1.0</specification-version></library-ref></weblogic-web-app>").getBytes());
		// The module's id and type both come from here, over the project directory.
		return new Module("shop-web", "jst.web", Resource.project(dir));
	}
}
