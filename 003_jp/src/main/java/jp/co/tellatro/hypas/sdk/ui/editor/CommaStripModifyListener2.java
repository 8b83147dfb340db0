/*
 * Modify listener for the ipAddressText field of MfpSettingDialog: text containing a comma is
 * replaced by the owner's stripCommas result, then the dialog is revalidated.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class CommaStripModifyListener2 implements ModifyListener {
	
	final MfpSettingDialog owner;
	
	CommaStripModifyListener2(MfpSettingDialog owner) {
		
		this.owner = owner;
	}
	
	public void modifyText(ModifyEvent event) {
		
		if (this.owner.ipAddressText.getText().contains(",")) {
			
			final int cursorPosition = this.owner.ipAddressText.getCaretPosition();
			// setText raises a new modify event, so this method runs again; that pass finds no
			// comma and only revalidates.
			this.owner.ipAddressText.setText(this.owner.stripCommas(this.owner.ipAddressText.getText()));
			this.owner.ipAddressText.setSelection(cursorPosition - 1);
		}
		
		this.owner.validate();
	}
}
