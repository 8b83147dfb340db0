/*
 * Copies a tag library definition bundled in the plugin into the project's WEB-INF/tld folder
 * unless the target file already exists.
 */
package jp.co.tellatro.hypas.sdk.util;

import java.io.InputStream;
import java.net.URL;

import jp.co.tellatro.hypas.core.util.ProjectFileHelper;
import jp.co.tellatro.hypas.sdk.Activator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * パレットのタグライブラリ定義（WEB-INF/tld/HyPAS.tld）をプロジェクトに配置する
 */
public class PaletteTldInstaller {

	private static final String SOURCE = "resources/HyPAS.tld"; //$NON-NLS-1$
	private static final String TARGET_FOLDER = "WEB-INF/tld"; //$NON-NLS-1$
	private static final String TARGET = TARGET_FOLDER + "/HyPAS.tld"; //$NON-NLS-1$

	private IProject project;

	public PaletteTldInstaller(IProject project) {
		this.project = project;
	}

	/**
	 * 定義ファイルがない場合に配置する
	 */
	public void installPaletteTld() {
		// The existence check keeps a copy already in the project, edited or not, from being
		// replaced.
		IFile file = project.getFile(TARGET);
		if (file.exists()) {
			return;
		}
		try {
			// The folder is created first because IFile.create needs an existing parent.
			new ProjectFileHelper(project).createFolder(TARGET_FOLDER);
			URL source = Activator.getInstance().getBundle().getEntry(SOURCE);
			InputStream in = source.openStream();
			try {
				file.create(in, false, null);
			} finally {
				// Closing in finally releases the bundle stream whether or not create succeeds.
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
