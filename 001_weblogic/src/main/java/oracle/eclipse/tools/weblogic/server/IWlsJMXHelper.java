/*
 * Questions a domain answers over JMX: a domain attribute by name, and its servers as strings, its
 * application deployments and its shared libraries.
 */
package oracle.eclipse.tools.weblogic.server;

import java.util.List;

import oracle.eclipse.tools.weblogic.j2eelib.ApplicationModule;
import oracle.eclipse.tools.weblogic.j2eelib.LibraryModule;

/**
 * Queries a domain over JMX.
 */
public interface IWlsJMXHelper {
	String getDomainAttribute(String attrName);

	List<String> getServers();

	List<ApplicationModule> getAppDeployments();

	List<LibraryModule> getSharedLibraries();
}
