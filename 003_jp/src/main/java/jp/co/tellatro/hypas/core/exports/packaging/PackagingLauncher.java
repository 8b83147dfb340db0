/*
 * Turns the request's parameter map into a packaging configuration and starts a PackagingThread to
 * build the package in the background. startPackaging returns false right away and does not wait
 * for the thread or report its outcome.
 */
package jp.co.tellatro.hypas.core.exports.packaging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import jp.co.tellatro.hypas.core.util.thread.PackagingThread;

public class PackagingLauncher {
	public boolean startPackaging(String savePath, String outPath, HashMap param) {
		// 各種パラメータ設定
		String defaultPropertiesPath = outPath;
		String propertiesPath = savePath;
		// The top URL is the context path and the top page path joined with no separator between
		// them.
		String topUrl = (String)param.get("contextpath") + (String)param.get("toppagepath");
		String loginUrl = (String)param.get("loginurl");
		// The delete list is split on CRLF, so "a\r\nb" gives ["a", "b"]; if the map has no
		// "deletelist" entry, split throws NullPointerException before any thread starts.
		String[] buff = ((String)param.get("deletelist")).split("\r\n");
		ArrayList deleteList = new ArrayList(Arrays.asList(buff));
		
		String[] defaultPathList = new String[1];
		defaultPathList[0] = defaultPropertiesPath;
		
	    HashMap configMap = new HashMap();
	    configMap.put("deletelist", deleteList);
	    configMap.put("topurl", topUrl);
	    configMap.put("loginurl", loginUrl);
	    configMap.put("pccfgurl", "");
	    
		PackagingThread thread = new PackagingThread(defaultPathList, propertiesPath, configMap, (String)param.get("appcodefile"));
		thread.start();

		return false;
	}
}
