/*
 * Talks to one multifunction printer described by an MfpList: SNMPv3 queries check the login and
 * read the installed applications, and HTTPS posts through ApplicationManagement install, activate
 * or uninstall packages. install, activate and uninstall turn any failure into an Exception
 * carrying a localized message. checkInstallation and checkActivation poll the device up to
 * RETRIES times on a worker thread and report through installMsg, activationMsg and the returned
 * error text. The getters return those fields, so read them after a check has returned.
 */
package jp.co.tellatro.hypas.AutoPackage.remote;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import jp.co.tellatro.hypas.core.comm.ApplicationManagement;
import jp.co.tellatro.hypas.core.comm.snmp.ApplicationInfomation;
import jp.co.tellatro.hypas.core.comm.snmp.UserInformation;
import jp.co.tellatro.hypas.sdk.ui.exportWizards.install.InstalledApplicationList;
import jp.co.tellatro.hypas.sdk.util.MfpList;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

/**
 * MFPの実行アプリリストを取得し、インストールとアクティベーションが成功しているか確認する
 */
public class MfpStatus {
	
	/** MFPタイムアウト秒 */
	private final int TIMEOUT = 5000;
	/** リトライ回数 */
	private final int RETRIES = 5;
	/** リトライの途中経過の待ち時間 */
	private final int RETRY_TIMEOUT = 1000;
	/** MFPのポート */
	private final int PORT = 443;
	
	/** インストール */
	private String INSTALLATION = Messages.MfpStatus_0;
	/** アクティベーション */
	private String ACTIVATION = Messages.MfpStatus_1;
	/** 未実施 */
	private String NOT_PERFORMED = Messages.MfpStatus_3;
	/** 成功 */
	private String SUCCESS = Messages.MfpStatus_4;
	/** 失敗 */
	private String FAILED = Messages.MfpStatus_5;
	/** セパレーター */
	private String SEP = " : ";
	/** MFP情報 */
	private MfpList ml;
	/** ApplicationManagement オブジェクト */
	private ApplicationManagement am;
	
	/** エラーメッセージ */
	private String errorMsg = null;
	/** インストールメッセージ */
	private String installMsg = null;
	/** アクティベーションメッセージ */
	private String activationMsg = null;
	/**
	 * エラーメッセージを返す
	 * @return
	 */
	public String getErrorMsg() {
		return this.errorMsg;
	}
	
	/**
	 * インストールメッセージ
	 * @return
	 */
	public String getInstallationMsg() {
		return this.installMsg;
	}
	
	/**
	 * アクティベーションメッセージ
	 * @return
	 */
	public String getActivationMsg() {
		return this.activationMsg;
	}
	
	/**
	 * コンストラクタ
	 * @param ml
	 */
	public MfpStatus(MfpList ml) {
		this.ml = ml;
		am = new ApplicationManagement();
		// アプリケーションへアクセスするURLを指定
		String url_str = "https://" + this.ml.getIpAddress() + ":" + PORT + "/printers/lp1";
		am.setUrlStr(url_str);
	}
	
	/**
	 * SNMP認証をする
	 * @return
	 */
	public boolean authenticate() throws Exception {
		// The device login and password are sent together with the SNMPv3 credentials in one
		// request, and the result is the authentication state that UserInformation records.
		UserInformation ui = new UserInformation();
		ui.setUseridMfp(this.ml.getMfpUserName());
		ui.setPasswordMfp(this.ml.getMfpPw());
		try {
			ui.getResponsePDU(this.ml.getSnmpv3UserName(), this.ml.getSnmpv3Pw(), this.ml.getIpAddress(), TIMEOUT, RETRIES);
		} catch (Exception e) {
			throw e;
		}
		return ui.isAuthState();
	}
	
