/* Stand-in for the IDE host (faceted project framework): plain replacement reading a project's facet settings file, with the members this plug-in calls. */
package org.eclipse.wst.common.project.facet.core;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.NodeList;

public class ProjectFacetsManager {
	/** The facet settings file of a project, listing its installed facets. */
	public static final String SETTINGS_FILE = ".settings/org.eclipse.wst.common.project.facet.core.xml";

	public static IProjectFacet getProjectFacet(String id) {
		return () -> id;
	}

	/** Reads the installed facets of the project: installed elements with a facet attribute. */
	public static IFacetedProject create(IProject project) throws CoreException {
		File settings = new File(project.getLocation().toFile(), SETTINGS_FILE);
		Set<String> ids = new HashSet<>();
		if (settings.isFile()) {
			try {
				NodeList installed = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(settings)
						.getElementsByTagName("installed");
				for (int i = 0; i < installed.getLength(); i++) {
					ids.add(((org.w3c.dom.Element) installed.item(i)).getAttribute("facet"));
				}
			} catch (Exception e) {
				throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.wst.common.project.facet.core",
						"Cannot read " + settings, e));
			}
		}
		return facet -> ids.contains(facet.getId());
	}
}
