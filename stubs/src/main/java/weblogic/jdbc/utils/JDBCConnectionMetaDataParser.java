/* Working replacement of the application server's JDBC driver catalogue library (outside code), with the members this plug-in calls. */
package weblogic.jdbc.utils;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parses an install's driver catalogue, server/lib/jdbcdrivers.xml: vendor elements with a name,
 * holding driver elements with description, class, url, and the xa and grid-link flags.
 */
public class JDBCConnectionMetaDataParser {
	/** The catalogue parsed last, which the GridLink helper reads. */
	static volatile JDBCDriverInfoFactory current;

	private final JDBCDriverInfoFactory factory = new JDBCDriverInfoFactory();

	public JDBCConnectionMetaDataParser(String path) throws Exception {
		NodeList vendors = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path))
				.getElementsByTagName("vendor");
		for (int i = 0; i < vendors.getLength(); i++) {
			Element vendor = (Element) vendors.item(i);
			NodeList drivers = vendor.getElementsByTagName("driver");
			for (int j = 0; j < drivers.getLength(); j++) {
				Element d = (Element) drivers.item(j);
				factory.add(new JDBCDriverInfo(vendor.getAttribute("name"), d.getAttribute("description"),
						d.getAttribute("class"), d.getAttribute("url"), Boolean.parseBoolean(d.getAttribute("xa")),
						Boolean.parseBoolean(d.getAttribute("grid-link"))));
			}
		}
		current = factory;
	}

	public JDBCDriverInfoFactory getJDBCDriverInfoFactory() {
		return factory;
	}
}
