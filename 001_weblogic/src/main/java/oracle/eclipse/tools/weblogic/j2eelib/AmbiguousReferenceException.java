package oracle.eclipse.tools.weblogic.j2eelib;

import java.util.List;

/**
 * More than one library matches a reference.
 */
public class AmbiguousReferenceException extends Exception {
	private static final long serialVersionUID = 1L;

	public AmbiguousReferenceException(LibraryModuleRef ref, List<LibraryModule> matches) {
		super("More than one shared library matches " + ref + ": " + matches); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
