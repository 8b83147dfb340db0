package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener for the enable checkbox of a PackagePanel: it enables or disables the panel's fields
 * and notifies the panel's observers.
 */
class CheckboxSelectionListener extends SelectionAdapter {

	// Surrounding class.
	final PackagePanel owner;
	
	/**
	 * Constructor.
	 */
	CheckboxSelectionListener(PackagePanel thisOwner) {
		super();
		owner = thisOwner;
	}

	/**
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		
		// Enable or disable the fields according to the checkbox.
		boolean enableFields = owner.enableCheckbox.getSelection();
		
		owner.setFieldsEnabled(enableFields);
		
		// Notify observers that the package editor has changed.
		owner.setChanged();
		owner.notifyObservers();
	}

}
