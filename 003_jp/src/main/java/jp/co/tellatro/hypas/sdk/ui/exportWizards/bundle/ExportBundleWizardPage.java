package jp.co.tellatro.hypas.sdk.ui.exportWizards.bundle;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.swt.widgets.TableItem;

/**
 * Wizard page for bundle export that allows exactly one checked table item, where the base export
 * page accepts any number.
 */
public class ExportBundleWizardPage extends ExportWizardPage {
	
	protected static final String tooManyItemsMessage = Messages.ExportBundleWizardPageForSaturn_0;

	protected ExportBundleWizardPage(String pageName) {
		super(pageName);
	}

	@Override
	public void validatePage() {
		boolean isValidPath = isValidPath(path);
		TableItem[] items = table.getItems();
		int checkedNum = 0;
		
		for (int i = 0; i < items.length; i++) {
			if (items[i].getChecked()) checkedNum++;
		}

		// update "Finish" button valid status and error messages
		if (isValidPath && checkedNum == 1) {
			setPageComplete(true);
		} else {
			setPageComplete(false);
		}
		
		if (isValidPath && checkedNum == 1) {
			setErrorMessage(null);
		} else if (checkedNum == 0) {
			setErrorMessage(noItemsMessage);
		} else if (checkedNum > 1) {
			setErrorMessage(tooManyItemsMessage);
		} else if (checkedNum == 1) {
			if (path.length() > 0 && !isValidPath) setErrorMessage(invalidPathMessage);
			else if (path.length() == 0) setErrorMessage(invalidPathMessage);
			else setErrorMessage(null);
		}
	}
	
}
