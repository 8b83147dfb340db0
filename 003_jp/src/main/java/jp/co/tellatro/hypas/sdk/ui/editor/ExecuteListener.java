/*
 * Selection listener that calls the owning PropertiesEditorDialog's browseAppcodeDir on every
 * widget selection, holding only the owner reference.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * 選択リスナ
 */
public class ExecuteListener extends SelectionAdapter {
	final PropertiesEditorDialog owner;

	public ExecuteListener(PropertiesEditorDialog owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		owner.browseAppcodeDir();
	}
}
