/*
 * Runs the agent's update traffic with a remote update server: it asks whether agent, model or key
 * updates exist, downloads them, checks and unpacks agent packages, and launches an external
 * updater jar. Each server call builds a new HTTPS connection from the network config and sends an
 * UpdateRequest built by the license handler. If the send throws, the call is retried once after
 * switchToSyncServerUpdateURL has pointed the shared UpdateConfig URLs at the sync server. Replies
 * are Base64-encoded UpdateRequest objects whose resultMessage is filled with localized text. An
 * agent update runs checkForAgentUpdate, then getAgentUpdate, which calls checkUpdate and hands
 * the unpacked path to a delayed backend stop.
 */
package components.agent.update;

import components.agent.backend.AgentBackendService;
import components.agent.configuration.NetworkConfig;
import components.agent.configuration.SyncConfig;
import components.agent.configuration.UpdateConfig;
import components.agent.device.definition.DeviceDefinition;
import components.agent.handler.AgentHandlersCollection;
import components.agent.handler.LogHandler;
import components.agent.locale.ThreadLocalizer;
import components.base.branding.Branding;
import components.base.utils.FileUtils;
import components.base.utils.JavaProcess;
import components.base.utils.PathUtils;
import components.base.utils.RuntimeUtils;
import components.base.utils.StringUtils;
import components.base.utils.ZipUtils;
import components.base.version.UpdateRequest;
import components.common.error.ErrorHandler;
import components.common.log.LogManager;
import components.common.net.HTTPSConnection;

