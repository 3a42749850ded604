/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policy.parser;

import oracle.wsm.policy.model.IPolicy;

public interface IPolicyReader {
	IPolicy parsePolicy(String xml) throws PolicyParseFailedException;
}
