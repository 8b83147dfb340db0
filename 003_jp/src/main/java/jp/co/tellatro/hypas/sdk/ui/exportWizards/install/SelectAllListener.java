package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * This class is used for selecting all destination devices for remote installation.
 * 
 */
class SelectAllListener extends SelectionAdapter {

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
	SelectAllListener(RemoteInstallationWizardPage page) {
		super();
		this.page = page;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		// Add a destination device
		page.addOrEditDestination(0);
		// Enable [Install] button
		if (page.destinations.size() > 0) {
			page.installButton.setEnabled(true);
		}
		return;
	}

}
