package jp.co.tellatro.hypas.core.util.common;

/**
 * Each pattern constant below is wrapped in .*[...].* and is applied to a one-character string, so
 * it tests whether that single char is in the set.
 */
public class CharactorConverter {
	/**
	 * 指定文字列を置換する
	 *
	 * @param str  置換対象文字列
	 * @param from 置換対象文字列
	 * @param to   置換形式文字列
	 * @return String 変換後文字列
	 */
	public String replaceString(String str, String from, String to) {

		// A null str gives an empty string, not null. Scanning resumes after each match, so
		// inserted text is never rescanned: replaceString("aaa", "aa", "a") gives "aa".
		if (str == null) {
			return "";
		}
		int fromLength = from.length();
		String workStr = str;
		StringBuffer toStr = new StringBuffer();

		toStr.append("");
		int position;

		while (workStr.indexOf(from) > -1) {

			position = workStr.indexOf(from);
			toStr.append(workStr.substring(0, position));
			toStr.append(to);
			workStr = workStr.substring(position + fromLength);
		}

		toStr.append(workStr);

		return toStr.toString();

	}

	/**
	 * 指定文字を置換する
	 *
	 * @param regular  正規表現文字列
	 * @param str      文字列
	 * @param afterStr 置換文字列
	 * @return String 変換後文字列
	 */
	public String replaceCharacters(String regular, String str, String afterStr) {
		String ret = "";
		// Each char is tested alone against regular, so the pattern must match a one-character
		// string. A matching char is replaced by the whole afterStr. A surrogate pair is tested as
		// two separate chars.
		char chars[] = str.toCharArray();
		StringBuffer afterStrs = new StringBuffer();
		int strLen = str.length();

		for (int cnt = 0; cnt < strLen; cnt++) {
			String one = String.valueOf(chars[cnt]);

			if (String.valueOf(chars[cnt]).matches(regular)) {
				afterStrs.append(afterStr);
			} else {
				afterStrs.append(one);
			}
		}

		return afterStrs.toString();
	}

	/**
	 * 特殊文字の先頭処理を行う
	 *
	 * @param ccEx   例外文字の指定
	 * @param str    変換対象文字列
	 * @param addStr 追加文字列
	 * @return String 変換後文字列
	 */
	public String putHeaderString(char ccEx[], String str, String addStr) {

		String newStr = new String(ccEx);
		String value = null;

		// str must be non-empty. After a prefix is added, later ccEx entries are compared against
		// the new first character.
		for (int i = 0; i < ccEx.length; i++) {
			if (str.substring(0, 1).equals(newStr.substring(i, i + 1))) {
				value = addStr;
				value += str;
				str = value;
			}
		}

		return str;
	}

	/**
	 * 特殊文字の先頭処理を行う
	 *
	 * @param str    変換対象文字列
	 * @param addStr 追加文字列
	 * @return String 変換後文字列
	 */
	public String putHeaderString(String str, String addStr) {

		String regularExpression = SPECIAL_ASCII;
		// Only the first character is tested. An empty str makes charAt throw.
		String newStr = String.valueOf(str.charAt(0));

		if (newStr.matches(regularExpression)) {
			str = addStr + str;

		}

		return str;
	}

	/**
	 * 特殊文字の先頭処理を行う
	 *
	 * @param regular       特殊文字の範囲指定
	 * @param str           変換対象文字列
	 * @param header_format 追加文字列
	 * @return String 変換後文字列
	 */
	public String putHeaderString(String regular, String str, String header_format) {

		// Only the first character is tested, so str must be non-empty.
		String newStr = String.valueOf(str.charAt(0));

		if (newStr.matches(regular)) {
			str = header_format + str;

		}

		return str;
	}

	/**
	 * 特殊文字の末尾処理を行う
	 *
	 * @param ccEx        例外文字の指定
	 * @param str         変換対象文字列
	 * @param addFootStr  追加文字列
	 * @return String 変換後文字列
	 */
	public String putFooterString(char ccEx[], String str, String addFootStr) {
		String newStr = new String(ccEx);
		String value = null;

		for (int i = 0; i < ccEx.length; i++) {
			// str must be non-empty. After a suffix is added, later entries are compared against
			// the new last character.
			if (str.substring(str.length() - 1, str.length()).equals(newStr.substring(i, i + 1))) {
				value = str;
				value += addFootStr;
				str = value;
			}
		}
		return str;
	}

