/* Stand-in for the application server's administration server (a host program, not rebuilt): a plain program that lets this plug-in's code run. */
package weblogic.server;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.enterprise.deploy.shared.ModuleType;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilderFactory;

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
			try {
				for (String tag : new String[] { "web-uri", "ejb", "connector", "java" }) {
					NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(descriptor)
							.getElementsByTagName(tag);
					for (int i = 0; i < nodes.getLength(); i++) {
						modules.add(nodes.item(i).getTextContent().trim());
					}
				}
			} catch (Exception e) {
				throw new IllegalStateException("Cannot read " + descriptor + ": " + e.getMessage(), e);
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
