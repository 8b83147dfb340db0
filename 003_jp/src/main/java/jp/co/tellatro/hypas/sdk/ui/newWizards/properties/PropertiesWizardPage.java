/*
 * Builds the page of the new-properties wizard: a tree of open workspace projects that hold
 * delete.lst, common.properties and build.properties, filled with subfolders when an item is
 * expanded, plus file-name and folder-name fields and a default-name checkbox. Listener classes
 * write selectedFolderPath, folderSelected, localMode and complete directly and then call
 * validateFolderSelection and validatePage. These turn that state and the text fields into a
 * single error message and the page-complete flag. After Finish the wizard reads the selected
 * path, the names and the mode.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.properties;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jp.co.tellatro.hypas.sdk.Activator;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Wizard page for selecting the target folder and the names used
 * for the new properties files.
 */

public class PropertiesWizardPage extends WizardPage {
	private String projectName;
	/**
	 * Absolute file-system path of the chosen tree item; stays null until a project or folder is
	 * selected.
	 */
	String selectedFolderPath = null;
	private Text folderNameText;
	private Image projectImage;
	private Tree projectTree;
	private IStructuredSelection selection = null;
	/**
	 * Follows the checkbox, which starts checked; while true, fileNameText stays enabled.
	 */
	boolean localMode = true;
	/**
	 * While false, validatePage reports noProjectError before any other check.
	 */
	boolean complete = true;
	boolean folderSelected= false;
	private final String pageTitle = Messages.PROPERTIESNewWizardPage_0;
	private final String defaultFileName = Messages.PROPERTIESNewWizard_1;
	private final String pageDescription = Messages.PROPERTIESNewWizardPage_1;
	private final String treeTooltip = Messages.PROPERTIESNewWizardPage_2;

	private final String noProjectError = Messages.PROPERTIESNewWizardPage_2;
	private final String invalidProjectError = Messages.PROPERTIESNewWizardPage_3;
	private final String emptyProjectError = Messages.PROPERTIESNewWizardPage_4;

	private final String projectLabel = Messages.PROPERTIESNewWizardPage_5;
	private final String defaultNameValue = Messages.PROPERTIESNewWizardPage_6;
	private final String invalidNameError = Messages.PROPERTIESNewWizardPage_7;
	private final String emptyNameError = Messages.PROPERTIESNewWizardPage_8;
	private final String existsError = Messages.PROPERTIESNewWizardPage_9;
	private final String useDefaultLabel = Messages.PROPERTIESNewWizardPage_10;
	private final String nameLabel = Messages.PROPERTIESNewWizardPage_11;
	private final String emptyText = ""; //$NON-NLS-1$
	/**
	 * The star also matches the empty string, so validatePage checks for empty names first.
	 */
	private final String identifierPattern = "[a-zA-Z0-9_]*"; //$NON-NLS-1$
	private final String encodingName = "UTF-8"; //$NON-NLS-1$
	private final String commonFileName = "common.properties"; //$NON-NLS-1$
	private final String buildFileName = "build.properties"; //$NON-NLS-1$
	private final String deleteListFileName = "delete.lst"; //$NON-NLS-1$
	private final int zeroValue = 0;
	private final int oneValue = 1;

	/**
	 * Package-visible so PageSelectionListener can enable and disable it.
	 */
	Text fileNameText;

    /**
     * Constructor for PropertiesWizardPage.
     */
	public PropertiesWizardPage(IStructuredSelection selection) {
		super("wizardPage"); //$NON-NLS-1$
		this.selection = selection;
		setTitle(pageTitle);
		setDescription(pageDescription);
	}

	public String getProjectName() {
		return projectName;
	}

