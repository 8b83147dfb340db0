/*
 * Key listener for PropertiesEditorDialog that cancels typed characters CharValidator rejects and,
 * after each key release, rebuilds two keys from the dialog's parts.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import jp.co.tellatro.hypas.sdk.util.CharValidator;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

public class KeyFilterListener implements KeyListener {

	final PropertiesEditorDialog owner;
	
	public KeyFilterListener(PropertiesEditorDialog owner) {
		
		this.owner = owner;
	}
	
	public void keyPressed(KeyEvent event) {
		
		// Control characters, including the zero char of arrow keys, pass untouched; for any other
		// character, isPrintable returning false sets doit false and drops the keystroke.
		if (!Character.isISOControl(event.character)) {
			
			final CharValidator validator = new CharValidator();
			event.doit = validator.isPrintable(event.character);
		}
	}
	
	public void keyReleased(KeyEvent event) {
		
		// Both keys share the first part; e.g. parts "a", "b", "c" give "ab" and "ac".
		String firstKey = this.owner.getFirstPart();
		firstKey += this.owner.getSecondPart();
		this.owner.updateFirstKey(firstKey);
		
		String secondKey = this.owner.getFirstPart();
		secondKey += this.owner.getThirdPart();
		this.owner.updateSecondKey(secondKey);
		this.owner.refreshStatus();
	}
}
