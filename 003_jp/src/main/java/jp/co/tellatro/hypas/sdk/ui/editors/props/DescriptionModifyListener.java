/*
 * On every text modification of its widget, calls onTopPagePathChanged on the owning form without
 * inspecting the event.
 */
package jp.co.tellatro.hypas.sdk.ui.editors.props;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/** Listener for top page path textbox. */
class DescriptionModifyListener implements ModifyListener {
	final AppAttributesForm section;

	DescriptionModifyListener(final AppAttributesForm section) {
		this.section = section;
	}

	public void modifyText(final ModifyEvent modifyEvent) {
		section.onTopPagePathChanged();
	}
}
