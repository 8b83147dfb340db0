/*
 * Keeps the MFP destination list in a DestinationStore and connects to the MFP the user selects.
 * Each time the page is shown, setVisible opens the store, loads mfpList and resets the widgets;
 * hiding the page shuts the store down. addOrEditMfp writes to connection, so it needs the page to
 * have been shown. Selecting a destination reaches runConnection through WizardSelectionListener,
 * which runs an MfpConnectionTask in the wizard container with eventSwitch as its listener, and
 * appendLog writes results back to the output area. validatePage, run after edits and selection
 * changes, sets the error message and page completion.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;

import jp.co.tellatro.hypas.core.util.event.Switch;
import jp.co.tellatro.hypas.sdk.ui.editor.MfpSettingDialog;
import jp.co.tellatro.hypas.sdk.util.DestinationStore;
import jp.co.tellatro.hypas.sdk.util.MfpList;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;
import jp.co.tellatro.hypas.sdk.ui.exportWizards.install.MfpConnectionTask;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class LogDebugWizardPage extends AbstractLogDebugWizardPage {
    //変数定義
    String prefixLabel = Messages.RemoteInstallationWizardPage_0;
	String secondaryLabel = Messages.RemoteInstallationWizardPage_1;
	String labelSeparator = " : ";
	
	private String installErrorText
		= Messages.RemoteInstallationWizardPage_12;
	private String emptyLogPathMessage
		= Messages.LogDebugWizardPage_0;
	private String noMfpMessage
		= Messages.RemoteInstallationWizardPage_4;
	private String noLogReferenceMessage
		= Messages.LogDebugWizardPage_1;
	
	//add button clicked or edit button clicked
	private final int ADD_ACTION = 0;
	private final int EDIT_ACTION = 1;
	
	/**
	 * Output text captured by runConnection before it appends the progress line. appendLog
	 * rebuilds the output from this value, so the progress line is replaced rather than kept.
	 */
	private String previousLogText = "";
	
	// 現在状態を表すためのテキストです．
	private String progressText = Messages.RemoteInstallationWizardPage_6;
	// 各種テーブルに表示するための情報を保持するリスト
	ArrayList mfpList;
	/**
	 * mfpList is mfpViewer's input and logLines is applicationViewer's input, so changing these
	 * lists and refreshing the viewer changes the tables.
	 */
	ArrayList applications;
	ArrayList logLines;
	// ログファイルのパス
	String logPath = "";
	// データコネクション
	DestinationStore connection = null;
	/**
	 * Created once in the constructor and handed to every MfpConnectionTask, so task events reach
	 * the SwitchTerminationListener added in addListeners.
	 */
	private Switch eventSwitch;
	MfpConnectionTask installJob;
	
	// 生成時のカレントDisplay
	Display display = null;
	
	/**
	 * Returns the field itself, so changes made by a caller also change the viewer's input.
	 */
	public ArrayList getMfpList(){
		return mfpList;
			}
		
	protected LogDebugWizardPage(String pageName, String filePath) {
		// WizardPageの編集
		super(pageName);
		//WizardPage親クラスに情報を渡す
		setTitle(pageName);
		setDescription(description);
		// A missing path only sets the error message here; the page stays incomplete until
		// validatePage passes.
		if( ((filePath == null) || (filePath.length() == 0)) ) {
			setErrorMessage(emptyLogPathMessage);
		}
		// resetControls copies this value into the text field, and setVisible clears it when the
		// page is hidden.
		logPath = filePath;
		// リストの初期化
		mfpList = new ArrayList();
		applications = new ArrayList();
		logLines = new ArrayList();
		// 内部イベント作成
		eventSwitch = new Switch();
		// カレントのDisplayを取得
		display = Display.getCurrent();
	}
		
	@Override
	public void createControl(Composite parent) {
		// WizardPage初期化
		Composite container = new Composite(parent, SWT.NULL);
		//WizardPageを実行したくないときにはFalseに設定する
		setPageComplete(false);
		
		// addListeners must follow createContents because it attaches to widgets created there.
		super.createContents(container);
		// リスナーをセットする
		addListeners();
		// 画面上のコンポーネント作成
		setControl(container);
	}
	
	/**
	 * データコネクションを作成し、データを読み出します。
	 */
	private void loadDestinations(){
		// コネクション作成
		connection = new DestinationStore();
		try {
			connection.createConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// データ読み込み、リストの初期化	
		try {
			// A failure is only printed; if the list cannot be read, mfpList keeps its previous
			// contents, which start as the constructor's empty list.
			mfpList = connection.getDestinationList();
			applications = new ArrayList();
			logLines = new ArrayList();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * コンポーネントの表示状態をリセットします．
	 */
	private void resetControls() {
		// 画面表示初期化
		logPathText.setText(logPath);
		// Starts with no destination selected: edit and delete are disabled, the output is empty
		// and applicationViewer shows the logLines list.
		mfpViewer.setInput(mfpList);
		mfpViewer.refresh();
		editButton.setEnabled(false);
		deleteButton.setEnabled(false);
		outputText.setText("");
		applicationViewer.setInput(logLines);
		applicationViewer.refresh();
		
		// *初期値がファイル参照
		continueRadio.setSelection(true);
		
	}
	
	/**
	 * 渡したメッセージをテキストフィールドに追加します．
	 * @param message 追加したいメッセージ
	 */
	final void appendLog(String message,MfpList mfp, ArrayList applicationList) {
		//選択中のMFPと同一の場合のみメッセージを表示する（未選択はnull）
		MfpList selectedMfp = (MfpList)((IStructuredSelection) mfpViewer.getSelection()).getFirstElement();
		// Requires mfp to be non-null whenever a row is selected. The message is shown only if its
		// MFP has the selected row's IP address; the output then becomes previousLogText, CRLF and
		// the message, replacing the progress line. In every other case the message is dropped and
		// the output becomes previousLogText followed by the prefix label and separator.
		if(selectedMfp!=null&&mfp.getIpAddress().equals(selectedMfp.getIpAddress())){
		String textBuf = previousLogText + "\r\n" + message;
		outputText.setText(textBuf);
		// Recreates logLines when it is null, so applicationViewer always gets a list.
		if(logLines !=null){
			this.applicationViewer.setInput( this.logLines);
			this.applicationViewer.refresh();
		}else{
			this.logLines = new ArrayList();
			this.applicationViewer.setInput(this.logLines);
			this.applicationViewer.refresh();
		}
		}else{
			String textBuf = previousLogText + "\r\n" + prefixLabel + labelSeparator;
			outputText.setText(textBuf);
		}
		// Later runConnection calls show this text in their progress line instead of the starting
		// one.
		progressText = Messages.RemoteInstallationWizardPage_7;

	}

	@Override
	public void addListeners() {
		// 複数スレッドから内部イベントをリッスンします．
		eventSwitch.addSwitchListener(new SwitchTerminationListener(this));
		
		// テキストフィールドの変更リスナ
		logPathText.addModifyListener(new TextModifyListener(this));
		
		// Fileボタンリスナ
		browseButton.addSelectionListener(new PageButtonListener(this));
		
		// ADDボタン
		addButton.addSelectionListener(new DebugOffButtonListener(this));
		
		// EDITボタン
		editButton.addSelectionListener(new DebugOnButtonListener(this));
		
		// Deleteボタンリスナ
		deleteButton.addSelectionListener(new DeleteButtonListener(this));		

		// リストをクリックしたときの処理
		mfpViewer.addSelectionChangedListener(new WizardSelectionListener(this));
		
		// ダブルクリックのListener
		mfpViewer.addDoubleClickListener(new DoubleClickListener(this));
		
		// 詳細log表示
		applicationViewer.addSelectionChangedListener(new SelectionChangeListener(this));
		
		applicationViewer.addSelectionChangedListener(new SelectionChangeListener(this));
		
		// テーブルリサイズListener
		destinationTable.addControlListener(
				new TwoColumnResizeListener(
						destinationTable, ipColumn, serialColumn));
		
		// テーブルリサイズListener
		applicationTable.addControlListener(
				new ThreeColumnResizeListener(
						applicationTable, appIdColumn, appNameColumn,
						appStatusColumn));
		
		// ログを全て残すボタン
		wholeLogButton.addSelectionListener(
				new DisableOnSelectListener(this));
		// DebugContinue Radio
		continueRadio.addSelectionListener(new EnableOnSelectListener(this));
	}
	
	/**
	 * ポーリングを開通してMFPと接続します．
	 */	
	final void runConnection(MfpList selected) {
		// The output becomes the showMfpInfo text, CRLF, the prefix label, " : " and progressText.
		// previousLogText holds only the info part, which appendLog later builds on.
		applications = selected.getApplication();
		showMfpInfo(selected);
		
		previousLogText = outputText.getText();
		String textBuf = previousLogText + "\r\n" , textBuf2 = prefixLabel + labelSeparator;
		textBuf = textBuf + textBuf2 + progressText;
		outputText.setText( textBuf);
		
		// インストールジョブを開始します．
		installJob = new MfpConnectionTask("Connection with MFP", selected);
		// The task reports through eventSwitch, whose listener was added in addListeners.
		installJob.setListener(eventSwitch);
		// run(true, true, ...) runs the task on another thread with a cancelable progress monitor
		// in the wizard dialog and returns when it ends. Failures and interruption are only
		// printed.
		try {
			// ProgressMonitorDialogをWizardContainerとリンクさせる
			getWizard().getContainer().run(true, true, installJob);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * MFP情報作成＆更新ダイアログ
	 */
	void addOrEditMfp( int action) {
		// Needs connection, so it is valid only after setVisible(true) has loaded the store.
		MfpSettingDialog mfpSettingDialog = null;
		MfpList editMfp = null;
		if(action==ADD_ACTION) {
			mfpSettingDialog = new MfpSettingDialog(getShell(), mfpList);
		} else {
			// 選択されたMFP設定を取得
			editMfp = (MfpList)((IStructuredSelection) mfpViewer.getSelection()).getFirstElement();
			if(editMfp != null) {
				mfpSettingDialog = new MfpSettingDialog(
						getShell(), editMfp, mfpList);
			} else {
				// Edit with nothing selected falls back to the add dialog, and the result then
				// takes the add branch below.
				mfpSettingDialog = new MfpSettingDialog(getShell(), mfpList);
				action = ADD_ACTION;
			}
		}
		
		// Cancel leaves both the list and the store unchanged, but the page is still revalidated
		// below.
		if(mfpSettingDialog.open() == Window.OK) {
			MfpList dialogMfp = mfpSettingDialog.buildMfpList();
			if(action==ADD_ACTION) {
				// リストに追加
				mfpList.add(dialogMfp);
				// The entry goes into the in-memory list before the store write. A failed write is
				// only printed, so the row stays in the table.
				mfpViewer.refresh();
				// テーブルの更新
				try {
					connection.addDestination( dialogMfp);
					connection.commit();
				} catch (SQLException e) {
					e.printStackTrace();
				}				
				Object selectedElement = null;
				// The new entry is the last element. Selecting it notifies
				// WizardSelectionListener, which then connects to it.
				MfpList selectedMfp = (MfpList)mfpList.get(mfpList.size()-1);
				try {
					// 追加した場合、リストで選択する
					mfpViewer.setSelection(new StructuredSelection( selectedMfp));
				} catch (Exception e) {
					// 何が起きてもいいようにとりあえずcatchする
					e.printStackTrace();
				}
			} else { // Edit action
				// The store receives the old entry along with the new values, so this update has
				// to happen before editMfp is overwritten below.
				try {
					// テーブルの更新
					connection.updateDestination( editMfp, dialogMfp);
					connection.commit();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// 各フィールドの更新
				editMfp.setMfpName( dialogMfp.getMfpName());
				// Fields are copied into the existing object rather than replacing it, so
				// mfpViewer keeps the same element and the reselect below finds it.
				editMfp.setIpAddress( dialogMfp.getIpAddress());
				editMfp.setSerialNo( dialogMfp.getSerialNo());
				editMfp.setSnmpv3UserName( dialogMfp.getSnmpv3UserName());
				editMfp.setSnmpv3Pw( dialogMfp.getSnmpv3Pw());
				editMfp.setMfpUserName( dialogMfp.getMfpUserName());
				editMfp.setMfpPw( dialogMfp.getMfpPw());
				editMfp.setApplication(dialogMfp.getApplication());
				// 表示を更新
				mfpViewer.refresh();
				
				
				// The output and application table are reset for the edited entry before it is
				// reselected, which triggers WizardSelectionListener again.
				applications = dialogMfp.getApplication();
				showMfpInfo(dialogMfp);
				
				logLines = new ArrayList();
				this.applicationViewer.setInput(logLines);
				this.applicationViewer.refresh();
				
				try {
					// リストで選択した状態にする
					mfpViewer.setSelection(new StructuredSelection( editMfp));
				} catch (Exception e) {
					// 念のためcatch
					e.printStackTrace();
				}
			}
		}
		
		validatePage();
	}
	
	/**
	 * DebugModeと、ログパス、をチェックします．
	 */
	public boolean validatePage() {
		// Checks run in a fixed order and stop at the first failure, which sets its message and
		// marks the page incomplete. The order is: Continue mode with an empty logPath, then an
		// empty destination list, then no selected destination, then Continue mode with
		// LogReference and no application selected. For example, Continue mode, logPath "a.log",
		// one selected MFP, the whole-log box unchecked and no application rows selected gives
		// mask 0 and fails the last check.
		boolean flag = true;
		
		//Debugmodeがファイル参照時、ログパスを指定しているかチェック
		if( (getDebugMode() == DebugMode.Continue)
				&& (logPath.length() == 0) ) {
			flag = false;
			setErrorMessage(emptyLogPathMessage);
			setPageComplete(false);
			return flag;
		}
		
		//DestiantionListをチェック
		if( mfpList.size() == 0 ) {
			flag = false;
			setErrorMessage(noMfpMessage);
			setPageComplete(false);
			return flag;
		}
		//MPf選択されてるかチェック
		if( (MfpList)((IStructuredSelection) mfpViewer.getSelection()).getFirstElement() == null) {
			flag = false;
			setErrorMessage(noMfpMessage);
			setPageComplete(false);
			return flag;
		}
		//logReferenceModeでアプリが選択されているかのチェック
		if (getDebugMode()== DebugMode.Continue){
			short selectedApp = this.getSelectedAppMask();
			LogType selectedlog = this.getLogMode();
			if(selectedApp==0&&selectedlog==LogType.LogReference){
				flag = false;
				setErrorMessage(noLogReferenceMessage);
				setPageComplete(false);
				return flag;
			}
		}
		// Every check passed: clear both messages and allow the wizard to finish.
		setErrorMessage(null);
		setMessage(null);
		setPageComplete(true);
		return flag;	
	}
	
	@Override
	public void setVisible(boolean visible) {
		// loadDestinations must run before resetControls, which sets mfpList as the viewer input.
		// The hide branch needs an earlier show, since connection is created only there.
		super.setVisible(visible);
		if(visible == true) {
			// コネクション作成、情報取得
			loadDestinations();
			// 内容を空にします
			resetControls();
			// コンポーネント初期化
			resetOptions();
			// ライセンスコンポーネントを有効化
			updateExpireVisibility();
		} else {
			// A later show puts this empty path in the text field, and in Continue mode
			// validatePage fails while logPath stays empty.
			logPath = "";
			// コネクションをクローズ
			connection.shutdown();
			// DataConnection を解放
			connection = null;
		}
	}


}
