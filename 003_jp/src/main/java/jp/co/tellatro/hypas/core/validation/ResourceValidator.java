package jp.co.tellatro.hypas.core.validation;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.co.tellatro.hypas.core.Activator;
import jp.co.tellatro.hypas.core.resources.CommonProperties;
import jp.co.tellatro.hypas.core.resources.DeleteLstEditor;
import jp.co.tellatro.hypas.core.resources.PropertiesChecker;
import jp.co.tellatro.hypas.core.resources.WebXmlManager;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.texteditor.MarkerUtilities;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ResourceValidator {	
	/** マーカカテゴリー名 */
	private static final String MARKER_CATEGORY = "propertiesMarker.category";
	/** 点検中のリソース */
	private IResource resource = null;
	/** common.propetriesのパス */
	private String commonPropertiesPath = "";
	/** delete.lstのパス */
	private String deleteLstPath = "";
	/** web.xmlのパス */
	private String webXmlPath = "";
	/** コメントの接頭辞 */
	private static final String COMMENT_PREFIX = "\\u0023";
	/** キーと値のセパレータ */
	private static final String KEY_VALUE_SEPARATOR = "=";
	/** プロパティチェッカ */
	private PropertiesChecker checker;
	/** コンテナプロジェクト */
	private IProject project;
	/** common.propertisクラス */
	private CommonProperties commonProperties = null;
	/** delete.lstクラス */
	private DeleteLstEditor deleteLstEditor = null;
	/** web.xmlクラス */
	private WebXmlManager webXmlManager = null;

	/**
	 * 機能説明 ： コンストラクタ
	 * @param resource 点検中ファイル
	 * @return なし
	 */
	public ResourceValidator(IResource resource){
		//点検中のリソースの取得
		this.resource = resource;		
		// All three paths come from the project location, whichever resource is given. The line
		// finders read these files from disk, not through the resource.
		this.commonPropertiesPath = resource.getProject().getLocation().toString() + Activator.SEPARATOR + "common.properties"; //$NON-NLS-1$
		this.deleteLstPath = resource.getProject().getLocation().toString() + Activator.SEPARATOR + "delete.lst"; //$NON-NLS-1$
		this.webXmlPath = resource.getProject().getLocation().toString() + Activator.SEPARATOR + "WEB-INF" + Activator.SEPARATOR + "web.xml";//$NON-NLS-1$ //$NON-NLS-2$
		
		
		checker = new PropertiesChecker();
		project = resource.getProject();
		String projectName = project.getName();
		// A file directly under the project has the project as its parent, so the names match:
		// project "app" and "app/common.properties" both give "app".
		String parentFolderName = resource.getParent().getName();
		//コンテナプロジェクト直下のリソース点検であれば
		if(resource.getName().equals("common.properties")){ //$NON-NLS-1$
			if(parentFolderName.equals(projectName))
			{
				commonProperties = new CommonProperties(project);
				// The file is loaded here so that getProperty returns values in the later checks.
				commonProperties.load();
			}
		}else if(resource.getName().equals("delete.lst")){ //$NON-NLS-1$
			if(parentFolderName.equals(projectName))
			{
				deleteLstEditor = new DeleteLstEditor(project);
			}
		}else if(resource.getName().equals("web.xml")){ //$NON-NLS-1$
			String webinfPath = projectName + Activator.SEPARATOR + "WEB-INF"; //$NON-NLS-1$
			// This local shadows the field. Only the parent folder's name is used, so the test
			// passes whenever the direct parent is named WEB-INF.
			String webXmlPath = projectName + Activator.SEPARATOR + parentFolderName;
			
			if(webXmlPath.equals(webinfPath))
			{
				webXmlManager = new WebXmlManager(project);
			}
		}
		
	}
	

	/**
	 * 機能説明 ： common.properties点検
	 * @return void
	 */
	public void validateCommonProperties() throws CoreException {

		// Returns without touching markers when the resource is not the root common.properties.
		if(commonProperties == null) return;
		
		//既存マーカーの削除
		IMarker[] markers =
			resource.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
			for (int i = 0; i < markers.length; i++) {
			markers[i].delete();
		}
		
		//プロパティ点検
		checkCommonProperty("appcodefile");
		checkCommonProperty("toppagepath");
		checkCommonProperty("loginurl");
		checkCommonProperty("packageFileName");
		checkCommonProperty("applicationVersion");
		checkCommonProperty("availableDays");
		checkCommonProperty("trialCount");
		checkCommonProperty("activationRequired");
		checkCommonProperty("launchType");
		checkCommonProperty("devpkgfile");
		//アプリケーションパッケージ点検
		checkAppPackage();
	}

	/**
	 * 機能説明 ： delete.lst点検
     * @param なし
	 * @return void
	 */
	public void validateDeleteLst() throws CoreException {
		// Returns without touching markers when the resource is not the root delete.lst.
		if(deleteLstEditor == null) return;

		//既存マーカーの削除
		IMarker[] markers =
			resource.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
			for (int i = 0; i < markers.length; i++) {
			markers[i].delete();
		}
		//delete.lstの点検
		TreeSet<Integer> errList = getDeleteLstErrors();		

		// With no errors the file ends up with no problem markers, since they were already
		// deleted.
		if(errList.size() == 0) return;
		
			Iterator<Integer> errNum =  errList.iterator();
			HashMap<String,Integer> errMap = new HashMap<String,Integer>();

			while(errNum.hasNext())
			{
				int lineNum = errNum.next().intValue();
				++lineNum;
				// The same key is put each time, so the map holds only the current line and each
				// error line gets exactly one marker.
				errMap.put(PropertiesChecker.OVERLAP_DELETE_PATH, lineNum);						
				createMarkers(errMap);
			}
		
	}
	
	/**
	 * 機能説明 ： Web.xml点検
	 * @return void
	 */
	public void validateWebXml() throws CoreException {
		
		// Returns without touching markers when the resource is not a web.xml under a WEB-INF
		// folder.
		if(webXmlManager == null) return;
		
		//既存マーカーの削除
		IMarker[] markers =
			resource.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
		for (int i = 0; i < markers.length; i++) {
			markers[i].delete();
		}
		
		//プロパティ点検
		HashMap<String,Integer> errMap = checkContextPath();
		
		//マーカ生成
		createMarkers(errMap);
		
	}

	/**
	 * 機能説明 ： マーカーを生成する
	 * @param errMap エラーマップ
   	 * @return void
	 */
	private void createMarkers(HashMap<String,Integer> errMap) throws CoreException {
		// A HashMap's key set and value collection iterate in matching order, so each message
		// pairs with its own line. Because messages are the keys, errors with the same message
		// share one entry.
		if (errMap.size() > 0) {
			String msg = "";
			Iterator<String> it2 = errMap.keySet().iterator();
			Iterator<Integer> it3 = errMap.values().iterator();
			while (it2.hasNext()) {
				msg = it2.next();
				int intVersion = it3.next().intValue();
				createMarker(msg, intVersion);
			}
		}		
	}

	/**
	 * 機能説明 ： マーカーを生成する
	 * @param msg エラーメッセージ
	 * @param lineNum エラーの行番号
   	 * @return void
	 */
	private void createMarker(String msg,int lineNum) throws CoreException {
		// Each marker is an error-severity problem carrying the message and line, created in this
		// class's marker category.
		Map<String,Object> map = new HashMap<String, Object>();
		map.put(IMarker.MESSAGE, msg);

		map.put(IMarker.SEVERITY,new Integer(IMarker.SEVERITY_ERROR));
		map.put(IMarker.LINE_NUMBER, new Integer(lineNum));
		MarkerUtilities.createMarker(resource, map, MARKER_CATEGORY);
	}
	
	/**
	 * 機能説明 ： プロパティの点検を行う
	 * @param prKey プロパティキー
   	 * @return void
	 */
	private void checkCommonProperty(String prKey) throws CoreException {

		int line = findPropertyLine(prKey);		
		HashMap<String,Integer> errMap = checkProperty(prKey, commonProperties.getProperty(prKey), line);
		//マーカ生成
		createMarkers(errMap);
	}
	
	/**
	 * 機能説明 ： アプリケーションパッケージの点検を行う
   	 * @return void
	 */
	private void checkAppPackage() throws CoreException {
		//AppCodeFileの行にマーカを付ける
		int appcodeLine = findPropertyLine("appcodefile");
		if(appcodeLine == -1) appcodeLine = 1;
		//DevPkgFileの行にマーカを付ける
		int devpkgLine = findPropertyLine("devpkgfile");
		if(devpkgLine == -1) devpkgLine = 1;
		
		String appcodefile  = commonProperties.getProperty("appcodefile");//common.properiesを取得
		String devpkgfile   = commonProperties.getProperty("devpkgfile");

		int err = -1;
		
		//パッケージ点検
		err = checker.isVerifiedPackage(devpkgfile,appcodefile);
		
		if(err != 0)
		{
			String m = null;
			m = checker.getErrorMessage(err);//エラーコードからエラーメッセージを取得
			// Code 36 marks the appcodefile line, 35 the devpkgfile line and 37 both. Any other
			// nonzero code gets its message looked up but no marker.
			if(err == 36)
			{
				createMarker(m, appcodeLine);//マーカの生成
			}
			else if(err == 35)
			{
				createMarker(m, devpkgLine);//マーカの生成
			}
			else if(err == 37)
			{
				createMarker(m, appcodeLine);
				createMarker(m, devpkgLine);						
			}
			
		}//エラーなし
		
	}

	/**
	 * 機能説明 ： delete.lstを点検する
     * @param なし
	 * @return TreeSet<Integer> delete.lst点検結果
	 */
	private TreeSet<Integer> getDeleteLstErrors(){
		String s = "";
		
		s = deleteLstEditor.getDeleteLst();
		// The checker's result is a TreeSet, so the line numbers come back in ascending order.
		return checker.deleteLstCheck(s);
	}

	
	/**
	 * 機能説明 ： ContextPathの点検を行う
     * @param なし
   	 * @return HashMap<String, Integer> マーカマップ
	 */
	private HashMap<String,Integer> checkContextPath(){
		
		int line = findContextLine();		
		// The web.xml context root is checked under the "contextpath" key, and any marker goes on
		// the Context element's line.
		return checkProperty("contextpath", webXmlManager.getContextRoot(), line);
	}

	/**
	 * 機能説明 ： プロパティ値を点検する
     * @param prKey プロパティキー
     * @param prValue プロパティ値
	 * @return HashMap<String, Integer> エラーメッセージと行番号のマップ
	 */
	private HashMap<String,Integer> checkProperty(String prKey, String prValue,int line) {

		int res;
		String errMsg;
		if(line == -1) line = 1;//ファイル直下のエントリを指す場合は1行目にマーカ
				
		HashMap<String,Integer> errMap= new HashMap<String,Integer>();
		
		// The value is trimmed before checking. A nonzero result means an error, whose message
		// becomes the map key with the line as its value, so the map has at most one entry.
		res = checker.isCorrectProperty(prKey,prValue.trim());
		if (res != 0) {
			errMsg = checker.getErrorMessage(res);//エラーコードからエラーメッセージを取得
			errMap.put(errMsg,new Integer(line));
		}
				
		return errMap;
	}
	
	/**
	 * 機能説明 ： プロパティキーの位置行を見つける
     * @param prKey プロパティキー
	 * @return int プロパティキーの行
	 */
	private int findPropertyLine(String prKey){
		
		int index = -1;
		String line;
		//1行取得
		try{
			FileReader file = new FileReader(commonPropertiesPath);
			BufferedReader bufFile = new BufferedReader(file);
			//行数カウンタの初期化
			int count = 0;
			//キーと値の分離インデックス
			int tokenIndex = 0;
			//文字数
			int prKeyLength = prKey.length();
			
			// The whole file is scanned and each match overwrites index, so the last matching line
			// wins. The count is zero-based, so count + 1 gives an editor line number.
			while((line = bufFile.readLine()) != null){
				//文字列抽出
				line = line.trim();
				//キーをもつか
				boolean containKey = false;				
				if(line.indexOf(prKey) != -1){
					// The prefix is a regex escape matching '#', so comment lines are skipped even
					// if they contain the key.
					if(line.substring(0,1).matches(COMMENT_PREFIX)){
					}else{
						if(line.length() >= prKeyLength){
							// The key must start the line and be followed directly by '=' or by
							// nothing. "loginurl=x" matches, but "loginurl = x" and "loginurlX=x"
							// do not.
							if(line.substring(0,prKeyLength).equals(prKey)){
								if(line.length() > prKeyLength){
									tokenIndex = prKeyLength;
									containKey = line.substring(tokenIndex,tokenIndex+1).equals(KEY_VALUE_SEPARATOR);
									if(containKey)
									{
										index = count + 1;
									}
								}
								else if(line.length() == prKeyLength){
									index = count + 1;
								}
							}
						}
					}				
				}
				
				count ++;
			}			
			bufFile.close();
			file.close();
		}catch(IOException e){
			// An I/O error is printed and the line found so far is returned, which is -1 if the
			// file couldn't be opened.
			System.out.println(e);
		}		
		return index;
	}

	/**
	 * 機能説明 ： "Context"の位置行を見つける
	 * @return int "Context"要素の行
	 */
	private int findContextLine() {
		int index = -1;
		FileReader reader = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace awareness is needed so that LineNumberFilter receives a filled-in
			// localName.
			spf.setNamespaceAware(true);
			// 外部エンティティ・外部DTDを読み込まない
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			SAXParser parser = spf.newSAXParser();
			XMLReader parent = parser.getXMLReader();

		
		    reader = new FileReader(webXmlPath);
			LineNumberFilter reader2 = new LineNumberFilter(parent);

			// Parsing through the filter lets it record the Context line while passing events to
			// the wrapped reader.
			reader2.parse(new InputSource(reader));

			index = reader2.getContextLine();
		}
		catch(Exception e) {
			index = -1;
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return index;
	}

}
