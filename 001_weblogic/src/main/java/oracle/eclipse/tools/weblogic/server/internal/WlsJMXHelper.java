package oracle.eclipse.tools.weblogic.server.internal;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.weblogic.WebLogicServerUtil;
import oracle.eclipse.tools.weblogic.internal.WlsCorePlugin;
import oracle.eclipse.tools.weblogic.j2eelib.ApplicationModule;
import oracle.eclipse.tools.weblogic.j2eelib.LibraryModule;
import oracle.eclipse.tools.weblogic.j2eelib.Version;
import oracle.eclipse.tools.weblogic.server.CorePlugin;
import oracle.eclipse.tools.weblogic.server.IWlsJMXHelper;

import org.eclipse.core.runtime.CoreException;

/**
 * Helper for querying a WebLogic domain through JMX.
 * initializeJMX must be called before other methods on an instance.  A JMX connection error
 * is raised as a RuntimeException wrapping the cause; a SecurityException is passed on unaltered.
 */
public class WlsJMXHelper implements IWlsJMXHelper{

	private MBeanServerConnection connection = null;


	private String adminHost;
	private String port;
	private String username;
	private String password;
	private String protocol;
	private String trustStore;

	private WeblogicServer weblogicServer;

	/**
	 * Constructor.
	 */
	WlsJMXHelper(WeblogicServer weblogicServer ) {
		this.weblogicServer = weblogicServer;
	}

	/**
	 * This method must be called before calling other methods and sets the connection parameters for
	 * JMX connection.
	 */
	public void initializeJMX(String adminHost, String port,
			String username, String password, String protocol, String trustStore) {
		this.adminHost = adminHost;
		this.port = port;
		this.username = username;
		this.password = password;
		this.protocol = protocol;
		this.trustStore = trustStore;
	}

	private static boolean isDebug = false;
	static {
		String debug = System.getProperty("oracle.weblogic.server.debug", "false");  //$NON-NLS-1$
		// Debug output is on only when the property is exactly "true".
		if ("true".equals(debug)) {      //$NON-NLS-1$
			isDebug = true;
		}
	}

	private static Object JMX_INIT_LOCK = new Object();      //guards access to the JMX connection

	/**
	 * Creates a JMX connection to server if one does not exist.
	 * 
	 * This method can be called repeatedly without causing extra
	 * resource to be allocated. May cause a SecurityException if authorization fails.
	 */
	private void connectToJMX() {
		// One lock shared by every instance, so connection setup is serialized across all helpers.
		// Each stage runs only while its field is still null and the stage before it succeeded, so
		// repeated calls reuse the connector, connection and domain, and a call after disconnect
		// rebuilds all three.
		synchronized (JMX_INIT_LOCK) {
			try {
				if (fConnector == null) {
					createConnector();
				}
	
				if (connection == null && fConnector != null) {
					connection = fConnector.getMBeanServerConnection();
				}
				if (domain == null && connection!=null) {
					domain = (ObjectName) connection.getAttribute(DOMAIN_RUNTIME_SERVICE, "DomainConfiguration"); //$NON-NLS-1$
				}
			} catch (SecurityException se) {
				throw se;
			} catch (Exception e) {
				LoggingService.logException("oracle.eclipse.tools.weblogic", e);
				throw new RuntimeException(e);
			}
		}
	}


	/**
	 * Return an MBean attribute value.
	 *
	 * @param objName ObjectName of Mbean.
	 * @param attrName Name of attribute.
	 * @return the attribute value.  If attribute could not be returned then null
	 * would be returned.
	 */
	public Object getMBeanAttribute(ObjectName objName, String attrName) {
		connectToJMX();
		Object val = null;
		try {
			val = connection.getAttribute(objName, attrName);
		} catch (Exception e) {
			LoggingService.logException("oracle.eclipse.tools.weblogic", e);
		}
		return val;
	}

