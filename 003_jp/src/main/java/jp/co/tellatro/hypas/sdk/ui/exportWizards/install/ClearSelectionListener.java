package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * This class is used for clearing an applying of installable applications for
 * remote installation.
 * 
 */
class ClearSelectionListener extends SelectionAdapter {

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
	ClearSelectionListener(RemoteInstallationWizardPage page) {
		super();
		this.page = page;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		// Edit the selected destination device
		page.addOrEditDestination(1);
		return;
	}

}
