package agent.watchdog;

import components.agent.configuration.NetworkConfig;
import components.agent.configuration.SyncConfig;
import components.agent.sync.SyncModes;

import components.base.utils.FileUtils;
import components.base.utils.PathUtils;
import components.base.utils.ZipUtils;
import components.common.net.HTTPConnection;
import components.common.net.HTTPSConnection;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

/**
 * Downloads a rescue database package from the sync server and extracts it into
 * systemPath/dbRescue.
 */
public class DBRescue {

	private static final String syncError403 = "An authentication error occurred during sending Agentdata to Server: %s";
	private static final String syncError406 = "This Agent is not allowed to send agentdata to Server: %s";
	private static final String syncErrorDefault = "The Server: %s returned an unknown Errorcode: %d.";
	
	/**
	 * Rejects names that resolve outside systemPath/temp, such as "../x.zip" or an absolute path.
	 * Canonical paths resolve ".." before the prefix test. The appended separator stops a sibling
	 * such as "temp2" from passing. A null name becomes the file "null".
	 */
	private static String getArchivePath(String systemPath, String archiveName) throws Exception
	{
		File tempDir = new File(systemPath + "/temp");
		File archive = new File(tempDir, String.valueOf(archiveName));
		if(!archive.getCanonicalPath().startsWith(tempDir.getCanonicalPath() + File.separator))
			throw new Exception("Invalid archive name: " + archiveName);
		return systemPath + "/temp/" + archiveName;
	}
	
	/**
	 * Returns true only after a package was downloaded and extracted. Returns false if dbRescue
	 * already exists, if the sync mode is neither HTTP nor HTTPS, or if the server answers with a
	 * code other than 200. Existing rescue data is never overwritten. I/O and path errors
	 * propagate as exceptions.
	 */
	public static boolean getDBRescuePackage(Logger log, String systemPath, NetworkConfig networkConfig, SyncConfig syncConfig, String agentId) throws Exception
	{
		
		String rescuePath = systemPath + "/dbRescue";
		
		//Abort Function if RescueDb already exists.
		if(FileUtils.exists(rescuePath))
			return false;
		
		// Any other sync mode means no sync server is configured, so there is nothing to ask.
		switch(SyncModes.get(syncConfig.getSyncMode())) {
            case HTTP: {
            	log.info("Trying to get RescueDb from Server: http://" + syncConfig.getSyncServerURL());
            	return getByHTTP(log, systemPath, networkConfig, syncConfig, agentId);
            }
            case HTTPS: {
            	log.info("Trying to get RescueDb from Server: https://" + syncConfig.getSyncServerURL());
            	return getByHTTPS(log, systemPath, networkConfig, syncConfig, agentId);
            }
            default: {
            	log.warning("receiving Server RescueDb not possible. Agent not Synced");
            	return false;
            }
		}
	}
	
