/*
 * Stores and reads two persistent project properties, whether the J2ME library is applied and the
 * J2ME path, keyed by qualified names under the plugin ID.
 */
package jp.co.tellatro.hypas.sdk.util;

import jp.co.tellatro.hypas.sdk.Activator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

/**
 * J2MEライブラリ適用設定（プロジェクトの永続プロパティ）
 */
public class LibraryApplyProperties {

	private static final QualifiedName LIBRARY_APPLY = new QualifiedName(Activator.PLUGIN_ID, "libraryApply"); //$NON-NLS-1$
	private static final QualifiedName J2ME_PATH = new QualifiedName(Activator.PLUGIN_ID, "j2mePath"); //$NON-NLS-1$

	private IProject project;

	public LibraryApplyProperties(IProject project) {
		this.project = project;
	}

	public void setLibraryApply(boolean apply, String j2mePath) throws CoreException {
		project.setPersistentProperty(LIBRARY_APPLY, String.valueOf(apply));
		project.setPersistentProperty(J2ME_PATH, j2mePath);
	}

	public boolean isLibraryApply() throws CoreException {
		// An unset property gives null, which parseBoolean reads as false, so a project never
		// configured counts as not applied.
		return Boolean.parseBoolean(project.getPersistentProperty(LIBRARY_APPLY));
	}

	public String getJ2meProperty() throws CoreException {
		String path = project.getPersistentProperty(J2ME_PATH);
		// An unset path comes back as an empty string.
		return path == null ? "" : path; //$NON-NLS-1$
	}
}
