package oracle.eclipse.tools.weblogic.server.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.weblogic.server.model.IWeblogicModule;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.internal.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WlsJ2EEDeploymentHelperTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final NullProgressMonitor monitor = new NullProgressMonitor();
	private StandInDomain domain;
	private WlsJ2EEDeploymentHelper helper;
	private IModule web;

	@Before
	public void start() throws Exception {
		domain = new StandInDomain(tmp.getRoot());
		helper = domain.helper();
		web = domain.module("shop-web", "jst.web", "jst.web");
	}

	@After
	public void stop() throws Exception {
		// The helper is shut down before the admin server stops; a test that swaps the domain
		// repeats this pair itself.
		helper.shutdown();
		domain.stop();
	}

	/**
	 * Each call writes the exploded directory again and wraps it with the given kind: 1 added, 2
	 * changed or 3 removed.
	 */
	private WeblogicModule webModule(int kind) throws Exception {
		return new WeblogicStandaloneWARModule(web, domain.exploded("shop-web", "WEB-INF/web.xml=<web-app/>"), kind, true);
	}

	/**
	 * Builds the EAR project shop with the web child shop-web and the EJB child orders, both of
	 * kind 2. webChanged and ejbChanged set each child's redeploy flag. The fast-swap flag is
	 * written both into the project's EarContent descriptor and into the exploded output.
	 */
	private WeblogicEARModule ear(int kind, boolean redeploy, boolean webChanged, boolean ejbChanged, boolean fastSwap)
			throws Exception {
		String descriptor = "META-INF/weblogic-application.xml=<weblogic-application><fast-swap><enabled>" + fastSwap
				+ "</enabled></fast-swap></weblogic-application>";
		IModule ear = domain.module("shop", "jst.ear", "jst.ear wls.ear", "EarContent/" + descriptor);
		List<IWeblogicModule> children = Arrays.<IWeblogicModule> asList(new WeblogicModule(web, null, 2, webChanged),
				new WeblogicModule(domain.module("orders", "jst.ejb", "jst.ejb"), null, 2, ejbChanged));
		return new WeblogicEARModule(ear, domain.exploded("shop", "META-INF/application.xml=<application><module><web>"
				+ "<web-uri>shop-web.war</web-uri></web></module><module><ejb>orders.jar</ejb></module></application>",
				descriptor, "shop-web.war/WEB-INF/web.xml=<web-app/>", "orders.jar/META-INF/ejb-jar.xml=<ejb-jar/>"),
				kind, redeploy, children);
	}

	private String apps() {
		return ((WlsJMXHelper) helper.getWlsJMXHelper()).getAppDeployments().toString();
	}

	/**
	 * Returns the last n entries of the admin server's command log; subList throws if fewer than n
	 * were logged.
	 */
	private String lastLog(int n) {
		List<String> log = domain.admin.log;
		return log.subList(log.size() - n, log.size()).toString();
	}

	@Test
	public void deployDeploysANewModuleAndRedeploysAnExistingOne() throws Exception {
		// The first deploy of a new module places it beside the domain's sample-app, and deploying
		// the same name again is logged as a redeploy.
		helper.deploy(webModule(1), monitor);
		assertEquals("[sample-app (WAR) [AdminServer], shop-web (WAR) [AdminServer]]", apps());
		helper.deploy(webModule(1), monitor);
		assertEquals("[redeploy shop-web]", lastLog(1));
	}

	@Test
	public void remoteDeployUploadsTheArchiveToTheConfiguredTargetsWithThePlan() throws Exception {
		WeblogicServer remote = domain.remote("weblogic", "welcome1");
		Server host = (Server) remote.getServer();
		File plan = tmp.newFile("plan.xml");
		// The module option entry names the module and points deployplan at the plan file; the
		// distribute command is expected to carry both the ms3 target and the plan.
		host.setAttribute("deployment_targets", "ms3");
		host.setAttribute("module_deploy_options", Arrays.asList("name=shop-web,deployplan=" + plan));
		WeblogicModule module = webModule(1);
		// The remote path deploys the archive that sits beside the exploded directory, at that
		// path plus .war, and the server keeps it in its upload folder.
		Files.write(new File(module.getDeploymentPath() + ".war").toPath(), "war".getBytes());
		helper = new WlsJ2EEDeploymentHelper();
		helper.initialize(remote);
		helper.deploy(module, monitor);
		assertEquals("[distribute shop-web [ms3] plan " + plan + ", start shop-web [ms3]]", lastLog(2));
		assertTrue(new File(domain.dir, "servers/AdminServer/upload/shop-web/shop-web.war").isFile());
		// deployed, but the archive is gone: the error names the archive that is missing
		new File(module.getDeploymentPath() + ".war").delete();
		try {
			helper.deploy(module, monitor);
			fail();
		} catch (CoreException e) {
			String cause = e.getStatus().getChildren()[0].getMessage();
			assertTrue(cause, cause.endsWith("not found : " + module.getDeploymentPath().toOSString() + ".war"));
		}
	}

	@Test
	public void distributeAndStartFailsWhenTheModuleExists() throws Exception {
		helper.distributeAndStart(webModule(1), monitor);
		assertTrue(apps().contains("shop-web (WAR) [AdminServer]"));
		try {
			// Unlike deploy, distributeAndStart does not fall back to a redeploy when the name
			// exists.
			helper.distributeAndStart(webModule(1), monitor);
			fail();
		} catch (CoreException e) {
			assertEquals("Module shop-web is already deployed on the server.", e.getStatus().getMessage());
		}
	}

	@Test
	public void deployByNameAndArchive() throws Exception {
		File archive = tmp.newFile("tools.jar");
		// A .jar archive deployed by name shows up as an EJB deployment, and a second deploy is
		// logged as a redeploy.
		helper.deploy("tools", archive, monitor);
		assertTrue(apps().contains("tools (EJB) [AdminServer]"));
		helper.deploy("tools", archive, monitor);
		assertEquals("[redeploy tools]", lastLog(1));
	}

	@Test
	public void fastSwapWhenTheEarEnablesIt() throws Exception {
		helper.deploy(ear(1, true, false, false, true), monitor);
		// With fast swap on, a changed EJB child is swapped at application level (shop), while a
		// changed web child is swapped alone (shop/shop-web).
		helper.redeploy(ear(2, false, false, true, true), true, monitor);
		assertEquals("[fastswap shop]", lastLog(1));
		helper.redeploy(ear(2, false, true, false, true), true, monitor);
		assertEquals("[fastswap shop/shop-web]", lastLog(1));
	}

	@Test
	public void fastSwapEnabledByAPrefixedDescriptor() throws Exception {
		helper.deploy(ear(1, true, false, false, true), monitor);
		WeblogicEARModule ear = ear(2, false, false, true, true);
		// Only the project copy of the descriptor is rewritten with prefixes, and fast swap must
		// still be detected.
		StandInDomain.prefix(new File(tmp.getRoot(), "ws/shop/EarContent/META-INF/weblogic-application.xml"));
		helper.redeploy(ear, true, monitor);
		assertEquals("[fastswap shop]", lastLog(1));
	}

	@Test
	public void earRedeploysOnlyItsChangedChild() throws Exception {
		helper.deploy(ear(1, true, false, false, false), monitor);
		// Without fast swap, a changed child is redeployed by its path in the EAR: orders.jar for
		// the EJB child and shop-web for the web child.
		helper.redeploy(ear(2, false, false, true, false), true, monitor);
		assertEquals("[redeploy shop/orders.jar]", lastLog(1));
		// the server swaps no web change of an application that does not enable fast swap
		helper.redeploy(ear(2, false, true, false, false), true, monitor);
		assertEquals("[redeploy shop/shop-web]", lastLog(1));
		// Here the EAR's own redeploy flag is set and the two-argument redeploy is used, so the
		// whole application is redeployed and then started.
		helper.redeploy(ear(2, true, false, false, false), monitor);
		assertEquals("[redeploy shop, start shop [AdminServer]]", lastLog(2));
	}

	@Test
	public void pendingFullRedeployUndeploysThenDeploys() throws Exception {
		helper.deploy(ear(1, true, false, false, false), monitor);
		WeblogicEARModule ear = ear(2, false, true, false, false);
		// A pending full redeploy takes precedence over the changed-child path: the application is
		// undeployed with no targets, then distributed and started on AdminServer.
		ear.setFullRedeploy();
		helper.redeploy(ear, monitor);
		assertEquals("[undeploy shop [], distribute shop [AdminServer], start shop [AdminServer]]", lastLog(3));
		assertTrue(apps().contains("shop (EAR) [AdminServer]"));
	}

	@Test
	public void undeployByModuleNameTargetAndWithoutLookup() throws Exception {
		// Although it was deployed under the name shop-web.war, undeploying the shop-web module
		// finds it; a second attempt returns false because the module is gone.
		helper.deploy("shop-web.war", tmp.newFile("shop-web.war"), monitor);
		assertTrue(helper.undeploy(webModule(3), monitor));
		assertFalse(helper.undeploy(webModule(3), monitor));
		helper.deploy("tools", tmp.newFile("tools.jar"), monitor);
		assertTrue(helper.undeploy("tools", monitor));
		// Undeploy by name and target also removes the domain's own sample-app.
		assertTrue(helper.undeploy("sample-app", "AdminServer", monitor));
		helper.deploy("tools", tmp.getRoot().toPath().resolve("tools.jar").toFile(), monitor);
		assertTrue(helper.undeploy("tools", false, monitor));
		// Every deployment, sample-app included, has been removed by this point.
		assertEquals("[]", apps());
	}

	@Test
	public void domainAndTargetNames() throws Exception {
		assertEquals("base_domain", helper.getDomainName());
		// The four servers come before the cluster in the target names.
		assertArrayEquals(new String[] { "AdminServer", "ms1", "ms2", "ms3", "cluster1" }, helper.getTargetNames());
		// The domain name is still answered after disconnect.
		helper.disconnect();
		assertEquals("base_domain", helper.getDomainName());
	}

	@Test
	public void aDomainListingAManagedServerFirstDeploysToTheAdministrationServer() throws Exception {
		helper.shutdown();
		domain.stop();
		// The edit puts a managed server ms0 before AdminServer in config.xml, so the first server
		// listed is not the admin server, yet deployment must still target AdminServer.
		domain = new StandInDomain(tmp.newFolder(), "<server><name>AdminServer</name>",
				"<server><name>ms0</name><listen-port>7009</listen-port></server><server><name>AdminServer</name>");
		helper = domain.helper();
		helper.deploy(webModule(1), monitor);
		assertTrue(apps(), apps().contains("shop-web (WAR) [AdminServer]"));
	}

	@Test
	public void targetsAreReconciledWithTheConfiguredOnes() throws Exception {
		domain.host.setAttribute("RUN_WEB_MODULE_FROM_WORKSPACE", false);
		// With running from the workspace off, the module lands on exactly ms1 and ms3; after the
		// change to ms1,ms2, the redeploy must drop ms3 and add ms2.
		domain.host.setAttribute("deployment_targets", "ms1,ms3");
		helper.deploy(webModule(1), monitor);
		assertTrue(apps().contains("shop-web (WAR) [ms1, ms3]"));
		domain.host.setAttribute("deployment_targets", "ms1,ms2");
		helper.redeploy(webModule(2), monitor);
		assertTrue(apps(), apps().contains("shop-web (WAR) [ms1, ms2]"));
	}

	@Test
	public void deploymentTheServerRefusesEndsInCoreException() throws Exception {
		// The module points at a directory that does not exist. The outer status names the module,
		// and its first child carries the server's reason.
		WeblogicModule ghost = new WeblogicStandaloneWARModule(web, domain.exploded("shop-web").append("missing"), 1, true);
		try {
			helper.deploy(ghost, monitor);
			fail();
		} catch (CoreException e) {
			assertEquals("Could not deploy module shop-web.", e.getStatus().getMessage());
			IStatus cause = e.getStatus().getChildren()[0];
			assertTrue(cause.getMessage(), cause.getMessage().contains("does not exist"));
		}
	}

	@Test
	public void behaviourPublishesWebModulesInTheAutoGeneratedEarAndEarsByKind() throws Exception {
		WeblogicServerBehaviour behaviour = domain.host.loadAdapter(WeblogicServerBehaviour.class, monitor);
		helper.deploy(webModule(1), monitor);
		// With web in the server's module list, publishing replaces the standalone shop-web
		// deployed above by _auto_generated_ear_, while the EAR deploys under its own name.
		domain.host.setModules(new IModule[] { web });
		behaviour.publishModules(Arrays.<IWeblogicModule> asList(webModule(1), ear(1, true, true, true, false)), monitor);
		assertEquals("[sample-app (WAR) [AdminServer], shop (EAR) [AdminServer], _auto_generated_ear_ (EAR) [AdminServer]]",
				apps());
		// A kind-2 publish of a fast-swap EAR whose web child changed is expected to log a
		// fastswap of that child.
		behaviour.publishModules(Arrays.<IWeblogicModule> asList(webModule(2), ear(2, false, true, false, true)), monitor);
		assertTrue(domain.admin.log.toString(), domain.admin.log.contains("fastswap shop/shop-web"));
		// With the module list emptied, kind-3 publishes leave only sample-app deployed and an
		// empty base_domain folder in the server's temp directory.
		domain.host.setModules(new IModule[0]);
		behaviour.publishModules(Arrays.<IWeblogicModule> asList(webModule(3), ear(3, false, false, false, false)), monitor);
		assertEquals("[sample-app (WAR) [AdminServer]]", apps());
		assertEquals(Collections.emptyList(), Arrays.asList(domain.host.getTempDirectory().append("base_domain").toFile().list()));
	}

	@Test
	public void splitSourcePublishMapsTheWebModuleToItsDeploymentPath() throws Exception {
		WeblogicServerBehaviour behaviour = domain.host.loadAdapter(WeblogicServerBehaviour.class, monitor);
		domain.host.setModules(new IModule[] { web });
		WeblogicModule module = webModule(1);
		behaviour.publishModules(Collections.<IWeblogicModule> singletonList(module), monitor);
		assertEquals(new File(module.getDeploymentPath().toOSString(), "WEB-INF/web.xml"), new File(
				domain.admin.getModuleSource("_auto_generated_ear_", "shop-web"), "WEB-INF/web.xml"));
		try {
			WeblogicModule ghost = new WeblogicStandaloneWARModule(web, module.getDeploymentPath().append("missing"), 2, true);
			behaviour.publishModules(Collections.<IWeblogicModule> singletonList(ghost), monitor);
			fail();
		} catch (CoreException e) {
			String cause = e.getStatus().getChildren()[0].getMessage();
			assertTrue(cause, cause.contains("The module shop-web of _auto_generated_ear_"));
		}
	}
}
