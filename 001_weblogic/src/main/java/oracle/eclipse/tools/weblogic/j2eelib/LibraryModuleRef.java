package oracle.eclipse.tools.weblogic.j2eelib;

/**
 * A reference to a shared library: its name, and the specification and implementation versions
 * it requires, exactly or at least.
 */
public class LibraryModuleRef {
	private final String name;
	private final Version specificationVersion;
	private final Version implementationVersion;
	private final boolean exactMatch;

	public LibraryModuleRef(String name, Version specificationVersion, Version implementationVersion,
			boolean exactMatch) {
		this.name = name;
		this.specificationVersion = specificationVersion;
		this.implementationVersion = implementationVersion;
		this.exactMatch = exactMatch;
	}

	public String getName() {
		return name;
	}

	public Version getSpecificationVersion() {
		return specificationVersion;
	}

	public Version getImplementationVersion() {
		return implementationVersion;
	}

	public boolean isExactMatch() {
		return exactMatch;
	}

	/** Whether the library is the one referenced. */
	public boolean matches(LibraryModule lib) {
		return name.equals(lib.getName())
				&& match(specificationVersion, lib.getSpecificationVersion(), exactMatch)
				&& match(implementationVersion, lib.getImplementationVersion(), exactMatch);
	}

	/**
	 * Whether an actual version satisfies a required one: equal when exact, else at least it. No
	 * required version is satisfied by any.
	 */
	public static boolean match(Version required, Version actual, boolean exactMatch) {
		if (required == null) {
			return true;
		}
		if (actual == null) {
			return false;
		}
		return exactMatch ? required.equals(actual) : actual.compareTo(required) >= 0;
	}

	@Override
	public String toString() {
		return name + "#" + specificationVersion + "@" + implementationVersion; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
