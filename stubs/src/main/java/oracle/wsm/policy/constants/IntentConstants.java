/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policy.constants;

import javax.xml.namespace.QName;

/** The intents a policy can provide. */
public class IntentConstants {
	public static final String NAMESPACE = "urn:wsm:intent";

	public static class IntentQNames {
		public static final QName ORAWSP_SOAP_JMS = new QName(NAMESPACE, "soap-jms");
	}
}
