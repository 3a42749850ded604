/* Working replacement of the application server's JDBC driver catalogue library (outside code), with the members this plug-in calls. */
package weblogic.jdbc.utils;

import java.util.List;

/** Finds the GridLink drivers of the catalogue parsed last. */
public class GridLinkHelper {
	private static final GridLinkHelper INSTANCE = new GridLinkHelper();

	public static GridLinkHelper getInstance() {
		return INSTANCE;
	}

	/** The GridLink driver, XA or not; fails when no catalogue was parsed or it has none. */
	public JDBCDriverInfo getJDBCDriverInfo(boolean xa) {
		JDBCDriverInfoFactory factory = JDBCConnectionMetaDataParser.current;
		if (factory != null) {
			for (List<JDBCDriverInfo> drivers : factory.drivers.values()) {
				for (JDBCDriverInfo info : drivers) {
					if (info.isGridLink() && info.isXA() == xa) {
						return info;
					}
				}
			}
		}
		throw new IllegalStateException("No GridLink driver is known");
	}
}
