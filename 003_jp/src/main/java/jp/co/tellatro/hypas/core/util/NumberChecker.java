/*
 * Stateless format checks on strings: digit-only and signed integers, dot and underscore
 * placement, characters that file names may not contain, version strings, and length or numeric
 * limits. isNumber and isNumeric return false for null; the other checks call String methods on
 * the value and so need a non-null argument.
 */
package jp.co.tellatro.hypas.core.util;

/**
 * 数値・ファイル名・バージョンの書式チェック
 */
public class NumberChecker {

	/** ファイル名に使えない文字 */
	private static final String INVALID_FILE_NAME_CHARS = "\\/:*?\"<>|"; //$NON-NLS-1$

	/**
	 * 数字のみで構成されているか
	 */
	public boolean isNumber(String value) {
		return value != null && value.matches("[0-9]+"); //$NON-NLS-1$
	}

	/**
	 * 符号付きの整数か
	 */
	public boolean isNumeric(String value) {
		return value != null && value.matches("[-+]?[0-9]+"); //$NON-NLS-1$
	}

	/**
	 * ドットが先頭・末尾になく、連続もしていないか
	 */
	public boolean isDotValid(String value) {
		// Example: "a.b" passes, while ".a", "a." and "a..b" fail; an empty string passes.
		return !(value.startsWith(".") || value.endsWith(".") || value.indexOf("..") >= 0); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * アンダースコアが先頭・末尾にないか
	 */
	public boolean isUnderscoreValid(String value) {
		return !(value.startsWith("_") || value.endsWith("_")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * ファイル名に使えない文字を含まないか
	 */
	public boolean isFileNameValid(String value) {
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Control characters such as tab or newline are rejected along with the listed
			// characters.
			if (Character.isISOControl(c) || INVALID_FILE_NAME_CHARS.indexOf(c) >= 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * バージョン書式（数字1～3区切り、3区切りの後に英数字の修飾子を付けてもよい）か。例: 1.0、1.0.0.v2010
	 */
	public boolean isVersionValid(String value) {
		return value.matches("[0-9]+(\\.[0-9]+){0,2}|[0-9]+\\.[0-9]+\\.[0-9]+\\.[A-Za-z0-9_\\-]+"); //$NON-NLS-1$
	}

	/**
	 * 文字数が上限以内か
	 */
	public boolean isWithinLimit(String value, int maxLength) {
		return value.length() <= maxLength;
	}

	/**
	 * 数値が上限以内か
	 */
	public boolean isWithinLimit(String value, long maxValue) {
		// This overload is reached only with a long argument; an int literal selects the length
		// overload above, so pass a long such as 10L for a value check.
		try {
			return Long.parseLong(value) <= maxValue;
		} catch (NumberFormatException e) {
			// Non-numbers and values beyond the long range both fail to parse and are treated as
			// over the limit; "-5" against 10 passes.
			return false;
		}
	}
}
