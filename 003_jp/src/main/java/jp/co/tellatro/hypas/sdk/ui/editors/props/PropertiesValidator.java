package jp.co.tellatro.hypas.sdk.ui.editors.props;

import jp.co.tellatro.hypas.core.resources.PropertiesChecker;

/**
 * This class is the validation.
 *
 */
public class PropertiesValidator {

	/**
	 * プロパティ値の検証を行う処理のクラス.
	 */
	private PropertiesChecker checker = null;
	/**
	 * プロパティ値のエラーコード（PropertiesCcheker.getErrorMessage(errorCode)でエラーメッセージを取得する）.
	 */
	public int errorCode = 0;
	/**
	 * プロパティ値：context-path項目.
	 */
	private String contextPath = "";
	/**
	 * プロパティ値：toppagepath項目.
	 */
	private String topPagePath = "";
	/**
	 * プロパティ値：menupath項目.
	 */
	private String menuPath = "";
	/**
	 * プロパティ値：loginurl項目.
	 */
	private String loginUrl = "";
	/**
	 * プロパティ値：deletelist項目.
	 */
	private String deleteList = "";
	/**
	 * プロパティ値：packageFileName項目.
	 */
	private String packageFileName = "";
	/**
	 * プロパティ値：applicationVersion項目.
	 */
	private String applicationVersion = "";
	/**
	 * プロパティ値：launchType項目.
	 */
	private String launchType = "";
	/**
	 * プロパティ値：devPackageFile項目.
	 */
	private String devPackageFile = "";
	/**
	 * プロパティ値：appCodeFile項目.
	 */
	private String appCodeFile = "";
	/**
	 * プロパティ値：availableDays項目.
	 */
	private String availableDays = "";
	/**
	 * プロパティ値：trialCount項目.
	 */
	private String trialCount = "";
	/**
	 * プロパティ値：activationRequired項目.
	 */
	private String activationRequired = "";

	/**
	 * プロパティ値：context-path項目 設定処理.
	 *
	 * @param s
	 *            string
	 */
	public void setContextPath(final String s) {
		// Field setters only store values; checking happens in validateAll and checkPackage.
		this.contextPath = s;
	}
	/**
	 * プロパティ値：toppagepath項目 設定処理.
	 *
	 * @param s
	 *            string
	 */
	public void setTopPagePath(final String s) {
		this.topPagePath = s;
	}
	/**
	 * プロパティ値：menupath項目 設定処理.
	 *
	 * @param s
	 *            string
	 */
	public void setMenuPath(final String s) {
		this.menuPath = s;
	}
	/**
	 * プロパティ値：loginurl項目 設定処理.
	 *
	 * @param s
	 *            string
	 */
	public void setLoginUrl(final String s) {
		this.loginUrl = s;
	}
	/**
	 * プロパティ値：deletelist項目 設定処理.
	 *
	 * @param s
	 *            string
	 */
	public void setDeleteList(final String s) {
		this.deleteList = s;
	}
	/**
	 * プロパティ値：packageFileName項目 設定処理.
	 *
	 * @param s
	 *            string
	 */
	public void setPackageFileName(final String s) {
		this.packageFileName = s;
	}
	/**
	 * プロパティ値：applicationVersion項目 設定処理.
	 *
	 * @param s
	 *            string
	 */
	public void setApplicationVersion(final String s) {
		this.applicationVersion = s;
	}
	/**
	 * プロパティ値：launchType項目 設定処理.
	 *
	 * @param s
	 *            string
	 */
	public void setLaunchType(final String s) {
		this.launchType = s;
	}
	/**
	 * プロパティ値：devPackageFile項目 設定処理.
	 *
	 * @param s
	 *            string
	 */
	public void setDevPackageFile(final String s) {
		this.devPackageFile = s;
	}
	/**
	 * プロパティ値：appCodeFile項目 設定処理.
	 *
	 * @param s
	 *            string
	 */
	public void setAppCodeFile(final String s) {
		this.appCodeFile = s;
	}
	/**
	 * プロパティ値：availableDays項目 設定処理.
	 *
	 * @param s
	 *            string
	 */
	public void setAvailableDays(final String s) {
		this.availableDays = s;
	}
	/**
	 * プロパティ値：trialCount項目 設定処理.
	 *
	 * @param s
	 *            string
	 */
	public void setTrialCount(final String s) {
		this.trialCount = s;
	}
	/**
	 * プロパティ値：activationRequired項目 設定処理.
	 *
	 * @param s
	 *            string
	 */
	public void setActivationRequired(final String s) {
		this.activationRequired = s;
	}

