/*
 * Runs PolicyQuery against the sample install under sample.home, giving each query its own fresh
 * store folder. Tests check which policies are listed per category, query type and service type,
 * the details of a policy, client policies compatible with a WSDL port, validation of conflicting
 * sets, seeding and marking of file stores, server-stack policies including a project's own, and
 * conversions. One test starts AdminServer on a copy of the sample domain on a free port and reads
 * that server's store remotely.
 */
package oracle.jdeveloper.webservices.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeFalse;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.wsdl.factory.WSDLFactory;
import javax.xml.namespace.QName;

import oracle.eclipse.tools.weblogic.server.internal.WeblogicServer;
import oracle.eclipse.tools.webservices.policy.IWlsWsPolicy;
import oracle.eclipse.tools.webservices.policy.PolicyType;
import oracle.jdeveloper.webservices.policy.PolicyQuery.ConfigOverrideProperty;
import oracle.jdeveloper.webservices.policy.PolicyQuery.Policy;
import oracle.jdeveloper.webservices.policy.PolicyQuery.QueryType;
import oracle.jdeveloper.webservices.policy.PolicyQuery.ServiceType;
import oracle.wsm.policy.model.IPolicy;

import org.eclipse.core.resources.Resource;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.server.core.internal.Runtime;
import org.eclipse.wst.server.core.internal.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weblogic.server.AdminServer;

public class PolicyQueryTest {
	/**
	 * Without the sample.home property the path is relative to the working directory.
	 */
	static final File SAMPLE = new File(System.getProperty("sample.home", "../stubs/target/sample"));
	/**
	 * One runtime shared by all tests, pointing at the sample's install/wlserver.
	 */
	static final Runtime RUNTIME = new Runtime(new Path(new File(SAMPLE, "install/wlserver").getAbsolutePath()));

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each call makes a new store folder, so no two queries share a store or its cache.
	 */
	private PolicyQuery query(QueryType type) throws Exception {
		PolicyQuery query = new PolicyQuery(type);
		query.setRuntime(RUNTIME);
		query.setStorePath(tmp.newFolder().getPath());
		return query;
	}

	/**
	 * Names keep the order of the policy list, so assertions also check ordering.
	 */
	private static List<String> names(List<? extends Policy> policies) {
		List<String> names = new ArrayList<String>();
		for (Policy p : policies) {
			names.add(p.getName());
		}
		return names;
	}

	@Test
	public void policiesOfACategoryFromAFreshLocalStore() throws Exception {
		PolicyQuery query = query(QueryType.SERVER);
		// one store query fills the cache of every category: pii-security is kept out of security all the same
		assertEquals(Collections.emptyList(), query.getPoliciesForCategory("management"));
		assertEquals(Arrays.asList("wss_username_token_over_jms_service_policy", "wss_username_token_service_policy",
				"wss11_message_protection_service_policy"), names(query.getPoliciesForCategory("security")));
		// The sub-category "message-protection" narrows the SOAP security list to a single policy.
		assertEquals(Arrays.asList("wss11_message_protection_service_policy"), names(query.getPoliciesForCategory(
				"security", Arrays.asList("message-protection"), ServiceType.SOAP)));
		assertEquals(Arrays.asList("wss_username_token_over_jms_service_policy"),
				names(query.getPoliciesForCatgory("security", ServiceType.SOAP_JMS)));
		assertEquals(Arrays.asList("wsmtom_policy"), names(query.getPoliciesForType("mtom")));
		// PolicyType.RELIABILITY queries the store by its name "wsrm".
		assertEquals("[wsrm11_policy]", query.getOWSMPoliciesForType(PolicyType.RELIABILITY).toString());
		// An unknown category gives an empty list, not an error.
		assertEquals(Collections.emptyList(), query.getPoliciesForCategory("properties"));
	}

	@Test
	public void setQueryTypeChangesTheListAndEmptiesTheCache() throws Exception {
		// The no-argument constructor queries for clients: its first security policy is a client
		// policy.
		PolicyQuery query = new PolicyQuery();
		query.setRuntime(RUNTIME);
		query.setStorePath(tmp.newFolder().getPath());
		// Nothing is cached before the first query; the query fills the cache and setQueryType
		// empties it again.
		assertFalse(query.isOWSMPoliciesCachedFor(PolicyType.SECURITY));
		assertEquals("wss_username_token_client_policy", query.getOWSMPoliciesForType(PolicyType.SECURITY).get(0).toString());
		assertTrue(query.isOWSMPoliciesCachedFor(PolicyType.SECURITY));
		query.setQueryType(oracle.eclipse.tools.webservices.policy.QueryType.SERVER);
		assertFalse(query.isOWSMPoliciesCachedFor(PolicyType.SECURITY));
		assertEquals("wss_username_token_over_jms_service_policy", query.getPoliciesForCategory("security").get(0).getName());
	}

