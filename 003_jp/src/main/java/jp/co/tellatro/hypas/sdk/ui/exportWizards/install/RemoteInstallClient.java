/*
 * Talks to one device for the install wizard. SNMPv3 queries read installed applications, their
 * versions and activation states, and check a device user's credentials. Install, uninstall and
 * activate requests are built as byte payloads by ApplicationManagement and posted over HTTPS.
 * Timeout, retries and port are read from the plugin's preference store in the constructor.
 * Failures are rethrown as plain Exceptions whose message is localized text from describeSnmpError
 * or describeFileError. checkApplicationVersion and getActivationStatus also leave labelled result
 * strings for the caller to read through the getters.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import jp.co.tellatro.hypas.core.comm.ApplicationManagement;
import jp.co.tellatro.hypas.core.comm.snmp.ApplicationInfomation;
import jp.co.tellatro.hypas.core.comm.snmp.UserInformation;
import jp.co.tellatro.hypas.sdk.Activator;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.preference.IPreferenceStore;

public class RemoteInstallClient {

	private String titleLabel = Messages.MfpStatus_0;
	private String statusLabel = Messages.MfpStatus_1;
	private String failedLabel = Messages.MfpStatus_3;
	private String installedLabel = Messages.MfpStatus_4;
	private String mismatchLabel = Messages.MfpStatus_5;
	private String separator = " : ";

	private String ipAddress;
	private int snmpTimeout;
	private int snmpRetries;
	private int sslPort;

	/**
	 * Written only by checkApplicationVersion and getActivationStatus. A call may overwrite only
	 * some of these, so a value from an earlier call can remain.
	 */
	private String resultTitle = null;
	private String resultDetail = null;
	private String resultSummary = null;

	public String getResultTitle() {
		return resultTitle;
	}

	public String getResultDetail() {
		return resultDetail;
	}

	public String getResultSummary() {
		return resultSummary;
	}

	private ApplicationManagement applicationManager = null;

	public RemoteInstallClient(String ipAddress) {
		Activator activator = Activator.getInstance();
		IPreferenceStore ps = activator.getPreferenceStore();
		// The preference holds seconds, which are converted to milliseconds for the SNMP calls: 5
		// becomes 5000.
		snmpTimeout = ps.getInt("RemoteInstallationPreferencePage.snmp.timeout") * 1000;
		snmpRetries = ps.getInt("RemoteInstallationPreferencePage.snmp.retries");
		sslPort = ps.getInt("RemoteInstallationPreferencePage.ssl.port");

		this.ipAddress = ipAddress;
		applicationManager = new ApplicationManagement();

		// Setup application manager parameters
		Integer i = new Integer(sslPort);
		String port = i.toString();
		String url = "https://" + this.ipAddress + ":" + port + "/printers/lp1";
		applicationManager.setUrlStr(url);
	}

	/**
	 * 資格の検証
	 * 
	 * @param snmpUserName
	 * @param snmpPw
	 * @param mfpUserName
	 * @param mfpPw
	 * 
	 * @return 資格が有効な場合は、true。無効な場合は、false。
	 * 
	 * @throws Exception
	 *             SNMPコマンドの実行に失敗した場合。
	 */
	public boolean verifyCredentials(String snmpUserName, String snmpPw,
			String mfpUserName, String mfpPw) throws Exception {
		UserInformation info = new UserInformation();
		info.setUseridMfp(mfpUserName);
		info.setPasswordMfp(mfpPw);
		try {
			// The query fills info, and isAuthState is read only after the query succeeds. Any
			// query failure becomes an exception carrying the described message.
			info.getResponsePDU(snmpUserName, snmpPw, this.ipAddress,
					this.snmpTimeout, this.snmpRetries);
		} catch (Exception e) {
			String message = describeSnmpError(e);
			throw new Exception(message);
		}
		return info.isAuthState();
	}

	/**
	 * アプリケーションのアンインストール
	 * 
	 * @param appId
	 */
	public boolean uninstallApplication(String appId) throws Exception {
		try {
			// Building and posting the payload share one catch, so a failure in either yields a
			// file-error message. The method either returns true or throws; it never returns
			// false.
			byte prsc[] = applicationManager.createPrsc4Uninstall(appId);
			applicationManager.postData(prsc);
		} catch (Exception e) {
			String message = describeFileError(e);
			throw new Exception(message);
		}
		return true;
	}

	/**
	 * アプリケーションのインストール
	 * 
	 * @param instPkgFile
	 */
	public boolean installApplication(String instPkgFile) throws Exception {
		try {
			// Reads the package file at instPkgFile into a payload. A missing or unreadable file
			// maps to MfpStatus_16 through describeFileError.
			byte prsc[] = applicationManager
					.getInstPackByteArrayWithPrsc(instPkgFile);
			applicationManager.postData(prsc);
		} catch (Exception e) {
			String message = describeFileError(e);
			throw new Exception(message);
		}
		return true;
	}

	/**
	 * アプリケーションの有効化
	 * 
	 * @param appId
	 * @param appVer
	 * @param password
	 */
	public boolean activateApplication(String appId, String appVer,
			String password) throws Exception {
		try {
			byte prsc[] = applicationManager.createPrsc4Activate(appId, appVer,
					password);
			applicationManager.postData(prsc);
		} catch (Exception e) {
			String message = describeFileError(e);
			throw new Exception(message);
		}
		return true;
	}

	/**
	 * インストール済みアプリケーションの一覧1
	 * 
	 * @param snmpUserName
	 * @param snmpPw
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ArrayList listInstalledApplications(String snmpUserName,
			String snmpPw) throws Exception {
		ApplicationInfomation info = new ApplicationInfomation();
		try {
			// Requests versions and names but not activation state.
			info.setAppVer(true);
			info.setAppName(true);
			info.setAppActState(false);
			info.getResponsePDU(snmpUserName, snmpPw, this.ipAddress,
					this.snmpTimeout, this.snmpRetries);
		} catch (Exception e) {
			String message = describeSnmpError(e);
			throw new Exception(message);
		}
		Hashtable appVersions = info.getAppIDVers();
		Hashtable appNames = info.getAppIDNames();

		// Iteration follows the keys of the version table, so an ID with a name but no version is
		// left out, and an ID with no name gets a null name. The order is the Hashtable's, not
		// sorted, and every entry gets the status "installed".
		Enumeration en = appVersions.keys();
		ArrayList list = new ArrayList();
		while (en.hasMoreElements()) {
			String appId = (String) en.nextElement();
			String version = (String) appVersions.get(appId);
			String appName = (String) appNames.get(appId);
			list.add(new InstalledApplicationList(appId, version, appName,
					"installed"));
		}

		return list;
	}

	/**
	 * インストール済みアプリケーションの版数を確認する
	 * 
	 * @param snmpUserName
	 * @param snmpPw
	 * @param appId
	 * @param appVer
	 */
	public String checkApplicationVersion(String snmpUserName, String snmpPw,
			String appId, String appVer) throws Exception {
		// If the list is empty the loop never runs, and the not-installed result is reported.
		String errorMessage = null;

		// Each call makes a fresh SNMP query, and a query failure propagates as the described
		// exception.
		ArrayList list = listInstalledApplications(snmpUserName, snmpPw);
		for (int i = 0; i < list.size(); i++) {
			InstalledApplicationList instApp = (InstalledApplicationList) list
					.get(i);
			// On the first ID match the loop stops: the same version clears the error, while a
			// different version reports a mismatch. Each non-matching entry rewrites the
			// not-installed results, so when no ID matches, the last entry visited decides the
			// returned message.
			if (appId.equals(instApp.getAppId())) {
				if (appVer.equals(instApp.getVersion())) {
					resultDetail = titleLabel + separator + installedLabel;
					errorMessage = null;
				} else {
					resultDetail = titleLabel + separator + mismatchLabel;
					resultSummary = statusLabel + separator + failedLabel;
					errorMessage = Messages.MfpStatus_7;
				}
				break;

			} else {
				// Three non-matching entries end at index 2 and return MfpStatus_7. Six end at
				// index 5 and return MfpStatus_8.
				if (i < 4) {
					resultDetail = titleLabel + separator
							+ Messages.MfpStatus_2;
					resultSummary = statusLabel + separator + failedLabel;
					errorMessage = Messages.MfpStatus_7;
				} else {
					resultDetail = titleLabel + separator
							+ Messages.MfpStatus_2;
					resultSummary = statusLabel + separator + failedLabel;
					errorMessage = Messages.MfpStatus_8;
				}
			}
		}
		// Covers the empty list, where the loop never runs and everything would stay null.
		if (list.isEmpty()) {
			resultDetail = titleLabel + separator + Messages.MfpStatus_2;
			resultSummary = statusLabel + separator + failedLabel;
			errorMessage = Messages.MfpStatus_7;
		}
		return errorMessage;
	}

	/**
	 * インストール済みアプリケーションの１つを求める。
	 * 
	 * @param snmpUserName
	 * @param snmpPw
	 * @param appId
	 * @param appVer
	 */
	@SuppressWarnings("unchecked")
	private InstalledApplicationList findApplication(String snmpUserName,
			String snmpPw, String appId, String appVer) throws Exception {
		ApplicationInfomation info = new ApplicationInfomation();

		try {
			// Requests versions and activation states but not names, so a returned entry carries
			// the fixed name "name".
			info.setAppVer(true);
			info.setAppName(false);
			info.setAppActState(true);
			info.getResponsePDU(snmpUserName, snmpPw, this.ipAddress,
					snmpTimeout, snmpRetries);
		} catch (Exception e) {
			String message = describeSnmpError(e);
			throw new Exception(message);
		}
		Hashtable versions = info.getAppIDVers();
		Hashtable states = info.getAppIDActs();

		Enumeration en = versions.keys();

		while (en.hasMoreElements()) {
			String version = "";
			String appName = "name";
			String state = "";

			String appNo = (String) en.nextElement();
			version = (String) versions.get(appNo);
			state = (String) states.get(appNo);

			// An entry matches only when both ID and version are equal. The first match in
			// Hashtable order is returned; otherwise the method returns null.
			if (appNo.equals(appId) && version.equals(appVer)) {
				InstalledApplicationList instApp = new InstalledApplicationList(
						appNo, version, appName, state);

				return instApp;
			}
		}
		return null;
	}

	/**
	 * アクティベーションの状態を問い合わせる
	 * 
	 * @param snmpUserName
	 * @param snmpPw
	 * @param appId
	 * @param appVer
	 */
	public String getActivationStatus(String snmpUserName, String snmpPw,
			String appId, String appVer) {
		String errorMessage = null;

		try {
			InstalledApplicationList instApp;
			// findApplication already requires both ID and version to match before it returns an
			// entry.
			instApp = findApplication(snmpUserName, snmpPw, appId, appVer);
			// A null from findApplication means no matching entry was found.
			if (instApp == null) {
				resultDetail = titleLabel + separator + mismatchLabel;
				resultSummary = statusLabel + separator + failedLabel;
				errorMessage = Messages.MfpStatus_7;
			} else if (appId.equals(instApp.getAppId())) {
				if (appVer.equals(instApp.getVersion())) {
					String state = instApp.getStatus();
					// States "1" and "2" each clear the error, with their own summary. Any other
					// state gives a mismatch summary and MfpStatus_9.
					if (state.equals("1")) { // アクティベーション済み。
						resultSummary = statusLabel + separator
								+ installedLabel;
						errorMessage = null;
					} else if (state.equals("2")) {
						resultSummary = statusLabel
								+ separator
								+ Messages.MfpStatus_14;
						errorMessage = null;
					} else {
						resultSummary = statusLabel + separator + mismatchLabel;
						errorMessage = Messages.MfpStatus_9;
					}
				} else {
					resultDetail = titleLabel + separator + mismatchLabel;
					resultSummary = statusLabel + separator + failedLabel;
					errorMessage = Messages.MfpStatus_7;
				}
			}
		} catch (Exception e) {
			errorMessage = e.getMessage();
			resultSummary = statusLabel + separator + mismatchLabel;
		}
		return errorMessage;
	}

	/**
	 * アプリケーションIDの一覧
	 * 
	 * @param snmpUserName
	 * @param snmpPw
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ArrayList listApplicationIds(String snmpUserName, String snmpPw)
			throws Exception {
		ApplicationInfomation info = new ApplicationInfomation();
		try {
			// Only the ID keys are needed, so versions, names and states are all switched off, and
			// each entry carries empty strings for those fields.
			info.setAppVer(false);
			info.setAppName(false);
			info.setAppActState(false);
			info.getResponsePDU(snmpUserName, snmpPw, this.ipAddress,
					this.snmpTimeout, this.snmpRetries);
		} catch (Exception e) {
			String message = describeSnmpError(e);
			throw new Exception(message);
		}
		Hashtable appVersions = info.getAppIDVers();

		Enumeration en = appVersions.keys();

		ArrayList list = new ArrayList();
		while (en.hasMoreElements()) {
			String appId = (String) en.nextElement();
			list.add(new InstalledApplicationList(appId, "", "", ""));
		}
		return list;
	}

	/**
	 * Maps an SNMP failure to a message. MfpStatus_15 is used when the message equals or starts
	 * with the listed OID prefix. MfpStatus_10 is used for everything else, including null
	 * pointers, I/O errors and messages starting "Not Response".
	 */
	private String describeSnmpError(Exception e) {
		String errorMessage = Messages.MfpStatus_6;

		if (e instanceof NullPointerException) {
			errorMessage = Messages.MfpStatus_10;
		} else if (e instanceof IOException) {
			errorMessage = Messages.MfpStatus_10;
		} else {
			String detailMessage = e.getMessage();
			if (detailMessage.startsWith("Not Response")) {
				errorMessage = Messages.MfpStatus_10;
			} else if (detailMessage.equals("1.3.6.1.6.3.15.1.1.1.0")) {
				errorMessage = Messages.MfpStatus_15;
			} else if (detailMessage.startsWith("1.3.6.1.6.3.15.1.1")) {
				errorMessage = Messages.MfpStatus_15;
			} else {
				errorMessage = Messages.MfpStatus_10;
			}
		}

		return errorMessage;
	}

	/**
	 * Maps a failure from building or posting a payload: file-not-found, null-pointer and other
	 * I/O errors give MfpStatus_16, and anything else gives MfpStatus_10.
	 */
	private String describeFileError(Exception e) {
		String errorMessage = Messages.MfpStatus_10;

		if (e instanceof FileNotFoundException) {
			errorMessage = Messages.MfpStatus_16;
		} else if (e instanceof NullPointerException) {
			errorMessage = Messages.MfpStatus_16;
		} else if (e instanceof IOException) {
			errorMessage = Messages.MfpStatus_16;
		} else {
			errorMessage = Messages.MfpStatus_10;
		}

		return errorMessage;
	}

}
