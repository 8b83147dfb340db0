/*
 * New-project wizard with three pages: project name and location, package name and library path,
 * and template selection. addPages first checks the trial status; when it is not confirmed, it
 * starts the trial check and adds no pages. performFinish reads the chosen template's type and
 * copies the page inputs into package-visible fields wrapped by a WizardProjectProvider. It then
 * runs the PDE project creation, then ProjectCreationRunnable, then the library and build
 * settings. ProjectCreationRunnable and WizardProjectProvider read and write these fields
 * directly, so the order of steps in performFinish matters.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.project;

import jp.co.tellatro.hypas.core.resources.IHyPASProjectProvider;
import jp.co.tellatro.hypas.sdk.Activator;
import jp.co.tellatro.hypas.sdk.ui.editor.TrialChecker;
import jp.co.tellatro.hypas.sdk.util.LibraryApplyProperties;
import jp.co.tellatro.hypas.sdk.util.TrialStatus;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.pde.internal.core.util.IdUtil;
import org.eclipse.pde.internal.ui.wizards.plugin.NewProjectCreationOperation;
import org.eclipse.pde.internal.ui.wizards.plugin.PluginFieldData;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/**
 * プロジェクト新規作成ウィザードクラス。<br>
 * システム標準の「新規プロジェクト作成」において、テンプレート選択オプション用に必要最低限の機能のみを追加したもの。
 *
 */
public class ProjectCreationWizard extends Wizard implements INewWizard {
	private String windowTitle = Messages.ProjectCreationWizard_0; //$NON-NLS-1$

	private String PAGE_IMAGE_PATH = "icons/hypas_new_project_large.png"; //$NON-NLS-1$
	/**
	 * The descriptor is loaded when the wizard is constructed; if it is null, addPages leaves the
	 * default page image unchanged.
	 */
	private ImageDescriptor pageImage = Activator.loadImageDescriptor(PAGE_IMAGE_PATH);

	private String pageTitle = ProjectNameWizardPage.PAGE_HINT;
	private String pageDescription = ProjectNameWizardPage.PAGE_WARNING;

	private String pdePageTitle = PackageNamePage.pageTitle;
	private String pdePageDescription = PackageNamePage.pageDescription;

	/**
	 * This is passed to the package page in addPages; setActivatorClassName ignores null or empty
	 * values and keeps this default.
	 */
	private String activatorClassName = "HyPASActivator"; //$NON-NLS-1$

	private static WizardNewProjectCreationPage projectPage;
	private PackageNamePage pluginPage;
	private TemplateSelectionPage templatePage;

	// プロジェクト情報プロバイダ
	IHyPASProjectProvider provider = null;

	// ProjectCreationWizard からセットを受ける情報
	String projectName = null;
	/**
	 * These fields stay null until captureSelections runs in performFinish.
	 */
	IProject projectHandle = null;
	IPath locationPath = null;
	String activatorName = null;
	String j2mePath = null;
	/**
	 * Written by ProjectCreationRunnable on its worker thread, and checked by performFinish in its
	 * finally block.
	 */
	boolean succeeded = false;

	/**
	 * Stays 0 when no AbstractWizardNode is selected; otherwise it holds the node's getPageStyle
	 * value.
	 */
	int templateType = 0;

	/**
	 * コンストラクタ。<br>
	 */
	public ProjectCreationWizard() {
	}

	/**
	 * プロジェクト作成ウィザードの初期化を行う。<br>
	 *
	 * @param workbench
	 * @param selection
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	/**
	 * プロジェクト作成ウィザードページを登録する。<br>
	 */
	@Override
	public void addPages() {

		// 本製品の動作権保持状態を確認
		TrialStatus status = new TrialStatus();
		// When the status is not confirmed, the wizard gets no pages and its window title stays
		// unset.
		if(!status.confirm()){
			TrialChecker checker = new TrialChecker();
			checker.startCheck();
			return;
		}

		// ウィザードタイトルの表示
		setWindowTitle(windowTitle);

		// プロジェクト名を入力するページ
		projectPage = new ProjectNameWizardPage("projectCreationPage"); //$NON-NLS-1$
		projectPage.setTitle(pageTitle);
		projectPage.setDescription(pageDescription);
		if (pageImage != null) {
			setDefaultPageImageDescriptor(pageImage);
		}
		// The page starts incomplete, so Next and Finish wait until
		// ProjectNameWizardPage.validatePage accepts the name.
		projectPage.setPageComplete(false);

		// JME.jarのパスを入力するページ
		pluginPage = new PackageNamePage("pePageName"); //$NON-NLS-1$
		pluginPage.setTitle(pdePageTitle);
		pluginPage.setDescription(pdePageDescription);
		pluginPage.setActivatorClassName(activatorClassName);

		// テンプレートの選択ページ
		templatePage = new TemplateSelectionPage(Messages.ProjectCreationWizard_4);

		// ページの登録
		addPage(projectPage);
		// ProjectNameWizardPage.setVisible casts the page after it to PackageNamePage, so
		// pluginPage must stay second.
		addPage(pluginPage);
		addPage(templatePage);
	}

