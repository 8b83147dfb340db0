/*
 * Prepares the plugin when its bundle starts and tidies up when it stops, and holds constants
 * other code uses to name plugin IDs and the nature and builder classes. start first runs the base
 * start, then saves the singleton, then installs resources, records where they went in the static
 * installPath, and last upgrades existing projects. stop clears the singleton and, if workPath has
 * been set, deletes that directory. getDefault returns the saved instance, which is null before
 * start and after stop.
 */
package jp.co.tellatro.hypas.core;

import java.io.File;

import jp.co.tellatro.hypas.core.upgrade.ProjectUpgrader;
import jp.co.tellatro.hypas.core.util.FileCleaner;
import jp.co.tellatro.hypas.core.util.ResourceInstaller;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
	
	/** プラグインID */
	public static final String PLUGIN_ID = "jp.co.tellatro.hypas.core";
	/** SDKプロジェクトID */
	public static final String SDK_PLUGIN_ID = "jp.co.tellatro.hypas.sdk";

	public static final String KSF_APPLICATION_CLASS = "jp.co.tellatro.sdk.KSFapplication";
	/** Aplネーチャークラス */
	public static final String APL_NATURE_CLASS = "jp.co.tellatro.hypas.sdk.AplNature";
	public static final String APL_NATURE_QUALIFIED_CLASS = "jp.co.tellatro.sdk.KSFapplication.AplNature";
	
	/** Aplビルダークラス */
	public static final String APL_BUILDER_CLASS = "jp.co.tellatro.hypas.sdk.AplBuilder";
	public static final String APL_BUILDER_QUALIFIED_CLASS ="jp.co.tellatro.sdk.KSFapplication.AplBuilder";
	
	/** Activatorインスタンス */
	private static Activator instance;
	/** インストールパス */
	public static String installPath = "";
	/** システムワーク */
	public static String workPath = "";
	/** セパレータ */
	public static final String SEPARATOR = "/";

	public static final int MAX_RETRY = 8;

	public static final int MIN_RETRY = 5;
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The instance is saved before installing and upgrading, so any code those steps run that
		// calls getDefault already gets this plugin.
		instance = this;
		
		ResourceInstaller resourceInstaller = new ResourceInstaller();
		resourceInstaller.install();
		// installPath stays the empty string until install returns, so code reading it during
		// installation sees "".
		installPath = resourceInstaller.getTargetPath();
		
		ProjectUpgrader upgrader = new ProjectUpgrader();
		upgrader.upgradeProjects();
	}

	/**
	 * 機能説明 ： プラグイン終了処理
	 * @param context プラグインコンテキスト
	 * @return void
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// The singleton is cleared before the base stop, so getDefault returns null while shutdown
		// runs.
		instance = null;
		super.stop(context);
		// An empty workPath means no work directory was recorded, so nothing is deleted.
		if(!workPath.equals(""))
		{
			// The separator is put in front, so workPath is read from the filesystem root:
			// "tmp/work" becomes "/tmp/work".
			File workDir = new File(SEPARATOR + workPath);
			FileCleaner fc = new FileCleaner();
			fc.delete(workDir);
		}
		
	}
	
	/**
	 * 機能説明：プラグインインスタンスを取得する
	 * @return Activatorインスタンス
     * @param なし
	 */
	public static Activator getDefault() {
		return instance;
	}

	/**
	 * 機能説明：ルートパスを取得する（常に空文字列）
	 * @return 空文字列
     * @param なし
	 */
	public static String getRootPath(){
		// Always the empty string, whatever the install or work paths hold.
		return "";
	}

}
