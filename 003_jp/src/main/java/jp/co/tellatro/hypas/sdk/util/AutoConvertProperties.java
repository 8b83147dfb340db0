/*
 * Stores whether a project converts packages automatically, and the conversion target, as two
 * persistent properties of the project keyed under the plug-in id. Any CoreException from reading
 * or writing them reaches the caller.
 */
package jp.co.tellatro.hypas.sdk.util;

import jp.co.tellatro.hypas.sdk.Activator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

/**
 * パッケージ自動変換設定（プロジェクトの永続プロパティ）
 */
public class AutoConvertProperties {

	private static final QualifiedName AUTO_CONVERT = new QualifiedName(Activator.PLUGIN_ID, "autoConvert"); //$NON-NLS-1$
	private static final QualifiedName CONVERT_TARGET = new QualifiedName(Activator.PLUGIN_ID, "convertTarget"); //$NON-NLS-1$

	private IProject project;

	public AutoConvertProperties(IProject project) {
		this.project = project;
	}

	public void setAutoConvert(boolean convert, String target) throws CoreException {
		// The flag is stored as the text "true" or "false", which isAutoConvert parses back.
		project.setPersistentProperty(AUTO_CONVERT, String.valueOf(convert));
		project.setPersistentProperty(CONVERT_TARGET, target);
	}

	public boolean isAutoConvert() throws CoreException {
		// A missing property parses as false.
		return Boolean.parseBoolean(project.getPersistentProperty(AUTO_CONVERT));
	}

	public String getConvertTarget() throws CoreException {
		String target = project.getPersistentProperty(CONVERT_TARGET);
		// A missing target reads as an empty string, never null.
		return target == null ? "" : target; //$NON-NLS-1$
	}
}
