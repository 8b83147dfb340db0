package jp.co.tellatro.hypas.sdk.ui.exportWizards.applpkg;

import java.io.File;

import jp.co.tellatro.hypas.core.resources.PropertiesChecker;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A page that allows the user to specify the output parameters.
 */
public class OutputPage extends WizardPage implements ModifyListener {
	/**
	 * Title for the page.
	 */
	private final String pageTitle = Messages.ExportApplPkgWizardPageCommon_0;

	/**
	 * Description intro for the page.
	 */
	private final String descriptionIntro = Messages.ExportApplPkgWizardPageCommon_1;

	/**
	 * Description detail for the page.
	 */
	private final String descriptionDetail = Messages.ExportApplPkgWizardPageCommon_2;

	/**
	 * Label for properties group.
	 */
	private final String propertiesGroupLabel = Messages.ExportApplPkgWizardPageCommon_3;

	/**
	 * Label for JAR file.
	 */
	private final String jarLabelText = Messages.ExportApplPkgWizardPageCommon_4;

	/**
	 * Label for writing files.
	 */
	private final String fileLabelText = Messages.ExportApplPkgWizardPageCommon_5;

	/**
	 * Browse button text.
	 */
	private final String browseButtonText = Messages.ExportApplPkgWizardPageCommon_6;

	/**
	 * Browse dialog title.
	 */
	private final String browseDialogTitle = Messages.ExportApplPkgWizardPageCommon_7;

	/**
	 * JAR filter name.
	 */
	private final String jarFilterName = Messages.ExportApplPkgWizardPageCommon_8;

	/**
	 * All files filter name.
	 */
	private final String allFilesFilterName = Messages.ExportApplPkgWizardPageCommon_9;

	/**
	 * Invalid JAR file error message.
	 */
	private final String invalidJarMessage = Messages.ExportApplPkgWizardPageCommon_10;

	/**
	 * Missing JAR file error message.
	 */
	private final String missingJarMessage = Messages.ExportApplPkgWizardPageCommon_11;

	/**
	 * Selected JAR.
	 */
	private IPath jarPath = null;

	/**
	 * Last JAR used.
	 */
	private String lastJarDirectory = "";

	/**
	 * JAR file path.
	 */
	private String jarFilePath = "";

	/**
	 * Common file path.
	 */
	private String appCodeFile = "";

	/**
	 * Application path without file.
	 */
	private String packagePath = "";

	/**
	 * Context root path.
	 */
	private String contextPath = "";

	/**
	 * Top page path.
	 */
	private String topPagePath = "";

	/**
	 * Login URL.
	 */
	private String loginUrl = "";

	/**
	 * Error message.
	 */
	private String errorMessage = "";

	/**
	 * Container for properties.
	 */
	private Group propertiesGroup = null;

	/**
	 * Label for JAR file box.
	 */
	private Label jarLabel = null;

	/**
	 * Label for writing file boxes.
	 */
	private Label fileLabel = null;

	/**
	 * Box for JAR file name.
	 */
	private Text jarText = null;

	/**
	 * Browse button.
	 */
	private Button browseButton = null;

	/**
	 * Composite for property panel.
	 */
	private ExportSettingsPage propertyPanel;

	/**
	 * Creates a new instance of the wizard page.
	 * 
	 * @param pageName
	 *            Page name
	 */
	protected OutputPage(String pageName) {
		super(pageName);

		// Set the page title
		setTitle(pageTitle);

		// Set the description text
		setDescription(descriptionIntro + System.getProperty("line.separator")
				+ descriptionDetail);

	} // Constructor

