/*
 * Project-name page that adds three checks to the standard validation. It rejects a
 * case-insensitive clash with existing workspace projects, checks the location path, and checks
 * the lowercased name as a package name. The first error found is shown as an error message and
 * makes the page invalid. Showing the page also marks the next page incomplete and revalidates.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.project;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/**
 * プロジェクト新規作成ウィザードの1ページ目に相当するページクラス。<br>
 * プロジェクト名を入力する。
 *
 */
public class ProjectNameWizardPage extends WizardNewProjectCreationPage {
	// "プロジェクト名" ページ
	public static final String PAGE_HINT = Messages.ProjectCreationPage_0; //$NON-NLS-1$
	public static final String PAGE_WARNING = Messages.ProjectCreationPage_1; //$NON-NLS-1$

	private final String EMPTY_NAME_MESSAGE = Messages.ProjectCreationPage_2; //$NON-NLS-1$
	private final String DUPLICATE_NAME_MESSAGE = Messages.ProjectCreationPage_3;  //$NON-NLS-1$

	/**
	 * コンストラクタ<br>
	 *
	 * @param pageName
	 */
	public ProjectNameWizardPage(String pageName) {
		super(pageName);
	}

	/**
	 * 標準の検証に加え、プロジェクト名と保存先パスを検証する。
	 */
	@Override
	protected boolean validatePage() {
		boolean superResult = super.validatePage();
		// The standard checks run first; when they fail, the extra checks are skipped and their
		// message is not shown.
		if(superResult == false){
			return superResult;
		}

		String error = findNameError();
		if(error != null){
			setMessage(error, WizardPage.ERROR);
			return false;
		}else{
			return true;
		}
	}

	/**
	 * ページ訪問時には次ページを訪問不可状態とする。
	 */
	@Override
	public void setVisible(boolean visible) {
		if(visible) {
			// Assumes the next page is a PackageNamePage, as ProjectCreationWizard adds that page
			// second.
			PackageNamePage nextPage = (PackageNamePage)((ProjectCreationWizard)getWizard()).getNextPage(this);
			nextPage.setPageComplete(false);
			validatePage();
		}
		super.setVisible(visible);
	}

	/**
	 * プロジェクトの入力内容をチェックする。
	 *
	 * @return エラーメッセージ
	 */
	private String findNameError() {
		// 1) プロジェクト名のチェック
		String projectName = getProjectName().toLowerCase();
		// Names are compared in lowercase, so MyApp clashes with an existing project named myapp.
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();

		for (int i = 0; i < projects.length; i++) {
			// 既存プロジェクト名と重複の場合はエラー
			if ( projectName.equals(projects[i].getName().toLowerCase()) ) {
				return DUPLICATE_NAME_MESSAGE;
			}
		}

		// 2) プロジェクト保存先パスのチェック
		String path = getLocationPath().toString();
		ProjectNameChecker checker = new ProjectNameChecker();
		// The location path string is given to the checker's project-name check; a result above 0
		// means an error.
		checker.setProjectName(path);
		if (checker.checkProjectName() > 0) {
			return checker.getErrorMessage();
		}

		// 3) パッケージ名のチェック
		if(projectName.length() > 0){
			// A non-empty name such as MyApp is checked as the package name myapp; an empty name
			// skips the checker and returns the empty-name message.
			checker = new ProjectNameChecker();
			checker.setPackageName(projectName);

			if (checker.checkPackageName() > 0) {
				return checker.getErrorMessage();
			}else {
				return null;
			}
		}else{
			return EMPTY_NAME_MESSAGE;
		}

	}
}
