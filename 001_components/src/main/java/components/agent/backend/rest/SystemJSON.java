/*
 * Serves the agent's system and configuration REST endpoints from one servlet, choosing a case by
 * the request's path info in doGet, doPut, doDelete and doPost. Each handler builds
 * AgentRequestParams, runs the matching switch case, and records any exception in a per-request
 * ErrorCollector instead of letting it escape. After the switch, the collector decides whether a
 * JSON error result or the case's own JSONResult is streamed back; a few GET cases write a file,
 * image or XML straight to the response and return early. Cases that swap or copy the data store
 * stop the ScheduleManager and rebuild handlers through reinitStores, and sync and store changes
 * take LockManager task locks that finally blocks release.
 */
package components.agent.backend.rest;

import components.agent.backend.AgentBackendService;
import components.agent.backend.AgentLocalization;
import components.agent.backend.AgentRequestParams;
import components.agent.backup.AgentBackup;
import components.agent.configuration.BackupConfig;
import components.agent.configuration.EventConfig;
import components.agent.configuration.MibConfig;
import components.agent.configuration.NetworkConfig;
import components.agent.configuration.NotificationConfig;
import components.agent.configuration.SmtpConfig;
import components.agent.configuration.SnmpConfig;
import components.agent.configuration.SnmpSetting;
import components.agent.configuration.SyncConfig;
import components.agent.configuration.SystemConfig;
import components.agent.configuration.TrackingConfig;
import components.agent.configuration.UpdateConfig;
import components.agent.device.Contract;
import components.agent.device.DeviceGroup;
import components.agent.device.NetworkDevice;
import components.agent.device.TonerThresholdValue;
import components.agent.device.alerts.AlertHandlingEntry;
import components.agent.device.alerts.AlertHandlingSet;
import components.agent.device.list.TonerThresholdList;
import components.agent.handler.CommandHandler;
import components.agent.handler.StoreHandler;
import components.agent.helpers.CertGenerator;
import components.agent.locale.ThreadLocalizer;
import components.agent.manager.AgentManager;
import components.agent.manager.ConfigManager;
import components.agent.manager.LockManager;
import components.agent.manager.NetworkManager;
import components.agent.manager.QueueManager;
import components.agent.manager.ScheduleManager;
import components.agent.netscan.ScanResult;
import components.agent.store.AgentStore;
import components.agent.sync.AgentSyncHandler;
import components.agent.update.UpdateInfo;
import components.agent.update.UpdateUtil;
import components.base.exceptions.LoggedException;
import components.base.mapper.XMLMapper;
import components.base.utils.BeanUtils;
import components.base.utils.FileUtils;
import components.base.utils.RuntimeUtils;
import components.base.utils.StringUtils;
import components.base.utils.ZipUtils;
import components.base.version.UpdateRequest;
import components.common.backend.JSONResult;
import components.common.backend.StreamUtils;
import components.common.backend.login.IBackendLogin;
import components.common.configuration.DatabaseConfig;
import components.common.error.ErrorCollector;
import components.common.error.ErrorHandler;
import components.common.error.ErrorInfo;
import components.common.log.LogManager;
import components.common.mapper.JSONMapper;
import components.common.objectchanges.ObjectChange;
import components.common.objectchanges.ObjectChangesList;
import components.common.qrcode.QRCode;
import components.common.store.DataStoreConfig;
import components.common.templates.TemplateParser;
import components.common.tplRenderer.RenderType;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import sun.security.x509.DNSName;
import sun.security.x509.GeneralNameInterface;
import sun.security.x509.IPAddressName;

/**
 * One instance handles GET, PUT, DELETE and POST; all per-request state lives in local variables,
 * so concurrent requests share only the agent singletons (ConfigManager, LockManager,
 * ScheduleManager, QueueManager) and the agent data reached through params.
 */
public class SystemJSON  extends HttpServlet {

	public IBackendLogin agentLogin;

	/**
	 * Keeps the backend login handed in by whoever registers the servlet; the constructor does no
	 * other setup.
	 */
	public SystemJSON(IBackendLogin backendLogin) {
		super();
		this.agentLogin = backendLogin;
	}

	/**
	 * Resolves name against the absolute, normalized baseDir and throws LoggedException when the
	 * normalized target lies outside it or name holds a CR or LF. Example: base /srv/tmp with name
	 * "logs/a.txt" gives /srv/tmp/logs/a.txt and passes; "../etc/x" gives /srv/etc/x and throws.
	 * Path.startsWith compares whole name elements, so /srv/tmp2 does not count as inside
	 * /srv/tmp. An absolute name replaces the base in resolve, so it passes only when it already
	 * lies under baseDir.
	 */
	static void checkInside(String baseDir, String name) throws LoggedException {
		// Normalization is purely lexical: it removes "." and ".." elements but does not follow
		// symbolic links.
		Path base = Paths.get(baseDir).toAbsolutePath().normalize();
		Path target = base.resolve(name).normalize();
		// CR and LF are rejected as well because names checked here are also placed into
		// Content-Disposition headers, as in the getLog case.
		if (!target.startsWith(base) || name.indexOf('\r') >= 0 || name.indexOf('\n') >= 0)
			throw new LoggedException("Invalid file name: " + name);
	}

	/**
	 * Rebuilds the whole storage stack for the DatabaseConfig currently held: drops the old store
	 * handlers, opens the store, rebuilds the handlers, initializes the SNMP core, then replaces
	 * the queue and schedule singletons and starts the new scheduler. Callers stop the scheduler
	 * before changing the store and use this both to apply a change and to roll back after a
	 * failure.
	 */
	private static void reinitStores(AgentRequestParams params) throws Exception {
		// Store handlers must be reset before initStoreHandler so the new store opens against the
		// engine now set in the configuration.
		params.getAgentData().resetStoreHandlers();
		params.getAgentData().initStoreHandler();
		params.getAgentData().initHandlers(true, true, QueueManager.getInstance());
		params.getAgentData().deviceHandler.initSNMPCore();
		QueueManager.reinitInstance();
		ScheduleManager.reinitInstance();
		// Starting the fresh scheduler is what resumes scheduled tasks that callers halted with
		// stop(true).
		ScheduleManager.getInstance().start();
	}

