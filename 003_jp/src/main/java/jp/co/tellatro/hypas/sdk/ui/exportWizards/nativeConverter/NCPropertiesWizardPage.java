package jp.co.tellatro.hypas.sdk.ui.exportWizards.nativeConverter;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.ResourceBundle;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * The wizard page for the .properties native converter wizard.
 */
public class NCPropertiesWizardPage extends WizardPage {

  private Text inputText;
  private Text outputText;
  Combo formatCombo;

  private ContainerSelectionDialog folderDialog = null;

  private IStructuredSelection selection;

  ConversionSettings settings;

  private String[] comboItems;
  private Object[] selectedFiles;
  private Object[] selectedFolders;

  private final static String pageTitle = Messages.NCPropertiesWizard_5;
  private final static String pageDescription = Messages.NCPropertiesWizard_6;
  private final static String wrongFileTypeMessage =
      Messages.NCPropertiesWizard_7;
  private final static String notAccessibleMessage =
      Messages.NCPropertiesWizard_8;
  private final static String notInWorkspaceMessage =
      Messages.NCPropertiesWizard_9;
  private final static String noOutputFolderMessage =
      Messages.NCPropertiesWizard_10;
  private final static String fileNotExistMessage =
      Messages.NCPropertiesWizard_11;
  private final static String emptyInputMessage = Messages.NCPropertiesWizard_12;
  private final static String containerDialogTitle = Messages.NCPropertiesWizard_13;
  private final static String treeDialogMessage = Messages.NCPropertiesWizard_14;
  private final static String treeDialogTitle = Messages.NCPropertiesWizard_15;
  private final static String inputLabel = Messages.NCPropertiesWizard_16;
  private final static String browseButtonLabel =
      Messages.NCPropertiesWizard_17;
  private final static String folderLabel = Messages.NCPropertiesWizard_18;
  private final static String formatLabel = Messages.NCPropertiesWizard_19;
  private final static String groupTitle = Messages.NCPropertiesWizard_20;
  private final static String binaryOptionLabel =
      Messages.NCPropertiesWizard_21;
  private final static String textOptionLabel = Messages.NCPropertiesWizard_22;
  private final static String fileExtension = Messages.PropertyGenerator_lang_9;
  private final static String keyPrefix = Messages.NCPropertiesWizard_23;
  static final String textFormatValue = Messages.NCPropertiesWizard_encoding_33;
  private final static String bundleName = Messages.PROPERTIESNewWizard_3;

  /**
   * Create the page.
   * 
   * @param pageName The name of the wizard page.
   */
  protected NCPropertiesWizardPage(String pageName) {
    super(pageName);
    setTitle(pageTitle);
    setDescription(pageDescription);
    // Must exist before createControl, because the combo default and the browse and validate paths
    // all write into this instance.
    settings = new ConversionSettings();
    // read the format list from the resource bundle
    ResourceBundle messages = ResourceBundle.getBundle(bundleName);
    // we need to find all keys containing the key prefix
    Enumeration<String> keys = messages.getKeys();
    // Keeps every bundle key that contains keyPrefix, in the bundle's enumeration order, which is
    // also the order the combo shows.
    ArrayList<String> encodings = new ArrayList<String>();
    while (keys.hasMoreElements()) {
      String key = keys.nextElement();
      if (key.contains(keyPrefix)) {
        encodings.add(key);
      }
    }
    // extract the encoding list from the relevant keys
    int size = encodings.size();
    // One entry per matching key, holding the bundle value rather than the key. createControl and
    // resetFormat read index 2, so at least three matching keys are needed.
    comboItems = new String[size];
    for (int i = 0; i < size; i++) {
      comboItems[i] = messages.getString(encodings.get(i));
    }
  }

