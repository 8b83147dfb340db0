/*
 * Edits the main attributes of the project's META-INF/MANIFEST.MF by reading the file with
 * java.util.jar.Manifest, changing values and writing the whole manifest back. Each public call
 * does its own read and write, so nothing is cached between calls. After each write the workspace
 * file is refreshed so Eclipse sees the change. Multi-valued attributes are handled as
 * comma-separated lists through split and join. edit and setAttributeValues print their failures
 * instead of throwing, while getAttributeValues throws IOException.
 */
package jp.co.tellatro.hypas.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * プロジェクトのMETA-INF/MANIFEST.MFの編集
 */
public class ManifestEditor {

	private static final String MANIFEST_PATH = "META-INF/MANIFEST.MF"; //$NON-NLS-1$
	private static final String BUNDLE_ACTIVATOR = "Bundle-Activator"; //$NON-NLS-1$
	private static final String BUNDLE_CLASSPATH = "Bundle-ClassPath"; //$NON-NLS-1$
	private static final String IMPORT_PACKAGE = "Import-Package"; //$NON-NLS-1$
	/**
	 * Joined into the Bundle-ClassPath value ".,lib/jasper-runtime.jar", with the bundle root
	 * first and then the jar under lib.
	 */
	private static final String[] CLASSPATH = { ".", "lib/jasper-runtime.jar" }; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String OSGI_FRAMEWORK = "org.osgi.framework"; //$NON-NLS-1$

	private IProject project = null;

	public ManifestEditor(IProject project) {
		this.project = project;
	}

	/**
	 * 新規プロジェクトのマニフェストにActivatorとクラスパスを設定する
	 * @param activatorName Activatorのクラス名（パッケージ付き）
	 */
	public void edit(String activatorName) {
		try {
			Manifest manifest = read();
			Attributes attributes = manifest.getMainAttributes();
			attributes.putValue(BUNDLE_ACTIVATOR, activatorName);
			attributes.putValue(BUNDLE_CLASSPATH, join(CLASSPATH));
			String imports = attributes.getValue(IMPORT_PACKAGE);
			// A missing or blank Import-Package is replaced by org.osgi.framework alone.
			if (imports == null || imports.trim().length() == 0) {
				attributes.putValue(IMPORT_PACKAGE, OSGI_FRAMEWORK);
			} else if (!containsPackage(split(imports), OSGI_FRAMEWORK)) {
				attributes.putValue(IMPORT_PACKAGE, imports + "," + OSGI_FRAMEWORK); //$NON-NLS-1$
			}
			write(manifest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 属性の値をカンマで分けて返す（属性がない場合は空のリスト）
	 */
	public ArrayList getAttributeValues(String key) throws IOException {
		String value = read().getMainAttributes().getValue(key);
		// Example: "a, b,,c" gives [a, b, c], because blank entries are dropped.
		return value == null ? new ArrayList() : split(value);
	}

	/**
	 * 属性の値をカンマでつないで書き込む
	 */
	public void setAttributeValues(String key, String[] values) {
		try {
			Manifest manifest = read();
			manifest.getMainAttributes().putValue(key, join(values));
			write(manifest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private File getFile() {
		return project.getFile(MANIFEST_PATH).getLocation().toFile();
	}

	private Manifest read() throws IOException {
		InputStream in = new FileInputStream(getFile());
		try {
			return new Manifest(in);
		} finally {
			in.close();
		}
	}

	private void write(Manifest manifest) throws IOException, CoreException {
		OutputStream out = new FileOutputStream(getFile());
		try {
			manifest.write(out);
		} finally {
			out.close();
		}
		// The file was written through java.io, outside the workspace API, so without this refresh
		// the workspace would treat the resource as out of sync.
		project.getFile(MANIFEST_PATH).refreshLocal(IResource.DEPTH_ZERO, null);
	}

	private static boolean containsPackage(ArrayList entries, String name) {
		for (int i = 0; i < entries.size(); i++) {
			String entry = (String) entries.get(i);
			// Anything after the first semicolon, such as a version attribute, is ignored, so
			// "org.osgi.framework;version=1.3" still counts as a match.
			int semi = entry.indexOf(';');
			String pkg = semi < 0 ? entry : entry.substring(0, semi);
			if (pkg.trim().equals(name)) {
				return true;
			}
		}
		return false;
	}

	static ArrayList split(String value) {
		ArrayList list = new ArrayList();
		// Each part is trimmed and empty parts are skipped; the values themselves are not checked.
		String[] parts = value.split(","); //$NON-NLS-1$
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].trim().length() > 0) {
				list.add(parts[i].trim());
			}
		}
		return list;
	}

	/**
	 * Inverse of split for plain values: {"a","b"} gives "a,b", and an empty array gives an empty
	 * string.
	 */
	static String join(String[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(","); //$NON-NLS-1$
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}
}
