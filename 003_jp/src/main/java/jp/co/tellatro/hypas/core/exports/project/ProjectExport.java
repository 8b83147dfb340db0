/*
 * Exports an Eclipse plug-in project as a bundle jar or as a packaging thread. For the thread, it
 * first gathers settings from the project's web.xml context root, its common properties and its
 * delete list into an options map. createBundle names the jar from the plug-in id and version and
 * hands the work to BundleCreator. The two launch methods each load their settings into the shared
 * fields and then start a thread without waiting for it. The parse helpers turn text properties
 * into Integer, Long, Boolean or null values; a value that cannot be parsed is stored as null.
 */
package jp.co.tellatro.hypas.core.exports.project;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import jp.co.tellatro.hypas.core.resources.CommonProperties;
import jp.co.tellatro.hypas.core.resources.DeleteLstEditor;
import jp.co.tellatro.hypas.core.resources.WebXmlManager;
import jp.co.tellatro.hypas.core.util.NumberChecker;
import jp.co.tellatro.hypas.core.util.event.Switch;
import jp.co.tellatro.hypas.core.util.thread.PackagingThread;
import jp.co.tellatro.hypas.core.util.thread.PackagingThreadForOfficial;

import org.eclipse.core.resources.IProject;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.core.plugin.PluginRegistry;

public class ProjectExport {

	private IProject project = null;

    private String outputPath = null;

    //パッケージ化
	private HashMap options;

	//パッケージ化(公式用)
	private String appCodeFile = "";

	/**
	 * コンストラクタ<br>
	 *
	 */
	public ProjectExport(IProject project, String outputPath){

		// The options map is created once per instance and is never cleared, so keys put by an
		// earlier official load, such as trialCount, are still present in a later plain load.
		this.project = project;
		this.outputPath = outputPath;

        //パッケージ化対応
        options = new HashMap();

	}

	/**
	 * bundle.jarを作成します。
	 * @return 作成結果（メッセージ）
	 * @throws IOException jarを作成できない場合（BundleCreatorが宣言せずに送出する）
	 */
    public String createBundle() throws IOException {

        //プラグイン情報の取得
        IPluginModelBase model = PluginRegistry.findModel(this.project);
    	String id = model.getPluginBase().getId();
    	String version = model.getPluginBase().getVersion();
    	// Example: id "com.x" and version "1.0.0" give "com.x_1.0.0".
    	String bundleName = id + "_" + version;

    	BundleCreator b_creator = new BundleCreator(project, bundleName, outputPath);
    	return b_creator.createBundle();

    }

    /**
	 * プラグインパッケージを作成します。
     * @param packageFile パッケージ名
	 * @param sw スイッチ
	 */
    public void launchPackagingTool(String packageFile, Switch sw) {

    	// The plain thread takes an array of package files, so the single name is wrapped in an
    	// array.
    	String[] file = new String[1];
    	file[0] = packageFile;

    	PackagingThread pThread = null;

    	this.loadPackagingSettings();
    	// appCodeFile is set only by loadOfficialSettings, so it is "" here unless an official
    	// launch ran earlier on this instance.
    	pThread = new PackagingThread(file, this.outputPath, this.options, this.appCodeFile);
        pThread.setSw(sw);
        // The thread runs on its own; this method returns as soon as the thread is started, and sw
        // is handed to the thread beforehand.
        pThread.start();
    }

    /**
	 * プラグインパッケージを作成します。(公式)
     * @param packageFile パッケージ名
	 * @param sw スイッチ
	 */
	public void launchPackagingTool4Official(String packageFile, Switch sw){

    	PackagingThreadForOfficial pThread = null;

    	this.loadOfficialSettings();
    	pThread = new PackagingThreadForOfficial(packageFile, this.outputPath, this.options ,this.appCodeFile);
        pThread.setSw(sw);
        pThread.start();

	}

