package oracle.eclipse.tools.weblogic;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponentVersion;

/**
 * The server runtime component, whose version an install states in its .product.properties.
 */
public class WlsRuntimeComponentType {

	static final String PRODUCT_PROPERTIES = ".product.properties"; //$NON-NLS-1$

	/**
	 * The install's version as major.minor.micro, for example 12.2.1 for an install of
	 * 12.2.1.4.0, or a version whose string is null when the install states none.
	 */
	public static IRuntimeComponentVersion detectVersion(File wlsHome) {
		String full = readVersion(wlsHome);
		if (full == null) {
			return () -> null;
		}
		String[] parts = full.split("\\."); //$NON-NLS-1$
		StringBuilder version = new StringBuilder(parts[0]);
		for (int i = 1; i < Math.min(3, parts.length); i++) {
			version.append('.').append(parts[i]);
		}
		final String versionString = version.toString();
		return () -> versionString;
	}

	static String readVersion(File wlsHome) {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(new File(wlsHome, PRODUCT_PROPERTIES))) {
			props.load(in);
		} catch (Exception e) {
			return null;
		}
		return props.getProperty("WLS_PRODUCT_VERSION"); //$NON-NLS-1$
	}
}
