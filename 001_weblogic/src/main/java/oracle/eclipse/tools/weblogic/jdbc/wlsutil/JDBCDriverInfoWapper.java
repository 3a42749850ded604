/*
 * Adapts a server JDBCDriverInfo to IJDBCDriverInfo, passing the class name and toString through
 * to it and building URLs with the helper the factory gives for that driver.
 */
package oracle.eclipse.tools.weblogic.jdbc.wlsutil;

import oracle.eclipse.tools.weblogic.jdbc.IJDBCDriverInfo;

import weblogic.jdbc.utils.JDBCDriverInfo;
import weblogic.jdbc.utils.JDBCURLHelperFactory;

/**
 * A server driver info, with the URL its URL helper builds.
 */
public class JDBCDriverInfoWapper implements IJDBCDriverInfo {
	private final JDBCDriverInfo driverInfo;
	private final JDBCURLHelperFactory urlHelperFactory;

	public JDBCDriverInfoWapper(JDBCDriverInfo driverInfo, JDBCURLHelperFactory urlHelperFactory) {
		this.driverInfo = driverInfo;
		this.urlHelperFactory = urlHelperFactory;
	}

	@Override
	public String getDriverClassName() {
		return driverInfo.getDriverClassName();
	}

	@Override
	public String getURL(String host, int port, String database) {
		JDBCURLHelperFactory.JDBCURLHelper helper = urlHelperFactory.getJDBCURLHelper(driverInfo);
		helper.setHostName(host);
		// The helper takes the port as decimal text, for example 1521 becomes "1521"; the URL is
		// read only after host, port and database are all set.
		helper.setPort(String.valueOf(port));
		helper.setDbName(database);
		return helper.getURL();
	}

	@Override
	public String toString() {
		return driverInfo.toString();
	}
}
