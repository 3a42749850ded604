/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policymanager;

import java.io.IOException;
import java.util.Map;

/** A policy store: its policy documents and whether it was seeded. The admin server serves one over JMX. */
public interface PolicyStore {
	String NAME = "com.bea:Name=PolicyStore,Type=PolicyStore";

	/** The policy documents, by their path in the store. */
	Map<String, String> getDocuments() throws IOException;

	boolean isSeeded() throws IOException;

	boolean markAsSeeded(String version) throws IOException;

	/** Stores the policy documents of the artifact jars, by jar name, and marks the store seeded. */
	void seed(Map<String, byte[]> artifactJars) throws IOException;
}
