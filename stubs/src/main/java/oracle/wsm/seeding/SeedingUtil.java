/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.seeding;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SeedingUtil {

	/** The artifact jars in the directories, by file name. */
	public static Map<String, byte[]> loadArtifactJars(List<String> dirs) throws IOException, URISyntaxException {
		Map<String, byte[]> jars = new LinkedHashMap<>();
		for (String dir : dirs) {
			File[] files = new File(dir).listFiles((d, name) -> name.endsWith(".jar"));
			if (files == null) {
				throw new IOException("No artifact directory " + dir);
			}
			for (File jar : files) {
				jars.put(jar.getName(), Files.readAllBytes(jar.toPath()));
			}
		}
		return jars;
	}
}
