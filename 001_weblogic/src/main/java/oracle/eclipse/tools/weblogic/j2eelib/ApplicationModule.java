package oracle.eclipse.tools.weblogic.j2eelib;

import java.util.ArrayList;
import java.util.List;

/**
 * An application deployed to a domain, with its module type and targets.
 */
public class ApplicationModule {

	/** The server's module types. */
	public enum Type {
		EAR, WAR, EJB, RAR, CAR, JAR
	}

	private final String name;
	private final Type type;
	private final List<String> targets = new ArrayList<String>();

	public ApplicationModule(String name, Type type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Type getType() {
		return type;
	}

	public List<String> getTargets() {
		return targets;
	}

	public void addTarget(String target) {
		targets.add(target);
	}

	@Override
	public String toString() {
		return name + " (" + type + ") " + targets;
	}
}