	/**
	 * Creates the panel for this page.
	 * 
	 * @param parent
	 *            Parent container
	 */
	public void createControl(Composite parent) {
		// Create top-level container
		Composite panel = new Composite(parent, SWT.NONE);

		// Initialize the JAR path
		jarFilePath = "";
		// Only a path whose extension is exactly "jar" seeds the text box and the browse start
		// location. IPath returns null when there is no extension, so any other path leaves the
		// box empty.
		if (jarPath != null) {
			String fileExtension = jarPath.getFileExtension();
			if (fileExtension != null && fileExtension.equals("jar")) {
				jarFilePath = jarPath.toOSString();
				lastJarDirectory = jarFilePath;
			}
		}

		// Control data
		GridData fieldData = new GridData();
		fieldData.grabExcessHorizontalSpace = true;
		fieldData.horizontalAlignment = GridData.FILL;
		fieldData.verticalAlignment = GridData.FILL;

		// Control data
		GridData spanData = new GridData();
		// The JAR label spans all four columns of the group layout, so it sits alone on the first
		// row.
		spanData.horizontalSpan = 4;

		// Create the grid layout for groups
		GridLayout groupLayout = new GridLayout();
		groupLayout.numColumns = 4;

		// Create settings group
		propertiesGroup = new Group(panel, SWT.MULTI);
		propertiesGroup.setText(propertiesGroupLabel);
		propertiesGroup.setLayout(groupLayout);
		propertiesGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Create JAR section
		jarLabel = new Label(propertiesGroup, SWT.NONE);
		jarLabel.setText(jarLabelText);
		jarLabel.setLayoutData(spanData);
		// This empty label fills the first cell of the second row, which then reads: filler, file
		// label, text box, browse button (four columns).
		new Label(propertiesGroup, SWT.NONE);
		fileLabel = new Label(propertiesGroup, SWT.NONE);
		fileLabel.setText(fileLabelText);
		jarText = new Text(propertiesGroup, SWT.BORDER);
		jarText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Set default value
		if (jarFilePath.length() > 0) {
			jarText.setText(jarFilePath);
		} else {
			jarText.setText("");
		}

		// Register callback listener
		jarText.addModifyListener(this);

		// Create browse button
		browseButton = new Button(propertiesGroup, SWT.PUSH);
		browseButton.setText(browseButtonText);

		browseButton
				.addSelectionListener(new OutputPageSelectionListener(this));

		// Create property panel
		propertyPanel = new ExportSettingsPage(panel);

		// Push back the values captured by the last validation so a rebuilt control shows them.
		// They stay empty until validateInput has run once.
		propertyPanel.setFilePath(appCodeFile);
		propertyPanel.setAppPath(packagePath);
		propertyPanel.setContextPath(contextPath);
		propertyPanel.setTopPagePath(topPagePath);
		propertyPanel.setOutputPath(loginUrl);

		// Set callback listener
		OutputPageObserver observer = new OutputPageObserver(this);
		propertyPanel.addObserver(observer);

		Composite settingsControl = propertyPanel.createContents();
		settingsControl.setLayout(new GridLayout());

		// Show the control
		setControl(settingsControl);
		// The page always starts incomplete. Only validateInput can mark it complete.
		setPageComplete(false);

	} // createControl

	/**
	 * ModifiedListener implementation.
	 * 
	 * @param event
	 *            ModifiedEvent eventArgs
	 */
	public void modifyText(ModifyEvent event) {
		// Validate input
		validateInput();

	} // modifyText

	/**
	 * Validates input and enable/disable the next button.
	 * 
	 * @return True Valid, False Invalid
	 */
	final boolean validateInput() {
		errorMessage = "";
		boolean valid = true;

		// Get JAR file path
		jarFilePath = jarText.getText();
		// The path is re-read from the box on every call, so getJarFilePath returns the latest
		// typed text even when it is invalid.
		boolean existingJarFile = isExistingFile(jarFilePath);

		// Get writing files
		appCodeFile = propertyPanel.getFilePath();
		packagePath = propertyPanel.getAppPath();
		contextPath = propertyPanel.getContextPath();
		topPagePath = propertyPanel.getTopPagePath();
		loginUrl = propertyPanel.getOutputPath();

		// Each check returns 0 when the property is acceptable. Any nonzero code blocks completion
		// and is later turned into a message by the same checker.
		PropertiesChecker checker = new PropertiesChecker();

		// Result of inspecting
		int resultAppCodeFile;
		int resultContextPath;
		int resultTopPagePath;
		int resultLoginUrl;

		// Inspect common files
		resultAppCodeFile = checker.isCorrectProperty(
				"appcodefile", appCodeFile);
		resultContextPath = checker.isCorrectProperty(
				"contextpath", contextPath);
		resultTopPagePath = checker.isCorrectProperty(
				"toppagepath", topPagePath);
		resultLoginUrl = checker.isCorrectProperty("loginurl",
				loginUrl);

		if (resultAppCodeFile != 0 || resultContextPath != 0
				|| resultTopPagePath != 0 || resultLoginUrl != 0) {
			valid = false;
		}

		// Validate inputs
		if (valid && existingJarFile && jarFilePath.endsWith(".jar")) {
			// Clear error message
			errorMessage = "";

			// Check settings
			setErrorMessage(null);
			setPageComplete(true);
		} else {
			// Clear error message
			if (jarFilePath.length() == 0) {
				errorMessage = "";
			}

			// Check invalid JAR file
			if (jarFilePath.length() > 0 && existingJarFile == false) {
				// The checks below run in order, and each one fills errorMessage only while it is
				// still empty, so the first failure wins. The order is: missing file, extension,
				// app code file, context path, top page path, login URL.
				errorMessage = invalidJarMessage;
			}

			// Check the JAR file extension
			if (jarFilePath.length() > 0 && jarFilePath.endsWith(".jar") == false && errorMessage.length() == 0) {
				// This is reached only for an existing file. The test is case-sensitive, so
				// "app.JAR" gets this message.
				errorMessage = missingJarMessage;
			}

			// Check invalid file
			if (appCodeFile.length() > 0 && resultAppCodeFile != 0
					&& errorMessage.length() == 0) {
				// A property that is empty but rejected still keeps the page incomplete, yet it
				// shows no message, because of the length test.
				errorMessage = checker.getErrorMessage(resultAppCodeFile);
			}

			// Check invalid context path
			if (contextPath.length() > 0 && resultContextPath != 0
					&& errorMessage.length() == 0) {
				errorMessage = checker.getErrorMessage(resultContextPath);
			}

			// Check invalid top page path
			if (topPagePath.length() > 0 && resultTopPagePath != 0
					&& errorMessage.length() == 0) {
				errorMessage = checker.getErrorMessage(resultTopPagePath);
			}

			// Check invalid login URL
			if (loginUrl.length() > 0 && resultLoginUrl != 0
					&& errorMessage.length() == 0) {
				errorMessage = checker.getErrorMessage(resultLoginUrl);
			}

			// JFace clears the message area on null, so an empty message is turned into null.
			if (errorMessage.length() == 0)
				errorMessage = null;

			setErrorMessage(errorMessage);
			setPageComplete(false);
		}

		// The return value reflects only the property checks, not the JAR file. Page completeness
		// needs both.
		return valid;

	} // validateInput

