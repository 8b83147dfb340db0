package jp.co.tellatro.hypas.sdk.ui.editors.props;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Adds listener to the config text box.
 *
 */
class ConfigTextListener implements ModifyListener {
	/**
	 * Variable the owner.
	 */
	final AppAttributesForm owner;
	/**
	 * Constructor.
	 *
	 * @param owner
	 *            manager
	 */
	ConfigTextListener(final AppAttributesForm owner) {
		// Forwards every change of the config text box to the form's trial count handler.
		super();
		this.owner = owner;
	}
	/**
	 * When the modify event is executed.
	 *
	 * @param e
	 *            ModifyEvent
	 */
	public void modifyText(final ModifyEvent e) {
		// Fires on every keystroke, including programmatic setText calls.
		this.owner.onTrialCountChanged();
	}
}
