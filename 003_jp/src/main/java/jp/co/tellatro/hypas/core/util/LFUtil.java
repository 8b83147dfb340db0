package jp.co.tellatro.hypas.core.util;

/**
 * 管理データの取得
 * Holds the entry used as database boot password. The value here is a placeholder, to be
 * replaced by the installation's own value.
 */
public class LFUtil {

	private static final String MD_DATA = "MD_DATA_PLACEHOLDER"; //$NON-NLS-1$

	/**
	 * 指定した名前とユーザーのデータを取得する
	 * @param name データ名
	 * @param user ユーザー名
	 * @return データ
	 */
	public String getMDData(String name, String user) {
		// name and user are ignored; every call returns the same value.
		return MD_DATA;
	}
}