  /**
   * Create the wizard page control.
   * 
   * @param parent The parent composite.
   */
  public void createControl(Composite parent) {
    Composite container = new Composite(parent, SWT.NULL);
    GridLayout layout = new GridLayout();
    container.setLayout(layout);
    // Three columns. The empty labels below fill cells so that each text field and its Browse
    // button start on a new row.
    layout.numColumns = 3;
    layout.verticalSpacing = 9;
    Label inLabel = new Label(container, SWT.NULL);
    inLabel.setText(inputLabel);
    Label inLabel0 = new Label(container, SWT.NULL);
    inLabel0.setText(""); //$NON-NLS-1$
    Label inLabel1 = new Label(container, SWT.NULL);
    inLabel1.setText(""); //$NON-NLS-1$
    inputText = new Text(container, SWT.BORDER | SWT.SINGLE);
    GridData inputDataGD = new GridData(GridData.FILL_HORIZONTAL);
    inputText.setLayoutData(inputDataGD);
    inputText.addModifyListener(new InputTextModifyListener(this));
    Button browseInput = new Button(container, SWT.PUSH);
    browseInput.setText(browseButtonLabel);
    browseInput.addSelectionListener(new InputFileButtonListener(this));
    Label outLabel0 = new Label(container, SWT.NULL);
    outLabel0.setText(""); //$NON-NLS-1$
    Label outLabel = new Label(container, SWT.NULL);
    outLabel.setText(folderLabel);
    Label outLabel1 = new Label(container, SWT.NULL);
    outLabel1.setText(""); //$NON-NLS-1$
    Label outLabel2 = new Label(container, SWT.NULL);
    outLabel2.setText(""); //$NON-NLS-1$
    outputText = new Text(container, SWT.BORDER | SWT.SINGLE);
    GridData outputDataGD = new GridData(GridData.FILL_HORIZONTAL);
    outputText.setLayoutData(outputDataGD);
    outputText.addModifyListener(new OutputTextModifyListener(this));
    Button browseOutput = new Button(container, SWT.PUSH);
    browseOutput.setText(browseButtonLabel);
    browseOutput.addSelectionListener(new OutputFolderButtonListener(this));
    Label fsep2 = new Label(container, SWT.NULL);
    fsep2.setText(""); //$NON-NLS-1$
    Label formatLabel0 = new Label(container, SWT.NONE);
    formatLabel0.setText(formatLabel);
    Label formatLabel1 = new Label(container, SWT.NONE);
    formatLabel1.setText(""); //$NON-NLS-1$
    Label formatLabel2 = new Label(container, SWT.NONE);
    formatLabel2.setText(""); //$NON-NLS-1$
    // Read-only, so the user can only pick bundle values and the format setting always matches one
    // of comboItems.
    formatCombo = new Combo(container, SWT.READ_ONLY);
    formatCombo.setItems(comboItems);
    formatCombo.setText(comboItems[2]);
    // The default format is stored at once, because FormatComboListener only fires when the user
    // changes the selection.
    settings.setFormat(formatCombo.getText());
    formatCombo.addSelectionListener(new FormatComboListener(this));
    Label fsep3 = new Label(container, SWT.NULL);
    fsep3.setText(""); //$NON-NLS-1$
    Label fsep4 = new Label(container, SWT.NULL);
    fsep4.setText(""); //$NON-NLS-1$
    GridLayout layout3 = new GridLayout();
    layout3.numColumns = 2;
    Group modeGroup = new Group(container, SWT.NULL);
    modeGroup.setLayout(layout3);
    // Under the GridLayout of the container, the layout sets the size and position, so these
    // bounds do not hold.
    modeGroup.setBounds(new Rectangle(501, 90, 299, 73));
    modeGroup.setText(groupTitle);
    Button binButton = new Button(modeGroup, SWT.RADIO);
    binButton.setText(binaryOptionLabel);
    // Binary starts selected, but settings.setMode is only called by the option listeners, so the
    // mode setting is not set here.
    binButton.setSelection(true);
    binButton.addSelectionListener(new BinaryOptionListener(this, binButton));
    Button textButton = new Button(modeGroup, SWT.RADIO);
    textButton.setText(textOptionLabel);
    textButton.addSelectionListener(new TextOptionListener(this, textButton));
    // Must run after inputText and outputText exist, because it writes to both and their modify
    // listeners call validateInput.
    initFromSelection();
    // Set the input control
    setControl(container);
  }