	/**
	 * @return Selected folder path
	 */
	public String getSelectedFolderPath() {
		return selectedFolderPath;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		// Set layout
		GridLayout treelayout = new GridLayout();
		container.setLayout(treelayout);
		treelayout.numColumns = 1;

		// Create project tree
		treelayout.verticalSpacing = 12;

		projectTree = new Tree(container, SWT.VIRTUAL | SWT.BORDER | SWT.V_SCROLL);
		GridData treeData = new GridData(GridData.FILL_HORIZONTAL);
		treeData.heightHint = 200;
		projectTree.setLayoutData(treeData);
		projectTree.setToolTipText(treeTooltip);
		// Mode 2 makes the listener store the chosen item's File path and mark a folder as
		// selected.
		projectTree.addSelectionListener(new PageSelectionListener(this, 2));

		// Register projects in workspace
		projectImage = Activator.loadImageDescriptor(
				"IMG_OBJ_PROJECT").createImage(); //$NON-NLS-1$
		String projectPath = emptyText;
		try {
			// The raw path of the location URI is URL-decoded into a file-system path.
			projectPath = URLDecoder.decode(
					ResourcesPlugin.getWorkspace().getRoot().getLocationURI().getRawPath(), encodingName);
		} catch (UnsupportedEncodingException eIw) {
			eIw.printStackTrace();
		}
		// The mode 1 filter keeps only directories named after an open project that contain all
		// three marker files.
		File[] fileProjectList = new File(projectPath).listFiles(new ProjectFolderFilter(this, oneValue));
		for (int index = 0; index < fileProjectList.length; index++) {
			TreeItem projectItem = new TreeItem(projectTree, SWT.NONE);
			projectItem.setText(fileProjectList[index].getName());
			projectItem.setImage(projectImage);
			projectItem.setData(fileProjectList[index]);
			// The placeholder child makes the item expandable; expandItem replaces it with the
			// real subfolders on first expansion.
			new TreeItem(projectItem, SWT.NONE); // Dummy item
		}
		projectTree.addListener(SWT.Expand, new TreeExpandListener(this));


		// Select project if project is open
		boolean structured = selection instanceof IStructuredSelection;
		Object obj = selection.getFirstElement();
		boolean resource = obj instanceof IResource;
		boolean javaproject = obj instanceof IJavaProject;
		// Without a resource or Java project selection nothing is preselected, and complete stays
		// false until the user picks an item in the tree.
		if (selection == null  || selection.isEmpty() || !structured || !(resource || javaproject)) {
			complete = false;
		} else {
			boolean isOpen = false;
			String name = emptyText;
			if (resource) {
				isOpen = ((IResource)obj).getProject().isOpen();
				name = ((IResource)obj).getProject().getName();
			} else if (javaproject){
				isOpen = ((IJavaProject)obj).getProject().isOpen();
				name = ((IJavaProject)obj).getProject().getName();
			}
			if (isOpen) {
				TreeItem targetItem = null;
				TreeItem[] items = projectTree.getItems();
				for (TreeItem item : items) {
					// The project is found by comparing its name with the item text, which is the
					// directory name.
					if (item.getText().equals(name)) {
						targetItem = item;
						break;
					}
				}
				if (targetItem == null) {
					complete = false;
				} else {
					projectTree.setSelection(targetItem);
					projectTree.getItem(projectTree.indexOf(targetItem)).setExpanded(true);
					// setExpanded sends no Expand event, so expandItem is called directly to fill
					// the children.
					expandItem(projectTree.getSelection()[0]);
					selectedFolderPath = ((File)targetItem.getData()).toString();// Save selected folder path
					folderSelected = true;
				}
			} else {
				complete = false;
			}
		}

		// Create fields
		Composite composite = new Composite(container, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.verticalSpacing = 7;
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		composite.setLayout(layout);

		// File name
		Label fileNameLabel = new Label(composite, SWT.NULL);
		fileNameLabel.setText(nameLabel);
		fileNameLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

		// Space
		Label space = new Label(composite, SWT.TOP);
		space.setText(emptyText);

		fileNameText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		GridData nameData = new GridData(GridData.FILL_HORIZONTAL);
		fileNameText.setLayoutData(nameData);
		fileNameText.addModifyListener(new NameModifyListener(this));

		// Space
		space = new Label(composite, SWT.TOP);
		space.setText(emptyText);

		// Use default checkbox
		Button checkbox = new Button(composite, SWT.CHECK);
		checkbox.setText(useDefaultLabel);
		// Starts checked, matching the initial localMode of true.
		checkbox.setSelection(true);
		checkbox.addSelectionListener(new PageSelectionListener(this, 1));

		// Space
		space = new Label(composite, SWT.TOP);
		space.setText(emptyText);

		// Folder field
		Label folderLabel = new Label(composite, SWT.NULL);
		folderLabel.setText(projectLabel);
		folderLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

		// Space
		space = new Label(composite, SWT.TOP);
		space.setText(emptyText);

		folderNameText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		GridData folderData = new GridData(GridData.FILL_HORIZONTAL);
		folderNameText.setLayoutData(folderData);
		folderNameText.addModifyListener(new FolderModifyListener(this));

		// Runs after every control exists, because validatePage reads both text fields.
		initializeFields();

		setControl(container);
	}

	/**
	 * Confirm contents of selected folder
	 * @param item selected folder item
	 */
	void expandItem(TreeItem item) {
		File selection;
		File[] listFiles;
		TreeItem folderItem;

		// Avoid repetitive expansion
		TreeItem[] items = item.getItems();
		// Only an item whose sole child is the data-less placeholder gets filled; filled children
		// carry File data, so a second expansion returns here.
		if (items.length != oneValue) return;
		if (items[0].getData() != null) return;
		items[0].dispose();

		selection = (File)item.getData();
		// Mode 2 keeps only directories, so each listed entry gets a placeholder child below.
		listFiles = selection.listFiles(new ProjectFolderFilter(this, 2));
		// listFiles returns null when the directory cannot be read, and the item is then left with
		// no children.
		if (listFiles == null) return;

		// Register folders in the project to the tree
		for (int index = 0; index < listFiles.length; index++) {
			folderItem = new TreeItem(item, SWT.NONE);
			folderItem.setImage(projectImage);
			folderItem.setText(listFiles[index].getName());
			folderItem.setData(listFiles[index]);
			if (listFiles[index].isDirectory()) {
				new TreeItem(folderItem, SWT.NONE); // Dummy item
			}
		}
	}

	/**
	 * Validate folder selected by the user
	 */
	final void validateFolderSelection() {
		// With the checkbox off, choosing a top-level project directory makes the page incomplete,
		// so only a folder inside a project is accepted; in local mode any selection completes the
		// page.
		if (!isLocalMode()) {
			String projectPath = emptyText;
			try {
				projectPath = URLDecoder.decode(
						ResourcesPlugin.getWorkspace().getRoot().getLocationURI().getRawPath(), encodingName);
			} catch (UnsupportedEncodingException eIw) {
				eIw.printStackTrace();
			}
			File[] fileProjectList = new File(projectPath).listFiles();
			for(File file : fileProjectList){
				// This is a plain string comparison with the decoded absolute path saved at
				// selection time.
				if(file.getAbsolutePath().equals(selectedFolderPath)){
					complete = false;
					return;
				}
			}
			return;
		}
		if (folderSelected) {
			complete = true;
		}
	}

	/**
	 * Fills the fields with their default values.
	 */
	private void initializeFields() {
		folderNameText.setText(defaultNameValue);
		fileNameText.setText(defaultFileName);
		validatePage();
	}

	/**
	 * Ensures that both fields are filled.
	 */
	final void validatePage() {
		// Get message by keys
		String errorMessage = null;
		String folderName = getFolderName();
		String fileName = getFileName();
		// The first failing check wins; for example, an empty file name with the field enabled
		// reports emptyNameError even when the folder name is also invalid.
		if (!isComplete()) {
			errorMessage = noProjectError;
		} else if (fileName.length() == 0 && fileNameText.isEnabled()) {
			errorMessage = emptyNameError;
		} else if (!fileName.matches(identifierPattern) && fileNameText.isEnabled()) {
			errorMessage = invalidNameError;
		} else if (isComplete() && folderExists() && fileNameText.isEnabled()) {
			errorMessage = existsError;
		} else if (folderName.length() == 0) {
			errorMessage = emptyProjectError;
		} else if (!folderName.matches(identifierPattern)) {
			errorMessage = invalidProjectError;
		}
		setError(errorMessage);
	}

	private boolean folderExists() {
		boolean isExists = false;
		if(selectedFolderPath != null){
			for(File file : new File(selectedFolderPath).listFiles()){
				if(file.getName().toLowerCase().equals(fileNameText.getText().toLowerCase())){
					return true;
				}
			}
		}
		return isExists;
	}

	/**
	 * Set enability of the widget
	 * @param widget target widget
	 * @param isEnabled whether the widget is enabled
	 */
	final void setControlEnabled (Control widget, boolean isEnabled) {
		if (widget != null) widget.setEnabled(isEnabled);
	}
	/**
	 * Update status message
	 * @param errorMessage error message to send
	 */
	private void setError(String errorMessage) {
		setErrorMessage(errorMessage);
		// Finish is enabled only when no error message is set.
		setPageComplete(errorMessage == null);
	}

	/**
	 * @return Name of folder to register src
	 */
	public String getFolderName() {
		return folderNameText.getText();
	}

	/**
	 * @return Name of properties file
	 */
	public String getFileName() {
		return fileNameText.getText();
	}

	public boolean isLocalMode() {
		return localMode;
	}

	private boolean isComplete() {
		return complete;
	}

	@Override
	public void dispose() {
		// Releases the image created in createControl, which the tree items share.
		projectImage.dispose();
		selection = null;
		super.dispose();
	}
}
