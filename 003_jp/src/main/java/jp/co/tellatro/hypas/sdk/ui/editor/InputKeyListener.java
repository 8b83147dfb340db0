package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

import jp.co.tellatro.hypas.sdk.util.CharValidator;

/**
 * The key listener for the input field.
 *
 */
public class InputKeyListener implements KeyListener {

    /**
     * The page instance.
     */
    final PropertiesEditorDialog page;

    /**
     * Creates a key listener.
     *
     * @param page
     *            the page instance
     */
    public InputKeyListener(final PropertiesEditorDialog page) {
        super();
        this.page = page;
    }

    /*
     * Permits only valid file name characters, and only while the text is
     * shorter than 254 characters.
     *
     * @see org.eclipse.swt.events.KeyListener#keyPressed(KeyEvent)
     */
    public void keyPressed(final KeyEvent e) {
        // Control characters such as backspace, delete and arrows are let through untouched, so
        // editing still works once the length limit is reached.
        if (Character.isISOControl(e.character)) {
            return;
        }
        String str = page.getInputText();

        // The length is read before this key is applied, so up to 254 characters can be entered,
        // for example 253 existing plus one more.
        e.doit = (new CharValidator().isValidFileNameChar(e.character)
                && str.length() < 254);
    }

    /*
     * (Non-Javadoc)
     *
     * @see org.eclipse.swt.events.KeyListener#keyReleased(KeyEvent)
     */
    public void keyReleased(final KeyEvent e) {
        // Status is refreshed on release because the text already holds the new character by then,
        // unlike in keyPressed.
        page.refreshStatus();
    }
}
