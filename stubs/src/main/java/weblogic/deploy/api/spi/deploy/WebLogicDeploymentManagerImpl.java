/* Working replacement of the application server's deployment client library (outside code), with the members this plug-in calls. */
package weblogic.deploy.api.spi.deploy;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javax.enterprise.deploy.model.DeployableObject;
import javax.enterprise.deploy.shared.CommandType;
import javax.enterprise.deploy.shared.DConfigBeanVersionType;
import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.spi.DeploymentConfiguration;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.enterprise.deploy.spi.status.ProgressObject;
import javax.management.JMX;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;

import weblogic.deploy.api.spi.DeploymentOptions;
import weblogic.deploy.api.spi.WebLogicDeploymentManager;
import weblogic.deploy.api.spi.WebLogicTarget;
import weblogic.deploy.api.spi.WebLogicTargetModuleID;
import weblogic.deploy.api.spi.status.DeploymentTask;
import weblogic.server.DeploymentService;

/**
 * A deployment manager connected to the administration server, whose deployment service does
 * each command. Members nobody calls throw UnsupportedOperationException.
 */
public class WebLogicDeploymentManagerImpl implements WebLogicDeploymentManager {
	private final JMXConnector connector;
	private final DeploymentService service;
	private boolean uploads;

	public WebLogicDeploymentManagerImpl(JMXConnector connector, boolean uploads) throws Exception {
		this.connector = connector;
		this.service = JMX.newMBeanProxy(connector.getMBeanServerConnection(),
				new ObjectName("com.bea:Name=DeploymentService,Type=DeploymentService"), DeploymentService.class);
		this.uploads = uploads;
	}

	public String getDomain() {
		return service.getDomain();
	}

	public void enableFileUploads() {
		uploads = true;
	}

	public Target[] getTargets() {
		String[] names = service.getTargetNames();
		Target[] targets = new Target[names.length];
		for (int i = 0; i < names.length; i++) {
			targets[i] = new WebLogicTarget(names[i]);
		}
		return targets;
	}

	/** The deployments of a type on the targets, named so unless the name is null. */
	public TargetModuleID[] getAvailableModules(ModuleType type, Target[] targets, String name) {
		Map<String, Target> byName = new HashMap<>();
		for (Target t : targets) {
			if (t != null) {
				byName.put(t.getName(), t);
			}
		}
		String[][] rows = service.list(type.getValue(), byName.keySet().toArray(new String[0]), name);
		TargetModuleID[] ids = new TargetModuleID[rows.length];
		for (int i = 0; i < rows.length; i++) {
			ids[i] = new WebLogicTargetModuleID(byName.get(rows[i][1]), rows[i][0], null);
		}
		return ids;
	}

	public TargetModuleID[] getAvailableModules(ModuleType type, Target[] targets) {
		return getAvailableModules(type, targets, null);
	}

	public TargetModuleID createTargetModuleID(TargetModuleID parent, String module, ModuleType type) {
		return new WebLogicTargetModuleID(parent.getTarget(), module, parent);
	}

	public ProgressObject distribute(Target[] targets, File source, File plan, DeploymentOptions options) {
		return new DeploymentTask(CommandType.DISTRIBUTE, () -> distributeNow(targets, source, plan, options));
	}

	public ProgressObject distribute(Target[] targets, File source, File plan) {
		return distribute(targets, source, plan, null);
	}

	public ProgressObject deploy(Target[] targets, File source, File plan, DeploymentOptions options) {
		return new DeploymentTask(CommandType.START, () -> {
			TargetModuleID[] ids = distributeNow(targets, source, plan, options);
			service.start(ids[0].getModuleID(), names(ids));
			return ids;
		});
	}

	private TargetModuleID[] distributeNow(Target[] targets, File source, File plan, DeploymentOptions options)
			throws Exception {
		String[] names = new String[targets.length];
		for (int i = 0; i < targets.length; i++) {
			names[i] = targets[i].getName();
		}
		String name = service.distribute(options == null ? null : options.getName(), path(source, options),
				plan == null ? null : plan.getAbsolutePath(), names, options != null && options.isLibrary());
		TargetModuleID[] ids = new TargetModuleID[targets.length];
		for (int i = 0; i < targets.length; i++) {
			ids[i] = new WebLogicTargetModuleID(targets[i], name, null);
		}
		return ids;
	}

