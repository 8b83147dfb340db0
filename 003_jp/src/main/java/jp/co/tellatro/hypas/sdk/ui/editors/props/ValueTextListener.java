package jp.co.tellatro.hypas.sdk.ui.editors.props;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * used to when the text has been changed by user.
 *
 */
class ValueTextListener implements ModifyListener {
	/**
	 * 操作対象オブジェクト
	 */
	final AppAttributesForm owner;
	/**
	 * 唯一のコンストラクタ
	 * @param owner 操作対象オブジェクト
	 */
	ValueTextListener(final AppAttributesForm owner) {
		// Forwards text changes to the form's development package handler.
		super();
		this.owner = owner;
	}
	/**
	 * テキストが変更されたときのイベントハンドラー
	 * @param e ModifyEvent
	 */
	public void modifyText(final ModifyEvent e) {
		// Fires on every change, including programmatic setText calls.
		this.owner.onDevPackageChanged();
	}
}
