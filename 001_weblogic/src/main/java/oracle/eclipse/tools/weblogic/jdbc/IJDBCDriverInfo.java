package oracle.eclipse.tools.weblogic.jdbc;

/**
 * A JDBC driver: its class, and the URL it takes for a host, port and database.
 */
public interface IJDBCDriverInfo {
	String getDriverClassName();

	String getURL(String host, int port, String database);
}
