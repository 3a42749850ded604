/* Stand-in for the Sapphire modelling library of the IDE host: plain replacement with the members this plug-in calls. */
package org.eclipse.sapphire.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Builds an unmodifiable list. */
public class ListFactory<E> {
	private final List<E> list = new ArrayList<>();

	public static <E> ListFactory<E> start() {
		return new ListFactory<E>();
	}

	public ListFactory<E> add(E element) {
		list.add(element);
		return this;
	}

	public List<E> result() {
		return Collections.unmodifiableList(new ArrayList<>(list));
	}
}
