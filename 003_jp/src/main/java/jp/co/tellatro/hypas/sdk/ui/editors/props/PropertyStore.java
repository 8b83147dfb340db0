/*
 * Wraps java.util.Properties around a properties text so callers can read and write Unicode values
 * that contain literal backslashes. load parses the text given to the constructor, getValue and
 * setValue convert backslashes and encoding on the way out and in, and toText writes every entry
 * back as key=value lines. load must run before getValue can find anything.
 */
package jp.co.tellatro.hypas.sdk.ui.editors.props;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * properties リソースストア
 *
 */
public class PropertyStore {

	/** リソース本体 */
	private Properties properties = null;
	/** リソースの元ピュア文字列(txt or .properties) */
	private String source = "";
	/**
	 * コンストラクタ
	 * @param src リソースピュア文字列
	 */
	protected PropertyStore(String src) {
		this.source = src;
		//初期化
		properties = new Properties();
    }
	/**
	 * 文字列からのリソースロードと適正フォーマット化を行う。<br>
	 * ※ソースリソースの\記号を文字列識別用途として解釈するのを回避するため、\\に置換して受け取る<br>
	 * 　→プロパティ内で\\と記述されるように変更<br>
	 * ※情報文字列はECLIPSE・JAVA (UTF-8)で表現されているため、プロパティにするはISO-8859-1に変換<br>
	 * ※結果をプロパティオブジェクトと文字列を経由して、クライアントへ返す。<br>
	 */
	protected void load() {
		String string = this.source;
		ByteArrayInputStream in = null;
		try {
			//\バックスラッシュ識別によるリソースキー/値の関連付け回避
			string = string.replaceAll("\\\\","\\\\\\\\");

			//文字列のロード
			in = new ByteArrayInputStream(string.getBytes("UTF-8"));
			properties.load(in);
			//セグメントの解放
			if (in != null) {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	/**
	 * プロパティリソースの取得<br>
	 * ストアから文字型としてのデータを取得する。\\のままの値を自動的に\にして返す。<br>
	 * → 情報文字列はECLIPSE・JAVA (UTF-8)を意識して返すように変更<br>
	 * @param key 取得したいキー名
	 * @return キーに該当した値文字列
	 */
	protected String getValue(String key) {
		String value = properties.getProperty(key);
		if (value == null) {
			return "";
		}
		try {
			//バックスラッシュにするための対応
			value = value.replaceAll("\\\\\\\\", "\\\\");
			// Example: setValue stores "C:\x" as "C:\\x", and this method turns it back into
			// "C:\x" before decoding the ISO-8859-1 bytes as UTF-8.
			value = new String(value.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return value;
	}
	/**
	 * プロパテティリソースへの登録<br>
	 * ストアに文字型としてのデータを登録する。\マークは自動的に\\に変換して登録<br>
	 * → 情報文字列はECLIPSE・JAVA (UTF-8)を意識して登録するように変更<br>
	 * @param key 登録したいプロパティキー
	 * @param value 登録したいプロパティバリュー
	 */
	protected void setValue(String key, String value){
		try {
			value = value.replaceAll("\\\\","\\\\\\\\");
			value = new String(value.getBytes("UTF-8"), "ISO-8859-1");
			properties.setProperty(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * プロパティリソースクラスから単純な文字列へストアのトランスレーション<br>
	 * @return リソースの汎用文字列
	 */
	protected String toText(){
		StringBuffer buf = new StringBuffer("");
		String key;
		String value;
		String cr = "\r\n";
		String separator = "=";

		if (properties != null) {
			Enumeration keys = properties.keys();
			while (keys.hasMoreElements()) {
				key = (String) keys.nextElement();
				value = getValue(key);
				// Lines end in CRLF and follow the hash order of Properties; values are decoded
				// through getValue but not escaped.
				buf.append(key+separator+value+cr);
			}
		}
		return buf.toString();
	}
}
