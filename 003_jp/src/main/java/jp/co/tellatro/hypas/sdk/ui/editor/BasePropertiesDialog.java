/*
 * Base class of the properties dialog that builds one column of four groups (application, package,
 * trial and delete list) and leaves the mapping of values into controls and the listeners to
 * subclasses. Setters turn null into an empty string, and getters fall back to the field while a
 * control is not created yet or already disposed. createContents fixes the order: controls first,
 * then bindFields, then the trial enablement, then addListeners. The delete list is kept as a list
 * of trimmed lines that the table viewer shows directly.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import java.util.ArrayList;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog of the application properties (common.properties, delete.lst and the context root).
 * Each value is kept in a field; while the dialog is open, the setters also fill the control
 * and the getters read it, and OK copies the controls back into the fields before closing.
 * Subclasses bind the fields to the controls and add the listeners.
 */
public abstract class BasePropertiesDialog extends TitleAreaDialog {

	/**
	 * Used by getDeleteList; setDeleteList also accepts \r\n when splitting.
	 */
	private static final String LINE_SEPARATOR = "\n"; //$NON-NLS-1$
	private static final String EMPTY = ""; //$NON-NLS-1$

	/**
	 * Shown by createContents; a subclass may replace them before the dialog opens.
	 */
	protected String titleText = Messages.AbstractApplicationPropertiesEditorDialog_41;
	protected String messageText = Messages.AbstractApplicationPropertiesEditorDialog_42;

	// Values
	protected String contextPath = EMPTY;
	protected String topPagePath = EMPTY;
	protected String topPageUrl = EMPTY;
	protected String displayName = EMPTY;
	protected String menuPath = EMPTY;
	protected String menuUrl = EMPTY;
	protected String description = EMPTY;
	protected String loginUrl = EMPTY;
	protected String deleteList = EMPTY;
	protected String packageFileName = EMPTY;
	protected String applicationVersion = EMPTY;
	protected String launchType = EMPTY;
	protected String appcodeFile = EMPTY;
	protected String devpkgFile = EMPTY;
	protected String activationRequired = EMPTY;
	protected String availableDays = EMPTY;
	protected String trialCount = EMPTY;
	/**
	 * Backing list of the delete-URL viewer; setDeleteList clears and refills this same object,
	 * because the viewer keeps it as its input.
	 */
	protected ArrayList deleteUrls = new ArrayList();

	// Controls
	Shell shell;
	/**
	 * Mirrors menuPath after each setMenuPath.
	 */
	String currentName = EMPTY;
	protected Text appcodeText;                 // context root
	protected Text unreadDocumentListTitleText; // top page path
	protected Label topPageUrlLabel;
	protected Text packageText;                 // menu path (changed through the path dialog)
	protected Label menuUrlLabel;
	protected Text loginUrlText;
	protected Text mainMenuTitleText;           // display name
	protected Text startupMessageText;          // package file name
	protected Text languageText;                // application version
	protected Text launchTypeText;
	protected Text appcodeFileText;
	protected Button demoLicenseButton;         // browse for the application code file
	protected Text packageFileText;             // development package file
	protected Button appcodeButton;             // browse for the development package file
	protected Button loginUserLimitButton;      // trial settings on/off
	protected Text availableDaysText;
	protected Text trialCountText;
	protected Text documentListTitleText;       // activation required (yes/no)
	protected Table deleteUrlTable;
	protected TableViewer deleteUrlViewer;
	protected Button addButton;
	protected Button editButton;
	protected Button removeButton;

	public BasePropertiesDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/**
	 * 値をコントロールに反映する
	 */
	public abstract void bindFields();

