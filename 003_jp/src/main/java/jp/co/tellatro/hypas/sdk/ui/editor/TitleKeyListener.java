package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Re-validates the dialog after a key changed the top page path.
 */
public class TitleKeyListener extends KeyAdapter {

	final PropertiesEditorDialog owner;

	public TitleKeyListener(PropertiesEditorDialog owner) {
		this.owner = owner;
	}

	/**
	 * Uses keyReleased because the text already holds the new character then.
	 */
	public void keyReleased(KeyEvent e) {
		owner.refreshStatus();
	}
}
