/*
 * Modify listener for the serialNoText field of MfpSettingDialog: text containing a comma is
 * replaced by the owner's stripCommas result, then the dialog is revalidated.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class CommaStripModifyListener implements ModifyListener {
	
	final MfpSettingDialog owner;
	
	CommaStripModifyListener(MfpSettingDialog owner) {
		
		this.owner = owner;
	}
	
	public void modifyText(ModifyEvent warn) {
		
		if (this.owner.serialNoText.getText().contains(",")) {
			
			final int cursorPosition = this.owner.serialNoText.getCaretPosition();
			this.owner.serialNoText.setText(this.owner.stripCommas(this.owner.serialNoText.getText()));
			// The caret moves back one place to make up for the removed character; e.g. a comma
			// typed with the caret ending at 4 leaves it at 3.
			this.owner.serialNoText.setSelection(cursorPosition - 1);
		}
		
		this.owner.validate();
	}
}
