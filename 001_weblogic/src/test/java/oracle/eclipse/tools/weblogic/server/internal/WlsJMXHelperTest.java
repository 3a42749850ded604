/*
 * Exercises WlsJ2EEDeploymentHelper and the WlsJMXHelper it hands out against a domain that
 * StandInDomain lays out in a temporary folder, starting it before each test and stopping it
 * after. A test either takes a helper for the local domain from domain.helper() or builds one with
 * initialize() from remote settings. It then reads credentials, domain attributes, servers,
 * clusters, deployments and libraries through the JMX helper. Other tests change the domain
 * directory the host points at and compare validation status codes, and some cover an edit lock
 * held by a second JMX session, queries after the domain stops, and reconnecting after disconnect.
 */
package oracle.eclipse.tools.weblogic.server.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import oracle.eclipse.tools.weblogic.j2eelib.ApplicationModule;
import oracle.eclipse.tools.weblogic.j2eelib.LibraryModule;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.server.core.internal.Runtime;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WlsJMXHelperTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StandInDomain domain;

	@Before
	public void start() throws Exception {
		// The domain lives in the rule's root folder, which TemporaryFolder deletes after each
		// test.
		domain = new StandInDomain(tmp.getRoot());
	}

	@After
	public void stop() throws Exception {
		domain.stop();
	}

	@Test
	public void localCredentialsAreTheDomainsDecryptedBootProperties() throws Exception {
		WlsJ2EEDeploymentHelper helper = domain.helper();
		// For a local domain the credentials are read from the domain directory for the named
		// server, with no settings supplied.
		assertEquals("weblogic", helper.getAdminUsername(domain.dir.getPath(), "AdminServer"));
		assertEquals("welcome1", helper.getAdminPassword(domain.dir.getPath(), "AdminServer"));
		// encrypt and decrypt both take the domain directory, so a value encrypted with one domain
		// is decrypted with the same one; the result carries the {AES} prefix.
		String secret = helper.encrypt(domain.dir, "secret");
		assertTrue(secret.startsWith("{AES}"));
		assertEquals("secret", helper.decrypt(domain.dir, secret));
		assertEquals("AdminServer", ((WlsJMXHelper) helper.getWlsJMXHelper()).getAdminServerName());
	}

	@Test
	public void remoteCredentialsComeFromTheSettings() {
		WlsJ2EEDeploymentHelper helper = new WlsJ2EEDeploymentHelper();
		// Only a user name and password are given here, so the domain's Name attribute must come
		// over the JMX connection, not from domain files.
		helper.initialize(domain.remote("weblogic", "welcome1"));
		assertEquals("base_domain", ((WlsJMXHelper) helper.getWlsJMXHelper()).getDomainAttribute("Name"));
	}

	@Test
	public void validateRemoteAcceptsTheRunningDomainOnly() throws Exception {
		// The unmodified domain the server runs is accepted before any copy is tried.
		assertTrue(domain.helper().validateRemote(domain.server).isOK());

		// Each pair is a text and its replacement inside a copy of the domain: the name, the
		// version, and finally the name left as it is. The last pair makes the copy differ from
		// the running domain only by its directory, and that alone still gives code 5003.
		for (String[] change : new String[][] { { "base_domain", "other_domain" }, { "12.2.1.4.0", "12.1.3.0.0" },
				{ "base_domain", "base_domain" } }) {
			File other = StandInDomain.copy(domain.dir, tmp.newFolder());
			StandInDomain.edit(other, change[0], change[1]);
			// Pointing the host's DOMAIN_PATH at the copy makes validateRemote compare the copy
			// with what the running server reports.
			domain.host.setAttribute(WeblogicServer.DOMAIN_PATH, other.getPath());
			IStatus status = domain.helper().validateRemote(domain.server);
			// The failing pair is named in the assertion message through Arrays.toString(change).
			assertEquals(Arrays.toString(change), 5003, status.getCode());
		}
	}

	@Test
	public void validateRemoteAcceptsAnInstallThatStatesNoVersion() throws Exception {
		// A runtime on an empty folder has no install files to read a version from, and validation
		// still accepts it.
		WeblogicServer remote = domain.remote(new Runtime(new Path(tmp.newFolder().getPath())), "weblogic", "welcome1");
		WlsJ2EEDeploymentHelper helper = new WlsJ2EEDeploymentHelper();
		helper.initialize(remote);
		assertTrue(helper.validateRemote(remote).isOK());
	}

	@Test
	public void validateRemoteReportsRefusedCredentials() {
		// The wrong password gives code 5002, and the status message carries the server's refusal
		// text.
		WeblogicServer remote = domain.remote("weblogic", "wrong");
		WlsJ2EEDeploymentHelper helper = new WlsJ2EEDeploymentHelper();
		helper.initialize(remote);
		IStatus status = helper.validateRemote(remote);
		assertEquals(5002, status.getCode());
		assertTrue(status.getMessage(), status.getMessage().contains("invalid user name or password"));
	}

	@Test
	public void readsTheDomain() {
		WlsJMXHelper jmx = (WlsJMXHelper) domain.helper().getWlsJMXHelper();
		assertEquals("12.2.1.4.0", jmx.getDomainAttribute("DomainVersion"));
		assertEquals(domain.dir.getPath(), jmx.getDomainRootDirectory());
		// getServers lists only servers outside clusters: ms1 and ms2 belong to cluster1 and
		// appear only in getClusters.
		assertEquals(Arrays.asList("AdminServer", "ms3"), jmx.getServers());
		assertEquals(Collections.singletonMap("cluster1", Arrays.asList("ms1", "ms2")), jmx.getClusters());

		// The one application targets AdminServer, so both the no-argument form and the
		// AdminServer form return it, while ms1 gets an empty map.
		Map<String, String> apps = Collections.singletonMap("sample-app", "war");
		assertEquals(apps, jmx.getAppDeployment("AdminServer"));
		assertEquals(apps, jmx.getAppDeployment());
		assertEquals(Collections.emptyMap(), jmx.getAppDeployment("ms1"));
		ApplicationModule app = jmx.getAppDeployments().get(0);
		assertEquals("sample-app", app.getName());
		assertEquals(ApplicationModule.Type.WAR, app.getType());
		assertEquals(Arrays.asList("AdminServer"), app.getTargets());

		// A library key joins name, specification version after '#' and implementation version
		// after '@'; getLibraryModules splits it back into the three parts.
		assertEquals(Collections.singletonMap("base-lib#2.0@2.0.0", "ejb"), jmx.getLibraries());
		assertEquals(jmx.getLibraries(), jmx.getLibraries("AdminServer"));
		LibraryModule lib = jmx.getLibraryModules().get(0);
		assertEquals("base-lib 2.0 2.0.0", lib.getName() + " " + lib.getSpecificationVersion() + " "
				+ lib.getImplementationVersion());
		LibraryModule shared = jmx.getSharedLibraries().get(0);
		assertEquals("base-lib 2.0 2.0.0 [AdminServer]", shared.getName() + " " + shared.getSpecificationVersion()
				+ " " + shared.getImplementationVersion() + " " + shared.getTargets());
		// Shared libraries additionally carry their targets and a location under the domain's
		// shared directory.
		assertEquals(new File(domain.dir, "shared/base-lib"), shared.getLocation());
	}

	@Test
	public void libraryQueriesOfAServerThatStoppedFindNothing() throws Exception {
		// Two JMX helpers from two deployment helpers; calling getAdminServerName on each connects
		// both before the domain stops.
		WlsJMXHelper libraries = (WlsJMXHelper) domain.helper().getWlsJMXHelper();
		WlsJMXHelper modules = (WlsJMXHelper) domain.helper().getWlsJMXHelper();
		assertEquals("AdminServer", libraries.getAdminServerName());
		assertEquals("AdminServer", modules.getAdminServerName());
		domain.stop();
		// Once the server is gone, library queries return empty collections rather than throwing.
		assertEquals(Collections.emptyMap(), libraries.getLibraries("AdminServer"));
		assertEquals(Collections.emptyList(), modules.getLibraryModules());
		// A fresh domain in a new folder keeps the @After stop() from acting on the stopped one.
		domain = new StandInDomain(tmp.newFolder());
	}

	@Test
	public void editLockHeldByAnotherSession() throws Exception {
		Map<String, Object> env = new HashMap<String, Object>();
		env.put(JMXConnector.CREDENTIALS, new String[] { "weblogic", "welcome1" });
		// A second JMX client connects to the edit MBean server on the admin port with the same
		// credentials, so the lock belongs to a session other than the helper's.
		JMXConnector other = JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:"
				+ domain.admin.getPort() + "/weblogic.management.mbeanservers.edit"), env);
		MBeanServerConnection connection = other.getMBeanServerConnection();
		ObjectName cm = (ObjectName) connection.getAttribute(WlsJMXHelper.EDIT_SERVICE, "ConfigurationManager");
		// startEdit on that session's ConfigurationManager takes the domain edit lock for it.
		connection.invoke(cm, "startEdit", new Object[] { 0, -1, true },
				new String[] { "java.lang.Integer", "java.lang.Integer", "java.lang.Boolean" });

		WlsJMXHelper jmx = (WlsJMXHelper) domain.helper().getWlsJMXHelper();
		// The helper sees the foreign lock, cancelDomainEditLock releases it, and the lock can
		// then be acquired.
		assertFalse(jmx.canAcquireDomainEditLock());
		assertTrue(jmx.cancelDomainEditLock());
		assertTrue(jmx.canAcquireDomainEditLock());
		other.close();
	}

	@Test
	public void queriesConnectAgainAfterDisconnect() {
		WlsJ2EEDeploymentHelper helper = domain.helper();
		WlsJMXHelper jmx = (WlsJMXHelper) helper.getWlsJMXHelper();
		assertEquals("AdminServer", jmx.getAdminServerName());
		// disconnect drops the connector, which getJMXConnector then reports as null; the next
		// query connects again by itself.
		helper.disconnect();
		assertEquals(null, jmx.getJMXConnector());
		assertEquals("AdminServer", jmx.getAdminServerName());
	}
}
