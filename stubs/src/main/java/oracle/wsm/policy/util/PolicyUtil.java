/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policy.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.wsm.policy.model.IAssertion;
import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.ISimpleAssertion;
import oracle.wsm.policy.model.PolicyModelException;
import oracle.wsm.policy.model.impl.Policy;
import oracle.wsm.policy.parser.PolicyParseFailedException;
import oracle.wsm.policy.parser.PolicySerializationFailedException;
import oracle.wsm.policymanager.BeanFactory;

public class PolicyUtil {

	/**
	 * The policies of the names, read from the store the policy manager opened last. With strict,
	 * a name the store lacks fails; otherwise it is left out.
	 */
	public static List<IPolicy> convertStrsToPolicies(List<String> names, boolean strict)
			throws PolicyParseFailedException {
		Map<String, Policy> store;
		try {
			store = BeanFactory.currentPolicies();
		} catch (Exception e) {
			throw new PolicyParseFailedException("No policy store to read: " + e.getMessage(), e);
		}
		List<IPolicy> policies = new ArrayList<>();
		for (String name : names) {
			Policy p = store.get(name);
			if (p != null) {
				policies.add(p);
			} else if (strict) {
				throw new PolicyParseFailedException("The policy store has no policy " + name, null);
			}
		}
		return policies;
	}

	public static String convertPolicyToStr(IPolicy policy) throws PolicySerializationFailedException {
		if (!(policy instanceof Policy)) {
			throw new PolicySerializationFailedException("Cannot serialize " + policy);
		}
		return ((Policy) policy).toXml();
	}

	public static List<ISimpleAssertion> getAllSimpleAndScenarioAssertions(IPolicy policy) throws PolicyModelException {
		List<ISimpleAssertion> list = new ArrayList<>();
		for (IAssertion a : policy.getAssertions()) {
			if (!(a instanceof ISimpleAssertion)) {
				throw new PolicyModelException("Unknown assertion " + a.getQName());
			}
			list.add((ISimpleAssertion) a);
		}
		return list;
	}
}
