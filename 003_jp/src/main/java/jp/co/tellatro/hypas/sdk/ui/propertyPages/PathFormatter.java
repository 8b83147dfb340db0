package jp.co.tellatro.hypas.sdk.ui.propertyPages;

/**
 * PathFormatter
 */
public class PathFormatter {

	/* ---------------------------------------------------
	 * 以下、文字列ベースでURLを整形するメソッドの定義。
	 * --------------------------------------------------*/
	private final String httpScheme = "http"; //$NON-NLS-1$
	private final String colon = ":"; //$NON-NLS-1$
	private final String defaultPrefix = "http://127.0.0.1/"; //$NON-NLS-1$
	private final String localhostPrefix = "http://localhost/"; //$NON-NLS-1$
	private final String schemeRegex = "^ht*p.*"; //$NON-NLS-1$
	private final String colonSlashRegex = ":/*"; //$NON-NLS-1$
	private final String slashRegex = "/+"; //$NON-NLS-1$

	/**
	 * IPアドレス部を持たない場合は付与する。また、コンヴェンション部に形式の間違いが
	 * ある場合は修正する。
	 *
	 * @param url 入力URL
	 * @return 整形したURLを表す文字列
	 */
	public String normalize(String url) {
		String postData = url;

		// コンヴェンション部、IPアドレス部が未設定の場合への対応
		postData = collapseSlashes(postData);
		postData = stripLeadingSlashes(postData);
		postData = fixColonSlashes(postData);
		postData = removeExtraColons(postData);
		postData = normalizeScheme(postData);
		postData = normalizeHost(postData);

		// Input with no "://" comes out unchanged from the steps above, so "a/b" ends as
		// defaultPrefix + "a/b".
		if (!postData.startsWith(defaultPrefix) && !postData.startsWith(localhostPrefix)) {
			postData = defaultPrefix + postData;
		}
		return postData;
	}

	// 最初のコロンとそれに続くスラッシュを「://」に置換
	private String fixColonSlashes(String original) {
		String mod = original;
		if (original.matches(".*" + colonSlashRegex + ".*")) { //$NON-NLS-1$ //$NON-NLS-2$
			mod = original.replaceFirst(colonSlashRegex, "://"); //$NON-NLS-1$
		}
		return mod;
	}

	// コロンが複数ある場合は全てのコロンを除去し、最初のスラッシュを「://」に置換
	private String removeExtraColons(String original) {
		String mod = original;
		if (original.matches(".*:.*(:.*)+.*")) { //$NON-NLS-1$
			mod = original.replaceAll(colon, "").replaceFirst(slashRegex, "://"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return mod;
	}

	// 連続スラッシュを単独スラッシュに置換
	//コロンとIPアドレス部を含むと置換の対象になってしまう！
	private String collapseSlashes(String original) {
		String mod = original;
		if (original.matches(".*" + slashRegex + ".*")) { //$NON-NLS-1$ //$NON-NLS-2$
			mod = original.replaceAll(slashRegex, "/"); //$NON-NLS-1$
		}
		return mod;
	}

	// 文字列はじめのスラッシュを除去
	private String stripLeadingSlashes(String original) {
		String mod = original;
		if (original.matches("^" + slashRegex + ".*")) { //$NON-NLS-1$ //$NON-NLS-2$
			mod = original.replaceFirst(slashRegex, ""); //$NON-NLS-1$
		}
		return mod;
	}

	// コロン以降を抜き取りhttpと連結
	private String normalizeScheme(String original) {
		String mod = original;
		int idx = original.indexOf(colon);
		// The check uses idx > 0, so a string that starts with a colon keeps its text; otherwise
		// whatever comes before the first colon is replaced by "http".
		if (idx > 0) {
			String scheme = original.substring(0, idx).toLowerCase().trim();
			String rest = original.substring(idx + 1, original.length());
			mod = httpScheme + colon + rest; // スキームはhttpに置き換える
		}
		return mod;
	}

	// ホスト情報がある場合は正規化
	private String normalizeHost(String original) {
		String mod = original;
		if (original.matches(".*://.*" + ".*")){
			if  (!original.matches("^http://localhost/.*") && !original.matches("^http://127.0.0.1/.*")) {
				// ".*://" is greedy, so everything up to the last "://" is replaced.
				mod = original.replaceFirst(".*://", defaultPrefix);
			}
			if (original.matches(".*://[Ll][Oo][Cc][Aa][Ll][Hh][Oo][Ss][Tt]/.*")) {
				mod = original.replaceFirst(".*://[^/]*/", localhostPrefix);
			}
		}
		return mod;
	}
}
