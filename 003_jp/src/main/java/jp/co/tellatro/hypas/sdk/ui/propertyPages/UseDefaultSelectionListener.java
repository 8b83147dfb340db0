/*
 * Reads the default radio's state and enables the table and Add only for the custom choice,
 * disabling Edit and Remove either way. It then stores the choice in the page's useDefault field.
 */
package jp.co.tellatro.hypas.sdk.ui.propertyPages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UseDefaultSelectionListener extends SelectionAdapter {
	final DebugBrowserSettingPage page;
	UseDefaultSelectionListener(DebugBrowserSettingPage page){
		this.page = page;
	}
	public void widgetSelected(SelectionEvent e) {
		boolean useDefault = page.useDefaultButton.getSelection();

		// 項目ボタン無効化
		page.entryTable.setEnabled(!useDefault);
		page.addButton.setEnabled(!useDefault);
		page.editButton.setEnabled(false);
		page.removeButton.setEnabled(false);

		// デフォルトフラグ設定
		page.useDefault = useDefault;
		// エラーメッセージ設定
		if(page.useDefault){
			page.setErrorMessage(null);
			page.setValid(true);
		}else{
			// Switching to custom revalidates at once, so an empty or unchecked list blocks OK
			// immediately.
			page.validateSelection();
		}
	}
}
