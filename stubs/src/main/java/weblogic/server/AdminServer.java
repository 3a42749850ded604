/* Stand-in for the application server's administration server (a host program, not rebuilt): a plain program that lets this plug-in's code run. */
package weblogic.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXPrincipal;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import weblogic.security.internal.SerializedSystemIni;
import weblogic.security.internal.encryption.ClearOrEncryptedService;

/**
 * Loads a domain directory (config/config.xml and the admin credentials of
 * servers/ADMIN/security/boot.properties) and serves it over JMX on localhost at the admin
 * server's listen port: the domain runtime MBean server and the edit MBean server, under their
 * JNDI names in an RMI registry on that port. Deployments are kept in memory.
 * <p>
 * Run: java weblogic.server.AdminServer DOMAIN_DIR
 */
public class AdminServer {
	/**
	 * Reads config.xml, boot.properties and the key file once when built, then registers the
	 * MBeans and starts one JMX connector for each of the two MBean servers. Deployments, the edit
	 * lock and the log stay in this object, shared with the Deployer.
	 */
	static final String DOMAIN_RUNTIME = "weblogic.management.mbeanservers.domainruntime";
	static final String EDIT = "weblogic.management.mbeanservers.edit";

	final File domainDir;
	String domainName;
	String domainVersion;
	String adminServerName;
	int port;
	private String username;
	private String password;
	/** Server names, the administration server first, to their cluster or null. */
	final Map<String, String> servers = new LinkedHashMap<>();
	final List<String> clusters = new ArrayList<>();
	final Map<String, Deployment> deployments = new LinkedHashMap<>();
	/** What the server did: deployments, redeployments, fast swaps, in order. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<>());

	final MBeanServer runtime = MBeanServerFactory.newMBeanServer();
	private final MBeanServer edit = MBeanServerFactory.newMBeanServer();
	private Subject editor;
	private Registry registry;
	private final List<JMXConnectorServer> connectors = new ArrayList<>();

	private AdminServer(File domainDir) throws Exception {
		this.domainDir = domainDir.getCanonicalFile();
		load();
	}

	/** Starts the administration server of the domain. */
	public static AdminServer start(File domainDir) throws Exception {
		AdminServer server = new AdminServer(domainDir);
		server.serve();
		return server;
	}

	public static void main(String[] args) throws Exception {
		AdminServer server = start(new File(args[0]));
		System.out.println("Domain " + server.domainName + " listening on localhost:" + server.port);
		Thread.currentThread().join();
	}

	public int getPort() {
		return port;
	}

	public File getDomainDir() {
		return domainDir;
	}

	public synchronized void stop() throws Exception {
		for (JMXConnectorServer connector : connectors) {
			connector.stop();
		}
		UnicastRemoteObject.unexportObject(registry, true);
	}

