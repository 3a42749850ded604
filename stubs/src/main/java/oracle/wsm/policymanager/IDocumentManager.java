/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policymanager;

import java.util.Map;

public interface IDocumentManager {
	/** The store's policy documents, by policy name, that the search expression selects. */
	Map<String, String> retrieveDocuments(String searchExpression, Map<String, String> filter)
			throws PolicyManagerException;
}
