package jp.co.tellatro.packagingTool.UI;

/**
 * メッセージを受け入れるためのインタフェース
 * 
 */
public interface MessageListener {
	/**
	 * メッセージを受け入れるためのメソッド
	 * 
	 * @param msg
	 */
	void accept(String msg);
}