	@Test
	public void serverAndClientQueriesOfSoapRestAndMobile() throws Exception {
		PolicyQuery server = query(QueryType.SERVER);
		assertEquals(Arrays.asList("http_basic_auth_service_policy"), names(server.getPoliciesForCatgory("rest", ServiceType.REST)));
		// Server queries of the SOAP_MOBILE type list nothing; only client queries return mobile
		// policies.
		assertEquals(Collections.emptyList(), server.getPoliciesForCatgory("security", ServiceType.SOAP_MOBILE));
		PolicyQuery client = query(QueryType.CLIENT);
		// The client list of security also holds wss_username_token_over_jms_service_policy.
		assertEquals(Arrays.asList("wss_username_token_client_policy", "wss_username_token_over_jms_service_policy",
				"wss11_message_protection_client_policy"), names(client.getPoliciesForCategory("security")));
		assertEquals(Arrays.asList("http_basic_auth_client_policy"), names(client.getPoliciesForCatgory("rest", ServiceType.REST)));
		assertEquals(Arrays.asList("mobile_wss_saml_token_client_policy", "mobile_wss_username_token_client_policy"),
				names(client.getPoliciesForCatgory("security", ServiceType.SOAP_MOBILE)));
		assertEquals(Arrays.asList("mobile_http_basic_auth_client_policy"),
				names(client.getPoliciesForCatgory("rest", ServiceType.REST_MOBILE)));
		// back to SOAP: the cache of the other service type is not served
		assertEquals(3, client.getPoliciesForCategory("security").size());
	}

	@Test
	public void policiesOfARemoteServersStore() throws Exception {
		File domain = new File(tmp.getRoot(), "domain");
		int port;
		// Port 0 lets the system pick a free port; the socket is closed before the server takes
		// it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		copy(new File(SAMPLE, "domain"), domain);
		File config = new File(domain, "config/config.xml");
		// The copied config's listen-port 7001 becomes the chosen port, so the server and the
		// query agree on it.
		Files.write(config.toPath(), new String(Files.readAllBytes(config.toPath()))
				.replace("<listen-port>7001<", "<listen-port>" + port + "<").getBytes());
		AdminServer admin = AdminServer.start(domain);
		try {
			Server host = new Server("remote", "localhost", RUNTIME, new Path(tmp.getRoot().getPath()));
			host.setAttribute(WeblogicServer.REMOTE, true);
			host.setAttribute(WeblogicServer.PORT, port);
			host.setAttribute(WeblogicServer.USERNAME, "weblogic");
			host.setAttribute(WeblogicServer.PASSWORD, "welcome1");
			PolicyQuery query = new PolicyQuery(QueryType.SERVER);
			query.setRemoteWeblogicServer(host.loadAdapter(WeblogicServer.class, null));
			Map<String, String> props = query.getPolicyStoreProperties();
			// A remote server's store properties point the naming provider at t3 on the server's
			// host and port.
			assertEquals("t3://localhost:" + port, props.get("java.naming.provider.url"));
			// the build puts the sample policies into the sample domain's store
			assertEquals(3, query.getPoliciesForCategory("security").size());
		} finally {
			admin.stop();
		}
	}

	/**
	 * Recursive copy; each file is copied into a freshly created directory, so Files.copy never
	 * meets an existing target.
	 */
	private static void copy(File from, File to) throws Exception {
		if (from.isDirectory()) {
			to.mkdirs();
			for (String child : from.list()) {
				copy(new File(from, child), new File(to, child));
			}
		} else {
			Files.copy(from.toPath(), to.toPath());
		}
	}

	@Test
	public void policyDetails() throws Exception {
		PolicyQuery query = query(QueryType.CLIENT);
		// convertToMap keys each policy by its name.
		Map<String, Policy> policies = query.convertToMap(query.getPoliciesForCategory("security"));
		Policy ut = policies.get("wss_username_token_client_policy");
		assertEquals("security", ut.getCategory());
		assertEquals("Sends a user name and password in a WS-Security UsernameToken header.", ut.getDescription());
		assertEquals(Arrays.asList("wss-username-token"), ut.getAssertionNames());
		assertEquals(Arrays.asList("authentication"), ut.getSubCategories());
		assertTrue(ut.getXMLString().startsWith("<policy name=\"wss_username_token_client_policy\""));
		// Override properties keep the descriptor's order: csf-key is a CSF key, not required,
		// defaulting to basic.credentials; user.roles.include is required.
		assertEquals(Arrays.asList("csf-key", "user.roles.include"), ut.getConfigOverridePropertyNames());
		ConfigOverrideProperty csf = ut.getConfigOverrideProperties().get(0);
		assertTrue(csf.isCSFKey() && !csf.isRequired());
		assertEquals("basic.credentials", csf.getDefaultValue());
		ConfigOverrideProperty roles = ut.getConfigOverrideProperties().get(1);
		assertTrue(roles.isRequired() && !roles.isCSFKey());
		assertEquals(Collections.emptyList(), policies.get("wss_username_token_over_jms_service_policy").getConfigOverrideProperties());
		// A Policy built from a name alone has no XML.
		assertNull(new Policy("plain").getXMLString());
	}

