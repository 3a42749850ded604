/*
 * Checks library version matching and registry lookup. LibraryModuleRef.match takes a required
 * version first and an offered one second, and tests either equality or a minimum.
 * LibraryModuleRegistry.resolve turns a reference into the one registered LibraryModule that
 * matches it, and throws when none or more than one does.
 */
package oracle.eclipse.tools.weblogic.j2eelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

public class LibraryModuleRegistryTest {

	private static Version v(String text) {
		return new Version(text);
	}

	@Test
	public void matchIsEqualityWhenExactElseAtLeast() {
		assertTrue(LibraryModuleRef.match(v("1.2"), v("1.2"), true));
		// Versions compare by their numeric parts, not as text: 1.10 is not equal to 1.2 but is at
		// least 1.2, and 1.9 falls short of 1.10.
		assertFalse(LibraryModuleRef.match(v("1.2"), v("1.10"), true));
		assertTrue(LibraryModuleRef.match(v("1.2"), v("1.10"), false));
		assertFalse(LibraryModuleRef.match(v("1.10"), v("1.9"), false));
		// A null requirement matches anything, while a null offered version fails even a minimum
		// requirement.
		assertTrue(LibraryModuleRef.match(null, v("1.0"), true));
		assertFalse(LibraryModuleRef.match(v("1.0"), null, false));
		assertTrue(LibraryModuleRef.match(v(""), v(""), true));
	}

	@Test
	public void resolveFindsTheOneMatchingLibrary() throws Exception {
		LibraryModuleRegistry registry = new LibraryModuleRegistry();
		LibraryModule one = new LibraryModule("lib", new File("a"), v("1.0"), v("1.0.0"));
		LibraryModule two = new LibraryModule("lib", new File("b"), v("2.0"), v("2.0.0"));
		registry.add(one, LibraryModuleRegistry.ConflictResolutionStrategyForAdd.REPLACE);
		registry.add(two, LibraryModuleRegistry.ConflictResolutionStrategyForAdd.REPLACE);
		// Both libraries share a name, but with a minimum of 1.5 only the 2.0 library qualifies,
		// so it resolves.
		assertEquals(two, registry.resolve(new LibraryModuleRef("lib", v("1.5"), null, false)));
		try {
			// An exact 1.5 matches neither library, which gives UnresolvableReferenceException.
			registry.resolve(new LibraryModuleRef("lib", v("1.5"), null, true));
			fail();
		} catch (UnresolvableReferenceException e) {
			// no 1.5
		}
		try {
			// With no version at all, both entries match, so resolve refuses to pick one.
			registry.resolve(new LibraryModuleRef("lib", null, null, false));
			fail();
		} catch (AmbiguousReferenceException e) {
			assertTrue(e.getMessage().startsWith("More than one shared library matches lib"));
		}
	}
}
