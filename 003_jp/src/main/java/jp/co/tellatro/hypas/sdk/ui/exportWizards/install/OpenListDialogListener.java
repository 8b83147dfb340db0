package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import jp.co.tellatro.hypas.sdk.util.DialogOpener;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * This class is used for displaying the dialog that can be referred for result of
 * remote installation.
 * 
 */
class OpenListDialogListener extends SelectionAdapter {

	/**
	 * The wizard page.
	 */
	final RemoteInstallationWizardPage page;

	/**
	 * Constructor
	 * <p>
	 * Only to be called within the immediate enclosing class.
	 * 
	 * @param page
	 */
	OpenListDialogListener(RemoteInstallationWizardPage page) {
		super();
		this.page = page;
	}

	/**
	 * Open a dialog for referring to the result status of remote installation.
	 * <p>
	 */
	public void widgetSelected(SelectionEvent e) {
		new DialogOpener(page.getShell(), page.destinations).open();
		return;
	}

}
