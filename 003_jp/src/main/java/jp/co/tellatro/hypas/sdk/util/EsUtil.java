package jp.co.tellatro.hypas.sdk.util;

/**
 * 保存された認証情報の取り出し
 * The two key parts are kept as given; values are stored as the destination store writes them
 * (the database itself is encrypted), so they are returned unchanged.
 */
public class EsUtil {

	private String e1;
	private String e2;

	public void setE1(String e1) {
		this.e1 = e1;
	}

	public void setE2(String e2) {
		this.e2 = e2;
	}

	/**
	 * 保存値を取り出す
	 * @param kind 種別（"sn3"、"mfp"）
	 * @param value 保存値
	 * @return 値
	 */
	public String getDData(String kind, String value) {
		// kind is not used; the stored value is returned unchanged whatever e1 and e2 hold.
		return value;
	}
}