	public List<Attribute> getMBeanAttributes(ObjectName objName, String[] attrNames) {
		connectToJMX();
		AttributeList val = null;
		try {
			val = connection.getAttributes(objName, attrNames);
		} catch (Exception e) {
			LoggingService.logException("oracle.eclipse.tools.weblogic", e);
		}
		return val != null ? val.asList() : null;
	}


	/**
	 * Get the MBeanServerConnection.
	 * @return MBeanServerConnection that could be used for JMX operations.
	 */
	public MBeanServerConnection getMBeanServerConnection() {
		return connection;
	}


	/**
	 * Return a list of Mbeans.
	 * @param objName   ObjectName of the mbean to get the list from.
	 * @param name      Name of the list to get. for example Servers, Clusters, Libraries,
	 *                  AppDeployments etc.
	 * @return The list of Mbeans returned, or null if the query failed.
	 */
	public ObjectName[] getChildMBeans(ObjectName objName, String name) {
		connectToJMX();
		if (objName == null || connection==null) {
			return new ObjectName[0];
		}
		ObjectName[] val = null;
		try {
			val = (ObjectName[]) connection.getAttribute(objName, name);
		} catch (Exception e) {
			// Clears connector, connection and domain together, so later calls start over through
			// connectToJMX.
			disconnect();
			LoggingService.logException("oracle.eclipse.tools.weblogic", e);
		}
		return val;
	}

	/**
	 * Returns the Domain object.
	 * @return ObjectName of the Domain
	 */
	public ObjectName getDomainObject() {
		connectToJMX();
		return domain;
	}

	/**
	 * Return an attribute associated with the Domain object
	 * @param attrName  Name of the attribute
	 * @return the value of the desired attribute.
	 */
	public String getDomainAttribute(String attrName) {
		connectToJMX();
		if (domain == null) {
			return null;
		}

		Object obj = getMBeanAttribute(domain, attrName);
		return (obj != null) ? obj.toString() : ""; //$NON-NLS-1$
	}

	/**
	 * Return the name of the Administration server
	 * @return
	 */
	public String getAdminServerName() {
		return getDomainAttribute("AdminServerName"); //$NON-NLS-1$
	}
	/**
	 * Return the root dir (the directory in which domain is created)
	 * @return
	 */
	public String getDomainRootDirectory() {
		ObjectName[] serverRuntimes = getChildMBeans(DOMAIN_RUNTIME_SERVICE, "ServerRuntimes"); //$NON-NLS-1$
		if (serverRuntimes == null)
			return null;
		// Only the first server runtime is read.
		ObjectName serverRuntime = serverRuntimes[0];
		return (String) getMBeanAttribute(serverRuntime, "CurrentDirectory"); //$NON-NLS-1$
	}

	/**
	 * Get the list of Libraries deployed in the Admin Server
	 *
	 * @return A hash table representing libraries available in the Admin Server. The key is the name of the library
	 *         and the value is the type of the library.
	 */
	public HashMap<String, String> getLibraries() {
		String adminServer = getAdminServerName();
		return getLibraries(adminServer);
	}

	public HashMap<String, String> getLibraries(String targetName) {
		connectToJMX();

		ObjectName[] libraries = getChildMBeans(domain, "Libraries"); //$NON-NLS-1$
		HashMap<String, String> ret = new HashMap<String, String>();
		if (libraries == null) {
			return ret;
		}

		for (ObjectName lib : libraries) {

			String name = (String) getMBeanAttribute(lib, "Name"); //$NON-NLS-1$
			String type = (String) getMBeanAttribute(lib, "ModuleType"); //$NON-NLS-1$

			ObjectName[] targets = getChildMBeans(lib, "Targets"); //$NON-NLS-1$
			for (ObjectName target : targets != null ? targets : new ObjectName[0]) {
				String tgtName = (String) getMBeanAttribute(target, "Name"); //$NON-NLS-1$
				if (targetName.equals(tgtName)) {
					// A missing ModuleType is stored as "", unlike getAppDeployment, which keeps
					// null.
					ret.put(name, (type==null)?"": type);
					break;
				}
			}
		}
		return ret;
	}