	/**
	 * コンストラクタ.
	 */
	public PropertiesValidator() {
		// One checker serves all required-field checks and the package check.
		this.checker = new PropertiesChecker();
	}
	/**
	 * 全項目妥当性検証.
	 *
	 * @return msg
	 */
	protected String validateAll() {
		// Returns the first error found, or null when every check passes.
		String msg = null;

		// 必須項目の値チェック
		msg = this.checkRequiredProperties();
		// deleteListの値チェック
		if (msg == null) {
			// The delete list is checked only after all required fields pass.
			msg = this.checkDeleteList();
		}

		// この時点でエラーがなければパッケージ検証のエラーコードを確認
		if (msg == null) {
			// errorCode is only set by checkPackage, so its result counts here only after that has
			// run; 0 means no error.
			if (this.errorCode != 0) {
				msg = this.checker.getErrorMessage(this.errorCode);
			}
		}

		return msg;
	}

	/**
	 * 必須項目の値チェック.
	 *
	 * @return msg
	 */
	private String checkRequiredProperties() {
		// Checks stop at the first failing key, so this order decides which message the user sees.
		String msg = null;

		if (msg == null) {
			msg = this.checkProperty("loginurl", this.loginUrl);
		}

		if (msg == null) {
			msg = this.checkProperty("menupath", this.menuPath);
		}

		if (msg == null) {
			msg = this.checkProperty("contextpath", this.contextPath);
		}

		if (msg == null) {
			msg = this.checkProperty("toppagepath", this.topPagePath);
		}

		if (msg == null) {
			msg = this.checkProperty("packageFileName", this.packageFileName);
		}

		if (msg == null) {
			msg = this.checkProperty(
					"applicationVersion", this.applicationVersion);
		}

		if (msg == null) {
			msg = this.checkProperty("availableDays", this.availableDays);
		}

		if (msg == null) {
			msg = this.checkProperty("trialCount", this.trialCount);
		}
		
		if (msg == null) {
			msg = this.checkProperty(
					"activationRequired", this.activationRequired);
		}

		if (msg == null) {
			msg = this.checkProperty("launchType", this.launchType);
		}
		
		if (msg == null) {
			msg = this.checkProperty("appcodefile", this.appCodeFile);
		}
		
		if (msg == null) {
			msg = this.checkProperty("devpkgfile", this.devPackageFile);
		}

		return msg;
	}
	/**
	 * deleteList項目の値チェック.
	 *
	 * @return msg
	 */
	private String checkDeleteList() {
		String msg = null;
		String value = this.deleteList;

		// A separate checker instance is used here; unlike checkProperty, the message is taken
		// even for result 0.
		PropertiesChecker checker1 = new PropertiesChecker();
		int result =
			checker1.isCorrectProperty("deletelist", value);

		msg = checker1.getErrorMessage(result);

		return msg;
	}
	/**
	 * プロパティ値：各項目の妥当性検証 共通処理.
	 *
	 * @param key
	 *            key of properties
	 * @param value
	 *            value of properties
	 * @return null: OK以外：NG
	 */
	protected String checkProperty(final String key, final String value) {
		String msg;

		int result =
			this.checker.isCorrectProperty(key, value);

		// Result 0 means the value is valid.
		if (result == 0) {
			msg = null;
		} else {
			msg = this.checker.getErrorMessage(result);
		}

		return msg;
	}
	/**
	 * パッケージの妥当性検証.
	 * 開発パッケージ、アプリケーションコードをチェックする
	 * @return null : OK、以外はエラーメッセージ
	 */
	public String checkPackage() {
		String msg = null;

		String devPkgFileName = this.devPackageFile;
		String appCodeName = this.appCodeFile;

		// The code is stored so a later validateAll reports the same package error.
		this.errorCode =
			this.checker.isVerifiedPackage(devPkgFileName, appCodeName);

		if (this.errorCode == 0) {
			msg = null;
		} else {
			msg = this.checker.getErrorMessage(this.errorCode);
		}
		return msg;
	}
}