	private void load() throws Exception {
		Element domain = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(domainDir, "config/config.xml")).getDocumentElement();
		domainName = text(domain, "name");
		domainVersion = text(domain, "domain-version");
		adminServerName = text(domain, "admin-server-name");
		servers.put(adminServerName, null);
		for (Element e : children(domain, "server")) {
			String name = text(e, "name");
			if (name.equals(adminServerName)) {
				port = Integer.parseInt(text(e, "listen-port"));
			}
			servers.put(name, text(e, "cluster"));
		}
		for (Element e : children(domain, "cluster")) {
			clusters.add(text(e, "name"));
		}
		for (Element e : children(domain, "app-deployment")) {
			addConfigured(e, false);
		}
		for (Element e : children(domain, "library")) {
			addConfigured(e, true);
		}
		Properties boot = new Properties();
		try (InputStream in = new FileInputStream(
				new File(domainDir, "servers/" + adminServerName + "/security/boot.properties"))) {
			boot.load(in);
		}
		ClearOrEncryptedService service = new ClearOrEncryptedService(
				SerializedSystemIni.getEncryptionService(domainDir.getPath()));
		username = service.decrypt(boot.getProperty("username"));
		password = service.decrypt(boot.getProperty("password"));
	}

	private void addConfigured(Element e, boolean library) {
		File source = new File(text(e, "source-path"));
		Deployment d = new Deployment(text(e, "name"), source.isAbsolute() ? source : new File(domainDir, source.getPath()),
				library);
		for (String target : text(e, "target").split(",")) {
			d.targets.add(target.trim());
		}
		deployments.put(d.name, d);
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (name.equals(n.getNodeName())) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static String text(Element parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0).getTextContent().trim();
	}

	ObjectName name(String type, String name) {
		try {
			return new ObjectName("com.bea:Location=" + domainName + ",Name=" + name + ",Type=" + type);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A server's or a cluster's MBean. */
	ObjectName target(String target) {
		return name(servers.containsKey(target) ? "Server" : "Cluster", target);
	}

	private ObjectName[] names(List<ObjectName> list) {
		return list.toArray(new ObjectName[0]);
	}

	private void serve() throws Exception {
		ObjectName domain = name("Domain", domainName);
		ObjectName adminRuntime = name("ServerRuntime", adminServerName);
		// ServerRuntimes names only the administration server's runtime, whereas WebLogic lists
		// every running server there; no managed server is ever started by this stub.
		runtime.registerMBean(new Bean().attr("DomainConfiguration", () -> domain)
				.attr("ServerRuntimes", () -> new ObjectName[] { adminRuntime }),
				new ObjectName("com.bea:Name=DomainRuntimeService,Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean"));
		runtime.registerMBean(new Bean().attr("Name", () -> adminServerName)
				.attr("CurrentDirectory", () -> domainDir.getPath()), adminRuntime);
		List<ObjectName> serverNames = new ArrayList<>();
		for (Map.Entry<String, String> s : servers.entrySet()) {
			serverNames.add(name("Server", s.getKey()));
			runtime.registerMBean(new Bean().attr("Name", s::getKey)
					.attr("Cluster", () -> s.getValue() == null ? null : name("Cluster", s.getValue())),
					name("Server", s.getKey()));
		}
		List<ObjectName> clusterNames = new ArrayList<>();
		for (String cluster : clusters) {
			clusterNames.add(name("Cluster", cluster));
			List<ObjectName> members = new ArrayList<>();
			servers.forEach((server, c) -> {
				if (cluster.equals(c)) {
					members.add(name("Server", server));
				}
			});
			runtime.registerMBean(new Bean().attr("Name", () -> cluster).attr("Servers", () -> names(members)),
					name("Cluster", cluster));
		}
		runtime.registerMBean(new Bean().attr("Name", () -> domainName).attr("DomainVersion", () -> domainVersion)
				.attr("AdminServerName", () -> adminServerName).attr("Servers", () -> names(serverNames))
				.attr("Clusters", () -> names(clusterNames)).attr("AppDeployments", () -> deploymentNames(false))
				.attr("Libraries", () -> deploymentNames(true)), domain);
		runtime.registerMBean(new StandardMBean(new Deployer(this), DeploymentService.class),
				new ObjectName("com.bea:Name=DeploymentService,Type=DeploymentService"));
		runtime.registerMBean(new StandardMBean(new oracle.wsm.policymanager.FilePolicyStore(new File(domainDir, "policystore")),
				oracle.wsm.policymanager.PolicyStore.class), new ObjectName(oracle.wsm.policymanager.PolicyStore.NAME));
		syncDeployments();

		ObjectName configurationManager = new ObjectName("com.bea:Name=ConfigurationManager,Type=weblogic.management.mbeanservers.edit.ConfigurationManagerMBean");
		edit.registerMBean(new Bean().attr("ConfigurationManager", () -> configurationManager),
				new ObjectName("com.bea:Name=EditService,Type=weblogic.management.mbeanservers.edit.EditServiceMBean"));
		// startEdit reads only its first argument, the wait time, and ignores WebLogic's second
		// one, the lock timeout, so a lock is held until released. It returns the domain runtime
		// Domain MBean's name rather than an edit-tree DomainMBean, and there is no save or
		// activate operation.
		edit.registerMBean(new Bean().op("startEdit", p -> startEdit((Integer) p[0]) ? domain : null)
				.op("stopEdit", p -> releaseEdit(false)).op("cancelEdit", p -> releaseEdit(true)), configurationManager);

		if (System.getProperty("java.rmi.server.hostname") == null) {
			System.setProperty("java.rmi.server.hostname", "localhost");
		}
		// The listen port carries only an RMI registry and JMX RMI connectors, not WebLogic's t3
		// protocol; t3 clients reach it through the t3 provider's mapping onto RMI.
		registry = LocateRegistry.createRegistry(port);
		Map<String, Object> env = new HashMap<>();
		env.put(JMXConnectorServer.AUTHENTICATOR, (JMXAuthenticator) this::authenticate);
		for (String jndi : new String[] { DOMAIN_RUNTIME, EDIT }) {
			JMXConnectorServer connector = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL(
					"service:jmx:rmi://localhost:" + port + "/jndi/rmi://localhost:" + port + "/" + jndi), env,
					jndi.equals(EDIT) ? edit : runtime);
			connector.start();
			connectors.add(connector);
		}
	}

	private Subject authenticate(Object credentials) {
		String[] c = credentials instanceof String[] ? (String[]) credentials : new String[2];
		if (c.length != 2 || !username.equals(c[0]) || !password.equals(c[1])) {
			throw new SecurityException("Authentication failed: invalid user name or password");
		}
		return new Subject(true, Collections.singleton(new JMXPrincipal(c[0])), Collections.emptySet(),
				Collections.emptySet());
	}

	@SuppressWarnings("removal")
	private static Subject caller() {
		return Subject.getSubject(AccessController.getContext());
	}

	/** Takes the edit lock for the calling session, waiting up to waitTime ms while another holds it. */
	private synchronized boolean startEdit(int waitTime) {
		Subject session = caller();
		long end = System.currentTimeMillis() + waitTime;
		while (editor != null && editor != session) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				throw new IllegalStateException("The edit lock is held by another session");
			}
			try {
				wait(left);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		editor = session;
		return true;
	}

	/** stopEdit releases the calling session's lock; cancelEdit releases the lock whoever holds it. */
	private synchronized Object releaseEdit(boolean cancel) {
		if (cancel || editor == caller()) {
			editor = null;
			notifyAll();
		}
		return null;
	}

	private ObjectName[] deploymentNames(boolean library) {
		List<ObjectName> list = new ArrayList<>();
		synchronized (this) {
			for (Deployment d : deployments.values()) {
				if (d.library == library) {
					list.add(d.objectName(this));
				}
			}
		}
		return names(list);
	}

	/** Where the server finds a module of an application, by its URI; null when it has none. */
	public synchronized File getModuleSource(String application, String uri) {
		Deployment d = deployments.get(application);
		return d == null ? null : d.moduleSource(uri);
	}

	/** Registers an MBean for each deployment, and unregisters those of deployments gone. */
	synchronized void syncDeployments() throws Exception {
		Set<ObjectName> current = new LinkedHashSet<>();
		for (Deployment d : deployments.values()) {
			current.add(d.objectName(this));
			if (!runtime.isRegistered(d.objectName(this))) {
				runtime.registerMBean(d.bean(this), d.objectName(this));
			}
		}
		for (String type : new String[] { "AppDeployment", "Library" }) {
			for (ObjectName on : runtime.queryNames(new ObjectName("com.bea:Type=" + type + ",*"), null)) {
				if (!current.contains(on)) {
					runtime.unregisterMBean(on);
				}
			}
		}
	}

	/**
	 * Swaps the changed classes of an exploded application that enables fast swap, or of one of
	 * its modules.
	 */
	Object fastSwap(Deployment d, String module) {
		// No classes are redefined: where WebLogic's FastSwap reloads changed classes in the
		// running application, this only checks the conditions, records the swap in the log and
		// returns TRUE.
		if (!d.source.isDirectory() || (module != null && !d.hasModule(module)) || !d.fastSwapEnabled()) {
			return Boolean.FALSE;
		}
		log.add("fastswap " + d.name + (module == null ? "" : "/" + module));
		return Boolean.TRUE;
	}
}