	/**
	 * インストールする
	 * @param devPackagePath
	 * @return
	 * @throws Exception
	 */
	public boolean install(String devPackagePath) throws Exception {
		try {
			byte[] dataWithPriSC;
			// The package is read and wrapped into the byte array that postData sends; a failure
			// in either step becomes a plain Exception whose message comes from
			// getIppsErrorMessage.
			dataWithPriSC = am.getInstPackByteArrayWithPrsc(devPackagePath);
			am.postData(dataWithPriSC); // install
		} catch (Exception e) {
			String errMes = getIppsErrorMessage(e);
			throw new Exception(errMes);
		}
		// The result is true whenever nothing threw; install, activate and uninstall report
		// failure only by throwing, never by returning false.
		return true;
	}
	
	/**
	 * アクティベーションする
	 * @param appId アプリID
	 * @param actKey アクティベーションキー
	 * @return
	 * @throws Exception
	 */
	public boolean activate(String appId, String actKey) throws Exception {
		try {
			// Hyphens are stripped from the key before sending, e.g. "AB-CD-EF" becomes "ABCDEF". A
			// null key (activation without a key) is passed on as null.
			byte[] priSc = am.createPrsc4Activate(this.ml.getSerialNo(), appId, actKey == null ? null : actKey.replace("-", ""));
			am.postData(priSc);
		} catch (Exception e) {
			String errMes = getIppsErrorMessage(e);
			throw new Exception(errMes);
		}
		return true;
	}
	
	/**
	 * アンインストールする
	 * @param appId
	 * @return
	 * @throws Exception
	 */
	public boolean uninstall(String appId) throws Exception {
		try {
			byte[] priSc;
			priSc = am.createPrsc4Uninstall(appId);
			am.postData(priSc);
		} catch (Exception e) {
			String errMes = getIppsErrorMessage(e);
			throw new Exception(errMes);
		}
		return true;
	}
	
	/**
	 * インストールされている実行アプリの一覧を取得する
	 * @return
	 * @throws Exception 
	 */
	public ArrayList<InstalledApplicationList> getInstalledApplicationList() throws Exception {
		ApplicationInfomation ai = new ApplicationInfomation();
		try {
			// Versions and names are requested but not activation state, so each entry gets the
			// fixed status installed.
			ai.setAppVer(true);
			ai.setAppName(true);
			ai.setAppActState(false);
			ai.getResponsePDU(this.ml.getSnmpv3UserName(), this.ml.getSnmpv3Pw(), this.ml.getIpAddress(), TIMEOUT, RETRIES);
		} catch(Exception e) {
			// The SNMP failure becomes a localized message, so the caller never sees the original
			// exception type.
			String errMes = getSnmpErrorMessage(e);
			throw new Exception(errMes);
		}
		Hashtable<String,String> htIdVer = ai.getAppIDVers();
		Hashtable<String,String> htIdName = ai.getAppIDNames();
		// The list follows Hashtable key order, so its order is unspecified; an empty table gives
		// an empty list.
		Enumeration<String> enumKey = htIdVer.keys();
		ArrayList<InstalledApplicationList> ary = new ArrayList<InstalledApplicationList>();
		while (enumKey.hasMoreElements()) {
			String id = enumKey.nextElement();
			String version = htIdVer.get(id);
			String name = htIdName.get(id);
			String status = "installed";
			// installedApplicationListクラスに登録する
			InstalledApplicationList list = new InstalledApplicationList(id, version, name, status);
			ary.add(list);
		}
		return ary;
	}
	
	/**
	 * アクティベーションされている実行アプリ情報を返す
	 * @param appId
	 * @param version
	 * @return
	 * @throws Exception
	 */
	private InstalledApplicationList getActivatedApplicationlist(String appId, String version) throws Exception {
		ApplicationInfomation ai = new ApplicationInfomation();
		try {
			// Here versions and activation states are requested but not names, so the matched
			// entry carries the placeholder name.
			ai.setAppVer(true);
			ai.setAppName(!true);
			ai.setAppActState(true);
			ai.getResponsePDU(this.ml.getSnmpv3UserName(), this.ml.getSnmpv3Pw(), this.ml.getIpAddress(), TIMEOUT, RETRIES);
		} catch(Exception e) {
			String errMes = getSnmpErrorMessage(e);
			throw new Exception(errMes);
		}
		Hashtable<String,String> htIdVer = ai.getAppIDVers();
		Hashtable<String,String> htIdStatus = ai.getAppIDActs();
		Enumeration<String> enumKey = htIdVer.keys();
		
		// Returns the first entry whose id and version both match, or null when none does.
		while (enumKey.hasMoreElements()) {
			String id = enumKey.nextElement();
			String ver = htIdVer.get(id);
			String name = "name";
			String status = htIdStatus.get(id);
			if (id.equals(appId) && ver.equals(version)) {
				// installedApplicationListクラスに登録する
				return new InstalledApplicationList(id, ver, name, status);
			}
		}
		return null;
	}
	
