/*
 * Selection listener that calls the owning PropertiesEditorDialog's removeSelectedEntry on every
 * widget selection; it keeps only the owner reference.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * 選択リスナ
 */
public class ReloadListener extends SelectionAdapter {
	final PropertiesEditorDialog owner;

	public ReloadListener(PropertiesEditorDialog owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		owner.removeSelectedEntry();
	}
}
