/*
 * Abstract Eclipse wizard page for installing a .pkg file on a selected device. It lays out a path
 * field with a browse dialog, a device table, an application checkbox table inside a group, a
 * read-only log area and an installed-application table, all in a seven-column grid, and binds
 * each table to a JFace viewer. Subclasses provide refresh and addListeners, and the listener
 * classes in this package act on the protected widgets and viewers directly. createControl must
 * run before any getter, because every widget is created in layoutControls. The getSelected
 * methods read the first device in mfpViewer's selection, and getCheckedActivationKey reads the
 * checked entry in applicationViewer's input.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug.MfpListLabelProvider;
import jp.co.tellatro.hypas.sdk.util.ApplicationList;
import jp.co.tellatro.hypas.sdk.util.MfpList;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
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
 * リモートインストール用ウィザードページ(雛型)
 */
public abstract class AbstractRemoteInstallationWizardPage extends WizardPage {
	//ページの説明
	protected String description = Messages.AbstractRemoteInstallationWizardPage_0;
	//エラーメッセージ
	protected String errorMessage = Messages.AbstractRemoteInstallationWizardPage_1;

	//コントロール一覧
	protected Label listLabel = null;
	protected org.eclipse.swt.widgets.Table mfpTable = null;
	protected org.eclipse.swt.widgets.Table applicationTable = null;
	protected Button addButton = null;
	protected Button installButton = null;
	protected Button deleteButton = null;
	protected Button importButton = null;
	protected Button exportButton = null;
	protected Label pathLabel = null;
	protected Text pathText = null;
	protected Button browseButton = null;

	// テーブル列
	protected TableColumn mfpFirstColumn = null;
	protected TableColumn mfpSecondColumn = null;
	protected TableColumn applicationFirstColumn = null;
	protected TableColumn applicationSecondColumn = null;
	protected TableColumn installedFirstColumn = null;
	protected TableColumn installedSecondColumn = null;
	protected TableColumn installedThirdColumn = null;

	/**
	 * Log area: showMfpInfo replaces its text, and the listeners append status lines to it or
	 * clear it.
	 */
	protected Text infoText = null;
	protected Group optionGroup = null;
	protected Button enableCheckbox = null;
	protected org.eclipse.swt.widgets.Table installedTable = null;
	protected Button confirmButton = null;
	private Label infoLabel = null;
	private Label installedLabel = null;

	/**
	 * These viewers are created in layoutControls, and their inputs are set elsewhere
	 * (MfpSelectionListener sets the applications and installed lists).
	 */
	protected TableViewer mfpViewer = null;
	protected CheckboxTableViewer applicationViewer = null;
	protected TableViewer installedViewer = null;

	/**
	 * Stays empty until a file is picked in browseFile; after that it is the fallback start folder
	 * when the typed path does not exist.
	 */
	protected String lastPath = "";	//$NON-NLS-1$

	/**
	 * 外部からスーパークラスのコンストラクタを呼び出す場合に使用する
	 * @param pageName ウィザードページに表示するタイトル
	 */
	protected AbstractRemoteInstallationWizardPage(String pageName) {
		super(pageName);

		// Field initializers run after super(pageName) returns and before this line, so
		// description and errorMessage already hold their Messages values here.
		setTitle(pageName);
		setDescription(description);
		setErrorMessage(errorMessage);
	}

	/**
	 * 外部からスーパークラスのコンストラクタを呼び出す場合に使用する
	 * @param pageName ウィザードページに表示するタイトル
	 * @param errorMessage エラーメッセージ(空の場合は既定のエラーメッセージを表示する)
	 */
	protected AbstractRemoteInstallationWizardPage(String pageName, String errorMessage) {
		super(pageName);

		setTitle(pageName);
		setDescription(description);
		// A caller's non-empty errorMessage is applied here. Only a null or empty argument sets
		// the default message.
		if((errorMessage == null) || (errorMessage.length() == 0)) {
			setErrorMessage(this.errorMessage);
		} else {
			setErrorMessage(errorMessage);
		}
	}

	/**
	 * SWTコンポーネントが持つcreateControlメソッドのオーバーライド
	 * @param parent SWTにおけるコンポーネントツリーの親
	 */
	public void createControl(Composite parent) {
		// The page needs its control set with setControl, so every widget built in layoutControls
		// hangs under this one composite.
		Composite composite = new Composite(parent, SWT.NONE);

		// 初期状態で次ページ移行不可とする
		setPageComplete(false);

		//レイアウトを設定
		layoutControls(composite);

		//表示内容をセット
		setControl(composite);
	}

