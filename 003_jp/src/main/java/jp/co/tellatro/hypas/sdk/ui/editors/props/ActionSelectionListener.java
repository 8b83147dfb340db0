/*
 * Forwards every selection event from its widget to AppAttributesForm.onActivationChanged, without
 * inspecting the event.
 */
package jp.co.tellatro.hypas.sdk.ui.editors.props;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Listener that reports activation selection changes to the section. */
class ActionSelectionListener extends SelectionAdapter {
	/**
	 * Form whose activation handler receives each selection.
	 */
	final AppAttributesForm section;

	ActionSelectionListener(final AppAttributesForm section) {
		this.section = section;
	}

	@Override
	public void widgetSelected(final SelectionEvent selectionEvent) {
		section.onActivationChanged();
	}
}
