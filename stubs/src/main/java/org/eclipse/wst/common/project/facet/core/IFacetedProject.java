/* Stand-in for the IDE host (faceted project framework): plain replacement reading a project's facet settings file, with the members this plug-in calls. */
package org.eclipse.wst.common.project.facet.core;

public interface IFacetedProject {
	boolean hasProjectFacet(IProjectFacet facet);
}
