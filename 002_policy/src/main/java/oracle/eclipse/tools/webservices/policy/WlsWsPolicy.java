package oracle.eclipse.tools.webservices.policy;

/**
 * A server web-service policy, by its URI, the direction it applies to, and whether it is
 * attached.
 */
public class WlsWsPolicy implements IWlsWsPolicy {
	private final String uri;
	private final String direction;
	private final boolean attached;

	public WlsWsPolicy(String uri, String direction, boolean attached) {
		this.uri = uri;
		this.direction = direction;
		this.attached = attached;
	}

	public String getName() {
		return uri;
	}

	public String getDirection() {
		return direction;
	}

	public boolean isAttached() {
		return attached;
	}

	@Override
	public String toString() {
		return uri;
	}
}
