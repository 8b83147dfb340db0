/*
 * Selection listener that calls the owning PropertiesEditorDialog's editSelectedEntry on every
 * widget selection, with no state beyond the owner.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * 選択リスナ
 */
public class CancelListener extends SelectionAdapter {
	final PropertiesEditorDialog owner;

	public CancelListener(PropertiesEditorDialog owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		owner.editSelectedEntry();
	}
}
