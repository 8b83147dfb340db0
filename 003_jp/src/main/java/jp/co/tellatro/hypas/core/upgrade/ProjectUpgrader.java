/*
 * Brings older SDK projects in the workspace up to the current layout in fixed steps, keyed by the
 * SDK version read and written through DotProjectEditor. upgradeProjects visits each open project
 * that has a .project file and runs the steps for 1.4.30, 1.4.40, 1.4.50 and 1.4.71 in that order.
 * A step acts only when the project has one of two SDK builders and its version is in the step's
 * range, and then it records the new version. The steps rewrite MapService imports and the urlmap
 * package through the JDT model, store common.properties again, add the facet nature, copy
 * resources and reset the classpath. A rebuild follows when any step returns true.
 */
package jp.co.tellatro.hypas.core.upgrade;

import java.io.File;
import java.util.Properties;

import jp.co.tellatro.hypas.core.resources.ClasspathEntryEditor;
import jp.co.tellatro.hypas.core.resources.CommonProperties;
import jp.co.tellatro.hypas.core.resources.DotProjectEditor;
import jp.co.tellatro.hypas.core.resources.builders.ProjectBuilder;
import jp.co.tellatro.hypas.core.util.ProjectResourceCreator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.Version;

/**
 * プロジェクトをアップグレードするクラス
 */
public class ProjectUpgrader {
	/**
	 * 旧プロジェクトURLMAPパッケージ内のクラス名
	 */
	private final String oldMapServiceClassName = "jp.co.tellatro.hypass.sdk.urlmap.MapService";
	/**
	 * 新プロジェクトURLMAPパッケージ内のクラス名
	 */
	private final String newMapServiceClassName = "jp.co.tellatro.hypas.sdk.urlmap.MapService";
	/**
	 * 旧プロジェクトURLMAPパッケージ内のクラス名(略称)
	 */
	private final String oldMapServiceShortName = "jsp.urlmap.MapService";
	/**
	 * 旧プロジェクトURLMAPパッケージ名(正式名称)
	 */
	private final String oldUrlMapPackage = "jp.co.tellatro.hypass.sdk.urlmap";
	/**
	 * 新プロジェクトURLMAPパッケージ名(正式名称)
	 */
	private final String newUrlMapPackage = "jp.co.tellatro.hypas.sdk.urlmap";

	/**
	 * URLMAPパッケージ名(ディレクトリ指定用略称)
	 */
	private final String urlMapPackageShortName = "jsp.urlmap";
	
	/**
	 * コンストラクタ
	 */
	public ProjectUpgrader() {
	}
	
	/**
	 * ワークスペース中のプロジェクトに対して、必要に応じてアップグレードを行う
	 */
	public void upgradeProjects() {
		final IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for(int i = 0; i < projects.length; i++) {
			// Projects that have no .project file, or that are closed, are skipped.
			if(!projects[i].getFile(".project").exists())	{
				continue;
			}

			if(!projects[i].isOpen()) {
				continue;
			}
			
			// All four steps run in ascending order because each check compares against the
			// version an earlier step writes: an empty version moves to 1.4.30, then 1.4.40,
			// 1.4.50 and 1.4.71.
			boolean upgraded1430 = upgradeTo1430(projects[i]);
			boolean upgraded1440 = upgradeTo1440(projects[i]);
			boolean upgraded1450 = upgradeTo1450(projects[i]);
			boolean upgraded1471 = upgradeTo1471(projects[i]);
			// upgradeTo1450 and upgradeTo1471 return true for success as well as for a change, so
			// the build runs whenever either of them finishes without error.
			if(upgraded1430 || upgraded1440 || upgraded1450 || upgraded1471) {
				ProjectBuilder pb = new ProjectBuilder();
				pb.build(projects[i]);
			}
		}
	}
	
	/**
	 * バージョン1.4.30にアップグレードする <br>
	 * @param proj
	 * @return true:アップグレード有, false:アップグレード無
	 */
	private boolean upgradeTo1430(IProject proj) {
		boolean isUpgraded = false;
		DotProjectEditor editor = new DotProjectEditor(proj);
		if(editor.ProjectBuilderExist("jp.co.tellatro.hypas.sdk.AplBuilder") || editor.ProjectBuilderExist("jp.co.tellatro.sdk.KSFapplication.AplBuilder")) {
			//SDKバージョンが空の場合
			String sdkVersion = editor.getVersion();
			// Only an empty version starts this step; a null version skips it.
			if(sdkVersion != null && sdkVersion.length() == 0) {
				
				//MapService、旧フォームで作成したUrlmapクラスのimport文を修正する
				replaceImports(proj, oldMapServiceClassName, oldMapServiceShortName);

				//UrlMapパッケージ名をリネームする
				renameUrlMapPackage(proj, oldUrlMapPackage, urlMapPackageShortName);
				
				//common.propertiesのtoppagepathを同期する。
				syncTopPagePath(proj);
				
				//SDKバージョンを1.4.30にアップグレード
				try {
					editor.setSpecifiedVersion("1.4.30");
				} catch (CoreException e) {
					e.printStackTrace();
					// If the version cannot be written, the step reports false.
					return false;
				}
				isUpgraded = true;
			}
		}
		return isUpgraded;
	}
	
