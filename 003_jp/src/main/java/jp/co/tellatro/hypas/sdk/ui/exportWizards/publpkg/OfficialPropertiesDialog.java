/*
 * Official-package properties dialog that reuses the base editor and adds one check on the two
 * package file fields.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.publpkg;

import jp.co.tellatro.hypas.sdk.ui.editor.PropertiesEditorDialog;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.swt.widgets.Shell;

/**
 * ・トップページ<br>
 * ・ログインURL<br>
 * ・メニューファイル配置場所<br>
 * ・パッケージファイル名<br>
 * ・アプリケーションバージョン<br>
 * ・起動タイプ<br>
 * ・アプリケーションコードファイル<br>
 * <p>
 * 公式パッケージ作成プロパティ設定画面
 */
public class OfficialPropertiesDialog extends PropertiesEditorDialog {

	public OfficialPropertiesDialog(Shell parentShell) {
		super(parentShell);
		super.titleText = Messages.ApplicationPropertiesEditorOfficialDialog_0;
		super.messageText = Messages.ApplicationPropertiesEditorOfficialDialog_1;
	}

	/**
	 * プロパティの入力情報の正当性を検証する
	 *
	 * @return 入力情報が正しい場合にはnull、正しくない場合にはエラーメッセージを返す。
	 */
	@Override
	public String validateAll() {
		String superErrorMessage = super.validateAll();

		String errorMessage = null;
		String devpkg = super.getDevPkgFile();
		String acf = super.getAppCodeFile();
		// When both files are empty, the extra message replaces the base result. If either one is
		// filled, the base result comes back unchanged, even when it is an error.
		if (devpkg.length() <= 0 && acf.length() <= 0) {
			errorMessage = Messages.ApplicationPropertiesEditorOfficialDialog_2;
		}
		if (errorMessage != null) {
			return errorMessage;
		}

		return superErrorMessage;
	}
}