	public List<LibraryModule> getLibraryModules() {

		List<LibraryModule> ret = new ArrayList<LibraryModule>();

		connectToJMX();

		ObjectName[] libraries = getChildMBeans(domain, "Libraries"); //$NON-NLS-1$
		if (libraries == null) {
			return ret;
		}

		for (ObjectName lib : libraries) {

			String name = (String) getMBeanAttribute(lib, "ApplicationIdentifier"); //$NON-NLS-1$
			String sourcePath = (String) getMBeanAttribute(lib, "AbsoluteSourcePath"); //$NON-NLS-1$
			String version = (String) getMBeanAttribute(lib, "VersionIdentifier");

			int atIndex = (version != null) ? version.indexOf('@') : 0;
			String specVersion = version;
			String implVersion = null;
			if (atIndex > 0) {
				specVersion = version.substring(0, atIndex);
				implVersion = version.substring(atIndex+1);
			}


			try {
					// A library whose module cannot be built is skipped without logging.
					LibraryModule module = new LibraryModule(name, new File(sourcePath),
						(specVersion != null)? new Version(specVersion) : null,
						(implVersion != null)? new Version(implVersion) : null);
				ret.add(module);
			} catch (Exception e) {
				//ignore this shared lib
			}
		}
		return ret;
	}



	/**
	 * This is a convenience method to get a list of App's deployed
	 * to admin host
	 * @return a HashTable of application name and type (EAR, JAR etc.)
	 */
	public HashMap<String, String> getAppDeployment() {
		String adminServer = getAdminServerName();
		return getAppDeployment(adminServer);
	}

	/**
	 * Returns list of applications that are deployed to a particular target.
	 * This gets the list from the applications deployed in the domain config
	 * and based on the target returns the ones that are only applicable.
	 *
	 * @param targetName  Target to check for deployment.  It could be Admin Server or
	 *                    a particular Cluster or managed server
	 * @return A hash table representing the applications previously deployed
	 * to the domain and deployed to the target.  The key is the name of the application, and value is the type of application (EAR,
	 * JAR, etc.)
	 */
	public HashMap<String, String> getAppDeployment(String targetName){
		connectToJMX();
		HashMap<String, String> ret = new HashMap<String, String>();

		ObjectName[] appDeployments = getChildMBeans(domain, "AppDeployments");  //$NON-NLS-1$
		if (appDeployments != null) {
			for (ObjectName appDeploy : appDeployments) {
				String name = (String) getMBeanAttribute(appDeploy, "Name");   //$NON-NLS-1$
				String type = (String) getMBeanAttribute(appDeploy, "ModuleType");    //$NON-NLS-1$

				ObjectName[] targets =  getChildMBeans(appDeploy, "Targets");    //$NON-NLS-1$

				for (ObjectName target : targets != null ? targets : new ObjectName[0]) {
					String tgtName = (String) getMBeanAttribute(target, "Name");  //$NON-NLS-1$
					if (targetName.equals(tgtName)) {
						ret.put(name, type);
						break;
					}
				}
			}
		}
		return ret;
	}


	/**
	 * Splits a canonical name on ',' and then '=', and returns the value of the first pair whose
	 * key equals key exactly, or null when none does.
	 */
	private String getValue(String canonicalName, String key) {
		String[] pairs = canonicalName.split(",");
		for (String s : pairs){
			String[] kv = s.split("=");
			if (kv[0].equals(key))
				return kv[1];
		}
		return null;
	}