	/**
	 * プラグインパッケージ作成用の設定を読み込みます。
	 *
	 */
	private void loadPackagingSettings(){

		//WebRoot
		WebXmlManager webXmlManager = new WebXmlManager(this.project);
		String webRoot = webXmlManager.getContextRoot();
		//Common Properties
		CommonProperties commonProperties = new CommonProperties(this.project);
		commonProperties.load();
		//TOPURL
		String topurl = webRoot + commonProperties.getProperty("toppagepath");
		//MENUURL
		String menuurl = commonProperties.getProperty("menupath");
    	// The menu URL gets the context root only when menupath is non-empty, while the top URL
    	// always gets it; for example, "/app" + "/top.jsp" gives "/app/top.jsp".
    	if( ! menuurl.equals("")){

    		menuurl = webRoot + commonProperties.getProperty("menupath");

    	}
		//LOGINURL
		String loginurl = commonProperties.getProperty("loginurl");
		//package file name
    	String packageFileName = commonProperties.getProperty("packageFileName");
		//application version
    	String applicationVersion = commonProperties.getProperty("applicationVersion");
		//launch type
    	String launchType = commonProperties.getProperty("launchType");
		DeleteLstEditor deleteLstEditor = new DeleteLstEditor(this.project);
		String deleteLst = deleteLstEditor.getDeleteLst();

    	// The delete list is split on CRLF only; an empty list text gives a list with one empty
    	// string.
    	String[] fileList = deleteLst.split("\r\n");
    	//List
    	ArrayList fileNameList = new ArrayList(Arrays.asList(fileList));
    	this.options.put("deleteLst", fileNameList);
    	//Top Page URL
    	this.options.put("topurl",topurl);

    	//Menu URL
    	this.options.put("menuurl",menuurl);

    	//Login URL
    	this.options.put("loginurl",loginurl);

    	//Package file name
    	this.options.put("packageFileName", packageFileName);

    	//Application Version
    	this.options.put("applicationVersion", applicationVersion);

    	//Launch Type
    	String parsedVal = this.parseLaunchType(launchType);
    	// An unrecognised or missing launch type stores null; otherwise the stored value is
    	// Integer 0 or 1.
    	if( parsedVal == null ){
    		this.options.put("launchType",parsedVal);
    	}else{
    		this.options.put("launchType", this.parseIntValue(parsedVal));
    	}

	}

	/**
	 * プラグインパッケージ(公式)作成用の設定を読み込みます。
	 *
	 */
    private void loadOfficialSettings(){

		//WebRoot
		WebXmlManager webXmlManager = new WebXmlManager(this.project);
		String webRoot = webXmlManager.getContextRoot();
		//Common Properties
		CommonProperties commonProperties = new CommonProperties(this.project);
		commonProperties.load();
		//appcode.jar
		this.appCodeFile = commonProperties.getProperty("appcodefile");
		//TOPURL
		String topurl = webRoot + commonProperties.getProperty("toppagepath");
		//MENUURL
		String menuurl = commonProperties.getProperty("menupath");
    	if( ! menuurl.equals("")){

    		menuurl = webRoot + commonProperties.getProperty("menupath");

    	}
		//LOGINURL
		String loginurl = commonProperties.getProperty("loginurl");
		//PCCFG URL 空文字固定
		String pccfgurl = "";
		//package file name
    	String packageFileName = commonProperties.getProperty("packageFileName");
		//application version
    	String applicationVersion = commonProperties.getProperty("applicationVersion");
		//available days
    	String availableDays = commonProperties.getProperty("availableDays");
		//trial count
    	String trialCount = commonProperties.getProperty("trialCount");
		//activation required
    	String activationRequired = commonProperties.getProperty("activationRequired");
		//launch type
    	String launchType = commonProperties.getProperty("launchType");
		DeleteLstEditor deleteLstEditor = new DeleteLstEditor(this.project);
		String deleteLst = deleteLstEditor.getDeleteLst();

    	String[] fileList = deleteLst.split("\r\n");
    	//List
    	ArrayList fileNameList = new ArrayList(Arrays.asList(fileList));
    	// The delete list, top URL, menu URL, login URL, package name and version are stored under
    	// the same keys as in the plain load, so a later plain load overwrites them.
    	this.options.put("deleteLst", fileNameList);
    	//Top Page URL
    	this.options.put("topurl",topurl);

    	//Menu URL
    	this.options.put("menuurl",menuurl);

    	//Login URL
    	this.options.put("loginurl",loginurl);

    	//PCCFG URL
    	this.options.put("pccfgurl", pccfgurl);

    	//Package file name
    	this.options.put("packageFileName", packageFileName);

    	//Application Version
    	this.options.put("applicationVersion", applicationVersion);

    	//Available Days
    	this.options.put("availableDays", this.parseLongValue(availableDays));

    	//Trial Count
    	this.options.put("trialCount", this.parseIntValue(trialCount));

    	//Activation Required
    	String parsedVal = this.parseBooleanFlag(activationRequired);
    	if( parsedVal == null ){
    		this.options.put("activationRequired", parsedVal);
    	}else{
    		// "yes" becomes Boolean true and "no" becomes false; any other value was turned into
    		// null above.
    		this.options.put("activationRequired", new Boolean(parsedVal).booleanValue());
    	}

    	//Launch Type
    	parsedVal = this.parseLaunchType(launchType);
    	if( parsedVal == null ){
    		this.options.put("launchType",parsedVal);
    	}else{
    		this.options.put("launchType", this.parseIntValue(parsedVal));
    	}

	}

