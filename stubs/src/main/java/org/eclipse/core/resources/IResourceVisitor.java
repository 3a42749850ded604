/* Stand-in for the IDE host (Eclipse workspace resources): a plain, file-backed replacement with the members this plug-in calls. */
package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;

public interface IResourceVisitor {
	boolean visit(IResource resource) throws CoreException;
}
