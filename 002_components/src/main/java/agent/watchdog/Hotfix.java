/*
 * Builds a hotfix request describing this agent and platform, asks the update server over HTTPS
 * whether a hotfix exists, downloads the hotfix archive into the temp folder, checks its contents
 * and finally runs the updater jar it contains. The usual chain is getHotfixRequest, then
 * checkForHotFix, then getHotfix (which calls checkUpdate), then runUpdate with the returned
 * updatePath. getHotfix needs the request's updateFileName, which getHotfixRequest never sets, so
 * the request returned by checkForHotFix is the one to pass on. Every server call uses a
 * connection built by getHTTPSConnection from the proxy settings in NetworkConfig.
 */
package agent.watchdog;

import components.agent.configuration.NetworkConfig;
import components.agent.configuration.TasksRunned;
import components.agent.configuration.UpdateConfig;
import components.agent.update.UpdateInfo;

import components.base.branding.Branding;
import components.base.utils.FileUtils;
import components.base.utils.JavaProcess;
import components.base.utils.PathUtils;
import components.base.utils.RuntimeUtils;
import components.base.utils.ZipUtils;
import components.base.version.UpdateRequest;
import components.common.net.HTTPSConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class Hotfix {
	
	/**
	 * The %s takes the resultMessage of a decoded server response; it is used for HTTP 500 and
	 * also for a 200 whose body reports failure.
	 */
	private static final String updateServerError500 = "The Update Server has returned the Error: \"%s\".<br>The Request could not be sucessfully executed.";
	private static final String updateServerError = "The Updateserver has returned the resultcode: %d.<br>The Request could not be successfully executed.";
	
	// create update request from parameters
	public static UpdateRequest getHotfixRequest(TasksRunned healthInfo, String version, String build) {
		
		UpdateRequest uRequest = new UpdateRequest();
		// A null healthInfo gives an empty productId, and that productId is also sent as the agent
		// id of each server request.
		uRequest.productId = (healthInfo == null) ? "" : healthInfo.getAgentId();
		uRequest.productType = 1;
		uRequest.productBrand = Branding.brand;
		uRequest.osVersion = RuntimeUtils.getInstance().osVersion;
		uRequest.osName = RuntimeUtils.getInstance().osName;
		uRequest.osArch = RuntimeUtils.getInstance().osArch;
		// The product line is the lower-cased specification title of the agent.watchdog package.
		uRequest.productLine = RuntimeUtils.getInstance().getPackage("agent.watchdog").specificationTitle.toLowerCase();
		uRequest.productBuildno = build;
		uRequest.productVersion = version;
		uRequest.productMainVersion = version;
		
		return uRequest;
	}
	
	public static UpdateRequest checkForHotFix(UpdateRequest uRequest, UpdateConfig updateConfig, NetworkConfig networkConfig) throws Exception {
		
		// Create connection
		HTTPSConnection http = getHTTPSConnection(networkConfig);
		// This changes the caller's request object, not a copy.
		uRequest.autoRequest = true;
		http.sendUpdateRequest(updateConfig.getAgentUpdateUrl() + "/checkhotFix", uRequest.productId, updateConfig.getUpdateLogin(), updateConfig.getUpdatePasswd(), uRequest);
		
		if (http.getResponse() == 200) {
			// The body is a Base64-encoded UpdateRequest, so it is read whole into a string before
			// decoding.
			StringWriter base64String = new StringWriter();
			FileUtils.rewrite(http.getResponseStream(), base64String);
			UpdateRequest uResponse = UpdateRequest.fromBase64(base64String.toString());
			
			// A 200 answer alone is not success; the decoded success flag decides.
			if(uResponse.success) {
				return uResponse;
			} else {
				throw new Exception(String.format(updateServerError500,uResponse.resultMessage));
			}
		}
		else if(http.getResponse() == 500) {
			
			StringWriter base64String = new StringWriter();
			FileUtils.rewrite(http.getResponseStream(), base64String);
			UpdateRequest uResponse = UpdateRequest.fromBase64(base64String.toString());
			
			throw new Exception(String.format(updateServerError500,uResponse.resultMessage));
		}
			
		else {
			// Any code other than 200 or 500, e.g. 404, ends here with that code in the message.
			throw new Exception(String.format(updateServerError, http.getResponse()));
		}
	}
	
	public static UpdateInfo getHotfix(String systemPath, UpdateConfig updateConfig, NetworkConfig networkConfig, UpdateRequest uRequest) throws Exception {
		
		// Create connection
		HTTPSConnection http = getHTTPSConnection(networkConfig);
		http.sendUpdateRequest(
				updateConfig.getAgentUpdateUrl() + "/getHotfix", 
				uRequest.productId, 
				updateConfig.getUpdateLogin(), 
				updateConfig.getUpdatePasswd(), 
				uRequest);
		
		if (http.getResponse() == 200) {
			String success = http.getHeaderField("Success");
			// Only a Success header of exactly "true" means the body is the archive; otherwise the
			// body is a Base64 error response.
			if(success.equals("true")) {
				
				String temp = systemPath + "/temp";
				// The file name comes from the server, so it is checked to resolve inside temp
				// first.
				String archive = getArchivePath(temp, uRequest.updateFileName);
				FileUtils.rewrite(http.getResponseStream(), archive);
				// checkUpdate deletes the downloaded archive after extracting it.
				return checkUpdate(temp, archive);
				
			} else {
				StringWriter base64String = new StringWriter();
				FileUtils.rewrite(http.getResponseStream(), base64String);
				UpdateRequest uResponse = UpdateRequest.fromBase64(base64String.toString());
				throw new Exception(String.format(updateServerError500,uResponse.resultMessage));
				
			}
		}
			
		else {
			throw new Exception(String.format(updateServerError, http.getResponse()));
		}
	}
	
	public static UpdateInfo checkUpdate(String tempPath, String archive) throws Exception {
		
		// Get Update Verson
		boolean failed = false;
		
		// A new uniquely named directory under temp, so repeated hotfix runs do not extract over
		// each other.
		String exportDir = Files.createTempDirectory(Paths.get(tempPath), "agentUpdate").toAbsolutePath().toString();
		ZipUtils.unzipArchive(archive, exportDir, false);
		PathUtils.delete(archive, false);
		
		try {
		
			Properties version = null;
			Properties brand = null;
			
			// A valid package needs lib/version.nfo, lib/brand.nfo and updater.jar; missing any
			// one of them throws.
			if(!FileUtils.exists(exportDir + "/lib/version.nfo")) {
				failed = true;
				throw new Exception("Invalid Hotfix Package");
			}
			
			version = new Properties();
			version.load(new FileInputStream(exportDir + "/lib/version.nfo"));
			
			if(!FileUtils.exists(exportDir + "/lib/brand.nfo")) {
				failed = true;
				throw new Exception("Invalid Hotfix Package");
			}
			
			brand = new Properties();
			brand.load(new FileInputStream(exportDir + "/lib/brand.nfo"));
			
			if(!FileUtils.exists(exportDir + "/updater.jar")) {
				failed = true;
				throw new Exception("Invalid Hotfix Package");
			}
			
			UpdateInfo update = new UpdateInfo();
			update.updatePath = exportDir;
			// Null if version.nfo has no version.agent key.
			update.updateVersion = version.getProperty("version.agent");
			
			return update;
		}
		
		finally {
			// Only the three missing-file checks set failed, so only they cause the extracted
			// directory to be deleted here.
			if(failed == true) PathUtils.delete(exportDir, true);
		}
	}
	
	public static void runUpdate(String systemPath, String updatePath) throws Exception {
	
		// On a system that is neither Unix nor Windows nothing is run and no error is raised.
		if(RuntimeUtils.getInstance().isUnix()) {
			JavaProcess.execJarWait(updatePath + "/updater.jar", updatePath, RuntimeUtils.getInstance().getPackage("agent.watchdog").specificationTitle.toLowerCase(), systemPath, Branding.agentNixServiceName);
		} else if(RuntimeUtils.getInstance().isWindows()) {
			JavaProcess.execJarWait(updatePath + "/updater.jar", updatePath, RuntimeUtils.getInstance().getPackage("agent.watchdog").specificationTitle.toLowerCase(), systemPath, Branding.agentWinServiceName);
		}
		
	}
	
	private static String getArchivePath(String temp, String fileName) throws Exception {
		
		File tempDir = new File(temp);
		File archive = new File(tempDir, String.valueOf(fileName));
		// Adding the separator keeps a sibling such as "temp2" from passing as inside "temp", and
		// rejects a name that resolves to the directory itself, such as ".".
		if(!archive.getCanonicalPath().startsWith(tempDir.getCanonicalPath() + File.separator)) {
			throw new Exception("Invalid Hotfix Package");
		}
		// The returned path is built from the name as given, not from its canonical form.
		return temp + "/" + fileName;
	}
	
	private static HTTPSConnection getHTTPSConnection(NetworkConfig networkConfig) {
		
		HTTPSConnection http = new HTTPSConnection();
		http.setTimeout(10000);
		http.setTrusted(null);
		http.setProxyServer(networkConfig.getProxyServer());
		http.setProxyPort(networkConfig.getProxyPort());
		http.setProxyUser(networkConfig.getProxyUser());
		http.setProxyPassword(networkConfig.getProxyPassword());
		http.setProxyUseDefault(networkConfig.isProxyUseDefault());
		
		return http;
		
	}
}
