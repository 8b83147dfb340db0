/*
 * Calls the dialog's refreshStatus on every text change, so the dialog's status follows each edit
 * as it is typed.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Re-validates the dialog when a text changes.
 */
public class TextModifyListener implements ModifyListener {

	final PropertiesEditorDialog owner;

	public TextModifyListener(PropertiesEditorDialog owner) {
		this.owner = owner;
	}

	public void modifyText(ModifyEvent e) {
		owner.refreshStatus();
	}
}
