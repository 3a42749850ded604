package oracle.eclipse.tools.weblogic;

import oracle.eclipse.tools.weblogic.j2eelib.Version;

/**
 * The version of a server install.
 */
public class WebLogicServerVersion extends Version {

	public static final WebLogicServerVersion VERSION_12_1_2 = new WebLogicServerVersion("12.1.2"); //$NON-NLS-1$

	public WebLogicServerVersion(String text) {
		super(text);
	}
}
