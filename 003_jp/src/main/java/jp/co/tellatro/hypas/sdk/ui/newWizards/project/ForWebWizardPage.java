/*
 * Single wizard page whose constructor sets its name, title and description from Messages. Its
 * createControl builds a composite holding one text label under a default GridLayout, and the page
 * is complete as soon as its controls exist.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.project;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * プロジェクト新規作成ウィザードにおける、テンプレート用新規ページクラス。<br>
 *
 */
public class ForWebWizardPage extends WizardPage {
	private Composite container = null;

	public static final String TITLE = Messages.ForWebWizardPage_0; //$NON-NLS-1$
	public static final String DESCRIPTION = Messages.ForWebWizardPage_1; //$NON-NLS-1$
	public static final String LABEL_TEXT = Messages.ForWebWizardPage_2; //$NON-NLS-1$

	private Label label = null;

	/**
	 * コンストラクタ。<br>
	 * <p>
	 * タイトル、ページ説明を設定
	 * </p>
	 */
	protected ForWebWizardPage() {
		super(Messages.ForWebWizardPage_3); //$NON-NLS-1$

		// ページ表示タイトルおよびページ説明を設定
		setTitle(TITLE);
		setDescription(DESCRIPTION);
	}

	/* (non-Javadoc)
	 * compositeの作成を実行する
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		container = new Composite(parent, SWT.NONE);

		// addLabel puts the label into container, so the composite must be created before this
		// call.
		addLabel();

		// setControl must receive the composite, or the wizard dialog has no control to show for
		// this page.
		setControl(container);
		setPageComplete(true);
	}

	/**
	 * ラベルとレイアウトの作成を実行する。
	 */
	private void addLabel(){
		GridLayout layout = new GridLayout();

		label = new Label(container, SWT.NONE);
		label.setText(LABEL_TEXT);

		container.setLayout(layout);
	}

}
