/* Stand-in for the application server's administration server (a host program, not rebuilt): a plain program that lets this plug-in's code run. */
package weblogic.server;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

/** An MBean of read-only attributes, computed when read, and operations. */
class Bean implements DynamicMBean {
	/**
	 * Serves attributes and operations from lambdas, but its MBeanInfo lists none, so clients that
	 * browse metadata see an empty MBean, unlike WebLogic's MBeans; setAttributes changes nothing.
	 */
	private final Map<String, Supplier<Object>> attributes = new HashMap<>();
	private final Map<String, Function<Object[], Object>> operations = new HashMap<>();

	Bean attr(String name, Supplier<Object> value) {
		attributes.put(name, value);
		return this;
	}

	Bean op(String name, Function<Object[], Object> operation) {
		operations.put(name, operation);
		return this;
	}

	public Object getAttribute(String name) throws AttributeNotFoundException {
		Supplier<Object> value = attributes.get(name);
		if (value == null) {
			throw new AttributeNotFoundException(name);
		}
		return value.get();
	}

	public AttributeList getAttributes(String[] names) {
		AttributeList list = new AttributeList();
		for (String name : names) {
			if (attributes.containsKey(name)) {
				list.add(new Attribute(name, attributes.get(name).get()));
			}
		}
		return list;
	}

	public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
		throw new AttributeNotFoundException(attribute.getName() + " is read-only");
	}

	public AttributeList setAttributes(AttributeList attributes) {
		return new AttributeList();
	}

	public Object invoke(String name, Object[] params, String[] signature) throws MBeanException, ReflectionException {
		Function<Object[], Object> operation = operations.get(name);
		if (operation == null) {
			throw new ReflectionException(new NoSuchMethodException(name));
		}
		try {
			return operation.apply(params == null ? new Object[0] : params);
		} catch (RuntimeException e) {
			throw new MBeanException(e, e.getMessage());
		}
	}

	public MBeanInfo getMBeanInfo() {
		return new MBeanInfo(Bean.class.getName(), "stand-in MBean", null, null, null, null);
	}
}
