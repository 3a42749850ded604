package oracle.eclipse.tools.weblogic.j2eelib;

import java.util.ArrayList;
import java.util.List;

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
	 * The library-ref entries of the project's WEB-INF/weblogic.xml, or else of its
	 * META-INF/weblogic-application.xml.
	 */
	public static List<LibraryModuleRef> getDescriptorReferences(IProject project) throws CoreException {
		Document doc = WebLogicDescriptorFactory.read(project, WebLogicDescriptorFactory.WEB_DESCRIPTOR);
		if (doc == null) {
			doc = WebLogicDescriptorFactory.read(project, WebLogicDescriptorFactory.APP_DESCRIPTOR);
		}
		List<LibraryModuleRef> refs = new ArrayList<LibraryModuleRef>();
		NodeList libraryRefs = doc == null ? null : doc.getElementsByTagName("library-ref"); //$NON-NLS-1$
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
		NodeList nodes = parent.getElementsByTagName(name);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}
}
