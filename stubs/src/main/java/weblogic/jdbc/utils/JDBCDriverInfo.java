/* Working replacement of the application server's JDBC driver catalogue library (outside code), with the members this plug-in calls. */
package weblogic.jdbc.utils;

/** A JDBC driver of the catalogue: its class, its URL template and whether it is XA or GridLink. */
public class JDBCDriverInfo {
	private final String vendor;
	private final String description;
	private final String driverClassName;
	private final String urlTemplate;
	private final boolean xa;
	private final boolean gridLink;

	JDBCDriverInfo(String vendor, String description, String driverClassName, String urlTemplate, boolean xa,
			boolean gridLink) {
		this.vendor = vendor;
		this.description = description;
		this.driverClassName = driverClassName;
		this.urlTemplate = urlTemplate;
		this.xa = xa;
		this.gridLink = gridLink;
	}

	public String getVendor() {
		return vendor;
	}

	public String getDriverClassName() {
		return driverClassName;
	}

	/** The URL with {host}, {port} and {database} in place of the connection's values. */
	public String getURLTemplate() {
		return urlTemplate;
	}

	public boolean isXA() {
		return xa;
	}

	boolean isGridLink() {
		return gridLink;
	}

	@Override
	public String toString() {
		return description;
	}
}