	/**
	 * Handles read requests and action requests; the reply is a JSON result unless a case streams
	 * a file or image and returns before the common reply code.
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {

		String path = req.getPathInfo();
		// Requires the "sessionTemp" session attribute; if it is missing, toString throws outside
		// any try block and the exception leaves doGet to the servlet container.
		String sessionTemp = req.getSession().getAttribute("sessionTemp").toString();	
		ErrorCollector errorCollector = new ErrorCollector(LogManager.logger);
		JSONResult result = null;	
		// The locale is set up first so every ThreadLocalizer message built later in this request
		// uses the caller's language.
		AgentLocalization.setupLocale(req);
		
		if (RuntimeUtils.getInstance().logRestRequests)
			LogManager.logger.getLog().info(req.toString());
		AgentRequestParams params = null;	
		// A default result is created before parsing so the reply code below has a non-null result
		// even when parsing fails; the two SimplePrint license cases add their data to this very
		// object.
		result = new JSONResult<>(req, resp);	
		try{
			// If building the parameters throws, the exception is collected, params stays null,
			// the switch is skipped and an error reply is sent.
			params = new AgentRequestParams(req);	
			if (RuntimeUtils.getInstance().logRestParams)	
				LogManager.logger.getLog().info(params.toString());	
    } catch (Exception paramsEx) {
    	errorCollector.handleException(paramsEx);
			LogManager.logger.getLog().info(req.toString());	
    }
		if (params != null) {
			switch (path) {		
			// Renders the IP range list into a file under sessionTemp, as CSV by default or as
			// XLSX when format is "excel"; the reply carries only the file's path in fileName,
			// e.g. sessionTemp + "/IpRangeList_" + short timestamp + ".csv".
			case "/exportIpRangeList":
				try {	
					result = new JSONResult<>(req, resp);
					String suffix = ".csv";
					RenderType renderType = RenderType.csv;
					if ("excel".equals(params.getParameter("format"))) {
						renderType = RenderType.excel;
						suffix = ".xlsx";
					}	
					result.fileName = sessionTemp + "/" + "IpRangeList_" + 
						StringUtils.FormatDateTimeShort(new Date()) + suffix;
					OutputStream out = new FileOutputStream(result.fileName);
					params.getAgentData().configHandler.exportIpRangeList(out, params.filters, 
						FileUtils.getFileNameWithoutExtension(result.fileName), renderType, params.getParameter("groupId"));
					out.close();
					result.success = true;
				} catch (Exception e) {
		      errorCollector.handleException(e);	
				}
				break;
			// Returns the live update configuration as the single data element; the other plain
			// config cases below follow the same pattern for their own config object.
			case "/updateConfig":
				try {	
					result = new JSONResult<>(req, resp);
					result.data.add(params.getAgentData().configHandler.getUpdateConfig());
				} catch (Exception e) {
		      errorCollector.handleException(e);	
				}
				break;
			case "/mibConfig":
				try {	
					result = new JSONResult<>(req, resp);
					result.data.add(params.getAgentData().configHandler.getMibConfig());
				} catch (Exception e) {
		      errorCollector.handleException(e);	
				}
				break;
			case "/dataStoreConfigs":
				try {	
					result = new JSONResult<>(req, resp);
					// setData is used because getStoreConfigs yields a collection of store configs
					// rather than one object.
					result.setData(params.getAgentData().configHandler.getDatabaseConfig().getStoreConfigs());
				} catch (Exception e) {
		      errorCollector.handleException(e);	
				}
				break;
			// Checks connectivity for a store config that the caller submits but that is not yet
			// saved: the store is opened and closed at once, and any failure in openDatabase
			// becomes the error reply.
			case "/testStoreConfig":
				try {	
					result = new JSONResult<>(req, resp);
					DataStoreConfig storeConfig = JSONMapper.fromJSON(
						params.getParameter("storeConfig"), DataStoreConfig.class);
					AgentStore store = new AgentStore(storeConfig, params.agentId);
					store.openDatabase();
					store.closeDatabase();
					// The success message names the tested engine through getDbEngineName.
					result.message = String.format(ThreadLocalizer.getRestLocalizer().testStoreConnectionSuccess,
						storeConfig.getDbEngineName());
				} catch (Exception e) {
		      errorCollector.handleException(e);	
				}
				break;	
			// Copies every record from a source store to a target store, both described by
			// submitted JSON configs, then rebuilds the live storage stack.
			case "/migrateStore":
				try {	
					result = new JSONResult<>(req, resp);
					// reinit Schedule and QueueManager
					ScheduleManager.getInstance().stop(true);	
					DataStoreConfig sourceConfig = JSONMapper.fromJSON(
						params.getParameter("storeConfigSource"), DataStoreConfig.class);
					DataStoreConfig targetConfig = JSONMapper.fromJSON(
						params.getParameter("storeConfigTarget"), DataStoreConfig.class);
					AgentStore sourceStore = new AgentStore(sourceConfig, params.agentId);
					AgentStore targetStore = new AgentStore(targetConfig, params.agentId);		
					sourceStore.openDatabase();
					targetStore.openDatabase();
					// The third argument of copyStore is null here; what it selects is decided
					// inside StoreHandler.
					StoreHandler.copyStore(sourceStore, targetStore, null);
					sourceStore.closeDatabase();
					targetStore.closeDatabase();			
					// Rebuilds handlers, queue and schedule for whichever engine the saved
					// configuration names; the migration itself does not switch the active engine.
					reinitStores(params);
					result.message = String.format(ThreadLocalizer.getRestLocalizer().migrateStoreSuccess,
						sourceConfig.getDbEngineName(), targetConfig.getDbEngineName());
				} catch (Exception e) {
		      // After a failed copy the stack is still rebuilt so the scheduler stopped above runs
		      // again; an error during that rebuild is collected as a second error.
		      errorCollector.handleException(e);	
					try {
						reinitStores(params);
					} catch (Exception e2) {
						errorCollector.handleException(e2);
					}
				}
				break;
			// Streams a file named by the fileName parameter as an attachment and then deletes it,
			// so each file can be downloaded once; return skips the JSON reply.
			case "/getFile":	
				try {
					if (!params.hasParameter("fileName"))
						throw new LoggedException("Missing required Parameters: fileName");
					String fileName = params.getParameter("fileName");
					// The absolute form of fileName is checked against the temp path, so a
					// relative name is resolved against the process working directory, not against
					// tempPath.
					checkInside(params.getAgentData().configHandler.getSystemConfig().getTempPath(),
						Paths.get(fileName).toAbsolutePath().toString());
					resp.setHeader("Pragma", "public");
					// The content type is text/html while Content-Disposition marks the body as an
					// attachment, so browsers save it under the given name.
					resp.setHeader("Content-type", "text/html");
					resp.setHeader("Content-Disposition", "attachment;filename=\"" + 
						FileUtils.getFileName(fileName) + "\"");
					FileUtils.rewrite(fileName, resp.getOutputStream());
					FileUtils.delete(fileName);
					return;
				} catch (Exception e) {
		      errorCollector.handleException(e);	
				}
				break;
			// Loads a template from the template directory for editing: escapeTpl and
			// setHtmlLinefeedsTpl turn it into displayable text, and the PUT case reverses both
			// steps. Without a template parameter the reply succeeds with empty data.
			case "/htmlTemplate":	
				try {	
					result = new JSONResult<>(req, resp);	
					if (params.hasParameter("template")) {
						result.fileName = params.getParameter("template");
						checkInside(params.getAgentData().configHandler.getSystemConfig().getTemplatePath(),
							params.getParameter("template"));
						String tplPath = params.getAgentData().configHandler.getSystemConfig().getTemplatePath() +
							"/" + params.getParameter("template"); 
				    TemplateParser tpl = new TemplateParser();
				    tpl.loadTemplateBody(tplPath);	
				    tpl.escapeTpl();
				    tpl.setHtmlLinefeedsTpl();	
				    result.data.add(tpl.getTemplate());		    
					}
				} catch (Exception e) {
		      errorCollector.handleException(e);	
				}
				break;
			// Schedules a service stop on a separate thread and replies at once; the one-second
			// sleep lets this response be written before stopServer runs.
			case "/restartService":
				result = new JSONResult<>(req, resp);
				try {
					result.contentType = "text/html";
					Thread thread = new Thread("Shutdown") {
				    @Override
				    public void run() {
				  		try {
					  		Thread.sleep(1000);
				    		AgentBackendService.getInstance().stopServer("restartservice", "restartservice");
				  		} catch (Exception e) {
				    	  ErrorHandler.handleException(e);
				      }
				    }
				  };
			  	thread.start();	  	
				} catch (Exception e) {	
			  	errorCollector.handleException(e);							
				}
				break;
			// Runs a backup with the submitted BackupConfig rather than the saved one, using
			// sessionTemp as working directory.
			case "/runBackup":
				try {
					result = new JSONResult<>(req, resp);
					BackupConfig backupConfig = JSONMapper.fromJSON(
						params.getParameter("backupConfig"), BackupConfig.class);
					AgentBackup backup = new AgentBackup(backupConfig, sessionTemp);
					backup.runBackup(params.getAgentData());
					// String.format without arguments still interprets % sequences in the
					// localized text.
					result.message = String.format(ThreadLocalizer.getRestLocalizer().backupSuccess);
				} catch (Exception e) {
		      errorCollector.handleException(e);	
				}
				break;
			// Writes a PNG QR code of the agent id straight to the response; return skips the JSON
			// reply.
			case "/qrimage.png":
				try {
					resp.setHeader("Pragma", "public");
					resp.setHeader("Content-type", "image/png");
					resp.setHeader("Content-Disposition", "attachment;filename=\"qrimage.png\"");
					String agentId = params.getAgentData().agentId;
					QRCode.generateQr(agentId, resp.getOutputStream());
					return;
				} catch (Exception e) {
		      errorCollector.handleException(e);	
				}
				break;
			// Builds a sync archive for download without sending it. The downstream, upstream and
			// track locks are all taken first so no scheduled sync or tracking task runs
			// meanwhile, and the submitted SyncConfig temporarily replaces the global one.
			case "/syncAgentDataDownload": {
				SyncConfig oldSyncConfig = null;
				try {
					result = new JSONResult<>(req, resp);
					boolean force = params.getParameterAsBoolean("force");
					LockManager.getInstance().getDownstreamTaskLock();
					LockManager.getInstance().getUpstreamTaskLock();
					LockManager.getInstance().getTrackTaskLock();
					SyncConfig syncConfig = JSONMapper.fromJSON(
						params.getParameter("syncConfig"), SyncConfig.class);
					oldSyncConfig = ConfigManager.currentConfig.getSyncConfig();
					// On success the submitted config stays in ConfigManager.currentConfig (in
					// memory only); only the catch block restores the previous one.
					ConfigManager.currentConfig.setSyncConfig(syncConfig);
					AgentSyncHandler syncHandler = AgentSyncHandler.getNewInstance(ConfigManager.currentConfig.getAgentId());
					// On a Raspberry device syncTime runs before any sync data is built.
					if (RuntimeUtils.getInstance().isRaspberry())
						syncHandler.syncTime();
					syncHandler.buildSyncData(force, true);
					// The archive path is handed back in fileName for the client to fetch.
					result.fileName = syncHandler.getSyncData().dataArchive;
					result.message = ThreadLocalizer.getRestLocalizer().syncSuccess;
					result.success = true;
				} catch (Exception e) {
		      errorCollector.handleException(e);	
					try {
						if (oldSyncConfig != null)
							ConfigManager.currentConfig.setSyncConfig(oldSyncConfig);
					} catch (Exception e2) {
						errorCollector.handleException(e2);
					}
				} finally {
					// Each lock is released only if this thread holds it, which also covers a
					// failure part way through acquiring them.
					if (LockManager.getInstance().trackTaskLock.isHeldByCurrentThread()) {
						LockManager.getInstance().trackTaskLock.unlock();
					}
					if (LockManager.getInstance().upstreamTaskLock.isHeldByCurrentThread()) {
						LockManager.getInstance().upstreamTaskLock.unlock();
					}
					if (LockManager.getInstance().downstreamTaskLock.isHeldByCurrentThread()) {
						LockManager.getInstance().downstreamTaskLock.unlock();
					}
				}
				break;
			}
			// On an agent site, runs a full sync cycle under the track, downstream and upstream
			// locks with the submitted SyncConfig; on the server site it only records the request
			// and replies with syncRequested.
			case "/syncAgentData": {
				SyncConfig oldSyncConfig = null;
				AgentSyncHandler syncHandler = null;
				try {
					result = new JSONResult<>(req, resp);
					boolean force = params.getParameterAsBoolean("force");
					if (!AgentManager.getInstance().isServerSite()) {
						LockManager.getInstance().getTrackTaskLock();
						LockManager.getInstance().getDownstreamTaskLock();
						LockManager.getInstance().getUpstreamTaskLock();
						SyncConfig syncConfig = JSONMapper.fromJSON(
							params.getParameter("syncConfig"), SyncConfig.class);
						oldSyncConfig = ConfigManager.currentConfig.getSyncConfig();
						ConfigManager.currentConfig.setSyncConfig(syncConfig);
						syncHandler = AgentSyncHandler.getNewInstance(ConfigManager.currentConfig.getAgentId());
						if (RuntimeUtils.getInstance().isRaspberry())
							syncHandler.syncTime();
						// Build, send and bidirectional receive run in order, each step only while
						// the previous one returned true.
						boolean syncRes = syncHandler.buildSyncData(force, true);
						if (syncRes)
							syncRes = syncHandler.sendSyncData(force, true);
						if (syncRes)
							syncRes = syncHandler.receiveBidiSyncData(force, true);
						// A follow-up upstream sync runs only when the cycle succeeded and the
						// configuration now asks for a full or push sync; a fresh handler builds
						// and sends with both flags false.
						if (syncRes & (ConfigManager.currentConfig.isFullSyncRequested()
								|| ConfigManager.currentConfig.isPushSyncRequested())) {
							if (ConfigManager.currentConfig.isFullSyncRequested())
								LogManager.logger.getLogSync().info("Full Upstream Sync requested");
							syncHandler = AgentSyncHandler.getNewInstance(ConfigManager.currentConfig.getAgentId());
							if (syncHandler.buildSyncData(false, false))
								syncRes = syncHandler.sendSyncData(false, false);
						}
						result.message = ThreadLocalizer.getRestLocalizer().syncSuccess;
					} else {
						// On the server site the force flag is stored as the full-sync request for
						// later processing.
						params.getAgentData().configHandler.setFullSyncRequested(force);
						result.message = ThreadLocalizer.getRestLocalizer().syncRequested;
					}
				} catch (Exception e) {
		      errorCollector.handleException(e);	
					try {
						if (oldSyncConfig != null)
							ConfigManager.currentConfig.setSyncConfig(oldSyncConfig);
					} catch (Exception e2) {
						errorCollector.handleException(e2);
					}
				} finally {
					if (LockManager.getInstance().trackTaskLock.isHeldByCurrentThread()) {
						LockManager.getInstance().trackTaskLock.unlock();
					}
					if (LockManager.getInstance().upstreamTaskLock.isHeldByCurrentThread()) {
						LockManager.getInstance().upstreamTaskLock.unlock();
					}
					if (LockManager.getInstance().downstreamTaskLock.isHeldByCurrentThread()) {
						LockManager.getInstance().downstreamTaskLock.unlock();
					}
					syncHandler = null;
				}
				break;
			}
			// On the server site asks the command handler to send the log files and replies in
			// JSON; on an agent site streams either the whole log directory zipped or one log
			// file, and returns without a JSON reply.
			case "/getLog":
			try {	
			  if (AgentManager.getInstance().isServerSite()){
				result = new JSONResult<>(req, resp);
				try {	
					UpdateRequest uResponse = null;
						uResponse = new UpdateRequest();
						// The command's text output becomes both the reply message and the
						// resultMessage of the returned UpdateRequest.
						uResponse.resultMessage = result.message = params.getAgentData().commandHandler.runCmd
							(CommandHandler.CommandEnum.SendLogFiles, "", "", "");
					result.addData(uResponse);
					result.success = true;
				} catch (ConnectException e) {
					// A ConnectException is replaced by the localized "update server not
					// reachable" message.
					errorCollector.handleException(new Exception(ThreadLocalizer.getRestLocalizer().updateServerNoConnect));	
				} catch (Exception e) {	
					errorCollector.handleException(e);	
				}
			} else {
				String logfile = params.getParameter("logfile");					
				// logfile "full" (any case) zips the log directory into sessionTemp/fulllog.zip,
				// streams it and deletes the zip afterwards.
				if (logfile.equalsIgnoreCase("full")){
					ZipUtils.zipLogDir(sessionTemp + "/fulllog.zip",
					params.getAgentData().configHandler.getSystemConfig().getLogFilesPath());
					resp.setHeader("Pragma", "public");
					resp.setHeader("Content-type", "text/html");
					resp.setHeader("Content-Disposition", "attachment;filename=\"fulllog.zip\"");
					FileUtils.rewrite(sessionTemp + "/fulllog.zip", resp.getOutputStream());
					FileUtils.delete(sessionTemp + "/fulllog.zip");
				} else {
					String logversion = params.getParameter("logversion");				
					resp.setHeader("Pragma", "public");	
					resp.setHeader("Content-type", "text/html");
					// A single file is addressed as logfile + "." + logversion, e.g. "agent" and
					// "3" give "agent.3" under the log path, and checkInside keeps it inside that
					// path.
					checkInside(params.getAgentData().configHandler.getSystemConfig().getLogFilesPath(), logfile + "." + logversion);
					resp.setHeader("Content-Disposition", "attachment;filename=\""+ logfile + "." +logversion + "\"");
					FileUtils.rewrite(params.getAgentData().configHandler.getSystemConfig().getLogFilesPath() + "/" + logfile + "." + logversion, resp.getOutputStream());
				}
				return;
			  }
			} catch (Exception e) {	
				errorCollector.handleException(e);		
			}	 
			break;
			// On an agent site UpdateUtil checks for a key update with false as second argument;
			// on the server site the KeyUpdate command runs and its output is wrapped in an
			// UpdateRequest. The model and agent update checks below follow the same split.
			case "/checkForKeyUpdate":
				result = new JSONResult<>(req, resp);
				try {
					UpdateRequest uResponse = null;
					if (!AgentManager.getInstance().isServerSite()) {
						uResponse = UpdateUtil.checkForKeyUpdate
							(params.getAgentData(),false);
					} else {
						uResponse = new UpdateRequest();
						uResponse.resultMessage = result.message = params.getAgentData().commandHandler.runCmd
							(CommandHandler.CommandEnum.KeyUpdate, "", "", "");
					}		
					result.addData(uResponse);
					result.success = true;
				} catch (ConnectException e) {
					errorCollector.handleException(new Exception(ThreadLocalizer.getRestLocalizer().updateServerNoConnect));	
				} catch (Exception e) {	
					errorCollector.handleException(e);
				}
				break;
			// Same agent/server split as the key update check, for model updates.
			case "/checkForModelUpdate":
				result = new JSONResult<>(req, resp);
				try {	
					UpdateRequest uResponse = null;
					if (!AgentManager.getInstance().isServerSite()) {
						uResponse = UpdateUtil.checkForModelUpdate	
							(params.getAgentData(),false);
					} else {
						uResponse = new UpdateRequest();
						uResponse.resultMessage = result.message = params.getAgentData().commandHandler.runCmd
							(CommandHandler.CommandEnum.ModelUpdate, "", "", "");
					}
					result.addData(uResponse);
					result.success = true;	
				} catch (ConnectException e) {
					errorCollector.handleException(new Exception(ThreadLocalizer.getRestLocalizer().updateServerNoConnect));	
				} catch (Exception e) {		
					errorCollector.handleException(e);
				}
				break;
			// Same agent/server split as the key update check, for agent updates.
			case "/checkForAgentUpdate":
				result = new JSONResult<>(req, resp);
				try {	
					UpdateRequest uResponse = null;	
					if (!AgentManager.getInstance().isServerSite()) {
						uResponse = UpdateUtil.checkForAgentUpdate(params.getAgentData(),false);
					} else {			
						uResponse = new UpdateRequest();
						uResponse.resultMessage = result.message = params.getAgentData().commandHandler.runCmd
							(CommandHandler.CommandEnum.AgentUpdate, "", "", "");
					}
					result.addData(uResponse);
					result.success = true;
				} catch (ConnectException e) {
					errorCollector.handleException(new Exception(ThreadLocalizer.getRestLocalizer().updateServerNoConnect));	
				} catch (Exception e) {	
					errorCollector.handleException(e);
				}
				break;
			// Parses the UpdateRequest the client got from the check, lets UpdateUtil fetch the
			// key update for it, and returns that same request object as the only data element.
			case "/useKeyUpdate":
				result = new JSONResult<>(req, resp);
				try {	
					UpdateRequest uRequest = JSONMapper.fromJSON
						(params.getParameter("updateRequest"), UpdateRequest.class);
						UpdateUtil.getKeyUpdate(params.getAgentData(),uRequest); 
					result.data.clear();
					result.data.add(uRequest);
					result.success = true;
				} catch (ConnectException e) {
					errorCollector.handleException(new Exception(ThreadLocalizer.getRestLocalizer().updateServerNoConnect));	
				} catch (Exception e) {		
					errorCollector.handleException(e);
				}
				break;
			// Same as the key update, but the model update also gets sessionTemp as working
			// directory.
			case "/useModelUpdate":
				result = new JSONResult<>(req, resp);
				try {	
				UpdateRequest uRequest = JSONMapper.fromJSON
					(params.getParameter("updateRequest"), UpdateRequest.class);
				UpdateUtil.getModelUpdate(params.getAgentData(),uRequest, sessionTemp);	
				result.data.clear();
				result.data.add(uRequest);
				result.success = true;
				} catch (ConnectException e) {
					errorCollector.handleException(new Exception(ThreadLocalizer.getRestLocalizer().updateServerNoConnect));	
				} catch (Exception e) {			
					errorCollector.handleException(e);
				}
				break;
			// Same as the key update, applied to the agent update.
			case "/useAgentUpdate":
				result = new JSONResult<>(req, resp);
				try {	
				UpdateRequest uRequest = JSONMapper.fromJSON
					(params.getParameter("updateRequest"), UpdateRequest.class);
					UpdateUtil.getAgentUpdate(params.getAgentData(),uRequest);			
				result.data.clear();
				result.data.add(uRequest);
				result.success = true;
				} catch (ConnectException e) {
					errorCollector.handleException(new Exception(ThreadLocalizer.getRestLocalizer().updateServerNoConnect));	
				} catch (Exception e) {			
					errorCollector.handleException(e);
				}
				break;
			// Streams the root CA certificate file agentCA.cer from the cert path as an attachment
			// and skips the JSON reply.
			case "/rootCert":
				try {	
					String archive = params.getAgentData().configHandler.getSystemConfig().getCertPath() 
						+ "/" + "agentCA.cer";
					resp.setHeader("Pragma", "public");
					resp.setHeader("Content-type", "binary/p7b");
					resp.setHeader("Content-Disposition", "attachment;filename=\"" + 
						"agentCA.cer" + "\"");
					FileUtils.rewrite(archive, resp.getOutputStream());
					return;
				} catch (Exception e) {
					errorCollector.handleException(e);	
				}	 
				break;
			// Same as rootCert, for the PKCS#7 bundle agentCA.p7b.
			case "/rootCertPKCS7":
				try {	
					String archive = params.getAgentData().configHandler.getSystemConfig().getCertPath() 
						+ "/" + "agentCA.p7b";
					resp.setHeader("Pragma", "public");
					resp.setHeader("Content-type", "binary/p7b");
					resp.setHeader("Content-Disposition", "attachment;filename=\"" + 
						"agentCA.p7b" + "\"");
					FileUtils.rewrite(archive, resp.getOutputStream());
					return;
				} catch (Exception e) {
					errorCollector.handleException(e);	
				}  
				break;
			// Generates a new server certificate into agent.jks, signed with agentCA.p12 and
			// covering the host's IPv4 networks plus extra subject names from newline-separated
			// lists. Example: extraDns "a.local\nb.local" adds two DNS names; DNSName and
			// IPAddressName throw on malformed entries, which ends the case before generation.
			case "/generateCert":
				result = new JSONResult<>(req, resp);
				try {	
					List<GeneralNameInterface> extraNames = new ArrayList<GeneralNameInterface>();
					String extraDns = params.getParameter("extraDns");
					String extraIp = params.getParameter("extraIp");		
					if (!StringUtils.isNullOrEmpty(extraDns))
						for (String dns: extraDns.split("\\n"))
							extraNames.add(new DNSName(dns));		
					if (!StringUtils.isNullOrEmpty(extraIp))
							for (String ip: extraIp.split("\\n"))
								extraNames.add(new IPAddressName(ip));		
					CertGenerator.generateCert(
						params.getAgentData().configHandler.getSystemConfig().getCertPath() + "/agent.jks", 
						AgentBackendService.getKeyStorePassword(), 
						params.getAgentData().configHandler.getSystemConfig().getCertPath() + "/agentCA.p12",
						NetworkManager.getInstance().getIPV4Networks(),
						extraNames);
					// The server restart runs one second later on an executor thread so this reply
					// can be written first.
					Executors.newSingleThreadExecutor().submit(new Thread() { 
				    @Override
				    public void run() {
				  		try {
				  			Thread.sleep(1000);
				  			AgentBackendService.getInstance().restartServer();
				  		} catch (Exception e) {
				    	  ErrorHandler.handleException(e);
				      }
				    }
				  });		
					result.success = true;
				} catch (Exception e) {
					errorCollector.handleException(e);	
				}
				break;
			case "/snmpConfig": {
				try {	
					result = new JSONResult<>(req, resp);
					result.data.add(params.getAgentData().configHandler.getSnmpConfig());
				} catch (Exception e) {
					errorCollector.handleException(e);	
				}
				break;
			}
			case "/syncConfig":
				try {	
					result = new JSONResult<>(req, resp);
					result.data.add(params.getAgentData().configHandler.getSyncConfig());
				} catch (Exception e) {
					errorCollector.handleException(e);	
				}
				break;
			case "/systemConfig": {
				try {	
					result = new JSONResult<>(req, resp);
					result.data.add(params.getAgentData().configHandler.getSystemConfig());
				} catch (Exception e) {
					errorCollector.handleException(e);	
				}
				break;
			}
			case "/trackingConfig":
				try {	
					result = new JSONResult<>(req, resp);
					result.data.add(params.getAgentData().configHandler.getTrackingConfig());
				} catch (Exception e) {
					errorCollector.handleException(e);	
				}
				break;
			case "/eventConfig":
				try {	
					result = new JSONResult<>(req, resp);
					result.data.add(params.getAgentData().configHandler.getEventConfig());
				} catch (Exception e) {
					errorCollector.handleException(e);	
				}
				break;
			case "/tonerThresholds":
				try {	
					result = new JSONResult<>(req, resp);
					result.setData(params.getAgentData().configHandler.getNotificationConfig().getTonerThresholdValues());
				} catch (Exception e) {
		      errorCollector.handleException(e);	
				}
				break;
			case "/notificationConfig":
				try {	
					result = new JSONResult<>(req, resp);
					result.data.add(params.getAgentData().configHandler.getNotificationConfig());
				} catch (Exception e) {
		      errorCollector.handleException(e);	
				}
				break;
			case "/networkConfig":
				try {	
					result = new JSONResult<>(req, resp);
					result.data.add(params.getAgentData().configHandler.getNetworkConfig());
				} catch (Exception e) {
		      errorCollector.handleException(e);	
				}
				break;
			case "/smtpConfig":
				try {	
					result = new JSONResult<>(req, resp);
					result.data.add(params.getAgentData().configHandler.getSmtpConfig());
				} catch (Exception e) {
		      errorCollector.handleException(e);	
				}
				break;
			case "/databaseConfig":
					try {	
						result = new JSONResult<>(req, resp);
						result.data.add(params.getAgentData().configHandler.getDatabaseConfig());
					} catch (Exception e) {
			      errorCollector.handleException(e);	
					}
					break;
			case "/backupConfig":
					try {	
						result = new JSONResult<>(req, resp);
						result.data.add(params.getAgentData().configHandler.getBackupConfig());
					} catch (Exception e) {
			      errorCollector.handleException(e);	
					}
					break;
			// Builds a configuration export archive in sessionTemp with all fifteen boolean flags
			// true and returns its file name for download.
			case "/configSet":	
				try {	
					result = new JSONResult<>(req, resp);
					result.fileName = params.getAgentData().configHandler.createConfigExport(
						sessionTemp, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true);
					result.success = true;
				} catch (Exception e) {
			    errorCollector.handleException(e);	
				}
				break;
			case "/agentInfo":
				try {	
					result = new JSONResult<>(req, resp);
					// The license handler object itself is returned and serialized as data.
					result.data.add(params.getAgentData().licenseHandler);
				} catch (Exception e) {
		      errorCollector.handleException(e);	
				}
				break;
			// Unlike most cases this one does not create a new JSONResult; it adds to the result
			// made before parameter parsing.
			case "/getSimplePrintClientLicenses":
				try {
					result.data.add(params.getAgentData().licenseHandler.getSimplePrintLicenses());
					result.success = true;
				} catch (Exception e) {
		      errorCollector.handleException(e);	
				}
				break;
			case "/getSimplePrintActivatedClientLicenses":
				try {
					result.data.add(params.getAgentData().licenseHandler.getActivatedSimplePrintLicenses());
					result.success = true;
				} catch (Exception e) {
		      errorCollector.handleException(e);	
				}
				break;
			// Adds a trimmed license key; without a licenseKey parameter the reply still succeeds,
			// with the default "success" message.
			case "/addLicenseKey":
				try {
					result = new JSONResult<>(req, resp);
					if (params.hasParameter("licenseKey")) {
						String key = params.getParameter("licenseKey").trim();
						params.getAgentData().licenseHandler.addLicenseKey(key);
						result.message = ThreadLocalizer.getRestLocalizer().keySuccess;
					}
				} catch (LoggedException e) {
			    // A LoggedException is passed to handleException with false, the same form the
			    // unknown-path case uses, while other exceptions use the one-argument form.
			    errorCollector.handleException(e,false);	
				}
				catch (Exception e) {
		      errorCollector.handleException(e);	
				}
				break;
			case "/licenses":
				try {	
					result = new JSONResult<>(req, resp);
					result.setData(params.getAgentData().licenseHandler.getAgentLicenses().getLicenses());
				} catch (Exception e) {
		      errorCollector.handleException(e);	
				}
				break;
			// With contractId the contract is read from the store; otherwise the device handler's
			// general contract is returned.
			case "/contract":	
				try {	
					result = new JSONResult<>(req, resp);
					if (params.hasParameter("contractId"))
						result.data.add(params.getAgentData().getStoreHandler().getContract(params.getParameter("contractId")));
					else
						result.data.add(params.getAgentData().deviceHandler.getContract());
				} catch (Exception e) {
		      errorCollector.handleException(e);	
				}
				break;
			// Writes the tasks-run information as XML with status 200, bypassing the JSON reply.
			case "/health":	
				try {
					resp.setStatus(HttpServletResponse.SC_OK);
					XMLMapper.toXMLStream(params.getAgentData().configHandler.getTasksRunned(), resp.getOutputStream());
					return;
				} catch (Exception e) {
				  errorCollector.handleException(e);	
				}
				break;
			case "/snmpSettings":	
				try {
					result = new JSONResult<>(req, resp);
					result.setData(params.getAgentData().configHandler.getSnmpConfig().snmpSettings);
				} catch (Exception e) {
				  errorCollector.handleException(e);	
				}
				break;
			case "/alertSets":	
				try {
					result = new JSONResult<>(req, resp);
					// The whole alert handler is passed to setData as the reply data.
					result.setData(params.getAgentData().alertHandler);
				} catch (Exception e) {
				  errorCollector.handleException(e);	
				}
				break;
			// Returns the entries of the alert set named by setId; an unknown id raises an error,
			// and without setId the set with id "0" is used.
			case "/alertSetEntries":	
				try {
					result = new JSONResult<>(req, resp);
					if (params.hasParameter("setId")) {				
						AlertHandlingSet set = 
							params.getAgentData().alertHandler.getById(params.getParameter("setId"));	
						if (set != null) {
							result.setData(set.entries);	
						} else
							throw new Exception("Unkown AlertSet");
					} else {
						result.setData(params.getAgentData().alertHandler.getById("0").entries);
					}	
				} catch (Exception e) {
				  errorCollector.handleException(e);	
				}
				break;	
			// Unknown paths produce the localized invalidRestCall message containing the path,
			// recorded with handleException(e, false).
			default:
				try {
					throw new Exception(String.format(ThreadLocalizer.
						getRestLocalizer().invalidRestCall, path));								
				
				} catch (Exception e) {
	        errorCollector.handleException(e,false);	
				}
			}
		}
		// Any collected error turns the reply into an error result carrying all collected errors
		// as data.
		if (errorCollector.hasError()) {
			JSONResult<ErrorInfo> errResult = new JSONResult<>(req, resp);
			errResult.success = false;
			// A message the case set before failing takes precedence over the collector's last
			// message; the nested message follows the same rule.
			if (StringUtils.isNullOrEmpty(result.message))
				errResult.message = errorCollector.lastMessage;
			else
				errResult.message = result.message;
			if (StringUtils.isNullOrEmpty(result.nestedMessage))
				errResult.nestedMessage = errorCollector.lastError.getNestedMessage();
			else
				errResult.nestedMessage = result.nestedMessage;
			errResult.setData(errorCollector.getErrors());
			try {
				errResult.stream2Json();
			} catch (Exception e) {
				errorCollector.handleException(e);	
				// If even the error JSON cannot be written, the servlet falls back to an HTTP 500
				// with the last collected message.
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorCollector.lastMessage);	
			}	
		} else {
			try {
				// On success the reply is forced to success=true and gets "success" only when the
				// case left no message of its own.
				result.success = true;
				if (StringUtils.isNullOrEmpty(result.message))
					result.message = "success";
				result.stream2Json();
			} catch (Exception e) {
				errorCollector.handleException(e);	
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorCollector.lastMessage);	
			}
		}
	}	

	/**
	 * Handles configuration updates: each case parses the request body into a JSONResult whose
	 * data list holds typed objects, applies the first (or every) element to the live
	 * configuration and saves it to the config path.
	 */
	@Override
	protected void doPut(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {

		String path = req.getPathInfo();
		ErrorCollector errorCollector = new ErrorCollector(LogManager.logger);
		JSONResult result = null;
		AgentRequestParams params = null;	
		if (RuntimeUtils.getInstance().logRestRequests)
			LogManager.logger.getLog().info(req.toString());
		// The raw body is kept in inString because every case parses it with JSONMapper after the
		// parameters are built.
		String inString = "";
		try {
			inString = StreamUtils.getStringFromRequest(req);	
			if (RuntimeUtils.getInstance().logRestParams)
				LogManager.logger.getLog().info(inString);
			params = new AgentRequestParams(req);
			if (RuntimeUtils.getInstance().logRestParams) {
				LogManager.logger.getLog().info(params.toString());	
			}
		} catch (Exception paramsEx) {
			errorCollector.handleException(paramsEx);
		}
		if (params != null) {
			switch (path) {		
			case "/updateConfig":
				try {
					// setReq and setResp bind the parsed result to this exchange so it can be
					// streamed back as the reply, echoing the submitted data; an empty data list
					// makes get(0) throw, which becomes an error reply.
					result = JSONMapper.fromJSON(inString, JSONResult.class, UpdateConfig.class);
					result.setReq(req);
					result.setResp(resp);
					UpdateConfig config = (UpdateConfig) result.data.get(0);
					params.getAgentData().configHandler.setUpdateConfig(config);
					params.getAgentData().configHandler.getUpdateConfig().save(params.getAgentData().
						configHandler.getConfigPath(), true, false);
				} catch (Exception e) {
		      errorCollector.handleException(e);	
				}
				break;
			case "/mibConfig":
				try {
					result = JSONMapper.fromJSON(inString, JSONResult.class, MibConfig.class);
					result.setReq(req);
					result.setResp(resp);
					MibConfig config = (MibConfig) result.data.get(0);
					params.getAgentData().configHandler.setMibConfig(config);
					params.getAgentData().configHandler.getMibConfig().save(params.getAgentData().
						configHandler.getConfigPath(), true, false);
				} catch (Exception e) {
		      errorCollector.handleException(e);	
				}
				break;
				// Only a change of the database engine is acted on here; other fields of the
				// submitted DatabaseConfig are not applied by this case.
				case "/databaseConfig":
					int oldEngine = 0;
					boolean storeReset = false;
					try {
						// The engine in use is captured before parsing so the catch and finally
						// blocks can restore it.
						oldEngine = params.getAgentData().configHandler.getDatabaseConfig().getDbEngine();
						result = JSONMapper.fromJSON(inString, JSONResult.class, DatabaseConfig.class);
						result.setReq(req);
						result.setResp(resp);
						DatabaseConfig newConfig = (DatabaseConfig) result.data.get(0);
						if (params.getAgentData().configHandler.getDatabaseConfig().getDbEngine() != 
								newConfig.getDbEngine()) {
							// Upstream and downstream locks plus a stopped scheduler keep sync and
							// scheduled tasks from using the store while it is replaced.
							LockManager.getInstance().getUpstreamTaskLock();
							LockManager.getInstance().getDownstreamTaskLock();
							// reinit Schedule and QueueManager
							ScheduleManager.getInstance().stop(true);
							storeReset = true;
							params.getAgentData().configHandler.getDatabaseConfig().setDbEngine(newConfig.getDbEngine());		
							reinitStores(params);
							params.getAgentData().configHandler.getDatabaseConfig().save(params.getAgentData().
									configHandler.getConfigPath(), true, false);
							// Setting oldEngine to the new engine makes the finally block keep it.
							// Example: engine 1 to 2 succeeds, so finally sets 2; if reinitStores
							// or save throws, oldEngine is still 1 and finally returns to 1.
							oldEngine = newConfig.getDbEngine();
							// "#reload" in nestedMessage survives the success reply, which
							// overwrites only message.
							result.nestedMessage = "#reload";
						} 	
			    } catch (Exception e) {
			      errorCollector.handleException(e); 
			      // Only when the store was already being reset are the old engine and stack
			      // restored; a second failure is collected too.
			      if (storeReset) {
			        try {
			          params.getAgentData().configHandler.getDatabaseConfig().setDbEngine(oldEngine);
			          reinitStores(params);
			        } catch (Exception e2) {
			          errorCollector.handleException(e2);
			        }
			      }
					} finally {
						// Exceptions while restoring the engine or releasing locks here are
						// discarded so they cannot replace the reply.
						try {
							params.getAgentData().configHandler.getDatabaseConfig().setDbEngine(oldEngine);
							if (LockManager.getInstance().upstreamTaskLock.isHeldByCurrentThread()) {
								LockManager.getInstance().upstreamTaskLock.unlock();
							}
							if (LockManager.getInstance().downstreamTaskLock.isHeldByCurrentThread()) {
								LockManager.getInstance().downstreamTaskLock.unlock();
							}	
						} catch (Exception ex) {}
					}
					break;
			case "/backupConfig":
				try {
					result = JSONMapper.fromJSON(inString, JSONResult.class, BackupConfig.class);
					result.setReq(req);
					result.setResp(resp);
					BackupConfig config = (BackupConfig) result.data.get(0);
					params.getAgentData().configHandler.setBackupConfig(config);		
					params.getAgentData().configHandler.getBackupConfig().save(params.getAgentData().
						configHandler.getConfigPath(), true, false);
				} catch (Exception e) {
		      errorCollector.handleException(e); 
				}
				break;
				// Saves an edited template to both the template path and the custom template path;
				// the submitted string is un-escaped and its line feeds restored, reversing the
				// GET case.
				case "/htmlTemplate":
					try {
						result = JSONMapper.fromJSON(inString, JSONResult.class, String.class);
						result.setReq(req);
						result.setResp(resp);
						if (params.hasParameter("template")) {
							result.fileName = params.getParameter("template");
					    String tplPath = params.getAgentData().configHandler.getSystemConfig().getTemplatePath() + 
					    	"/" +params.getParameter("template");
					    String ctplPath = params.getAgentData().configHandler.getSystemConfig().getCustomTplPath() + 
						    	"/" +params.getParameter("template");
					    // Both directory checks run before anything is written, so a name rejected
					    // by either leaves both files untouched.
					    checkInside(params.getAgentData().configHandler.getSystemConfig().getTemplatePath(), params.getParameter("template"));
					    checkInside(params.getAgentData().configHandler.getSystemConfig().getCustomTplPath(), params.getParameter("template"));
					    TemplateParser tpl = new TemplateParser();
					    tpl.setTemplate((String) result.data.get(0));
					    tpl.unEscapeTpl();
					    tpl.setLinefeedsTpl();
					    tpl.saveTemplateBody(tplPath);
					    tpl.saveTemplateBody(ctplPath);		  
						}
					} catch (Exception e) {
		      	errorCollector.handleException(e); 
					}
					break;
			case "/smtpConfig":
				try {
					result = JSONMapper.fromJSON(inString, JSONResult.class, SmtpConfig.class);
					result.setReq(req);
					result.setResp(resp);
					SmtpConfig config = (SmtpConfig) result.data.get(0);
					params.getAgentData().configHandler.setSmtpConfig(config);
					// The SMTP, network and SNMP configs are saved with true as the third
					// argument, the other configs with false.
					params.getAgentData().configHandler.getSmtpConfig().save(params.getAgentData().
							configHandler.getConfigPath(), true, true);
				} catch (Exception e) {
		      errorCollector.handleException(e); 
				}
				break;
			case "/networkConfig":
				try {
					result = JSONMapper.fromJSON(inString, JSONResult.class, NetworkConfig.class);
					result.setReq(req);
					result.setResp(resp);
					NetworkConfig config = (NetworkConfig) result.data.get(0);
					params.getAgentData().configHandler.setNetworkConfig(config);
					params.getAgentData().configHandler.getNetworkConfig().save(params.getAgentData().
							configHandler.getConfigPath(), true, true);
					// The reply data is replaced with the network config as held after saving,
					// rather than echoing the submitted object.
					result.data.clear();
					result.data.add(params.getAgentData().configHandler.getNetworkConfig());
				} catch (Exception e) {
		      errorCollector.handleException(e); 
				}
				break;
			case "/notificationConfig":	
				try {
					result = JSONMapper.fromJSON(inString, JSONResult.class, NotificationConfig.class);
					result.setReq(req);
					result.setResp(resp);
					NotificationConfig config = (NotificationConfig) result.data.get(0);
					// Toner thresholds are copied from the current config into the submitted one,
					// so this case never changes them; they are edited through /tonerThresholds.
					config.setTonerThresholdValues(params.getAgentData().configHandler.getNotificationConfig().getTonerThresholdValues());
					params.getAgentData().configHandler.setNotificationConfig(config);
					params.getAgentData().configHandler.getNotificationConfig().save(params.getAgentData().
							configHandler.getConfigPath(), true, false);
				} catch (Exception e) {
		      errorCollector.handleException(e); 
				}
				break;
			// Applies each submitted toner threshold: one with an empty thresholdId is added as
			// new; otherwise its values are copied onto the stored threshold with the same id. The
			// notification config is saved once after the loop.
			case "/tonerThresholds":	
				try {
					result = JSONMapper.fromJSON(inString, JSONResult.class, TonerThresholdValue.class);		
					result.setReq(req);
					result.setResp(resp);		
					for (TonerThresholdValue ts: (List<TonerThresholdValue>) result.data) {
						TonerThresholdList tonerThresholds = 
							params.getAgentData().configHandler.getNotificationConfig().getTonerThresholdValues();
						if (StringUtils.isNullOrEmpty0(ts.thresholdId))
							tonerThresholds.add(ts);
						else {
							// With sync enabled, the differences from the stored threshold are
							// recorded as object changes in the store before the stored copy is
							// overwritten, so the comparison still sees the old values.
							if (params.getAgentData().configHandler.getSyncConfig().isSyncEnabled()) {
								ObjectChangesList changes = ts.buildChangesList(
									params.getAgentData().configHandler.getNotificationConfig().getTonerThresholdValue(ts.thresholdId), null);	
								params.getAgentData().getStoreHandler().persistObjectChanges(changes);
							}
							BeanUtils.copyObject(ts, params.getAgentData().configHandler.getNotificationConfig().
								getTonerThresholdValue(ts.thresholdId));	
						}			
					}	
					params.getAgentData().configHandler.getNotificationConfig().save(params.getAgentData().
						configHandler.getConfigPath(), true, false);
				} catch (Exception e) {
		      errorCollector.handleException(e); 
				}
				break;
			case "/trackingConfig":
				try {
					result = JSONMapper.fromJSON(inString, JSONResult.class, TrackingConfig.class);
					result.setReq(req);
					result.setResp(resp);
					TrackingConfig config = (TrackingConfig) result.data.get(0);		
					params.getAgentData().configHandler.setTrackingConfig(config);
					params.getAgentData().configHandler.getTrackingConfig().save(params.getAgentData().
						configHandler.getConfigPath(), true, false);
				} catch (Exception e) {
		      errorCollector.handleException(e); 
				}
				break;
			case "/syncConfig":
				try {
					result = JSONMapper.fromJSON(inString, JSONResult.class, SyncConfig.class);
					result.setReq(req);
					result.setResp(resp);
					SyncConfig config = (SyncConfig) result.data.get(0);
					params.getAgentData().configHandler.setSyncConfig(config);
					params.getAgentData().configHandler.getSyncConfig().save(params.getAgentData().
						configHandler.getConfigPath(), true, false);
				} catch (Exception e) {
		      errorCollector.handleException(e); 
				}
				break;
		  case "/eventConfig":
				try {
					result = JSONMapper.fromJSON(inString, JSONResult.class, EventConfig.class);
					result.setReq(req);
					result.setResp(resp);
					EventConfig config = (EventConfig) result.data.get(0);
					params.getAgentData().configHandler.setEventConfig(config);
					params.getAgentData().configHandler.getEventConfig().save(params.getAgentData().
						configHandler.getConfigPath(), true, false);
				} catch (Exception e) {
		      errorCollector.handleException(e); 
				}
				break;
			case "/snmpConfig":
				try {
					result = JSONMapper.fromJSON(inString, JSONResult.class, SnmpConfig.class);
					result.setReq(req);
					result.setResp(resp);
					SnmpConfig config = (SnmpConfig) result.data.get(0);
					// SNMP settings without an id get one from the current SNMP config before the
					// new config replaces it.
					for (SnmpSetting setting: config.snmpSettings) {
						if (StringUtils.isNullOrEmpty0(setting.getSnmpConfigId()))
							setting.setSnmpConfigId(params.getAgentData().configHandler.getSnmpConfig().getNewConfigId());
					}		
					params.getAgentData().configHandler.setSnmpConfig(config);
					params.getAgentData().configHandler.getSnmpConfig().save(params.getAgentData().
						configHandler.getConfigPath(), true, true);
				} catch (Exception e) {
		      errorCollector.handleException(e); 
				}
				break;
			// Stamps and persists the contract, then attaches it in memory: to the device named by
			// deviceId, otherwise to the group named by deviceGroupId, otherwise as the general
			// contract.
			case "/contract":
				try {
					result = JSONMapper.fromJSON(inString, JSONResult.class, Contract.class);
					result.setReq(req);
					result.setResp(resp);
					Contract contract = (Contract)result.data.get(0);
					contract.updateTimestamp();
					params.getAgentData().getStoreHandler().persistContract(contract);
					if (!StringUtils.isNullOrEmpty0(contract.deviceId)) {
						NetworkDevice device = 
								params.getAgentData().deviceHandler.getDeviceById(contract.deviceId);
						device.printDevice.contract = contract;
					} else if (!StringUtils.isNullOrEmpty0(contract.deviceGroupId)) {
						DeviceGroup group = 
								params.getAgentData().deviceHandler.getGroupById(contract.deviceGroupId);
						group.contract = contract;
					} else
						params.getAgentData().deviceHandler.setContract(contract);
				} catch (Exception e) {
		      errorCollector.handleException(e); 
				}
				break;
			// Updates the stored config for one engine type, e.g. with engine 1 active, a changed
			// config for type 2 is only stored, while a changed config for type 1 rebuilds the
			// live store under the upstream lock with the scheduler stopped.
			case "/dataStoreConfigs": {
				try {
					result = JSONMapper.fromJSON(inString, JSONResult.class, DataStoreConfig.class);
					result.setReq(req);
					result.setResp(resp);
					DataStoreConfig ds = (DataStoreConfig) result.data.get(0);
					// ods is the stored config for the same engine type as the submitted one and
					// is what the catch block restores.
					DataStoreConfig ods = params.getAgentData().configHandler.getDatabaseConfig().getConfigById(ds.dbEngineType);
					// only act if the submitted store config differs from the stored one
					if (!ds.equals(ods)) {
						if (ds.dbEngineType == params.getAgentData().configHandler.getDatabaseConfig().getDbEngine()) {
							try {
								LockManager.getInstance().getUpstreamTaskLock();
								// reinit Schedule and QueueManager
								ScheduleManager.getInstance().stop(true);
								params.getAgentData().resetStoreHandlers();
								params.getAgentData().configHandler.getDatabaseConfig().setConfigById(ds.dbEngineType, ds);		
								params.getAgentData().initStoreHandler();
							} catch (Exception ex) {
								params.getAgentData().configHandler.getDatabaseConfig().setConfigById(ds.dbEngineType, ods);
								params.getAgentData().initStoreHandler();
								throw ex;	
							} finally {
								params.getAgentData().initHandlers(true, true, QueueManager.getInstance());
								params.getAgentData().deviceHandler.initSNMPCore();
								QueueManager.reinitInstance();
								ScheduleManager.reinitInstance();		
								ScheduleManager.getInstance().start();	
								result.nestedMessage = "#reload";
								if (LockManager.getInstance().upstreamTaskLock.isHeldByCurrentThread()) {
									LockManager.getInstance().upstreamTaskLock.unlock();
								}
							}
						} else {
							params.getAgentData().configHandler.getDatabaseConfig().setConfigById(ds.dbEngineType, ds);
						}
					} else if (ds.dbEngineType != params.getAgentData().configHandler.getDatabaseConfig().getDbEngine()) {
								params.getAgentData().configHandler.getDatabaseConfig().setConfigById(ds.dbEngineType, ds);
					}
					params.getAgentData().configHandler.getDatabaseConfig().save(params.getAgentData().configHandler.getConfigPath(), true, false);
				} catch (Exception e) {
		      errorCollector.handleException(e); 
				}
				break;				
			}
			// Each submitted alert set gets a new timestamp, replaces the set held for this agent
			// id, and is saved to the alert sets path.
			case "/alertSets": 
				try {
					result = JSONMapper.fromJSON(inString, JSONResult.class, AlertHandlingSet.class);
					result.setReq(req);
					result.setResp(resp);
					for (AlertHandlingSet set: (List<AlertHandlingSet>) result.data) {
						set.updateTimestamp();
						params.getAgentData().alertHandler.replace(set,params.agentId);
						set.save(params.getAgentData().configHandler.getSystemConfig().getAlertSetsPath());
					}	
				} catch (Exception e) {
		      errorCollector.handleException(e); 
				}
				break;
			// Replaces submitted entries inside the set named by setId, then stamps and saves that
			// set; a missing setId or unknown set becomes an error reply.
			case "/alertSetEntries": {
				try {
					result = JSONMapper.fromJSON(inString, JSONResult.class, AlertHandlingEntry.class);
					result.setReq(req);
					result.setResp(resp);
					if (params.hasParameter("setId")) {				
						AlertHandlingSet set = 
							params.getAgentData().alertHandler.getById(params.getParameter("setId"));	
						if (set != null) {
							for (AlertHandlingEntry entry: (List<AlertHandlingEntry>) result.data)
								set.replace(entry);
							set.updateTimestamp();
							set.save(params.getAgentData().configHandler.getSystemConfig().getAlertSetsPath());
						} else
							throw new Exception("Unkown AlertSet");
					} else 
						throw new Exception("Missing Parameter setId");
				} catch (Exception e) {
		      errorCollector.handleException(e); 
				}
				break;			
			}
			case "/systemConfig":
				try {
					result = JSONMapper.fromJSON(inString, JSONResult.class, SystemConfig.class);
					result.setReq(req);	
					result.setResp(resp);
					SystemConfig config = (SystemConfig) result.data.get(0);	
					// keep the local base data path (it holds the agent's folder), as the sync import does
					config.setBaseDataPath(params.getAgentData().configHandler.getSystemConfig().getBaseDataPath());
					// The submitted agentId is discarded; the stored system config gets null
					// instead.
					config.setAgentId(null);
					params.getAgentData().configHandler.setSystemConfig(config);
					params.getAgentData().configHandler.getSystemConfig().save(params.
							getAgentData().configHandler.getConfigPath(), true, false);
				} catch (Exception e) {
		      errorCollector.handleException(e); 
				}
				break;
			default:
				try {
					throw new Exception(String.format(ThreadLocalizer.
						getRestLocalizer().invalidRestCall, path));								
				} catch (Exception e) {
	        errorCollector.handleException(e,false);	
				}
			}
		}
		// Unlike GET, the error message here comes from the collector only, not from a message the
		// case set.
		if (errorCollector.hasError()) {
			JSONResult<ErrorInfo> errResult = new JSONResult<>(req, resp);
			errResult.success = false;
			errResult.message = errorCollector.lastMessage;
			errResult.nestedMessage = errorCollector.lastError.getNestedMessage();
			errResult.setData(errorCollector.getErrors());
			try {
				errResult.stream2Json();
			} catch (Exception e) {
				errorCollector.handleException(e);	
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorCollector.lastMessage);	
			}	
		} else {
			try {
				// Reaching this branch means a case assigned result; message is always replaced by
				// "success", while a nestedMessage such as "#reload" is kept.
				result.success = true;
				result.message = "success";
				result.stream2Json();
			} catch (Exception e) {
				errorCollector.handleException(e);	
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorCollector.lastMessage);	
			}
		}
	}		
  
	/**
	 * Handles deletions; the body is parsed into a JSONResult of the objects to delete.
	 */
	@Override
  protected void doDelete(HttpServletRequest req, HttpServletResponse resp)
		  throws ServletException, IOException {
		  
	  String path = req.getPathInfo();
	  ErrorCollector errorCollector = new ErrorCollector(LogManager.logger);
	  JSONResult result = null;
	  AgentRequestParams params = null;	
	  if (RuntimeUtils.getInstance().logRestRequests)
	    LogManager.logger.getLog().info(req.toString());
	  String inString = "";
	  try {
	    inString = StreamUtils.getStringFromRequest(req);	
	    if (RuntimeUtils.getInstance().logRestParams)
			  LogManager.logger.getLog().info(inString);
	    params = new AgentRequestParams(req);
	    if (RuntimeUtils.getInstance().logRestParams)
			  LogManager.logger.getLog().info(params.toString());	
	  } catch (Exception paramsEx) {
	    errorCollector.handleException(paramsEx);
	  }
	  if (params != null) {
	    switch (path) {
	    // Each set is deleted from the alert sets path and from the store, then removed from the
	    // alert handler by setId.
	    case "/alertSets": {
	     try {
	      result = JSONMapper.fromJSON(inString, JSONResult.class, AlertHandlingSet.class);
	      result.setReq(req);
	      result.setResp(resp);
	      for (AlertHandlingSet set: (List<AlertHandlingSet>) result.data) {
	        set.delete(params.getAgentData().configHandler.getSystemConfig().
	  		    getAlertSetsPath(),params.getAgentData().getStoreHandler().getStore());
	        params.getAgentData().alertHandler.removeById(set.setId);
        }
	     } catch (Exception e) {
	       errorCollector.handleException(e);	
	     }
	     break;
	    }  
	    // Each threshold is removed from the notification config, from every device group and
	    // print device that references it, and a "delete" ObjectChange is persisted for its id;
	    // the config is saved once after the loop.
	    case "/tonerThresholds":	
				try {
					result = JSONMapper.fromJSON(inString, JSONResult.class, TonerThresholdValue.class);		
					result.setReq(req);
					result.setResp(resp);		
					for (TonerThresholdValue ts: (List<TonerThresholdValue>) result.data) {
						params.getAgentData().configHandler.getNotificationConfig().getTonerThresholdValues().
						  removeById(ts.thresholdId);	
			    params.getAgentData().deviceHandler.getDeviceGroups().removeTonerThresholdValue(ts);
			    params.getAgentData().deviceHandler.getPrintDevices().removeTonerThresholdValue(ts);
			    ObjectChange objectChange = new ObjectChange(ts.thresholdId,"TonerThresholdValue","delete",null,null);
			    params.getAgentData().getStoreHandler().persistObjectChange(objectChange);
					}	
					params.getAgentData().configHandler.getNotificationConfig().save(params.getAgentData().
						configHandler.getConfigPath(), true, false);
				} catch (Exception e) {
		      errorCollector.handleException(e); 
				}
				break;
	    default:
	      try {
				  throw new Exception(String.format(ThreadLocalizer.
				  	getRestLocalizer().invalidRestCall, path));								

	      } catch (Exception e) {
	        errorCollector.handleException(e,false);	
	      }
	    }
	  }
	  if (errorCollector.hasError()) {
	    JSONResult<ErrorInfo> errResult = new JSONResult<>(req, resp);
	    errResult.success = false;
	    errResult.message = errorCollector.lastMessage;
	    errResult.nestedMessage = errorCollector.lastError.getNestedMessage();
	    errResult.setData(errorCollector.getErrors());
	    try {
	      errResult.stream2Json();
	    } catch (Exception e) {
	      errorCollector.handleException(e);	
	      resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorCollector.lastMessage);	
	    }	
	  } else {
	    try {
	      result.success = true;
	      result.message = "success";
	      result.stream2Json();
	    } catch (Exception e) {
	      errorCollector.handleException(e);	
	      resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorCollector.lastMessage);	
	    }
	  }
  }
  
	/**
	 * Handles uploads and imports; each upload case takes the "fileUpload" part, keeps only the
	 * last element of its submitted name and, except for importIpRangeList, writes it to a work
	 * directory before processing.
	 */
	@Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp)
	    throws ServletException, IOException {
	    
		String path = req.getPathInfo();
		String sessionTemp = req.getSession().getAttribute("sessionTemp").toString();

    // message and nestedMessage feed the success reply; only loadConfigset changes nestedMessage.
    String message = "success";
	  String nestedMessage = "";
    
		// The multipart configuration is attached under the Jetty attribute name before
		// AgentRequestParams or getPart read the body, so multipart requests can be parsed with
		// parts buffered in java.io.tmpdir.
		MultipartConfigElement MULTI_PART_CONFIG = new MultipartConfigElement(System.getProperty("java.io.tmpdir"));
    if(req.getContentType() != null && req.getContentType().startsWith("multipart/form-data"))
			req.setAttribute("org.eclipse.jetty.multipartConfig",MULTI_PART_CONFIG);
	  ErrorCollector errorCollector = new ErrorCollector(LogManager.logger);
	  JSONResult result = null;	
	  AgentRequestParams params = null;	
	  if (RuntimeUtils.getInstance().logRestRequests)
	    LogManager.logger.getLog().info(req.toString());
	  try{
	    params = new AgentRequestParams(req);
	    if (RuntimeUtils.getInstance().logRestParams)
	  	  LogManager.logger.getLog().info(params.toString());		
    } catch (Exception paramsEx) {
      errorCollector.handleException(paramsEx);
    }

	  if (params != null) {
	    switch (path) {		
	    // Imports an uploaded PKCS#12 file into agent.jks, using the keystore password for both
	    // files, then restarts the server one second later so this reply can be sent first.
	    case "/uploadCert":	
	      result = new JSONResult<>(req, resp);
		    result.contentType = "text/html"; 
		    try {	
		      Part part = req.getPart("fileUpload");	
			    // getFileName keeps only the final path element of the submitted name, e.g.
			    // "dir/cert.p12" becomes "cert.p12".
			    Path uploadPath = Paths.get(part.getSubmittedFileName());
			    result.fileName = uploadPath.getFileName().toString();				
			    FileUtils.rewrite(part.getInputStream(), sessionTemp + "/" + result.fileName);

			    CertGenerator.importPKCS12File(params.getAgentData().configHandler.getSystemConfig().getCertPath() 
						+ "/agent.jks", 
						AgentBackendService.getKeyStorePassword(), sessionTemp + "/" + result.fileName, AgentBackendService.getKeyStorePassword());
					Executors.newSingleThreadExecutor().submit(new Thread() { 
						@Override public void run() {
							try {
								Thread.sleep(1000);
								AgentBackendService.getInstance().restartServer();
							} catch (Exception e) {}
						}
					});
				  result.success = true;
		    } catch (Exception e) {
			    errorCollector.handleException(e);	
		    } finally {
					if (FileUtils.exists(sessionTemp + "/" + result.fileName))
						FileUtils.delete(sessionTemp + "/" + result.fileName);
				}
		    break;
		  // Imports an uploaded configuration export; the text returned by loadConfigExport is
		  // sent back as nestedMessage.
		  case "/loadConfigset":	
		  	result = new JSONResult<>(req, resp);
		  	result.contentType = "text/html"; 
		  	try {	
		      Part part = req.getPart("fileUpload");	
			    Path uploadPath = Paths.get(part.getSubmittedFileName());
			    result.fileName = uploadPath.getFileName().toString();				
			    FileUtils.rewrite(part.getInputStream(), sessionTemp + "/" + result.fileName);
			    nestedMessage = params.getAgentData().configHandler.loadConfigExport(sessionTemp, sessionTemp + "/" + result.fileName);
		    } catch (Exception e) {
		      errorCollector.handleException(e);	
		  	}
		  	break;
		  // Imports an uploaded data export, then stops the service with "restartservice" one
		  // second later, as the GET restartService case does.
		  case "/loadDataExport":	
		  	result = new JSONResult<>(req, resp);
		  	result.contentType = "text/html"; 
		  	try {	
		      Part part = req.getPart("fileUpload");	
			    Path uploadPath = Paths.get(part.getSubmittedFileName());
			    result.fileName = uploadPath.getFileName().toString();				
			    FileUtils.rewrite(part.getInputStream(), sessionTemp + "/" + result.fileName);
			    params.getAgentData().configHandler.loadDataExport(sessionTemp, sessionTemp + "/" + result.fileName);
				  Thread thread = new Thread("Shutdown") {
				    @Override
				    public void run() {
				  		try {
					  		Thread.sleep(1000);
				    		AgentBackendService.getInstance().stopServer("restartservice", "restartservice");
				  		} catch (Exception e) {
				    	  ErrorHandler.handleException(e);
				      }
				    }
				  };
			  	thread.start();		    	  		  		 
		    } catch (Exception e) {
		      errorCollector.handleException(e);	
		  	}
		  	break;
		  // Stores the uploaded update in the system temp path instead of sessionTemp and
		  // validates it against the license support date; only a non-null UpdateInfo triggers a
		  // stop with its update path and version.
		  case "/loadUpdate":	
		  	result = new JSONResult<>(req, resp);
		  	result.contentType = "text/html"; 
		  	try {	
		      String temp = params.getAgentData().configHandler.getSystemConfig().getTempPath();
		      Part part = req.getPart("fileUpload");	
			    Path uploadPath = Paths.get(part.getSubmittedFileName());
			    result.fileName = uploadPath.getFileName().toString();				
			    FileUtils.rewrite(part.getInputStream(), temp + "/" + result.fileName);
			    UpdateInfo update = UpdateUtil.checkUpdate(temp, temp + "/" + result.fileName, params.getAgentData().licenseHandler.getSupportUntil());

			    // When checkUpdate returns null the reply still reports success and nothing is
			    // stopped.
			    if (update != null) {
				    Thread thread = new Thread("Shutdown") {
				      @Override
				      public void run() {
				    		try {
					    		Thread.sleep(1000);
				      		AgentBackendService.getInstance().stopServer(update.updatePath, update.updateVersion);
				    		} catch (Exception e) {
				      	  ErrorHandler.handleException(e);
				        }
				      }
				    };

				  	thread.start();		    	  		  		 
			    }
		    } catch (Exception e) {
		      errorCollector.handleException(e);	
		  	}
		  	break;
		  // Imports an uploaded branding set from sessionTemp through the configuration handler.
		  case "/loadBrandingset":	
		  	result = new JSONResult<>(req, resp);
		  	result.contentType = "text/html"; 
		  	try {	
		      
		      Part part = req.getPart("fileUpload");	
			    Path uploadPath = Paths.get(part.getSubmittedFileName());
			    result.fileName = uploadPath.getFileName().toString();				
			    FileUtils.rewrite(part.getInputStream(), sessionTemp + "/" + result.fileName);
			    params.getAgentData().configHandler.loadBrandingSet(sessionTemp, sessionTemp + "/" + result.fileName);		

		    } catch (Exception e) {
		      errorCollector.handleException(e);	
		  	}
		  	break;
		  // Reads the uploaded IP range list straight from the part stream into the optional group
		  // and returns the ScanResult as data.
		  case "/importIpRangeList": 
		  	result = new JSONResult<>(req, resp);	
		  	result.contentType = "text/html"; 
		  	try {	
		      Part part = req.getPart("fileUpload");
		      Path uploadPath = Paths.get(part.getSubmittedFileName());
		      result.fileName = uploadPath.getFileName().toString();				
		  		ScanResult res = null;
			    res = params.getAgentData().configHandler.importIpRangeList(part.getInputStream(), result.fileName,
			    	params.getParameter("groupId"));
		  		result.data.add(res);
		    } catch (Exception e) {
		      errorCollector.handleException(e);	
		    }			
		    break;
		  default:
		  try {
			  throw new Exception(String.format(ThreadLocalizer.
				  getRestLocalizer().invalidRestCall, path));								
		  	
		  } catch (Exception e) {
				errorCollector.handleException(e,false);	
			}
		  }
	  }
	  if (errorCollector.hasError()) {
	    JSONResult<ErrorInfo> errResult = new JSONResult<>(req, resp);
	    errResult.success = false;
			errResult.message = errorCollector.lastMessage;
			errResult.nestedMessage = errorCollector.lastError.getNestedMessage();
	    // The uploaded file name is copied into the error reply so the client can tell which
	    // upload failed.
	    if (result != null)
				errResult.fileName = result.fileName;
	    
	    errResult.setData(errorCollector.getErrors());
	    try {
	      errResult.stream2Json();
	    } catch (Exception e) {
	    	errorCollector.handleException(e);	
	      resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorCollector.lastMessage);	
	    }	
	  } else {
	    try {
	      // The success reply carries "success" and the nestedMessage collected above, which is
	      // empty except after loadConfigset.
	      result.success = true;
	      result.message = message;
				result.nestedMessage = nestedMessage;
	      result.stream2Json();
	    } catch (Exception e) {
	    	errorCollector.handleException(e);	
	      resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorCollector.lastMessage);	
	    }
	  }
	}
}
