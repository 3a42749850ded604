package oracle.jdeveloper.webservices.policy;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * URLs of files.
 */
public class URLFactory {

	/** The file URL of a directory, ending in a slash. */
	public static URL newDirURL(String path) {
		String uri = new File(path).getAbsoluteFile().toURI().toString();
		try {
			return new URL(uri.endsWith("/") ? uri : uri + "/"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
