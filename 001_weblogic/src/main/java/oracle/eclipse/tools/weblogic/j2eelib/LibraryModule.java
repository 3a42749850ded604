/*
 * Holds one shared library; its name and both versions are fixed at construction, while its target
 * set can be replaced.
 */
package oracle.eclipse.tools.weblogic.j2eelib;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * A shared library: its name, location, specification and implementation versions, and the
 * targets it is deployed to.
 */
public class LibraryModule {
	private final String name;
	private final File location;
	private final Version specificationVersion;
	private final Version implementationVersion;
	/**
	 * Starts as an empty set; getTargets hands out this same set and setTargets stores the
	 * caller's set itself, so changes on either side show through the module.
	 */
	private Set<String> targets = new HashSet<String>();

	public LibraryModule(String name, File location, Version specificationVersion,
			Version implementationVersion) {
		this.name = name;
		this.location = location;
		this.specificationVersion = specificationVersion;
		this.implementationVersion = implementationVersion;
	}

	public String getName() {
		return name;
	}

	public File getLocation() {
		return location;
	}

	public Version getSpecificationVersion() {
		return specificationVersion;
	}

	public Version getImplementationVersion() {
		return implementationVersion;
	}

	public Set<String> getTargets() {
		return targets;
	}

	public void setTargets(Set<String> targets) {
		this.targets = targets;
	}

	@Override
	public String toString() {
		// Uses the same name#spec@impl form the registry builds its key from, followed by the
		// targets; a null version prints as null.
		return name + "#" + specificationVersion + "@" + implementationVersion + " " + targets;
	}
}
