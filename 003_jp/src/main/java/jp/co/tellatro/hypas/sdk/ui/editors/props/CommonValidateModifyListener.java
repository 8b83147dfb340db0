package jp.co.tellatro.hypas.sdk.ui.editors.props;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/** Listener for the modification (typing) in the login URL textbox. */
class CommonValidateModifyListener implements ModifyListener {
	final AppAttributesForm section;

	CommonValidateModifyListener(final AppAttributesForm section) {
		this.section = section;
	}

	public void modifyText(final ModifyEvent modifyEvent) {
		// Every edit in this box triggers onLoginUrlChanged on the section.
		section.onLoginUrlChanged();
	}
}
