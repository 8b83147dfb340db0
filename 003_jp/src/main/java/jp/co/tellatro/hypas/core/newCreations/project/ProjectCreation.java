/*
 * Runs the separate steps of setting up a new project, and each public method hands one step to a
 * dedicated editor or generator for the provider's project. The provider supplies the project, the
 * activator name and the J2ME path; the type given to the constructor picks which resources
 * copyFiles adds. The caller decides the order. editActivator rewrites src/<package>/<class>.java
 * and fails if that file is not there yet, so it comes after copyFiles, which writes the Activator
 * file.
 */
package jp.co.tellatro.hypas.core.newCreations.project;

import jp.co.tellatro.hypas.core.model.MapServiceGenerator;
import jp.co.tellatro.hypas.core.resources.ClasspathEntryEditor;
import jp.co.tellatro.hypas.core.resources.CommonProperties;
import jp.co.tellatro.hypas.core.resources.DeleteLstEditor;
import jp.co.tellatro.hypas.core.resources.DotProjectEditor;
import jp.co.tellatro.hypas.core.resources.IHyPASProjectProvider;
import jp.co.tellatro.hypas.core.util.ManifestEditor;
import jp.co.tellatro.hypas.core.util.ProjectResourceCreator;
import jp.co.tellatro.hypas.core.util.common.CharactorConverter;

import org.eclipse.core.runtime.CoreException;

/**
 * プロジェクト生成のクラス
 */
public class ProjectCreation {

	/**
	 * プロジェクトプロバイダ
	 */
	private IHyPASProjectProvider projectProvider = null;

	/**
	 * プロジェクト種別
	 */
	private int projectType;

	/**
	 * コンストラクタ
	 * @param provider
	 */
	public ProjectCreation(IHyPASProjectProvider provider, int type) {
		projectProvider = provider;
		// Resource kind passed to copyResourcesByKind in copyFiles.
		this.projectType = type;
	}

	/**
	 * リソースのコピー
	 */
	public void copyFiles(){
		//フォルダ類作成(クラスパスに登録されているフォルダは後で作成)
		new FolderCreator(projectProvider.getProject()).execute();
		//ファイル(咥えこみ、共通)を書き込み
		ProjectResourceCreator fileManager = new ProjectResourceCreator(projectProvider.getProject());
		//Activatorを書き込み
		fileManager.createJavaFile(projectProvider.getActivatorName());
		//リソース作成
		fileManager.copyResourcesByKind(projectType);
	}

	/**
	 * MANIFESTファイルの変換処理
	 */
	public void editManifest(){
		new ManifestEditor(projectProvider.getProject()).edit(projectProvider.getActivatorName());
	}

	/**
	 * BUILD.PROPERTIES変換処理
	 */
	public void editBuildProperties(){
		new BuildPropEditor(projectProvider.getProject()).convertBuildProperties();
	}

	/**
	 * ACTIVATOR変換処理
	 */
	public void editActivator(){
		// The activator name may include a package; JavaEditor splits it at the last dot.
		new JavaEditor(projectProvider.getProject()).convertJava(projectProvider.getActivatorName());
	}


	/**
	 * CLASSPATH変換処理
	 */
	public void editClassPath() throws CoreException {
		//J2MEパスを取得
		String logoJ2MEPath = projectProvider.getJ2MEPath();
		//ClassPathの編集
		ClasspathEntryEditor newCreationsClassPath = new ClasspathEntryEditor(projectProvider.getProject());
		// The J2ME path is set first so it is in place when setClasspathEntry runs.
		newCreationsClassPath.setJ2MEPath(logoJ2MEPath);
		newCreationsClassPath.setClasspathEntry();
	}

	/**
	 * プロジェクトのネーチャーを設定する
	 */
	public void setNature() throws CoreException {
		DotProjectEditor projectEditor = new DotProjectEditor(projectProvider.getProject());
		// The SDK nature is added first, then the facet nature through a second editor on the same
		// project.
		projectEditor.setProjectNature("jp.co.tellatro.hypas.sdk.AplNature");
		projectEditor = new DotProjectEditor(projectProvider.getProject());
		projectEditor.setProjectNature("org.eclipse.wst.common.project.facet.core.nature");
	}

	/**
	 * テキストエンコードを設定する
	 */
	public void setTextEncoding(){
		// Sets UTF-8 as the project's default text encoding.
		PropertyResourceEditor.setTextEncoding(projectProvider.getProject(), "UTF-8");
	}

	/**
	 * MapServiceを作成する
	 */
	public void generateMapService(){
		new MapServiceGenerator().generate(projectProvider.getProject() );
	}

	/**
	 * common.properties作成
	 */
	public void createCommonProperties(){
		String projectName = projectProvider.getProject().getName();
		CharactorConverter converter = new CharactorConverter();
		projectName = converter.convertCharactorForProject(projectName, "_");
		// The context path is "/" followed by the converted project name; the other three defaults
		// are empty strings.
		String contextPath = "/" + projectName;
		String appCodeFile = "";
		String topPagePath = "";
		String loginUrl = "";
		
		//ファイルの取得、作成
		CommonProperties comProps = new CommonProperties(projectProvider.getProject());
		// Loaded before the four values are set, then written back by store.
		comProps.load();
		
		//デフォルト値の設定
		comProps.setProperty("appcodefile", appCodeFile);
		comProps.setProperty("contextpath", contextPath);
		comProps.setProperty("toppagepath", topPagePath);
		comProps.setProperty("loginurl", loginUrl);
		//common.properties書き込み
		comProps.store();
	}

	/**
	 * deletelst.txt作成
	 */
	public void createDeleteLst(){
		// The instance is discarded, so creating the file rests entirely on the constructor.
		new DeleteLstEditor(projectProvider.getProject());
	}

	/**
	 * プロジェクトのSDKバージョンを設定する
	 */
	public void setVersion(){
		new DotProjectEditor(projectProvider.getProject()).setSDKVersion();
	}
}
