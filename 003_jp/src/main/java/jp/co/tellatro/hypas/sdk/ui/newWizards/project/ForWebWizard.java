/*
 * Wizard node that, on its first addPages, sets the window title and adds one ForWebWizardPage
 * already marked complete. getPageStyle reports 1, and ProjectCreationWizard.getTemplateType reads
 * that value as the template type when an AbstractWizardNode is the selected node.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.project;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

/**
 * プロジェクト新規作成ウィザードにおける、テンプレート用ウィザードクラス。<br>
 *
 */
public class ForWebWizard extends AbstractWizardNode {
	private final String title = Messages.ForWebWizard_0; //$NON-NLS-1$
	public static final String WIZARD_TITLE = Messages.ForWebWizard_1; //$NON-NLS-1$
	public static final String WIZARD_DESCRIPTION = Messages.ForWebWizard_2; //$NON-NLS-1$

	ForWebWizardPage page = null;

	public ForWebWizard() {
	}

	@Override
	public void addPages() {
		setWindowTitle(title);
		// The null check keeps repeated addPages calls from creating and adding a second page.
		if (page == null) {
			page = new ForWebWizardPage();
			page.setPageComplete(true);
			addPage(page);
		}
	}


	/* (non-Javadoc)
	 * ページスタイル 1 を返す
	 * @see jp.co.tellatro.hypas.sdk.ui.newWizards.project.AbstractWizardNode#getPageStyle()
	 */
	@Override
	public int getPageStyle() {
		return 1;
	}

}
