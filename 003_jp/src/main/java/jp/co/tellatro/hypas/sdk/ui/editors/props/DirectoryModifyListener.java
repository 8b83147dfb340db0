package jp.co.tellatro.hypas.sdk.ui.editors.props;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/** Listener for the modification (typing) in the available days textbox. */
class DirectoryModifyListener implements ModifyListener {
	final AppAttributesForm section;

	DirectoryModifyListener(final AppAttributesForm section) {
		this.section = section;
	}

	public void modifyText(final ModifyEvent modifyEvent) {
		// Every edit in this box triggers onAvailableDaysChanged on the section.
		section.onAvailableDaysChanged();
	}
}
