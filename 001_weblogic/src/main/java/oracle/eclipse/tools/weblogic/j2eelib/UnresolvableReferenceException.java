package oracle.eclipse.tools.weblogic.j2eelib;

/**
 * No library matches a reference.
 */
public class UnresolvableReferenceException extends Exception {
	private static final long serialVersionUID = 1L;

	public UnresolvableReferenceException(LibraryModuleRef ref) {
		super("No shared library matches " + ref); //$NON-NLS-1$
	}
}
