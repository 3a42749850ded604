/*
 * Classifies a server module by the id of its module type, not by its project's facets.
 */
package oracle.eclipse.tools.weblogic.server.internal.util;

import org.eclipse.wst.server.core.IModule;

/**
 * Module types.
 */
public class ModuleUtil {

	public static boolean isEJBModule(IModule module) {
		return "jst.ejb".equals(module.getModuleType().getId()); //$NON-NLS-1$
	}
}
