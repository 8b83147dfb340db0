/*
 * Builds the shared layout of the log and debug export page: a log path field with a browse
 * button, a table of MFP destinations with add, edit and delete buttons, a whole-log check box, a
 * debug mode radio group, a read-only output area and an application table. createControl builds
 * the widgets through createContents, subclasses attach behaviour in addListeners, and
 * resetOptions puts the check box and radios back to their starting state. The remaining methods
 * read widget state on demand. The getters ending in 2 read the first selected MfpList row.
 * getLogMode and getDebugMode turn the check box and radios into enum values, and
 * getSelectedAppMask ORs the selected application rows into one bit mask. browseLogFile opens a
 * file dialog whose filter follows getLogMode and keeps the chosen path in lastFilePath for the
 * next call.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

import java.io.File;
import java.util.List;

import jp.co.tellatro.hypas.sdk.ui.exportWizards.install.InstalledApplicationList;
import jp.co.tellatro.hypas.sdk.util.MfpList;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * WizardPage抽象クラスです．
 */
public abstract class AbstractLogDebugWizardPage extends WizardPage {

	// WizardPageのLabel
	protected String description = 
		Messages.AbstractLogDebugWizardPage_0;
	/**
	 * Used as the title of the file dialog opened by browseLogFile.
	 */
	protected String dialogTitle = 
		Messages.AbstractLogDebugWizardPage_1;
	
	/**
	 * Dialog filters: logFilter is used in LogReference mode and zipFilter otherwise. Each starts
	 * with "*", so openFileDialog can drop that first character to get the suffix it appends,
	 * ".log" or ".zip".
	 */
	protected String logFilter, zipFilter;
	{
		logFilter = "*.log";
		zipFilter = "*.zip";
	}
	
	// ContentLabel
	protected Label referenceLabel = null;
	/**
	 * Shows the MFP destinations through mfpViewer; its edit and delete buttons start disabled and
	 * are enabled once a row is selected.
	 */
	protected Table destinationTable = null;
	protected Button addButton = null;
	protected Button editButton = null;
	protected Button deleteButton = null;	
	
	protected Label logPathLabel = null;
	protected Text logPathText = null;
	protected Button browseButton = null;
	
	protected TableColumn ipColumn = null;
	protected TableColumn serialColumn = null;
	protected TableColumn snmpUserColumn = null;
	protected TableColumn mfpUserColumn = null;
	protected TableColumn appIdColumn = null;
	protected TableColumn appNameColumn = null;
	protected TableColumn appStatusColumn = null;
	
	protected Text outputText = null;
	protected Table applicationTable = null;
	protected Label installedAppsLabel = null;
	protected Label outputLabel = null;
	/**
	 * Its enabled and selected states together decide what getLogMode returns.
	 */
	protected Button wholeLogButton = null;
	
	// debugモードを選択するグループ
	protected Group debugGroup = null;
	/**
	 * After resetOptions exactly one of these is selected; getDebugMode reads them in this order.
	 */
	protected Button continueRadio = null;
	protected Button debugOnRadio = null;
	protected Button debugOffRadio = null;
	
	/**
	 * Viewers over the two tables; subclasses set their input lists and read their selections.
	 */
	protected TableViewer mfpViewer = null;
	protected TableViewer applicationViewer = null;

	// expireバンドルのID
	private static final String expireBundleId
	= "jp.co.tellatro.hypas.expire";
	/**
	 * Path returned by the last accepted file dialog, empty until then. It is the dialog's start
	 * folder when the text field does not name an existing file.
	 */
	protected String lastFilePath = "";
	

	/**
	 * Field initializers run after super(pageName) returns and before this body, so description
	 * already holds its message when passed to setDescription.
	 */
	protected AbstractLogDebugWizardPage(String pageName) {
		super(pageName);
		// WizardPage編集
		setTitle(pageName);
		setDescription(description);
	}

	protected AbstractLogDebugWizardPage(String pageName, String filePath) {
		super(pageName);
		setTitle(pageName);
		setDescription(description);
		if( ((filePath == null) || (filePath.length() == 0)) ) {
		}
	}
	
