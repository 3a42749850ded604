/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policy.model;

import javax.xml.namespace.QName;

public interface IAssertion {
	QName getQName();
}