	/** The source's path, on the server after uploading it when uploads are enabled. */
	private String path(File source, DeploymentOptions options) throws Exception {
		if (source == null || !uploads || !source.exists()) {
			return source == null ? null : source.getAbsolutePath();
		}
		Map<String, byte[]> files = new HashMap<>();
		Path root = source.isFile() ? source.getParentFile().toPath() : source.toPath();
		try (Stream<Path> walk = Files.walk(source.toPath())) {
			for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
				files.put(root.relativize(p).toString(), Files.readAllBytes(p));
			}
		}
		String dir = service.upload(options != null && options.getName() != null ? options.getName()
				: source.getName(), files);
		return source.isFile() ? new File(dir, source.getName()).getPath() : dir;
	}

	public ProgressObject start(TargetModuleID[] ids) {
		return new DeploymentTask(CommandType.START, () -> {
			service.start(ids[0].getModuleID(), names(ids));
			return ids;
		});
	}

	public ProgressObject stop(TargetModuleID[] ids) {
		return new DeploymentTask(CommandType.STOP, () -> {
			service.stop(ids[0].getModuleID(), names(ids));
			return ids;
		});
	}

	public ProgressObject redeploy(TargetModuleID[] ids, File source, File plan, DeploymentOptions options) {
		return new DeploymentTask(CommandType.REDEPLOY, () -> {
			for (String[] deployment : deployments(ids)) {
				service.redeploy(deployment[0], deployment[1], path(source, options),
						plan == null ? null : plan.getAbsolutePath());
			}
			return ids;
		});
	}

	public ProgressObject redeploy(TargetModuleID[] ids, File source, File plan) {
		return redeploy(ids, source, plan, null);
	}

	/** {deployment, module or null} of each distinct deployment or module the IDs name. */
	private static List<String[]> deployments(TargetModuleID[] ids) {
		Map<String, String[]> result = new HashMap<>();
		for (TargetModuleID id : ids) {
			TargetModuleID parent = id.getParentTargetModuleID();
			String[] d = parent == null ? new String[] { id.getModuleID(), null }
					: new String[] { parent.getModuleID(), id.getModuleID() };
			result.put(d[0] + "/" + d[1], d);
		}
		return new ArrayList<>(result.values());
	}

	/** Undeploys the IDs, or the deployment the options name from all its targets when none are given. */
	public ProgressObject undeploy(TargetModuleID[] ids, DeploymentOptions options) {
		return new DeploymentTask(CommandType.UNDEPLOY, () -> {
			if (ids.length == 0) {
				service.undeploy(options.getName(), new String[0]);
				return new TargetModuleID[] { new WebLogicTargetModuleID(null, options.getName(), null) };
			}
			service.undeploy(ids[0].getModuleID(), names(ids));
			return ids;
		});
	}

	public ProgressObject undeploy(TargetModuleID[] ids) {
		return undeploy(ids, null);
	}

	private static String[] names(TargetModuleID[] ids) {
		Set<String> names = new LinkedHashSet<>();
		for (TargetModuleID id : ids) {
			names.add(id.getTarget().getName());
		}
		return names.toArray(new String[0]);
	}

	public void release() {
		try {
			connector.close();
		} catch (java.io.IOException e) {
			// the connection is gone already
		}
	}

	public boolean isRedeploySupported() {
		return true;
	}

	public TargetModuleID[] getRunningModules(ModuleType type, Target[] targets) {
		throw new UnsupportedOperationException();
	}

	public TargetModuleID[] getNonRunningModules(ModuleType type, Target[] targets) {
		throw new UnsupportedOperationException();
	}

	public DeploymentConfiguration createConfiguration(DeployableObject object) {
		throw new UnsupportedOperationException();
	}

	public ProgressObject distribute(Target[] targets, InputStream source, InputStream plan) {
		throw new UnsupportedOperationException();
	}

	public ProgressObject distribute(Target[] targets, ModuleType type, InputStream source, InputStream plan) {
		throw new UnsupportedOperationException();
	}

	public ProgressObject redeploy(TargetModuleID[] ids, InputStream source, InputStream plan) {
		throw new UnsupportedOperationException();
	}

	public Locale getDefaultLocale() {
		return Locale.getDefault();
	}

	public Locale getCurrentLocale() {
		return Locale.getDefault();
	}

	/**
	 * This stub throws even for the default locale, which isLocaleSupported accepts; JSR-88 throws
	 * UnsupportedOperationException here only for a locale the provider does not support.
	 */
	public void setLocale(Locale locale) {
		throw new UnsupportedOperationException();
	}

	public Locale[] getSupportedLocales() {
		return new Locale[] { Locale.getDefault() };
	}

	public boolean isLocaleSupported(Locale locale) {
		return Locale.getDefault().equals(locale);
	}

	/**
	 * JSR-88 has this return the bean version the provider supports, but this stub throws instead.
	 */
	public DConfigBeanVersionType getDConfigBeanVersion() {
		throw new UnsupportedOperationException();
	}

	public boolean isDConfigBeanVersionSupported(DConfigBeanVersionType version) {
		return false;
	}

	public void setDConfigBeanVersion(DConfigBeanVersionType version) {
		throw new UnsupportedOperationException();
	}
}
