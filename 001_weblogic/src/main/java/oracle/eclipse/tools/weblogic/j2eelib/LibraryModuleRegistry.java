package oracle.eclipse.tools.weblogic.j2eelib;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared libraries by name and versions.
 */
public class LibraryModuleRegistry {

	/** What adding a library does to one already there under the same name and versions. */
	public enum ConflictResolutionStrategyForAdd {
		REPLACE
	}

	private final Map<String, LibraryModule> libraries = new LinkedHashMap<String, LibraryModule>();

	public synchronized void add(LibraryModule lib, ConflictResolutionStrategyForAdd strategy) {
		libraries.put(lib.getName() + "#" + lib.getSpecificationVersion() + "@" + lib.getImplementationVersion(), lib); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The one library the reference matches. */
	public synchronized LibraryModule resolve(LibraryModuleRef ref)
			throws UnresolvableReferenceException, AmbiguousReferenceException {
		List<LibraryModule> matches = new ArrayList<LibraryModule>();
		for (LibraryModule lib : libraries.values()) {
			if (ref.matches(lib)) {
				matches.add(lib);
			}
		}
		if (matches.isEmpty()) {
			throw new UnresolvableReferenceException(ref);
		}
		if (matches.size() > 1) {
			throw new AmbiguousReferenceException(ref, matches);
		}
		return matches.get(0);
	}

	public synchronized LibraryModule[] list() {
		return libraries.values().toArray(new LibraryModule[libraries.size()]);
	}
}