  /**
   * Initializes the wizard page state based on the current selection.
   */
  public void initFromSelection() {

    Boolean selectionAll = selection instanceof IStructuredSelection;
    if (selection != null && !selection.isEmpty() && selectionAll) {

      // A multi-element selection leaves both fields empty and sets no status message.
      if (selection.size() > 1) {
        return;
      }
      Object firstElement = selection.getFirstElement();
      if (firstElement instanceof IFile) {
        IPath ip = ((IResource) firstElement).getFullPath();
        if (ip.toString().endsWith(fileExtension)) {
          inputText.setText(ip.toString());
          settings.setInputPath(inputText.getText());
          // The input text is set before the output text. Its listener runs validateInput while
          // the folder is still empty, so the no-output-folder message shows until the next line
          // fills it in.
          IContainer parent;
          if (firstElement instanceof IContainer) {
            parent = (IContainer) firstElement;
          }
          else {
            parent = ((IResource) firstElement).getParent();
          }
          outputText.setText(parent.getFullPath().toString());
          settings.setOutputFolder(outputText.getText());
        }
        else {
          updateStatus(wrongFileTypeMessage);
        }
      }
      else {
        updateStatus(wrongFileTypeMessage);
      }
    }
    else {
      updateStatus(emptyInputMessage);
    }
  }

  /**
   * Browse file button
   */
  final void browseFile() {

    // instantiate the dialog
    ElementTreeSelectionDialog dlg =
        new ElementTreeSelectionDialog(this.getShell(),
            new WorkbenchLabelProvider(), new BaseWorkbenchContentProvider());

    // set the title of the dialog
    dlg.setTitle(treeDialogTitle);

    // set a message to be displayed at the top of the dialog
    dlg.setMessage(treeDialogMessage);

    // set to workspace
    dlg.setInput(ResourcesPlugin.getWorkspace().getRoot());

    // we need to use this to get a default selection
    Object o = this.getSelection().getFirstElement();

    // if no file was chosen yet, start from the current selection
    if (selectedFiles == null) {
      // Here o can be null when the selection is empty. In that case there is no initial
      // selection.
      dlg.setInitialSelection(o);
    }
    else {
      // if the input path is empty, the default selection should be the
      // parent folder of the previously chosen file
      if (this.getFilePath().length() == 0) {
        // Relies on selectedFiles[0] being an IResource, which holds because the dialog is rooted
        // at the workspace.
        IResource parent = ((IResource) selectedFiles[0]).getParent();
        dlg.setInitialSelection(parent);
        // otherwise, the default should be the previously chosen file
      }
      else {
        dlg.setInitialSelection(selectedFiles[0]);
      }
    }
    // wait for the OK
    if (dlg.open() == Window.OK) {
      // get the chosen file
      selectedFiles = dlg.getResult();
      // only a single chosen element is handled
      if (selectedFiles.length == 1) {
        if (selectedFiles[0] instanceof IFile) {
          IPath ip = ((IResource) selectedFiles[0]).getFullPath();
          if (ip.toString().endsWith(fileExtension)) {
            inputText.setText(ip.toString());
            settings.setInputPath(this.getFilePath());
          }
          else {
            updateStatus(wrongFileTypeMessage);
            // Clearing the field fires validateInput, which replaces the wrong-type message with
            // the empty-input message.
            inputText.setText(""); //$NON-NLS-1$
          }
        }
        else {
          updateStatus(wrongFileTypeMessage);
          inputText.setText(""); //$NON-NLS-1$
        }
      }
    }
  }

  /**
   * Select Folder button
   */
  final void browseFolder() {

    // Default root is the parent of the workspace root. Below, this is replaced with the parent of
    // the first selected resource, but only before the first successful pick.
    folderDialog =
        new ContainerSelectionDialog(this.getShell(), ResourcesPlugin
            .getWorkspace().getRoot().getParent(), false, containerDialogTitle);

    if (selectedFolders == null && !this.getSelection().isEmpty()) {
      Object o = this.getSelection().getFirstElement();
      if (o instanceof IResource) {
        IResource selectedContainer = (IResource) o;
        folderDialog =
            new ContainerSelectionDialog(this.getShell(),
                selectedContainer.getParent(), false, containerDialogTitle);
      }
    }

    folderDialog.setTitle(folderLabel);

    // wait for the OK
    if (folderDialog.open() == Window.OK) {
      // we are really interested in only one folder
      selectedFolders = folderDialog.getResult();
      if (selectedFolders.length == 1) {
        // ContainerSelectionDialog returns workspace-relative paths, so the string is valid input
        // for validateInput's findMember.
        outputText.setText((((Path) selectedFolders[0]).toString()));
        settings.setOutputFolder(outputText.getText());
      }
      else {
        updateStatus(noOutputFolderMessage);
      }
    }
  }

