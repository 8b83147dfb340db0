/*
 * Entry points for the GUI packaging tool, which all pass their inputs to runPackaging.
 * runPackaging loads the source jar into memory: from a .pkg it does so only after the self-test
 * hash matches the application code, otherwise it reads a plain file. It then fills a
 * PackToolConfig, shows a PackToolFrame and blocks until the frame's lock is notified. If the
 * frame reports packing, Executor builds the package and its path is kept for getPkgFilePath.
 * Failures are shown in an error dialog, and a frame that was created is disposed at the end.
 */
package jp.co.tellatro.packagingTool.UI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import jp.co.tellatro.packagingTool.Executor;
import jp.co.tellatro.packagingTool.UI.components.ConfirmDialog;
import jp.co.tellatro.packagingTool.util.FileUtil;
import jp.co.tellatro.packagingTool.util.ResourceUtil;

/**
 * GUIによるテストパッケージ生成ツール用クラス
 * 
 */
public class Main {

	/**
	 * ツールで生成したパッケージのパスを保持する
	 */
	private static String pkgFilePath = null;

	/**
	 * システムのルック&フィールを設定する
	 */
	static {

		// Runs once at class load, before any frame is built; if it fails, the failure is only
		// printed and Swing keeps its default look and feel.
		String className = UIManager.getSystemLookAndFeelClassName();

		try {
			UIManager.setLookAndFeel(className);
		} catch (Exception e) {
			System.out.println("Failed to set system l&F: " + className);
		}
	}

	/**
	 * 細粒度リリース<br>
	 * 細粒度リリースによりテストパッケージを取得する
	 * 
	 * @param jarFiles 細粒度リリースにより抽出されたファイルのパス
	 * @param outputDir パッケージの出力先ディレクトリ
	 * @param params パラメータデータ
	 * @param appCodePath アプリケーションコード（jad/rap）のパス
	 */
	public static void executeByFileList4DevPro(String[] jarFiles, String outputDir,
			HashMap params, String appCodePath) {
		runPackaging(jarFiles, outputDir, params, appCodePath);
	}

	/**
	 * .jarを指定したパッケージ化
	 * 
	 * @param jarPath .jarのフルパス
	 * @param outputDir パッケージの出力先ディレクトリ
	 * @param params パラメータデータ
	 */
	public static void executeByInstallFile(String jarPath, String outputDir, HashMap params) {
		// A lone jar comes with no application code, so appCodePath is null.
		runPackaging(new String[] { jarPath }, outputDir, params, null);
	}

	/**
	 * 開発版パッケージ(.pkg)を指定したパッケージ化
	 * 
	 * @param pkgPath .pkgのフルパス
	 * @param outputDir パッケージの出力先ディレクトリ
	 * @param params パラメータデータ
	 * @param appCodePath アプリケーションコード（jad/rap）のパス
	 */
	public static void executeByPackageFile(String pkgPath, String outputDir, HashMap params,
			String appCodePath) {
		runPackaging(new String[] { pkgPath }, outputDir, params, appCodePath);
	}

	/**
	 * ツールで生成したパッケージのパスを取得する<br>
	 * メソッド修飾子を「synchronized」に設定している為、排他制御行われる
	 * 
	 * @return 生成したパッケージのパス
	 */
	public static synchronized String getPkgFilePath() {
		return pkgFilePath;
	}

	/**
	 * パッケージファイルからapplicationIdを取得
	 * 
	 * @param pkgPath プログラムを格納した.pkgのフルパス
	 * @return applicationId
	 */
	public static String getPackageFileApplicationId(String pkgPath) {
		return new PkgInfoExtractor().readApplicationId(pkgPath);
	}

	/**
	 * パッケージファイルからversionを取得
	 * 
	 * @param pkgPath プログラムを格納した.pkgのフルパス
	 * @return version
	 */
	public static String getPackageFileVersion(String pkgPath) {
		return new PkgInfoExtractor().readVersion(pkgPath);
	}

