package jp.co.tellatro.hypas.sdk.ui.editors.props;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/** Listener for the modification (typing) in the package file name textbox. */
class CommonNameModifyListener implements ModifyListener {
	final AppAttributesForm section;

	CommonNameModifyListener(final AppAttributesForm section) {
		this.section = section;
	}

	public void modifyText(final ModifyEvent modifyEvent) {
		// Every edit in this box triggers onPackageFileChanged on the section.
		section.onPackageFileChanged();
	}
}
