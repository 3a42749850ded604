/* Working replacement of the application server's deployment client library (outside code), with the members this plug-in calls. */
package weblogic.deploy.api.shared;

import javax.enterprise.deploy.shared.ModuleType;

/** The module types of the server: the JSR-88 ones, and one for modules of no known type. */
public class WebLogicModuleType extends ModuleType {
	public static final WebLogicModuleType UNKNOWN = new WebLogicModuleType(5);

	private static final ModuleType[] TABLE = { ModuleType.EAR, ModuleType.EJB, ModuleType.CAR, ModuleType.RAR,
			ModuleType.WAR, UNKNOWN };

	protected WebLogicModuleType(int value) {
		super(value);
	}

	@Override
	public ModuleType[] getEnumValueTable() {
		return TABLE.clone();
	}

	@Override
	protected String[] getStringTable() {
		return new String[] { "ear", "ejb", "car", "rar", "war", "unknown" };
	}
}