	/**
	 * Runs the JAR file browser.
	 */
	final void browseJarFile() {
		// Create a dialog
		Shell shell = getShell();
		String pathSeparator = "/";

		// Default to current directory
		String archivePath = null;
		// The dialog starts at the typed path if it exists, then at the last chosen file, then at
		// the workspace root location.
		if (new File(jarFilePath).exists()) {
			archivePath = jarFilePath;
		} else if (lastJarDirectory.length() != 0) {
			archivePath = lastJarDirectory;
		} else {
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			String location = root.getLocation().toOSString();
			archivePath = location;
		}

		// Create FileDialog box
		FileDialog fileDialog = new FileDialog(shell);
		fileDialog.setText(browseDialogTitle);
		fileDialog.setFilterPath(archivePath);
		fileDialog.setFilterNames(new String[] { jarFilterName,
				allFilesFilterName });
		fileDialog.setFilterExtensions(new String[] { "*.jar", "*.*" });

		// Open the FileDialog
		String fileName = fileDialog.open();
		if (fileName != null) {
			jarText.setText(fileName);
			// This keeps the full file path, not its directory. It becomes the filter path of the
			// next dialog.
			lastJarDirectory = fileName;
		}

	} // browseJarFile

	/**
	 * Checks for the existence of the given path.
	 * 
	 * @param filePath
	 *            Path as a string
	 * @return True if the file exists, False otherwise
	 */
	private boolean isExistingFile(String filePath) {
		File file = new File(filePath);
		// An existing directory fails here as well, so only regular files count.
		if (file.exists() == false || file.isFile() == false) {
			return false;
		}

		return true;

	} // isExistingFile

	/**
	 * Sets the initial JAR path.
	 * 
	 * @param jarPath
	 *            JAR path
	 */
	public void setJarPath(IPath jarPath) {
		// The path is read only in createControl, so it must be set before the control is created.
		this.jarPath = jarPath;

	} // setJarPath

	/**
	 * Returns the JAR file path.
	 * 
	 * @return JAR file path
	 */
	public String getJarFilePath() {
		return jarFilePath;

	} // getJarFilePath

	/**
	 * Returns the common file path.
	 * 
	 * @return File path
	 */
	public String getAppCodeFile() {
		return appCodeFile;

	} // getAppCodeFile

	/**
	 * Returns the application path without file.
	 * 
	 * @return Path without file
	 */
	public String getPackagePath() {
		return packagePath;

	} // getPackagePath

	/**
	 * Returns the output path.
	 * 
	 * @return Output path
	 */
	public String getOutputPath() {
		// The settings panel's output path, read into loginUrl by validateInput.
		return loginUrl;

	} // getOutputPath

	/**
	 * Returns the login URL.
	 * 
	 * @return Login URL
	 */
	public String getLoginUrl() {
		return loginUrl;

	} // getLoginUrl

	/**
	 * Returns the context path.
	 * 
	 * @return Context path
	 */
	public String getContextPath() {
		return contextPath;

	} // getContextPath

	/**
	 * Returns the top page path.
	 * 
	 * @return Top page path
	 */
	public String getTopPagePath() {
		return topPagePath;

	} // getTopPagePath

}