	/**
	 * コントロールにリスナーを追加する
	 */
	public abstract void addListeners();

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.AbstractApplicationPropertiesEditorDialog_43);
	}

	protected Control createContents(Composite parent) {
		// super.createContents runs createDialogArea and creates the button bar, so every control
		// exists before bindFields fills it.
		Control contents = super.createContents(parent);
		setTitle(titleText);
		setMessage(messageText);
		bindFields();
		// The trial fields start enabled only if the checkbox is ticked, which createDialogArea
		// derived from the stored values.
		setLoginUserLimitEnabled(isLoginUserLimitSelected());
		// Listeners are added last, so the setText calls made by bindFields happen before any
		// listener is attached.
		addListeners();
		return contents;
	}

	protected Control createDialogArea(Composite parent) {
		// Set here because the shell exists only once the dialog area is being built.
		shell = getShell();
		Composite area = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Group application = createGroup(composite, Messages.AbstractApplicationPropertiesEditorDialog_15);
		appcodeText = createText(application, Messages.AbstractApplicationPropertiesEditorDialog_16, SWT.BORDER);
		unreadDocumentListTitleText = createText(application, Messages.AbstractApplicationPropertiesEditorDialog_17, SWT.BORDER);
		topPageUrlLabel = createLabel(application, Messages.AbstractApplicationPropertiesEditorDialog_18);
		packageText = createText(application, Messages.AbstractApplicationPropertiesEditorDialog_19, SWT.BORDER | SWT.READ_ONLY);
		menuUrlLabel = createLabel(application, Messages.AbstractApplicationPropertiesEditorDialog_20);
		loginUrlText = createText(application, Messages.AbstractApplicationPropertiesEditorDialog_21, SWT.BORDER);
		mainMenuTitleText = createText(application, Messages.AbstractApplicationPropertiesEditorDialog_22, SWT.BORDER);

		Group pkg = createGroup(composite, Messages.AbstractApplicationPropertiesEditorDialog_24);
		startupMessageText = createText(pkg, Messages.AbstractApplicationPropertiesEditorDialog_25, SWT.BORDER);
		languageText = createText(pkg, Messages.AbstractApplicationPropertiesEditorDialog_26, SWT.BORDER);
		launchTypeText = createText(pkg, Messages.AbstractApplicationPropertiesEditorDialog_27, SWT.BORDER);
		appcodeFileText = createText(pkg, Messages.AbstractApplicationPropertiesEditorDialog_28, SWT.BORDER);
		demoLicenseButton = createButton(pkg, Messages.AbstractApplicationPropertiesEditorDialog_29, SWT.PUSH);
		packageFileText = createText(pkg, Messages.AbstractApplicationPropertiesEditorDialog_30, SWT.BORDER);
		appcodeButton = createButton(pkg, Messages.AbstractApplicationPropertiesEditorDialog_31, SWT.PUSH);

		Group trial = createGroup(composite, Messages.AbstractApplicationPropertiesEditorDialog_32);
		loginUserLimitButton = createButton(trial, Messages.AbstractApplicationPropertiesEditorDialog_33, SWT.CHECK);
		// Ticked when any trial value is already set; for example availableDays "30" with the
		// other two empty gives a ticked box. The fields are read here, so values must be set
		// before the dialog opens to affect it.
		loginUserLimitButton.setSelection(availableDays.length() > 0 || trialCount.length() > 0
				|| activationRequired.length() > 0);
		// Empty filler cell completes the two-column row after the checkbox, so the trial text
		// rows below start in the first column.
		new Label(trial, SWT.NONE);
		availableDaysText = createText(trial, Messages.AbstractApplicationPropertiesEditorDialog_34, SWT.BORDER);
		trialCountText = createText(trial, Messages.AbstractApplicationPropertiesEditorDialog_35, SWT.BORDER);
		documentListTitleText = createText(trial, Messages.AbstractApplicationPropertiesEditorDialog_36, SWT.BORDER);

		Group delete = createGroup(composite, Messages.AbstractApplicationPropertiesEditorDialog_37);
		deleteUrlTable = new Table(delete, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		GridData tableData = new GridData(GridData.FILL_BOTH);
		// Spans both columns of the group, and heightHint gives the table a fixed preferred height
		// of 80 pixels.
		tableData.horizontalSpan = 2;
		tableData.heightHint = 80;
		deleteUrlTable.setLayoutData(tableData);
		deleteUrlViewer = new TableViewer(deleteUrlTable);
		// Both providers receive this dialog; the viewer input is the deleteUrls list itself, so
		// refresh shows later changes to that list.
		deleteUrlViewer.setContentProvider(new ObjectListContentProvider(this));
		deleteUrlViewer.setLabelProvider(new ApplicationLabelProvider(this));
		deleteUrlViewer.setInput(deleteUrls);
		Composite buttons = new Composite(delete, SWT.NONE);
		buttons.setLayout(new GridLayout(3, true));
		addButton = createButton(buttons, Messages.AbstractApplicationPropertiesEditorDialog_38, SWT.PUSH);
		editButton = createButton(buttons, Messages.AbstractApplicationPropertiesEditorDialog_39, SWT.PUSH);
		removeButton = createButton(buttons, Messages.AbstractApplicationPropertiesEditorDialog_40, SWT.PUSH);
		return area;
	}

	private Group createGroup(Composite parent, String text) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(text);
		// Two columns: createText and createLabel each put a caption in the first column and a
		// value control in the second.
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return group;
	}

	private Text createText(Composite parent, String label, int style) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, style);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 300;
		text.setLayoutData(data);
		return text;
	}

	private Label createLabel(Composite parent, String label) {
		new Label(parent, SWT.NONE).setText(label);
		Label value = new Label(parent, SWT.NONE);
		value.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return value;
	}

	private Button createButton(Composite parent, String text, int style) {
		Button button = new Button(parent, style);
		button.setText(text);
		return button;
	}

	protected void okPressed() {
		// Every value is read from the controls while they still exist; super.okPressed closes the
		// dialog and disposes them, after which the getters return these saved fields.
		contextPath = getContextPath();
		topPagePath = getTopPagePath();
		menuPath = getMenuPath();
		loginUrl = getLoginUrl();
		// There is no getter for the display name, so the control is read directly.
		displayName = read(mainMenuTitleText, displayName);
		packageFileName = getPackageFileName();
		applicationVersion = getApplicationVersion();
		launchType = getLaunchType();
		appcodeFile = getAppcodeFile();
		devpkgFile = getDevpkgFile();
		availableDays = getAvailableDays();
		trialCount = getTrialCount();
		activationRequired = getActivationRequired();
		// Built from deleteUrls rather than from a control, so it reflects whatever the subclass
		// listeners changed in that list.
		deleteList = getDeleteList();
		// topPageUrl, menuUrl and description are not collected, because no editable control holds
		// them.
		super.okPressed();
	}

	private static boolean isLive(Control control) {
		// A control is null before createDialogArea runs and disposed after close, and in both
		// cases the getters use the stored field.
		return control != null && !control.isDisposed();
	}

	private static String read(Text text, String value) {
		return isLive(text) ? text.getText() : value;
	}

	private static String write(Text text, String value) {
		// Null becomes empty, so a field never holds null after a setter.
		String v = value == null ? EMPTY : value;
		// setText is skipped when the text already matches, so an unchanged value produces no
		// modify events.
		if (isLive(text) && !text.getText().equals(v)) {
			text.setText(v);
		}
		// The normalised value is returned for the caller to store, whether or not a control was
		// updated.
		return v;
	}

	// ---- values

	public String getContextPath() { return read(appcodeText, contextPath); }
	public void setContextPath(String value) { contextPath = write(appcodeText, value); }
	/**
	 * Alias of the context path, so both names share contextPath and appcodeText.
	 */
	public String getContextRoot() { return getContextPath(); }
	public void setContextRoot(String value) { setContextPath(value); }

	public String getTopPagePath() { return read(unreadDocumentListTitleText, topPagePath); }
	public void setTopPagePath(String value) { topPagePath = write(unreadDocumentListTitleText, value); }

	/**
	 * The top page URL is shown only in a label, so there is no getter for it and okPressed does
	 * not collect it.
	 */
	public void setTopPageUrl(String value) {
		topPageUrl = value == null ? EMPTY : value;
		if (isLive(topPageUrlLabel)) {
			topPageUrlLabel.setText(topPageUrl);
		}
	}
	public void setTopPageFullPath(String value) { setTopPageUrl(value); }

	public String getMenuPath() { return read(packageText, menuPath); }
	public void setMenuPath(String value) {
		menuPath = write(packageText, value);
		// Keeps currentName equal to the stored menu path.
		currentName = menuPath;
	}

	/**
	 * Returns the field only, because the label cannot be edited.
	 */
	public String getMenuUrl() { return menuUrl; }
	public void setMenuUrl(String value) {
		menuUrl = value == null ? EMPTY : value;
		if (isLive(menuUrlLabel)) {
			menuUrlLabel.setText(menuUrl);
		}
	}
	public void setMenuFullPath(String value) { setMenuUrl(value); }

	public void setDisplayName(String value) { displayName = write(mainMenuTitleText, value); }
	/**
	 * Field only; no control in this dialog shows the description.
	 */
	public void setDescription(String value) { description = value == null ? EMPTY : value; }

	public String getLoginUrl() { return read(loginUrlText, loginUrl); }
	public void setLoginUrl(String value) { loginUrl = write(loginUrlText, value); }

	public String getPackageFileName() { return read(startupMessageText, packageFileName); }
	public void setPackageFileName(String value) { packageFileName = write(startupMessageText, value); }

	public String getApplicationVersion() { return read(languageText, applicationVersion); }
	public void setApplicationVersion(String value) { applicationVersion = write(languageText, value); }

	public String getLaunchType() { return read(launchTypeText, launchType); }
	public void setLaunchType(String value) { launchType = write(launchTypeText, value); }

	public String getAppcodeFile() { return read(appcodeFileText, appcodeFile); }
	public void setAppcodeFile(String value) { appcodeFile = write(appcodeFileText, value); }
	/**
	 * The alternative spellings here and below only delegate, so every spelling reads and writes
	 * the same field.
	 */
	public String getAppCodeFile() { return getAppcodeFile(); }
	public void setAppCodeFile(String value) { setAppcodeFile(value); }

	public String getDevpkgFile() { return read(packageFileText, devpkgFile); }
	public void setDevpkgFile(String value) { devpkgFile = write(packageFileText, value); }
	public String getDevPkgFile() { return getDevpkgFile(); }
	public void setDevPkgFile(String value) { setDevpkgFile(value); }
	public String getDevPackageFile() { return getDevpkgFile(); }
	public void setDevPackageFile(String value) { setDevpkgFile(value); }

	public String getAvailableDays() { return read(availableDaysText, availableDays); }
	public void setAvailableDays(String value) { availableDays = write(availableDaysText, value); }

	public String getTrialCount() { return read(trialCountText, trialCount); }
	public void setTrialCount(String value) { trialCount = write(trialCountText, value); }

	public String getActivationRequired() { return read(documentListTitleText, activationRequired); }
	public void setActivationRequired(String value) { activationRequired = write(documentListTitleText, value); }

	/**
	 * 削除リスト（1行1パス）を返す
	 */
	public String getDeleteList() {
		// Example: ["/a", "/b"] gives "/a\n/b", and an empty list gives an empty string; the
		// deleteList field is not read here.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < deleteUrls.size(); i++) {
			if (i > 0) {
				sb.append(LINE_SEPARATOR);
			}
			sb.append(deleteUrls.get(i));
		}
		return sb.toString();
	}

	public void setDeleteList(String value) {
		deleteList = value == null ? EMPTY : value;
		// Cleared in place because the viewer holds this list as its input.
		deleteUrls.clear();
		// Splits on LF or CRLF, then trims and drops blank lines: "/a\r\n\n /b " gives ["/a",
		// "/b"], which getDeleteList turns back into "/a\n/b".
		String[] lines = deleteList.split("\r?\n"); //$NON-NLS-1$
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].trim().length() > 0) {
				deleteUrls.add(lines[i].trim());
			}
		}
		// The viewer is created together with the table, so a live table means the viewer can be
		// used.
		if (isLive(deleteUrlTable)) {
			deleteUrlViewer.refresh();
		}
	}
	public String getDeleteLst() { return getDeleteList(); }
	public void setDeleteLst(String value) { setDeleteList(value); }

	// ---- controls

	/**
	 * フォーカスのある入力欄の文字列を返す
	 */
	public String getInputText() {
		// Display.getCurrent is null off the UI thread, which yields an empty string; a focused
		// control that is not a Text also gives an empty string.
		Control control = Display.getCurrent() == null ? null : Display.getCurrent().getFocusControl();
		return control instanceof Text ? ((Text) control).getText() : EMPTY;
	}

	/**
	 * パス入力ダイアログの結果をメニューパスにする（取消の場合は何もしない）
	 */
	final void updateNameField(String value) {
		// Null or empty means the path dialog was cancelled, and the menu path is left unchanged.
		if (value != null && value.length() > 0) {
			setMenuPath(value);
		}
	}

	public int getSelectedIndex() {
		// -1 when nothing is selected or the table is not live.
		return isLive(deleteUrlTable) ? deleteUrlTable.getSelectionIndex() : -1;
	}

	public boolean isLoginUserLimitSelected() {
		// False once the dialog is closed, even if the box was ticked.
		return isLive(loginUserLimitButton) && loginUserLimitButton.getSelection();
	}

	public void setLoginUserLimitEnabled(boolean enabled) {
		// The controls are used directly, so this method and the two enable setters below may only
		// be called while the dialog's controls exist.
		availableDaysText.setEnabled(enabled);
		trialCountText.setEnabled(enabled);
		documentListTitleText.setEnabled(enabled);
	}

	public void setEditEnabled(boolean enabled) {
		editButton.setEnabled(enabled);
	}

	public void setRemoveEnabled(boolean enabled) {
		removeButton.setEnabled(enabled);
	}

	protected void setOkButtonEnabled(boolean enabled) {
		// getButton returns null before the button bar is created, so a call made that early is
		// ignored.
		Button ok = getButton(IDialogConstants.OK_ID);
		if (ok != null) {
			ok.setEnabled(enabled);
		}
	}
}
