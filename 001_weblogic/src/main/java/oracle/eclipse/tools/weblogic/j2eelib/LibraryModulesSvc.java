package oracle.eclipse.tools.weblogic.j2eelib;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import oracle.eclipse.tools.common.util.logging.LoggingService;

import oracle.eclipse.tools.weblogic.descriptors.WebLogicDescriptorFactory;
import oracle.eclipse.tools.weblogic.server.CorePlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The workstation's own registry of shared libraries, and the library references of projects.
 */
public class LibraryModulesSvc {

	private static final LibraryModuleRegistry REGISTRY = new LibraryModuleRegistry();

	public static LibraryModuleRegistry getRegistry() {
		return REGISTRY;
	}

	/** The workstation's library that the reference matches. */
	public static LibraryModule resolve(LibraryModuleRef ref) throws CoreException {
		try {
			return REGISTRY.resolve(ref);
		} catch (Exception e) {
			throw new CoreException(CorePlugin.createErrorStatus(e.getMessage(), e));
		}
	}

	/**
	 * Adds the shared libraries in a folder to the registry: each directory or .jar, .war or .ear
	 * archive, named and versioned by its manifest.
	 */
	public static void addLibraries(File folder) {
		File[] files = folder.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			Manifest manifest = manifest(files[i]);
			Attributes main = manifest == null ? null : manifest.getMainAttributes();
			if (main != null && main.getValue("Extension-Name") != null) { //$NON-NLS-1$
				REGISTRY.add(new LibraryModule(main.getValue("Extension-Name"), files[i], //$NON-NLS-1$
						version(main, "Specification-Version"), version(main, "Implementation-Version")), //$NON-NLS-1$ //$NON-NLS-2$
						LibraryModuleRegistry.ConflictResolutionStrategyForAdd.REPLACE);
			}
		}
	}

	/** The manifest of a library directory or archive, or null when it has none. */
	private static Manifest manifest(File library) {
		try {
			if (library.isDirectory()) {
				File file = new File(library, JarFile.MANIFEST_NAME);
				if (file.isFile()) {
					try (InputStream in = new FileInputStream(file)) {
						return new Manifest(in);
					}
				}
			} else if (library.getName().matches(".*\\.(jar|war|ear)")) { //$NON-NLS-1$
				try (JarFile jar = new JarFile(library)) {
					return jar.getManifest();
				}
			}
		} catch (IOException e) {
			LoggingService.logException(CorePlugin.PLUGIN_ID, e, "Cannot read the manifest of " + library); //$NON-NLS-1$
		}
		return null;
	}

	private static Version version(Attributes main, String name) {
		String text = main.getValue(name);
		return text == null ? null : new Version(text);
	}

	/**
	 * The library-ref entries of the project's WEB-INF/weblogic.xml, or else of its
	 * META-INF/weblogic-application.xml.
	 */
	public static List<LibraryModuleRef> getDescriptorReferences(IProject project) throws CoreException {
		Document doc = WebLogicDescriptorFactory.read(project, WebLogicDescriptorFactory.WEB_DESCRIPTOR);
		if (doc == null) {
			doc = WebLogicDescriptorFactory.read(project, WebLogicDescriptorFactory.APP_DESCRIPTOR);
		}
		List<LibraryModuleRef> refs = new ArrayList<LibraryModuleRef>();
		NodeList libraryRefs = doc == null ? null : doc.getElementsByTagNameNS("*", "library-ref"); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; libraryRefs != null && i < libraryRefs.getLength(); i++) {
			Element ref = (Element) libraryRefs.item(i);
			String spec = text(ref, "specification-version"); //$NON-NLS-1$
			String impl = text(ref, "implementation-version"); //$NON-NLS-1$
			refs.add(new LibraryModuleRef(text(ref, "library-name"), //$NON-NLS-1$
					spec == null ? null : new Version(spec), impl == null ? null : new Version(impl),
					Boolean.parseBoolean(text(ref, "exact-match")))); //$NON-NLS-1$
		}
		return refs;
	}

	private static String text(Element parent, String name) {
		NodeList nodes = parent.getElementsByTagNameNS("*", name); //$NON-NLS-1$
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}
}
