/*
 * Listener that makes the same addOrEditApplication(1) call on the owning MfpSettingDialog as
 * DoubleClickListener, then revalidates.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class SelectAllListener implements Listener {
	
	final MfpSettingDialog owner;
	
	SelectAllListener(MfpSettingDialog owner) {
		
		this.owner = owner;
	}
	
	public void handleEvent(Event event) {
		
		this.owner.addOrEditApplication(1);
		this.owner.validate();
	}
}
