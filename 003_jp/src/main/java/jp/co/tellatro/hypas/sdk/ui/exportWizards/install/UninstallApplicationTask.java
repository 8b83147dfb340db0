/*
 * Uninstalls one application from a device, as a progress-monitored runnable. run checks the
 * device user's credentials over SNMPv3, posts the uninstall request through RemoteInstallClient,
 * waits, and then rereads the installed application IDs. The caller reads getStatusMessage and
 * getInstalledApplications afterwards. Each path ends by firing a terminate event on the Switch
 * from setListener, true only when the whole sequence succeeds, so setListener must be called
 * before run.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import java.util.ArrayList;

import jp.co.tellatro.hypas.core.util.event.Switch;
import jp.co.tellatro.hypas.core.util.event.SwitchEvent;
import jp.co.tellatro.hypas.sdk.util.MfpList;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * アプリケーションのアンインストール 終了時に終了イベントを投入する。
 * 
 */
public class UninstallApplicationTask implements IRunnableWithProgress {

	private String taskName = Messages.UninstallApplication_0;
	/**
	 * ID of the application to remove, set by the constructor.
	 */
	private String appId = "";
	private MfpList mfp;
	private String statusMessage = Messages.UninstallApplication_1;
	private String progressMessage = Messages.UninstallApplication_2;
	private ArrayList installedApplications;

	private Switch listener;

	public String getAppId() {
		return appId;
	}

	public MfpList getMfp() {
		return mfp;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public String getProgressMessage() {
		return progressMessage;
	}

	public ArrayList getInstalledApplications() {
		return installedApplications;
	}

	public void setListener(Switch listener) {
		this.listener = listener;
	}

	/**
	 * The first argument is not used.
	 */
	public UninstallApplicationTask(String string, MfpList mfpListItem,
			String appId) {
		mfp = mfpListItem;
		this.appId = appId;
	}

	public void run(IProgressMonitor pm) {
		// Five units of work: credentials, uninstall, request posted, relisting, and final
		// message.
		pm.beginTask(Messages.UninstallApplication_3, 5);

		String ipAddress = mfp.getIpAddress();
		String snmpUserName = mfp.getSnmpv3UserName();
		String snmpPw = mfp.getSnmpv3Pw();
		String userName = mfp.getMfpUserName();
		String pw = mfp.getMfpPw();
		RemoteInstallClient installer = new RemoteInstallClient(ipAddress);

		pm.subTask(Messages.UninstallApplication_4);
		pm.worked(1);
		try {
			// If this check throws, or a cancel is seen right after it, control goes to the outer
			// catch, which leaves the list null.
			boolean isLogin = installer.verifyCredentials(snmpUserName, snmpPw,
					userName, pw);
			if (pm.isCanceled()) {
				throw new InterruptedException(taskName);
			}

			if (isLogin) {
				// login OK
				pm.subTask(Messages.UninstallApplication_5);
				pm.worked(1);
				try {
					// アプリケーションのアンインストール
					installer.uninstallApplication(appId);
					progressMessage = Messages.UninstallApplication_6;
					pm.subTask(progressMessage);
					pm.worked(1);
					// 一覧を再取得する前に3秒待つ。
					Thread.sleep(3000);

					pm.subTask(Messages.UninstallApplication_8);
					pm.worked(1);
					// ここで、デバイスにアクセスして、インストール済みのアプリケーションIDを取得します。
					installedApplications = installer.listApplicationIds(
							snmpUserName, snmpPw);

					if (pm.isCanceled()) {
						throw new InterruptedException(taskName);
					}
					String endMessage;
					// Whether any IDs remain picks the final message.
					if (installedApplications.size() > 0) {
						endMessage = Messages.UninstallApplication_10;
					} else {
						endMessage = Messages.UninstallApplication_9;
					}
					pm.subTask(endMessage);
					pm.worked(1);

					if (pm.isCanceled()) {
						throw new InterruptedException(taskName);
					}
					statusMessage = endMessage;

				} catch (Exception e) {
					statusMessage = e.getMessage();
					pm.subTask(statusMessage);
					pm.done();
					try {
						installedApplications = installer.listApplicationIds(
								snmpUserName, snmpPw);
					} catch (Exception ee1) {
						installedApplications = null;
					}
					notifyTerminated(false);
					return;
				}
			} else {
				// login failed
				statusMessage = Messages.UninstallApplication_12;
				pm.subTask(statusMessage);
				pm.done();
				try {
					installedApplications = installer.listApplicationIds(
							snmpUserName, snmpPw);
				} catch (Exception ee) {
					installedApplications = null;
				}
				notifyTerminated(false);
				return;
			}
		} catch (Exception exception) {
			statusMessage = exception.getMessage();
			pm.subTask(statusMessage);
			pm.done();
			installedApplications = null;
			notifyTerminated(false);
			return;
		}
		notifyTerminated(true);
	}

	private void notifyTerminated(boolean status) {
		SwitchEvent e = new SwitchEvent(this);
		e.setTerminateStatus(status);
		listener.fireTerminateEvent(e);
	}

}
