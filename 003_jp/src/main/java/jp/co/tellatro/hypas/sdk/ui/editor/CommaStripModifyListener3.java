/*
 * Modify listener for the mfpNameText field of MfpSettingDialog: text containing a comma is
 * replaced by the owner's stripCommas result, then the dialog is revalidated.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class CommaStripModifyListener3 implements ModifyListener {

	final MfpSettingDialog owner;
	
	CommaStripModifyListener3(MfpSettingDialog owner) {
		
		this.owner = owner;
	}
	
	public void modifyText(ModifyEvent event) {
		
		if (this.owner.mfpNameText.getText().contains(",")) {
			
			final int cursorPosition = this.owner.mfpNameText.getCaretPosition();
			this.owner.mfpNameText.setText(this.owner.stripCommas(this.owner.mfpNameText.getText()));
			// Moves the caret back one place to make up for the removed character; e.g. a caret at
			// 7 after the comma becomes 6.
			this.owner.mfpNameText.setSelection(cursorPosition - 1);
		}
		
		this.owner.validate();
	}
}
