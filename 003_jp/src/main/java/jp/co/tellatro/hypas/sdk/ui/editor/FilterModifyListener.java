/*
 * Modify listener that, on each text change, opens PropertiesEditorDialog's name dialog with the
 * current name, writes the returned value through updateNameField and refreshes the status.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

public class FilterModifyListener implements ModifyListener {

	final PropertiesEditorDialog owner;
	
	private boolean updating;
	
	public FilterModifyListener(PropertiesEditorDialog owner) {
		
		this.owner = owner;
	}
	
	public void modifyText(ModifyEvent event) {
		
		// Any modify event raised while the handler's own calls run returns at once, and finally
		// clears the flag even if one of them throws.
		if (this.updating) {
			return;
		}
		this.updating = true;
		try {
			final String value = this.owner.openNameDialog(this.owner.shell, this.owner.currentName);
			this.owner.updateNameField(value);
			this.owner.refreshStatus();
		} finally {
			this.updating = false;
		}
	}
}
