/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policy.validation.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.IPolicySubject;
import oracle.wsm.policy.model.impl.Policy;
import oracle.wsm.policy.validation.IValidationError;

/** Validates the policies attached to a subject. */
public class PolicySubjectValidatorUtil {

	/**
	 * One error for each reference to no given policy, for each referenced policy whose attach-to
	 * lacks the subject's kind (the resource pattern's type, such as ws-service), and for each
	 * category that more than one referenced policy belongs to.
	 */
	public static List<IValidationError> validate(IPolicySubject subject, List<IPolicyReference> references,
			List<IPolicy> policies) {
		List<IValidationError> errors = new ArrayList<>();
		Map<String, List<String>> byCategory = new LinkedHashMap<>();
		for (IPolicyReference ref : references) {
			IPolicy policy = null;
			for (IPolicy p : policies) {
				if (p.getPolicyName().equals(ref.getURI())) {
					policy = p;
				}
			}
			if (policy == null) {
				String msg = "The reference to " + ref.getURI() + " names no given policy";
				errors.add(() -> msg);
			} else {
				String kind = subject.getResourcePattern().replaceFirst(":.*", "");
				if (!((Policy) policy).getAttachTo().contains(kind)) {
					String msg = "Policy " + policy.getPolicyName() + " cannot be attached to a " + kind;
					errors.add(() -> msg);
				}
				byCategory.computeIfAbsent(policy.getCategory(), c -> new ArrayList<>()).add(policy.getPolicyName());
			}
		}
		byCategory.forEach((category, names) -> {
			if (names.size() > 1) {
				String msg = "Policies " + names + " of category " + category + " cannot all be attached to "
						+ subject.getResourcePattern();
				errors.add(() -> msg);
			}
		});
		return errors;
	}
}
