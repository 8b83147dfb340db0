/*
 * Single-character tests; the digit and letter tests accept ASCII characters only.
 */
package jp.co.tellatro.hypas.sdk.util;

/**
 * 入力文字の検査
 */
public class CharValidator {

	/** ファイル名に使えない文字 */
	private static final String INVALID_FILE_NAME_CHARS = "\\/:*?\"<>|"; //$NON-NLS-1$

	public boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	public boolean isDigitOrHyphen(char c) {
		return isDigit(c) || c == '-';
	}

	public boolean isAlphanumericDotOrUnderscore(char c) {
		return isDigit(c) || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
				|| c == '.' || c == '_';
	}

	/**
	 * Accepts only the ASCII range from space (0x20) to tilde (0x7e).
	 */
	public boolean isPrintable(char c) {
		return c >= 0x20 && c <= 0x7e;
	}

	/**
	 * Accepts non-ASCII letters but rejects control characters and the listed reserved characters.
	 */
	public boolean isValidFileNameChar(char c) {
		return !Character.isISOControl(c) && INVALID_FILE_NAME_CHARS.indexOf(c) < 0;
	}
}
