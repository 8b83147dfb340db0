/*
 * Builds and tracks the export settings form: a file group with a path field and a browse button,
 * and an application group with the context path, the top page path, a read-only joined app path,
 * and an output path gated by a checkbox. Text edits reach modifyText, which copies widget values
 * into the string fields and notifies observers when any changed; the browse dialog and the
 * checkbox listeners notify the same way. Setters called before createContents or
 * createAppControls set the initial widget text.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.applpkg;

import java.io.File;
import java.util.Observable;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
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

public class ExportSettingsPage extends Observable implements ModifyListener {

	private Composite parent = null;
	
	private Group fileGroup = null;
	private Label fileLabel = null;
	private Label fileCaptionLabel = null;
	private Text filePathText = null;
	private Button browseButton = null;
	
	private Group appGroup = null;
	private Label topLabel = null;
	private Label appPathLabel = null;
	private Label contextLabel = null;
	private Text appPathText = null;
	private Text contextText = null;
	
	private Label topPageLabel = null;
	private Text topPageText = null;

	private Label outputLabel = null;
	/**
	 * Package-private, as are outputText, checkboxSelected and outputPath, so the checkbox
	 * listener classes read and change them directly.
	 */
	Button checkbox = null;
	Text outputText = null;

	private final String fileGroupTitle = Messages.CommonPropertiesSection_0;
	private final String fileLabelText = Messages.CommonPropertiesSection_1;
	private final String fileCaptionText = Messages.CommonPropertiesSection_2;
	private final String browseButtonText = Messages.CommonPropertiesSection_3;

	private final String appGroupTitle = Messages.CommonPropertiesSection_4;
	private final String topLabelText = Messages.CommonPropertiesSection_5;
	private final String appPathLabelText = Messages.CommonPropertiesSection_6;
	private final String contextLabelText = Messages.CommonPropertiesSection_7; 
	private final String topPageLabelText = Messages.CommonPropertiesSection_8;
	private final String checkboxText = Messages.CommonPropertiesSection_9; 
	private final String outputLabelText = Messages.CommonPropertiesSection_10; 

	private final String dialogTitle = Messages.CommonPropertiesSection_11;
	private final String filterName = Messages.CommonPropertiesSection_12;
	/**
	 * Start folder for the file dialog when the current file path does not exist; holds the full
	 * path last chosen in the dialog.
	 */
	private String lastDirectory = "";  //$NON-NLS-1$

	/**
	 * Last checkbox state the listeners acted on; compared with the widget so a selection that
	 * changes nothing is ignored.
	 */
	boolean checkboxSelected = false;
	
	private String filePath = "";
	/**
	 * Starting app path, shown in the read-only field until modifyText rebuilds it.
	 */
	private String appPath = "/AppPath"; //$NON-NLS-1$
	private String contextPath = ""; //$NON-NLS-1$
	private String topPagePath = ""; //$NON-NLS-1$
	String outputPath = ""; //$NON-NLS-1$
	
	public ExportSettingsPage(Composite comp) {
		super();
		this.parent = comp;
	}

	/**
	 * Builds both groups and attaches listeners to the new widgets, so it is meant to run once per
	 * composite.
	 */
	public Composite createContents() {
		createFileGroup();
		createAppGroup();
		// Listeners are added after the fields are filled, so the initial text triggers no
		// notification.
		filePathText.addModifyListener(this);
		contextText.addModifyListener(this);
		topPageText.addModifyListener(this);
		outputText.addModifyListener(this);
		// The checkbox starts checked only when the output field already holds text, that is, when
		// setOutputPath gave a non-empty value before this call.
		if (outputText.getCharCount() == 0) {
			outputText.setEnabled(false);
			checkbox.setSelection(false);
			checkboxSelected = false;
		}
		else {
			outputText.setEnabled(true);
			checkbox.setSelection(true);
			checkboxSelected = true;
		}
		addListeners();
		return parent;
	}

	/**
	 * Variant without the file group: filePathText and browseButton stay null, which
	 * readFilePathText handles by returning an empty string, and the checkbox gets
	 * CheckboxStateListener instead of the sync one.
	 */
	public Composite createAppControls() {
		createAppGroup();
		contextText.addModifyListener(this);
		topPageText.addModifyListener(this);
		outputText.addModifyListener(this);
		if (outputText.getCharCount() == 0) {
			outputText.setEnabled(false);
			checkbox.setSelection(false);
			checkboxSelected = false;
		}
		else {
			outputText.setEnabled(true);
			checkbox.setSelection(true);
			checkboxSelected = true;
		}
		addCheckboxListener();
		return parent;
	}

	/**
	 * Four-column grid: the label spans the whole first row; the second row is a blank filler
	 * cell, the caption, the path field that takes the extra width, and the browse button.
	 */
	private void createFileGroup() {

		GridData gdFileGroup = new GridData();
		gdFileGroup.horizontalAlignment = GridData.FILL;
		gdFileGroup.grabExcessHorizontalSpace = true;
		GridData gdFilePathText = new GridData();
		gdFilePathText.horizontalAlignment = GridData.FILL;                                                                                                                      
		gdFilePathText.grabExcessHorizontalSpace = true;  
		GridData gdFileLabel = new GridData();
		gdFileLabel.horizontalSpan = 4;
		gdFileLabel.grabExcessHorizontalSpace = true;
		gdFileLabel.horizontalAlignment = GridData.FILL;
		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		fileGroup = new Group(parent, SWT.NONE);
		fileGroup.setText(fileGroupTitle);
		fileGroup.setLayoutData(gdFileGroup);
		fileGroup.setLayout(layout);
		fileLabel = new Label(fileGroup, SWT.NONE);
		fileLabel.setText(fileLabelText);
		fileLabel.setLayoutData(gdFileLabel);
		new Label(fileGroup, SWT.NONE);
		fileCaptionLabel = new Label(fileGroup,SWT.NONE);
		fileCaptionLabel.setText(fileCaptionText);
		filePathText = new Text(fileGroup, SWT.BORDER);
		filePathText.setLayoutData(gdFilePathText);
		filePathText.setText(filePath);
		browseButton = new Button(fileGroup, SWT.NONE);
		browseButton.setText(browseButtonText);
	}
	
	/**
	 * Four columns: the title spans row one; the context, top page and app path rows each start
	 * with two blank cells, then a label and a field; the checkbox row is one blank cell and the
	 * checkbox spanning three; the output row repeats the field pattern.
	 */
	private void createAppGroup() {

		GridData gdOutputText = new GridData();
		gdOutputText.horizontalAlignment = GridData.FILL;
		GridData gdAppGroup = new GridData();
		gdAppGroup.horizontalAlignment = GridData.FILL;
		gdAppGroup.grabExcessHorizontalSpace = true;
		GridData gdOutputCheck = new GridData();
		gdOutputCheck.horizontalSpan = 3;
		GridData gdTopPageText = new GridData();
		gdTopPageText.horizontalAlignment = GridData.FILL;                                                                                                                      
		GridData gdContextText = new GridData();
		gdContextText.horizontalAlignment = GridData.FILL;                                                                                                                      
		GridData gdAppPathText = new GridData();
		gdAppPathText.horizontalAlignment = GridData.FILL;                                                                                                                      
		GridData gdAppPathLabel = new GridData();                                                                                                                      
		GridData gdTopLabel = new GridData();
		gdTopLabel.horizontalSpan = 4;
		gdTopLabel.grabExcessHorizontalSpace = true;
		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		appGroup = new Group(parent, SWT.NONE);
		appGroup.setText(appGroupTitle);
		appGroup.setLayoutData(gdAppGroup);
		appGroup.setLayout(layout);
		topLabel = new Label(appGroup, SWT.NONE);
		topLabel.setText(topLabelText);
		topLabel.setLayoutData(gdTopLabel);
		new Label(appGroup, SWT.NONE);
		new Label(appGroup, SWT.NONE);
		contextLabel = new Label(appGroup,SWT.NONE);
		contextLabel.setText(contextLabelText);
		contextText = new Text(appGroup, SWT.BORDER);
		contextText.setLayoutData(gdContextText);
		contextText.setText(contextPath);
		new Label(appGroup, SWT.NONE);
		new Label(appGroup, SWT.NONE);
		topPageLabel = new Label(appGroup,SWT.NONE);
		topPageLabel.setText(topPageLabelText);
		topPageText = new Text(appGroup, SWT.BORDER);
		topPageText.setLayoutData(gdTopPageText);
		topPageText.setText(topPagePath);
		new Label(appGroup, SWT.NONE);
		new Label(appGroup, SWT.NONE);
		appPathLabel = new Label(appGroup,SWT.NONE);
		appPathLabel.setText(appPathLabelText);
		appPathLabel.setLayoutData(gdAppPathLabel);
		// Read-only; modifyText rewrites it as context path plus top page path.
		appPathText = new Text(appGroup, SWT.BORDER|SWT.READ_ONLY);
		appPathText.setLayoutData(gdAppPathText);
		appPathText.setText(appPath);
		new Label(appGroup, SWT.NONE);
		checkbox = new Button(appGroup, SWT.CHECK);
		checkbox.setText(checkboxText);
		checkbox.setLayoutData(gdOutputCheck);
		new Label(appGroup, SWT.NONE);
		new Label(appGroup, SWT.NONE);
		outputLabel = new Label(appGroup, SWT.NONE);
		outputLabel.setText(outputLabelText);
		outputText = new Text(appGroup, SWT.BORDER);
		outputText.setLayoutData(gdOutputText);
		outputText.setText(outputPath);
	}
	
	/**
	 * Chooses the start folder in order: filterPath if it exists on disk, else lastDirectory if it
	 * is not empty, else the workspace root. With a file path that no longer exists and nothing
	 * chosen yet, the dialog opens at the workspace root.
	 */
	private void browseFile(Shell shell, String filterPath) {
		String dirPath = "/";
		if (new File(filterPath).exists())
			dirPath = filterPath;
		else if (lastDirectory.length() != 0)
			dirPath = lastDirectory;
		else {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IWorkspaceRoot root = workspace.getRoot();
			dirPath = root.getLocation().toOSString();
		}
		FileDialog dialog = new FileDialog(shell);
		dialog.setFilterNames(new String[] {filterName});
		dialog.setFilterExtensions(new String [] {"*.acd"}); //$NON-NLS-1$
		dialog.setText(dialogTitle);
		dialog.setFilterPath(dirPath);
		String newPath = dialog.open();
		// A cancelled dialog returns null and changes nothing; choosing the path already in the
		// field also sends no notification.
		if (newPath != null) {
			if (!readFilePathText().equals(newPath)) {
				this.filePath = newPath;
				// setText fires modifyText, which finds filePath already updated and so does not
				// report the file change; the notification below reports it.
				filePathText.setText(filePath);
				lastDirectory = newPath;
				setChanged();
				notifyObservers(filePath);
			}
		}
	}

	private void addListeners() {
		browseButton.addSelectionListener(new BrowseListener(this));
		checkbox.addSelectionListener(new CheckboxStateSyncListener(this));	
	}				
	
	private void addCheckboxListener() {
		checkbox.addSelectionListener(new CheckboxStateListener(this));	
	}				

	/**
	 * Package-private entry point for BrowseListener; passes the current file path as the folder
	 * to try first.
	 */
	final void browse() {
		browseFile(parent.getShell(), filePath);
	}
	
	/**
	 * Like the other setters, this only updates the field; the widget shows the value only if it
	 * is set before the groups are built.
	 */
	public void setFilePath(String path) {
		this.filePath = path;
	}

	public String getFilePath() {
		return filePath;
	}

	private String readFilePathText() {
		String path = "";
		if (filePathText == null)
			return path;
		if (filePathText.getCharCount() != 0)
			path = filePathText.getText();
		return path;
	}
	
	public void setAppPath(String path) {
		this.appPath = path;
	}

	public String getAppPath() {
		return appPath;
	}

	/**
	 * Returns "/AppPath" before the widget exists, but an empty string once it exists and is
	 * empty.
	 */
	private String readAppPathText() {
		String path = "/AppPath"; //$NON-NLS-1$
		if (appPathText == null) {
			return path;
		}
		path = "";
		if (appPathText.getCharCount() != 0)
			path = appPathText.getText();
		return path;
	}


	public void setContextPath(String path) {
		this.contextPath = path;
	}

	public String getContextPath() {
		return contextPath;
	}

	/**
	 * Same defaults as readAppPathText: "/AppPath" before the widget exists, otherwise the field
	 * text or an empty string.
	 */
	private String readContextPathText() {
		String path = "/AppPath"; //$NON-NLS-1$
		if (contextText == null) {
			return path;
		}
		path = "";
		if (contextText.getCharCount() != 0)
			path = contextText.getText();
		return path;
	}

	public void setTopPagePath(String path) {
		this.topPagePath = path;
	}

	public String getTopPagePath() {
		return topPagePath;
	}

	private String readTopPagePathText() {
		String path = ""; //$NON-NLS-1$
		if (topPageText == null) {
			return path;
		}
		if (topPageText.getCharCount() != 0)
			path = topPageText.getText();
		return path;
	}

	public void setOutputPath(String path) {
		this.outputPath = path;
	}

	public String getOutputPath() {
		return outputPath;
	}

	/**
	 * Yields the field text only while the checkbox is checked; unchecked, or before both widgets
	 * exist, it returns an empty string.
	 */
	final String readOutputPathText() {
		if (outputText == null) {
			return ""; //$NON-NLS-1$
		}
		if (checkbox == null) {
			return ""; //$NON-NLS-1$
		}
		String path = ""; //$NON-NLS-1$
		if (outputText.getCharCount() != 0) {
			path = outputText.getText();
		}
		if (!checkbox.getSelection()) {
			path = ""; //$NON-NLS-1$
		}
			
		return path;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		// Runs for edits to any registered field. The joined app path is written first: context
		// "/ctx" and top page "/top.html" give "/ctx/top.html". That setText does not re-enter
		// here, because appPathText has no modify listener.
		String newContextPath = readContextPathText();
		String newTopPagePath = readTopPagePathText();
		appPathText.setText(newContextPath + newTopPagePath);
		String newFilePath = readFilePathText();
		String newAppPath = readAppPathText();
		String newOutputPath = readOutputPathText();
		boolean unchangedFile = true;
		boolean unchangedApp = true;
		boolean unchangedOutput = true;
		if (!newFilePath.equals(filePath)) {
			filePath = newFilePath;
			unchangedFile = false;
		}
		// The context and top page paths are stored only when their joined value differs from
		// appPath.
		if (!newAppPath.equals(appPath)) {
			appPath = newAppPath;
			contextPath = newContextPath;
			topPagePath = newTopPagePath;
			unchangedApp = false;
		}
		if (!newOutputPath.equals(outputPath)) {
			outputPath = newOutputPath;
			unchangedOutput = false;
		}
		// One notification covers any mix of changes; the argument joins the three paths with
		// slashes, so file "x.acd", app "/ctx/top" and an empty output give "x.acd//ctx/top/".
		if (!unchangedFile ||
				!unchangedApp ||
				!unchangedOutput) {
			setChanged();
			notifyObservers(filePath + "/" + appPath + "/" + outputPath);
		}
	}

	/**
	 * Lets the page's listeners mark the settings as changed.
	 */
	@Override
	protected synchronized void setChanged() {
		// Observable declares this method protected in java.util; overriding it here makes it
		// reachable from the listener classes in this package.
		super.setChanged();
	}
}