	private static boolean getByHTTP(Logger log, String systemPath, NetworkConfig networkConfig, SyncConfig syncConfig, String agentId) throws Exception 
	{
		
		// Detect Destination Path of RescuePackage
		String rescuePath = systemPath + "/dbRescue";
		
		// Connect to the Receiver Server
		HTTPConnection http = new HTTPConnection();
		http.setTimeout(10000);
		
		http.setProxyServer(networkConfig.getProxyServer());
		http.setProxyPort(networkConfig.getProxyPort());
		http.setProxyUser(networkConfig.getProxyUser());
		http.setProxyPassword(networkConfig.getProxyPassword());
		http.setProxyUseDefault(networkConfig.isProxyUseDefault());
		
		// The URL is the configured host plus ":" and the port, with no scheme; the connection
		// class supplies the scheme. For example, host "server" and port 8080 give
		// "server:8080/sync/getDBRescuePackage".
		String url = syncConfig.getSyncServerURL();
		url += ":" + syncConfig.getSyncServerPort();
		
		//Detect the Full Path of the HTTP-Request
		String urlPath = url + "/sync/getDBRescuePackage";
		
		//Send Get Request to the Server
		http.sendGet(urlPath, agentId, syncConfig.getSyncServerLoginName(), syncConfig.getSyncServerLoginPasswd());
		
		// Result Codes:
		int result = http.getResponse();
		// Only 200 extracts anything. 403 and 406 get their own messages, every other code is
		// logged with its number, and all of them return false.
		switch (result)
		{
			// Send and Executed successfully
			case 200:
			{	
				//get the Inputstream of Response
				InputStream stream = http.getResponseStream();
				//detect Path of the temporarily Zipfile
				String dataArchive = getArchivePath(systemPath, http.getConnection().getHeaderField("ArchiveName"));
				
				//copy the Response to a temporarily Zipfile
				FileUtils.rewrite(stream, dataArchive);
				 
				//close the connection
				http.close();                                         
								
				log.info("Received RescueDb from Server: http://" + syncConfig.getSyncServerURL());
				
				//Create dbRescueDirectory and extract Zip to dbRescueDirectory
				PathUtils.createDirectory(rescuePath);
				// The archive name is checked and the archive written before dbRescue is created,
				// so a rejected name leaves no directory and a later call can retry. Once the
				// directory exists, later calls return false at once, so a failed extraction here
				// is not retried.
				ZipUtils.unzipArchive(dataArchive, rescuePath, true);
				
				log.info("Extracted RescueDb to Directory" + rescuePath);
				
				return true;
			}
	  
			case 403:
				// SyncServer: An authentication error occurred during sending Agentdata to Server!
				log.severe(String.format(syncError403,url));
				break;
	  
			case 406:
				// SyncServer: This Agent is not allowed to send agentdata to Server!
				log.severe(String.format(syncError406,url));
				break;
	  
			default:
				// SyncServer: The Server: %s returned an unknown Errorcode: %d.
				log.severe(String.format(syncErrorDefault,url,result));
				break;
		}
	
		return false;
	}
	
	/**
	 * Same flow as getByHTTP, but over HTTPSConnection. A change to either method usually has to
	 * be made in both.
	 */
	private static boolean getByHTTPS(Logger log, String systemPath, NetworkConfig networkConfig, SyncConfig syncConfig, String agentId) throws Exception 
	{
		
		// Detect Destination Path of RescuePackage
		String rescuePath = systemPath + "/dbRescue";
		
		// Connect to the Receiver Server
		HTTPSConnection http = new HTTPSConnection();
		http.setTimeout(10000);
		http.setTrusted(null);
		
		http.setProxyServer(networkConfig.getProxyServer());
		http.setProxyPort(networkConfig.getProxyPort());
		http.setProxyUser(networkConfig.getProxyUser());
		http.setProxyPassword(networkConfig.getProxyPassword());
		http.setProxyUseDefault(networkConfig.isProxyUseDefault());
		
		String url = syncConfig.getSyncServerURL();
		url += ":" + syncConfig.getSyncServerPort();
			
		//Detect the Full Path of the HTTPS-Request
		String urlPath = url + "/sync/getDBRescuePackage";
	
		//Send Get Request to the Server
		http.sendGet(urlPath, agentId, syncConfig.getSyncServerLoginName(), syncConfig.getSyncServerLoginPasswd());
		
		// Result Codes:
		int result = http.getResponse();
		// The 200 case has no braces, so stream and dataArchive stay in scope for the whole
		// switch.
		switch (result)
		{
			// Send and Executed successfully
			case 200:
				//get the Inputstream of Response
				InputStream stream = http.getResponseStream();
				//detect Path of the temporarily Zipfile
				String dataArchive = getArchivePath(systemPath, http.getConnection().getHeaderField("ArchiveName"));
				
				//copy the Response to a temporarily Zipfile
				FileUtils.rewrite(stream, dataArchive);
				 
				//close the connection
				http.close();                                         
								
				log.info("Received RescueDb from Server: http://" + syncConfig.getSyncServerURL());
				
				//Create dbRescueDirectory and extract Zip to dbRescueDirectory
				PathUtils.createDirectory(rescuePath);
				ZipUtils.unzipArchive(dataArchive, rescuePath, true);
				
				log.info("Extracted RescueDb to Directory" + rescuePath);
				
				return true;
	  
			case 403:
				// SyncServer: An authentication error occurred during sending Agentdata to Server!
				log.severe(String.format(syncError403,url));
				break;
	  
			case 406:
				// SyncServer: This Agent is not allowed to send agentdata to Server!
				log.severe(String.format(syncError406,url));
				break;
	  
			default:
				// SyncServer: The Server: %s returned an unknown Errorcode: %d.
				log.severe(String.format(syncErrorDefault,url,result));
				break;
		}
	
		return false;
		
	}

}
