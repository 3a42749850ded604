/*
 * Reads the WebLogic JDBC driver configuration from server/lib/jdbcdrivers.xml under an
 * installation directory and answers vendor and driver lookups from it. Each public method is
 * synchronized and sets the thread context class loader to this class's loader. It then calls
 * initJDBC, which parses the file at most once, and restores the caller's loader in finally.
 * initJDBC keeps three things: the parsed driver factory, a URL helper factory and a map from
 * vendor to drivers. getDriverInfo and getGridLinkDriverInfo wrap the driver they find together
 * with that URL helper factory. Failures are logged or ignored and end in a null result.
 */
package oracle.eclipse.tools.weblogic.jdbc.wlsutil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.weblogic.internal.WlsCorePlugin;
import oracle.eclipse.tools.weblogic.jdbc.IJDBCDbInfoFactory;
import oracle.eclipse.tools.weblogic.jdbc.IJDBCDriverInfo;

import weblogic.jdbc.utils.JDBCConnectionMetaDataParser;
import weblogic.jdbc.utils.JDBCDriverInfo;
import weblogic.jdbc.utils.JDBCDriverInfoFactory;
import weblogic.jdbc.utils.JDBCURLHelperFactory;

/**
 * Facade class for WebLogic JDBC driver infos.
 * 
 */
@SuppressWarnings({ "restriction", "unchecked", })
public class JDBCDbInfoFactoryImpl implements IJDBCDbInfoFactory {

	/**
	 * weblogic home installation directory, the JDBC driver configuration is read from
	 * server/lib/jdbcdrivers.xml below it.
	 */
	private File wlsRuntimePath;

	// Null until a parse succeeds. It stays null when the path is null, when the parser yields no
	// factory or when parsing throws, so every later public call retries initJDBC.
	private JDBCDriverInfoFactory dbInfoFactory;

	private JDBCURLHelperFactory urlHelperFactory = null;

	// Filled by initJDBC from the parsed factory, one list per vendor name. getDriverInfo reads
	// from this map, while getDriverInfos asks the factory directly.
	private Map<String, List<JDBCDriverInfo>> driverMap = new HashMap<String, List< JDBCDriverInfo>>();

	public JDBCDbInfoFactoryImpl(File wlsRuntimePath) {
		this.wlsRuntimePath = wlsRuntimePath;
	}

	// Does nothing once dbInfoFactory is set. On any exception it logs the error and resets
	// dbInfoFactory to null, so the next call parses again instead of using a half-built state.
	private void initJDBC() {
		if (this.dbInfoFactory == null) {
			try {
				if (wlsRuntimePath != null) {
					String jdbcConfigPath = getJDBCConfigFilePath();
					JDBCConnectionMetaDataParser parser = new JDBCConnectionMetaDataParser(jdbcConfigPath);
					this.urlHelperFactory = JDBCURLHelperFactory.newInstance();
					this.dbInfoFactory = parser.getJDBCDriverInfoFactory();
					if (dbInfoFactory != null) {
						String[] dbs = dbInfoFactory.getDBMSVendorNames();
						for (String db : dbs) {
							List<JDBCDriverInfo> driverInfoList = new ArrayList<JDBCDriverInfo>();
							JDBCDriverInfo[] driverInfos = dbInfoFactory.getDriverInfos(db);
							for (JDBCDriverInfo driverInfo : driverInfos) {
								driverInfoList.add(driverInfo);
							}
							driverMap.put(db, driverInfoList);
						}
					}	
				}
			} catch (Exception e) {
				LoggingService.logException(WlsCorePlugin.getInstance(), e);
				this.dbInfoFactory = null;
			}
		}
	}

	@Override
	public synchronized String[] getDBMSVendorNames() {
		// Stays null when no factory could be built from the configuration.
		String[] dbVendors = null;

		// set appropriate class loader for the weblogic classes
		ClassLoader savedThreadLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		try {
			initJDBC();
			if (dbInfoFactory != null) {
				dbVendors = dbInfoFactory.getDBMSVendorNames();
			}

		} finally {
			// Runs even if initJDBC or the factory throws, so the caller's context loader is
			// always put back.
			Thread.currentThread().setContextClassLoader(savedThreadLoader);
		}
		return dbVendors;
	}

