/* Stand-in for the Sapphire modelling library of the IDE host: plain replacement with the members this plug-in calls. */
package org.eclipse.sapphire;

/** A model property's value. */
public class Value<T> {
	private final T content;

	public Value(T content) {
		this.content = content;
	}

	public T content() {
		return content;
	}
}