	/**
	 * パッケージングを行う
	 * 
	 * @param sourcePaths ファイルのパス
	 * @param outputDir パッケージの出力先ディレクトリ
	 * @param params パラメータデータ
	 * @param appCodePath アプリケーションコード（jad/rap）のパス
	 */
	private static void runPackaging(String[] sourcePaths, String outputDir, HashMap params,
			String appCodePath) {

		// Cleared first, so that a cancelled or failed run leaves null instead of the previous
		// run's path.
		pkgFilePath = null;
		PackToolFrame toolFrame = null;

		try {

			PackToolConfig config = new PackToolConfig();

			// Only sourcePaths[0] is used, and its .pkg suffix picks the branch; any further paths
			// passed in are ignored.
			if (sourcePaths[0].endsWith(".pkg")) {

				if (DigestUtil.isHashEqual(appCodePath, sourcePaths[0])) {
					PkgInfoExtractor ex = new PkgInfoExtractor();
					PkgInfoExtractor.JarInfo info = ex.extractJar(sourcePaths[0]);
					// getJarStream opens a new stream over the buffered jar bytes, so this stream
					// does not share its position with the one hashed earlier.
					InputStream is = info.getJarStream();
					config.setJarStream(is);

					config.setInstallFilePath(info.getPath());
					config.setDevPackName(sourcePaths[0]);
					// genPublicPack is true only on this branch and false for a plain jar.
					config.setGenPublicPack(true);
				} else {
					throw new Exception(ResourceUtil.getString("errmsg_unmatched_hash"));
				}
			} else {
				InputStream is = new FileInputStream(sourcePaths[0]);

				// The whole file is copied into memory, so the config's stream reads from a byte
				// array rather than from the file.
				ByteArrayOutputStream baos = FileUtil.copyStream(is);
				ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
				config.setJarStream(bais);

				config.setInstallFilePath(sourcePaths[0]);
				config.setGenPublicPack(false);
			}

			config.setAppCodePath(appCodePath);
			config.setInsFileData(params);

			File outputDirctory = null;
			// 出力ディレクトリ
			if (outputDir == null || outputDir.trim().equals("")) {
				outputDirctory = new File(".");
			} else {
				outputDirctory = new File(outputDir);
			}
			if (!outputDirctory.exists()) {
				outputDirctory.mkdirs();
			}

			// Checked after mkdirs, because creating the directory may fail or the path may
			// already name a plain file.
			if (!outputDirctory.isDirectory()) {
				throw new IOException(ResourceUtil.fillPlaceholder("expmsg_createdir",
						outputDir));
			}

			// The canonical path is stored, so the output location no longer depends on relative
			// segments.
			config.setOutputFileDir(outputDirctory.getCanonicalPath());

			// エディタ画面の生成と表示
			toolFrame = new PackToolFrame(ResourceUtil.getString("toolname"), config);
			toolFrame.showPage((ToolPanel) toolFrame.pages.get(0));
			toolFrame.outputPage.forceRebuild = true;
			toolFrame.setVisible(true);

			try {
				// Blocks this thread until something calls notify on toolFrame.lock; any exception
				// here is swallowed and execution falls through to the packing check.
				synchronized (toolFrame.lock) {
					toolFrame.lock.wait();
				}
			} catch (Exception e) {
			}

			// When packing is false, nothing is built and the frame is only disposed.
			if (toolFrame.packing) {
				Executor ex = new Executor();
				pkgFilePath = ex.packaging(config, toolFrame);

				ConfirmDialog.showMessage(ResourceUtil.getString("info_dialog_packcomplete"), ResourceUtil
						.getString("dialogset_title_info"), JOptionPane.INFORMATION_MESSAGE,
						toolFrame);

				toolFrame.setVisible(false);
			}
		} catch (Exception e) {
			// Receives the hash-mismatch, output-directory and Executor errors; toolFrame is still
			// null if the failure came before the frame was created.
			ConfirmDialog.showError(e.getMessage(), toolFrame);
		}

		if (toolFrame != null) {
			toolFrame.dispose();
		}
	}
}
