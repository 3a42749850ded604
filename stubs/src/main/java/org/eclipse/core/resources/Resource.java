/* Stand-in for the IDE host (Eclipse workspace resources): a plain, file-backed replacement with the members this plug-in calls. */
package org.eclipse.core.resources;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/** A workspace resource over a file or directory of the file system. */
public abstract class Resource implements IResource {
	protected final File file;

	Resource(File file) {
		this.file = file;
	}

	/** A project whose contents are the given directory. */
	public static IProject project(File dir) {
		return new Project(dir);
	}

	public String getName() {
		return file.getName();
	}

	public boolean exists() {
		return file.exists();
	}

	public IPath getLocation() {
		return new Path(file.getAbsolutePath());
	}

	/** Visits this resource and, while the visitor returns true, its members at any depth. */
	public void accept(IResourceVisitor visitor) throws CoreException {
		if (visitor.visit(this) && file.isDirectory()) {
			File[] children = file.listFiles();
			for (File child : children == null ? new File[0] : children) {
				(child.isDirectory() ? new Folder(child) : new FileResource(child)).accept(visitor);
			}
		}
	}

	static class Project extends Resource implements IProject {
		Project(File file) {
			super(file);
		}

		public IFolder getFolder(IPath path) {
			return new Folder(new File(file, path.makeRelative().toOSString()));
		}
	}

	static class Folder extends Resource implements IFolder {
		Folder(File file) {
			super(file);
		}
	}

	static class FileResource extends Resource implements IFile {
		FileResource(File file) {
			super(file);
		}
	}
}
