/*
 * Validates the bundle export page each time updateStatus runs: it counts the checked rows of the
 * project table, allows finishing only when exactly one row is checked and the directory is valid,
 * and otherwise shows one error message.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.bundle;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.swt.widgets.TableItem;

public class ExportBundleWizardPage extends ExportWizardPage {
	
	protected static final String tooManyItemsMessage = Messages.ExportBundleWizardPageForSaturn_0;

	protected static final String noItemsMessage = Messages.ExportBundleWizardPage_1;

	protected static final String invalidPathMessage = Messages.ExportBundleWizardPage_2;

	protected ExportBundleWizardPage(String pageName) {
		super(pageName);
	}

	@Override
	protected void updateStatus() {
		boolean isValidPath = isDirectoryValid(directory);
		TableItem[] items = projectTable.getItems();
		int checkedNum = 0;
		
		// Only checked rows count, so a row that is highlighted but not checked adds nothing.
		for (int i = 0; i < items.length; i++) {
			if (items[i].getChecked()) checkedNum++;
		}

		// update "Finish" button valid status and error messages
		if (isValidPath && checkedNum == 1) {
			setPageComplete(true);
		} else {
			setPageComplete(false);
		}
		
		// Item-count errors take priority over the path error, so two checked rows with an invalid
		// directory show the too-many-items message.
		if (isValidPath && checkedNum == 1) {
			setErrorMessage(null);
		} else if (checkedNum == 0) {
			setErrorMessage(noItemsMessage);
		} else if (checkedNum > 1) {
			setErrorMessage(tooManyItemsMessage);
		} else if (checkedNum == 1) {
			if (directory.length() > 0 && !isValidPath) setErrorMessage(invalidPathMessage);
			else if (directory.length() == 0) setErrorMessage(invalidPathMessage);
			else setErrorMessage(null);
		}
	}
	
}
