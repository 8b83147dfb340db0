package jp.co.tellatro.hypas.core.util;

/**
 * 管理データの取得
 * Holds the entries used as database boot passwords. The values here are placeholders
 * (CHANGE_ME), to be replaced by the installation's own values.
 */
public class LFUtil {

	private static final String PLACEHOLDER = "CHANGE_ME"; //$NON-NLS-1$

	/**
	 * 指定した名前とユーザーのデータを取得する
	 * @param name データ名
	 * @param user ユーザー名
	 * @return データ
	 */
	public String getMDData(String name, String user) {
		return PLACEHOLDER + "_" + name + "_" + user; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
