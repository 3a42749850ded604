/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policy.model;

import java.util.List;
import java.util.Locale;

public interface IPolicy {
	String getPolicyName();

	String getPolicyId();

	String getCategory();

	List<String> getSubCategories();

	/** The description in the locale's language, or else the one of no language. */
	String getDescription(Locale locale);

	List<IAssertion> getAssertions();
}
