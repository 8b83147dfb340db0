/*
 * Export wizard that reads connection and log settings from its single LogDebugWizardPage and, on
 * Finish, runs LogRetrievalTask in a forked, cancelable progress dialog. The wizard and the task
 * share state through package-visible fields. performFinish copies page values into these fields
 * before the run, and the task writes errorMessage and completionMessage back. Finish succeeds
 * only when errorMessage is still null afterwards, so a failure keeps the wizard open. init stops
 * any earlier static LogStreamReader session, and every retrieval first interrupts the old reader
 * thread.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

import java.lang.reflect.InvocationTargetException;

import jp.co.tellatro.hypas.core.util.common.CharactorConverter;
import jp.co.tellatro.hypas.sdk.Activator;
import jp.co.tellatro.hypas.sdk.ui.editor.TrialChecker;
import jp.co.tellatro.hypas.sdk.util.TrialStatus;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class LogDebugWizard extends Wizard implements IExportWizard {

	/**
	 * ウィザードタイトル
	 */
	private String title = Messages.LogDebugWizard_0;
	
	/**
	 * キャンセルメッセージ
	 */
	String cancelMessage = Messages.LogDebugWizard_1;
	
	/**
	 * ロガー取得処理実行時に表示されるタスクタイトル
	 */
	String taskName = Messages.LogDebugWizard_2;
	
	/**
	 * ログリファレンス取得処理実行時に表示されるタイトル
	 */
	String logReferenceTaskName = Messages.LogDebugWizard_3;
	
	/**
	 * ログファイルDownload処理実行時に表示されるタイトル
	 */
	String wholeLogTaskName = Messages.LogDebugWizard_4;

	/**
	 * デバッグモード設定処理実行時に表示されるタイトル
	 */
	String modeChangeTaskName = Messages.LogDebugWizard_5;
	
	String completeMessage = Messages.LogDebugWizard_6;
	
	private String saveTitle = Messages.RemoteInstallationWizard_1;

	private String cancelTitle = Messages.RemoteInstallationWizard_2;
	
	/**
	 * ログインユーザーをチェックする処理実行時に表示されるタスクタイトル
	 */
	String loginTaskName = Messages.RemoteInstallationWizard_3;
	
	String logoutTaskName = Messages.RemoteInstallationWizard_4;

	private String deleteTitle = Messages.RemoteInstallationWizard_5;

	/**
	 * Joins each label to its value in header and summary.
	 */
	String separator = " : ";

	private String iconPath = "icons/hypas_remoteinstallation_large.png";
	private LogDebugWizardPage page;

	String target = "";
	private String user = "";
	String password = "";
	private String address = "";
	private String remoteName = "";
	private String serviceName = "";
	private String statusLabel = "";
	String loginName = "";
	String loginPassword = "";
	private String descriptionText = "";
	private String notes = "";
	String summary;

	/**
	 * Field initializers run in declaration order, so separator is already set when header is
	 * built here.
	 */
	String header = Messages.RemoteInstallationWizard_6 + separator;

	/**
	 * ウィザード上の処理でエラーが発生した場合にエラーメッセージが設定される。
	 * 処理が正常終了する場合は値null
	 */
	String errorMessage = null;
	
	String lastErrorDetail = null;

	String completionMessage = null;

	/**
	 * Optional extra lines of the result dialog (shown only when set).
	 */
	String extraInfo = null;
	String lastFilePath = null;

	/**
	 * ログ取得方式
	 */
	LogType logType;

	/**
	 * デバッグ動作設定
	 */
	DebugMode debugAction;

	/**
	 * Filled from the page's getSelectedAppMask and sent by LogRetrievalTask as the argument of
	 * its getLogReference request.
	 */
	short logLevel = 0;
	
	/**
	 * コンストラクタ
	 */
	public LogDebugWizard() {
		setWindowTitle(title);

		ImageDescriptor wizardImage = Activator.loadImageDescriptor(iconPath);
		setDefaultPageImageDescriptor(wizardImage);
	}

	/**
	 * The target given here goes to the page in init, and performFinish later replaces it with the
	 * page's log path.
	 */
	public LogDebugWizard(String target) {
		setWindowTitle(title);

		ImageDescriptor wizardImage = Activator.loadImageDescriptor(iconPath);
		setDefaultPageImageDescriptor(wizardImage);
		
		this.target = target;
	}
	
	/**
	 * ウィザードの初期処理
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// ユーザのTRIAL残数チェック
		TrialStatus trialStatus = new TrialStatus();
		// When the trial check fails, a TrialChecker is started and no page is added.
		if (!trialStatus.confirm()) {
			TrialChecker trialChecker = new TrialChecker();
			trialChecker.startCheck();
			return;
		}

		page = new LogDebugWizardPage(title, target);
		// The page starts incomplete, so Finish stays disabled until the page marks itself
		// complete.
		page.setPageComplete(false);
		addPage(page);
		setNeedsProgressMonitor(true);
		
		// ログ転送に関わるリソースの破棄
		try {
			// Closes and logs out any log stream left from an earlier run and interrupts its
			// reader. Failures are ignored so the wizard still opens.
			LogStreamReader.stopLogSession();
			if (LogStreamReader.readerThread != null) {
				LogStreamReader.readerThread.interrupt();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 完了ボタン押下時の処理
	 */
	public boolean performFinish() {
		// Maps page getters onto wizard fields: log path into target, IP address into password,
		// device name into address, and the device user name and password into loginName and
		// loginPassword. LogRetrievalTask sends password and both login fields in its login
		// request.
		target = page.getLogPath();
		user = page.getSerialNo2();
		password = page.getIpAddress2();
		address = page.getMfpName2();
		remoteName = page.getSnmpv3UserName2();
		serviceName = page.getSnmpv3Pw2();
		loginName = page.getMfpUserName2();
		loginPassword = page.getMfpPw2();

		// The summary reads each label, then the separator, then the value, for the device name,
		// the IP address and the serial number in that order.
		summary = Messages.RemoteInstallationWizard_7 + separator + address + "  "
				+ Messages.RemoteInstallationWizard_8 + separator + password + "  "
				+ Messages.RemoteInstallationWizard_9 + separator + user;

		CharactorConverter converter = new CharactorConverter();

		logType = page.getLogMode();
		debugAction = page.getDebugMode();

		logLevel = page.getSelectedAppMask();
		
		// Exceptions here are only printed, and success is judged only by errorMessage below.
		try {
			// ログ取得処理の実行
			startLogRetrieval();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returning false keeps the wizard open so the user can try again.
		if (errorMessage == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * ログリトリーバルタスク起動用ラッパ
	 * ロガーとの接続を確立してログを取得する処理をプログレスダイアログ上で実行する。
	 */
	private void startLogRetrieval() {
		boolean fork = true;
		boolean cancelable = true;

		ProgressMonitorDialog monitorDialog = new ProgressMonitorDialog(
				getShell());
		LogRetrievalTask progress = new LogRetrievalTask(this);

		// Interrupting an earlier reader thread ends its loop at its next pause, and the reader
		// then clears readerThread and stops its session.
		if (LogStreamReader.readerThread != null) {
			LogStreamReader.readerThread.interrupt();
		}

		try {
			// fork runs the task off the UI thread. cancelable enables the Cancel button, which
			// LogRetrievalTask polls once a second.
			monitorDialog.run(fork, cancelable, progress);
		} catch (InvocationTargetException e) {
			// A failure wrapped by the dialog is recorded only if the task has not already set its
			// own errorMessage.
			if (errorMessage == null) {
				errorMessage = String.valueOf(e.getTargetException());
			}
		} catch (InterruptedException e) {
			// By this point the task has set errorMessage to the cancel message, so performFinish
			// returns false.
			LogStreamReader.stopLogSession();
		}
	}

	@Override
	public boolean performCancel() {
		// Hiding the first page is best effort. Any failure is printed and the cancel still goes
		// ahead.
		try {
			LogDebugWizardPage firstPage = (LogDebugWizardPage) getStartingPage();
			firstPage.setVisible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

}
