/*
 * Modify listener that revalidates the owning MfpSettingDialog after every text change and leaves
 * the text unchanged.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class ModifyRefreshListener implements ModifyListener {

	final MfpSettingDialog owner;
	
	ModifyRefreshListener(MfpSettingDialog owner) {
		
		this.owner = owner;
	}

	public void modifyText(ModifyEvent warn) {
		
		this.owner.validate();
	}
}
