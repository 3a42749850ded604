/* Stand-in for the IDE host (Eclipse workspace resources): a plain, file-backed replacement with the members this plug-in calls. */
package org.eclipse.core.resources;

public interface IFolder extends IResource {
}
