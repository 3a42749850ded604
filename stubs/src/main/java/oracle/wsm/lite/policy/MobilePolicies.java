/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.lite.policy;

import java.util.LinkedHashMap;
import java.util.Map;

/** The policies this library defines for mobile clients, as documents by policy name. */
public class MobilePolicies {

	public static Map<String, String> getSoapPolicies() {
		Map<String, String> policies = new LinkedHashMap<>();
		add(policies, "mobile_wss_username_token_client_policy", "security", "ws-client", "wss-username-token",
				"Sends a user name and password from a mobile client.");
		add(policies, "mobile_wss_saml_token_client_policy", "security", "ws-client", "wss-saml-token",
				"Sends a SAML token from a mobile client.");
		return policies;
	}

	public static Map<String, String> getRestPolicies() {
		Map<String, String> policies = new LinkedHashMap<>();
		add(policies, "mobile_http_basic_auth_client_policy", "security", "rest-client", "http-basic-auth",
				"Sends HTTP basic credentials from a mobile client.");
		return policies;
	}

	private static void add(Map<String, String> policies, String name, String category, String attachTo,
			String assertion, String description) {
		policies.put(name, "<policy name=\"" + name + "\" category=\"" + category + "\" attach-to=\"" + attachTo
				+ "\"><description>" + description + "</description><assertion namespace=\"urn:wsm:security\" name=\""
				+ assertion + "\"/></policy>");
	}
}