	@Test
	public void compatibleClientPoliciesOfAWsdlPort() throws Exception {
		PolicyQuery query = query(QueryType.CLIENT);
		File wsdl = tmp.newFile("shop.wsdl");
		// The WSDL binding references one service policy; compatible client policies come grouped
		// by category.
		Files.write(wsdl.toPath(), ("<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:tns='urn:shop'"
				+ " xmlns:wsp='http://www.w3.org/ns/ws-policy' targetNamespace='urn:shop'>"
				+ "<portType name='Shop'/><binding name='ShopBinding' type='tns:Shop'>"
				+ "<wsp:PolicyReference URI='wss_username_token_service_policy'/></binding>"
				+ "<service name='ShopService'><port name='ShopPort' binding='tns:ShopBinding'/></service></definitions>").getBytes());
		URL url = wsdl.toURI().toURL();
		QName service = new QName("urn:shop", "ShopService");
		Map<String, List<Policy>> compatible = query.getCompatibleClientPolicies(url, service, "ShopPort");
		assertEquals(Collections.singleton("security"), compatible.keySet());
		assertEquals(Arrays.asList("wss_username_token_client_policy", "wss_username_token_over_jms_service_policy"),
				names(compatible.get("security")));
		assertEquals(2, query.getCompatibleClientPoliciesFor(url, service, "ShopPort", "security").size());
		// The URL and its string form give the same two policies.
		assertEquals(2, query.getCompatibleClientPoliciesFor(url.toExternalForm(), service, "ShopPort", "security").size());
		// A null WSDL URL or a null service name gives an empty map instead of an exception.
		assertTrue(query.getCompatibleClientPolicies(null, service, "ShopPort").isEmpty());
		assertTrue(query.getCompatibleClientPolicies(url, null, "ShopPort").isEmpty());
		// convertToString of the parsed definition includes the service name.
		assertTrue(PolicyQuery.convertToString(WSDLFactory.newInstance().newWSDLReader().readWSDL(url.toString()))
				.contains("ShopService"));
	}

	@Test
	public void validationReportsConflictingPolicies() throws Exception {
		PolicyQuery query = query(QueryType.SERVER);
		Map<String, Policy> policies = query.convertToMap(query.getPoliciesForCategory("security"));
		policies.putAll(query.convertToMap(query.getPoliciesForCategory("mtom")));
		// Two security policies together yield one message, while username token with MTOM yields
		// none.
		assertEquals(1, query.validatePolicies(Arrays.asList(policies.get("wss_username_token_service_policy"),
				policies.get("wss11_message_protection_service_policy"))).size());
		assertEquals(Collections.emptySet(), query.validatePolicies(Arrays.asList(
				policies.get("wss_username_token_service_policy"), policies.get("wsmtom_policy"))));
		assertTrue(query.validatePoliciesFromName(Arrays.asList("wss_username_token_service_policy",
				"wss11_message_protection_service_policy")).iterator().next().contains("of category security"));
		Policy client = query.convertToMap(query(QueryType.CLIENT).getPoliciesForCategory("security"))
				.get("wss_username_token_client_policy");
		// A client policy under a server query gets a message saying it cannot be attached to a
		// service.
		assertEquals(Collections.singleton("Policy wss_username_token_client_policy cannot be attached to a ws-service"),
				query.validatePolicies(Arrays.asList(client)));
		// An unknown policy name such as "nothing" adds no message.
		assertEquals(Collections.emptySet(), query.validatePoliciesFromName(Arrays.asList("wsmtom_policy", "nothing")));
	}