	/**
	 * バージョン1.4.40にアップグレードする<br>
	 * @param proj
	 * @return true:アップグレード有, false:アップグレード無
	 */
	private boolean upgradeTo1440(IProject proj) {
		boolean isUpgraded = false;
		DotProjectEditor editor = new DotProjectEditor(proj);
		if(editor.ProjectBuilderExist("jp.co.tellatro.hypas.sdk.AplBuilder") || editor.ProjectBuilderExist("jp.co.tellatro.sdk.KSFapplication.AplBuilder")) {
			//SDKバージョンが1.4.40未満の場合
			String sdkVersion = editor.getVersion();
			if(sdkVersion == null) {
				return isUpgraded;
			}
			Version version = new Version(sdkVersion);
			
			// Each part is compared on its own: 1.4.30 passes because 30 < 40, while 1.4.40 and
			// 1.4.50 do not.
			if(version.getMajor() <= 1  && version.getMinor() <= 4 && version.getMicro() < 40) {
				//MapService、旧フォームで作成したUrlmapクラスのimport文を修正する
				replaceImports(proj, newMapServiceClassName, oldMapServiceShortName);

				//UrlMapパッケージ名をリネームする
				renameUrlMapPackage(proj, newUrlMapPackage, urlMapPackageShortName);
				//SDKバージョンを1.4.40にアップグレード
				try {
					editor.setSpecifiedVersion("1.4.40");
				} catch (CoreException e) {
					// A failed version write is only printed, and the step still reports true.
					e.printStackTrace();
				}
				isUpgraded = true;
			}
		}
		return isUpgraded;
	}
	
