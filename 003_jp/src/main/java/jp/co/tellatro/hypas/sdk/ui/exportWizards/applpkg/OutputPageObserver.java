/*
 * Observer that has its OutputPage validate its input again on every notification, ignoring the
 * source and the argument.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.applpkg;

import java.util.Observable;
import java.util.Observer;

public class OutputPageObserver implements Observer {
	final OutputPage page;
	
	public OutputPageObserver(OutputPage page) {
		this.page = page;
	}

	@Override
	public void update(Observable o, Object arg) {
		page.validateInput();
	}
}