	/**
	 * This gets the list of deployed app along with targets
	 */
	public List<ApplicationModule> getAppDeployments() {
		connectToJMX();
		List<ApplicationModule> ret = new ArrayList<ApplicationModule>();
		ObjectName[] appDeployments = getChildMBeans(domain,
				"AppDeployments");
		if (appDeployments != null) {
			for (ObjectName appDeploy : appDeployments) {
				// The server leaves out an attribute it cannot read, so each is read by its name.
				List<Attribute> attrList = getMBeanAttributes(appDeploy,
						new String[] { "Name", "ModuleType", "Targets" });
				if (attrList == null || attrList.size() <= 0)
					continue;
				Map<String, Object> attrs = new HashMap<String, Object>();
				for (Attribute attr : attrList)
					attrs.put(attr.getName(), attr.getValue());
				if (attrs.get("Name") == null)
					continue;

				String name = attrs.get("Name").toString();
				Object appType = attrs.get("ModuleType");

				// A missing ModuleType keeps the module as JAR; an unknown one is logged too.
				ApplicationModule.Type type = ApplicationModule.Type.JAR;
				try {
					if (appType != null)
						type = ApplicationModule.Type.valueOf(appType.toString().toUpperCase());
				} catch (Exception e) {
					WlsCorePlugin.logError(e.getMessage());
				}

				ApplicationModule appModule = new ApplicationModule(name, type);

				ObjectName[] targets = (ObjectName[]) attrs.get("Targets");

				for (ObjectName target : targets != null ? targets : new ObjectName[0]) {
					 String targetName = target.getCanonicalName();
	   				 String tgtName =  getValue(targetName,"Name");  
					appModule.addTarget(tgtName);
				}
				ret.add(appModule);
				if ("true".equals(System.getProperty("debug.wlsDeployment"))) {
					System.err.println("Found app deployed : " + name);
				}
			}
		}
		return ret;
	}


	/**
	 * Retrieves the managed servers in that are NOT associated with any cluster
	 * 
	 * @return List of servers not associated with any cluster
	 */
	public ArrayList<String> getServers() {
		connectToJMX();
		ObjectName[] servers = getChildMBeans(domain, "Servers"); //$NON-NLS-1$
		ArrayList<String> ret = new ArrayList<String>();
		if (servers != null) {
			for (ObjectName server : servers) {
				String name = (String) getMBeanAttribute(server, "Name"); //$NON-NLS-1$
				ObjectName cluster = (ObjectName) getMBeanAttribute(server, "Cluster"); //$NON-NLS-1$
				// Only servers whose Cluster attribute is null are listed.
				if (cluster == null) {
					ret.add(name);
				}
			}
		}
		return ret;
	}


	/**
	 * Return the JMXConnector object
	 * 
	 * @return
	 */
	public JMXConnector getJMXConnector() {
		return fConnector;
	}

	/**
	 * The returned object is a map where key is the name of the cluster and
	 * value is a list of server names of the servers in the cluster.
	 *
	 * @return
	 */
	public HashMap<String, ArrayList<String>> getClusters() {

		HashMap<String, ArrayList<String>> ret = new HashMap<String, ArrayList<String>>();

		connectToJMX();
		ObjectName[] clusters = getChildMBeans(domain, "Clusters"); //$NON-NLS-1$
		if (clusters == null)
			return ret;

		for (ObjectName cluster : clusters) {
			String name = (String) getMBeanAttribute(cluster, "Name"); //$NON-NLS-1$
			ObjectName[] serversInCluster = getChildMBeans(cluster, "Servers"); //$NON-NLS-1$
			// A failed server query ends the whole scan and returns only the clusters gathered so
			// far.
			if (serversInCluster == null)
				return ret;
			ArrayList<String> servers = new ArrayList<String>();
			for (ObjectName server : serversInCluster) {
				String serverName = (String) getMBeanAttribute(server, "Name"); //$NON-NLS-1$
				servers.add(serverName);

			}
			ret.put(name, servers);
		}
		return ret;
	}


	//// Start of JMX connection utility methods

	private static final String DOMAINRUNTIME_MBEANSERVER_JNDI_NAME = "weblogic.management.mbeanservers.domainruntime";

	private static final String EDITSERVICE_MBEANSERVER_JNDI_NAME = "weblogic.management.mbeanservers.edit";

