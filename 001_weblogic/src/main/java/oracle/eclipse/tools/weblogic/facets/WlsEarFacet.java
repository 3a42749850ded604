package oracle.eclipse.tools.weblogic.facets;

import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * The facet of enterprise application projects that target the server.
 */
public class WlsEarFacet {
	public static final IProjectFacet FACET = ProjectFacetsManager.getProjectFacet("wls.ear"); //$NON-NLS-1$
}
