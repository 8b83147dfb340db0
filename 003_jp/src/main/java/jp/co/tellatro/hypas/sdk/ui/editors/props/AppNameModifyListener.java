package jp.co.tellatro.hypas.sdk.ui.editors.props;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/** Listener for the modification (typing) in the version textbox. */
class AppNameModifyListener implements ModifyListener {
	final AppAttributesForm section;

	AppNameModifyListener(final AppAttributesForm section) {
		this.section = section;
	}

	/**
	 * Any typing here makes the section run onVersionChanged.
	 */
	public void modifyText(final ModifyEvent modifyEvent) {
		section.onVersionChanged();
	}
}
