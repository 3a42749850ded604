/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policymanager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** A policy store in a directory: one XML file a policy document, and a .seeded marker. */
public class FilePolicyStore implements PolicyStore {
	private final File dir;

	public FilePolicyStore(File dir) {
		this.dir = dir;
	}

	public Map<String, String> getDocuments() throws IOException {
		Map<String, String> docs = new TreeMap<>();
		if (dir.isDirectory()) {
			try (Stream<Path> walk = Files.walk(dir.toPath())) {
				for (Path p : (Iterable<Path>) walk.filter(f -> f.toString().endsWith(".xml"))::iterator) {
					docs.put(dir.toPath().relativize(p).toString().replace(File.separatorChar, '/'),
							new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
				}
			}
		}
		return docs;
	}

	public boolean isSeeded() {
		return new File(dir, ".seeded").isFile();
	}

	public boolean markAsSeeded(String version) throws IOException {
		Files.createDirectories(dir.toPath());
		Files.write(new File(dir, ".seeded").toPath(), version.getBytes(StandardCharsets.UTF_8));
		return true;
	}

	public void seed(Map<String, byte[]> artifactJars) throws IOException {
		for (byte[] jar : artifactJars.values()) {
			try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
				for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
					if (!e.isDirectory() && e.getName().endsWith(".xml")) {
						File f = new File(dir, e.getName());
						Files.createDirectories(f.getParentFile().toPath());
						Files.write(f.toPath(), in.readAllBytes());
					}
				}
			}
		}
		markAsSeeded("12.2.1");
	}
}
