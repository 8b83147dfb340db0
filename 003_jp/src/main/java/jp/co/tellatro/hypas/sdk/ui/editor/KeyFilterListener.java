/*
 * Filters keystrokes typed into the owning dialog's input field and asks the dialog to refresh its
 * status after each key is released. Printable characters go through if CharValidator accepts them
 * and the field holds fewer than 15 characters.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import jp.co.tellatro.hypas.sdk.util.CharValidator;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

public class KeyFilterListener implements KeyListener {

    public KeyFilterListener(PropertiesEditorDialog propertiesEditorDialog) {
		// Set surrounding class.
    	owner = propertiesEditorDialog;
	}

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
     */
    public void keyPressed(KeyEvent e) {
        // Control characters such as backspace skip the check, so editing still works once the
        // field is full.
        if (!Character.isISOControl(e.character)) {
        	String text = owner.getInputText();
            // The length is read before the key is applied: with 14 characters the key is accepted
            // (making 15), and the next printable key is blocked.
            e.doit = ((new CharValidator()).isAlphanumericDotOrUnderscore(e.character)) && (text.length() < 15);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.KeyListener#keyReleased(org.eclipse.swt.events.KeyEvent)
     */
    public void keyReleased(KeyEvent e) {
        owner.refreshStatus();
    }

    // Surrounding class.
    final PropertiesEditorDialog owner;
}
