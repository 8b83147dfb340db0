/*
 * Forwards every selection event from the widget it is attached to onto
 * AppAttributesForm.onLaunchTypeChanged, ignoring the event's details.
 */
package jp.co.tellatro.hypas.sdk.ui.editors.props;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionListenerPage extends SelectionAdapter {
	/**
	 * 操作対象オブジェクト
	 */
	final AppAttributesForm owner;
	/**
	 * 唯一のコンストラクタ
	 * @param owner 操作対象オブジェクト
	 */
	SelectionListenerPage(final AppAttributesForm owner) {
		super();
		this.owner = owner;
	}
	/**
	 * 選択状態が変更されたときのイベントハンドラー
	 * @param event SelectionEvent
	 */
	public void widgetSelected(final SelectionEvent event) {
		this.owner.onLaunchTypeChanged();
	}
}