	/**
	 * インストールができたか確認する
	 * @param appId
	 * @param version
	 * @return
	 */
	public String checkInstallation(final String appId, final String version) {
		// The caller blocks on join for the whole loop: up to RETRIES attempts, each followed by a
		// RETRY_TIMEOUT sleep, even the successful one. The Runnable's toString returns the final
		// error text, and null means the installation was confirmed.
		Runnable r = new Runnable() {
			String errMes = null;
			int retries = 0;
			@Override
			public void run() {
				do {
					retries++;
					try {
						ArrayList<InstalledApplicationList> ary = getInstalledApplicationList();
						if (ary.isEmpty()) {
							installMsg = INSTALLATION + SEP + Messages.MfpStatus_2;
							activationMsg = ACTIVATION + SEP + NOT_PERFORMED;
							errMes = Messages.MfpStatus_8;
						}
						// Each entry overwrites the messages until a matching id stops the scan.
						// Example: the device lists X v1, then A v2, and A v2 is wanted: X sets
						// the not-installed texts, then A matches and sets success with a null
						// error.
						for (int i = 0; i < ary.size(); i++) {
							String idInMfp = ary.get(i).getAppId();
							// アプリIDが一致
							if (appId.equals(idInMfp)) {
								String verInMfp = ary.get(i).getVersion();
								// バージョンが一致
								if (version.equals(verInMfp)) {
									// インストール完了
									installMsg = INSTALLATION + SEP + SUCCESS;
									errMes = null;
									// Setting retries to RETRIES ends the do-while after this
									// attempt's sleep.
									retries = RETRIES;
									break;
								} else {
									// バージョン不一致
									installMsg = INSTALLATION + SEP + FAILED;
									activationMsg = ACTIVATION + SEP + NOT_PERFORMED;
									errMes = Messages.MfpStatus_7;
									break;
								}
							} else {
								// アプリID不一致
								if (i < RETRIES -1) {
									installMsg = INSTALLATION + SEP + Messages.MfpStatus_2;
									activationMsg = ACTIVATION + SEP + NOT_PERFORMED;
									errMes = Messages.MfpStatus_7;
								} else {
									installMsg = INSTALLATION + SEP + Messages.MfpStatus_2;
									activationMsg = ACTIVATION + SEP + NOT_PERFORMED;
									errMes = Messages.MfpStatus_8;
								}
							}
						}
					} catch (Exception e) {
						// 例外発生
						errMes = e.getMessage();
						// An exception only records the failure for this attempt; polling goes on,
						// and the last attempt's outcome is returned.
						installMsg = INSTALLATION + SEP + FAILED;
					}
					try {
						Thread.sleep(RETRY_TIMEOUT);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				} while (retries != RETRIES);
			}
			@Override
			public String toString() {
				return errMes;
			}
		};
		Thread t = new Thread(r);
		t.start();
		try {
			// Thread.join makes the worker's writes to installMsg and activationMsg visible to
			// this thread, so the getters see the final values.
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return r.toString();
	}
	
	/**
	 * アクティベーションができたか確認する
	 * @param appId アプリID
	 * @param version バージョン
	 * @return
	 */
	public String checkActivation(final String appId, final String version) {
		Runnable r = new Runnable() {
			String errMes = null;
			int retries = 0;
			@Override
			public void run() {
				// The attempts are spaced by half of RETRY_TIMEOUT, and the loop stops after
				// RETRIES attempts or earlier once status 1 or 2 is seen.
				do {
					retries++;
					try {
						// When nothing matches, the null result makes the next line throw, and the
						// catch marks this attempt as failed.
						InstalledApplicationList list = getActivatedApplicationlist(appId, version);
						String idInMfp = list.getAppId();
						// アプリIDが一致
						if (appId.equals(idInMfp)) {
							String verInMfp = list.getVersion();
							// バージョンが一致
							if (version.equals(verInMfp)) {
								String status = list.getStatus();
								// Statuses 1 and 2 both end the polling with a null error but set
								// different activation texts; any other value is recorded as a
								// failure and the check is tried again.
								if (status.equals("1")) {
									// アクティベーション
									activationMsg = ACTIVATION + SEP + SUCCESS;
									errMes = null;
									retries = RETRIES;
								} else if (status.equals("2")){

									activationMsg = ACTIVATION + SEP + Messages.MfpStatus_14;
									errMes = null;
									retries = RETRIES;
								} else {
									// アクティベーション失敗
									activationMsg = ACTIVATION + SEP + FAILED;
									errMes = Messages.MfpStatus_9;
								}
							} else {
								// バージョン不一致
								activationMsg = ACTIVATION + SEP + NOT_PERFORMED;
								errMes = Messages.MfpStatus_7;
							}
						}
					} catch (Exception e) {
						// 例外発生
						errMes = e.getMessage() != null ? e.getMessage() : Messages.MfpStatus_9;
						// The error text above falls back to MfpStatus_9 when the exception has no
						// message of its own.
						activationMsg = ACTIVATION + SEP + FAILED;
					}
					try {
						Thread.sleep(RETRY_TIMEOUT/2);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (retries < RETRIES);
			}
			@Override
			public String toString() {
				return errMes;
			}
		};
		Thread t = new Thread(r);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return r.toString();
	}
	
	/**
	 * SNMPエラーメッセージ取得
	 * @param e
	 * @return
	 */
	private String getSnmpErrorMessage(Exception e) {
		String errMes = Messages.MfpStatus_6;
		if (e instanceof NullPointerException) {
			errMes = Messages.MfpStatus_10;
		} else if (e instanceof IOException) {
			errMes = Messages.MfpStatus_10;
		} else if (e instanceof SocketException) {
			errMes = e.getMessage();
		} else {
			String mes = e.getMessage();
			// Other failures are sorted by their message text: a message starting with Not
			// Response maps to MfpStatus_10, and one starting with 1.3.6.1.6.3.15.1.1 maps to
			// MfpStatus_15.
			if (mes.startsWith("Not Response")) {
				errMes = Messages.MfpStatus_10; // MFP接続エラー
			} else if (mes.equals("1.3.6.1.6.3.15.1.1.1.0")) { // 認証エラー
				errMes = Messages.MfpStatus_15;
			} else if (mes.startsWith("1.3.6.1.6.3.15.1.1")) {
				errMes = Messages.MfpStatus_15;
			} else {
				errMes = Messages.MfpStatus_10;
			}
		}
		return errMes;
	}
	
	/**
	 * IPPSエラーメッセージ取得
	 * @param e
	 * @return
	 */
	private String getIppsErrorMessage(Exception e) {
		String errMes = Messages.MfpStatus_10;
		if (e instanceof FileNotFoundException) { // ファイルが見つからない
			errMes = Messages.MfpStatus_16;
		} else if (e instanceof NullPointerException) {
			errMes = Messages.MfpStatus_16;
		} else if (e instanceof IOException) {
			errMes = Messages.MfpStatus_16;
		}
		// The result is settled here: a SocketException returns its own message, and every other
		// exception returns MfpStatus_10.
		if (e instanceof SocketException) { // 接続拒否
			errMes = e.getMessage();
		} else {
			errMes = Messages.MfpStatus_10;
		}
		return errMes;
	}
}