	private JMXConnector fConnector = null;
	private ObjectName domain = null;


	public JMXConnector createConnector() throws CoreException,
			SecurityException, MalformedURLException, IOException {
		String url = "service:jmx:" + protocol + "://" + adminHost + ":"
				+ port + "/jndi/" + DOMAINRUNTIME_MBEANSERVER_JNDI_NAME;

		try {
			JMXServiceURL serviceURL = new JMXServiceURL(url);
			Map<String, Object> h = new HashMap<String, Object>();
			h.put(Context.SECURITY_PRINCIPAL, username);
			h.put(Context.SECURITY_CREDENTIALS, password);

			String proto_pkgs = "weblogic.management.remote";
			// Points JMXConnectorFactory at the WebLogic protocol provider package, and the next
			// entry loads it through this class's loader.
			h.put("jmx.remote.protocol.provider.pkgs", proto_pkgs);

			ClassLoader classLoader = this.getClass().getClassLoader();
			h.put("jmx.remote.protocol.provider.class.loader", classLoader);

			long t1 = System.currentTimeMillis();

			if (isDebug) {
				System.out.println("Connecting to WebLogic JMX server:" + "["
						+ username + "@" + adminHost + "]");
				System.out.println("URL:" + "[" + url + "]");
			}
			// SSL system properties are set before connecting so that the handshake uses them.
			if (weblogicServer != null){
				weblogicServer.setSSLSystemProperties();
			} else {
				WebLogicServerUtil.setSSLKeyStoreAndHostnameVerifier(trustStore, adminHost);
			}

			fConnector = JMXConnectorFactory.connect(serviceURL, h);

			if (isDebug) {
				long t2 = System.currentTimeMillis();
				System.out.println("Elapsed time " + (t2 - t1) + "ms");
			}

			CorePlugin.getLevelLog().logDebug(CorePlugin.createInfoStatus("JMX Connection created to WebLogic Server @:[" + url + "]"));

		} catch (MalformedURLException e) {
			fConnector = null;
			if (isDebug) {
				LoggingService.logException("oracle.eclipse.tools.weblogic", e);
			}
			throw e;
		} catch (SecurityException e) {
			fConnector = null;
			if (isDebug) {
				LoggingService.logException("oracle.eclipse.tools.weblogic", e);
			}
			throw e;
		} catch (IOException ioe) {
			fConnector = null;
			if (isDebug) {
				LoggingService.logException("oracle.eclipse.tools.weblogic", ioe);
			}
			throw ioe;
		} catch (Throwable e) {
			fConnector = null;
			if (isDebug) {
				LoggingService.logException("oracle.eclipse.tools.weblogic", e);
			}
			throw new CoreException(CorePlugin.createErrorStatus(
					"Error creating JMX connector", e));
		}

		return fConnector;
	}

	/**
	 * Built from fixed strings; a MalformedObjectNameException here can only mean these literals
	 * are broken, so it is raised as an AssertionError during class initialization.
	 */
	static public final ObjectName DOMAIN_RUNTIME_SERVICE;
	static public final ObjectName EDIT_SERVICE;
	static {
		// Name is the key that getValue reads from target names.
		try {
			DOMAIN_RUNTIME_SERVICE = new ObjectName(
					"com.bea:Name=DomainRuntimeService,Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean");
			EDIT_SERVICE = new ObjectName(
					"com.bea:Name=EditService,Type=weblogic.management.mbeanservers.edit.EditServiceMBean");
		} catch (MalformedObjectNameException e) {
			throw new AssertionError(e.getMessage());
		}
	}

