package oracle.eclipse.tools.weblogic.server.internal.util;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * File operations.
 */
public class FileUtil {

	/** Deletes a directory and everything in it. */
	public static void deleteDirectory(File dir, IProgressMonitor monitor) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDirectory(f, monitor);
			}
		}
		dir.delete();
	}
}
