/*
 * Creates a project folder along with any missing parent folders, walking up to the first existing
 * ancestor and then creating folders back down.
 */
package jp.co.tellatro.hypas.core.util;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * プロジェクト内のフォルダ作成
 */
public class ProjectFileHelper {

	private IProject project = null;

	public ProjectFileHelper(IProject project) {
		this.project = project;
	}

	/**
	 * フォルダを親フォルダごと作成する
	 * @param path プロジェクトからの相対パス
	 */
	public void createFolder(String path) {
		try {
			create(project.getFolder(path));
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	private void create(IFolder folder) throws CoreException {
		// An existing folder ends the recursion, because create would fail on it.
		if (folder.exists()) {
			return;
		}
		IContainer parent = folder.getParent();
		// The recursion stops at the project, whose parent is not a folder.
		if (parent instanceof IFolder) {
			create((IFolder) parent);
		}
		folder.create(false, true, null);
	}
}