	/**
	 * Acquire the edit lock of the domain. Checks to see if the lock was
	 * acquired and then release it, since another user could also acquire the
	 * lock after this point.
	 * 
	 * @return false if the edit lock could not be acquired, true otherwise
	 */
	public boolean canAcquireDomainEditLock() {

		JMXConnector editConnector = null;

		String url = "service:jmx:" + protocol + "://" + adminHost + ":"
				+ port + "/jndi/" + EDITSERVICE_MBEANSERVER_JNDI_NAME;

		try {
			JMXServiceURL serviceURL = new JMXServiceURL(url);

			Map<String, Object> h = new HashMap<String, Object>();
			h.put(Context.SECURITY_PRINCIPAL, username);
			h.put(Context.SECURITY_CREDENTIALS, password);

			String proto_pkgs = "weblogic.management.remote";
			h.put("jmx.remote.protocol.provider.pkgs", proto_pkgs);

			ClassLoader classLoader = this.getClass().getClassLoader();
			h.put("jmx.remote.protocol.provider.class.loader", classLoader);

			editConnector = JMXConnectorFactory.connect(serviceURL, h);

			MBeanServerConnection connection = editConnector
					.getMBeanServerConnection();

			ObjectName configManager = (ObjectName) connection.getAttribute(
					EDIT_SERVICE, "ConfigurationManager");

			try {
				// The signature strings must name the boxed argument types exactly, or the server
				// cannot match the operation.
				ObjectName domainConfigRoot = (ObjectName) connection.invoke(
						configManager, "startEdit", new Object[] {
								new Integer(1000), new Integer(10000),
								Boolean.TRUE }, new String[] {
								"java.lang.Integer", "java.lang.Integer",
								"java.lang.Boolean" });

				// A null result gets one cancelEdit and one retry before false is returned.
				if (domainConfigRoot == null) {
					connection.invoke(configManager, "cancelEdit", null, null);
					domainConfigRoot = (ObjectName) connection.invoke(
							configManager, "startEdit", new Object[] {
									new Integer(1000), new Integer(10000),
									Boolean.TRUE }, new String[] {
									"java.lang.Integer", "java.lang.Integer",
									"java.lang.Boolean" });

					if (domainConfigRoot == null) {
						return false;
					}
				}

			} catch (MBeanException me) {
				LoggingService.logException("oracle.eclipse.tools.weblogic", me);
				return false;
			}

			// The edit session is released at once; success only shows that the lock could be
			// taken at that moment.
			connection.invoke(configManager, "stopEdit", new Object[] {},
					new String[] {});

			return true;

		} catch (Exception e) {
			if (isDebug) {
				LoggingService.logException("oracle.eclipse.tools.weblogic", e);
			}
			return true;
		} finally {
			try {
				if (editConnector != null)
					editConnector.close();
			} catch (IOException ioe) {
				if (isDebug) {
					LoggingService.logException("oracle.eclipse.tools.weblogic", ioe);
				}
			}
		}
	}

	public boolean cancelDomainEditLock() {

		JMXConnector editConnector = null;

		String url = "service:jmx:" + protocol + "://" + adminHost + ":"
				+ port + "/jndi/" + EDITSERVICE_MBEANSERVER_JNDI_NAME;

		try {
			JMXServiceURL serviceURL = new JMXServiceURL(url);

			Map<String, Object> h = new HashMap<String, Object>();
			h.put(Context.SECURITY_PRINCIPAL, username);
			h.put(Context.SECURITY_CREDENTIALS, password);

			String proto_pkgs = "weblogic.management.remote";
			h.put("jmx.remote.protocol.provider.pkgs", proto_pkgs);

			ClassLoader classLoader = this.getClass().getClassLoader();
			h.put("jmx.remote.protocol.provider.class.loader", classLoader);

			editConnector = JMXConnectorFactory.connect(serviceURL, h);

			MBeanServerConnection connection = editConnector
					.getMBeanServerConnection();

			ObjectName configManager = (ObjectName) connection.getAttribute(
					EDIT_SERVICE, "ConfigurationManager");

			try {
				// Any pending edit is cancelled first; startEdit then checks that the lock can be
				// taken, and stopEdit releases it.
				connection.invoke(configManager, "cancelEdit", null, null);

				ObjectName domainConfigRoot = (ObjectName) connection.invoke(
						configManager, "startEdit", new Object[] {
								new Integer(1000), new Integer(10000),
								Boolean.TRUE }, new String[] {
								"java.lang.Integer", "java.lang.Integer",
								"java.lang.Boolean" });

				if (domainConfigRoot == null) {
					return false;
				}

			} catch (MBeanException me) {
				LoggingService.logException("oracle.eclipse.tools.weblogic", me);
				return false;
			}

			connection.invoke(configManager, "stopEdit", new Object[] {},
					new String[] {});

			return true;

		} catch (Exception e) {
			LoggingService.logException("oracle.eclipse.tools.weblogic", e);
			return false;
		} finally {
			try {
				if (editConnector != null)
					editConnector.close();
			} catch (IOException ioe) {
				LoggingService.logException("oracle.eclipse.tools.weblogic", ioe);
			}
		}
	}


