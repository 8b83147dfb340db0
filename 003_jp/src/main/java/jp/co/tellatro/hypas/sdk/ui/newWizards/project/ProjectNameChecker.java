/*
 * Checks a project name and a package name set through the setters. Each check returns 0 when the
 * value passes, or else the number of the first rule broken, and stores that rule's message for
 * getErrorMessage.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.project;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;

/**
 * プロジェクト名（保存先パス）とパッケージ名のチェック。<br>
 * The check methods return 0 when the value is acceptable, otherwise an error number whose
 * message getErrorMessage returns.
 */
class ProjectNameChecker {

	/** パスに使えない文字 */
	private static final String INVALID_PATH_CHARS = "#%&;\"<>|*?"; //$NON-NLS-1$
	/** パッケージ名の長さの上限 */
	private static final int MAX_PACKAGE_LENGTH = 255;

	private String projectName = ""; //$NON-NLS-1$
	private String packageName = ""; //$NON-NLS-1$
	private String errorMessage = null;

	void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * ASCII以外の文字、またはパスに使えない文字を含む場合はエラー
	 */
	int checkProjectName() {
		for (int i = 0; i < projectName.length(); i++) {
			char c = projectName.charAt(i);
			if (c < 0x20 || c > 0x7e) {
				// Characters are tested left to right, so the first offender decides the result. A
				// control character or anything past ASCII tilde, such as Japanese text, gives 1,
				// and a listed path character, as in "my#app", gives 2.
				return error(1, Messages.ProjectNameChecker_0);
			}
			if (INVALID_PATH_CHARS.indexOf(c) >= 0) {
				return error(2, Messages.ProjectNameChecker_1);
			}
		}
		return 0;
	}

	/**
	 * Javaのパッケージ名として使えない場合はエラー
	 */
	int checkPackageName() {
		if (packageName.length() > MAX_PACKAGE_LENGTH) {
			// A name of 256 characters or more gives 3 before any character is inspected.
			return error(3, Messages.ProjectNameChecker_2);
		}
		for (int i = 0; i < packageName.length(); i++) {
			if (packageName.charAt(i) > 0x7e) {
				return error(4, Messages.ProjectNameChecker_3);
			}
		}
		// The name is validated against Java 1.4 rules. Only ERROR severity fails, so warnings are
		// accepted, while an empty name is left to the caller.
		IStatus status = JavaConventions.validatePackageName(packageName, JavaCore.VERSION_1_4, JavaCore.VERSION_1_4);
		if (status.getSeverity() == IStatus.ERROR) {
			return error(5, Messages.ProjectNameChecker_4);
		}
		return 0;
	}

	/**
	 * Keeps the message of the last failing check, and a later passing check does not clear it, so
	 * read it only after a non-zero result.
	 */
	String getErrorMessage() {
		return errorMessage;
	}

	private int error(int code, String message) {
		errorMessage = message;
		return code;
	}
}
