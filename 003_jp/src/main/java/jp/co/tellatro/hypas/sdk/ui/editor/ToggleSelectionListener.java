/*
 * Listener for the login-user-limit button that keeps the related controls in step with the button
 * and re-runs validation.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * ボタンの選択状態に合わせて関連コントロールの活性状態を切り替え、入力内容を再チェックするリスナ
 *
 */
public class ToggleSelectionListener extends SelectionAdapter {
	final PropertiesEditorDialog dialog;

	public ToggleSelectionListener(PropertiesEditorDialog dialog) {
		this.dialog = dialog;
	}
	public void widgetSelected(SelectionEvent e) {
		boolean enabled = dialog.isLoginUserLimitSelected();
		// The controls follow the button state, e.g. unchecking the button disables them, and
		// refreshStatus then updates the error line and OK button.
		dialog.setLoginUserLimitEnabled(enabled);
		dialog.refreshStatus();
	}
}
