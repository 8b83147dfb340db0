/*
 * On every text modification of its widget, calls onMenuPathChanged on the owning form without
 * inspecting the event.
 */
package jp.co.tellatro.hypas.sdk.ui.editors.props;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/** Listener for menu path textbox. */
class PathModifyListener implements ModifyListener {
	final AppAttributesForm section;

	PathModifyListener(final AppAttributesForm section) {
		this.section = section;
	}

	public void modifyText(final ModifyEvent modifyEvent) {
		section.onMenuPathChanged();
	}
}
