/*
 * Listener that calls addOrEditApplication(0) on the owning MfpSettingDialog, unlike the 1 passed
 * by SelectAllListener, then revalidates.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class DeselectAllListener implements Listener {

	final MfpSettingDialog owner;
	
	DeselectAllListener(MfpSettingDialog owner) {
		
		this.owner = owner;
	}
	
	public void handleEvent(Event event) {
		
		this.owner.addOrEditApplication(0);
		this.owner.validate();
	}
}
