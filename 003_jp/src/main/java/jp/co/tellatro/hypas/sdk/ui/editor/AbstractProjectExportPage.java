package jp.co.tellatro.hypas.sdk.ui.editor;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import jp.co.tellatro.hypas.sdk.Activator;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.core.plugin.PluginRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * HyPAS embedded application project export wizard page.
 * 
 * 
 */

public abstract class AbstractProjectExportPage extends WizardPage
        implements ModifyListener {

    /**
     * Constructor.
     * 
     * @param title
     *            the page title
     */
    protected AbstractProjectExportPage(String title) {
        super(title);
        setTitle(title);
        // The field initializers have already run when the constructor body starts, so
        // descriptionText and directory hold their defaults here. A subclass that reassigns them
        // in its own constructor does not change what is set here.
        setDescription(descriptionText);
        directories = new String[] { directory };
        // The list is replaced wholesale by setProjects, and the table is only rebuilt from it
        // when refreshTable runs.
        this.projects = new ArrayList();
    }

    /**
     * The image to display at the top of the page.
     */
    protected Image image;

    /**
     * The project.
     */
    protected IProject project = null;

    /**
     * The projects listed in the table.
     */
    protected ArrayList projects;

    /**
     * The state of the check box.
     */
    protected boolean checked = false;

    /**
     * The label for the list of projects.
     */
    protected Label listLabel = null;

    /**
     * The table control for the project list.
     */
    protected Table projectTable = null;

    /**
     * The current table item that is used as a placeholder when walking
     * through the refreshTable() method.
     */
    protected TableItem currentItem = null;

    /**
     * The label for the directory combo control.
     */
    protected Label directoryLabel = null;

    /**
     * The combo control for the output directory.
     */
    protected Combo directoryCombo = null;

    /**
     * The browse button control.
     */
    protected Button browseButton = null;

    /**
     * The label describing the number of selected projects.
     */
    protected Label countLabel = null;

    /**
     * The tabbed folder that displays the destination label, combo control,
     * browse button and other control.
     */
    protected TabFolder tabFolder = null;

    /**
     * The action button beside the project list.
     */
    protected Button actionButton = null;

    /**
     * The check box below the destination folder.
     */
    protected Button checkBox = null;

    /**
     * The viewer for the List.
     */
    protected TableViewer projectViewer = null;

    // Constant member data

    /**
     * The title for the list control.
     */
    protected String listTitle = "Available HyPAS embedded application Projects:"; //$NON-NLS-1$

    /**
     * The label text for the destination field.
     */
    protected String directoryLabelText = "Directory:"; //$NON-NLS-1$

    /**
     * The accessible "Browse..." label.
     */
    protected String browseText = "Browse..."; //$NON-NLS-1$

    /**
     * The text for the destination tab folder.
     */
    protected String destinationTabText = "Destination"; //$NON-NLS-1$

    /**
     * The initial description text for this wizard page.
     */
    protected String descriptionText = "Select a HyPAS embedded application project and specify a directory."; //$NON-NLS-1$

    /**
     * The text message for a list selection that has no items checked.
     */
    protected String noSelectionText = "No item selected."; //$NON-NLS-1$

    /**
     * The text message to indicate that a destination directory must be
     * specified.
     */
    protected String destinationRequiredText = "Destination directory must be specified."; //$NON-NLS-1$

    /**
     * The text for the destination directory dialog title.
     * 
     * @see #browseDirectory()
     */
    protected String dialogTitle = "Destination Directory"; //$NON-NLS-1$

    /**
     * The text for the destination directory dialog message.
     * 
     * @see #browseDirectory()
     */
    protected String dialogMessage = "Select a destination directory for the export operation:"; //$NON-NLS-1$

    /**
     * The previously selected index in the Projects list
     */
    protected int selectedIndex = 0;

    /**
     * The current destination directory.
     */
    protected String directory = ""; //$NON-NLS-1$

    /**
     * The previously selected directories.
     */
    protected String[] directories = { "" }; //$NON-NLS-1$

    /**
     * The relative path of the page icon.
     */
    protected String iconPath = "icons/hypas_application_embedded.png"; //$NON-NLS-1$

    /**
     * Sets the index of the previously selected project in the Projects list
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * Sets the list of projects
     */
    public void setProjects(ArrayList projects) {
        this.projects = projects;
    }

    /**
     * Returns the project.
     * 
     * @return the project or <code>null</code>
     */
    public IProject getProject() {
        return project;
    }

    /**
     * Gets a list of projects that have been checked.
     * 
     * @return the list of checked projects
     */
    public ArrayList getSelectedProjects() {
        // Checked rows are matched back to projects by their displayed text, "id (version)". This
        // relies on the label provider producing exactly that format. Two projects with the same
        // id and version would both be returned.
        TableItem[] tableItems = projectTable.getItems();
        ArrayList selectedItems = new ArrayList();
        ArrayList selectedProjects = new ArrayList();

        for (int i = 0; i < tableItems.length; i++) {
            if (tableItems[i].getChecked()) {
                selectedItems.add(tableItems[i].getText());
            }
        }
        for (int i = 0; i < selectedItems.size(); i++) {
            for (int j = 0; j < projects.size(); j++) {
                IPluginModelBase model = PluginRegistry
                        .findModel((IProject) projects.get(j));
                // This assumes every listed project has a plug-in model; a project with no model
                // makes findModel return null.
                String name = model.getPluginBase().getId();
                String version = model.getPluginBase().getVersion();
                String tableitem_item = name + " (" + version + ")";
                if (((String) selectedItems.get(i)).equals(tableitem_item)) {
                    selectedProjects.add((IProject) projects.get(j));
                }
            }
        }
        return selectedProjects;
    }

    /**
     * @see org.eclipse.jface.wizard.IWizardPage#createControl(Composite)
     */
    public void createControl(Composite parent) {
        ImageDescriptor imageDescriptor;
        URL url;
        try {
            // The bundle root is resolved to a file URL so the icon path can be resolved against
            // it. If that fails, a missing-image placeholder is used instead.
            URL installURL = Activator.getInstance().getBundle().getEntry("/");
            url = FileLocator.toFileURL(installURL);
            imageDescriptor = ImageDescriptor.createFromURL(new URL(url,
                    iconPath));
        } catch (IOException exception) {
            exception.printStackTrace();
            imageDescriptor = ImageDescriptor.getMissingImageDescriptor();
        }
        // The created image is owned by this page and released in dispose.
        image = imageDescriptor.createImage();
        Composite panel = new Composite(parent, SWT.NONE);
        // Controls must exist before refreshTable and addListeners, because both read the widget
        // fields.
        createControls(panel);
        refreshTable();
        addListeners();
        setControl(panel);
    }

    /**
     * Create the panel controls.
     * 
     * @param parent
     *            The parent panel
     */
    protected void createControls(Composite parent) {
        // The page starts incomplete; updateStatus decides completion from the checked rows.
        setPageComplete(false);

        GridData labelData = new GridData();
        labelData.horizontalSpan = 4;
        GridData browseData = new GridData();
        browseData.horizontalSpan = 4;
        GridData countData = new GridData();
        countData.horizontalSpan = 4;
        GridData listData = new GridData();
        listData.horizontalSpan = 2;
        GridData tableData = new GridData(GridData.FILL_BOTH);
        tableData.horizontalSpan = 2;
        tableData.widthHint = 350;
        tableData.heightHint = 200;
        GridData destinationData = new GridData(GridData.FILL_HORIZONTAL);
        destinationData.horizontalSpan = 4;
        GridData buttonData = new GridData(GridData.FILL_HORIZONTAL);
        buttonData.horizontalSpan = 4;
        GridData selectData = new GridData();
        selectData.horizontalAlignment = GridData.FILL;
        GridData actionData = new GridData();
        actionData.verticalAlignment = GridData.BEGINNING;
        actionData.horizontalAlignment = GridData.FILL;
        GridData comboData = new GridData(GridData.FILL_HORIZONTAL);
        comboData.widthHint = 300;
        // create layout for parent
        GridLayout style = new GridLayout();
        style.numColumns = 4;
        // create list label
        listLabel = new Label(parent, SWT.NONE);
        listLabel.setText(listTitle);
        listLabel.setLayoutData(listData);
        // create two placeholder labels
        Label dummyLabel = new Label(parent, SWT.NONE);
        dummyLabel = new Label(parent, SWT.NONE);

        // create the table
        projectTable = new Table(parent,
                SWT.BORDER | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL);
        projectTable.setHeaderVisible(false);
        projectTable.setLayoutData(tableData);
        projectTable.setLinesVisible(false);
        projectViewer = new TableViewer(projectTable);

        // create a label
        dummyLabel = new Label(parent, SWT.NONE);
        // create the action button
        actionButton = new Button(parent, SWT.NULL);
        actionButton.setText(Messages.ExportBundleWizardPage_11);
        actionButton.setEnabled(false);
        actionButton.setLayoutData(actionData);
        // create the label
        countLabel = new Label(parent, SWT.NONE);
        countLabel.setLayoutData(countData);
        // create the combo box for output directory
        tabFolder = new TabFolder(parent, SWT.NONE);
        GridLayout comboStyle = new GridLayout();
        comboStyle.numColumns = 4;
        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
        tabItem.setText(destinationTabText);
        // This label is a child of the tab folder but no tab item is bound to it.
        Label dummyLabel2 = new Label(tabFolder, SWT.BORDER);
        Composite tab = new Composite(tabFolder, SWT.NONE);
        tab.setLayout(comboStyle);
        tabItem.setControl(tab);
        tabFolder.setLayoutData(destinationData);
        directoryLabel = new Label(tab, SWT.NONE);
        directoryLabel.setText(directoryLabelText);
        directoryCombo = new Combo(tab, SWT.DROP_DOWN);
        directoryCombo.setLayoutData(comboData);

        dummyLabel = new Label(tab, SWT.NONE);
        // create the browse button
        browseButton = new Button(tab, SWT.NULL);
        browseButton.setText(browseText);
        browseButton.setLayoutData(selectData);
        // create the check box
        checkBox = new Button(parent, SWT.CHECK);
        checkBox.setText(Messages.AbstractExportWizardPage_1);
        checkBox.setSelection(checked);
        checkBox.setLayoutData(buttonData);
        // The layout is set after the children are created; it applies when the parent is laid
        // out.
        parent.setLayout(style);
        // Fixed initial size of the panel in pixels.
        parent.setSize(new Point(487, 385));
        updateStatus();
    }

    /**
     * Updates the table with the selected projects.
     */
    public void refreshTable() {
        // make the table entries associate with a list vector array
        projectViewer.setContentProvider(new ListContentProvider2(this));
        // Input must be set before rows are read back with getItem below, and getItem(i) requires
        // one table row per project.
        projectViewer.setInput(this.projects);
        // set the label of each object
        projectViewer.setLabelProvider(new ProjectLabelProvider(this));

        // set the selected project check mark.
        if (projects.size() != 0) {
            for (int i = 0; i < projects.size(); i++) {
                currentItem = projectTable.getItem(i);
                currentItem.setChecked(false);

                // selectedIndex is one-based, and 0 means "none": with selectedIndex 3, only the
                // third row is checked.
                if (selectedIndex != 0) {
                    if (i == selectedIndex - 1) {
                        currentItem.setChecked(true);
                    } else {
                        currentItem.setChecked(false);
                    }
                }
            }
        }

        // This text is immediately overwritten by updateCountLabel below.
        countLabel.setText(String.format("0 out of %d selected", //$NON-NLS-1$
                projectTable.getItemCount()));
        // set the values in the combo box
        directoryCombo.setItems(directories);
        // Setting the combo text fires modifyText once listeners are attached, which syncs
        // directory and the status.
        directoryCombo.setText(directory);
        // update the count label
        updateCountLabel();
        // update the status
        updateStatus();
    }

    /**
     * Adds the various listeners.
     */
    protected void addListeners() {
        directoryCombo.addModifyListener(this);
        projectViewer
                .addSelectionChangedListener(new ProjectSelectionListener(this));
        browseButton.addSelectionListener(new TextSelectionListener(this));
        projectViewer
                .addSelectionChangedListener(new SelectionEnableListener(this));
        actionButton.addSelectionListener(new ProjectActionListener(this));
        checkBox.addSelectionListener(new SelectionCaptureListener(this));
    }

    /**
     * Updates the count label with the latest information.
     */
    protected void updateCountLabel() {
        TableItem[] items = projectTable.getItems();
        int selectedCount = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i].getChecked()) {
                selectedCount++;
            }
        }
        // For example, 2 of 5 checked rows shows "2 out of 5 selected."
        countLabel.setText(String.format("%d out of %d selected.", //$NON-NLS-1$
                new Integer(selectedCount), new Integer(projectTable
                        .getItemCount())));
    }

    /*
     * (Non-Javadoc)
     * 
     * @see org.eclipse.swt.events.ModifyListener#modifyText(ModifyEvent)
     */
    public void modifyText(ModifyEvent e) {
        directory = directoryCombo.getText();
        updateStatus();
    }

    /**
     * Updates the page status.
     */
    protected void updateStatus() {
        // Validity only means the text is non-empty; whether the directory exists is not checked
        // here.
        boolean isValid = isDirectoryValid(directory);
        boolean selected = false;
        // determine if we have at least one selection
        int selectedCount = 0;
        TableItem[] items = projectTable.getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].getChecked()) {
                selectedCount++;
            }
        }
        // The page completes only when at least one row is checked and the directory is not
        // empty.
        if (selectedCount > 0) {
            selected = true;
            setPageComplete(isValid);
        } else {
            setPageComplete(false);
        }
        if (isValid && selected) {
            setErrorMessage(null);
        } else {
            // A missing selection takes precedence over a missing directory in the message shown.
            if (!selected) {
                setErrorMessage(noSelectionText);
                return;
            }
            if ((directory.length() > 0) && !isValid) {
                setErrorMessage(destinationRequiredText);
                return;
            }
            if (directory.length() == 0) {
                setErrorMessage(destinationRequiredText);
                return;
            }

            // clear the error message by default
            setErrorMessage(null);
        }
    }

    /**
     * Displays the destination directory dialog.
     */
    protected void browseDirectory() {
        Shell shell = getShell();
        String title = "/";
        String selectedDir;
        // The dialog starts at the typed path only when it exists; otherwise it starts at the
        // stored directory. Both else-branches do the same.
        File text = new File(directoryCombo.getText());
        if (text.exists()) {
            selectedDir = directoryCombo.getText();
        } else {
            if (!(directoryCombo.getText().length() == 0)) {
                selectedDir = directory;
            } else {
                selectedDir = directory;
            }
        }
        // set the directory dialog
        DirectoryDialog dialog = new DirectoryDialog(shell);
        dialog.setText(dialogTitle);
        dialog.setMessage(dialogMessage);
        dialog.setFilterPath(selectedDir);
        String selectedFolder = dialog.open();
        if (selectedFolder != null) {
            directoryCombo.setText(selectedFolder);
            // Setting the combo text also fires modifyText, which updates directory and the
            // status.
            directory = selectedFolder;
        }
    }

    /**
     * Determines if the directory is valid.
     * 
     * @param directoryName
     *            the name of the directory to validate
     * @return true if the directory name is valid
     */
    public boolean isDirectoryValid(String directoryName) {
        // Any non-empty string is accepted, including whitespace; a null argument would throw.
        if (directoryName.length() != 0) {
            return true;
        }
        return false;
    }

    /**
     * Sets the destination directory.
     * 
     * @param directory
     *            the destination directory
     */
    public void setDirectory(String directory) {
        this.directory = directory;
    }

    /**
     * Gets the destination directory.
     * 
     * @return the destination directory
     */
    public String getDirectory() {
        return directory;
    }

    /**
     * Sets the previously selected directories.
     * 
     * @param directories
     *            the previously selected directories to be stored
     */
    public void setDirectories(String[] directories) {
        // A null array is ignored, so the previous list (by default a single empty entry) is kept.
        if (directories != null) {
            this.directories = directories;
        }
    }

    /**
     * Sets the state for the check box
     * 
     * @param checked
     *            the state
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Before the controls exist, only the field is stored; createControls applies it to the
        // checkbox.
        if (this.checkBox != null) {
            this.checkBox.setSelection(checked);
        }
    }

    /**
     * Fetches the current state of the check box
     * 
     * @return the state of the check box
     */
    public boolean isChecked() {
        if (this.checkBox != null) {
            // Once the checkbox exists it is the source of truth, and the field is refreshed from
            // it.
            this.checked = this.checkBox.getSelection();
        }
        return this.checked;
    }

    /*
     * (Non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.DialogPage#dispose()
     */
    public void dispose() {
        if (image != null && !image.isDisposed()) {
            image.dispose();
        }
        super.dispose();
    }

    /**
     * Selects the project.
     * 
     * @param project
     *            the project to select
     */
    public abstract void selectProject(IProject project);
}
