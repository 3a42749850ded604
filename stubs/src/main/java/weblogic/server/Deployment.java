/* Stand-in for the application server's administration server (a host program, not rebuilt): a plain program that lets this plug-in's code run. */
package weblogic.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.enterprise.deploy.shared.ModuleType;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/** An application or library deployed to a domain, by name, source and targets. */
class Deployment {
	final String name;
	File source;
	final boolean library;
	final Set<String> targets = new LinkedHashSet<>();

	Deployment(String name, File source, boolean library) {
		this.name = name;
		this.source = source;
		this.library = library;
	}

	/** The module type of the source: an enterprise, web or resource adapter archive, or EJBs. */
	ModuleType type() {
		String n = source.getName();
		if (n.endsWith(".ear") || new File(source, "META-INF/application.xml").exists()) {
			return ModuleType.EAR;
		}
		if (n.endsWith(".war") || new File(source, "WEB-INF").isDirectory()) {
			return ModuleType.WAR;
		}
		if (n.endsWith(".rar") || new File(source, "META-INF/ra.xml").exists()) {
			return ModuleType.RAR;
		}
		return ModuleType.EJB;
	}

	/** The module URIs that an exploded enterprise application's application.xml names. */
	List<String> modules() {
		List<String> modules = new ArrayList<>();
		File descriptor = new File(source, "META-INF/application.xml");
		if (descriptor.isFile()) {
			Document doc = parse(descriptor);
			for (String tag : new String[] { "web-uri", "ejb", "connector", "java" }) {
				NodeList nodes = doc.getElementsByTagName(tag);
				for (int i = 0; i < nodes.getLength(); i++) {
					modules.add(nodes.item(i).getTextContent().trim());
				}
			}
		}
		return modules;
	}

	/** Whether the application has the module, named by its URI with or without the extension. */
	boolean hasModule(String module) {
		for (String uri : modules()) {
			if (uri.equals(module) || uri.replaceFirst("\\.[a-z]+$", "").equals(module)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A module of the application by its URI: in the application's directory, or else where its
	 * split-directory mapping (.beabuild.txt, lines "path = uri") puts it; null when it is in
	 * neither.
	 */
	File moduleSource(String uri) {
		File inApp = new File(source, uri);
		File mapping = new File(source, ".beabuild.txt");
		if (inApp.exists()) {
			return inApp;
		}
		if (!mapping.isFile()) {
			return null;
		}
		try {
			for (String line : Files.readAllLines(mapping.toPath())) {
				int eq = line.lastIndexOf('=');
				if (eq > 0 && line.substring(eq + 1).trim().equals(uri)) {
					File mapped = new File(line.substring(0, eq).trim());
					return mapped.exists() ? mapped : null;
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + mapping + ": " + e.getMessage(), e);
		}
		return null;
	}

	/** Whether the application's own descriptor enables fast swap, its elements read by local name. */
	boolean fastSwapEnabled() {
		File descriptor = new File(source, type() == ModuleType.EAR ? "META-INF/weblogic-application.xml"
				: "WEB-INF/weblogic.xml");
		if (!descriptor.isFile()) {
			return false;
		}
		NodeList enabled = parse(descriptor).getElementsByTagNameNS("*", "enabled");
		for (int i = 0; i < enabled.getLength(); i++) {
			if ("fast-swap".equals(enabled.item(i).getParentNode().getLocalName())
					&& Boolean.parseBoolean(enabled.item(i).getTextContent().trim())) {
				return true;
			}
		}
		return false;
	}

	/** A descriptor of the application, parsed with namespaces. */
	private static Document parse(File descriptor) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(descriptor);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read " + descriptor + ": " + e.getMessage(), e);
		}
	}

	ObjectName objectName(AdminServer server) {
		return server.name(library ? "Library" : "AppDeployment", name);
	}

	Bean bean(AdminServer server) {
		int hash = name.indexOf('#');
		return new Bean().attr("Name", () -> name).attr("ModuleType", () -> type().toString())
				.attr("Targets", () -> targets.stream().map(server::target).toArray(ObjectName[]::new))
				.attr("ApplicationIdentifier", () -> hash > 0 ? name.substring(0, hash) : name)
				.attr("AbsoluteSourcePath", () -> source.getAbsolutePath())
				.attr("VersionIdentifier", () -> hash > 0 ? name.substring(hash + 1) : null)
				.op("fastSwap", p -> server.fastSwap(this, (String) p[0]));
	}
}
