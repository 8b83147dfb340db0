/*
 * Selection listener that calls the owning J2MESettingSection's browseDirectory on every widget
 * selection, holding only that owner reference.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * 選択リスナー
 */
class ActivationListener extends SelectionAdapter {
	final J2MESettingSection owner;

	ActivationListener(J2MESettingSection owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		owner.browseDirectory();
	}
}