	/**
	 * プロジェクト作成ウィザードの「完了」ボタンが押下されたときの処理。<br>
	 * 終了処理
	 */
	public boolean performFinish() {

		try{
			// テンプレートタイプ
			templateType = getTemplateType( templatePage.getSelectedNode() );

			// GUI画面から入力されたパラメータを取得
			captureSelections();

			// 終了処理の実行
			PluginFieldData data = createPluginFieldData(projectName);
			// fork false runs the PDE operation in the UI thread, and cancelable true allows
			// cancelling. It must finish before ProjectCreationRunnable works on the project.
			getContainer().run(false, true, new NewProjectCreationOperation(data, provider, null));

			// イメージ、マニフェスト、プロパティ等を作成する処理
			ProjectCreationRunnable runnable = new ProjectCreationRunnable(this);
			// fork true runs the steps off the UI thread with no cancel button; run returns only
			// after the runnable has ended.
			new ProgressMonitorDialog(getShell()).run(true, false, runnable);

			// プロジェクト全体に関わる設定を行う処理
			applyProjectSettings();

			configureBuildSettings();
		}catch(Exception e){
			e.printStackTrace();
			succeeded = false;
		}finally{
			// The catch sets succeeded to false, and only the runnable sets it to true. So any
			// exception in the try, or a failed runnable, leads to the error dialog.
			if(!succeeded){
				MessageDialog.openError(
						getShell(),
						Messages.ProjectCreationWizard_2,
						Messages.ProjectCreationWizard_3);
			}
		}

		// Always returns true, so the wizard closes even after the error dialog.
		return true;
	}


	/**
	 * プロジェクト名から PDE プラグイン作成用のフィールドデータを生成する。
	 *
	 * @param projectName
	 * @return プラグインのフィールドデータ
	 */
	private PluginFieldData createPluginFieldData(String projectName) {

		// provider must already be set, because classname comes from the package-page value
		// captured into activatorName. For a project named Sample, the plugin name becomes Sample
		// Application.
		String id = IdUtil.getValidId(projectName);
		String classname = provider.getActivatorName();
		String name = projectName + " Application"; //$NON-NLS-1$

		PluginFieldData data = new PluginFieldData();
		data.setId(id);
		data.setClassname(classname);
		data.setName(name);

		data.setSimple(false);
		data.setSourceFolderName("src"); //$NON-NLS-1$
		data.setOutputFolderName("bin"); //$NON-NLS-1$
		data.setLegacy(false);
		data.setTargetVersion("3.4"); //$NON-NLS-1$
		data.setHasBundleStructure(true);
		data.setOSGiFramework(null);
		data.setDoGenerateClass(false);
		data.setProvider(""); //$NON-NLS-1$
		data.setVersion("1.0.0"); //$NON-NLS-1$

		return data;
	}


	/**
	 * 選択されたウィザードノードからテンプレート種別を取得する。
	 *
	 * @param node
	 * @return テンプレート種別（未選択時は 0）
	 */
	private int getTemplateType(IWizardNode node) {
		int result = 0;

		// No node, as when the template checkbox has been cleared, gives type 0; a node of any
		// other type also gives 0.
		if(node == null){
			return result;
		}

		if(node instanceof AbstractWizardNode){
			AbstractWizardNode wizardNode = (AbstractWizardNode)node;
			result = wizardNode.getPageStyle();
		}

		return result;
	}

	/**
	 * プロジェクト作成ウィザードページに設定された情報を退避する。<br>
	 */
	public void captureSelections() {
		projectName = projectPage.getProjectName();
		projectHandle = projectPage.getProjectHandle();

		locationPath = projectPage.getLocationPath();
		activatorName = pluginPage.getPackageName();

		// firstLocation
		j2mePath = pluginPage.getFirstLocation();

		// Built after the fields are filled; it holds the wizard itself and reads the fields on
		// each call.
		provider = new WizardProjectProvider(this);
	}

	/**
	 * プロジェクト全体に関わる設定を行う。<br>
	 * 具体的には JME ライブラリの適用設定を実施。
	 *
	 */
	public void applyProjectSettings() {
		LibraryApplyProperties libraryApplyProps = new LibraryApplyProperties(projectHandle);
		boolean apply = false;
		// A non-empty path turns library application on. Null or empty turns it off and is
		// replaced by an empty string, so setLibraryApply never receives null.
		if ((j2mePath != null) && (j2mePath.length() > 0)) {
			apply = true;
		}else{
			j2mePath = ""; //$NON-NLS-1$
		}
		try {
			libraryApplyProps.setLibraryApply(apply, j2mePath);
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Workspace や JRE などの設定を行う。<br>
	 *
	 */
	public void configureBuildSettings() {

		JdtPreferencesConfigurer jdtConf = new JdtPreferencesConfigurer();
		jdtConf.configure();

		WorkspacePreferences prefs = new WorkspacePreferences();
		// Passes true for the description.autobuilding key after the JDT settings have been
		// written.
		prefs.setBooleanPreference("description.autobuilding",  true); //$NON-NLS-1$
	}

	/**
	 * The setters below take effect only when called before addPages, which is where these fields
	 * are read.
	 */
	public void setPageImage(ImageDescriptor pageImage) {
		this.pageImage = pageImage;
	}

	public void setWindowTitleText(String windowTitle) {
		this.windowTitle = windowTitle;
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}
	public void setPageDescription(String pageDescription) {
		this.pageDescription = pageDescription;
	}
	public void setPdePageTitle(String pdePageTitle) {
		this.pdePageTitle = pdePageTitle;
	}
	public void setPdePageDescription(String pdePageDescription) {
		this.pdePageDescription = pdePageDescription;
	}
	public void setActivatorClassName(String activatorClassName) {
		if(activatorClassName == null || activatorClassName.length()<=0){
			return;
		}
		this.activatorClassName = activatorClassName;
	}
}
