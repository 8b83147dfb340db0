/*
 * Holds the settings of one packaging run. runPackaging fills in the jar stream, install path,
 * development package name, public-pack flag, application code path, parameter data and output
 * directory before it shows the tool frame. The output file name, AppCode and ApplicationVO list
 * have setters of their own, which runPackaging does not call.
 */
package jp.co.tellatro.packagingTool.UI;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import jp.co.tellatro.packagingTool.AppCode;

/**
 * アプリ単体テストパッケージ生成ツールの設定<br>
 * ダイアログで入力された条件等を保持する
 * 
 */
public class PackToolConfig {

	/**
	 * インストールファイルのフルパス<br>
	 * (.jarのフルパス/.pkgのフルパス)
	 */
	public String installFilePath;

	/**
	 * インストールファイル(.jar)のデータ
	 */
	public InputStream jarStream;

	/**
	 * Set only when the source is a .pkg; it stays null for a plain jar.
	 */
	String devPackName;

	/**
	 * True when the jar was extracted from a .pkg, and false when it was read from a jar file.
	 */
	boolean genPublicPack;

	/**
	 * パッケージの出力先ディレクトリ
	 */
	public String outputDir;

	/**
	 * テストパッケージ(.pkg)のファイル名
	 */
	public String outputFileName;

	/**
	 * パッケージ化対象のアプリケーションコード
	 */
	public AppCode appCode;

	/**
	 * パッケージ化対象のApplicationVOリスト
	 */
	public List appVoList;

	/**
	 * アプリケーションコード（jad/rap）のパス
	 */
	String appCodePath;

	/**
	 * 入力パラメータファイルの定義情報
	 */
	public HashMap insFileData;

	/**
	 * 入力パラメータファイル情報の設定
	 * 
	 * @param insFileData
	 */
	public void setInsFileData(HashMap insFileData) {
		this.insFileData = insFileData;
	}

	/**
	 * @param path
	 */
	public void setAppCodePath(String path) {
		this.appCodePath = path;
	}

	/**
	 * @param appCode
	 */
	public void setApplcode(AppCode appCode) {
		this.appCode = appCode;
	}

	/**
	 * インストールするファイルのフルパス設定
	 * 
	 * @param installFilePath
	 */
	public void setInstallFilePath(String installFilePath) {
		this.installFilePath = installFilePath;
	}

	/**
	 * パッケージの出力ディレクトリ設定
	 * 
	 * @param outputDir
	 */
	public void setOutputFileDir(String outputDir) {
		this.outputDir = outputDir;
	}

	/**
	 * パッケージファイル名設定
	 * 
	 * @param outputFileName
	 */
	public void setOutputFileName(String outputFileName) {
		this.outputFileName = outputFileName;
	}

	/**
	 * ApplicationVO一覧設定
	 * 
	 * @param appVoList ApplicationVO一覧
	 */
	public void setAppVOList(List appVoList) {
		this.appVoList = appVoList;
	}

	public void setGenPublicPack(boolean flag) {
		this.genPublicPack = flag;
	}

	public void setDevPackName(String name) {
		this.devPackName = name;
	}

	/**
	 * In both runPackaging branches this stream reads from an in-memory byte array, so it does not
	 * keep the source file open.
	 */
	public void setJarStream(InputStream is) {
		this.jarStream = is;
	}
}
