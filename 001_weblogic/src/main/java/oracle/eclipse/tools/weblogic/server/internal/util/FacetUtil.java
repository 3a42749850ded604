/*
 * Maps a workspace project's Java EE facets to a module archive extension and a web check, reading
 * the facets through ProjectFacetsManager on every call and keeping no state of its own.
 */
package oracle.eclipse.tools.weblogic.server.internal.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.server.core.IModule;

/**
 * The Java EE facets of projects.
 */
public class FacetUtil {
	/**
	 * The facet handles are looked up once, when the class loads, and are then shared by both
	 * methods.
	 */
	public static final IProjectFacet FACET_JST_WEB = ProjectFacetsManager.getProjectFacet("jst.web"); //$NON-NLS-1$
	public static final IProjectFacet FACET_JST_EJB = ProjectFacetsManager.getProjectFacet("jst.ejb"); //$NON-NLS-1$
	/**
	 * The connector facet is held under the RAR name and maps to .rar below.
	 */
	public static final IProjectFacet FACET_JST_RAR = ProjectFacetsManager.getProjectFacet("jst.connector"); //$NON-NLS-1$
	public static final IProjectFacet FACET_JST_EAR = ProjectFacetsManager.getProjectFacet("jst.ear"); //$NON-NLS-1$

	/** The archive extension of the project's module: .ear, .war, .jar or .rar; empty for others. */
	public static String getResourceExtension(IProject project) throws CoreException {
		IFacetedProject facets = ProjectFacetsManager.create(project);
		// The checks run in the order EAR, web, EJB, connector, so a project with both web and EJB
		// facets gets .war.
		if (facets.hasProjectFacet(FACET_JST_EAR)) {
			return ".ear"; //$NON-NLS-1$
		} else if (facets.hasProjectFacet(FACET_JST_WEB)) {
			return ".war"; //$NON-NLS-1$
		} else if (facets.hasProjectFacet(FACET_JST_EJB)) {
			return ".jar"; //$NON-NLS-1$
		} else if (facets.hasProjectFacet(FACET_JST_RAR)) {
			return ".rar"; //$NON-NLS-1$
		}
		// A project with none of the four facets gets the empty string, not null.
		return ""; //$NON-NLS-1$
	}

	public static boolean hasWebFacet(IModule module) throws CoreException {
		// Looks only at the web facet of the module's project, so an EAR that contains a web
		// module answers false.
		return ProjectFacetsManager.create(module.getProject()).hasProjectFacet(FACET_JST_WEB);
	}
}