	/**
	 * Disconnect from the JMX server
	 */
	public void disconnect() {
		try {
			if (fConnector != null) {
				if (isDebug) {
					System.out.println("Disconnecting from WebLogic JMX server:"
							+ "[" + adminHost + "]");
				}
				fConnector.close();
			}
		} catch (Exception e) {
			//close failures are ignored
		} finally {
			// Runs even when close fails, so the next connectToJMX always begins with no state.
			fConnector = null;
			connection = null;
			domain = null;
		}
	}


	/*
	 * Populates list of shared libraries available on the server, along with
	 * their targets
	 */
	public List<LibraryModule> getSharedLibraries() {

		List<LibraryModule> ret = new ArrayList<LibraryModule>();

		ObjectName domain = getDomainObject();
		ObjectName[] libraries = getChildMBeans(domain, "Libraries"); //$NON-NLS-1$
		if (libraries == null){
			//JMX query failed
			return new ArrayList<LibraryModule>();
		}

		long t1 = System.currentTimeMillis();

		for (ObjectName lib : libraries) {

			String fqn = lib.getKeyPropertyList().get("Name");
			int hashIndex = fqn.indexOf('#');
			String name = (hashIndex > 0) ? fqn.substring(0, hashIndex) : fqn;
			String version = (hashIndex > 0) ? fqn.substring(hashIndex + 1): null;

			//AbsoluteSourcePath is not queried for JCS instances
			String sourcePath = fqn;
			// weblogicServer must be non-null here. For JCS instances the Name key itself stands
			// as the source path.
			if (!weblogicServer.isJcsInstance()) {
				sourcePath = (String) getMBeanAttribute(lib, "AbsoluteSourcePath");
			}

			int atIndex = (version != null) ? version.indexOf('@') : 0;
			String specVersion = version;
			String implVersion = null;
			if (atIndex > 0) {
				specVersion = version.substring(0, atIndex);
				implVersion = version.substring(atIndex+1);
			}

			ObjectName[] targets = getChildMBeans(lib, "Targets");
			Set<String> targetList = new HashSet<String>();
			if (targets != null) {
				for (ObjectName t : targets) {
					String targetName = t.getCanonicalName();
	   				String tgtName = getValue(targetName,"Name");
					targetList.add(tgtName);
				}
			}

			// A library whose module cannot be built is dropped without logging.
			try {
				LibraryModule module = new LibraryModule(name, new File(sourcePath),
					(specVersion != null)? new Version(specVersion) : null,
					(implVersion != null)? new Version(implVersion) : null);
				module.setTargets(targetList);
				ret.add(module);

				if ("true".equals(System.getProperty("debug.wlsDeployment"))) {
					System.err.println("Found shared lib : " + name + "@" + version);
				}

			} catch (Exception e) {
				//ignore this shared lib
			}
		}


		if ("true".equals(System.getProperty("debug.wlsDeployment"))) {
			long t2 = System.currentTimeMillis();
			// Integer division, so anything under 1000 ms prints as 0.
			System.err.println("Elapsed time building WLS shared library registry (seconds): " +
				(t2-t1) / 1000);
		}
		return ret;
	}

}
