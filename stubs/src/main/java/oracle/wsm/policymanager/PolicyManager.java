/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policymanager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import oracle.wsm.policy.model.IAssertion;
import oracle.wsm.policy.model.impl.Policy;

/** The document, upgrade and algorithm managers of a policy store. */
class PolicyManager implements IDocumentManager, IUpgradeManager, IAlgorithmProcessor {
	private final PolicyStore store;

	PolicyManager(PolicyStore store) {
		this.store = store;
	}

	/** The store's policies by name; documents that are no policy are left out. */
	static Map<String, Policy> policies(PolicyStore store) throws IOException {
		Map<String, Policy> policies = new LinkedHashMap<>();
		for (String doc : store.getDocuments().values()) {
			try {
				Policy p = new Policy(doc);
				policies.put(p.getPolicyName(), p);
			} catch (Exception e) {
				// not a policy document
			}
		}
		return policies;
	}

	public Map<String, String> retrieveDocuments(String searchExpression, Map<String, String> filter)
			throws PolicyManagerException {
		String[] kv = searchExpression.split("=", 2);
		if (kv.length != 2 || !kv[0].equals("attach-to")) {
			throw new PolicyManagerException("Unknown search expression " + searchExpression);
		}
		Map<String, String> docs = new LinkedHashMap<>();
		try {
			for (Policy p : policies(store).values()) {
				if (p.getAttachTo().contains(kv[1])) {
					docs.put(p.getPolicyName(), p.toXml());
				}
			}
		} catch (IOException e) {
			throw new PolicyManagerException("Cannot read the policy store: " + e.getMessage());
		}
		return docs;
	}

	public boolean isSeeded() throws IOException {
		return store.isSeeded();
	}

	public boolean markAsSeeded(String version) throws IOException {
		return store.markAsSeeded(version);
	}

	public void seedWSMPolicyRepository(Map<String, byte[]> artifactJars) throws IOException {
		store.seed(new LinkedHashMap<>(artifactJars));
	}

	/** Client policies of the category and assertions of a service policy the port's binding references. */
	public List<String> retrieveCompatibleClientPoliciesByUrl(String wsdlUrl, String serviceQName, String portName)
			throws PolicyManagerException {
		List<String> result = new ArrayList<>();
		try {
			WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
			reader.setFeature("javax.wsdl.verbose", false);
			Definition wsdl = reader.readWSDL(wsdlUrl);
			Service service = wsdl.getService(QName.valueOf(serviceQName));
			Port port = service == null ? null : service.getPort(portName);
			if (port == null) {
				throw new PolicyManagerException("The WSDL has no port " + portName + " of service " + serviceQName);
			}
			Map<String, Policy> policies = policies(store);
			for (Object ext : port.getBinding().getExtensibilityElements()) {
				if (ext instanceof UnknownExtensibilityElement
						&& "PolicyReference".equals(((UnknownExtensibilityElement) ext).getElementType().getLocalPart())) {
					Policy service_ = policies.get(((UnknownExtensibilityElement) ext).getElement().getAttribute("URI")
							.replaceFirst("^#", ""));
					for (Policy client : policies.values()) {
						if (service_ != null && client.getAttachTo().contains("ws-client")
								&& Objects.equals(client.getCategory(), service_.getCategory())
								&& assertions(client).equals(assertions(service_)) && !result.contains(client.toXml())) {
							result.add(client.toXml());
						}
					}
				}
			}
		} catch (PolicyManagerException e) {
			throw e;
		} catch (Exception e) {
			throw new PolicyManagerException("Cannot find compatible policies: " + e);
		}
		return result;
	}

	private static Set<QName> assertions(Policy p) {
		Set<QName> names = new HashSet<>();
		for (IAssertion a : p.getAssertions()) {
			names.add(a.getQName());
		}
		return names;
	}
}
