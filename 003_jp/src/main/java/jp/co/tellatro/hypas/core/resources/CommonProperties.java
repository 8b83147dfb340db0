/*
 * Keeps the project's common.properties file, creating it with empty default keys when it is
 * absent, and exposes its values as UTF-8 strings, with the web.xml context root added as
 * contextpath and topurl. The constructor caches the file's text and leaves the Properties empty,
 * so load must be called before getProperty returns stored values; load parses that cached text,
 * not the file on disk. setProperty changes only memory until store, which pushes contextpath into
 * web.xml through WebXmlManager and rewrites the whole file from buildFileContent.
 */
package jp.co.tellatro.hypas.core.resources;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class CommonProperties {

	/**
	 * Values are held as UTF-8 bytes read as ISO-8859-1 characters, with backslashes doubled when
	 * set through setProperty; getProperty and setProperty convert to and from this form.
	 */
	private Properties properties = null;
	private IProject project = null;

	private String filePath = "";
	private String fileContent = "";
	
	public CommonProperties(IProject project) {
		this.project = project;
		String projectPath = project.getLocation().toOSString();
		filePath = projectPath + File.separator + "common.properties";
		File file = new File(filePath);
		// Only a brand-new file gets the seven empty keys; an existing file is read as it is.
		if (!file.exists()) {
			try {
				file.createNewFile();
				IFile propertiesFile = this.project.getFile("common.properties");
				// The file was created with java.io, so the workspace must be refreshed before the
				// IFile exists and can take a charset.
				propertiesFile.refreshLocal(IResource.DEPTH_INFINITE, null);

				if (propertiesFile.exists()) {
					propertiesFile.setCharset("UTF-8", null);
				}
			} catch(CoreException c){
				c.printStackTrace();
			} catch(IOException i){
				i.printStackTrace();
			}
			
			try {
				properties = new Properties();

				// fileContent is still empty here, so this loads only contextpath and topurl from
				// web.xml before the defaults are set.
				load();
				
				setProperty("appcodefile", "");
				setProperty("toppagepath", "");
				setProperty("menupath", "");
				setProperty("loginurl", "");
				setProperty("activationRequired", "");
				setProperty("launchType", "");
				setProperty("devpkgfile", "");
				
				// 制限事項：packageFileName、applicationVersion、availableDays、
				// trialCountは設定しない。
				writeFile(buildFileContent());
				properties = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try{
			fileContent = readFile(file);
		}catch(IOException i){
			i.printStackTrace();
		}
		
		properties = new Properties();
	}

	private String readFile(File file) throws IOException{
		
		String returnContent = "";
		InputStream inSrc = null;
		BufferedInputStream bis = null;
		Reader brdSrc = null;
		StringWriter sw = new StringWriter();
		try{
			inSrc = new FileInputStream(file);
			bis = new BufferedInputStream(inSrc);
			brdSrc = new InputStreamReader(bis, "UTF-8");
			int oneChar;
			while((oneChar=brdSrc.read()) != -1){
				sw.write(oneChar);
			}
			sw.flush();
			returnContent = sw.toString();
		} finally {
			sw.close();
			// Only the outermost open stream is closed, since closing a wrapper also closes the
			// streams it wraps.
			if(brdSrc != null){
				try{
					brdSrc.close();
				}catch(Exception ec){
					ec.printStackTrace();
				}
			}else if(bis != null){
				try{
					bis.close();
				}catch(Exception eb){
					eb.printStackTrace();
				}				
			}else if(inSrc != null){
				try{
					inSrc.close();
				}catch(Exception ei){
					ei.printStackTrace();
				}				
			}
		}
		return returnContent;		
	}
	
	public void load() {

		String content = this.fileContent;
		
		try {
			// Doubles each backslash because Properties.load treats backslash as an escape;
			// without this, C:\dir would load as C:dir.
			content = content.replaceAll("\\\\", "\\\\\\\\");
			
			ByteArrayInputStream byteArrayInput = new ByteArrayInputStream(content.getBytes("UTF-8"));
			// Properties.load on a byte stream decodes as ISO-8859-1, so UTF-8 text arrives as one
			// character per byte; getProperty undoes this.
			properties.load(byteArrayInput);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (project != null) {
			// load contextRoot from webxml
			WebXmlManager manager = new WebXmlManager(project);
			String contextRoot = "";
			try {
				contextRoot = manager.getContextRoot();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The context root is stored directly and prefixed to toppagepath, e.g. /app and
			// /top.html give a topurl of /app/top.html.
			if (contextRoot != null) {
				properties.setProperty("contextpath", contextRoot);
				String topUrl = contextRoot + getProperty("toppagepath");
				properties.setProperty("topurl", topUrl);
			}
		}
	}

	public String getProperty(String key) {
		String value = properties.getProperty(key);

		// A missing key gives an empty string, never null.
		if (value == null) {
			value = "";
		}
		try {
			value = value.replaceAll("\\\\\\\\", "\\\\");
			// Turns characters that each carry one UTF-8 byte back into the real text, the inverse
			// of setProperty.
			value = new String(value.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException exc) {
			// UTF-8は存在するのでここの例外は無視
			exc.printStackTrace();
		}

		return value;
	}

	public void setProperty(String key, String value) {
		// A null value is ignored, leaving any earlier value in place.
		if (value == null) {
			return;
		}

		try {
			value = value.replaceAll("\\\\", "\\\\\\\\");
			// Stores the UTF-8 bytes as ISO-8859-1 characters, the same form load produces, so
			// getProperty reads both alike.
			value = new String(value.getBytes("UTF-8"), "ISO-8859-1");
			properties.setProperty(key, value);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public void store() {
		//web.xmlにコンテキストルートを反映する。
		if(project != null){
			WebXmlManager manager = new WebXmlManager(project);
			String contextRoot = this.getProperty("contextpath");
			try{
				manager.setContextRoot(contextRoot);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Values are written through getProperty, so backslashes are single in the file; load
		// doubles them again when reading.
		writeFile(buildFileContent());
	}
	
	//対象ファイルに書き込む。
	private void writeFile(String writefileContent){
		OutputStream outputSteam = null;
		java.io.Writer outputWriter = null;
		File file = new File(filePath);
		try {
			try {
					// FileOutputStream truncates the file, so the whole content is replaced.
					outputSteam = new FileOutputStream(file);
					outputWriter = new OutputStreamWriter(outputSteam,"UTF-8");
					outputWriter.write(writefileContent);
					outputWriter.flush();
			} finally{
				if(outputWriter != null){
					try{
						outputWriter.close();
					}catch(Exception ec){
						ec.printStackTrace();
					}
				}
				else if(outputSteam != null){
					try{
						outputSteam.close();
					}catch(Exception ei){
						ei.printStackTrace();
					}				
				}
			}
		} catch (IOException e) {
			// The IOException reaches the caller unchanged even though writeFile declares no
			// throws clause.
			throw sneakyThrow(e);
		}
	}
	
	//保存用ファイルコンテンツを作成する。
    private String buildFileContent(){    

    	// Eleven fixed keys in a fixed order; an unset key is written as empty, and contextpath,
    	// topurl or any other key is not written.
    	String appCodeFile = getProperty("appcodefile");
    	String devpkgfile = getProperty("devpkgfile");
    	String topPagePath = getProperty("toppagepath");
    	String menuPath = getProperty("menupath");
    	String loginUrl = getProperty("loginurl");
    	String packageFileName = getProperty("packageFileName");
    	String applicationVersion = getProperty("applicationVersion");
    	String availableDays = getProperty("availableDays");
		String trialCount = getProperty("trialCount");
		String activationRequired = getProperty("activationRequired");
		String launchType = getProperty("launchType");

        StringBuffer strBuf = new StringBuffer("");
        String enterCode = "\r\n";//改行コード
        String equal = "=";
        
        //アプリ構成情報ファイル
        strBuf.append("appcodefile" + equal + appCodeFile + enterCode);
        //開発パッケージファイル
        strBuf.append("devpkgfile" + equal + devpkgfile + enterCode);
        //トップページのパス
        strBuf.append("toppagepath"+equal+ topPagePath + enterCode);
        //メインメニュファイルの場所
        strBuf.append("menupath"+equal+ menuPath + enterCode);
        //ログインURL
        strBuf.append("loginurl"+equal+ loginUrl + enterCode);
        //出力パッケージファイル名
        strBuf.append("packageFileName" + equal + packageFileName + enterCode);
        //出力パッケージバージョン
        strBuf.append("applicationVersion" + equal + applicationVersion + enterCode);
		//利用可能期限
        strBuf.append("availableDays" + equal + availableDays + enterCode);
		//利用可能回数
        strBuf.append("trialCount" + equal + trialCount + enterCode);
		//アクティベーションの要否
        strBuf.append("activationRequired" + equal + activationRequired + enterCode);
		//起動方法
        strBuf.append("launchType" + equal + launchType + enterCode);

        return strBuf.toString();
    }

	//検査例外を宣言せずにそのまま呼び出し元へ送出する。
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original Throwable is thrown as it is; the
		// RuntimeException return type lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}

}
