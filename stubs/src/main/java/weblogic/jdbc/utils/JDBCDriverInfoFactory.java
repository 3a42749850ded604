/* Working replacement of the application server's JDBC driver catalogue library (outside code), with the members this plug-in calls. */
package weblogic.jdbc.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The catalogue's drivers by vendor, in the order of the catalogue file. */
public class JDBCDriverInfoFactory {
	final Map<String, List<JDBCDriverInfo>> drivers = new LinkedHashMap<>();

	void add(JDBCDriverInfo info) {
		drivers.computeIfAbsent(info.getVendor(), v -> new ArrayList<>()).add(info);
	}

	public String[] getDBMSVendorNames() {
		return drivers.keySet().toArray(new String[0]);
	}

	/** The vendor's drivers, or null for a vendor the catalogue does not name. */
	public JDBCDriverInfo[] getDriverInfos(String vendor) {
		List<JDBCDriverInfo> list = drivers.get(vendor);
		return list == null ? null : list.toArray(new JDBCDriverInfo[0]);
	}
}
