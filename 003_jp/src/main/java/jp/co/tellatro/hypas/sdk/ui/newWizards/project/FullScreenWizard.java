/*
 * A full-screen project template that reuses its parent wizard and sets only its own window title
 * and the name and summary for the list.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.project;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

/**
 * 全画面アプリケーション用のプロジェクトテンプレート（Web用テンプレートのページを使う）。<br>
 */
public class FullScreenWizard extends ForWebWizard {
	/** テンプレート一覧に表示する名前 */
	public static final String wizardDescription = Messages.FullScreenWizard_1;
	/** テンプレートの説明 */
	public static final String wizardSummary = Messages.FullScreenWizard_2;

	public FullScreenWizard() {
		setWindowTitle(Messages.FullScreenWizard_0);
	}
}
