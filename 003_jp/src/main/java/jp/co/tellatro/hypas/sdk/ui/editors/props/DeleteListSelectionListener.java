package jp.co.tellatro.hypas.sdk.ui.editors.props;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * For select the Delete allowed file format.
 *
 */
class DeleteListSelectionListener implements Listener {
	/**
	 * 操作対象オブジェクト.
	 */
	final DeleteListSection section;

	/**
	 * 唯一のコンストラクタ.
	 *
	 * @param section
	 *            操作対象オブジェクト
	 */
	DeleteListSelectionListener(final DeleteListSection section) {
		// Every selection event recomputes the stored index and button states.
		this.section = section;
	}

	/**
	 * This handle event method.
	 *
	 * @param event
	 *            event
	 */
	public void handleEvent(final Event event) {
		this.section.updateButtonStates();
	}
}
