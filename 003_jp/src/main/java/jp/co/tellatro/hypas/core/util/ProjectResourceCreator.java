/*
 * Copies template files from the plug-in's resources folder into a workspace project. The
 * resources folder is located by converting the plug-in bundle's root to a file-system location.
 * copyTree walks a kind folder recursively, creating each subfolder with ProjectFileHelper and
 * copying each file with copyFile. copyFile never overwrites a file already in the project, and
 * both public methods print their failures instead of throwing.
 */
package jp.co.tellatro.hypas.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

import jp.co.tellatro.hypas.core.Activator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;

/**
 * プラグインのresourcesフォルダにある雛形をプロジェクトへコピーする
 * resources/HyPASActivator.java is the Activator template (JavaEditor renames it afterwards);
 * resources/project&lt;kind&gt;/ holds the files of a project kind, copied under the project root.
 */
public class ProjectResourceCreator {

	private static final String RESOURCES = "resources"; //$NON-NLS-1$
	private static final String ACTIVATOR_TEMPLATE = "HyPASActivator.java"; //$NON-NLS-1$
	private static final String KIND_PREFIX = "project"; //$NON-NLS-1$

	private IProject project = null;

	public ProjectResourceCreator(IProject project) {
		this.project = project;
	}

	/**
	 * Activatorの雛形をsrc/パッケージ/クラス名.javaとして作成する
	 * @param activatorName Activatorのクラス名（パッケージ付き）
	 */
	public void createJavaFile(String activatorName) {
		// Example: "com.example.Activator" becomes "src/com/example/Activator.java".
		String path = "src/" + activatorName.replace('.', '/') + ".java"; //$NON-NLS-1$ //$NON-NLS-2$
		try {
			copyFile(new File(getResourcesDir(), ACTIVATOR_TEMPLATE), path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * プロジェクト種別ごとの雛形（resources/project種別/以下）をコピーする。既存のファイルは残す。
	 * @param kind プロジェクト種別
	 */
	public void copyResourcesByKind(int kind) {
		try {
			// Example: kind 2 reads resources/project2; a kind with no such folder copies nothing.
			File dir = new File(getResourcesDir(), KIND_PREFIX + kind);
			if (dir.isDirectory()) {
				copyTree(dir, ""); //$NON-NLS-1$
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private File getResourcesDir() throws IOException {
		// toFileURL gives a file: URL, so the bundle contents can be read with java.io.
		URL root = FileLocator.toFileURL(Activator.getDefault().getBundle().getEntry("/")); //$NON-NLS-1$
		return new File(new File(root.getFile()), RESOURCES);
	}

	private void copyTree(File dir, String relative) throws IOException, CoreException {
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			// Below the root, relative ends with a slash, so a file b inside folder a gets the
			// project path "a/b".
			String path = relative + files[i].getName();
			if (files[i].isDirectory()) {
				new ProjectFileHelper(project).createFolder(path);
				copyTree(files[i], path + "/"); //$NON-NLS-1$
			} else {
				copyFile(files[i], path);
			}
		}
	}

	private void copyFile(File source, String path) throws IOException, CoreException {
		IFile target = project.getFile(path);
		if (target.exists()) {
			return;
		}
		int slash = path.lastIndexOf('/');
		// A path with no slash names a file at the project root, which needs no folder.
		if (slash > 0) {
			new ProjectFileHelper(project).createFolder(path.substring(0, slash));
		}
		FileInputStream in = new FileInputStream(source);
		try {
			// The parent folder must already exist before create is called; force is false.
			target.create(in, false, null);
		} finally {
			in.close();
		}
	}
}
