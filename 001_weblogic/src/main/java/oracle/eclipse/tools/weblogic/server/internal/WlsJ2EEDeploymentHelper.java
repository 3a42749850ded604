/*
 * Deploys, redeploys, undeploys and starts Java EE modules on a WebLogic domain through the
 * WebLogic JSR-88 deployment manager, with a JMX helper and a shared library helper alongside. One
 * of the initialize methods must run first: it stores credentials, moves JNDI system properties
 * into a ThreadContext, builds the module type tables, connects JMX and creates the library
 * helper. The deployment manager and its target list are created lazily by getDeploymentManager
 * and cached in manager and targets until disconnect releases them and restores the JNDI
 * properties. Public operations run with this class's loader as the thread context loader, follow
 * each ProgressObject with a DeploymentProgressListener, and wrap CoreExceptions in
 * multi-statuses.
 */
package oracle.eclipse.tools.weblogic.server.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.spi.DeploymentManager;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.enterprise.deploy.spi.exceptions.DeploymentManagerCreationException;
import javax.enterprise.deploy.spi.exceptions.TargetException;
import javax.enterprise.deploy.spi.status.ProgressObject;
import javax.management.Attribute;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.naming.Context;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.weblogic.WebLogicServerVersion;
import oracle.eclipse.tools.weblogic.WlsRuntimeComponentType;
import oracle.eclipse.tools.weblogic.descriptors.IFastSwapSettings;
import oracle.eclipse.tools.weblogic.descriptors.IWebLogicAppDescriptor;
import oracle.eclipse.tools.weblogic.descriptors.WebLogicDescriptorFactory;
import oracle.eclipse.tools.weblogic.internal.WlsCorePlugin;
import oracle.eclipse.tools.weblogic.j2eelib.LibraryModule;
import oracle.eclipse.tools.weblogic.j2eelib.Version;
import oracle.eclipse.tools.weblogic.server.CorePlugin;
import oracle.eclipse.tools.weblogic.server.CredentialInfo;
import oracle.eclipse.tools.weblogic.server.IJ2EEDeploymentHelper;
import oracle.eclipse.tools.weblogic.server.IWlsJMXHelper;
import oracle.eclipse.tools.weblogic.server.ServerInfo;
import oracle.eclipse.tools.weblogic.server.internal.util.FacetUtil;
import oracle.eclipse.tools.weblogic.server.internal.util.FileUtil;
import oracle.eclipse.tools.weblogic.server.internal.util.ModuleUtil;
import oracle.eclipse.tools.weblogic.server.internal.util.ServerLaunchUtils;
import oracle.eclipse.tools.weblogic.server.model.IWeblogicDeployableModule;
import oracle.eclipse.tools.weblogic.server.model.IWeblogicModule;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponentVersion;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.internal.Messages;
import org.eclipse.wst.server.core.internal.ProgressUtil;
import org.eclipse.wst.server.core.internal.Server;
import org.eclipse.wst.server.core.internal.ServerWorkingCopy;

import weblogic.deploy.api.shared.WebLogicModuleType;
import weblogic.deploy.api.spi.DeploymentOptions;
import weblogic.deploy.api.spi.WebLogicDeploymentManager;
import weblogic.deploy.api.spi.deploy.WebLogicDeploymentManagerImpl;
import weblogic.deploy.api.tools.SessionHelper;
import weblogic.security.internal.SerializedSystemIni;
import weblogic.security.internal.encryption.ClearOrEncryptedService;
import weblogic.security.internal.encryption.EncryptionService;

/**
 * Publisher API.
 */
@SuppressWarnings("restriction")
public class WlsJ2EEDeploymentHelper implements IJ2EEDeploymentHelper {

	/**
	 * Static, so initialize and validateRemote on every instance of this class serialize against
	 * each other, not only calls on the same helper.
	 */
	private static Object INIT_LOCK = new Object();

	/**
	 * Filled by initJ2EEModuleType with EAR, EJB, WAR and RAR; null until one of the initialize
	 * methods has run.
	 */
	public ModuleType[] ALL_J2EE_MODULE_TYPES = null;
	// all publish WebLogicModuleType's ModuleTypes

	private ModuleType[] ALL_MODULE_TYPES = null;

	private static CorePlugin.LevelLog LOG = CorePlugin.getLevelLog();

	/**
	 * Parameter signature (String, String) used to look up getAdminUser and getAdminPassword
	 * reflectively; callers pass the domain path and a server name.
	 */
	private static final Class[] PARAM = new Class[] { String.class,
			String.class };

	/**
	 * Set together with the two Method fields only when the class and both methods are found;
	 * otherwise all three are null, so a null here means the next call tries the lookup again.
	 */
	private Class CLASS_DOMAIN_HELPER = null;

	private Method METHOD_GET_ADMIN_PASSWORD = null;

	private Method METHOD_GET_ADMIN_USERNAME = null;

	/**
	 * Format pattern appended to the domain path with the admin server name as %s; domain path /d
	 * and server AdminServer give /d/servers/AdminServer/security/boot.properties.
	 */
	private static final String BOOT_PROPERTIES_PATH = "/servers/%s/security/boot.properties";	//$NON-NLS-1$

	/**
	 * Set by initialize(WeblogicServer); the host/port form of initialize sets it to null.
	 */
	private WeblogicServer weblogicServer = null;

	/**
	 * Supplies the plain port, the expected domain name and the expected server name that
	 * createDeploymentManager and createTarget check against.
	 */
	private ServerInfo info;

	/**
	 * Username and password handed to SessionHelper when the deployment manager is created.
	 */
	private CredentialInfo cred;

	/**
	 * Lazily created by getDeploymentManager and returned to every later caller; null before the
	 * first call and again after releaseDeploymentManager.
	 */
	private WebLogicDeploymentManagerImpl manager;

	/**
	 * Full target list from the manager, cached beside it; getDeploymentTargets and
	 * getAdminServerTarget treat entry 0 as the default target, and releaseDeploymentManager sets
	 * it back to null.
	 */
	private Target[] targets;

	/**
	 * Holds the JNDI system properties removed at initialize; releaseDeploymentManager restores
	 * them and then sets this field to null.
	 */
	private ThreadContext context;

	/**
	 * Per-helper record of JNDI system properties that were cleared, mapping each key to the value
	 * it had before.
	 */
	private static final class ThreadContext {
		// old jndi objects
		private Map<String, String> swapJNDI;
	}

	/**
	 * Created in initialize; it supplies domain attributes, the JMX connector for fast swap, the
	 * shared library list and the checks in validateRemote.
	 */
	private WlsJMXHelper wlsJMXHelper = null;

	/**
	 * Created last in initialize because it receives this helper; it deploys the shared libraries
	 * that a module references and keeps the library registry.
	 */
	private WlsSharedLibraryDeploymentHelper sharedLibraryHelper = null;

	/**
	 * Base options used for every distribute, deploy, redeploy and undeploy: locking is not
	 * nonexclusive, and the configured timeout in minutes becomes milliseconds.
	 */
	DeploymentOptions getDeploymentOptions() {
		DeploymentOptions deploymentOptions = new DeploymentOptions();

		deploymentOptions.setUseNonexclusiveLock(false);

		// Minutes to milliseconds in int arithmetic: a timeout of 5 gives 5 * 60 * 1000 = 300000;
		// the product stays within int range only up to 35791 minutes.
		int timeout = weblogicServer.getDeploymentTimeout() * 60 * 1000;
		deploymentOptions.setTimeout(timeout);
		return deploymentOptions;
	}

	/**
	 * Same base options, with the deployment name set so that the server identifies the
	 * application by that name.
	 */
	DeploymentOptions getDeploymentOptions(String moduleName) {
		DeploymentOptions options = getDeploymentOptions();

		options.setName(moduleName);

		int timeout = weblogicServer.getDeploymentTimeout() * 60 * 1000;
		options.setTimeout(timeout);

		return options;
	}

	/**
	 * Options for a shared library deployment; a null spec or implementation version is left
	 * unset, and the library flag marks the archive as a library rather than an application.
	 */
	DeploymentOptions getLibDeploymentOptions(String libName,
			Version specVersion, Version implVersion) {
		DeploymentOptions options = getDeploymentOptions(libName);

		if (specVersion != null)
			options.setLibSpecVersion(specVersion.toString());

		if (implVersion != null)
			options.setLibImplVersion(implVersion.toString());

		options.setLibrary(true);
		int timeout = weblogicServer.getDeploymentTimeout() * 60 * 1000;
		options.setTimeout(timeout);
		return options;
	}

	/**
	 * Connects to a known server: remote servers use their stored credentials, and local ones read
	 * the admin credentials from the domain directory. JNDI properties are moved aside before the
	 * JMX connection is made, and the library helper is created last. A CoreException from the
	 * credential lookup is printed and the method returns with only the fields set so far.
	 */
	public void initialize(WeblogicServer server) {
		ClassLoader savedThreadLoader = Thread.currentThread()
				.getContextClassLoader();
		// WebLogic client calls in this method run with this class's loader as the context loader;
		// the finally block puts the caller's loader back.
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		try {
			synchronized (INIT_LOCK) {

				// A null server or server info only logs; every field, including weblogicServer,
				// keeps its previous value.
				if (server == null || server.getServerInfo() == null) {
					oracle.eclipse.tools.common.util.logging.LoggingService
							.logDebug("oracle.eclipse.tools.weblogic", //$NON-NLS-1$
									"error initialize publisher"); //$NON-NLS-1$
					return;
				}

				this.weblogicServer = server;
				String userName = null;
				String passWord = null;

				if (server.isRemote()) {
					userName = server.getUsername();
					passWord = server.getPassword();
				} else {
					// Local domain: the username comes from the DomainInfoHelper or from
					// boot.properties, and the domain path and server name are passed to both
					// lookups.
					userName = getAdminUsername(
							server.getDomainPath().toOSString(), server
									.getServerInfo().getServerName());
					passWord = getAdminPassword(
							server.getDomainPath().toOSString(), server
									.getServerInfo().getServerName());
				}

				info = server.getServerInfo();
				cred = new CredentialInfo(userName, passWord);

				boolean isUseSSL = weblogicServer.isUseSSLPort();
				// With SSL on, the HTTPS port is used; otherwise the port from the server info is
				// used. createDeploymentManager repeats the same choice.
				int port = (isUseSSL ? weblogicServer.getHttpsPort() : info
						.getPortNumber());

				// A fresh context replaces the old one before prepareJNDI clears the JNDI system
				// properties and records their values in it.
				context = new ThreadContext();
				prepareJNDI(context);
				initJ2EEModuleType();

				initModuleType();

				wlsJMXHelper = new WlsJMXHelper(weblogicServer);

				String hostName = weblogicServer.getHostname();
				// The JMX helper takes the port as a string.
				String portString = "" + port; //$NON-NLS-1$
				wlsJMXHelper.initializeJMX(hostName, portString, userName,
						passWord, weblogicServer.getProtocol(),
						weblogicServer.getTrustStorePath());

				sharedLibraryHelper = new WlsSharedLibraryDeploymentHelper(this);
			}
		} catch (CoreException e) {
			e.printStackTrace();
			return;
		} finally {
			Thread.currentThread().setContextClassLoader(savedThreadLoader);
		}
	}

	/**
	 * Connects from explicit connection data without a WeblogicServer, so weblogicServer is null
	 * and info keeps whatever value it had before. Apart from that, the steps and their order
	 * match the other initialize.
	 */
	public void initialize(String hostName, String port, String userName,
			String passWord, String adminProtocol, String trustStore) {
		ClassLoader savedThreadLoader = Thread.currentThread()
				.getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		try {
			synchronized (INIT_LOCK) {
				this.weblogicServer = null;
				cred = new CredentialInfo(userName, passWord);
				context = new ThreadContext();
				prepareJNDI(context);
				initJ2EEModuleType();

				initModuleType();

				wlsJMXHelper = new WlsJMXHelper(null);
				wlsJMXHelper.initializeJMX(hostName, port, userName, passWord,
						adminProtocol, trustStore);
				sharedLibraryHelper = new WlsSharedLibraryDeploymentHelper(this);
			}
		} finally {
			Thread.currentThread().setContextClassLoader(savedThreadLoader);
		}
	}