	/**
	 * バージョン1.4.50にアップグレードする<br>
	 * common.propertiesを保存し直す<br>
	 * @param proj
	 * @return true:正常終了, false:エラー
	 */	
	private boolean upgradeTo1450(IProject proj){
		DotProjectEditor editor = new DotProjectEditor(proj);
		if(editor.ProjectBuilderExist("jp.co.tellatro.hypas.sdk.AplBuilder") || editor.ProjectBuilderExist("jp.co.tellatro.sdk.KSFapplication.AplBuilder")) {
			//SDKバージョンが1.4.50未満の場合
			String sdkVersion = editor.getVersion();
			if(sdkVersion == null) {
				// A null version counts as success with nothing done.
				return true;
			}
			Version version = new Version(sdkVersion);
			
			if(version.getMajor() <= 1  && version.getMinor() <= 4 && version.getMicro() < 50) {
				CommonProperties commonProp = new CommonProperties(proj);
				// Loading and storing again rewrites common.properties through CommonProperties
				// without changing any value here.
				commonProp.load();
				commonProp.store();
				//SDKバージョンを1.4.50にアップグレード
				try {
					editor.setSpecifiedVersion("1.4.50");
				} catch (CoreException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		
		return true;
		
	}

	/**
	 * Upgrades projects at 1.4.70 or below: it adds the facet nature, copies the kind-0 resources,
	 * resets the classpath and records 1.4.71. The first exception returns false and leaves the
	 * version unchanged, so the project matches this check again on the next run.
	 */
	private boolean upgradeTo1471(IProject project){
		DotProjectEditor editor = new DotProjectEditor(project);
		if(editor.ProjectBuilderExist("jp.co.tellatro.hypas.sdk.AplBuilder") || editor.ProjectBuilderExist("jp.co.tellatro.sdk.KSFapplication.AplBuilder")) {
			//SDKバージョンが1.4.70以下の場合
			String sdkVersion = editor.getVersion();
			if(sdkVersion == null) {
				return true;
			}
			Version version = new Version(sdkVersion);

			// Uses <= 70, so 1.4.70 is included and 1.4.71 is excluded.
			if(version.getMajor() <= 1  && version.getMinor() <= 4 && version.getMicro() <= 70) {
				// ファセットのネーチャーを設定
				try {
					DotProjectEditor projectEditor = new DotProjectEditor(project);
					projectEditor.setProjectNature("org.eclipse.wst.common.project.facet.core.nature");
				}
				catch (Exception e) {
					e.printStackTrace();
					return false;
				}

				// プロジェクトのリソースを更新
				ProjectResourceCreator resourceManager = new ProjectResourceCreator(project);
				try {
					resourceManager.copyResourcesByKind(0);
				}
				catch (Exception e) {
					e.printStackTrace();
					return false;
				}

				ClasspathEntryEditor classpathEditor = new ClasspathEntryEditor(project);
				try {
					classpathEditor.setClasspathEntry();
				}
				catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				try {
					editor.setSpecifiedVersion("1.4.71");
				} catch (CoreException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * .javaソースのimport文を置換えする
	 * @param proj プロジェクト
	 * @param oldName 旧名称
	 * @param newName 新名称
	 */
	private void replaceImports(IProject proj, String oldName, String newName) {
		try{
			IJavaProject javaPrj = JavaCore.create(proj);
			IPackageFragment[] packages = javaPrj.getPackageFragments();
			for(int i = 0; i < packages.length; i++) {
				IPackageFragment thePackage = packages[i];
				// Only source fragments are edited; binary fragments are skipped.
				if(thePackage.getKind() == IPackageFragmentRoot.K_SOURCE) {
					ICompilationUnit[] habtatuses = thePackage.getCompilationUnits();
					for(int j = 0; j < habtatuses.length; j++){
						// getImport only returns a handle; exists tells whether the unit really
						// imports oldName, and only then is that import swapped for newName.
						IImportDeclaration id =  habtatuses[j].getImport(oldName);
						if(id.exists()) {
							id.delete(true, null);
							habtatuses[j].createImport(newName, null, null);
						}
					}
				}
			}
		} catch(CoreException e) {
			// The first CoreException ends the whole loop, so later units stay unchanged.
			e.printStackTrace();
		}
	}
	
	/**
	 * UrlMapServiceパッケージを旧パッケージから新パッケージに移動する<br>
	 * @param proj プロジェクト
	 * @param oldName 旧パッケージ名
	 * @param newName 新パッケージ名
	 */
	private void renameUrlMapPackage(IProject proj, String oldName, String newName) {
		try{
			IJavaProject javaPrj = JavaCore.create(proj);
			IPackageFragment[] packages = javaPrj.getPackageFragments();
			for(int i = 0; i < packages.length; i++) {
				IPackageFragment thePackage = packages[i];
				if(thePackage.getKind() == IPackageFragmentRoot.K_SOURCE &&
				   thePackage.getElementName().equals(oldName)){
					//jsp.urlmap.MapServiceが存在する場合削除する
					String fileSplitter = File.separator;
					// With '/' as the separator this is src/jsp/urlmap/MapService.java, the
					// MapService in the target package.
					String mapServicePath = "src" + fileSplitter + urlMapPackageShortName.replace(".",fileSplitter) + fileSplitter + "MapService" + ".java";
					IFile mapService_old = proj.getFile(mapServicePath);
					if(mapService_old.exists()){
						// Removed before the rename, so the MapService from the renamed package is
						// the one left in jsp.urlmap.
						mapService_old.delete(true, null);
					}

					//MapServiceを削除した後、旧パッケージ名を新パッケージ名に変更する
					thePackage.rename(newName, true, null);
				}
			}
		} catch(CoreException e){
			e.printStackTrace();
		}
	}

	/**
	 * 「common.properties」,「common.properties」のtopPagePath項目を同期する。
	 * common.propertiesにあるtopurlのcontextPath以降をcommon.propertiesのtopPagePathに入れる。<br>
	 * @param proj プロジェクト
	 */
	private void syncTopPagePath(IProject proj) {

		try {
			
			String topUrl = null;
			// topurl is read with plain Properties from the common.properties file at the project
			// root, apart from CommonProperties.
			IFile iFile = proj.getFile("common.properties");
			if(iFile.exists()){
				//topurlを取得するためにcommon.propertiesをロードする
				Properties properties = new Properties();
				properties.load(iFile.getContents());// common.properties
				topUrl = properties.getProperty("topurl");
			}
			
			//Get top page path.
			CommonProperties comFile = new CommonProperties(proj);
			comFile.load();
			// An existing non-empty toppagepath is kept, and the file is only stored again.
			if (comFile.getProperty("toppagepath").length() != 0) {
				comFile.store();
				return;
			}
			
			if(topUrl != null){
				//commonProperties中のtopUrlからtoppagepathを抽出する。
				String contextPath = comFile.getProperty("contextpath");
				
				StringBuilder topPagePath = new StringBuilder();
				boolean startWithFlag1 = topUrl.startsWith(contextPath);
				boolean length2Flag = topUrl.length() > contextPath.length();
				// Both conditions must hold: with contextpath "/app", topurl "/app/top.jsp" gives
				// "/top.jsp", while "/app" or "/other/x" give an empty value.
				if(startWithFlag1 && length2Flag){
					topPagePath.append(topUrl.substring(contextPath.length(), topUrl.length()));
				}
				comFile.setProperty("toppagepath", topPagePath.toString());
				comFile.store();
				
			} else { //Common.properties中でtoppagepathの存在が保証されるようにする。
				// Without topurl, toppagepath is set to an empty value so that the key exists.
				comFile.setProperty("toppagepath", "");
				comFile.store();
			}
			
		} catch (Exception e) {
			// Any failure is only printed, and the calling step goes on to set the version.
			e.printStackTrace();
		}
		
	}
}