  /**
   * Dialog page status update
   * 
   * @param message String containing the message to displayed in the dialog area
   */
  public void updateStatus(String message) {
    setErrorMessage(message);
    // A null message means no error. The page is complete only then, and every non-null message
    // also blocks Finish.
    setPageComplete(message == null);
  }

  // Triggered by the modification of the input or output text
  final void validateInput() {

    // Checks run in order: input empty, file exists, extension, folder empty, folder resolves to a
    // project or folder, folder accessible. Only the first failure is reported.
    String errorMessage = null;
    IWorkspaceRoot ws = null;
    IResource resource = null;

    if (this.getFilePath().length() == 0) {
      errorMessage = emptyInputMessage;
    }
    else {
      try {
        ws = ResourcesPlugin.getWorkspace().getRoot();

        // new Path on text typed by the user can yield a path that getFile rejects. That case
        // lands in the IllegalArgumentException catch below.
        IFile file = ws.getFile(new Path(this.getFilePath()));

        if (!file.exists()) {
          errorMessage = fileNotExistMessage;
        }
        else {
          // The check uses IFile.toString, not the plain path, so it relies on that string ending
          // with the file name.
          if (!file.toString().endsWith(fileExtension)) {
            errorMessage = wrongFileTypeMessage;
          }
          else {
            if (this.getFolderPath().length() == 0) {
              errorMessage = noOutputFolderMessage;
            }
            else {
              resource = ws.findMember(new Path(this.getFolderPath()));

              if (resource == null
                  || (!(resource.getType() == IResource.PROJECT
                      || resource.getType() == IResource.FOLDER))) {
                errorMessage = notInWorkspaceMessage;
              }
              else {

                if (!resource.isAccessible()) {
                  errorMessage = notAccessibleMessage;
                }
                else {

                  // if everything is ok, set the settings values
                  settings.setInputPath(this.getFilePath());
                  settings.setOutputFolder(this.getFolderPath());
                }
              }
            }
          }
        }
      }
      catch (IllegalArgumentException e) {
        errorMessage = wrongFileTypeMessage;
      }
      catch (NullPointerException e) {
        errorMessage = wrongFileTypeMessage;
      }
    }
    updateStatus(errorMessage);
  }

  /**
   * Set the selection
   * 
   * @param selection The selection
   */
  public void setSelection(IStructuredSelection selection) {
    this.selection = selection;
  }

  /**
   * Get the selection
   * 
   * @return selection
   */
  public IStructuredSelection getSelection() {
    return selection;
  }

  /**
   * Returns the configuration settings for the conversion
   * 
   * @return The settings instance
   */
  public ConversionSettings getSettings() {
    return settings;
  }

  /**
   * Returns the path of the output folder
   * 
   * @return String
   */
  public String getFolderPath() {
    return outputText.getText();
  }

  /**
   * Returns the path of the input file
   * 
   * @return String
   */
  public String getFilePath() {
    return inputText.getText();
  }

  /**
   * Clears the file text field and disables the Finish button
   */
  public void resetInput() {
    updateStatus(emptyInputMessage);
    try {
      // Clearing the field fires validateInput, which sets the empty-input status again.
      inputText.setText(""); //$NON-NLS-1$
    }
    catch (IllegalArgumentException err) {
      // ignored
    }
  }

  /**
   * Resets the format combo if the mode selection changes.
   */
  public void resetFormat() {
    formatCombo.setEnabled(true);
    // setItems clears the text, so the default is set again afterwards. The format setting is not
    // updated here.
    formatCombo.setItems(comboItems);
    formatCombo.setText(comboItems[2]);
  }
}
