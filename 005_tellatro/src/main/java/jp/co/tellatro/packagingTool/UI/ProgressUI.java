package jp.co.tellatro.packagingTool.UI;

/**
 * 進捗画面
 * 
 */
public interface ProgressUI {

	/**
	 * 
	 * 進捗数値ダイアログ表示
	 * 
	 * @param msg
	 * @param value
	 */
	void startProgress(String msg, int value);

	/**
	 * 進捗変更
	 * 
	 * @param msg
	 * @param value
	 */
	void setProgress(String msg, int value);

	/**
	 * 進捗非表示
	 */
	public void stopProgress();

}
