package oracle.eclipse.tools.weblogic;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/**
 * SSL settings for connections to a server.
 */
public class WebLogicServerUtil {

	/**
	 * Trusts the certificates of the given trust store, when there is one, and accepts the
	 * admin host's name beside the names the current verifier accepts.
	 */
	public static void setSSLKeyStoreAndHostnameVerifier(String trustStore, final String adminHost) {
		if (trustStore != null && trustStore.length() > 0) {
			System.setProperty("javax.net.ssl.trustStore", trustStore); //$NON-NLS-1$
		}
		final HostnameVerifier current = HttpsURLConnection.getDefaultHostnameVerifier();
		HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> host.equalsIgnoreCase(adminHost)
				|| current.verify(host, session));
	}
}
