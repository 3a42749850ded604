/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policy.model.impl;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import oracle.wsm.policy.constants.IntentConstants;
import oracle.wsm.policy.model.IAssertion;
import oracle.wsm.policy.model.IAssertionBindings;
import oracle.wsm.policy.model.IConfig;
import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.IProperty;
import oracle.wsm.policy.model.ISimpleAssertion;
import oracle.wsm.policy.parser.PolicyParseFailedException;

/**
 * A policy document: a policy element with name, id, category, attach-to (subject types) and
 * intents attributes, holding description (with a lang attribute or none) and sub-category
 * elements, and assertion elements (namespace and name) of config elements (type) of property
 * elements (name, type, content, default, value; the text is the description).
 */
public class Policy implements IPolicy {
	private final String xml;
	private final Element root;
	private final List<IAssertion> assertions = new ArrayList<>();

	public Policy(String xml) throws PolicyParseFailedException {
		this.xml = xml;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
					.getDocumentElement();
		} catch (Exception e) {
			throw new PolicyParseFailedException("Not a policy document: " + e.getMessage(), e);
		}
		if (!"policy".equals(root.getNodeName()) || root.getAttribute("name").isEmpty()) {
			throw new PolicyParseFailedException("Not a policy document: no named policy element", null);
		}
		for (Element a : children(root, "assertion")) {
			assertions.add(new Assertion(a));
		}
	}

	static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (name.equals(n.getNodeName())) {
				list.add((Element) n);
			}
		}
		return list;
	}

	static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	public String getPolicyName() {
		return root.getAttribute("name");
	}

	public String getPolicyId() {
		return attr(root, "id");
	}

	public String getCategory() {
		return attr(root, "category");
	}

	/** The subject types the policy attaches to, such as ws-service. */
	public List<String> getAttachTo() {
		return Arrays.asList(root.getAttribute("attach-to").trim().split("\\s+"));
	}

	public List<String> getSubCategories() {
		List<String> list = new ArrayList<>();
		for (Element e : children(root, "sub-category")) {
			list.add(e.getTextContent().trim());
		}
		return list;
	}

	public String getDescription(Locale locale) {
		Map<String, String> byLang = new HashMap<>();
		for (Element e : children(root, "description")) {
			byLang.put(e.getAttribute("lang"), e.getTextContent().trim());
		}
		String d = byLang.get(locale.getLanguage());
		return d != null ? d : byLang.get("");
	}

	public List<IAssertion> getAssertions() {
		return Collections.unmodifiableList(assertions);
	}

	/** The intents the policy provides, of the intent namespace. */
	public List<QName> getProvidedIntents() {
		List<QName> intents = new ArrayList<>();
		for (String intent : root.getAttribute("intents").trim().split("\\s+")) {
			if (!intent.isEmpty()) {
				intents.add(new QName(IntentConstants.NAMESPACE, intent));
			}
		}
		return intents;
	}

	/** The document the policy was read from: the policy has no setters, so it is its serialization. */
	public String toXml() {
		return xml;
	}

	static class Assertion implements ISimpleAssertion, IAssertionBindings {
		private final QName qname;
		private final List<IConfig> configs = new ArrayList<>();

		Assertion(Element e) {
			qname = new QName(e.getAttribute("namespace"), e.getAttribute("name"));
			for (Element c : children(e, "config")) {
				configs.add(new Config(c));
			}
		}

		public QName getQName() {
			return qname;
		}

		public IAssertionBindings getBindings() {
			return configs.isEmpty() ? null : this;
		}

		public List<IConfig> getConfigs() {
			return configs;
		}
	}

	static class Config implements IConfig {
		private final List<IProperty> properties = new ArrayList<>();

		Config(Element e) {
			for (Element p : children(e, "property")) {
				properties.add(new Property(p));
			}
		}

		public List<IProperty> getProperties() {
			return properties;
		}

		public CONFIG_TYPE_ENUM getConfigType() {
			return CONFIG_TYPE_ENUM.declarative;
		}
	}

	static class Property implements IProperty {
		private final Element e;

		Property(Element e) {
			this.e = e;
		}

		public String getName() {
			return attr(e, "name");
		}

		public String getDescription() {
			return e.getTextContent().trim();
		}

		public String getValue() {
			return attr(e, "value");
		}

		public String getDefaultValue() {
			return attr(e, "default");
		}

		public String getType() {
			return attr(e, "type");
		}

		public CONTENT_TYPE_ENUM getContentType() {
			return CONTENT_TYPE_ENUM.valueOf(e.getAttribute("content"));
		}
	}
}