	@Override
	public synchronized String[] getDriverInfos(String db) {
		String[] driverInfoArr = null;

		// set appropriate class loader for the weblogic classes
		ClassLoader savedThreadLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		try {
			initJDBC();
			if (dbInfoFactory != null) {
				// Each driver is reported by its toString text. getDriverInfo later matches
				// driverName against the same text, so these strings can be passed back to it. A
				// null array leaves the result null.
				JDBCDriverInfo[] driverInfos = dbInfoFactory.getDriverInfos(db);
				
				if (driverInfos != null) {
					driverInfoArr = new String[driverInfos.length];
					for (int i =0; i < driverInfos.length; i++) {
						JDBCDriverInfo driverInfo = driverInfos[i];
						driverInfoArr[i]= driverInfo.toString();
					}
				}
			}

		} catch (Exception e) {
			LoggingService.logException(WlsCorePlugin.getInstance(), e);
		} finally {
			Thread.currentThread().setContextClassLoader(savedThreadLoader);
		}
		return driverInfoArr;
	}

	@Override
	public synchronized IJDBCDriverInfo getDriverInfo(String db, String driverName) {
		// set appropriate class loader for the weblogic classes
		ClassLoader savedThreadLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		try {
			initJDBC();
			if (dbInfoFactory != null) {
				// The vendor lookup is an exact map key, but the driver match ignores case. For
				// example, driverName "ABC" matches a driver whose text is "abc". The first match
				// wins, and an unknown vendor or no match returns null.
				List<JDBCDriverInfo> driverInfoList = driverMap.get(db);
				if (driverInfoList != null) {
					for (JDBCDriverInfo driverInfo : driverInfoList) {
						String driverDescription = driverInfo.toString();
						if (driverDescription.equalsIgnoreCase(driverName)) {
							JDBCDriverInfoWapper driverWrapper = new JDBCDriverInfoWapper(driverInfo, urlHelperFactory);
							return driverWrapper;
						}
					}
				}
			}
		} catch (Exception e) {
			LoggingService.logException(WlsCorePlugin.getInstance(), e);
		} finally {
			Thread.currentThread().setContextClassLoader(savedThreadLoader);
		}
		return null;
	}

	@Override
	public synchronized IJDBCDriverInfo getGridLinkDriverInfo(boolean xa) {
		// set appropriate class loader for the weblogic classes
		ClassLoader savedThreadLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		try {
			initJDBC();
			// GridLinkHelper is found by name, and a ClassNotFoundException ends in null.
			// getInstance is called with no arguments, and getJDBCDriverInfo receives xa.
			// urlHelperFactory may still be null here if initJDBC could not build it.
			Class gridLinkHelperClass = Class.forName("weblogic.jdbc.utils.GridLinkHelper");
			Method getInstanceMethod = gridLinkHelperClass.getMethod("getInstance", (Class[])null);
			Method getDriverMethod = gridLinkHelperClass.getMethod("getJDBCDriverInfo", boolean.class);
			Object gridLinkHelperObj = getInstanceMethod.invoke(gridLinkHelperClass, (Object[]) null);
			Object driverInfoObj = getDriverMethod.invoke(gridLinkHelperObj, xa);
			JDBCDriverInfoWapper driverWrapper = new JDBCDriverInfoWapper((JDBCDriverInfo) driverInfoObj, urlHelperFactory);
			return driverWrapper;
		} catch (ClassNotFoundException cnfe) {
			// ignore, GridLinkHelper is not available
		} catch (Exception e) {
			// ignore, grid link driver info could not be obtained
		} finally {
			Thread.currentThread().setContextClassLoader(savedThreadLoader);			
		}	
		return null;
	}

	/**
	 * Helper method to get full path for jdbcdrivers.xml
	 */
	private String getJDBCConfigFilePath() {
		// For a home directory "wl" this yields wl/server/lib/jdbcdrivers.xml, using the platform
		// separator.
		StringBuilder temp = new StringBuilder(wlsRuntimePath.getAbsolutePath());
		temp.append(File.separator);
		temp.append("server").append(File.separator);
		temp.append("lib").append(File.separator);
		temp.append("jdbcdrivers.xml");
		return temp.toString();
	}
}