	/**
	 * The deployment manager is released first, which also restores the JNDI properties; the null
	 * checks let this run even when initialize never completed.
	 */
	public void disconnect() {
		String hostname = weblogicServer != null ? weblogicServer
				.getHostname() : ""; //$NON-NLS-1$
		LoggingService
				.logDebug(
						"oracle.eclipse.tools.weblogic", "Disconnect from WebLogic server " + hostname); //$NON-NLS-1$ //$NON-NLS-2$
		releaseDeploymentManager();
		if (wlsJMXHelper != null)
			wlsJMXHelper.disconnect();
		if (sharedLibraryHelper != null) {
			sharedLibraryHelper.disconnect();
		}
	}

	public void shutdown() {
		disconnect();
	}

	/**
	 * Standard JSR-88 types; WebLogic-specific types are held separately in ALL_MODULE_TYPES.
	 */
	private void initJ2EEModuleType() {
		ALL_J2EE_MODULE_TYPES = new ModuleType[] { ModuleType.EAR,
				ModuleType.EJB, ModuleType.WAR, ModuleType.RAR };
	}

	/**
	 * Builds the lookup table from WebLogicModuleType's enum value table; slots that are not
	 * ModuleType instances stay null, and every lookup loop skips null slots. An exception is only
	 * printed, which can leave the array partly filled or null.
	 */
	private void initModuleType() {
		try {
			Object[] list = WebLogicModuleType.UNKNOWN.getEnumValueTable();

			ALL_MODULE_TYPES = new ModuleType[list.length];
			for (int i = 0; i < list.length; i++) {
				Object obj = list[i];
				if (obj instanceof ModuleType) {
					ALL_MODULE_TYPES[i] = (ModuleType) list[i];
				} else {
					ALL_MODULE_TYPES[i] = null;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deployStart(IProgressMonitor monitor) throws CoreException {
		LOG.logDebug(CorePlugin.createInfoStatus("Publishing beginning.")); //$NON-NLS-1$
	}

	public void deployFinish(IProgressMonitor monitor) {
		LOG.logDebug(CorePlugin.createInfoStatus("Publishing finished.")); //$NON-NLS-1$

	}

	// disconnect
	private synchronized void releaseDeploymentManager() {
		ClassLoader savedThreadLoader = Thread.currentThread()
				.getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		try {
			this.targets = null;
			if (manager != null) {
				// Extra thread tracing is printed only when the system property
				// debug.wlsDeployment is "true".
				if ("true".equals(System.getProperty("debug.wlsDeployment"))) { //$NON-NLS-1$ //$NON-NLS-2$
					System.err
							.println("release DeploymentManager in thread " + Thread.currentThread().getName()); //$NON-NLS-1$
				}

				disposeDeploymentManager(manager, context);
			}
		} finally {
			this.manager = null;
			this.context = null;
			Thread.currentThread().setContextClassLoader(savedThreadLoader);
		}
	}

	/**
	 * First deployment of a module that must not exist yet. It deploys the referenced shared
	 * libraries, distributes the deployment directory to the configured targets and then starts
	 * the result. Monitor units: 5 + 30 + 50 + 20 of the 300 announced.
	 */
	public void distributeAndStart(IWeblogicModule module,
			IProgressMonitor monitor) throws CoreException {

		monitor.beginTask(
				NLS.bind(Messages.publishingModule, module.getDeployName()), 300);
		monitor.subTask(CorePlugin.getString(
				"msgPublishDeployModule", new Object[] { module.getDeployName() })); //$NON-NLS-1$

		ClassLoader savedThreadLoader = Thread.currentThread()
				.getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		try {
			WebLogicDeploymentManager dm = getDeploymentManager(monitor);

			File root = ((IWeblogicDeployableModule) module)
					.getDeploymentPath().toFile();

			// In local mode, with a deployment path, this lookup can itself undeploy from targets
			// that are no longer configured and deploy on missing ones.
			TargetModuleID[] id = getTargetModuleID(module.getDeployName(),
					getModuleType(module), root, monitor);
			// A module already present on the server is an error here; deploy() and redeploy() are
			// the paths that handle existing modules.
			if (id != null && id.length > 0) {
				String msg = CorePlugin.getString("errorPublishModuleAlreadyExist", //$NON-NLS-1$
						new Object[] { module.getDeployName() });
				throw new CoreException(CorePlugin.createErrorStatus(msg));
			}
			monitor.worked(5);

			try {
				sharedLibraryHelper.deployAllLibraryModules(module, monitor);
				monitor.worked(30);

				LOG.logDebug(CorePlugin.createInfoStatus("***dm.distribute (deploy) " + module.getDeployName())); //$NON-NLS-1$

				Target[] targets = getTargets(monitor);
				DeploymentOptions options = getDeploymentOptions();

				// Distributes without a deployment plan, using the base options without a name.
				ProgressObject po = dm.distribute(targets, root, null, options);
				DeploymentProgressListener dpl = new DeploymentProgressListener(
						po, weblogicServer);
				dpl.watch(monitor);

				// On a JCS instance the method returns after distribution, without the start step
				// or the debug log.
				if (getWeblogicServer().isJcsInstance())
					return;

				TargetModuleID[] tmids = po.getResultTargetModuleIDs();
				monitor.worked(50);

				// tmids[0] is read, so distribute is expected to return at least one module ID.
				if (LOG.isDebugEnabled())
					LOG.logDebug(CorePlugin
							.createInfoStatus(tmids[0].getModuleID() + " deployed successfully.")); //$NON-NLS-1$

				startModule(tmids, monitor);
				monitor.worked(20);

				if (LOG.isDebugEnabled())
					LOG.logDebug(CorePlugin.createInfoStatus("Module " + module.getDeployName() + " deployed successfully.")); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (CoreException ce) {
				String msg = CorePlugin.getString("errorPublishDeployModule", //$NON-NLS-1$
						new Object[] { module.getDeployName() });
				IStatus status = CorePlugin.createMultiStatus(msg,
						new IStatus[] { ce.getStatus() });
				throw new CoreException(status);
			}
		} finally {
			Thread.currentThread().setContextClassLoader(savedThreadLoader);
			monitor.done();
		}
	}

	/**
	 * Deploys a module, or redeploys it when it already exists on the server. A CoreException is
	 * retried once after refreshing the shared library registry, but only when the module
	 * references libraries. If libraries were deployed or refreshed, the finally block makes the
	 * server behaviour fetch its library list again. The default HostnameVerifier saved at entry
	 * is restored in finally.
	 */
	public void deploy(IWeblogicModule module, IProgressMonitor monitor)
			throws CoreException {

		monitor.beginTask(
				NLS.bind(Messages.publishingModule, module.getDeployName()), 300);
		monitor.subTask(CorePlugin.getString(
				"msgPublishDeployModule", new Object[] { module.getDeployName() })); //$NON-NLS-1$

		ClassLoader savedThreadLoader = Thread.currentThread()
				.getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
		boolean refreshSharedLibraries = false;
		try {
			// Allows exactly one retry: the catch block decrements this from 1 to 0 and continues
			// the loop once.
			int retry = 1;
			while (true) {

				// SSL system properties are set again on each attempt, before any connection is
				// made.
				weblogicServer.setSSLSystemProperties();

				try {
					File root = ((IWeblogicDeployableModule) module)
							.getDeploymentPath().toFile();

					WebLogicDeploymentManager dm = getDeploymentManager(monitor);
					// The result is kept so that the finally block knows whether to reload the
					// server's shared library list.
					refreshSharedLibraries = sharedLibraryHelper
							.deployAllLibraryModules(module, monitor);
					monitor.worked(30);

					TargetModuleID[] tmids = getTargetModuleID(
							module.getDeployName(), getModuleType(module),
							root, monitor);
					// Existing module: on a remote server the archive path is the deployment path
					// plus the project's extension, for example /ws/app plus .ear. It is
					// redeployed only if that file exists; otherwise control falls through to a
					// fresh deploy.
					if (tmids != null && tmids.length > 0) {
						if (weblogicServer.isRemote()) {
							// in case of remote, point to the single archive
							// file instead of the directory
							String ext = FacetUtil
									.getResourceExtension(module
											.getModule().getProject());
							String earPath = root.getAbsolutePath() + ext;
							root = new File(earPath);

						}

						if (root.exists()) {
							// it is a redeploy ...
							redeploy(module.getDeployName(), tmids, root,
									monitor);
							return;
						}
					}

					monitor.worked(5);

					Target[] targets = getTargets(monitor);
					DeploymentOptions options = getDeploymentOptions(module
							.getDeployName());
					LOG.logDebug(CorePlugin.createInfoStatus("***dm.deploy (deploy) " + module.getDeployName() + " to targets " + Arrays.toString(targets))); //$NON-NLS-1$ //$NON-NLS-2$

					File deployPlan = null;
					if (weblogicServer.isRemote()) {
						dm.enableFileUploads();

						// Remote deploys use the configured deployment targets and upload the
						// archive; file uploads must be enabled before dm.deploy is called.
						targets = getDeploymentTargets(monitor);

						// in case of remote, point to the single archive file
						// instead of the directory
						String ext = FacetUtil.getResourceExtension(module
								.getModule().getProject());
						// root may already be the archive, from the redeploy check above
						String earPath = ((IWeblogicDeployableModule) module)
								.getDeploymentPath().toFile().getAbsolutePath() + ext;
						root = new File(earPath);
						// The remote archive must exist as a regular file; a directory or a
						// missing path fails with the archive path added to the message.
						if (!root.exists() || !root.isFile()) {
							String msg = CorePlugin
									.getString(
											"errorPublishDeployModule", new Object[] { module.getDeployName() }); //$NON-NLS-1$
							msg += "Application archive not found : " //$NON-NLS-1$
									+ earPath;
							throw new CoreException(
									CorePlugin.createErrorStatus(msg));
						}

						// Both branches look up the optional user deployment plan and trace the
						// equivalent command-line options before deploying.
						deployPlan = getModuleDeployPlan(module.getModule());
						traceRemoteDeployOptions(targets, root, deployPlan);
					} else {
						deployPlan = getModuleDeployPlan(module.getModule());
						traceRemoteDeployOptions(targets, root, deployPlan);
					}

					// Unlike distribute, dm.deploy distributes and starts in one operation, so no
					// separate startModule call follows.
					ProgressObject po = dm.deploy(targets, root, deployPlan,
							options);
					DeploymentProgressListener dpl = new DeploymentProgressListener(
							po, weblogicServer);
					dpl.watch(monitor);

					monitor.worked(50);
					if (LOG.isDebugEnabled())
						LOG.logDebug(CorePlugin.createInfoStatus(module
								.getDeployName() + " deployed successfully.")); //$NON-NLS-1$

					monitor.worked(20);

					if (LOG.isDebugEnabled())
						LOG.logDebug(CorePlugin.createInfoStatus("Module " + module.getDeployName() + " deployed successfully.")); //$NON-NLS-1$ //$NON-NLS-2$
					// Success leaves the retry loop; the finally block still runs.
					break;
				} catch (CoreException ce) {
					// Retry only while attempts remain and the module references shared libraries;
					// the registry refresh also sets the flag that reloads libraries in finally.
					if (retry > 0
							&& WlsSharedLibraryDeploymentHelper
									.hasLibraryReference(module)) {
						sharedLibraryHelper.refreshRegistry(monitor);
						refreshSharedLibraries = true;
						retry--;
						continue;
					}

					String msg = CorePlugin.getString("errorPublishDeployModule", //$NON-NLS-1$
							new Object[] { module.getDeployName() });
					IStatus status = CorePlugin.createMultiStatus(msg,
							new IStatus[] { ce.getStatus() });
					throw new CoreException(status);
				} catch (IllegalStateException e) {
					String msg = CorePlugin.getString("errorPublishDeployModule", //$NON-NLS-1$
							new Object[] { module.getDeployName() + "\n" //$NON-NLS-1$
									+ e.getMessage() });
					IStatus status = CorePlugin.createMultiStatus(msg,
							new IStatus[] { Status.CANCEL_STATUS });
					throw new CoreException(status);
				} catch (TargetException e) {
					String msg = CorePlugin.getString("errorPublishDeployModule", //$NON-NLS-1$
							new Object[] { module.getDeployName() + "\n" //$NON-NLS-1$
									+ e.getMessage() });
					IStatus status = CorePlugin.createMultiStatus(msg,
							new IStatus[] { Status.CANCEL_STATUS });
					throw new CoreException(status);
				}
			}
		} finally {
			// The library fetch uses the behaviour of the original server, not of a working copy,
			// so the refreshed list is attached to the saved server.
			if (refreshSharedLibraries) {
				IServer server = getWeblogicServer().getServer();
				if (server instanceof ServerWorkingCopy) {
					server = ((ServerWorkingCopy) server).getOriginal();
				}
				WeblogicServerBehaviour weblogicServerBehavior = (WeblogicServerBehaviour) server
				.loadAdapter(WeblogicServerBehaviour.class,
						 monitor);
				weblogicServerBehavior.getSharedLibraries().fetch(true);
			}
			// Restores the verifier saved at entry, undoing any change made during the deployment.
			HttpsURLConnection.setDefaultHostnameVerifier(hv);
			Thread.currentThread().setContextClassLoader(savedThreadLoader);
			monitor.done();
		}
	}

	/**
	 * Finds a user-specified deployment plan in the server attribute module_deploy_options, a list
	 * of comma-separated key=value strings. An entry applies only if it contains "name=<module>,".
	 * For example, "name=web1,deployplan=/tmp/plan.xml" yields /tmp/plan.xml for web1 when that
	 * file exists. A missing plan file is logged, scanning continues, and null is returned if no
	 * entry matches.
	 */
	private File getModuleDeployPlan(IModule module) {
		// check if a deploy plan specified by user
		Server server = (Server) (weblogicServer.getServer());
		// Attributes are read from the original server, not from a working copy.
		if (server instanceof ServerWorkingCopy) {
			server = (Server) ((ServerWorkingCopy) server).getOriginal();
		}

		List<String> options = (List<String>) server.getAttribute(
				"module_deploy_options", new ArrayList()); //$NON-NLS-1$
		String moduleName = module.getName();

		for (String option : options) {
			if (option.indexOf("name=" + moduleName + ",") < 0) { //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			}
			String[] kvp = option.split(","); //$NON-NLS-1$
			for (String s : kvp) {
				String[] kv = s.split("="); //$NON-NLS-1$
				// Pairs that do not split into exactly two parts are skipped, so a plan path
				// containing '=' is never used.
				if (kv.length == 2) {
					if (kv[0].equals("deployplan")) { //$NON-NLS-1$
						String planName = kv[1];
						File f = new File(planName);
						if (f.exists() && f.isFile()) {
							return f;
						} else {
							LOG.logDebug(CorePlugin
									.createWarnStatus("Deployment plan specified not found: " + f.getAbsolutePath())); //$NON-NLS-1$
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Deploys an archive file by name: an existing module is redeployed, otherwise the archive is
	 * distributed and started. The module type used for the lookup comes from the file extension.
	 */
	public void deploy(String deployName, File archive, IProgressMonitor monitor)
			throws CoreException {
		monitor.beginTask(NLS.bind(Messages.publishingModule, deployName), 300);
		monitor.subTask(CorePlugin.getString("msgPublishDeployModule", //$NON-NLS-1$
				new Object[] { deployName }));

		ClassLoader savedThreadLoader = Thread.currentThread()
				.getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		try {
			boolean isRedeploy = false;
			TargetModuleID[] id = getTargetModuleID(deployName,
					getModuleType(archive), archive, monitor);
			if (id != null && id.length > 0) {
				isRedeploy = true;
			}
			monitor.worked(5);

			monitor.worked(30);

			Target[] targets = getTargets(monitor);
			// New deployments go to the private deploy (distribute plus start); existing ones go
			// to the private redeploy with their current module IDs.
			if (!isRedeploy) {
				deploy(deployName, targets, archive, monitor);
			} else {
				redeploy(deployName, id, archive, monitor);
			}
			monitor.worked(20);

			if (LOG.isDebugEnabled())
				LOG.logDebug(CorePlugin.createInfoStatus("Module " + archive + " deployed successfully.")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (CoreException ce) {
			String msg = CorePlugin.getString("errorPublishDeployModule", //$NON-NLS-1$
					new Object[] { archive });
			IStatus status = CorePlugin.createMultiStatus(msg,
					new IStatus[] { ce.getStatus() });
			throw new CoreException(status);
		} catch (IllegalStateException e) {
			String msg = CorePlugin.getString("errorPublishDeployModule", //$NON-NLS-1$
					new Object[] { archive + "\n" + e.getMessage() }); //$NON-NLS-1$
			IStatus status = CorePlugin.createMultiStatus(msg,
					new IStatus[] { Status.CANCEL_STATUS });
			throw new CoreException(status);
		} finally {
			Thread.currentThread().setContextClassLoader(savedThreadLoader);
			monitor.done();
		}
	}

	/**
	 * Redeploys the given archive to the existing target module IDs.
	 * 
	 * @param deployName
	 * @param id
	 * @param archive
	 * @param monitor
	 * @throws CoreException
	 */
	private void redeploy(String deployName, TargetModuleID[] id, File archive,
			IProgressMonitor monitor) throws CoreException {

		LOG.logDebug(CorePlugin.createInfoStatus("***dm.redeploy (deploy) " + deployName + " on targets " + Arrays.toString(id))); //$NON-NLS-1$ //$NON-NLS-2$
		DeploymentOptions options = getDeploymentOptions(deployName);

		monitor.worked(50);

		WebLogicDeploymentManager dm = getDeploymentManager(monitor);

		if (weblogicServer.isRemote()) {
			dm.enableFileUploads();
		}

		ProgressObject po = dm.redeploy(id, archive, (File) null, options);
		DeploymentProgressListener dpl = new DeploymentProgressListener(po,
				weblogicServer);
		dpl.watch(monitor);
	}

	/**
	 * Distributes the archive to the given targets and starts the resulting modules. It returns
	 * the started module IDs, or null on a JCS instance, where nothing is started.
	 */
	private TargetModuleID[] deploy(String deployName, Target[] targets,
			File archive, IProgressMonitor monitor) throws CoreException {

		LOG.logDebug(CorePlugin.createInfoStatus("***dm.deploy (deploy) " + deployName + " to targets " + Arrays.toString(targets))); //$NON-NLS-1$ //$NON-NLS-2$
		DeploymentOptions options = getDeploymentOptions(deployName);

		WebLogicDeploymentManager dm = getDeploymentManager(monitor);

		if (weblogicServer.isRemote()) {
			dm.enableFileUploads();
		}

		ProgressObject po = dm.distribute(targets, archive, null, options);
		DeploymentProgressListener dpl = new DeploymentProgressListener(po,
				weblogicServer);
		dpl.watch(monitor);
		monitor.worked(50);

		if (getWeblogicServer().isJcsInstance())
			return null;

		TargetModuleID[] tmids = po.getResultTargetModuleIDs();
		// The IDs returned by distribute are started directly, without the logging and error
		// wrapping of startModule.
		po = dm.start(tmids);
		dpl = new DeploymentProgressListener(po, weblogicServer);
		dpl.watch(monitor);

		if (LOG.isDebugEnabled())
			LOG.logDebug(CorePlugin.createInfoStatus(tmids[0].getModuleID()
					+ " deployed successfully.")); //$NON-NLS-1$

		return tmids;
	}


	/*
	 * always take WebLogic admin as target
	 */
	/**
	 * in remote mode, this method does not do any thing.
	 */
	public void deployAutoGenerateEarApplication(Server server,
			List<IWeblogicModule> modules, IProgressMonitor monitor)
			throws CoreException {

		if (weblogicServer.isRemote())
			return;

		WeblogicServerBehaviour weblogicServerBehavior = (WeblogicServerBehaviour) server
				.loadAdapter(WeblogicServerBehaviour.class,
						 monitor);

		ClassLoader savedThreadLoader = Thread.currentThread()
				.getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		try {
			// Stays false unless the list holds a standalone WAR or GAR module whose kind is not
			// 3; without one, only the old generated EARs are removed.
			boolean hasStandAloneWebModule = false;
			// deploy && redeploy all shared &&web library modules
			for (IWeblogicModule module : modules) {
				if (monitor.isCanceled()) {
					return;
				}
				if (module instanceof WeblogicStandaloneWARModule
						|| module instanceof WeblogicStandaloneGARModule) {
					// Modules whose getKind() is 3 are skipped, both for library deployment and
					// for the flag.
					if (module.getKind() != 3) {
						hasStandAloneWebModule = true;
						if (FacetUtil.hasWebFacet(module.getModule())) {
							sharedLibraryHelper.deployAllLibraryModules(module,
									monitor);
						}
					}
				}
			}

			// remove old _auto_generated_ear_
			String deployName = "_auto_generated_ear_"; //$NON-NLS-1$
			monitor.beginTask(
					NLS.bind(Messages.publishingModule, deployName), 300);
			monitor.subTask(CorePlugin.getString("msgPublishDeployModule", //$NON-NLS-1$
					new Object[] { deployName }));

			WebLogicDeploymentManager dm = getDeploymentManager(monitor);

			// The old generated EAR is removed each time; if the server then has no modules left,
			// its directory on disk is deleted too.
			TargetModuleID[] id = getTargetModuleID(deployName, monitor);
			if (id != null && id.length > 0) {
				try {
					undeploy(deployName, monitor);

					if (server.getModules().length == 0) {
						IPath dirPath = ServerLaunchUtils
								.getAutoGeneratedEarPath(server);
						File dir = dirPath.toFile();
						FileUtil.deleteDirectory(dir, monitor);
					}
				} catch (CoreException e) {
					LOG.logDebug(CorePlugin.createInfoStatus("undeploy exception  " + e.toString())); //$NON-NLS-1$
				}
			}
			// remove old _workshop_auto_generated_ear_
			String deployName2 = "_workshop_auto_generated_ear_"; //$NON-NLS-1$
			id = getTargetModuleID(deployName2, monitor);
			if (id != null && id.length > 0) {
				try {
					undeploy(deployName2, monitor);
				} catch (CoreException e) {
					LOG.logDebug(CorePlugin.createInfoStatus("undeploy exception  " + e.toString())); //$NON-NLS-1$
				}
			}

			if (!hasStandAloneWebModule) {
				return;
			}
			monitor.worked(5);

			boolean splitSrcMode = weblogicServerBehavior
					.isDeployInSplitSrcMode();
			// Outside split-source mode nothing more is deployed here, after the old generated
			// EARs are gone.
			if (!splitSrcMode) {
				return;
			}

			try {
				// remove stand alone web modules
				for (Iterator it = modules.iterator(); it.hasNext();) {
					IWeblogicModule module = (IWeblogicModule) it.next();
					TargetModuleID[] mid = getTargetModuleID(
							module.getDeployName(), monitor);
					if (mid != null && mid.length > 0) {
						// Only standalone WAR modules are undeployed; GAR modules and others found
						// on the server are left in place.
						if (module instanceof WeblogicStandaloneWARModule) {

							try {
								LOG.logDebug(CorePlugin.createInfoStatus("Undeploy module " + module.getDeployName())); //$NON-NLS-1$
								undeploy(module.getDeployName(),
										ProgressUtil.getSubMonitorFor(monitor,
												100));
							} catch (CoreException e) {
								LOG.logDebug(CorePlugin
												.createInfoStatus("undeploy exception  " + e.toString())); //$NON-NLS-1$
							}
						}
					}
				}

				monitor.worked(30);
				// The EAR is read from <server temp dir>/<domain name>/_auto_generated_ear_.
				IPath path = ((Server) server).getTempDirectory();
				ServerInfo serverInfo = weblogicServerBehavior.getServerInfo();
				IPath dirPath = path.append(serverInfo.getDomainName()).append(
						"_auto_generated_ear_"); //$NON-NLS-1$

				File root = dirPath.toFile();

				LOG.logDebug(CorePlugin.createInfoStatus("***dm.distribute (deploy) module " + deployName)); //$NON-NLS-1$

				// always use admin as target

				Target[] targets = new Target[] { getAdminServerTarget(monitor) };
				ProgressObject po = dm.distribute(targets, root, null,
						getDeploymentOptions());
				DeploymentProgressListener dpl = new DeploymentProgressListener(
						po, weblogicServer);
				dpl.watch(monitor);

				TargetModuleID[] tmids = po.getResultTargetModuleIDs();
				monitor.worked(50);

				if (LOG.isDebugEnabled())
					LOG.logDebug(CorePlugin
							.createInfoStatus(tmids[0].getModuleID() + " deployed successfully.")); //$NON-NLS-1$

				startModule(tmids, monitor);
				monitor.worked(20);

				if (LOG.isDebugEnabled())
					LOG.logDebug(CorePlugin.createInfoStatus("Module " + deployName + " deployed successfully.")); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (CoreException ce) {
				String msg = CorePlugin.getString("errorPublishDeployModule", //$NON-NLS-1$
						new Object[] { deployName });
				IStatus status = CorePlugin.createMultiStatus(msg,
						new IStatus[] { ce.getStatus() });
				throw new CoreException(status);
			} catch (Exception e) {
				String msg = CorePlugin.getString("errorPublishDeployModule", //$NON-NLS-1$
						new Object[] { deployName });
				IStatus status = CorePlugin.createErrorStatus(msg, e);
				throw new CoreException(status);
			}
		} finally {
			Thread.currentThread().setContextClassLoader(savedThreadLoader);
			monitor.done();
		}

	}

	/**
	 * Plain redeploy without fast swap.
	 */
	public void redeploy(IWeblogicModule module, IProgressMonitor monitor)
			throws CoreException {

		redeploy(module, false, monitor);
	}

	/**
	 * Redeploys an existing module. Fast swap is tried first for local servers when allowed and
	 * when no full redeploy is requested. A full redeploy undeploys and deploys; a module missing
	 * from the server is deployed. An EAR that is not itself marked redeploys only its marked
	 * children. Everything else is redeployed from the directory or, on a remote server, from the
	 * archive, and then started.
	 */
	public void redeploy(IWeblogicModule module, boolean canUseFastSwap,
			IProgressMonitor monitor) throws CoreException {

		monitor.beginTask(
				NLS.bind(Messages.publishingModule, module.getDeployName()), 300);
		monitor.subTask(CorePlugin.getString(
				"msgPublishRedeployModule", new Object[] { module.getDeployName() })); //$NON-NLS-1$

		ClassLoader savedThreadLoader = Thread.currentThread()
				.getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
		try {
			weblogicServer.setSSLSystemProperties();

			// When fast swap returns false, the code falls through to a normal redeploy.
			if (!weblogicServer.isRemote() && canUseFastSwap
					&& !module.fullRedeploy() && fastSwap(module, monitor)) {
				return;
			}

			WebLogicDeploymentManager dm = getDeploymentManager(monitor);
			sharedLibraryHelper.deployAllLibraryModules(module, monitor);
			monitor.worked(30);

			// Full redeploy: undeploy by name without checking that the module exists, then a full
			// deploy, each step with 100 units of its own sub-monitor.
			if (module.fullRedeploy()) {
				LOG.logDebug(CorePlugin
						.createInfoStatus("***dm.deploy (full redeploy from all targets) " + module.getDeployName())); //$NON-NLS-1$
				undeploy(module.getDeployName(), false, ProgressUtil
						.getSubMonitorFor(monitor, 100));
				deploy(module, ProgressUtil.getSubMonitorFor(monitor, 100));
				return;
			}
			LOG.logDebug(CorePlugin.createInfoStatus("***dm.redeploy (redeploy) " + module.getDeployName())); //$NON-NLS-1$

			File deployPath = ((IWeblogicDeployableModule) module)
					.getDeploymentPath().toFile();

			TargetModuleID[] id = getTargetModuleID(module.getDeployName(), getModuleType(module), deployPath, monitor);

			if (id == null || id.length == 0) {
				LOG.logDebug(CorePlugin.createInfoStatus("Module " + module.getDeployName() + " not found on server.  Deploying.")); //$NON-NLS-1$ //$NON-NLS-2$
				deploy(module, ProgressUtil.getSubMonitorFor(monitor, 100));
				return;
			}

			TargetModuleID[] ids = null;
			// EAR not marked for redeploy: each marked child gets a child module ID under id[0],
			// named with .jar and type EJB for EJB modules, otherwise WAR with the plain name. The
			// children are redeployed one at a time, and the method returns without restarting the
			// EAR.
			if (module instanceof WeblogicEARModule) {
				if (!module.redeploy()) {
					Set<TargetModuleID> set = new HashSet<TargetModuleID>();
					for (IWeblogicModule child : module.getChildModules()) {
						if (child.redeploy()) {
							ModuleType type = ModuleType.WAR;
							String childName = child.getDeployName();
							if (ModuleUtil.isEJBModule(child.getModule())) {
								childName += ".jar"; //$NON-NLS-1$
								type = ModuleType.EJB;
							}
							LOG.logDebug(CorePlugin.createInfoStatus("***dm.createTargetModuleID (redeploy) " + childName)); //$NON-NLS-1$
							TargetModuleID child_id = dm.createTargetModuleID(
									id[0], childName, type);

							LOG.logDebug(CorePlugin
									.createInfoStatus("***dm.redeploy (redeploy) " + childName)); //$NON-NLS-1$

							set.add(child_id);

							try {
								ProgressObject po = dm
										.redeploy(
												new TargetModuleID[] { child_id }, null,
												(File) null);
								DeploymentProgressListener dpl = new DeploymentProgressListener(
										po, weblogicServer);
								dpl.watch(monitor);
								po.getResultTargetModuleIDs();
								monitor.worked(80);
							} catch (CoreException ce) {
								String msg = CorePlugin.getString(
										"errorPublishRedeployChildModule", new Object[] { module.getDeployName(), childName }); //$NON-NLS-1$
								LoggingService
										.logWarning(
												"oracle.eclipse.tools.weblogic", msg); //$NON-NLS-1$
								module.setFullRedeploy();
								redeploy(module,
										ProgressUtil.getSubMonitorFor(monitor,
												100));
								return;
							}
						}
					}
					return;
				} else {
					ids = id;
					LOG.logDebug(CorePlugin
							.createInfoStatus("***dm.redeploy (redeploy) " + id[0].getModuleID())); //$NON-NLS-1$
				}
			} else {
				ids = id;
			}

			File deployPlan = null;
			File root = null;

			// On a remote server, if the set of target names in use differs from the configured
			// targets, the module is undeployed and deployed again rather than redeployed.
			if (weblogicServer.isRemote()) {
				root = ((IWeblogicDeployableModule) module).getDeploymentPath()
						.toFile();

				dm.enableFileUploads();

				Target[] remoteTargets = getDeploymentTargets(monitor);
				if (remoteTargets.length > 0
						&& isTargetChanged(ids, remoteTargets)) {
					undeploy(module,
							ProgressUtil.getSubMonitorFor(monitor, 100));
					deploy(module, ProgressUtil.getSubMonitorFor(monitor, 100));
					return;
				}

				// in case of remote, point to the single *.ear/*.war archive
				// instead of the directory
				String ext = FacetUtil.getResourceExtension(module.getModule()
						.getProject());
				// The remote source is the archive next to the deployment directory, deployment
				// path plus extension; a missing archive fails before anything is sent.
				String earPath = root.getAbsolutePath() + ext;
				root = new File(earPath);
				if (!root.exists() || !root.isFile()) {
					String msg = CorePlugin.getString("errorPublishDeployModule", //$NON-NLS-1$
							new Object[] { module.getDeployName() });
					throw new CoreException(CorePlugin.createErrorStatus(msg));
				}
				deployPlan = getModuleDeployPlan(module.getModule());

				traceRemoteDeployOptions(ids, root, deployPlan);
			}else{
				root = deployPath;
				deployPlan = getModuleDeployPlan(module.getModule());
				traceRemoteDeployOptions(ids, root, deployPlan);
			}

			// This three-argument redeploy passes no DeploymentOptions, so the configured timeout
			// and name are not applied here.
			ProgressObject po = dm.redeploy(ids, root, deployPlan);
			DeploymentProgressListener dpl = new DeploymentProgressListener(
					po, weblogicServer);
			dpl.watch(monitor);

			// JCS instances skip the explicit start.
			if (getWeblogicServer().isJcsInstance())
				return;

			TargetModuleID resultTargetModuleIDs[] = po.getResultTargetModuleIDs();
			monitor.worked(80);

			startModule(resultTargetModuleIDs, monitor);
			monitor.worked(20);
			if (LOG.isDebugEnabled())
				LOG.logDebug(CorePlugin.createInfoStatus(module.getDeployName() + " redeployed successfully on " + Arrays.toString(resultTargetModuleIDs))); //$NON-NLS-1$ //$NON-NLS-2$

		} catch (CoreException ce) {
			String msg = CorePlugin.getString("errorPublishRedeployModule", //$NON-NLS-1$
					new Object[] { module.getDeployName() });
			IStatus status = CorePlugin.createMultiStatus(msg,
					new IStatus[] { ce.getStatus() });
			throw new CoreException(status);
		} catch (IllegalStateException e) {
			String msg = CorePlugin.getString("errorPublishDeployModule", //$NON-NLS-1$
					new Object[] { module.getDeployName() + "\n" //$NON-NLS-1$
							+ e.getMessage() });
			IStatus status = CorePlugin.createMultiStatus(msg,
					new IStatus[] { Status.CANCEL_STATUS });
			throw new CoreException(status);
		} finally {
			HttpsURLConnection.setDefaultHostnameVerifier(hv);
			Thread.currentThread().setContextClassLoader(savedThreadLoader);
			monitor.done();
		}

	}

	/**
	 * Compares target names only, as sets, so order and duplicates do not matter. IDs on A and B
	 * against new targets [B] give true; IDs on A against [A] give false.
	 */
	private boolean isTargetChanged(TargetModuleID[] tmids, Target[] newTargets) {
		HashSet<String> newTargetsSet = new HashSet<String>();
		for (Target t : newTargets) {
			newTargetsSet.add(t.getName());
		}

		HashSet<String> targetsSet = new HashSet<String>();
		for (TargetModuleID mid : tmids) {
			Target t = mid.getTarget();
			targetsSet.add(t.getName());
		}

		return !targetsSet.equals(newTargetsSet);
	}

	/**
	 * Logs, at debug level, the deployment as -target, -source and optional -plan options for
	 * tracing; it has no effect on the deployment.
	 */
	private void traceRemoteDeployOptions(Object[] targets, File root,
			File deployPlan) {
		StringBuilder command = new StringBuilder();
		command.append("Deploy application to server with option:");//$NON-NLS-1$
		command.append("-target " + Arrays.toString(targets)); //$NON-NLS-1$
		command.append("\n");//$NON-NLS-1$
		command.append("-source " + root.getAbsolutePath());//$NON-NLS-1$
		command.append("\n");//$NON-NLS-1$
		if (deployPlan != null) {
			command.append("-plan " + deployPlan.getAbsolutePath()); //$NON-NLS-1$
		}
		LOG.logDebug(CorePlugin.createInfoStatus(command.toString()));
	}

	/**
	 * Tries a WebLogic FastSwap of the changed parts over JMX and returns true only when every
	 * executed task succeeds. Any exception is logged and yields false, which makes the caller
	 * fall back to a redeploy.
	 */
	private boolean fastSwap(IWeblogicModule module, IProgressMonitor monitor) {
		JMXConnector connector = null;
		try {
			FastSwapTask task = new FastSwapTask();
			WlsJMXHelper helper = (WlsJMXHelper) getWlsJMXHelper();

			// WLS 10.3+ only
			String domainVersion = (String) helper
					.getDomainAttribute("DomainVersion"); //$NON-NLS-1$
			String[] version = domainVersion.split("\\."); //$NON-NLS-1$
			if (version.length < 2)
				return false;

			float wlsVersion = Float.valueOf(
					version[0] + "." + version[1]).floatValue(); //$NON-NLS-1$
			if (wlsVersion < 10.3f) {
				return false;
			}

			if (!checkFastSwapSettingOnEar(module)) {
				return false;
			}
			connector = helper.getJMXConnector();
			task.setJMXConnector(connector);
			task.setApplication(module.getDeployName());

			boolean ret = true;
			// Marked children are swapped one by one by deploy name and their results are ANDed.
			// At the first marked EJB child, the task runs with a null module name and the method
			// returns at once, skipping later children. A module without children is swapped as a
			// whole.
			if (module.getChildModules().size() > 0) {
				for (IWeblogicModule childModule : module.getChildModules()) {
					if (childModule.redeploy()) {
						IModule m = childModule.getModule();
						if (ModuleUtil.isEJBModule(m)) {
							// EJB modules are swapped with a null module name
							task.setModule(null);
							ret &= task.execute();
							return ret;
						}
						String subModule = childModule.getDeployName();
						task.setModule(subModule);
						ret &= task.execute();
					}
				}
				return ret;
			} else {
				ret &= task.execute();
				return ret;
			}

		} catch (Exception e) {
			String msg = CorePlugin.getString("errorFastswapModule", //$NON-NLS-1$
					new Object[] { module.getDeployName() });
			LoggingService
					.logException("oracle.eclipse.tools.weblogic", e, msg); //$NON-NLS-1$
			return false;
		}
	}

	/*
	 * true if we've gone through all the modules in this app and they are all
	 * okay false if we should redeploy the app
	 */
	private boolean checkFastSwapSettingOnEar(final IWeblogicModule module) {
		for (IWeblogicModule child : module.getChildModules()) {
			IModule m = child.getModule();
			if (child.redeploy() && ModuleUtil.isEJBModule(m)) {

				IProject project = module.getModule().getProject();
				IWebLogicAppDescriptor appDesc = WebLogicDescriptorFactory
						.getAppDescriptor(project);
				IFastSwapSettings fastSwap = appDesc.getFastSwapSettings();
				if (!fastSwap.isEnabled().content()) {
					appDesc.dispose();
					return false;
				}
				appDesc.dispose();
			}
		}
		return true;
	}

	/**
	 * Stops a single module; a failure is logged at info level as a multi-status and not thrown.
	 */
	private void stopModule(TargetModuleID id, IProgressMonitor monitor)
			throws CoreException {
		try {
			monitor.subTask(CorePlugin.getString("msgPublishStopModule", //$NON-NLS-1$
					new Object[] { id.getModuleID() }));
			WebLogicDeploymentManager dm = getDeploymentManager(monitor);

			LOG.logDebug(CorePlugin.createInfoStatus("***dm.stop (stopModule) " + id.getModuleID())); //$NON-NLS-1$

			ProgressObject po = dm.stop(new TargetModuleID[] { id });
			DeploymentProgressListener dpl = new DeploymentProgressListener(po,
					weblogicServer);
			dpl.watch(monitor);

			if (LOG.isDebugEnabled())
				LOG.logDebug(CorePlugin.createInfoStatus("Stopped " + id.getModuleID())); //$NON-NLS-1$
		} catch (CoreException ce) {
			String msg = CorePlugin.getString("errorPublishStopModule", //$NON-NLS-1$
					new Object[] { id.getModuleID() });
			IStatus status = CorePlugin.createMultiStatus(msg,
					new IStatus[] { ce.getStatus() });
			LOG.logInfo(status);
		}
	}

	/**
	 * Starts all given IDs in one operation; id[0] names the module in messages, so the array must
	 * not be empty. A failure is logged as a warning and then rethrown wrapped.
	 */
	private void startModule(TargetModuleID[] id, IProgressMonitor monitor)
			throws CoreException {

		try {
			monitor.subTask(CorePlugin.getString("msgPublishStartModule", //$NON-NLS-1$
					new Object[] { id[0].getModuleID() }));
			WebLogicDeploymentManager dm = getDeploymentManager(monitor);

			LOG.logDebug(CorePlugin.createInfoStatus("***dm.start (startModule) " + id[0].getModuleID())); //$NON-NLS-1$

			ProgressObject po = dm.start(id);
			DeploymentProgressListener dpl = new DeploymentProgressListener(po,
					weblogicServer);
			dpl.watch(monitor);

			if (LOG.isDebugEnabled())
				LOG.logDebug(CorePlugin.createInfoStatus("Started " + id[0].getModuleID())); //$NON-NLS-1$
		} catch (CoreException ce) {
			LOG.log(CorePlugin.createWarnStatus("***Failed to start module " + id[0].getModuleID(), ce)); //$NON-NLS-1$			
			String msg = CorePlugin.getString("errorPublishStartModule", //$NON-NLS-1$
					new Object[] { id[0].getModuleID() });
			IStatus status = CorePlugin.createMultiStatus(msg,
					new IStatus[] { ce.getStatus() });
			throw new CoreException(status);
		}
	}

	/**
	 * Undeploys a module by deploy name and falls back to that name plus .ear for jst.ear or .war
	 * for jst.web: "shop" of type jst.web becomes "shop.war". Other module types keep their name,
	 * so the second lookup repeats the first. Returns false if neither name is found.
	 */
	public boolean undeploy(IWeblogicModule module, IProgressMonitor monitor)
			throws CoreException {

		// see if we get get a module id from just the deploy name...
		String moduleName = module.getDeployName();
		TargetModuleID[] id = getTargetModuleID(moduleName, monitor);
		if (id == null || id.length == 0) {
			// not found, it is probably registered with an .ear or .war
			// suffix
			String moduleTypeId = module.getModule().getModuleType().getId();
			if (moduleTypeId
					.equals("jst.ear")) { //$NON-NLS-1$
				moduleName += ".ear"; //$NON-NLS-1$
			} else if (moduleTypeId
					.equals("jst.web")) { //$NON-NLS-1$
				moduleName += ".war"; //$NON-NLS-1$
			}

			// try again...
			id = getTargetModuleID(moduleName, monitor);
			if (id == null || id.length == 0) {
				if (LOG.isDebugEnabled()) {
					LOG.logInfo(CorePlugin.createWarnStatus("Module " + moduleName + " was not found on the server.  Unable to perform undeploy.")); //$NON-NLS-1$ //$NON-NLS-2$
				}

				return false;
			}
		}

		// The name that was found is looked up again by the three-argument undeploy, which does
		// the actual work.
		return undeploy(moduleName, monitor);
	}

	public boolean undeploy(String moduleName, IProgressMonitor monitor)
			throws CoreException {

		return undeploy(moduleName, (String) null, monitor);
	}

	/**
	 * Undeploys by name, optionally from one target only. The lookup uses the named target, or the
	 * configured deployment targets when no target of that name exists. A warning-severity failure
	 * is wrapped under its own message key.
	 */
	public boolean undeploy(String moduleName, String fromTarget,
			IProgressMonitor monitor) throws CoreException {

		monitor.beginTask(NLS.bind(Messages.publishingModule, moduleName), 100);
		monitor.subTask(CorePlugin.getString(
				"msgPublishUndeployModule", new Object[] { moduleName })); //$NON-NLS-1$

		ClassLoader savedThreadLoader = Thread.currentThread()
				.getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		try {
			TargetModuleID[] id = getTargetModuleID(moduleName, fromTarget,
					monitor);
			// The generated EAR is often absent, so its absence is not logged.
			if (id == null || id.length == 0) {
				if (LOG.isDebugEnabled()
						&& !moduleName.equals("_auto_generated_ear_")) { //$NON-NLS-1$
					LOG.logInfo(CorePlugin.createWarnStatus("Module " + moduleName + " was not found on the server.  Unable to perform undeploy.")); //$NON-NLS-1$ //$NON-NLS-2$
				}

				return false;
			}

			// Only id[0] is checked; a name that resolves to a submodule is not undeployed on its
			// own.
			if (id[0].getParentTargetModuleID() != null) {
				if (LOG.isDebugEnabled())
					LOG.logDebug(CorePlugin.createInfoStatus("Undeploy called on submodule " + moduleName + ".  Skipping")); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}

			// Narrows the IDs to the one on fromTarget; if several match, the last one wins, and
			// if none matches all IDs are kept.
			if (fromTarget != null) {
				for (TargetModuleID tid : id) {
					if (tid.getTarget().getName().equals(fromTarget)) {
						id = new TargetModuleID[] { tid };
					}
				}
			}

			return undeploy(moduleName, id, monitor);
		} catch (CoreException ce) {
			if (ce.getStatus().getSeverity() == IStatus.WARNING) {
				String msg = CorePlugin.getString(
						"errorPublishUndeployModuleWarning", new Object[] { moduleName }); //$NON-NLS-1$
				IStatus status = CorePlugin.createMultiStatus(msg,
						new IStatus[] { ce.getStatus() });
				throw new CoreException(status);
			} else {
				String msg = CorePlugin.getString("errorPublishUndeployModule", //$NON-NLS-1$
						new Object[] { moduleName });
				IStatus status = CorePlugin.createMultiStatus(msg,
						new IStatus[] { ce.getStatus() });
				throw new CoreException(status);
			}
		} finally {
			Thread.currentThread().setContextClassLoader(savedThreadLoader);
			monitor.done();
		}

	}

	/**
	 * Undeploys the given IDs and returns true when any requested module ID appears in the result;
	 * a JCS instance returns true without checking. When the undeploy throws, the module is looked
	 * up again: if it is gone, a warning is logged and true is returned; if it still exists, the
	 * exception is rethrown.
	 */
	private boolean undeploy(String moduleName, TargetModuleID[] id,
			IProgressMonitor monitor) throws CoreException {
		WebLogicDeploymentManager dm = getDeploymentManager(monitor);
		LOG.logDebug(CorePlugin.createInfoStatus("***dm.undeploy (undeploy) " + moduleName + " from targets " + Arrays.toString(id)));  //$NON-NLS-1$ //$NON-NLS-2$
		try {

			DeploymentOptions deploymentOptions = getDeploymentOptions(moduleName);
			ProgressObject po = dm.undeploy(id, deploymentOptions);

			DeploymentProgressListener dpl = new DeploymentProgressListener(po,
					weblogicServer);
			dpl.watch(monitor);

			if (getWeblogicServer().isJcsInstance())
				return true;

			TargetModuleID resultIDs[] = po.getResultTargetModuleIDs();

			boolean requestInResult = false;
			for (TargetModuleID resultID : resultIDs) {
				for (TargetModuleID moduleId : id) {
					if (resultID.getModuleID()
							.equals(moduleId.getModuleID())) {
						requestInResult = true;
						if (LOG.isDebugEnabled()) {
							LOG.logDebug(CorePlugin.createInfoStatus("Module " + moduleName + " was undeployed from " + resultID.getTarget().getName() + " sucessfully.")); //$NON-NLS-1$ //$NON-NLS-2$
						}
						// This break leaves only the inner loop; later result IDs are still
						// compared, but they can only set the same flag.
						break;
					}
				}
			}

			return requestInResult;

		} catch (CoreException ce) {
			id = getTargetModuleID(moduleName, monitor);
			if (id == null || id.length == 0) {
				// the module can no longer be found, assume it no longer
				// exists on the server
				String msg = CorePlugin.getString("errorPublishUndeployWarn", //$NON-NLS-1$
						new Object[] { moduleName });
				IStatus status = CorePlugin.createWarnStatus(msg, ce);
				LOG.logInfo(status);
			} else {
				throw ce;
			}
		}
		return true;
	}

	/**
	 * With checkIfExisting the lookup path is used. Without it, undeploy gets an empty
	 * TargetModuleID array, so the module name in the DeploymentOptions is the only thing that
	 * identifies the application. Success means at least one result ID, or a JCS instance.
	 */
	public boolean undeploy(String moduleName, boolean checkIfExisting,
			IProgressMonitor monitor) throws CoreException {

		if (checkIfExisting) {
			return undeploy(moduleName, monitor);
		}

		monitor.beginTask(NLS.bind(Messages.publishingModule, moduleName), 100);
		monitor.subTask(CorePlugin.getString(
				"msgPublishUndeployModule", new Object[] { moduleName })); //$NON-NLS-1$

		ClassLoader savedThreadLoader = Thread.currentThread()
				.getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		try {

			WebLogicDeploymentManager dm = getDeploymentManager(monitor);

			LOG.logDebug(CorePlugin.createInfoStatus("***dm.undeploy (undeploy) " + moduleName)); //$NON-NLS-1$

			DeploymentOptions deploymentOptions = getDeploymentOptions(moduleName);

			ProgressObject po = dm.undeploy(new TargetModuleID[] {},
					deploymentOptions);

			DeploymentProgressListener dpl = new DeploymentProgressListener(po,
					weblogicServer);
			dpl.watch(monitor);

			if (getWeblogicServer().isJcsInstance())
				return true;

			TargetModuleID resultIDs[] = po.getResultTargetModuleIDs();

			return resultIDs.length > 0;
		} catch (CoreException ce) {
			if (ce.getStatus().getSeverity() == IStatus.WARNING) {
				String msg = CorePlugin.getString(
						"errorPublishUndeployModuleWarning", new Object[] { moduleName }); //$NON-NLS-1$
				IStatus status = CorePlugin.createMultiStatus(msg,
						new IStatus[] { ce.getStatus() });
				throw new CoreException(status);
			} else {
				String msg = CorePlugin.getString("errorPublishUndeployModule", //$NON-NLS-1$
						new Object[] { moduleName });
				IStatus status = CorePlugin.createMultiStatus(msg,
						new IStatus[] { ce.getStatus() });
				throw new CoreException(status);
			}
		} finally {
			Thread.currentThread().setContextClassLoader(savedThreadLoader);
			monitor.done();
		}

	}

	/**
	 * Synchronized with releaseDeploymentManager. The manager and the target list are created
	 * together; createTarget also checks the domain and server name. If that check throws, the
	 * manager stays cached and targets stays null, so later getTargets calls run the check again
	 * and fail again.
	 */
	public synchronized WebLogicDeploymentManagerImpl getDeploymentManager(
			IProgressMonitor monitor) throws CoreException {

		if (manager != null) {
			return manager;
		}
		try {
			manager = createDeploymentManager(context, monitor);
			targets = createTarget(manager, monitor);
			return manager;
		} catch (DeploymentManagerCreationException dmce) {
			// Only creation failures are turned into this message, which names the host and the
			// user; CoreExceptions from createTarget pass through unchanged.
			String msg = CorePlugin.getString(
					"errorDeploymentManager", new Object[] { weblogicServer //$NON-NLS-1$
							.getHostname(), cred.getUsername() });
			CoreException ce = new CoreException(
					CorePlugin.createErrorStatus(msg + "\n" + dmce.toString())); //$NON-NLS-1$

			throw ce;
		}

	}

	/**
	 * Creates a manager with the stored credentials, using SessionHelper's remote variant for
	 * remote servers and the local variant otherwise. It uses the same SSL or plain port choice as
	 * initialize and logs the elapsed time and the manager's identity hash.
	 */
	private WebLogicDeploymentManagerImpl createDeploymentManager(
			ThreadContext context, IProgressMonitor monitor)
			throws DeploymentManagerCreationException, CoreException {
		if (monitor != null) {
			monitor.subTask(CorePlugin.getString("msgPublishGetConnection", new Object[0])); //$NON-NLS-1$
		}
		long t1 = System.currentTimeMillis();
		// SSL system properties are set before connecting, so the protocol read next matches them.
		weblogicServer.setSSLSystemProperties();
		String protocol = weblogicServer.getProtocol();
		String hostName = weblogicServer.getHostname();
		int port = (weblogicServer.isUseSSLPort() ? weblogicServer
				.getHttpsPort() : info.getPortNumber());
		String adminUser = cred.getUsername();
		String adminPassword = cred.getPassword();

		WebLogicDeploymentManagerImpl deployManager = null;
		if (weblogicServer.isRemote()) {
			deployManager = (WebLogicDeploymentManagerImpl) SessionHelper
					.getRemoteDeploymentManager(protocol, hostName, port
							+ "", adminUser, adminPassword); //$NON-NLS-1$
		} else {
			deployManager = (WebLogicDeploymentManagerImpl) SessionHelper
					.getDeploymentManager(protocol, hostName, port + "", //$NON-NLS-1$
							adminUser, adminPassword);
		}

		if ("true".equals(System.getProperty("debug.wlsDeployment"))) { //$NON-NLS-1$ //$NON-NLS-2$
			System.err
					.println("CreateDeploymentManager in thread: " + Thread.currentThread().getName()); //$NON-NLS-1$
		}

		LOG.logDebug(CorePlugin.createInfoStatus("Creating Deployment manager...")); //$NON-NLS-1$

		long t2 = System.currentTimeMillis();
		LOG.logDebug(CorePlugin.createInfoStatus("Elapsed time " + (t2 - t1) + "ms")); //$NON-NLS-1$//$NON-NLS-2$

		String connectionString = weblogicServer.getServer().getName()
				+ " " + protocol + "://" + hostName + ":" + port; //$NON-NLS-1$ //$NON-NLS-2$
		LOG.logDebug(CorePlugin.createInfoStatus("Deployment manager created :[" + connectionString + "]@" + System.identityHashCode(deployManager))); //$NON-NLS-1$ //$NON-NLS-2$

		return deployManager;

	}

	/**
	 * Closes the manager before restoring the JNDI properties that were cleared while it was in
	 * use.
	 */
	private void disposeDeploymentManager(DeploymentManager mgr,
			ThreadContext context) {

		LOG.logDebug(CorePlugin.createInfoStatus("Releasing deployment manager :["
				+ weblogicServer.getServer().getName() + "]@" + System.identityHashCode(mgr))); //$NON-NLS-1$ //$NON-NLS-2$

		close(mgr);
		unprepareJNDI(context);

	}

	/**
	 * Checks that the JMX connection reaches the expected domain, returning an error status
	 * instead of throwing. A remote server passes when the local install version is null or is
	 * contained in the domain version. A local server needs an exact domain name and config
	 * version match and the same canonical domain directory. Finally the deployment manager is
	 * created. Without a JMX helper the result is OK.
	 */
	public IStatus validateRemote(WeblogicServer server) {
		ClassLoader savedThreadLoader = Thread.currentThread()
				.getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		try {
			synchronized (INIT_LOCK) {
				server.setSSLSystemProperties();
				if (wlsJMXHelper != null) {

					List<Attribute> domainAttr = null;
					long t1 = System.currentTimeMillis();
					ObjectName domain = wlsJMXHelper.getDomainObject();
					domainAttr = wlsJMXHelper
							.getMBeanAttributes(domain, new String[] { "Name", //$NON-NLS-1$
									"DomainVersion" }); //$NON-NLS-1$

					if ("true".equals(System.getProperty("debug.wlsDeployment"))) { //$NON-NLS-1$ //$NON-NLS-2$
						long t2 = System.currentTimeMillis();
						System.err
								.println("validate domain " + (t2 - t1)); //$NON-NLS-1$
					}

					if (domainAttr == null) {

						throw new CoreException(
								WlsCorePlugin
										.createErrorStatus("Error retrieve Domain MBean object")); //$NON-NLS-1$
					}

					// Attributes are read by position: index 0 is taken as Name and index 1 as
					// DomainVersion, matching the order of the request.
					String domainName = domainAttr.get(0).getValue().toString();
					if (domainName == null) {
						int code = 5003;
						String msg = "Unable to validate WebLogic domain.\nPlease make sure the running WebLogic instance is an Administration Server"; //$NON-NLS-1$
						LoggingService.logWarning("oracle.eclipse.tools.weblogic", msg); //$NON-NLS-1$  
						return CorePlugin.createErrorStatus(msg, new Exception(""), code); //$NON-NLS-1$
					}

					String domainVersion = domainAttr.get(1).getValue()
							.toString();
					String thisName = server.getServerInfo().getDomainName();
					String thisVersion = server.getServerInfo()
							.getConfigVersion();

					if (server.isRemote()) {
						IPath wlsPath = server.getWeblogicHome();
						IRuntimeComponentVersion localVersion = WlsRuntimeComponentType
								.detectVersion(new File(wlsPath
										.toPortableString()));
						String strLocalVersion = localVersion
								.getVersionString();
						if (strLocalVersion == null
								|| domainVersion.indexOf(strLocalVersion) >= 0) {

							return CorePlugin.STATUS_OK;
						} else {
							wlsJMXHelper.disconnect();
							int code = 5003;
							String msgTitle = "The domain version does not match the running server."; //$NON-NLS-1$

							String msg = "Server watcher[" + server.getServer().getName() + "]:" + msgTitle; //$NON-NLS-1$	 //$NON-NLS-2$
							msg += "\nThe running domain: " + domainName + " Version: " + domainVersion; //$NON-NLS-1$    //$NON-NLS-2$
							msg += "\nThis domain: " + thisName + " Version: " + strLocalVersion; //$NON-NLS-1$ //$NON-NLS-2$
							LoggingService
									.logInfo(
											"oracle.eclipse.tools.weblogic", msg); //$NON-NLS-1$
							return CorePlugin.createErrorStatus(msgTitle,
									new Exception(msgTitle), code);
						}
					}

					// On a mismatch, JMX is disconnected and error code 5003 returned, with both
					// domains written to the log.
					if (!thisName.equals(domainName)
							|| !thisVersion.equals(domainVersion)) {

						// user should reinstall the server or change the
						// target domain of this server
						wlsJMXHelper.disconnect();
						int code = 5003;
						String msgTitle = CorePlugin.getString(
								"errorValidateDomain", new Object[0]); //$NON-NLS-1$

						String msg = "Server watcher[" + server.getServer().getName() + "]:" + msgTitle; //$NON-NLS-1$	 //$NON-NLS-2$
						msg += "\nThe running domain: " + domainName + " Version: " + domainVersion; //$NON-NLS-1$    //$NON-NLS-2$
						msg += "\nThis domain: " + thisName + " Version: " + thisVersion; //$NON-NLS-1$ //$NON-NLS-2$
						LoggingService
								.logInfo(
										"oracle.eclipse.tools.weblogic", msg); //$NON-NLS-1$
						return CorePlugin.createErrorStatus(msgTitle,
								new Exception(msgTitle), code);
					}

					String domainRootDirectory = wlsJMXHelper
							.getDomainRootDirectory();
					if (domainRootDirectory == null) {
						throw new Exception(CorePlugin.getString(
								"errorValidateDomain", new Object[0]));
					}
					// A trailing "." is removed, so "/u01/domains/base/." becomes
					// "/u01/domains/base/"; the length check keeps a bare ".".
					if (domainRootDirectory.length() > 1
							&& domainRootDirectory.endsWith(".")) {
						domainRootDirectory = domainRootDirectory.substring(0,
								domainRootDirectory.length() - 1);
					}
					File f1 = new File(domainRootDirectory);
					File f2 = new File(server.getDomainPath().toOSString());
					// Canonical paths make links and relative parts compare equal before the two
					// directories are judged different.
					if (!f1.getCanonicalPath().equals(f2.getCanonicalPath())) {
						wlsJMXHelper.disconnect();
						int code = 5003;
						String msgTitle = CorePlugin.getString(
								"errorValidateDomain", new Object[0]); //$NON-NLS-1$
						String msg = "Server watcher[" + server.getServer().getName() + "]:" + msgTitle; //$NON-NLS-1$   //$NON-NLS-2$
						msg += "\nDomain RootDirectory retrieved from the MBean of running server is: " //$NON-NLS-1$
								+ domainRootDirectory;
						msg += "\nDomain RootDirectory of this server: " + f2.getAbsolutePath(); //$NON-NLS-1$
						LoggingService
								.logInfo(
										"oracle.eclipse.tools.weblogic", msg); //$NON-NLS-1$
						return CorePlugin.createErrorStatus(msgTitle,
								new Exception(msgTitle), code);
					}
					// Creating the manager is the last check; a failure here reaches the catch
					// blocks below and becomes the returned status.
					getDeploymentManager(new NullProgressMonitor());
				}
			}

		} catch (SecurityException e) {
			int code = 5002;
			String msg = CorePlugin.getString("errorValidateConnection2", new Object[0]) //$NON-NLS-1$
					+ e.getMessage();
			msg += CorePlugin.getString("errorAuthenticationError", new Object[0]);			 //$NON-NLS-1$
			LoggingService.logError("oracle.eclipse.tools.weblogic", msg); //$NON-NLS-1$
			return CorePlugin.createErrorStatus(e.getMessage(), e, code);
		} catch (CoreException e) {
			LoggingService
					.logError("oracle.eclipse.tools.weblogic", e.getStatus().getMessage()); //$NON-NLS-1$
			return e.getStatus();
		} catch (Exception e) {
			int code = 5003;
			String msg = CorePlugin.getString("errorValidateDomain", new Object[0]); //$NON-NLS-1$
			CorePlugin.getLevelLog().log(
					CorePlugin.createErrorStatus(msg, e, code));
			return CorePlugin.createErrorStatus(msg, e, code);
		} finally {
			Thread.currentThread().setContextClassLoader(savedThreadLoader);
		}

		return CorePlugin.STATUS_OK;
	}

	/**
	 * Releases the manager; a RuntimeException from release is logged as a warning and not
	 * rethrown.
	 */
	private void close(DeploymentManager mgr) {
		if (mgr == null)
			return;

		try {
			mgr.release();
		} catch (RuntimeException re) {
			CorePlugin.getLevelLog().log(
					CorePlugin.createWarnStatus("", re)); //$NON-NLS-1$
		}
	}

	/**
	 * Checks that the connected domain matches the expected one (skipped when the expected name is
	 * null) and that a target named like the expected server exists (skipped when the server name
	 * is null). On success it returns the manager's complete target array, not only the matching
	 * target; otherwise it throws code 5003 or 5004.
	 */
	private Target[] createTarget(WebLogicDeploymentManager manager,
			IProgressMonitor monitor) throws CoreException {
		String domain = manager.getDomain();
		String domainName = info.getDomainName();
		if (domainName != null && !domainName.equals(domain)) {
			int code = 5003;
			String msg = CorePlugin.getString(
					"errorPublishConnectionDomainMismatched", new Object[] //$NON-NLS-1$
					{ info.getDomainName(), weblogicServer.getHostname() });
			throw new CoreException(
					CorePlugin.createErrorStatus(msg, null, code));
		}

		Target[] all = manager.getTargets();
		if (info.getServerName() == null) {
			return all;
		}
		if (all != null && all.length != 0) {
			for (Target tar : all) {
				if (tar.getName().equals(info.getServerName())) {
					return all;
				}
			}
		}

		int code = 5004;
		String msg = CorePlugin.getString(
				"errorPublishConnectionServerMismatched", new Object[] //$NON-NLS-1$
				{ info.getServerName(), weblogicServer.getHostname() });
		throw new CoreException(CorePlugin.createErrorStatus(msg, null, code));
	}

	/**
	 * Makes sure the target cache is filled, then returns the configured deployment targets, not
	 * the full list.
	 */
	Target[] getTargets(IProgressMonitor monitor) throws CoreException {

		// WLS must be started
		if (targets == null) {
			WebLogicDeploymentManager dm = getDeploymentManager(monitor);
			targets = createTarget(dm, monitor);
		}

		return getDeploymentTargets(monitor);
	}

	/**
	 * Returns the first entry of the manager's target list, which this class uses as the admin
	 * target.
	 */
	Target getAdminServerTarget(IProgressMonitor monitor) throws CoreException {

		// WLS must be started
		if (targets == null) {
			WebLogicDeploymentManager dm = getDeploymentManager(monitor);
			targets = createTarget(dm, monitor);
		}
		return targets[0];
	}

	/**
	 * Works out where modules are deployed. A local server in split-source mode (attribute default
	 * true) or an empty deployment_targets attribute gives only the first cached target. Otherwise
	 * the comma-separated names select targets: "s1,s2" yields the targets named s1 and s2, in the
	 * manager's order. Unknown names are dropped, so the result can be empty.
	 */
	Target[] getDeploymentTargets(IProgressMonitor monitor)
			throws CoreException {
		// WLS must be started
		if (targets == null) {
			WebLogicDeploymentManager dm = getDeploymentManager(monitor);
			targets = createTarget(dm, monitor);
		}
		Server server = (Server) weblogicServer.getServer();
		if (server instanceof ServerWorkingCopy) {
			server = (Server) ((ServerWorkingCopy) server).getOriginal();
		}
		String targetsVal = server.getAttribute("deployment_targets", ""); //$NON-NLS-1$ //$NON-NLS-2$

		// Read from the original server, not from a working copy, like deployment_targets above.
		boolean isSplitSource = server.getAttribute("RUN_WEB_MODULE_FROM_WORKSPACE", true ); //$NON-NLS-1$
		if(!weblogicServer.isRemote() && isSplitSource) {
			return new Target[]{targets[0]};
		}

		if (targetsVal.length() == 0) {
			return new Target[]{targets[0]};
		}

		String[] publishTargets = targetsVal.split(","); //$NON-NLS-1$
		HashSet<String> serverNameSet = new HashSet<String>();

		for (String s : publishTargets) {
			serverNameSet.add(s);
		}

		List<Target> list = getTargetsByNames(serverNameSet);

		Target[] ret = new Target[list.size()];
		list.toArray(ret);
		return ret;
	}

	
	/**
	 * Filters the cached targets, so it needs targets to be non-null and keeps the manager's
	 * order; names with no matching target are ignored.
	 */
	private List<Target> getTargetsByNames(HashSet<String> names) {
		ArrayList<Target> list = new ArrayList<Target>();

		for (Target t : targets) {
			String targetName = t.getName();
			if (names.contains(targetName)) {
				list.add(t);
			}
		}
		return list;
	}
	
	/**
	 * Maps the project's facets to a module type, checking web, EJB, RAR and EAR in that order, so
	 * a project with both web and EJB facets counts as WAR. Facet errors are logged and WAR is
	 * used, as for a project with none of these facets.
	 */
	private ModuleType getModuleType(IWeblogicModule module) {
		try {
			IFacetedProject facetProject = ProjectFacetsManager
					.create(module.getModule().getProject());
			if (facetProject
					.hasProjectFacet(FacetUtil.FACET_JST_WEB)) {
				return ModuleType.WAR;
			} else if (facetProject
					.hasProjectFacet(FacetUtil.FACET_JST_EJB)) {
				return ModuleType.EJB;
			} else if (facetProject
					.hasProjectFacet(FacetUtil.FACET_JST_RAR)) {
				return ModuleType.RAR;
			} else if (facetProject
					.hasProjectFacet(FacetUtil.FACET_JST_EAR)) {
				return ModuleType.EAR;
			}
		} catch (CoreException ce) {
			CorePlugin.getLevelLog().log(ce.getStatus());
		}
		return ModuleType.WAR;

	}
	/**
	 * The extension decides: x.jar gives EJB and x.ear gives EAR; anything else, .rar included,
	 * and a null file give WAR.
	 */
	private ModuleType getModuleType(File archiveName) {
		ModuleType type = ModuleType.WAR;

		if (archiveName != null) {
			if (archiveName.getAbsolutePath().endsWith(".jar")) { //$NON-NLS-1$
				type = ModuleType.EJB;
			} else if (archiveName.getAbsolutePath().endsWith(".ear")) { //$NON-NLS-1$
				type = ModuleType.EAR;
			}
		}
		return type;
	}

	/**
	 * Used when the name-filtered getAvailableModules is missing. It lists all available modules
	 * of each known type on the deployment targets and keeps those whose module ID equals the name
	 * exactly. Any exception stops the scan and returns what was collected so far; the result is
	 * never null.
	 */
	public TargetModuleID[] getTargetModuleID_92(String moduleName,
			IProgressMonitor monitor) throws CoreException {
		WebLogicDeploymentManager manager = getDeploymentManager(monitor);
		List<TargetModuleID> ret = new ArrayList<TargetModuleID>();
		try {
			for (ModuleType type : ALL_MODULE_TYPES) {
				if (type != null) {
					TargetModuleID[] ids = manager.getAvailableModules(type,
							getTargets(monitor));

					if (ids != null && ids.length > 0) {
						for (TargetModuleID id : ids) {
							if (id.getModuleID().equals(moduleName)) {
								ret.add(id);
							}

						}
					}
				}

			}
		} catch (Exception e) {
		}

		return ret.toArray(new TargetModuleID[ret.size()]);
	}

	/**
	 * Looks up the deployed module IDs with the given name on the current
	 * targets.
	 */
	public TargetModuleID[] getTargetModuleID(String moduleName,
			IProgressMonitor monitor) throws CoreException {
		WebLogicDeploymentManager manager = getDeploymentManager(monitor);
		try {
			// The three-argument getAvailableModules is looked up reflectively; if it is missing,
			// NoSuchMethodException sends the call to the slower scan above.
			Method getAvailableModulesByNameMethod = manager.getClass()
					.getMethod(
							"getAvailableModules", //$NON-NLS-1$
							new Class[] { ModuleType.class, Target[].class,
									String.class });

			for (ModuleType type : ALL_MODULE_TYPES) {
				if (type != null) {
					TargetModuleID[] ids = (TargetModuleID[]) getAvailableModulesByNameMethod
							.invoke(manager, new Object[] { type, targets,
									moduleName });

					if (ids != null && ids.length > 0) {
						return ids;
					}
				}

			}
		} catch (NoSuchMethodException e) {
			// 9.2
			return getTargetModuleID_92(moduleName, monitor);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same lookup restricted to the target with the given name. A null or unknown name falls back
	 * to the configured deployment targets.
	 */
	@SuppressWarnings("unchecked")
	public TargetModuleID[] getTargetModuleID(String moduleName,
			String targetName, IProgressMonitor monitor) throws CoreException {

		WebLogicDeploymentManager manager = getDeploymentManager(monitor);

		try {
			Target[] target = new Target[] { null };
			for (Target tgt : manager.getTargets()) {
				if (tgt.getName().equals(targetName)) {
					target[0] = tgt;
				}
			}
			if (target[0] == null) {
				target = getTargets(monitor);
			}

			Method getAvailableModulesByNameMethod = manager.getClass()
					.getMethod(
							"getAvailableModules", //$NON-NLS-1$
							new Class[] { ModuleType.class, Target[].class,
									String.class });

			for (ModuleType type : ALL_MODULE_TYPES) {
				if (type != null) {
					TargetModuleID[] ids = (TargetModuleID[]) getAvailableModulesByNameMethod
							.invoke(manager, new Object[] { type, target,
									moduleName });

					if (ids != null && ids.length > 0) {
						return ids;
					}
				}
			}
		} catch (NoSuchMethodException e) {
			// 9.2
			return getTargetModuleID_92(moduleName, monitor);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Finds a module of one type on the cached targets and returns null when there is none. For a
	 * local server with a deployment path, it then aligns the module with the configured targets:
	 * IDs on unconfigured targets are undeployed, and the module is distributed and started on
	 * configured targets that lack it. For example, deployed on A and B with B and C configured
	 * gives an undeploy from A, a deploy to C, and the IDs for B and C.
	 */
	TargetModuleID[] getTargetModuleID(String moduleName, ModuleType type,
			File deployPath, IProgressMonitor monitor) throws CoreException {
		ArrayList<TargetModuleID> idList = new ArrayList<TargetModuleID>();
		try {
			Method getAvailableModulesByNameMethod = getDeploymentManager(monitor).getClass()
					.getMethod(
							"getAvailableModules", //$NON-NLS-1$
							new Class[] { ModuleType.class, Target[].class,
									String.class });

			TargetModuleID[] ids = (TargetModuleID[]) getAvailableModulesByNameMethod
					.invoke(getDeploymentManager(monitor),
							new Object[] { type, targets, moduleName });

			// Not found, or a reflective failure below, returns null before any target alignment;
			// the scan fallback returns its result unaligned too.
			if (ids == null || ids.length == 0) {
				return null;
			}

			for (TargetModuleID id : ids) {
				idList.add(id);
			}

		} catch (NoSuchMethodException e) {
			// 9.2
			return getTargetModuleID_92(moduleName, monitor);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		Target[] targets = getDeploymentTargets(monitor);
		HashSet<String> targetNames = new HashSet<String>();
		for (Target t : targets) {
			targetNames.add(t.getName());
		}

		// not split dir mode, no deployPath
		if (weblogicServer.isRemote() || deployPath == null) {
			// do nothing
		} else {
			HashSet<String> existingTargetNames = new HashSet<String>();
			List<TargetModuleID> targetsToRemove = new ArrayList<TargetModuleID>();

			Iterator<TargetModuleID> it = idList.iterator();
			while (it.hasNext()) {
				TargetModuleID tmid = it.next();
				String name = tmid.getTarget().getName();
				if (targetNames.contains(name)) {
					existingTargetNames.add(name);
				} else {
					// The iterator removes IDs on unconfigured targets, so the returned array
					// never lists them; they are collected for the undeploy below.
					it.remove();
					targetsToRemove.add(tmid);
				}
			}

			if (targetsToRemove.size() > 0) {
				TargetModuleID[] targetsToRemoveArray = new TargetModuleID[targetsToRemove
						.size()];
				targetsToRemove.toArray(targetsToRemoveArray);
				// undeploy targetsToRemoveArray
				undeploy(moduleName, targetsToRemoveArray, monitor);
			}

			// What remains are configured targets that have no copy of the module yet.
			targetNames.removeAll(existingTargetNames);

			List<Target> list = getTargetsByNames(targetNames);

			if (list.size() > 0) {

				// deploy on missing targets
				Target[] deployTargets = new Target[list.size()];
				deployTargets = list.toArray(deployTargets);
				TargetModuleID[] newTmids = deploy(moduleName, deployTargets,
						deployPath, monitor);

				// A JCS instance returns null from deploy, so no new IDs are added in that case.
				if (newTmids != null) {
					for (TargetModuleID id : newTmids)
						idList.add(id);
				}
			}

		}

		TargetModuleID[] ret = new TargetModuleID[idList.size()];
		ret = idList.toArray(ret);
		return ret;
	}

	/**
	 * Clears six JNDI properties from the JVM-wide system properties and remembers their old
	 * values; the change affects every thread until unprepareJNDI puts them back.
	 */
	private static void prepareJNDI(ThreadContext context) {
		if (context == null) {
			return;
		}
		context.swapJNDI = new HashMap<String, String>();

		// now swap out current home values
		addProp(Context.INITIAL_CONTEXT_FACTORY, context.swapJNDI);
		addProp(Context.OBJECT_FACTORIES, context.swapJNDI);
		addProp(Context.STATE_FACTORIES, context.swapJNDI);
		addProp(Context.URL_PKG_PREFIXES, context.swapJNDI);
		addProp(Context.PROVIDER_URL, context.swapJNDI);
		addProp(Context.DNS_URL, context.swapJNDI);
	}

	/**
	 * clearProperty returns the old value; only properties that were set are remembered, so those
	 * that were absent stay absent after restore.
	 */
	private static void addProp(String key, Map swap) {
		String prop = System.clearProperty(key);
		if (prop != null) {
			swap.put(key, prop);
		}
	}

	/**
	 * Writes back each remembered value, overwriting any value set in the meantime, and leaves
	 * keys that were absent before as they are. Setting the map to null makes a second call do
	 * nothing.
	 */
	private static void unprepareJNDI(ThreadContext context) {
		if (context == null) {
			return;
		}
		if (context.swapJNDI == null) {
			return;
		}

		Properties props = System.getProperties();
		for (Map.Entry<String, String> entry : context.swapJNDI.entrySet()) {
			props.setProperty(entry.getKey(), entry.getValue());
		} // end for
		context.swapJNDI = null;
	}

	/**
	 * Finds a DomainInfoHelper class under either of two package names and its two credential
	 * methods, caching them only when all three are found. A missing method is logged only for
	 * installs older than 12.1.2; other failures are always logged at debug level. Returns true
	 * when the cache is filled.
	 */
	private boolean initDomainInfoHelper() {
		if (CLASS_DOMAIN_HELPER != null)
			return true;

		Class c = null;
		Method user = null;
		Method pass = null;
		try {
			try {
				c = Class
						.forName("com.bea.plateng.domain.DomainInfoHelper"); //$NON-NLS-1$
			} catch (ClassNotFoundException cnfe) {
				c = Class
						.forName("com.oracle.cie.domain.DomainInfoHelper");	//$NON-NLS-1$
			}

			user = c.getMethod("getAdminUser", PARAM); //$NON-NLS-1$
			pass = c.getMethod("getAdminPassword", PARAM); //$NON-NLS-1$

		} catch (ClassNotFoundException cnfe) {
			CorePlugin.getLevelLog().logDebug(
					CorePlugin.createInfoStatus("Cannot load DomainInfoHelper: " + cnfe.toString())); //$NON-NLS-1$
		} catch (NoSuchMethodException nsme) {
			WeblogicServerRuntime wsr = (WeblogicServerRuntime) weblogicServer
					.getServer().getRuntime()
					.getAdapter(WeblogicServerRuntime.class);
			WebLogicServerVersion version = wsr.getWebLogicServerInstall()
					.getVersion();
			// compareTo greater than zero means 12.1.2 is newer than the install, so newer
			// installs skip the log.
			if (WebLogicServerVersion.VERSION_12_1_2.compareTo(version) > 0) {
				CorePlugin.getLevelLog().logDebug(
						CorePlugin.createInfoStatus("Cannot load DomainInfoHelper: " + nsme.toString())); //$NON-NLS-1$
			}
		} catch (Exception e) {
			CorePlugin.getLevelLog().logDebug(
					CorePlugin.createInfoStatus("Cannot load DomainInfoHelper: " + e.toString())); //$NON-NLS-1$
			e.printStackTrace();
		}

		if (c != null && user != null && pass != null) {
			this.CLASS_DOMAIN_HELPER = c;
			this.METHOD_GET_ADMIN_USERNAME = user;
			this.METHOD_GET_ADMIN_PASSWORD = pass;
		} else {
			this.CLASS_DOMAIN_HELPER = null;
			this.METHOD_GET_ADMIN_USERNAME = null;
			this.METHOD_GET_ADMIN_PASSWORD = null;
			return false;
		}
		return true;
	}

	/**
	 * Without the helper, it reads boot.properties of the admin server named in the domain
	 * configuration (default AdminServer, not the serverName argument) and decrypts the password
	 * with the domain's encryption service. Read or decrypt errors return null. With the helper,
	 * its method is invoked; an InvocationTargetException becomes a CoreException and other
	 * reflective errors give null.
	 */
	public String getAdminPassword(String path, String serverName)
			throws CoreException {
		ClassLoader savedThreadLoader = Thread.currentThread()
				.getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		try {
			try {
				if (!initDomainInfoHelper()) {
					// server name is not to be used!
					ServerConfiguration cfg = new ServerConfiguration(
							new Path(path));
					String adminServer = cfg.getServerInfo().getServerName();
					adminServer = adminServer == null ? "AdminServer" //$NON-NLS-1$
							: adminServer;
					String bootPropPath = String.format(BOOT_PROPERTIES_PATH,
							adminServer);
					File bootProp = new File(path + bootPropPath);
					if (bootProp.exists()) {

						Properties props = new Properties();
						try {
							InputStream stream = new FileInputStream(bootProp);
							try {
								props.load(stream);
							} finally {
								try {
									stream.close();
								} catch (IOException e) {

								}
							}
							Object result = props.getProperty("password"); //$NON-NLS-1$
							result = decrypt(new File(path),
									result.toString());
							return (String) result;
						} catch (Exception e) {

						}
					}
					return null;
				}

				Object result = METHOD_GET_ADMIN_PASSWORD.invoke(
						CLASS_DOMAIN_HELPER, new Object[] { path, serverName });
				return (String) result;
			} catch (InvocationTargetException ite) {
				throw new CoreException(CorePlugin.createErrorStatus(
						ite.getMessage(), ite.getCause()));
			} catch (Exception iae) {

			}
			return null;
		} finally {
			 Thread.currentThread().setContextClassLoader(savedThreadLoader);
		}
	}

	/**
	 * Same sources in the opposite order: the helper is used when it is available, otherwise the
	 * username in boot.properties is decrypted. A missing file or any other failure returns null,
	 * except an InvocationTargetException, which is rethrown as a CoreException.
	 */
	public String getAdminUsername(String path, String serverName)
			throws CoreException {

		ClassLoader savedThreadLoader = Thread.currentThread()
				.getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		try {

			if (initDomainInfoHelper()) {
				Object result = METHOD_GET_ADMIN_USERNAME.invoke(
						CLASS_DOMAIN_HELPER, new Object[] { path, serverName });
				return (String) result;
			}

			ServerConfiguration cfg = new ServerConfiguration(new Path(path));
			String adminServer = cfg.getServerInfo().getServerName();
			adminServer = adminServer == null ? "AdminServer" : adminServer; //$NON-NLS-1$
			String bootPropPath = String.format(BOOT_PROPERTIES_PATH,
					adminServer);
			File bootProp = new File(path + bootPropPath);
			if (!bootProp.exists()) {
				return null;
			}

			Properties props = new Properties();
			try {
				InputStream stream = new FileInputStream(bootProp);
				try {
					props.load(stream);
				} finally {
					try {
						stream.close();
					} catch (IOException e) {
					}
				}
				Object result = props.getProperty("username"); //$NON-NLS-1$
				result = decrypt(new File(path), result.toString());
				return (String) result;
			} catch (Exception e) 
			{

			}
		} catch (InvocationTargetException ite) {
			throw new CoreException(CorePlugin.createErrorStatus(
					ite.getTargetException().getMessage(), ite.getCause()));
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			Thread.currentThread().setContextClassLoader(savedThreadLoader);
		}

		return null;
	}

	/**
	 * Creates the manager if needed and returns the domain it reports; any failure, including a
	 * domain or server mismatch from createTarget, becomes a connection error.
	 */
	public String getDomainName() throws CoreException {
		ClassLoader savedThreadLoader = Thread.currentThread()
				.getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		NullProgressMonitor monitor = new NullProgressMonitor();
		try {
			WebLogicDeploymentManager manager = getDeploymentManager(monitor);
			if (manager == null) {

				return ""; //$NON-NLS-1$

			}
			return manager.getDomain();

		} catch (Exception te) {
			String msg = CorePlugin.getString("errorValidateConnection2", new Object[0]); //$NON-NLS-1$
			throw new CoreException(CorePlugin.createErrorStatus(msg, te));
		} finally {
			Thread.currentThread().setContextClassLoader(savedThreadLoader);
		}

	}

	/**
	 * Returns the names of every target the manager reports, read fresh instead of from the cache
	 * and without the deployment target filter.
	 */
	public String[] getTargetNames() throws CoreException {
		ClassLoader savedThreadLoader = Thread.currentThread()
				.getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		NullProgressMonitor monitor = new NullProgressMonitor();
		try {
			WebLogicDeploymentManager manager = getDeploymentManager(monitor);
			if (manager == null) {
				return new String[] {};
			}
			Target[] targets = manager.getTargets();
			String[] ret = new String[targets.length];
			for (int i = 0; i < targets.length; i++) {
				ret[i] = targets[i].getName();
			}
			return ret;
		} catch (Exception te) {
			String msg = CorePlugin.getString("errorValidateConnection2", new Object[0]); //$NON-NLS-1$
			throw new CoreException(CorePlugin.createErrorStatus(msg, te));
		} finally {
			Thread.currentThread().setContextClassLoader(savedThreadLoader);
		}

	}

	/**
	 * Lazily runs initialize with the stored server; when that server is null, initialize only
	 * logs and this still returns null.
	 */
	public IWlsJMXHelper getWlsJMXHelper() {
		if (wlsJMXHelper == null) {
			initialize(weblogicServer);
		}

		return wlsJMXHelper;
	}

	public WeblogicServer getWeblogicServer() {
		return weblogicServer;
	}

	/**
	 * <li>read security configuration from the domain in domainDir; <li>
	 * encrypt property 'value'; <li>return the result.
	 * 
	 * @param domainDir
	 * @param value
	 * @return the encrypted value, or null if domainDir does not exist
	 */
	public String encrypt(File domainDir, String value) {
		if (!domainDir.exists())
			return null;

		// The encryption service is built from the domain directory on every call, so values are
		// encrypted with the domain's own secret.
		EncryptionService encryptSvc = SerializedSystemIni
				.getEncryptionService(domainDir.getAbsolutePath());
		ClearOrEncryptedService cs = new ClearOrEncryptedService(encryptSvc);
		return cs.encrypt(value);
	}

	/**
	 * Inverse of encrypt with the same domain service; the credential lookups use it for the
	 * boot.properties values.
	 */
	public String decrypt(File domainDir, String value) {
		if (!domainDir.exists())
			return null;

		EncryptionService encryptSvc = SerializedSystemIni
				.getEncryptionService(domainDir.getAbsolutePath());
		ClearOrEncryptedService cs = new ClearOrEncryptedService(encryptSvc);
		return cs.decrypt(value);
	}

	/**
	 * Reads the shared libraries through JMX, so it needs a completed initialize.
	 */
	public List<LibraryModule> getLibraryModules() {
		return wlsJMXHelper.getSharedLibraries();
	}

	/**
	 * Does nothing before initialize; otherwise it refreshes the library registry without progress
	 * reporting.
	 */
	public void refreshSharedLibraryRegistry() {
		if (sharedLibraryHelper != null) {
			sharedLibraryHelper.refreshRegistry(new NullProgressMonitor());
		}
	}

	/**
	 * Lists the library helper's current registry, or returns an empty array before initialize.
	 */
	public LibraryModule[] getSharedLibraries() {
		if (sharedLibraryHelper != null) {
			return sharedLibraryHelper.getRegistry().list();
		} else {
			return new LibraryModule[0];
		}
	}
}
