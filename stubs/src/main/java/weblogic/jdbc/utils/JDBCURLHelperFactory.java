/* Working replacement of the application server's JDBC driver catalogue library (outside code), with the members this plug-in calls. */
package weblogic.jdbc.utils;

/** Makes the URL helpers that fill a driver's URL template. */
public class JDBCURLHelperFactory {

	public static JDBCURLHelperFactory newInstance() {
		return new JDBCURLHelperFactory();
	}

	public JDBCURLHelper getJDBCURLHelper(JDBCDriverInfo info) {
		return new JDBCURLHelper(info.getURLTemplate());
	}

	/** Fills a URL template with a host, port and database. */
	public static class JDBCURLHelper {
		private final String template;
		private String host = "";
		private String port = "";
		private String dbName = "";

		JDBCURLHelper(String template) {
			this.template = template;
		}

		public void setHostName(String host) {
			this.host = host;
		}

		public void setPort(String port) {
			this.port = port;
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public String getURL() {
			return template.replace("{host}", host).replace("{port}", port).replace("{database}", dbName);
		}
	}
}