	/**
	 * コンポーネントの作成
	 */
	public void layoutControls(Composite parent) {
		//コントロールの作成
		GridData installedLabelData = new GridData();
		// The spans are counted against the seven-column grid set at the end of this block: path
		// label 3, path text 3 and browse button 1 fill exactly the first row.
		installedLabelData.horizontalSpan = 3;
		GridData listLabelData = new GridData();
		listLabelData.horizontalSpan = 6;
		GridData infoLabelData = new GridData();
		infoLabelData.horizontalSpan = 6;
		GridData confirmButtonData = new GridData();
		confirmButtonData.grabExcessHorizontalSpace = false;
		confirmButtonData.verticalAlignment = GridData.BEGINNING;
		confirmButtonData.horizontalAlignment = GridData.FILL;
		GridData installedTableData = new GridData();
		installedTableData.grabExcessHorizontalSpace = true;
		installedTableData.horizontalAlignment = GridData.FILL;
		installedTableData.verticalAlignment = GridData.FILL;
		installedTableData.heightHint = 80;
		installedTableData.horizontalSpan = 6;
		installedTableData.grabExcessVerticalSpace = true;
		GridData mfpTableData = new GridData();
		mfpTableData.horizontalAlignment = GridData.FILL;
		mfpTableData.grabExcessHorizontalSpace = true;
		mfpTableData.grabExcessVerticalSpace = true;
		mfpTableData.horizontalSpan = 5;
		mfpTableData.verticalAlignment = GridData.FILL;
		GridData addButtonData = new GridData();
		addButtonData.horizontalAlignment = GridData.FILL;
		addButtonData.verticalAlignment = GridData.BEGINNING;
		GridData exportButtonData = new GridData();
		exportButtonData.grabExcessHorizontalSpace = true;
		exportButtonData.horizontalAlignment = GridData.FILL;
		exportButtonData.verticalAlignment = GridData.BEGINNING;
		exportButtonData.heightHint = 100;
		exportButtonData.horizontalSpan = 6;
		exportButtonData.widthHint = 700;
		GridData importButtonData = new GridData();
		importButtonData.horizontalAlignment = GridData.BEGINNING;
		importButtonData.verticalAlignment = GridData.BEGINNING;
		GridData installButtonData = new GridData();
		installButtonData.horizontalAlignment = GridData.BEGINNING;
		installButtonData.verticalAlignment = GridData.BEGINNING;
		GridData removeButtonData = new GridData();
		removeButtonData.horizontalAlignment = GridData.BEGINNING;
		removeButtonData.verticalAlignment = GridData.BEGINNING;
		GridData virtualAddButtonData = new GridData();
		virtualAddButtonData.horizontalAlignment = GridData.BEGINNING;
		virtualAddButtonData.verticalAlignment = GridData.BEGINNING;
		GridData mfpAddButtonData = new GridData();
		mfpAddButtonData.horizontalAlignment = GridData.BEGINNING;
		mfpAddButtonData.verticalAlignment = GridData.BEGINNING;
		GridData virtualInstallButtonData = new GridData();
		virtualInstallButtonData.horizontalSpan = 5;
		GridData pathTextData = new GridData();
		pathTextData.grabExcessHorizontalSpace = true;
		pathTextData.horizontalSpan = 3;
		pathTextData.horizontalAlignment = GridData.FILL;
		GridLayout layout = new GridLayout();
		layout.numColumns = 7;

		//ファイルパス
		pathLabel = new Label(parent, SWT.NONE);
		pathLabel.setText(Messages.AbstractRemoteInstallationWizardPage_2);
		pathLabel.setLayoutData(installedLabelData);

		pathText = new Text(parent, SWT.BORDER);
		pathText.setLayoutData(pathTextData);

		browseButton = new Button(parent, SWT.NONE);
		browseButton.setText(Messages.AbstractRemoteInstallationWizardPage_3);
		browseButton.setLayoutData(addButtonData);

		//デバイス一覧
		listLabel = new Label(parent, SWT.NONE);
		listLabel.setText(Messages.AbstractRemoteInstallationWizardPage_4);
		listLabel.setLayoutData(virtualInstallButtonData);

		// The layout is attached before the option group is built, and it is attached again at the
		// end with the same object.
		parent.setLayout(layout);
		// This call must stay ahead of the column and viewer code below, because applicationTable
		// is created inside createOptionGroup.
		createOptionGroup(parent);

		// Without SWT.MULTI the table allows one selected row, so the getters' getFirstElement
		// returns the only selected device.
		mfpTable = new Table(parent,
				SWT.FULL_SELECTION
				| SWT.BORDER);
		mfpTable.setHeaderVisible(true);
		mfpTable.setLayoutData(mfpTableData);
		mfpTable.setLinesVisible(true);

		//空白セル
		new Label(parent, SWT.NONE);

		addButton = new Button(parent, SWT.NONE);
		addButton.setText(Messages.AbstractRemoteInstallationWizardPage_5);
		addButton.setLayoutData(mfpAddButtonData);

		installButton = new Button(parent, SWT.NONE);
		installButton.setText(Messages.AbstractRemoteInstallationWizardPage_6);
		installButton.setLayoutData(virtualAddButtonData);

		deleteButton = new Button(parent, SWT.NONE);
		deleteButton.setText(Messages.AbstractRemoteInstallationWizardPage_7);
		deleteButton.setLayoutData(removeButtonData);

		importButton = new Button(parent, SWT.NONE);
		importButton.setText("Import...");
		importButton.setLayoutData(importButtonData);

		exportButton = new Button(parent, SWT.NONE);
		exportButton.setText("Export...");
		exportButton.setLayoutData(installButtonData);

		infoLabel = new Label(parent, SWT.NONE);
		infoLabel.setText(Messages.AbstractRemoteInstallationWizardPage_8);
		infoLabel.setLayoutData(infoLabelData);

		//空白セル
		new Label(parent, SWT.NONE);

		infoText = new Text(parent, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		infoText.setLayoutData(exportButtonData);

		//空白セル
		new Label(parent, SWT.NONE);

		installedLabel = new Label(parent, SWT.NONE);
		installedLabel.setText(Messages.AbstractRemoteInstallationWizardPage_9);
		installedLabel.setLayoutData(listLabelData);

		//空白セル
		new Label(parent, SWT.NONE);

		installedTable = new Table(parent,
				SWT.FULL_SELECTION
				| SWT.BORDER);
		installedTable.setHeaderVisible(true);
		installedTable.setLayoutData(installedTableData);
		installedTable.setLinesVisible(true);

		confirmButton = new Button(parent, SWT.NONE);
		confirmButton.setText(Messages.AbstractRemoteInstallationWizardPage_10);
		confirmButton.setLayoutData(confirmButtonData);

		// These stay disabled until a device row is selected; MfpSelectionListener turns them on
		// or off.
		installButton.setEnabled(false);
		deleteButton.setEnabled(false);

		// テーブルカラム作成
		mfpFirstColumn = new TableColumn(mfpTable, SWT.LEFT);
		mfpFirstColumn.setText(Messages.AbstractRemoteInstallationWizardPage_11);

		mfpSecondColumn = new TableColumn(mfpTable, SWT.LEFT);
		mfpSecondColumn.setText(Messages.AbstractRemoteInstallationWizardPage_12);

		// This depends on createOptionGroup having already created applicationTable; if it were
		// still null, SWT would refuse to create the column.
		applicationFirstColumn = new TableColumn(applicationTable, SWT.LEFT);
		applicationFirstColumn.setText(Messages.AbstractRemoteInstallationWizardPage_13);

		applicationSecondColumn = new TableColumn(applicationTable, SWT.LEFT);
		applicationSecondColumn.setText(Messages.AbstractRemoteInstallationWizardPage_14);

		installedFirstColumn = new TableColumn(installedTable, SWT.LEFT);
		installedFirstColumn.setText(Messages.AbstractRemoteInstallationWizardPage_15);

		installedSecondColumn = new TableColumn(installedTable, SWT.LEFT);
		installedSecondColumn.setText(Messages.AbstractRemoteInstallationWizardPage_16);

		installedThirdColumn = new TableColumn(installedTable, SWT.LEFT);
		installedThirdColumn.setText(Messages.AbstractRemoteInstallationWizardPage_17);

		// Viewer設定
		// デバイスリスト
		mfpViewer = new TableViewer(mfpTable);
		// All three viewers share PageListContentProvider with this page and differ only in their
		// label providers.
		mfpViewer.setContentProvider(new PageListContentProvider(this));
		mfpViewer.setLabelProvider(new MfpListLabelProvider(this));

		// アプリ一覧
		applicationViewer = new CheckboxTableViewer(applicationTable);
		applicationViewer.setContentProvider(new PageListContentProvider(this));
		applicationViewer.setLabelProvider(new ApplicationListLabelProvider(this));

		// インストール済みアプリ一覧
		installedViewer = new TableViewer(installedTable);
		installedViewer.setContentProvider(new PageListContentProvider(this));
		installedViewer.setLabelProvider(new InstalledApplicationLabelProvider(this));

		//レイアウトを適用し、コンテナのサイズを変更
		parent.setLayout(layout);
		// Sets the starting size of the page composite to 500 by 400 pixels.
		parent.setSize(new Point(500, 400));
	}

	/**
	 * コンポーネント(アプリ表示エリア)の作成
	 */
	private void createOptionGroup(Composite parent) {
		GridData applicationTableData = new org.eclipse.swt.layout.GridData();
		applicationTableData.grabExcessHorizontalSpace = true;
		applicationTableData.horizontalAlignment = GridData.FILL;
		applicationTableData.verticalAlignment = GridData.FILL;
		applicationTableData.grabExcessVerticalSpace = true;
		applicationTableData.heightHint = 80;
		GridData verifyData = new org.eclipse.swt.layout.GridData();
		verifyData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		verifyData.grabExcessHorizontalSpace = true;
		GridData groupData = new org.eclipse.swt.layout.GridData();
		// The group spans three grid rows and grabs both directions, so the application list grows
		// with the page.
		groupData.verticalSpan = 3;
		groupData.grabExcessVerticalSpace = true;
		groupData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		groupData.verticalAlignment = org.eclipse.swt.layout.GridData.FILL;
		groupData.grabExcessHorizontalSpace = true;

		optionGroup = new Group(parent, SWT.NONE);
		optionGroup.setLayout(new GridLayout());
		optionGroup.setLayoutData(groupData);
		optionGroup.setText(Messages.AbstractRemoteInstallationWizardPage_18);

		enableCheckbox = new Button(optionGroup, SWT.CHECK);
		enableCheckbox.setText(Messages.AbstractRemoteInstallationWizardPage_19);
		enableCheckbox.setLayoutData(verifyData);
		// The checkbox starts checked, so the application table starts enabled; ImportCheckAdapter
		// ties the table's enabled state to this box.
		enableCheckbox.setSelection(true);

		// SWT.CHECK is needed here because the table is wrapped by a CheckboxTableViewer.
		applicationTable = new org.eclipse.swt.widgets.Table(optionGroup, SWT.CHECK | SWT.FULL_SELECTION | SWT.BORDER);

		applicationTable.setHeaderVisible(true);
		applicationTable.setLayoutData(applicationTableData);
		applicationTable.setLinesVisible(true);
	}

	/**
	 * インストール対象パスを取得
	 * @return path インストール対象パス
	 */
	public String getPath() {
		String path = ""; //$NON-NLS-1$

		// Returns the field's text as typed; it is neither trimmed nor checked against the file
		// system.
		path = pathText.getText();

		return path;
	}

	/**
	 * 選択されたプリンタのIPアドレスを取得
	 * @return ipAddress IPアドレス
	 */
	public String getSelectedIpAddress() {
		String ipAddress = ""; //$NON-NLS-1$

		// The first selected element is cast and used at once, so callers must make sure a device
		// is selected.
		IStructuredSelection selection = (IStructuredSelection)mfpViewer.getSelection();
		MfpList mfp = (MfpList)selection.getFirstElement();
		ipAddress = mfp.getIpAddress();

		return ipAddress;
	}

	/**
	 * 選択されたプリンタのシリアル番号を取得
	 * @return serialNo シリアル番号
	 */
	public String getSelectedSerialNo() {
		String serialNo = ""; //$NON-NLS-1$

		// Same lookup as getSelectedIpAddress, returning the serial number of the selected device.
		IStructuredSelection selection = (IStructuredSelection)mfpViewer.getSelection();
		MfpList mfp = (MfpList)selection.getFirstElement();
		serialNo = mfp.getSerialNo();

		return serialNo;
	}

	/**
	 * 選択されたプリンタのMFP名を取得
	 * @return mfpName MFP名
	 */
	public String getSelectedMfpName() {
		String mfpName = ""; //$NON-NLS-1$

		// Same lookup on mfpViewer's selection, returning the device name.
		IStructuredSelection selection = (IStructuredSelection)mfpViewer.getSelection();
		MfpList mfp = (MfpList)selection.getFirstElement();
		mfpName = mfp.getMfpName();

		return mfpName;
	}

	/**
	 * 選択されたプリンタのSNMPv3ユーザ名を取得
	 * @return snmpv3UserName SNMPv3ユーザ名
	 */
	public String getSelectedSnmpv3UserName() {
		String snmpv3UserName = ""; //$NON-NLS-1$

		// Same lookup on mfpViewer's selection, returning the SNMPv3 user name.
		IStructuredSelection selection = (IStructuredSelection)mfpViewer.getSelection();
		MfpList mfp = (MfpList)selection.getFirstElement();
		snmpv3UserName = mfp.getSnmpv3UserName();

		return snmpv3UserName;
	}

	/**
	 * 選択されたプリンタのSNMPv3パスワードを取得
	 * @return snmpv3Password SNMPv3パスワード
	 */
	public String getSelectedSnmpv3Password() {
		String snmpv3Password = ""; //$NON-NLS-1$

		// Same lookup on mfpViewer's selection, returning the SNMPv3 password as stored in
		// MfpList.
		IStructuredSelection selection = (IStructuredSelection)mfpViewer.getSelection();
		MfpList mfp = (MfpList)selection.getFirstElement();
		snmpv3Password = mfp.getSnmpv3Pw();

		return snmpv3Password;
	}

	/**
	 * 選択されたプリンタのMFPユーザ名を取得
	 * @return mfpUserName MFPユーザ名
	 */
	public String getSelectedMfpUserName() {
		String mfpUserName = ""; //$NON-NLS-1$

		// Same lookup on mfpViewer's selection, returning the device user name.
		IStructuredSelection selection = (IStructuredSelection)mfpViewer.getSelection();
		MfpList mfp = (MfpList)selection.getFirstElement();
		mfpUserName = mfp.getMfpUserName();

		return mfpUserName;
	}

	/**
	 * 選択されたプリンタのMFPパスワードを取得
	 * @return password MFPパスワード
	 */
	public String getSelectedMfpPassword() {
		String mfpPassword = ""; //$NON-NLS-1$

		// Same lookup on mfpViewer's selection, returning the device password as stored in
		// MfpList.
		IStructuredSelection selection = (IStructuredSelection)mfpViewer.getSelection();
		MfpList mfp = (MfpList)selection.getFirstElement();
		mfpPassword = mfp.getMfpPw();

		return mfpPassword;
	}

	/**
	 * チェックされたアプリのアクティベーションキーを取得
	 * @return activationKey アクティベーションキー
	 */
	@SuppressWarnings("unchecked")
	public String getCheckedActivationKey() {
		String activationKey = ""; //$NON-NLS-1$

		// When the enable checkbox has switched the table off, no key is sent and "" is returned.
		if (applicationTable.getEnabled() == false) {
			return activationKey;
		}

		// The input is the list that MfpSelectionListener gave to the viewer, and it holds
		// ApplicationList entries.
		ArrayList applications = (ArrayList) applicationViewer.getInput();

		for (int i = 0; i < applications.size(); i++) {
			ApplicationList application = (ApplicationList) applications.get(i);
			// If several rows were checked, the last one in list order would win.
			// SingleCheckStateListener keeps one row checked, so with [A, B*] the result is B's
			// key, and with nothing checked the result stays "".
			if (applicationViewer.getChecked(application)) {
				activationKey = application.getActivationKey();
			}
		}

		return activationKey;
	}

	/**
	 * viewerをリフレッシュする抽象メソッド
	 */
	public abstract void refresh();

	/**
	 * ページのコントロールにリスナーを登録する抽象メソッド
	 */
	public abstract void addListeners();

	/**
	 * ファイル選択ダイアログを開く
	 */
	protected void browseFile() {
		String existing = pathText.getText();
		String path;
		Shell shell = getShell();
		String defaultFilepath;

		// Start folder choice: the typed path if it exists on disk, otherwise the last picked
		// file, otherwise the workspace root location.
		if (new java.io.File(existing).exists()) {
			defaultFilepath = existing;
		} else {
			if (lastPath.length() != 0) {
				defaultFilepath = lastPath;
			} else {
				defaultFilepath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
			}
		}
		//ファイル拡張子をpkgに設定
		String extension = "pkg"; //$NON-NLS-1$
		String title = Messages.AbstractRemoteInstallationWizardPage_20;
		String filterName = Messages.AbstractRemoteInstallationWizardPage_21;
		// openFileDialog returns null when the dialog is cancelled, so a cancel leaves both the
		// text field and lastPath unchanged.
		path = openFileDialog(shell, title, extension, filterName, defaultFilepath);

		if (path != null) {
			if (pathText != null) {
				pathText.setText(path);
			}
			lastPath = path;
		}
	}

	/**
	 * ファイルダイアログを開く
	 * @param shell 現在実行中のワークベンチウィンドウのシェル
	 * @param title タイトル
	 * @param extension 拡張子
	 * @param filterName フィルタ名
	 * @param filterPath defaultFilepath(現在のパス)
	 */
	private String openFileDialog(Shell shell, String title, String extension, String filterName, String filterPath) {
		FileDialog fileDialog = new FileDialog(shell);
		fileDialog.setFilterNames(new String[] {filterName});
		// Only files matching "*.pkg" are offered, shown under filterName.
		fileDialog.setFilterExtensions(new String[] {"*." + extension}); //$NON-NLS-1$
		fileDialog.setText(title);
		fileDialog.setFilterPath(filterPath);
		// FileDialog.open returns the chosen full path, or null on cancel.
		return fileDialog.open();
	}

	/**
	 * 選択されたプリンタの情報をログに表示
	 * @param mfp 選択されたプリンタ
	 */
	protected void showMfpInfo(MfpList mfp) {
		String mfpInfo = ""; //$NON-NLS-1$
		String tempLine = ""; //$NON-NLS-1$
		String ipInfo = Messages.AbstractRemoteInstallationWizardPage_22;
		String snmpv3Info = Messages.AbstractRemoteInstallationWizardPage_23;
		String mfpInfo2 = Messages.AbstractRemoteInstallationWizardPage_24;

		// Builds three lines joined by CRLF, each as "label : value", for the IP address, the
		// SNMPv3 user name and the device user name. The passwords are not written to the log.
		tempLine = ipInfo + " : " + mfp.getIpAddress(); //$NON-NLS-1$
		mfpInfo = mfpInfo + tempLine;

		tempLine = snmpv3Info + " : " + mfp.getSnmpv3UserName(); //$NON-NLS-1$
		mfpInfo = mfpInfo + "\r\n" + tempLine; //$NON-NLS-1$

		tempLine = mfpInfo2 + " : " + mfp.getMfpUserName(); //$NON-NLS-1$
		mfpInfo = mfpInfo + "\r\n" + tempLine; //$NON-NLS-1$

		// Replaces the whole log; InstallButtonListener reads this text back to keep it before
		// appending a status line.
		infoText.setText(mfpInfo);
	}

	/**
	 * シリアル番号と認証鍵を収集する
	 * @param serialList シリアル番号の収集先
	 * @param keyList 認証鍵の収集先
	 * @param mfpArray プリンタ一覧
	 */
	@SuppressWarnings("unchecked")
	public static void collectSerialsAndKeys(
			ArrayList serialList,
			ArrayList keyList,
			ArrayList mfpArray) {
		// select mfps
		for (Iterator iterator = mfpArray.iterator(); iterator.hasNext();) {
			// Adds one serial per device, and one key for every application of every device, to
			// the caller's lists. Nothing is cleared first, so two devices with 1 and 2
			// applications add 2 serials and 3 keys, and keyList is flat with no grouping by
			// device.
			MfpList mfp = (MfpList) iterator.next();
			String serialNo = mfp.getSerialNo();
			serialList.add(serialNo);

			ArrayList applications = mfp.getApplication();
			for (Iterator appIterator = applications.iterator(); appIterator.hasNext();) {
				ApplicationList app = (ApplicationList) appIterator.next();
				keyList.add(app.getActivationKey());
			}
		}
	}
}