	/**
	 * WizardPageを作成します．
	 */
	@Override
	public void createControl(Composite parent) {
		// WizardPage初期化
		Composite container = new Composite(parent, SWT.NULL);
		//WizardPageを実行したくないときにはFalseに設定する
		setPageComplete(false);
		
		// The base version attaches no listeners; LogDebugWizardPage overrides createControl to
		// call addListeners after this step.
		createContents(container);
		// 画面上のコンポーネント作成
		setControl(container);

	}
	
	/**
	 * WizardPageコンポーネントを編集します．
	 */
	public void createContents(Composite container) {
		// レイアウトデータを作成
		GridData ljLabelGridData15 = new org.eclipse.swt.layout.GridData();
		// Spans count columns of the 14-column gridLayout3. Each row of widgets plus empty filler
		// labels must add up to 14; for example the first row is label 2 + text 8 + browse 1 +
		// three fillers = 14.
		ljLabelGridData15.horizontalSpan = 2;
		GridData gridData17 = new org.eclipse.swt.layout.GridData();
		gridData17.horizontalSpan = 13;
		GridData gridData14 = new org.eclipse.swt.layout.GridData();
		gridData14.horizontalSpan = 13;
		GridData applicationTableGridData = 
			new org.eclipse.swt.layout.GridData();
		applicationTableGridData.grabExcessHorizontalSpace = true;
		applicationTableGridData.horizontalAlignment = 
			org.eclipse.swt.layout.GridData.FILL;
		applicationTableGridData.verticalAlignment = 
			org.eclipse.swt.layout.GridData.FILL;
		// An 80-pixel height hint combined with grabbing excess vertical space keeps the table at
		// least usable while letting it grow when the page is taller.
		applicationTableGridData.heightHint = 80;
		applicationTableGridData.horizontalSpan = 13;
		applicationTableGridData.grabExcessVerticalSpace = true;
		GridData destinationTableGridData = 
			new org.eclipse.swt.layout.GridData();
		destinationTableGridData.horizontalAlignment = 
			org.eclipse.swt.layout.GridData.FILL;
		destinationTableGridData.grabExcessHorizontalSpace = true;
		destinationTableGridData.grabExcessVerticalSpace = true;
		// Spanning 12 columns and 5 rows leaves columns 13 and 14 free in each of those rows, and
		// the ten fillers created right after the table fill those 5 × 2 cells.
		destinationTableGridData.horizontalSpan = 12;
		destinationTableGridData.verticalSpan = 5;
		destinationTableGridData.verticalAlignment = 
			org.eclipse.swt.layout.GridData.FILL;
		GridData gridData11 = new org.eclipse.swt.layout.GridData();
		gridData11.horizontalAlignment = 
			org.eclipse.swt.layout.GridData.FILL;
		gridData11.verticalAlignment = 
			org.eclipse.swt.layout.GridData.BEGINNING;
		GridData runLogGridData = new org.eclipse.swt.layout.GridData();
		runLogGridData.grabExcessHorizontalSpace = true;
		runLogGridData.horizontalAlignment = 
			org.eclipse.swt.layout.GridData.FILL;
		runLogGridData.verticalAlignment = 
			org.eclipse.swt.layout.GridData.BEGINNING;
		runLogGridData.heightHint = 80;
		runLogGridData.horizontalSpan = 13;
		runLogGridData.widthHint = 600;
		GridData gridData10 = new org.eclipse.swt.layout.GridData();
		gridData10.horizontalAlignment = 
			org.eclipse.swt.layout.GridData.BEGINNING;
		gridData10.verticalAlignment = 
			org.eclipse.swt.layout.GridData.CENTER;
		GridData editButtonGridData = new org.eclipse.swt.layout.GridData();
		editButtonGridData.horizontalAlignment = 
			org.eclipse.swt.layout.GridData.BEGINNING;
		editButtonGridData.verticalAlignment = 
			org.eclipse.swt.layout.GridData.CENTER;
		GridData addButtonGridData = new org.eclipse.swt.layout.GridData();
		addButtonGridData.horizontalAlignment = 
			org.eclipse.swt.layout.GridData.BEGINNING;
		addButtonGridData.verticalAlignment = 
			org.eclipse.swt.layout.GridData.CENTER;
		GridData ljLabelGridData13 = new org.eclipse.swt.layout.GridData();
		ljLabelGridData13.horizontalSpan = 12;
		GridData logPathTextGrid = new org.eclipse.swt.layout.GridData();
		logPathTextGrid.grabExcessHorizontalSpace = true;
		logPathTextGrid.horizontalSpan = 8;
		logPathTextGrid.horizontalAlignment = 
			org.eclipse.swt.layout.GridData.FILL;
		GridLayout gridLayout3 = new GridLayout();
		gridLayout3.numColumns = 14;

		// GridLayout places children in creation order, left to right and wrapping at 14 columns,
		// so adding, moving or removing any widget or filler label shifts every later widget.
		logPathLabel = new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		logPathLabel.setText(Messages.AbstractLogDebugWizardPage_4);
		logPathLabel.setLayoutData(ljLabelGridData15);
		
		logPathText = new org.eclipse.swt.widgets.Text(container, SWT.BORDER);
		logPathText.setLayoutData(logPathTextGrid);
	
		browseButton = 
			new org.eclipse.swt.widgets.Button(container, SWT.NONE);
		browseButton.setText(Messages.AbstractRemoteInstallationWizardPage_3);
		browseButton.setLayoutData(gridData11);
		
		new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		
		referenceLabel = new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		referenceLabel.setText(Messages.AbstractLogDebugWizardPage_5);
		referenceLabel.setLayoutData(ljLabelGridData13);
		
		// Setting the layout after some children exist works because GridLayout positions children
		// only when the container is laid out.
		container.setLayout(gridLayout3);
		container.setSize(new org.eclipse.swt.graphics.Point(565, 462));
		new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		
		// Without SWT.MULTI at most one destination row is selected, matching the getters that
		// read only the first selected element.
		destinationTable = new org.eclipse.swt.widgets.Table(container,
				SWT.FULL_SELECTION | SWT.BORDER);
		destinationTable.setHeaderVisible(true);
		destinationTable.setLayoutData(destinationTableGridData);
		destinationTable.setLinesVisible(true);
		
		new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		addButton = new org.eclipse.swt.widgets.Button(container, SWT.NONE);
		addButton.setText(Messages.AbstractRemoteInstallationWizardPage_5);
		addButton.setLayoutData(addButtonGridData);
		editButton = new org.eclipse.swt.widgets.Button(container, SWT.NONE);
		editButton.setText(Messages.AbstractRemoteInstallationWizardPage_6);
		editButton.setLayoutData(editButtonGridData);
		deleteButton = new org.eclipse.swt.widgets.Button(container, SWT.NONE);
		deleteButton.setText(Messages.AbstractRemoteInstallationWizardPage_7);
		deleteButton.setLayoutData(gridData10);
		
		new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		// SWT.NULL is zero, so the style is just a check box.
		wholeLogButton = new org.eclipse.swt.widgets.Button(container,
				SWT.CHECK | SWT.NULL);
		wholeLogButton.setText(Messages.AbstractLogDebugWizardPage_6);
		new org.eclipse.swt.widgets.Label(container, SWT.NONE);

		// The debug group takes a single grid cell of the current row, between the check box and
		// the following fillers.
		createInstallGroup( container);
		new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		outputLabel = new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		outputLabel.setText(Messages.AbstractRemoteInstallationWizardPage_8);
		outputLabel.setLayoutData(gridData17);
		new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		// Read-only to the user; its text changes only from code such as showMfpInfo and the
		// subclass's log methods.
		outputText = new org.eclipse.swt.widgets.Text(container,
				SWT.MULTI | SWT.READ_ONLY | SWT.BORDER
						| SWT.V_SCROLL);
		outputText.setLayoutData(runLogGridData);
		new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		installedAppsLabel = new org.eclipse.swt.widgets.Label(container,
				SWT.NONE);
		installedAppsLabel.setText(Messages.AbstractRemoteInstallationWizardPage_9);
		installedAppsLabel.setLayoutData(gridData14);
		new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		// SWT.MULTI lets several application rows be selected, each adding its own bit in
		// getSelectedAppMask.
		applicationTable = new org.eclipse.swt.widgets.Table(container,
				SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		applicationTable.setHeaderVisible(true);
		applicationTable.setLayoutData(applicationTableGridData);
		applicationTable.setLinesVisible(true);
		
		// Edit and delete stay disabled until a destination row is selected.
		editButton.setEnabled(false);
		deleteButton.setEnabled(false);
		
		// カラム作成
		ipColumn = new TableColumn(destinationTable, SWT.LEFT);
		ipColumn.setText(Messages.AbstractRemoteInstallationWizardPage_11);
		serialColumn = new TableColumn(destinationTable, SWT.LEFT);
		serialColumn.setText(Messages.AbstractRemoteInstallationWizardPage_12);
		
		// Three columns here and two above match the column counts of the resize listeners the
		// subclass attaches to these tables.
		appIdColumn = new TableColumn(applicationTable, SWT.LEFT);
		appIdColumn.setText(Messages.AbstractRemoteInstallationWizardPage_15);
		appNameColumn = new TableColumn(applicationTable, SWT.LEFT);
		appNameColumn.setText(Messages.AbstractRemoteInstallationWizardPage_16);
		appStatusColumn = new TableColumn(applicationTable, SWT.LEFT);
		appStatusColumn.setText(Messages.AbstractRemoteInstallationWizardPage_17);
		
		// ビューとリンクさせる
		mfpViewer = new TableViewer( destinationTable);
		// Both viewers use the same content provider class; only their label providers differ.
		mfpViewer.setContentProvider( new MfpListContentProvider( this));
		mfpViewer.setLabelProvider( 
				new MfpListLabelProvider( this));
		
		// テーブルビューとリンクさせる
		applicationViewer = new TableViewer( applicationTable);
		applicationViewer.setContentProvider(
				new MfpListContentProvider( this));
		applicationViewer.setLabelProvider(
			new InstalledAppLabelProvider( this));
		
		// No size is set once the tables exist: they get theirs when the wizard lays the page out,
		// after LogDebugWizardPage has added their resize listeners, which then set the columns.
		container.setLayout(gridLayout3);
	}
	
	/**
	 * ログ収集方法のグループを作成します.
	 * @param composite
	 */
	private void createInstallGroup(Composite composite) {
		// Three columns place the three radio buttons side by side in a single row.
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.verticalSpacing = 5;
		layout.horizontalSpacing = 5;
		layout.marginHeight = 0;
		// Debugモードを選択するGroupです
		
		debugGroup = new Group( composite, SWT.NONE);
		// Radio buttons sharing this group as parent are exclusive when the user clicks them, so
		// choosing one clears the other two.
		debugGroup.setText(Messages.AbstractLogDebugWizardPage_7);
		
		// Default GridData: the group fills one cell at its preferred size.
		GridData debugGroupGridData = new GridData();
		
		
		debugGroup.setLayoutData( debugGroupGridData);
		// ボタンの配置
		debugGroup.setLayout( layout);
		// ContinueボタンRadio
		continueRadio = new Button( debugGroup, SWT.RADIO);
		continueRadio.setText(Messages.AbstractLogDebugWizardPage_8);		
		// DebugOnボタンRadio
		debugOnRadio = new Button( debugGroup, SWT.RADIO);
		debugOnRadio.setText(Messages.AbstractLogDebugWizardPage_9);
		// DebugOffボタンRadio
		debugOffRadio = new Button( debugGroup, SWT.RADIO);
		debugOffRadio.setText(Messages.AbstractLogDebugWizardPage_10);	
	}
	
	/**
	 * コンポーネントの設定を初期値に戻します．
	 */
	protected void resetOptions() {
		// continueButtonを選択状態にする
		continueRadio.setSelection( true);
		// Setting a radio's selection from code does not clear its siblings, so the other two are
		// cleared explicitly.
		debugOnRadio.setSelection( false);
		debugOffRadio.setSelection( false);
		
		// Enabling wholeLogButton again means getLogMode returns WholeLog or LogReference instead
		// of disable.
		logPathText.setEnabled( true);
		wholeLogButton.setEnabled( true);
		applicationTable.setEnabled( true);
	}
	
	/**
	 * Reads the text field as currently typed rather than any stored copy.
	 */
	public String getLogPath() {
		String logPath = "";
		logPath = logPathText.getText();
		return logPath;
	}
	
	/**
	 * IPアドレス情報を取り出すメソッドです.
	 */
	public String getIpAddress2() {
		// This getter and the other getters ending in 2 need a selected destination row. With an
		// empty selection getFirstElement returns null, and the getter call then throws
		// NullPointerException.
		String ipAddress = "";
		ipAddress = ((MfpList)(((IStructuredSelection)
				mfpViewer.getSelection()).getFirstElement())).getIpAddress();
		return ipAddress;
	}
	
	/**
	 * 選択されたMFPの製造番号を取り出すメソッドです.
	 */
	public String getSerialNo2() {
		String value = "";
		value = ((MfpList)(((IStructuredSelection)
				mfpViewer.getSelection()).getFirstElement())).getSerialNo();
		return value;
	}
	
	/**
	 * 選択されているMFPの名前です．
	 */
	public String getMfpName2() {
		String mfpName = "";
		mfpName = ((MfpList)(((IStructuredSelection)
				mfpViewer.getSelection()).getFirstElement())).getMfpName();
		return mfpName;
	}
	
	/**
	 * 選択されたMFPのSnmpV3ユーザです．
	 */
	public String getSnmpv3UserName2() {
		return ((MfpList)(((IStructuredSelection)
				mfpViewer.getSelection()).getFirstElement())).getSnmpv3UserName();
	}
	
	public String getSnmpv3Pw2() {
		String value = "";
		value = ((MfpList)(((IStructuredSelection)
				mfpViewer.getSelection()).getFirstElement())).getSnmpv3Pw();
		return value;
	}
	
	/**
	 * 選択されたMFPのログインユーザです．
	 */
	public String getMfpUserName2() {
		return ((MfpList)(((IStructuredSelection)
				mfpViewer.getSelection()).getFirstElement())).getMfpUserName();
	}
	
	public String getMfpPw2() {
		String value = "";
		value = ((MfpList)(((IStructuredSelection)
				mfpViewer.getSelection()).getFirstElement())).getMfpPw();
		return value;
	}

	/**
	 * ログ収集方法を取得します．
	 */
	public LogType getLogMode() {
		// Disabled takes priority over the check mark: a disabled but checked box still gives
		// disable.
		if(!wholeLogButton.getEnabled()) {
			return LogType.disable;
		} else {
			if( wholeLogButton.getSelection()) {
				return LogType.WholeLog;
			} else {
				return LogType.LogReference;
			}
		}
	}
	
	/**
	 * Debugモードを取得します．
	 */
	public DebugMode getDebugMode() {
		// Checked in the order Continue, DebugOn. Any other state, including no radio selected,
		// gives DebugOff.
		if (continueRadio.getSelection()) {
			return DebugMode.Continue;
		} else if (debugOnRadio.getSelection()) {
			return DebugMode.DebugOn;
		} else {
			return DebugMode.DebugOff;
		}
	}
	
	/**
	 * 選択されているアプリケーションのIDをビットマスクとして取得します．
	 */
	public short getSelectedAppMask() {
		// ORs one bit per selected application. For example, rows with ids XXXXX1 and XXXXX3 give
		// 1 | 4 = 5, rows with other ids add 0, and no selection gives 0.
		short selectedApp = 0;
		try {
			// The cast to List<InstalledApplicationList> is not checked until each element is read
			// in the loop. There a wrong element type throws ClassCastException, and the catch
			// then discards any bits already collected.
			for( InstalledApplicationList element
			: (List<InstalledApplicationList>)
				((IStructuredSelection)
						applicationViewer.getSelection()).toList()) {
				selectedApp |= appIdToBit( element.getAppId());
			}
		} catch( Exception except) {
			// 何らかの原因で失敗したら全チェックOFFとする(=0)
			selectedApp = 0;
		}
		return selectedApp;
	}
	
	/**
	 * appIdをBitの値に変換します．
	 */
	private short appIdToBit( String appId) {
		// Maps the five listed ids to distinct powers of two (1, 2, 4, 8, 16) so they combine
		// without overlap, and the largest fits easily in a short. Any other id gives 0, and a
		// null id throws from equals.
		int value = 0;
		if( appId.equals( "XXXXX1")) {
			value = 1;
		} else if( appId.equals( "XXXXX2")) {
			value = 2;
		} else if( appId.equals( "XXXXX3")) {
			value = 4;
		} else if( appId.equals( "XXXXX4")) {
			value = 8;
		} else if( appId.equals( "XXXXX5")) {
			value = 16;
		}
		return (short)value; 
	}
	
	/**
	 * Not called by this class; LogDebugWizardPage calls it after createContents because every
	 * listener it adds targets a widget created there.
	 */
	public abstract void addListeners();
	
	//ファイルブラウザ呼び出しメソッド
	protected void browseLogFile() {
		// The start folder is chosen in this order: the text field path if it exists on disk,
		// otherwise lastFilePath, otherwise the workspace root location.
		String logFileName = logPathText.getText();
		//カレントシェルを取得
		Shell currentShell = getShell();
		String workspacePath = "" ,filePath = "";
		
		//テキストフィールドで指定されたパスが絶対パスとして存在するか確認
		if ((new File(logFileName)).exists()) {
			filePath = logFileName;

			//テキストフィールドにファイルのパスが入力されていなかった場合は
			//今までに指定されたことがあるかを見て
		} else if (lastFilePath.length() != 0) {
			filePath = lastFilePath;
		} else {
			//ワークスペースのパスを取得
			workspacePath = ResourcesPlugin.getWorkspace()
				.getRoot().getLocation().toOSString();
			filePath = workspacePath;
		}

		//ログ収集方式でブラウザ呼び出し時に表示するファイルタイプを変更
		String openResult = null;
		// LogReference shows *.log files; WholeLog and disable both show *.zip files.
		if (getLogMode() == LogType.LogReference) {
			// Here the filter strings are passed as the extension argument and the message text as
			// the filter name.
			openResult = openFileDialog( currentShell, dialogTitle,
					logFilter,
					Messages.AbstractLogDebugWizardPage_11,
					filePath);
		} else {
			openResult = openFileDialog(currentShell, dialogTitle,
					zipFilter,
					Messages.AbstractLogDebugWizardPage_12,
					filePath);
		}

		// A cancelled dialog returns null, leaving both the text field and lastFilePath unchanged.
		if (openResult != null) {
			if (logPathText != null) {
				logPathText.setText(openResult);
			}
			lastFilePath = openResult;
		}
	}

	//ログファイルを読み込むときに呼び出すファイルブラウザ
	private String openFileDialog(Shell currentShell,
			String dialogTitle, String extension,
			String filterExtension,
			String firstFilePath) {
		String fileDialogString = null;

		FileDialog fileDialog = new FileDialog( currentShell);

		fileDialog.setFilterNames(new String[]{filterExtension});
		// Uses the extension as the filter; the extension passed in already holds "*.",
		// for example "*.log".
		fileDialog.setFilterExtensions(new String[]{extension});
		fileDialog.setText(dialogTitle);
		fileDialog.setFilterPath(firstFilePath);
		// open blocks until the dialog closes and returns the chosen path, or null on cancel.
		fileDialogString = fileDialog.open();

		//拡張子の判定
		if ( fileDialogString != null && !fileDialogString.equals("")) {
			// Null and empty results skip this step. substring(1) drops the leading "*", so
			// "*.log" gives ".log": a chosen path "C:\logs\run" becomes "C:\logs\run.log", while
			// "run.log" is kept as it is.
			if (!(fileDialogString.endsWith( extension.substring(1)))) {
				fileDialogString = fileDialogString + extension.substring(1);
			}
		}
		return fileDialogString;
	}



	/**
	 * 選択したMFPの情報を出力欄に表示します．
	 */
	protected void showMfpInfo( MfpList selectedMfp) {
		// Replaces the whole output text with three CRLF-separated lines of the form label :
		// value, for the address, the SNMPv3 user and the MFP user; passwords are not shown.
		String originalSnmpvString = Messages.AbstractRemoteInstallationWizardPage_22;
		String originalSnmpv3String = Messages.AbstractRemoteInstallationWizardPage_23;
		String originalMfpUserString = Messages.AbstractRemoteInstallationWizardPage_24;
		
		String ipAddress = originalSnmpvString
				+ " : " + selectedMfp.getIpAddress();
		String snmpv3Username = "";
		snmpv3Username = originalSnmpv3String
			+ " : " + selectedMfp.getSnmpv3UserName();
		String mfpUsername = "";
		mfpUsername = originalMfpUserString
			+ " : " + selectedMfp.getMfpUserName();
		String text = ipAddress + "\r\n"  + snmpv3Username + "\r\n" + mfpUsername;
		
		outputText.setText(text);
	}
	
	protected void updateExpireVisibility() {
		// Acts only while the OSGi platform is running. When no bundle with expireBundleId is
		// installed the debug group is hidden, and nothing here makes it visible again.
		if( Platform.isRunning()) {
			if( Platform.getBundle( expireBundleId) == null) {
				debugGroup.setVisible( false);
			}	
		}
	}
}
