package oracle.eclipse.tools.weblogic.descriptors;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.sapphire.Value;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Reads the server descriptors of projects.
 */
public class WebLogicDescriptorFactory {
	/** The application descriptor, in an enterprise application project. */
	public static final String APP_DESCRIPTOR = "EarContent/META-INF/weblogic-application.xml"; //$NON-NLS-1$
	/** The web application descriptor, in a web project. */
	public static final String WEB_DESCRIPTOR = "WebContent/WEB-INF/weblogic.xml"; //$NON-NLS-1$

	/** The project's application descriptor; fast swap is off where it says nothing of it. */
	public static IWebLogicAppDescriptor getAppDescriptor(IProject project) {
		Document doc = read(project, APP_DESCRIPTOR);
		NodeList enabled = doc == null ? null : doc.getElementsByTagNameNS("*", "enabled"); //$NON-NLS-1$ //$NON-NLS-2$
		final boolean on = enabled != null && enabled.getLength() > 0
				&& "fast-swap".equals(enabled.item(0).getParentNode().getLocalName()) //$NON-NLS-1$
				&& Boolean.parseBoolean(enabled.item(0).getTextContent().trim());
		return new IWebLogicAppDescriptor() {
			public IFastSwapSettings getFastSwapSettings() {
				return () -> new Value<Boolean>(on);
			}

			public void dispose() {
			}
		};
	}

	/**
	 * The project's descriptor at the path, read with namespaces so that elements are found by
	 * local name, or null when it has none or it cannot be read.
	 */
	public static Document read(IProject project, String path) {
		File file = new File(project.getLocation().toFile(), path);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			return file.isFile() ? factory.newDocumentBuilder().parse(file) : null;
		} catch (Exception e) {
			return null;
		}
	}
}