	/**
	 * 特殊文字の末尾処理を行う
	 *
	 * @param str        変換対象文字列
	 * @param addFootStr 追加文字列
	 * @return String 変換後文字列
	 */
	public String putFooterString(String str, String addFootStr) {

		String regularExpression = SPECIAL_ASCII;
		// Only the last character is tested, so str must be non-empty.
		String newStr = String.valueOf(str.charAt(str.length() - 1));

		if (newStr.matches(regularExpression)) {
			str = str + addFootStr;
		}

		return str;
	}

	/**
	 * 特殊文字を変換する
	 *
	 * @param ccEx           例外文字の指定
	 * @param str            変換対象文字列
	 * @param afterExStr     変換後文字列
	 * @return String 変換後文字列
	 */
	public String convertSpecialCharactor(char ccEx[], String str, String afterExStr) {
		String newStr = new String(ccEx);
		String value = "";

		// Replacements run one after another, so a later ccEx char also matches inside an
		// afterExStr inserted earlier.
		for (int i = 0; i < ccEx.length; i++) {
			value = replaceString(str, newStr.substring(i, i + 1), afterExStr);
			str = value;
		}

		return str;
	}

	/**
	 * 特殊文字を変換する
	 *
	 * @param regular        正規表現文字列
	 * @param afterExStr     変換後文字列
	 * @param str            変換対象文字列
	 * @return String 変換後文字列
	 */
	public String convertSpecialCharactor(String regular, String str, String afterExStr) {
		String ret = "";
		ret = replaceCharacters(regular, str, afterExStr);

		return ret;
	}

	/**
	 * 特殊文字を変換する
	 *
	 * @param ccEx           例外文字の指定
	 * @param str            変換対象文字列
	 * @return String 変換後文字列
	 */
	public String convertSpecialCharactor(char ccEx[], String str) {
		String newStr = new String(ccEx);
		String value = "";

		for (int i = 0; i < ccEx.length; i++) {
			char ch = ccEx[i];
			// Each char becomes "_000" plus its lowercase hex code with no padding: '#' (0x23)
			// becomes "_00023" and 'z' becomes "_0007a".
			value = replaceString(str, newStr.substring(i, i + 1), ("_000" + Integer.toHexString(ch)));
			str = value;
		}

		return str;
	}

	/**
	 * 特殊文字を変換する
	 *
	 * @param regular        正規表現文字列
	 * @param str            変換対象文字列
	 * @return String 変換後文字列
	 */
	public String convertSpecialCharactor(String regular, String str) {
		String ret = "";
		char chars[] = str.toCharArray();
		StringBuffer afterStrs = new StringBuffer();
		int strLen = str.length();

		for (int cnt = 0; cnt < strLen; cnt++) {
			String one = String.valueOf(chars[cnt]);

			// Same encoding as the char[] overload. Non-matching chars are copied unchanged.
			if (String.valueOf(chars[cnt]).matches(regular)) {
				char ch = chars[cnt];
				afterStrs.append("_000" + Integer.toHexString(ch));
			} else {
				afterStrs.append(one);
			}
		}

		ret = afterStrs.toString();

		return ret;
	}

	/**
	 * マルチバイトを変換する
	 *
	 * @param str        変換対象文字列
	 * @param afterBtStr 変換後文字列
	 * @return String 変換後文字列
	 */
	public String convertMultiBytes(String str, String afterBtStr) {
		String ret = "";
		char chars[] = str.toCharArray();
		StringBuffer afterStrs = new StringBuffer();
		int strLen = str.length();

		for (int cnt = 0; cnt < strLen; cnt++) {
			String one = String.valueOf(chars[cnt]);

			// NOT_ASCII matches any char outside U+0020–U+007E. Tab and newline are included, so
			// they are replaced too.
			if (String.valueOf(chars[cnt]).matches(NOT_ASCII)) {
				afterStrs.append(afterBtStr);

			} else {
				afterStrs.append(one);
			}
		}

		ret = afterStrs.toString();

		return ret;
	}

