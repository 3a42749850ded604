/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policymanager;

import java.util.List;

public interface IAlgorithmProcessor {
	/**
	 * The documents of the store's client policies compatible with the service policies that
	 * the binding of a WSDL port references.
	 */
	List<String> retrieveCompatibleClientPoliciesByUrl(String wsdlUrl, String serviceQName, String portName)
			throws PolicyManagerException;
}
