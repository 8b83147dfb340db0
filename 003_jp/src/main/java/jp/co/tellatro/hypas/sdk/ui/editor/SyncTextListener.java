/*
 * On each text change, runs the dialog's package check and then full validation. A non-null
 * message from validateAll replaces the package message, and the result goes to updateStatus, null
 * only when both return null.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * テキストが編集された際の処理
 */
public class SyncTextListener implements ModifyListener {

	final PropertiesEditorDialog owner;
	
	public SyncTextListener(PropertiesEditorDialog owner) {
	  this.owner = owner;
	}
	
	public void modifyText(ModifyEvent e) {
		String errMsg = null;

		errMsg = owner.verifyPackage();
		String err= owner.validateAll();
		if( err !=null ) errMsg = err;
		owner.updateStatus(errMsg);
	}
}
