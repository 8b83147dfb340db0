/*
 * Dialog for editing application properties. bindFields pushes the inherited field values into the
 * controls, and addListeners attaches a listener object to each control. The delete-URL list is
 * edited through addEntry, editSelectedEntry and removeSelectedEntry, and the appcode (.acd) and
 * development package (.pkg) files are picked with FileDialogs. validateAll runs all thirteen
 * property checks through PropertiesChecker and returns the first message. verifyPackage stores a
 * package-check code in verifyResult. refreshStatus combines the two, and updateStatus shows the
 * message and enables OK only when there is none. createContents runs both checks once, after the
 * controls exist, so verifyResult is set before any later refreshStatus.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import java.io.File;
import java.util.ArrayList;

import jp.co.tellatro.hypas.core.resources.PropertiesChecker;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class PropertiesEditorDialog extends BasePropertiesDialog {
	/**
	 * Last code from verifyPackage; refreshStatus treats 0 as no error and reuses this value until
	 * verifyPackage runs again.
	 */
	private int verifyResult = 0;
	private PropertiesChecker checker = new PropertiesChecker();
	
	/**
	 * Last file path chosen for each picker, used as the starting path when the text field doesn't
	 * name an existing file.
	 */
	private String lastAppcodeDir = "";
	private String lastDevPkgDir = "";
	
    public PropertiesEditorDialog(Shell shell) {
		super(shell);
	}

    @Override
    public void bindFields() {
    	
    	// Each inherited field is copied into its control through the matching setter.
    	setContextPath(contextPath);
    	setTopPagePath(topPagePath);
    	setDisplayName(displayName);
    	setMenuUrl(menuUrl);
    	setDescription(description);
    	
    	setLoginUrl(loginUrl);
    	setDeleteList(deleteList);
    	setPackageFileName(packageFileName);
    	setApplicationVersion(applicationVersion);
    	setLaunchType(launchType);
    	setAppcodeFile(appcodeFile);
    	setDevpkgFile(devpkgFile);
    	setActivationRequired(activationRequired);
    	
    	setAvailableDays(availableDays);
    	setTrialCount(trialCount);
    	setActivationRequired(activationRequired);
    	
        // 編集ボタンと削除ボタンをdisabledにする
    	setEditEnabled(false);
    	setRemoveEnabled(false);
    }

    @Override
    public void addListeners() {
    	// Must run after the controls are built, since every control field is dereferenced here.
    	launchTypeText.addKeyListener(new KeyFilterListener(this));
    	
    	languageText.addKeyListener(new KeyFilterListener(this));
    	
    	mainMenuTitleText.addKeyListener(new KeyFilterListener(this));
    	documentListTitleText.addKeyListener(new KeyFilterListener(this));
    	
    	// ToggleSelectionListener enables or disables the login-user-limit controls and re-runs
    	// refreshStatus.
    	loginUserLimitButton.addSelectionListener(new ToggleSelectionListener(this));
    	
        // TableSelectionListener enables edit and remove only while a row of the delete-URL table
        // is selected.
        deleteUrlViewer.addSelectionChangedListener(new TableSelectionListener(this));
        deleteUrlViewer.addDoubleClickListener(new ListDoubleClickListener(this));

        addButton.addSelectionListener(new ExportSelectionListener(this));
        editButton.addSelectionListener(new CancelListener(this));
        removeButton.addSelectionListener(new ReloadListener(this));

        startupMessageText.addKeyListener(new InputKeyListener(this));
        
        unreadDocumentListTitleText.addKeyListener(new TitleKeyListener(this));
        
        appcodeText.addModifyListener(new TextModifyListener(this));
        appcodeButton.addSelectionListener(new ActionSelectionAdapter(this));
        
        appcodeFileText.addModifyListener(new SyncTextListener(this));

        packageFileText.addModifyListener(new SyncTextListener(this));

        demoLicenseButton.addSelectionListener(new ExecuteListener(this));
        availableDaysText.addKeyListener(new CharFilterKeyListener(this));
        trialCountText.addKeyListener(new CharFilterKeyListener(this));

        packageText.addModifyListener(new FilterModifyListener(this));

    }

    final void addEntry() {
    	String title = "";
    	String name = "";
    	Shell shell = getShell();
    	name = openNameDialog(shell, name);
    	// openNameDialog returns the literal "" on cancel, so a cancelled dialog adds nothing.
    	if (name != "") {
	    	// A name already in the list is rejected with an error dialog.
	    	if (deleteUrls.indexOf(name) == -1){
	    		boolean clearFlag = false;
	    		// A list holding one empty entry is treated as a placeholder and replaced, so [""]
	    		// plus "/a" gives ["/a"], not ["", "/a"].
	    		if (deleteUrls.size() == 1){
	    			String urlStr = (String)deleteUrls.get(0);
	    			if (urlStr.length() == 0) {
	    				deleteUrls.remove(0);
	    				deleteUrls.add(name);
	    				clearFlag = true;
	    			}
	    		}
	    		
	    		if (clearFlag == false) {
	    			deleteUrls.add(name);
	    		}
	    		// The viewer is refreshed before the status, so validation sees the updated delete
	    		// list.
	    		deleteUrlViewer.refresh();
		    	refreshStatus();
	    		
		    	// When nothing is selected after the refresh, edit and remove are disabled.
		    	if (getSelectedIndex() == -1){
		    		editButton.setEnabled(false);
		    		removeButton.setEnabled(false);
		    	}
	    		
	    	}
	    	else {
	    		MessageDialog.openError(shell, Messages.ApplicationPropertiesEditorDialog_0, Messages.ApplicationPropertiesEditorDialog_1);
	    	}
    	}
    }

    public void editSelectedEntry() {
    	// The first selected row, or null when nothing is selected.
    	String orig_name = (String) ((IStructuredSelection) deleteUrlViewer.getSelection()).getFirstElement();
		if (orig_name == null) {
			return;
		}
		String title = "";
		Shell shell = getShell();
        String name = orig_name;
        name = openNameDialog(shell, name);
        // An unchanged name returns without touching the list or the status.
        if (name != "" && name.equals(orig_name)) {
        	return;
        }

        if (name != ""){
	    	// A new name that already exists elsewhere in the list is rejected with an error
	    	// dialog.
	    	if (deleteUrls.indexOf(name) == -1){
	    		int index = getSelectedIndex();
		        if (index != -1) {
		            // The row is removed from the table, the list entry is replaced at the same
		            // index, and after the refresh the row at that index is selected again.
		            deleteUrlTable.remove(index);
		            deleteUrlTable.redraw();
		            deleteUrls.set(index, name);
		            deleteUrlViewer.refresh();
		            deleteUrlTable.setSelection(index);
		            refreshStatus();
		        }
	    	}
	    	else {
	    		MessageDialog.openError(shell, Messages.ApplicationPropertiesEditorDialog_2, Messages.ApplicationPropertiesEditorDialog_3);
	    	}
        }
    }

    final void removeSelectedEntry() {
    	int index = getSelectedIndex();
        if (index != -1) {
            deleteUrlTable.remove(index);
            deleteUrlTable.redraw();
            deleteUrls.remove(index);
            deleteUrlViewer.refresh();
            refreshStatus();
        }
        // Both buttons end up disabled whether or not a row was removed.
        setEditEnabled(false);
        setRemoveEnabled(false);
    }
    
    public String openNameDialog(Shell shell, String init) {
        String retval = "";
        PathInputDialog dialog = new PathInputDialog(shell, init);
    	int res = dialog.open();
        if (res == Window.OK) {
        	// path is read from the dialog only after OK; any other result returns "".
        	retval = dialog.path;
        }
        return retval;
    }

    final void browseAppcodeDir() {
        chooseAppcodeFile(this.getShell(), getAppcodeFile());
    }
    
    private void chooseAppcodeFile(Shell shell, String textVal) {
        String initFile = "/";
    	String filePath;
        // The start path is the current field value if that file exists, otherwise the last chosen
        // file, otherwise the workspace root.
        if (new File(textVal).exists()) {
            filePath = textVal;
        } else if (lastAppcodeDir.length() != 0) {
            filePath = lastAppcodeDir;
        } else {
            filePath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
        }

        String result = openFileDialog(shell, Messages.ApplicationPropertiesEditorDialog_4, "acd", Messages.ApplicationPropertiesEditorDialog_6, filePath); //$NON-NLS-1$ //$NON-NLS-2$
        // A null result means the dialog was cancelled, so the field and the remembered path stay
        // unchanged.
        if (result != null) {
        	setAppcodeFile(result);
            lastAppcodeDir = result;
        }
    }

    final void browseDevPkgFile() {
        chooseDevPkgFile(this.getShell(), getDevpkgFile());
    }
    
    private void chooseDevPkgFile(Shell shell, String textVal) {
        String initFile = "/";
    	String filePath;
        // Same start-path order as for the appcode file: existing field value, then last choice,
        // then workspace root.
        if (new File(textVal).exists()) {
            filePath = textVal;
        } else if (lastDevPkgDir.length() != 0) {
            filePath = lastDevPkgDir;
        } else {
        	filePath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
        }
        String result = openFileDialog(shell, Messages.ApplicationPropertiesEditorDialog_7, "pkg", Messages.ApplicationPropertiesEditorDialog_9, filePath); //$NON-NLS-1$ //$NON-NLS-2$
        if (result != null) {
            setDevpkgFile(result);
            lastDevPkgDir = result;
        }
    }

    private String openFileDialog(Shell shell, String title, String type, String name, String initPath) {
        FileDialog dialog = new FileDialog(shell);
        // A single filter, e.g. "*.pkg" for the development package picker.
        dialog.setFilterNames(new String[] { name });
        dialog.setFilterExtensions(new String[] { "*." + type }); //$NON-NLS-1$
        dialog.setText(title);
        dialog.setFilterPath(initPath);
        // Returns the chosen path, or null when the dialog is cancelled.
        return dialog.open();
    }
    
    /**
     * 入力内容のMessageを表示する。
     */
    final void refreshStatus() {
    	String id = null;
    	
        // 入力内容チェック
        id = validateAll();
        
        if (id == null) {
         	if (verifyResult != 0){
        		id = checker.getErrorMessage(verifyResult);
        	}
        }
        
    	updateStatus(id);
    }
    
    // 入力内容チェックを行う
    public String validateAll() {
    	ArrayList errIds = new ArrayList();
    	// Every property is checked even after one fails, and a null entry counts as a pass.
    	errIds.add(checker.getErrorMessage(checker.isCorrectProperty("contextpath", this.getContextPath())));
    	errIds.add(checker.getErrorMessage(checker.isCorrectProperty("toppagepath", this.getTopPagePath())));
    	errIds.add(checker.getErrorMessage(checker.isCorrectProperty("menuurl", this.getMenuUrl())));
    	errIds.add(checker.getErrorMessage(checker.isCorrectProperty("loginurl", this.getLoginUrl())));
    	errIds.add(checker.getErrorMessage(checker.isCorrectProperty("deletelist", this.getDeleteList())));
    	errIds.add(checker.getErrorMessage(checker.isCorrectProperty("packageFileName", this.getPackageFileName())));
    	errIds.add(checker.getErrorMessage(checker.isCorrectProperty("applicationVersion", this.getApplicationVersion())));
    	errIds.add(checker.getErrorMessage(checker.isCorrectProperty("launchType", this.getLaunchType())));
    	errIds.add(checker.getErrorMessage(checker.isCorrectProperty("appcodefile", this.getAppcodeFile())));
    	errIds.add(checker.getErrorMessage(checker.isCorrectProperty("devpkgfile", this.getDevpkgFile())));
    	errIds.add(checker.getErrorMessage(checker.isCorrectProperty("availableDays", this.getAvailableDays())));
    	errIds.add(checker.getErrorMessage(checker.isCorrectProperty("trialCount", this.getTrialCount())));
    	errIds.add(checker.getErrorMessage(checker.isCorrectProperty("activationRequired", this.getActivationRequired())));
    	
    	String result = null;

    	// The first non-null message in check order wins, so if contextpath passes and menuurl
    	// fails, the menuurl message is returned.
    	for (int i = 0; i < errIds.size(); i++){
    		String part = (String)errIds.get(i);
    		if (part != null){
    			result = part;
    			break;
    		}
    	}

    	return result;
    }

    // パッケージの検証を行う
    public String verifyPackage() {

    	String appcodeFilePath = this.getAppcodeFile();
    	String devpkgFilePath = this.getDevpkgFile();
    	
    	// Stored so that later refreshStatus calls can show the package result without verifying
    	// again.
    	verifyResult = checker.isVerifiedPackage(devpkgFilePath, appcodeFilePath);
 
    	return checker.getErrorMessage(verifyResult);
    }

    /**
     * 入力内容エラー時のMessageを表示する。
     */
    final void updateStatus(String message) {
    	setErrorMessage(message);
    	// A message disables OK; no message clears the error line and enables OK.
    	if (message != null){
	    	setOkButtonEnabled(false);
    	}
    	else if (message == null) {
	    	setOkButtonEnabled(true);
		}
    }

    @Override
    protected Control createContents(Composite parent) {
    	// The superclass builds the controls first, so the getters used by both checks read bound
    	// values.
    	Control result = super.createContents(parent);
    	
    	String msgId1 = validateAll();
    	String msgId2 = verifyPackage();
    	
    	String msgId = null;
    	// A field error is shown in preference to the package check result.
    	if (msgId1 != null) {
    		msgId = msgId1;
    	} else {
    		msgId = msgId2;
    	}
    	
    	updateStatus(msgId);
    	
    	return result;
    }
}
