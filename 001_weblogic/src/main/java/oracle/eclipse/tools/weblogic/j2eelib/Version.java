package oracle.eclipse.tools.weblogic.j2eelib;

import java.util.ArrayList;
import java.util.List;

/**
 * A dotted version such as 1.2.0, parsed from its text; the empty text is a version too, lower
 * than any other. Parts are compared as numbers where both are numbers, otherwise as text, and
 * a version with fewer parts is lower than one that extends it.
 */
public class Version implements Comparable<Version> {
	private final String text;
	private final String[] parts;

	public Version(String text) {
		this.text = text.trim();
		this.parts = this.text.length() == 0 ? new String[0] : this.text.split("\\.");
	}

	public int compareTo(Version other) {
		for (int i = 0; i < Math.min(parts.length, other.parts.length); i++) {
			int c = comparePart(parts[i], other.parts[i]);
			if (c != 0) {
				return c;
			}
		}
		return Integer.compare(parts.length, other.parts.length);
	}

	private static int comparePart(String a, String b) {
		if (a.matches("\\d+") && b.matches("\\d+")) {
			return new java.math.BigInteger(a).compareTo(new java.math.BigInteger(b));
		}
		return a.compareTo(b);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Version && compareTo((Version) o) == 0;
	}

	@Override
	public int hashCode() {
		List<String> normal = new ArrayList<String>();
		for (String part : parts) {
			normal.add(part.matches("\\d+") ? new java.math.BigInteger(part).toString() : part);
		}
		return normal.hashCode();
	}

	@Override
	public String toString() {
		return text;
	}
}
