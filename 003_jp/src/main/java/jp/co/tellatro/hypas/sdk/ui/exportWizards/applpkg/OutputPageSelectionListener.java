/*
 * On each selection, runs the OutputPage's jar file browse and then its input validation, in that
 * order.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.applpkg;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OutputPageSelectionListener extends SelectionAdapter {
	final OutputPage page;
	OutputPageSelectionListener(OutputPage page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		page.browseJarFile();
		page.validateInput();
	}
}