	/**
	 * カナ文字を変換する
	 *
	 * @param str       変換対象文字列
	 * @param afterStrs 変換後文字列
	 * @return String 変換後文字列
	 */
	public String convertKanaCharacter(String str, String afterStrs) {

		if (str != null) {
			char chars[] = str.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				// Halfwidth katakana block U+FF61–U+FF9F. Chars come from the original string, but
				// every occurrence in the current str is replaced. A null str is returned as null.
				if (0xff61 <= chars[i] && chars[i] <= 0xff9f) {
					str = replaceString(str, String.valueOf(chars[i]), afterStrs);
				}
			}

			return str;
		}

		return str;
	}

	/**
	 * 取り扱い文字を変換する
	 *
	 * @param str      変換対象文字列
	 * @param afterStr 変換後文字列
	 * @return String 変換後文字列
	 */
	public String convertCharactorForProject(String str, String afterStr) {
		// Adding "" at the head and tail leaves str unchanged, but both calls still need a
		// non-empty str. After that come the symbol, non-ASCII and kana replacements, in that
		// order.
		char ccEx[] = {' '};
		str = this.putHeaderString(ccEx, str, "");
		str = this.putFooterString(ccEx, str, "");
		str = this.convertSpecialCharactor(SPECIAL_ASCII, str, afterStr);
		str = this.convertMultiBytes(str, afterStr);
		str = this.convertKanaCharacter(str, afterStr);

		return str;
	}

	/**
	 * マルチバイトをチェックする
	 *
	 * @param str マルチバイト文字列
	 * @return boolean チェック結果 (true OK false NG)
	 */
	public boolean checkMultiBytes(String str) {

		char chars[] = str.toCharArray();
		boolean isValid = true;
		int strLen = str.length();

		// Returns false if any char lies outside U+0020–U+007E. An empty string is valid.
		for (int cnt = 0; cnt < strLen; cnt++) {
			if (String.valueOf(chars[cnt]).matches(NOT_ASCII)) {
				isValid = false;
			}
		}

		return isValid;
	}

	/**
	 * 特殊文字をチェックする
	 *
	 * @param regular 正規表現文字列
	 * @param str     任意の文字列
	 * @return boolean チェック結果 (true OK false NG)
	 */
	public boolean checkSpecialCharactor(String regular, String str) {

		char chars[] = str.toCharArray();
		boolean isValid = true;
		int strLen = str.length();

		// Returns false if any single char matches regular. An empty string is valid.
		for (int cnt = 0; cnt < strLen; cnt++) {
			if (String.valueOf(chars[cnt]).matches(regular)) {
				isValid = false;
			}
		}

		return isValid;
	}

	/**
	 * 区切り文字を挿入する
	 *
	 * @param str 対象の文字列
	 * @param del 区切り文字
	 * @return String 変換後の文字列
	 */
	public String insertDel(String str, String del) {
		// Existing delimiters are removed first, so repeated calls don't double them. del then
		// goes after every 4 chars, never at the end: "123456789" with "-" gives "1234-5678-9".
		str = deleteDel(str, del);

		try {
			StringBuffer tmp = new StringBuffer(str);
			for (int pos = 4; pos < tmp.length(); pos += del.length() + 4) {
				tmp = tmp.insert(pos, del);
			}
			return tmp.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 区切り文字を削除する
	 *
	 * @param str 対象の文字列
	 * @param del 区切り文字
	 * @return String 変換後の文字列
	 */
	public String deleteDel(String str, String del) {
		String ret = "";

		try {
			// String.replaceAll treats del as a regular expression. Any exception leaves the
			// result empty.
			ret = str.replaceAll(del, "");
		} catch (Exception e) {
		}

		return ret;
	}


	/** 記号 */
	public static final String SPECIAL_ASCII = ".*[\\u0020-\\u0021\\u0023-\\u0029\\u002b-\\u002d\\u003b\\u003d\\u0040\\u005b\\u005d\\u005E\\u0060\\u007b\\u007d-\\u007e].*";
	/** ASCII */
	public static final String ASCII = ".*[\\u0020-\\u007E].*";
	/** 非ASCII */
	public static final String NOT_ASCII = ".*[^\\u0020-\\u007E].*";
	/** 英数字・アンダーバー以外 */
	public static final String NOT_ALPHANUMERIC_UNDERBAR =
			".*[^\\u0030-\\u0039\\u0041-\\u005a\\u005f\\u0061-\\u007a].*";
}
