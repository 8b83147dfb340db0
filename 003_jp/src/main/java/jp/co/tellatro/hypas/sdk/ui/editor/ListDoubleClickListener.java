package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

/**
 * Double-clicking an entry edits it the same way as the owner's edit action, through
 * editSelectedEntry().
 */
public class ListDoubleClickListener implements IDoubleClickListener {

	// Surrounding class.
	final PropertiesEditorDialog owner;
	/**
	 * @param propertiesEditorDialog the dialog whose selected entry is edited
	 */
	public ListDoubleClickListener(PropertiesEditorDialog propertiesEditorDialog) {
			// Set surrounding class.
			owner = propertiesEditorDialog;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IDoubleClickListener#doubleClick(org.eclipse.jface.viewers.DoubleClickEvent)
	 */
	public void doubleClick(DoubleClickEvent e) {
		owner.editSelectedEntry();
	}
}
