/*
 * Deploys web modules that reference shared libraries through the deployment helper of
 * WeblogicServerBehaviour and checks what the server then holds. referencing() builds a
 * WeblogicStandaloneWARModule whose weblogic.xml carries one library-ref, and the administration
 * server's log records distribute and start calls in the order they arrive. Tests cover a library
 * deployed before its application, a prefixed descriptor, an ambiguous reference, a retry after
 * refreshing the registry, and a second helper whose cached library list changes only on refresh.
 */
package oracle.eclipse.tools.weblogic.server.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import oracle.eclipse.tools.weblogic.j2eelib.LibraryModule;
import oracle.eclipse.tools.weblogic.j2eelib.LibraryModuleRef;
import oracle.eclipse.tools.weblogic.j2eelib.LibraryModuleRegistry;
import oracle.eclipse.tools.weblogic.j2eelib.LibraryModulesSvc;
import oracle.eclipse.tools.weblogic.j2eelib.Version;

import javax.enterprise.deploy.spi.Target;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weblogic.deploy.api.spi.DeploymentOptions;
import weblogic.deploy.api.spi.WebLogicDeploymentManager;
import weblogic.deploy.api.tools.SessionHelper;

public class WlsSharedLibraryDeploymentHelperTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One monitor serves every call; the tests never cancel it.
	 */
	private final NullProgressMonitor monitor = new NullProgressMonitor();
	private StandInDomain domain;
	private WlsJ2EEDeploymentHelper helper;

	@Before
	public void start() throws Exception {
		domain = new StandInDomain(tmp.getRoot());
		// the behaviour's helper: the behaviour adds the libraries of the install to the registry
		helper = domain.host.loadAdapter(WeblogicServerBehaviour.class, monitor).getDeploymentHelper();
	}

	@After
	public void stop() throws Exception {
		// The helper is shut down before the domain stops, while its server is still reachable.
		helper.shutdown();
		domain.stop();
	}

	/** A web module whose weblogic.xml references the library, with spec and impl versions unless null. */
	private WeblogicModule referencing(String project, String lib, String spec, String impl) throws Exception {
		// Example: referencing("tools", "sample-lib", "1.1", null) yields a library-ref with the
		// name and specification-version 1.1, no implementation-version, and exact-match true,
		// which every reference carries.
		String ref = "<library-ref><library-name>" + lib + "</library-name>"
				+ (spec == null ? "" : "<specification-version>" + spec + "</specification-version>")
				+ (impl == null ? "" : "<implementation-version>" + impl + "</implementation-version>")
				+ "<exact-match>true</exact-match></library-ref>";
		// The descriptor sits in the project's WebContent, while the exploded output holds only
		// web.xml.
		return new WeblogicStandaloneWARModule(domain.module(project, "jst.web", "jst.web",
				"WebContent/WEB-INF/weblogic.xml=<weblogic-web-app>" + ref + "</weblogic-web-app>"),
				domain.exploded(project, "WEB-INF/web.xml=<web-app/>"), 1, true);
	}

	private String sharedLibraries() {
		// The list's string form is searched for entries shaped as "name#spec@impl [targets]".
		return ((WlsJMXHelper) helper.getWlsJMXHelper()).getSharedLibraries().toString();
	}

	@Test
	public void aMissingLibraryIsDeployedBeforeTheApplication() throws Exception {
		helper.deploy(referencing("shop-web", "sample-lib", "1.0", "1.0.0"), monitor);
		List<String> log = domain.admin.log;
		// The log shows the library distributed and started on AdminServer before the application
		// is distributed.
		assertEquals("[distribute sample-lib#1.0@1.0.0 [AdminServer], start sample-lib#1.0@1.0.0 [AdminServer], "
				+ "distribute shop-web [AdminServer], start shop-web [AdminServer]]", log.toString());
		assertTrue(sharedLibraries().contains("sample-lib#1.0@1.0.0 [AdminServer]"));
		WeblogicServerBehaviour behaviour = domain.host.loadAdapter(WeblogicServerBehaviour.class, monitor);
		// fetch(false) on the behaviour's shared libraries also lists the library the deploy
		// added.
		assertTrue(Arrays.toString(behaviour.getSharedLibraries().fetch(false)).contains("sample-lib#1.0@1.0.0"));

		helper.redeploy(referencing("shop-web", "sample-lib", "1.0", "1.0.0"), monitor);
		// The first four log entries belong to the deploy; none after them mention sample-lib, so
		// a redeploy leaves a library already on the server alone.
		assertFalse(log.subList(4, log.size()).toString(), log.subList(4, log.size()).toString().contains("sample-lib"));
	}

	@Test
	public void aPrefixedDescriptorsLibraryIsDeployed() throws Exception {
		WeblogicModule module = referencing("shop-web", "sample-lib", "1.0", "1.0.0");
		// The descriptor is rewritten by StandInDomain.prefix after the module was built, and the
		// library reference is still found.
		StandInDomain.prefix(new File(tmp.getRoot(), "ws/shop-web/WebContent/WEB-INF/weblogic.xml"));
		helper.deploy(module, monitor);
		assertTrue(sharedLibraries().contains("sample-lib#1.0@1.0.0 [AdminServer]"));
	}

	@Test
	public void anAmbiguousReferenceFails() throws Exception {
		helper.deploy(referencing("shop-web", "sample-lib", "1.0", "1.0.0"), monitor);
		// A second sample-lib version, 1.1 with 1.1.0, enters the registry. The 1.1 reference
		// still resolves, but a reference naming no version matches both 1.0 and 1.1, so the
		// deploy fails with the message in the status's first child.
		LibraryModulesSvc.getRegistry().add(new LibraryModule("sample-lib", new File(StandInDomain.SAMPLE,
				"install/wlserver/common/libraries/sample-lib"), new Version("1.1"), new Version("1.1.0")),
				LibraryModuleRegistry.ConflictResolutionStrategyForAdd.REPLACE);
		helper.deploy(referencing("tools", "sample-lib", "1.1", null), monitor);
		try {
			helper.deploy(referencing("admin", "sample-lib", null, null), monitor);
			fail();
		} catch (CoreException e) {
			assertEquals("Ambiguous reference to shared library", e.getStatus().getChildren()[0].getMessage());
		}
	}

	@Test
	public void aFailureRefreshesTheRegistryAndTriesOnceMore() throws Exception {
		// A separate library helper over the same deployment helper; with no versions given,
		// resolve finds the single base-lib.
		WlsSharedLibraryDeploymentHelper libraries = new WlsSharedLibraryDeploymentHelper(helper);
		assertEquals("base-lib", libraries.resolve(new LibraryModuleRef("base-lib", null, null, false)).getName());
		// extra-lib is deployed straight through a deployment manager, passing the helper by, so
		// the helper's registry still lists one entry.
		WebLogicDeploymentManager dm = SessionHelper.getDeploymentManager("t3", "localhost",
				"" + domain.admin.getPort(), "weblogic", "welcome1");
		DeploymentOptions options = new DeploymentOptions();
		options.setName("extra-lib#1.0@1.0.0");
		options.setLibrary(true);
		new DeploymentProgressListener(dm.deploy(new Target[] { dm.getTargets()[0] }, new File(domain.dir,
				"shared/base-lib"), null, options), domain.server).watch(monitor);
		dm.release();
		assertEquals(1, libraries.getRegistry().list().length);

		// the workstation has no extra-lib: only the refreshed registry of the server resolves it
		WeblogicModule module = referencing("tools", "extra-lib", "1.0", null);
		assertTrue(WlsSharedLibraryDeploymentHelper.hasLibraryReference(module));
		// Deploying the libraries of a module referencing extra-lib returns false, yet afterwards
		// the registry and the helper both see two libraries, read again from the server.
		assertFalse(libraries.deployAllLibraryModules(module, monitor));
		assertEquals(2, libraries.getRegistry().list().length);
		assertEquals(2, helper.getSharedLibraries().length);
	}

	@Test
	public void refreshSharedLibraryRegistryReadsTheServerAgain() throws Exception {
		WlsJ2EEDeploymentHelper other = domain.helper();
		// The second helper keeps the library list it read first: the deploy through the other
		// helper stays invisible until refreshSharedLibraryRegistry runs.
		assertEquals(1, other.getSharedLibraries().length);
		helper.deploy(referencing("shop-web", "sample-lib", "1.0", "1.0.0"), monitor);
		assertEquals(1, other.getSharedLibraries().length);
		other.refreshSharedLibraryRegistry();
		assertEquals(2, other.getSharedLibraries().length);
		other.shutdown();
		// A module with no descriptor has no library reference.
		assertFalse(WlsSharedLibraryDeploymentHelper.hasLibraryReference(new WeblogicModule(
				domain.module("plain", "jst.web", "jst.web"), null, 1, true)));
	}
}
