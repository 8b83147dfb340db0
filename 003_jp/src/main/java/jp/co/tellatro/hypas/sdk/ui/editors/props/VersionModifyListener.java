package jp.co.tellatro.hypas.sdk.ui.editors.props;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/** Listener for the modification (typing) in the context path textbox. */
class VersionModifyListener implements ModifyListener {
	final AppAttributesForm section;

	VersionModifyListener(final AppAttributesForm section) {
		this.section = section;
	}

	public void modifyText(final ModifyEvent modifyEvent) {
		// Every edit in this box triggers onAppPrefixChanged on the section.
		section.onAppPrefixChanged();
	}
}