	/**
	 * Long値をパースします。
	 * 変換できない場合は、nullを返します。
	 *
	 * @param src　文字列
	 * @return Long値
	 */
	private Long parseLongValue(String src){

		// Returns null for null, empty or non-numeric text, and for numbers that parseLong
		// rejects.
		Long retVal = null;

		if(this.checkParsedValue(src)){

			try{
				long l = Long.parseLong(src);
				retVal = new Long(l);
			}catch(NumberFormatException ex){
				//Parsed Errorの場合nullを返す
			}

		}

		return retVal;

	}

	/**
	 * int値をパースします。
	 * 変換できない場合は、nullを返します。
	 *
	 * @param src　文字列
	 * @return int値
	 */
	private Integer parseIntValue(String src){

		Integer retVal = null;

		// checkParsedValue decides first, and parseInt can still fail; for example, "99999999999"
		// overflows int and gives null.
		if(this.checkParsedValue(src)){

			try{
				int i = Integer.parseInt(src);
				retVal = new Integer(i);
			}catch(NumberFormatException ex){
				//Parsed Errorの場合nullを返す
			}

		}

		return retVal;

	}

	/**
	 * 転送されてきた文字列のチェックを行います。
	 * 文字列がパースできない場合、falseを返します。
	 *
	 * @param src 文字列
	 * @return false:文字列のパースに失敗 / true:文字列のパースはOK
	 */
	private boolean checkParsedValue(String src){

		// Null or empty text returns false without calling NumberChecker.
		if( src != null && src.length() > 0){

			//numberCheck
	    	NumberChecker nChecker = new NumberChecker();
	    	if( nChecker.isNumeric(src) ){

	    		return true;

	    	}

		}

		return false;

	}

	/**
	 * プロパティの真偽値をStringで受け取り、"true"もしくは"false"に
	 * 変換します。<br>
     *  ["Yes", "yes", "YES", "No", "no", "NO"]<br>
	 * をチェック対象にします。
	 *
	 * @param prop プロパティ値
	 * @return "true" or "false" or null
	 */
	private String parseBooleanFlag(String prop){

		String result = null;

		if(prop != null && prop.length() > 0){

			// Lower-casing and trimming come after the length check, so "  Yes " becomes "yes" and
			// gives "true", while a blank value becomes "" and gives null.
			prop = prop.toLowerCase().trim();

			if(prop.equals("yes")){

				result = "true";

			}else if(prop.equals("no")){

				result = "false";

			}

		}

		return result;

	}

	/**
	 * プロパティ(画面のcombo値)を受け取り、(0: Resident / 1: Transient)
	 * [Resident/Transient]を[0/1]に変換します。<br>
     * ["Resident", "resident", "RESIDENT", "Transient", "transient", "TRANSIENT"]<br>
	 * をチェック対象にします。
	 *
	 * @param prop
	 * @return 0 or 1 or null
	 */
	private String parseLaunchType(String prop){

		String result = null;

		if(prop != null && prop.length() > 0){

			prop = prop.toLowerCase().trim();

			// Matching ignores case and surrounding spaces, so "Transient " gives "1"; any other
			// word gives null.
			if(prop.equals("resident")){

				result = "0";

			}else if(prop.equals("transient")){

				result = "1";

			}

		}

		return result;

	}

}
