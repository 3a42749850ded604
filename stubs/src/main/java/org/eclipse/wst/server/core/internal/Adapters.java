/* Stand-in for the IDE host (the web tools server framework): plain replacement with the members this plug-in calls. */
package org.eclipse.wst.server.core.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * The delegates of a host object. As the host creates a declared delegate on first request,
 * an adapter class is instantiated through its public constructor taking the host object.
 */
class Adapters {
	private final Map<Class<?>, Object> adapters = new HashMap<>();

	synchronized <T> T get(Class<T> adapter, Object host, Class<?> hostType) {
		Object a = adapters.get(adapter);
		if (a == null) {
			try {
				a = adapter.getConstructor(hostType).newInstance(host);
			} catch (ReflectiveOperationException e) {
				return null;
			}
			adapters.put(adapter, a);
		}
		return adapter.cast(a);
	}
}
