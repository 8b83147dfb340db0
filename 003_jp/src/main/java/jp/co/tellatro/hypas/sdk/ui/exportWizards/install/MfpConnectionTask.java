/*
 * Connects to one device and reads the applications installed on it, as a progress-monitored
 * runnable. run builds a RemoteInstallClient from the MfpList entry's address, lists the installed
 * applications with the entry's SNMPv3 credentials, and records a status message. The caller then
 * reads getStatusMessage and getInstalledApplications. Each path through run ends by firing a
 * terminate event on the Switch given to setListener, true on success and false on failure or
 * cancel, so setListener must be called before run.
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
 * デバイスとの接続
 * 
 */
public class MfpConnectionTask implements IRunnableWithProgress {

	private MfpList mfp;
	/**
	 * Initial status, shown until run replaces it.
	 */
	private String statusMessage = Messages.ConnectMfp_0;
	private ArrayList installedApplications;

	private Switch listener;

	public MfpList getMfp() {
		return mfp;
	}

	public String getStatusMessage() {
		return statusMessage;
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
	public MfpConnectionTask(String string, MfpList mfpListItem) {
		mfp = mfpListItem;
	}

	public void run(IProgressMonitor pm) {
		// Three units of work: one before the query, one as it starts, and one once the result
		// message is chosen.
		pm.beginTask(Messages.ConnectMfp_1, 3);

		String ipAddress = mfp.getIpAddress();
		String snmpUserName = mfp.getSnmpv3UserName();
		String snmpPw = mfp.getSnmpv3Pw();
		RemoteInstallClient installer = new RemoteInstallClient(ipAddress);

		pm.subTask(Messages.ConnectMfp_2);
		pm.worked(1);
		try {
			// ここで、デバイスにアクセスして、インストール済みのアプリケーションを取得します。
			pm.subTask(Messages.ConnectMfp_3);
			pm.worked(1);
			installedApplications = installer.listInstalledApplications(
					snmpUserName, snmpPw);
			// Cancellation is checked only after the blocking query returns, so a cancel takes
			// effect only once the device has answered or failed.
			if (pm.isCanceled()) {
				throw new InterruptedException(Messages.ConnectMfp_4);
			} else {
				String endMessage;
				// Whether any application was found picks the final message.
				if (installedApplications.size() > 0) {
					endMessage = Messages.ConnectMfp_6;
				} else {
					endMessage = Messages.ConnectMfp_5;
				}
				pm.subTask(endMessage);
				pm.worked(1);
				if (pm.isCanceled()) {
					throw new InterruptedException(Messages.ConnectMfp_4);
				} else {
					statusMessage = endMessage;
				}
			}
		} catch (InterruptedException e) {
			// On cancel or any failure, the list is set to null and the exception's message
			// becomes the status. For device errors, RemoteInstallClient has already turned that
			// message into localized text.
			statusMessage = e.getMessage();
			pm.subTask(statusMessage);
			pm.done();
			installedApplications = null;
			notifyTerminated(false);
			return;
		} catch (Exception e) {
			statusMessage = e.getMessage();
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