import java.io.FileInputStream;
import java.io.StringWriter;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class UpdateUtil {

	/**
	 * Unpacks a downloaded agent update archive into a new temporary directory under
	 * checkupdatePath and checks it. It returns that directory path and the package's agent
	 * version, or throws with a localized message. On each rejection the delete flag is set first,
	 * so the finally block removes the unpacked directory. On success the directory is kept for
	 * the updater to use.
	 */
	public static UpdateInfo checkUpdate(String checkupdatePath, String updateArchive, Date supportUntil) throws Exception {
		boolean delete = false;
		String errorMessage = null;
		// The prefix gives a unique directory per call, so two downloads never unpack into the
		// same place.
		String updatePath = Files.createTempDirectory(Paths.get(checkupdatePath), "agentUpdate").toAbsolutePath().toString();
		ZipUtils.unzipArchive(updateArchive, updatePath, false);
		// The archive is deleted before any check runs, so after this point the unpacked directory
		// is the only copy of the package.
		PathUtils.delete(updateArchive, false);

		try
		{
			Properties serviceVersion=null;
			Properties serviceBrand=null;
			
			// A package is accepted only if all three of lib/version.nfo, lib/brand.nfo and
			// updater.jar exist; the nested checks stop at the first one missing.
			if (FileUtils.exists(updatePath + "/lib/version.nfo"))
			{
				serviceVersion=new Properties();
				serviceVersion.load(new FileInputStream(updatePath + "/lib/version.nfo"));
				
				if (FileUtils.exists(updatePath + "/lib/brand.nfo"))
				{
					serviceBrand=new Properties();
					serviceBrand.load(new FileInputStream(updatePath + "/lib/brand.nfo"));
					
					if (FileUtils.exists(updatePath + "/updater.jar"))
					{
						Date releaseDate=null;
						try
						{
							// The date is read from the running agent.service package's
							// specification version, not from the unpacked update. If that text is
							// empty or does not parse as dd.MM.yyyy, releaseDate stays null.
							if (!StringUtils.isNullOrEmpty(RuntimeUtils.getInstance().getPackage("agent.service").specificationVersion))
								releaseDate=new SimpleDateFormat("dd.MM.yyyy").parse(RuntimeUtils.getInstance().getPackage("agent.service").specificationVersion);
						}
						catch (Exception ex)
						{
							//ignore
						}
						// The support-period check runs only when both dates are known. A release
						// date later than supportUntil rejects the package with the
						// noUpdateSupport message.
						if (supportUntil!=null && releaseDate!=null)
						{
							if (releaseDate.after(supportUntil))
							{
								delete = true;
								errorMessage = ThreadLocalizer.getRestLocalizer().noUpdateSupport;
								throw new Exception(errorMessage);
							}
						}
						
						// Compares dotted version numbers part by part, treating a missing part as
						// 0. For update 2.5.0 against installed 2.4.9, part 1 gives 5 > 4 and the
						// loop breaks, so the package is accepted. For update 2.4 against
						// installed 2.4.1, part 2 gives 0 < 1 and the package is rejected as a
						// downgrade. Equal versions run the loop to its end and are accepted.
						String[] uversions = serviceVersion.getProperty("version.agent").split("\\.");
						String[] aversions = RuntimeUtils.getInstance().getPackage("agent.service").implementationVersion.split("\\.");
						for (int i=0; i<Math.max(uversions.length, aversions.length); i++)
						{
							int uv = i<uversions.length ? Integer.parseInt(uversions[i]) : 0;
							int av = i<aversions.length ? Integer.parseInt(aversions[i]) : 0;
							if (uv > av)
								break;
							if (uv < av)
							{
								delete = true;
								errorMessage = ThreadLocalizer.getRestLocalizer().downgradeNotAllowed;
								throw new Exception(errorMessage);
							}
						}
						
						// This is reached only when every check has passed, so delete is still
						// false and the directory survives for the updater.
						UpdateInfo info=new UpdateInfo();
						info.updatePath=updatePath;
						info.updateVersion=serviceVersion.getProperty("version.agent");
						return info;
					}
					else
					{
						delete = true;
						errorMessage = ThreadLocalizer.getRestLocalizer().invalidUpdatePackage;
						throw new Exception(errorMessage);
					}
				}
				else
				{
					delete = true;
					errorMessage = ThreadLocalizer.getRestLocalizer().invalidUpdatePackage;
					throw new Exception(errorMessage);
				}
			}
			else
			{
				delete = true;
				errorMessage = ThreadLocalizer.getRestLocalizer().invalidUpdatePackage;
				throw new Exception(errorMessage);
			}

		}
		finally
		{
			if (delete)
			{
				PathUtils.delete(updatePath, true);
			}
		}
	}

	/**
	 * Starts the updater.jar found inside the unpacked update directory. It passes the update
	 * path, the lower-cased specification title of the agent.service package, the config path and
	 * the platform's service name, in that order. On a platform that is neither Unix nor Windows,
	 * nothing is started.
	 */
	public static void runUpdate(String configPath, String updateFilesPath) throws Exception
	{
		if (RuntimeUtils.getInstance().isUnix())
		{
			JavaProcess.execJar(
					updateFilesPath + "/updater.jar",
					updateFilesPath, 
					RuntimeUtils.getInstance().getPackage("agent.service").specificationTitle.toLowerCase(),
					configPath,
					Branding.agentNixServiceName);
		}
		else if (RuntimeUtils.getInstance().isWindows())
		{
			JavaProcess.execJar(
					updateFilesPath + "/updater.jar",
					updateFilesPath, 
					RuntimeUtils.getInstance().getPackage("agent.service").specificationTitle.toLowerCase(),
					configPath,
					Branding.agentWinServiceName);
		}
	}

	/**
	 * Takes the same arguments as runUpdate, but runs the updater.jar stored in configPath instead
	 * of the one in the update directory.
	 */
	public static void runRestart(String configPath, String updateFilesPath) throws Exception
	{
		if (RuntimeUtils.getInstance().isUnix())
		{
			JavaProcess.execJar(
					configPath + "/updater.jar",
					updateFilesPath, 
					RuntimeUtils.getInstance().getPackage("agent.service").specificationTitle.toLowerCase(),
					configPath,
					Branding.agentNixServiceName);
		}
		else if (RuntimeUtils.getInstance().isWindows())
		{
			JavaProcess.execJar(
					configPath + "/updater.jar",
					updateFilesPath, 
					RuntimeUtils.getInstance().getPackage("agent.service").specificationTitle.toLowerCase(),
					configPath,
					Branding.agentWinServiceName);
		}
	}

	/**
	 * Points the agent, model and key update URLs at the configured sync server, keeping each
	 * URL's path and query. It returns true only if it changed something, and callers retry their
	 * request only in that case.
	 */
	public static boolean switchToSyncServerUpdateURL(AgentHandlersCollection agentData) throws Exception
	{
		UpdateConfig uConfig=agentData.configHandler.getUpdateConfig();
		SyncConfig sConfig=agentData.configHandler.getSyncConfig();
		
		// Without direct sync there is no other server to try, so the caller rethrows its original
		// error.
		if (!sConfig.isDirectSync())
			return false;
		
		URL url=new URL(uConfig.getAgentUpdateUrl());
		URL target;
		String host=url.getHost();
		// If the agent URL already targets the sync host and port, a retry would hit the same
		// server, so false is returned. URL.getPort gives -1 when no port is written, so such a
		// URL never matches a real sync port and is rewritten.
		if (host.equalsIgnoreCase(sConfig.getSyncServerURL()) && url.getPort()==sConfig.getSyncServerPort())
			return false;
		
		// For example, an agent URL with path /agent becomes https on the sync host and port with
		// the same /agent path. The model and key URLs are rewritten the same way without their
		// own host check.
		target=new URL("https", sConfig.getSyncServerURL(), sConfig.getSyncServerPort(), url.getFile());
		uConfig.setAgentUpdateUrl(target.toExternalForm());
		
		url=new URL(uConfig.getModelUpdateUrl());
		target=new URL("https", sConfig.getSyncServerURL(), sConfig.getSyncServerPort(), url.getFile());
		uConfig.setModelUpdateUrl(target.toExternalForm());
		
		url=new URL(uConfig.getKeyUpdateUrl());
		target=new URL("https", sConfig.getSyncServerURL(), sConfig.getSyncServerPort(), url.getFile());
		uConfig.setKeyUpdateUrl(target.toExternalForm());
		
		return true;
	}

	
	/**
	 * Asks the agent update endpoint's checkVersion whether a newer agent exists. It returns the
	 * decoded reply with resultMessage set to one of three localized texts: usable update, update
	 * not covered by support, or no update.
	 */
	public static UpdateRequest checkForAgentUpdate(AgentHandlersCollection agentData, boolean auto) throws Exception
	{
		UpdateConfig uConfig=agentData.configHandler.getUpdateConfig();
		HTTPSConnection https = getHTTPSConnection(agentData.configHandler.getNetworkConfig());
		UpdateRequest uRequest=agentData.licenseHandler.buildUpdateRequest(1);
		uRequest.autoRequest=auto;

		try
		{
			https.sendUpdateRequest(uConfig.getAgentUpdateUrl() + "/checkVersion", uRequest.productId, uConfig.getUpdateLogin(), uConfig.getUpdatePasswd(), uRequest);
		}
		catch (Exception ex)
		{
			// A failed send is retried once against the sync server. The rewritten URL is read
			// again from uConfig, so the retry uses the new address.
			if (!switchToSyncServerUpdateURL(agentData))
				throw ex;
			
			https.sendUpdateRequest(uConfig.getAgentUpdateUrl() + "/checkVersion", uRequest.productId, uConfig.getUpdateLogin(), uConfig.getUpdatePasswd(), uRequest);
		}

		// A 200 reply can still report failure inside its body. A 500 reply also carries a Base64
		// UpdateRequest whose resultMessage is put into the thrown error. Any other status is
		// reported by its number.
		if (https.getResponse()==200)
		{
			StringWriter base64String=new StringWriter();
			FileUtils.rewrite(https.getResponseStream(), base64String);
			UpdateRequest uResponse=UpdateRequest.fromBase64(base64String.toString());
			if (uResponse.success)
			{
				if (uResponse.updateAvailable)
				{
					if (uResponse.updateUseable)
					{
						// The release date is formatted as dd.MM.yyyy for the message, along with
						// the offered version.
						uResponse.resultMessage = String.format(ThreadLocalizer.getRestLocalizer().agentUpdateAvailable, 
								uResponse.updateVersion,
								new SimpleDateFormat("dd.MM.yyyy").format(uResponse.updateReleaseDate));
					}
					else
					{
						uResponse.resultMessage = String.format(ThreadLocalizer.getRestLocalizer().agentUpdateAvailableNoSupport, 
								uResponse.updateVersion);
					}
				}
				else
				{
					uResponse.resultMessage = String.format(ThreadLocalizer.getRestLocalizer().noAgentUpdateAvailable, "");
				}
				
				LogHandler.getHandler(LogManager.logger).getLog().info(uResponse.resultMessage);
				return uResponse;
			}
			else
			{
				throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().updateServerError500, uResponse.resultMessage));
			}
		}
		else if (https.getResponse()==500)
		{
			StringWriter base64String=new StringWriter();
			FileUtils.rewrite(https.getResponseStream(), base64String);
			UpdateRequest uResponse=UpdateRequest.fromBase64(base64String.toString());
			throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().updateServerError500, uResponse.resultMessage));
		}
		else 
		{
			throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().updateServerError, https.getResponse()));
		}
	}

	/**
	 * Does the same as checkForAgentUpdate against the model update URL. It has no separate 500
	 * branch, so a 500 status ends in the generic error that shows the status number.
	 */
	public static UpdateRequest checkForModelUpdate(AgentHandlersCollection agentData, boolean auto) throws Exception
	{
		UpdateConfig uConfig=agentData.configHandler.getUpdateConfig();
		HTTPSConnection https = getHTTPSConnection(agentData.configHandler.getNetworkConfig());
		UpdateRequest uRequest=agentData.licenseHandler.buildUpdateRequest(2);
		uRequest.autoRequest=auto;

		try
		{
			https.sendUpdateRequest(uConfig.getModelUpdateUrl() + "/checkVersion", uRequest.productId, uConfig.getUpdateLogin(), uConfig.getUpdatePasswd(), uRequest);
		}
		catch (Exception ex)
		{
			if (!switchToSyncServerUpdateURL(agentData))
				throw ex;
			
			https.sendUpdateRequest(uConfig.getModelUpdateUrl() + "/checkVersion", uRequest.productId, uConfig.getUpdateLogin(), uConfig.getUpdatePasswd(), uRequest);
		}
		
		if (https.getResponse()==200)
		{
			StringWriter base64String=new StringWriter();
			FileUtils.rewrite(https.getResponseStream(), base64String);
			UpdateRequest uResponse=UpdateRequest.fromBase64(base64String.toString());
			if (uResponse.success)
			{
				if (uResponse.updateAvailable)
				{
					if (uResponse.updateUseable)
					{
						uResponse.resultMessage = String.format(ThreadLocalizer.getRestLocalizer().modelUpdateAvailable, 
								uResponse.updateVersion,
								new SimpleDateFormat("dd.MM.yyyy").format(uResponse.updateReleaseDate));
					}
					else
					{
						uResponse.resultMessage = String.format(ThreadLocalizer.getRestLocalizer().modelUpdateAvailableNoSupport, 
								uResponse.updateVersion);
					}
				}
				else
				{
					uResponse.resultMessage = String.format(ThreadLocalizer.getRestLocalizer().noModelUpdateAvailable, "");
				}
				
				LogHandler.getHandler(LogManager.logger).getLog().info(uResponse.resultMessage);
				return uResponse;
			}
			else
			{
				throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().updateServerError500, uResponse.resultMessage));
			}
		}
		else 
		{
			throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().updateServerError, https.getResponse()));
		}
	}

	/**
	 * Asks the key update endpoint for new extension and support keys. It reuses the
	 * updateAvailable and updateUseable flags so callers can treat new keys like an available
	 * update.
	 */
	public static UpdateRequest checkForKeyUpdate(AgentHandlersCollection agentData, boolean auto) throws Exception
	{
		UpdateConfig uConfig=agentData.configHandler.getUpdateConfig();
		HTTPSConnection https = getHTTPSConnection(agentData.configHandler.getNetworkConfig());
		UpdateRequest uRequest=agentData.licenseHandler.buildUpdateRequest(3);
		uRequest.autoRequest=auto;

		try
		{
			https.sendUpdateRequest(uConfig.getKeyUpdateUrl() + "/getKeyUpdate", uRequest.productId, uConfig.getUpdateLogin(), uConfig.getUpdatePasswd(), uRequest);
		}
		catch (Exception ex)
		{
			if (!switchToSyncServerUpdateURL(agentData))
				throw ex;
			
			https.sendUpdateRequest(uConfig.getKeyUpdateUrl() + "/getKeyUpdate", uRequest.productId, uConfig.getUpdateLogin(), uConfig.getUpdatePasswd(), uRequest);
		}
		
		if (https.getResponse()==200)
		{
			StringWriter base64String=new StringWriter();
			FileUtils.rewrite(https.getResponseStream(), base64String);
			UpdateRequest uResponse=UpdateRequest.fromBase64(base64String.toString());
			if (uResponse.success)
			{
				uResponse.resultMessage = "";
				// The message gets one localized line per key, then the import prompt. For
				// example, two extension keys and one support key give three formatted pieces
				// followed by importKeys.
				if (uResponse.newProductExtKeys.size()>0 || uResponse.newSupportKeys.size()>0)
				{
					uResponse.updateUseable=true;
					uResponse.updateAvailable=true;
					
					for (String key:uResponse.newProductExtKeys)
					{
						uResponse.resultMessage=uResponse.resultMessage+String.format(ThreadLocalizer.getRestLocalizer().extensionKeysFound, key);
					}
					for (String key:uResponse.newSupportKeys)
					{
						uResponse.resultMessage=uResponse.resultMessage+String.format(ThreadLocalizer.getRestLocalizer().supportKeysFound, key);
					}
					uResponse.resultMessage=uResponse.resultMessage+ThreadLocalizer.getRestLocalizer().importKeys;
				}
				else
				{
					uResponse.resultMessage = ThreadLocalizer.getRestLocalizer().noKeysAvailable;
				}
				
				LogHandler.getHandler(LogManager.logger).getLog().info(uResponse.resultMessage);
				return uResponse;
			}
			else
			{
				throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().updateServerError500, uResponse.resultMessage));
			}
		}
		else if (https.getResponse()==500)
		{
			StringWriter base64String=new StringWriter();
			FileUtils.rewrite(https.getResponseStream(), base64String);
			UpdateRequest uResponse=UpdateRequest.fromBase64(base64String.toString());
			throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().updateServerError500, uResponse.resultMessage));
		}
		else 
		{
			throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().updateServerError, https.getResponse()));
		}
	}

	/**
	 * Asks the server for the license lock state and keeps the local locked flag in line with it.
	 * After any change it saves the licenses to the config path and reprocesses them, so the
	 * change takes effect at once.
	 */
	public static void checkKeyState(AgentHandlersCollection agentData) throws Exception {
		LogHandler.getHandler(LogManager.logger).getLog().info("Checking License state");

		UpdateConfig uConfig=agentData.configHandler.getUpdateConfig();
		HTTPSConnection https = getHTTPSConnection(agentData.configHandler.getNetworkConfig());
		UpdateRequest uRequest=agentData.licenseHandler.buildUpdateRequest(3);
		uRequest.autoRequest=true;

		try
		{
			https.sendUpdateRequest(uConfig.getKeyUpdateUrl() + "/getKeyState", uRequest.productId, uConfig.getUpdateLogin(), uConfig.getUpdatePasswd(), uRequest);
		}
		catch (Exception ex)
		{
			if (!switchToSyncServerUpdateURL(agentData))
				throw ex;

			https.sendUpdateRequest(uConfig.getKeyUpdateUrl() + "/getKeyState", uRequest.productId, uConfig.getUpdateLogin(), uConfig.getUpdatePasswd(), uRequest);
		}

		int response=https.getResponse();
		// Status 9000 marks the licenses as locked. The warning is logged every time, but saving
		// and reprocessing happen only when the state actually changes from unlocked to locked.
		if (response==9000)
		{
			LogHandler.getHandler(LogManager.logger).getLog().warning("License is locked!!!. Disabling all active licenses");
			if (!agentData.licenseHandler.getAgentLicenses().isLicenseLocked()) {
				agentData.licenseHandler.getAgentLicenses().setLicenseLocked(true);
				agentData.licenseHandler.getAgentLicenses().save(agentData.configHandler.getConfigPath(), true, true, false);
				agentData.licenseHandler.processLicenses();
			}
		}
		else if (response==200) {
			if (agentData.licenseHandler.getAgentLicenses().isLicenseLocked()) {
				LogHandler.getHandler(LogManager.logger).getLog().info("License is unlocked!!!. Enabling all active licenses");
				agentData.licenseHandler.getAgentLicenses().setLicenseLocked(false);
				agentData.licenseHandler.getAgentLicenses().save(agentData.configHandler.getConfigPath(), true, true, false);
				agentData.licenseHandler.processLicenses();
			}
		}
		else {
			throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().updateServerError, https.getResponse()));
		}
	}

	/**
	 * Downloads the agent package named by uRequest.updateFileName into the system temp path and
	 * checks it with checkUpdate. If the check passes, it starts a background stop of the backend
	 * server with the unpacked path and version. It returns without waiting for that stop.
	 */
	public static void getAgentUpdate(final AgentHandlersCollection agentData, UpdateRequest uRequest) throws Exception
	{
		UpdateConfig uConfig=agentData.configHandler.getUpdateConfig();
		HTTPSConnection https = getHTTPSConnection(agentData.configHandler.getNetworkConfig());

		try
		{
			https.sendUpdateRequest(uConfig.getAgentUpdateUrl() + "/getVersion", uRequest.productId, uConfig.getUpdateLogin(), uConfig.getUpdatePasswd(), uRequest);
		}
		catch (Exception ex)
		{
			if (!switchToSyncServerUpdateURL(agentData))
				throw ex;
			
			https.sendUpdateRequest(uConfig.getAgentUpdateUrl() + "/getVersion", uRequest.productId, uConfig.getUpdateLogin(), uConfig.getUpdatePasswd(), uRequest);
		}
		
		if (https.getResponse()==200)
		{
			// On a 200 reply, a Success header of "true" means the body is the archive itself. Any
			// other header value means the body is a Base64 UpdateRequest describing the error.
			String success=https.getHeaderField("Success");
			if (success.equals("true"))
			{
				String temp=agentData.configHandler.getSystemConfig().getTempPath();
				FileUtils.rewrite(https.getResponseStream(), temp + "/" + uRequest.updateFileName);
				final UpdateInfo update = checkUpdate(temp, temp+"/"+uRequest.updateFileName, agentData.licenseHandler.getSupportUntil());
				
				if (update!=null)
				{
					// The one-second sleep lets this method return to its caller before stopping
					// begins. Errors inside the thread go to ErrorHandler, because no caller is
					// left to receive them.
					Thread thread=new Thread("Shutdown"){
						@Override
						public void run(){
							try
							{
								Thread.sleep(1000);
								AgentBackendService.getInstance().stopServer(update.updatePath, update.updateVersion);
							}
							catch (Exception ex)
							{
								ErrorHandler.handleException(ex);
							}
						}
					};
					thread.start();
				}

				return;
			}
			else
			{
				StringWriter base64String=new StringWriter();
				FileUtils.rewrite(https.getResponseStream(), base64String);
				UpdateRequest uResponse=UpdateRequest.fromBase64(base64String.toString());
				throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().updateServerError500, uResponse.resultMessage));
			}
		}
		else 
		{
			throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().updateServerError, https.getResponse()));
		}
	}

	/**
	 * Downloads the model file named in uRequest into the caller's temp directory and imports it
	 * through the definition handler. It then deletes the downloaded file and writes a success
	 * message built from uRequest's version and release date.
	 */
	public static void getModelUpdate(AgentHandlersCollection agentData, UpdateRequest uRequest, String temp) throws Exception
	{
		UpdateConfig uConfig=agentData.configHandler.getUpdateConfig();
		HTTPSConnection https = getHTTPSConnection(agentData.configHandler.getNetworkConfig());

		try
		{
			https.sendUpdateRequest(uConfig.getModelUpdateUrl() + "/getVersion", uRequest.productId, uConfig.getUpdateLogin(), uConfig.getUpdatePasswd(), uRequest);
		}
		catch (Exception ex)
		{
			if (!switchToSyncServerUpdateURL(agentData))
				throw ex;
			
			https.sendUpdateRequest(uConfig.getModelUpdateUrl() + "/getVersion", uRequest.productId, uConfig.getUpdateLogin(), uConfig.getUpdatePasswd(), uRequest);
		}
		
		if (https.getResponse()==200)
		{
			String success=https.getHeaderField("Success");
			if (success.equals("true"))
			{
				FileUtils.rewrite(https.getResponseStream(), temp + "/" + uRequest.updateFileName);
				agentData.definitionHandler.importModelFile(uRequest.updateFileName, temp, false);
				FileUtils.delete(temp + "/" + uRequest.updateFileName);
				uRequest.resultMessage=String.format(ThreadLocalizer.getRestLocalizer().modelUpdateSuccess, uRequest.updateVersion, new SimpleDateFormat("dd.MM.yyyy").format(uRequest.updateReleaseDate));
				return;
			}
			else
			{
				StringWriter base64String=new StringWriter();
				FileUtils.rewrite(https.getResponseStream(), base64String);
				UpdateRequest uResponse=UpdateRequest.fromBase64(base64String.toString());
				throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().updateServerError500, uResponse.resultMessage));
			}
		}
		else 
		{
			throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().updateServerError, https.getResponse()));
		}
	}

	/**
	 * Fetches the definition file for one manufacturer and model. It returns true after importing
	 * it, and false when the server answers 404. Any other failure throws.
	 */
	public static boolean getModelFileUpdate(AgentHandlersCollection agentData, String manufacturer, String model, boolean auto, String temp) throws Exception
	{
		UpdateConfig uConfig=agentData.configHandler.getUpdateConfig();
		HTTPSConnection https = getHTTPSConnection(agentData.configHandler.getNetworkConfig());
		UpdateRequest uRequest=agentData.licenseHandler.buildUpdateRequest(6);
		uRequest.manufacturer=manufacturer;
		uRequest.model=model;
		uRequest.autoRequest=auto;

		try
		{
			https.sendUpdateRequest(uConfig.getModelUpdateUrl() + "/getModelFile", uRequest.productId, uConfig.getUpdateLogin(), uConfig.getUpdatePasswd(), uRequest);
		}
		catch (Exception ex)
		{
			if (!switchToSyncServerUpdateURL(agentData))
				throw ex;
			
			https.sendUpdateRequest(uConfig.getModelUpdateUrl() + "/getModelFile", uRequest.productId, uConfig.getUpdateLogin(), uConfig.getUpdatePasswd(), uRequest);
		}
		
		if (https.getResponse()==200)
		{
			String success=https.getHeaderField("Success");
			if (success.equals("true"))
			{
				// The local file name is generated here with the default definition extension,
				// because this request has no server-provided file name.
				uRequest.updateFileName=FileUtils.getUniqueName(DeviceDefinition.defaultDefinitionExt);
				FileUtils.rewrite(https.getResponseStream(), temp + "/" + uRequest.updateFileName);
				agentData.definitionHandler.importModelFile(uRequest.updateFileName, temp, false);
				FileUtils.delete(temp + "/" + uRequest.updateFileName);
				return true;
			}
			else
			{
				StringWriter base64String=new StringWriter();
				FileUtils.rewrite(https.getResponseStream(), base64String);
				UpdateRequest uResponse=UpdateRequest.fromBase64(base64String.toString());
				throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().updateServerError500, uResponse.resultMessage));
			}
		}
		else if (https.getResponse()==404)
		{
			return false;
		}
		else 
		{
			throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().updateServerError, https.getResponse()));
		}
	}

	/**
	 * Adds every extension key and support key carried by a key update reply to the license
	 * handler; no network call is made. If both lists are empty, nothing is added and
	 * resultMessage is left unchanged.
	 */
	public static void getKeyUpdate(AgentHandlersCollection agentData, UpdateRequest uRequest) throws Exception
	{
		if (uRequest.newProductExtKeys.size()>0 || uRequest.newSupportKeys.size()>0)
		{
			for (String key:uRequest.newProductExtKeys)
			{
				agentData.licenseHandler.addLicenseKey(key);
			}
			for (String key:uRequest.newSupportKeys)
			{
				agentData.licenseHandler.addLicenseKey(key);
			}
			uRequest.resultMessage=ThreadLocalizer.getRestLocalizer().keyUpdateSuccess;
			LogHandler.getHandler(LogManager.logger).getLog().info(uRequest.resultMessage);
		}
	}
	
	/**
	 * Each request gets a new connection with a timeout value of 10000 and proxy settings copied
	 * from the network config, so no connection state carries over between calls.
	 */
	private static HTTPSConnection getHTTPSConnection(NetworkConfig networkConfig)
	{
		HTTPSConnection https = new HTTPSConnection();
		https.setTimeout(10000);
		https.setTrusted(null);
		https.setProxyServer(networkConfig.getProxyServer());
		https.setProxyPort(networkConfig.getProxyPort());
		https.setProxyUser(networkConfig.getProxyUser());
		https.setProxyPassword(networkConfig.getProxyPassword());
		https.setProxyUseDefault(networkConfig.isProxyUseDefault());
		return https;
	}
}
