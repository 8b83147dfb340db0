package jp.co.tellatro.hypas.sdk.ui.editors.props;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/** Listener for the modification (typing) in the appcode textbox. */
class AppValidateModifyListener implements ModifyListener {
	final AppAttributesForm section;

	AppValidateModifyListener(final AppAttributesForm section) {
		this.section = section;
	}

	public void modifyText(final ModifyEvent modifyEvent) {
		// Every keystroke in this box triggers onAppCodeChanged.
		section.onAppCodeChanged();
	}
}