	@Test
	public void seedingErrorsAndState() throws Exception {
		PolicyQuery query = query(QueryType.SERVER);
		// A null location and a missing directory both throw, with messages matching the pattern.
		for (File location : new File[] { null, new File(tmp.getRoot(), "missing") }) {
			try {
				query.seedOwsmPoliciesAtFileStore(location);
				fail();
			} catch (Exception e) {
				assertTrue(e.getMessage(), e.getMessage().matches("Invalid \\(null\\).*|.*does not exist."));
			}
		}
		File store = tmp.newFolder("store");
		String path = store.getPath();
		// Seeding a new store returns true and marks it; seeding it again through checkAndSeed, or
		// marking it again, returns false, and a blank path fails.
		assertFalse(PolicyQuery.isOwsmFileStoreRepositorySeeded(path));
		assertTrue(query.seedOwsmFileStoreRepository(path));
		assertTrue(PolicyQuery.isOwsmFileStoreRepositorySeeded(path));
		assertFalse(query.checkAndSeedOwsmFileStoreRepository(path));
		assertFalse(PolicyQuery.checkAndMarkOwsmFileStoreRepositoryAsSeeded(path));
		assertFalse(query.seedOwsmFileStoreRepository(" "));

		String other = tmp.newFolder().getPath();
		// Marking an unmarked store returns true, both through checkAndMark and through mark.
		assertTrue(PolicyQuery.checkAndMarkOwsmFileStoreRepositoryAsSeeded(other));
		assertTrue(PolicyQuery.markOwsmFileStoreRepositoryAsSeeded(tmp.newFolder().getPath()));
		query.seedOwsmPoliciesAtFileStore(tmp.newFolder());

		File readOnly = tmp.newFolder();
		// setWritable(false) has no effect for root, so /proc/sys is tried instead, and the test
		// is skipped if even that can be written.
		readOnly.setWritable(false);
		if (readOnly.canWrite()) {
			readOnly = new File("/proc/sys"); // root writes to any directory of a writable file system
		}
		assumeFalse(readOnly.canWrite());
		try {
			query.seedOwsmPoliciesAtFileStore(readOnly);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("Policy store location is protected."));
		}
	}

	@Test
	public void wlsPoliciesWithTheProjectsOwn() throws Exception {
		PolicyQuery query = query(QueryType.SERVER);
		// The built-in count from loadWlsPolicies(true) is the base the project's own policies are
		// added to.
		int builtIn = query.loadWlsPolicies(true).size();
		File project = tmp.newFolder("ws");
		new File(project, "WebContent/WEB-INF/policies").mkdirs();
		Files.write(new File(project, "WebContent/WEB-INF/policies/custom.xml").toPath(), "<policy/>".getBytes());
		List<IWlsWsPolicy> policies = query.getWlsPolicies(Resource.project(project));
		assertEquals(builtIn + 1, policies.size());
		// A project file under WEB-INF/policies is listed last as "policy:" plus its file name.
		assertEquals("policy:custom.xml", policies.get(builtIn).getName());
		// Asking again for the same project adds no duplicate, and a null project gives only the
		// built-ins.
		assertEquals(builtIn + 1, query.getWlsPolicies(Resource.project(project)).size());
		assertEquals(builtIn, query.getWlsPolicies(null).size());
	}

	@Test
	public void conversionsAndStoreProperties() throws Exception {
		PolicyQuery query = query(QueryType.SERVER);
		List<Policy> mtom = query.getPoliciesForCategory("mtom");
		assertEquals(Arrays.asList("wsmtom_policy"), query.convertToURIList(mtom));
		assertEquals(Arrays.asList("JKS", "PKCS11", "PKCS12", "OWALLET"), Arrays.asList(query.getKeystoreTypes()));
		Map<String, String> props = query.getPolicyStoreProperties();
		// pm.url is a file URL ending in a slash, and mds.module.home is the runtime location.
		assertTrue(props.get("pm.url").startsWith("file:/") && props.get("pm.url").endsWith("/"));
		assertEquals(RUNTIME.getLocation().toPortableString(), props.get("mds.module.home"));
		// Querying the store with these properties must only not throw.
		PolicyQuery.queryOwsmPoliciesWithDetails(props);

		// getRemoteObject gives the store's IPolicy, which getPoliciesFrom turns back into a
		// Policy.
		IPolicy ipol = mtom.get(0).getRemoteObject();
		assertEquals(Arrays.asList("wsmtom_policy"), names(PolicyQuery.getPoliciesFrom(Arrays.asList(ipol))));
		Map<String, IPolicy> entries = new HashMap<String, IPolicy>();
		entries.put("wsmtom_policy", ipol);
		entries.put("none", null);
		// From a supplied map, the entry whose policy is null is dropped.
		assertEquals(Arrays.asList("wsmtom_policy"), names(PolicyQuery.getPoliciesFrom(() -> entries)));
	}
}
