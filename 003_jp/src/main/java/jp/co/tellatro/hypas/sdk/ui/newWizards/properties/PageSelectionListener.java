package jp.co.tellatro.hypas.sdk.ui.newWizards.properties;

import java.io.File;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Listen selection events in page
 */
public class PageSelectionListener implements SelectionListener {
	int mode = 0;
	final PropertiesWizardPage page;

    public PageSelectionListener (PropertiesWizardPage propertiesWizardPage, int mode) {
    	this.page = propertiesWizardPage;
    	this.mode = mode;
	}

    /**
     * When the default name button or a folder in the tree is selected
     */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Mode 1 is the use-default checkbox and mode 2 the folder tree, as set by the page.
		switch (mode) {
		case 1:
			// Select default name button
			if(((Button)e.widget).getSelection()){
				page.setControlEnabled(page.fileNameText, true);
				page.localMode = true;
			} else{
				page.setControlEnabled(page.fileNameText, false);
				page.localMode = false;
			}
			break;
		case 2:
			TreeItem[] selections = ((Tree)e.widget).getSelection();
			page.selectedFolderPath = ""; //$NON-NLS-1$
			page.folderSelected = true;
			try {
				// An empty selection or an item without data lands in the catch; the path stays
				// empty and complete keeps its earlier value.
				File file = (File)selections[0].getData();  // File selected by user
				page.selectedFolderPath = file.getPath();   // Absolute path of path selected by user
				page.complete = true;
			} catch (NullPointerException eIr) {
			} // Exception if folder is not selected
			break;
		default:
			break;
		}
		// Folder validation must run first, because it updates the complete flag that validatePage
		// reads.
		page.validateFolderSelection();
		page.validatePage();
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

}
