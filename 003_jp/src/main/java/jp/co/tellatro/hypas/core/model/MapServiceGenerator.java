package jp.co.tellatro.hypas.core.model;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import jp.co.tellatro.hypas.core.util.ProjectFileHelper;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * URLマップクラス（jsp.urlmap.MapService）の生成
 * The class maps a URL path of the application to its JSP page; the Activator template imports it.
 */
public class MapServiceGenerator {

	private static final String PACKAGE = "jsp.urlmap"; //$NON-NLS-1$
	private static final String CLASS_NAME = "MapService"; //$NON-NLS-1$

	/**
	 * プロジェクトのsrcにMapService.javaを作成する（既にある場合は何もしない）
	 * @param project 対象プロジェクト
	 */
	public void generate(IProject project) {
		// The package becomes the folder src/jsp/urlmap.
		String folder = "src/" + PACKAGE.replace('.', '/'); //$NON-NLS-1$
		IFile file = project.getFile(folder + "/" + CLASS_NAME + ".java"); //$NON-NLS-1$ //$NON-NLS-2$
		// An existing MapService.java is never overwritten, so edits made in the project survive.
		if (file.exists()) {
			return;
		}
		new ProjectFileHelper(project).createFolder(folder);
		try {
			// With force false, create fails if the file is not in sync; any failure is only
			// printed.
			file.create(new ByteArrayInputStream(getSource().getBytes("UTF-8")), false, null); //$NON-NLS-1$
		} catch (CoreException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	String getSource() {
		// The source uses the platform line separator and a raw HashMap, so it compiles without
		// generics.
		String nl = System.getProperty("line.separator"); //$NON-NLS-1$
		return "package " + PACKAGE + ";" + nl + nl //$NON-NLS-1$ //$NON-NLS-2$
			+ "import java.util.HashMap;" + nl + nl //$NON-NLS-1$
			+ "public class " + CLASS_NAME + " {" + nl + nl //$NON-NLS-1$ //$NON-NLS-2$
			+ "\tprivate final HashMap map = new HashMap();" + nl + nl //$NON-NLS-1$
			+ "\tpublic void put(String url, String page) {" + nl //$NON-NLS-1$
			+ "\t\tmap.put(url, page);" + nl + "\t}" + nl + nl //$NON-NLS-1$ //$NON-NLS-2$
			+ "\tpublic String get(String url) {" + nl //$NON-NLS-1$
			+ "\t\treturn (String) map.get(url);" + nl + "\t}" + nl //$NON-NLS-1$ //$NON-NLS-2$
			+ "}" + nl; //$NON-NLS-1$
	}
}
