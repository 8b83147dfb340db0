/*
 * Runs a periodic watchdog that checks whether the local agent service is healthy and tries to
 * recover it when it is not. start sets up logging and loads the network and update config and the
 * version file, then schedules this task on a Timer. Each run asks the agent's local health
 * endpoint for a report. If the endpoint is unreachable, run reads the health file from the config
 * directory instead. It then combines the results into state bits and, depending on the bits and
 * the database error type, restarts the service, fetches a database rescue package or installs a
 * hotfix.
 */
package agent.watchdog;

import components.agent.configuration.NetworkConfig;
import components.agent.configuration.SyncConfig;
import components.agent.configuration.TasksRunned;
import components.agent.configuration.UpdateConfig;
import components.agent.update.UpdateInfo;

import components.base.branding.Branding;
import components.base.mapper.XMLMapper;
import components.base.utils.PlatformUtils;
import components.base.utils.RuntimeUtils;
import components.base.utils.StringUtils;
import components.base.version.UpdateRequest;
import components.common.error.ErrorHandler;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.stream.XMLStreamException;

/**
 * Acts as its own TimerTask, so start schedules this same instance and run executes on the Timer's
 * thread; fields set by start are read there.
 */
public class Watchdog extends TimerTask {
	private final String watchdogVersion = "1.2";

	/**
	 * Created in start; stop cancels it, so stop must not be called before start.
	 */
	private Timer timer  = null; //repeating timer running the health checks

	Logger log;
	Handler logHandler;
	String systemPath;
	String versionPath;
	String serviceName;	
	NetworkConfig networkConfig = null;
	/**
	 * Last health report, set by checkServiceHealth and read afterwards by run and checkForHotfix;
	 * null means no report could be obtained.
	 */
	TasksRunned healthInfo = null;
	UpdateConfig updateConfig = null;

	boolean useDevGUI = false;
	boolean useDebugLocal = false;
	/**
	 * False until config and version have loaded; run retries initialization on each tick while it
	 * stays false.
	 */
	boolean initialized = false;
	String version="";
	String build="";

	/**
	 * Created in start; run needs it to be set before the first tick.
	 */
	private ReentrantLock taskLock = null;

	public Watchdog() {	
		if(System.getProperty("simpleclicks.useDevGUI", "false").equals("true") == true) {
			useDevGUI = true;
		}
		if(System.getProperty("simpleclicks.useDebugLocal", "false").equals("true") == true) {
			useDebugLocal = true;
		}

		this.systemPath = Paths.get("").toAbsolutePath().toString();
		this.versionPath = this.systemPath + "/lib";

		// The dev GUI layout keeps config and the version file in a sibling Service directory, so
		// both paths point there.
		if(useDevGUI) {
			this.systemPath = Paths.get("").toAbsolutePath().toString() + "/../Service";
			this.versionPath = Paths.get("").toAbsolutePath().toString() + "/../Service";
		}

		// Applied after the dev GUI check, so when both properties are true the fixed local path
		// wins.
		if(useDebugLocal) {
			this.systemPath = "C:\\SimpleClicks";
			this.versionPath = this.systemPath + "/lib";
		}

		RuntimeUtils.getInstance().addPackage("agent.watchdog");
		RuntimeUtils.getInstance().addJavaPackage();

		// If the platform is neither Windows nor Unix, serviceName stays null and the later
		// restart and stop calls receive null.
		if(PlatformUtils.isWindows()) {
			serviceName = Branding.agentWinServiceName;
		}
		if(PlatformUtils.isUnix()) {
			serviceName = Branding.agentNixServiceName;
		}

		// Gives the package a default specification title when the runtime did not report one.
		if(StringUtils.isNullOrEmpty(RuntimeUtils.getInstance().getPackage("agent.watchdog").specificationTitle)) {
			RuntimeUtils.getInstance().getPackage("agent.watchdog").specificationTitle="simpleclicks";
		}

	}

	private void initLog() {
		// The format is set before any SimpleFormatter is created, because SimpleFormatter reads
		// this property when it initializes. The fields are timestamp, level, logger name, message
		// and any thrown exception.
		System.setProperty("java.util.logging.SimpleFormatter.format", "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL [%4$s][%3$s] - %5$s %6$s%n");
		this.log = Logger.getLogger("watchdog");

		try {
			// Rotates across 4 files of up to 2097152 bytes (2 MiB) each and appends to existing
			// logs. If the handler cannot be created, the logger keeps only its default handlers.
			this.logHandler = new FileHandler(this.systemPath + "/log/watchdog", 2097152, 4, true);
			logHandler.setFormatter(new SimpleFormatter());
			this.log.addHandler(this.logHandler);
		} catch (IOException e) {
		} catch (SecurityException e) {
		}
	}
	
	/**
	 * Returns without changes when no test mode is configured. Otherwise it points the agent,
	 * model and key update URLs at a fixed test server, overwriting the loaded values in memory.
	 */
	private void initUpdateTest(UpdateConfig updateConfig) {
		if(StringUtils.isNullOrEmpty(updateConfig.getTestMode())) {
			return;
		}

		updateConfig.setAgentUpdateUrl("192.168.170.16:8443/update/agent");
		updateConfig.setModelUpdateUrl("192.168.170.16:8443/update/model");
		updateConfig.setKeyUpdateUrl("192.168.170.16:8443/update/key");
		this.log.warning("!!!!!!!!!!!!!!!!!!! Entering Update testmode: "+updateConfig.getTestMode());
	}

	/**
	 * The return value reflects only the update config load; the network config result is not
	 * included. An exception from the update load is logged and leaves result true.
	 */
	private boolean initConfig() {
		boolean result = true;

		this.networkConfig = new NetworkConfig();
		this.updateConfig = new UpdateConfig();

		loadNetworkConfig();

		try {
			result &= this.updateConfig.load(this.systemPath + "/config");
		}
		catch(Exception e) {
			ErrorHandler.handleException(this.log, e);
		}		
		return result;
	}

	/**
	 * Reads the network config again on each call, so port changes apply on the next health check.
	 * If the load throws, the backup is tried and, when it loads, saved back to the primary
	 * location; after an exception the method returns true.
	 */
	private boolean loadNetworkConfig() {
		boolean result = true;

		try {
			result = this.networkConfig.load(this.systemPath + "/config");
		}
		catch(Exception e) {
			ErrorHandler.handleException(this.log, e);
			try {				
				if(this.networkConfig.loadBak(this.systemPath + "/config") == true) {
					this.networkConfig.save(this.systemPath + "/config", true, false);
				}
				result = true;
			}
			catch(Exception ee) {
			}
		}
		return result;
	}

	/**
	 * Prefers the agent version keys and falls back to the server keys when the agent version is
	 * missing or empty. For example, a file with only version.server=5 and
	 * version.serverbuildno=12 gives version 5 and build 12.
	 */
	private boolean getVersion()
	{
		Properties properties = new Properties();

		try {
			FileInputStream f = new FileInputStream(this.versionPath+"/version.nfo");
			properties.load(f);

			this.version = properties.getProperty("version.agent");
			this.build = properties.getProperty("version.agentbuildno");

			if(StringUtils.isNullOrEmpty(this.version)) {
				this.version = properties.getProperty("version.server");
				this.build = properties.getProperty("version.serverbuildno");
			}

			f.close();
			return true;
		}
		catch(Exception e) {
			ErrorHandler.handleException(this.log, e);
		}
		return false;
	}

	/**
	 * A failed initialization here does not stop scheduling; run retries it on every tick.
	 */
	public void start() {		
		this.initLog();

		this.initialized = this.initConfig();
		if(this.initialized) {
			this.initialized &= this.getVersion();
		}
		if(this.initialized) {
			this.initUpdateTest(this.updateConfig);
		}

		this.taskLock = new ReentrantLock();
		this.timer = new Timer();

		if(this.useDevGUI == true) {
			// Ticks every 5 seconds in dev GUI mode, otherwise every 300000 ms (5 minutes), with
			// the first tick one period after start.
			this.timer.scheduleAtFixedRate(this, 5000, 5000);
		}
		else {
			this.timer.scheduleAtFixedRate(this, 300000, 300000);			
		}

		this.log.info("Watchdog Service Version: "+watchdogVersion+" started");
	}

	public void stop() {
		this.timer.cancel();
		// Wakes any thread waiting on this object's monitor.
		synchronized(this) {
			this.notify();
		}
		this.log.info("Watchdog Service stopped");
	}

    /**
     * Opens a plain GET to the agent's health endpoint on localhost. The caller reads the response
     * code and body.
     */
    URLConnection getHTTPConnection(int port) throws IOException {
    	URL url = new URL("http://localhost:"+port+"/json/system/health");;
    	URLConnection connection = url.openConnection();
		((HttpURLConnection)connection).setRequestMethod("GET");
		connection.connect();

		return connection;
    }

    /**
     * Builds an SSL context whose trust manager accepts every certificate chain, and a hostname
     * verifier that accepts every host name. They are set only on this connection, not as
     * process-wide defaults.
     */
    URLConnection getHTTPSConnection(int port) throws Exception {
       	SSLContext sc = SSLContext.getInstance("SSL");
    	sc.init(null, new TrustManager[] {new X509TrustManager() {
    		    @Override
                public X509Certificate[] getAcceptedIssuers() {
                        //no need to implemented
                        return null;
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        //no need to implemented
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        //no need to implemented
                }
    	}
    	}, new SecureRandom());
    	
    	HostnameVerifier allHostsValid = new HostnameVerifier() {
    		public boolean verify(String hostname, SSLSession session) {
    		return true;
    		}
    	};

    	URL url = new URL("https://localhost:"+port+"/json/system/health");;
    	URLConnection connection = url.openConnection();
		((HttpsURLConnection)connection).setHostnameVerifier(allHostsValid);
		((HttpsURLConnection)connection).setSSLSocketFactory(sc.getSocketFactory());
		((HttpURLConnection)connection).setRequestMethod("GET");
		connection.connect();

		return connection;
    }

	/**
	 * State flags are ORed into serviceState.serviceState, so one result can carry several
	 * conditions, for example serviceDown together with dbFailure taken from the health file.
	 */
	public AgentServiceState checkServiceHealth() {
		AgentServiceState serviceState = new AgentServiceState();

		this.healthInfo = null;

	    try {
	    	this.log.info("Checking Agent Service Health");
		    try {
		    	// If the network config does not load, no connection is tried and the method goes
		    	// straight to the health file.
		    	if(this.loadNetworkConfig() == true) {
			    	URLConnection connection = null;
			    	if(this.networkConfig.isSecureServerPortEnabled()) {
			    			connection = getHTTPSConnection(this.networkConfig.getSecureServerPort());
			    	}
			    	else {
			    		connection = getHTTPConnection(this.networkConfig.getServerPort());
			    	}
			    
			    	if(connection != null) {
						// For any code other than 200, no flag is set and the file fallback below
						// runs.
						int res = ((HttpURLConnection)connection).getResponseCode();			
						if(res == 200) {
							this.healthInfo = XMLMapper.fromXMLStream(connection.getInputStream(), TasksRunned.class);
			    			serviceState.serviceState |= AgentServiceStateEnum.serviceUpAndRunning.getValue();
	    					this.log.info("Agent Service Up and Running");
						}
						else {
							log.warning("Failed to retrieve Agent Healthinfo. Got resultcode: "+res);
						}
			    	}
		    	}
		    }
		    catch(XMLStreamException e) {
		    	ErrorHandler.handleException(this.log, e);
	   		}
		    catch(ConnectException e) {
	    		serviceState.serviceState |= AgentServiceStateEnum.serviceDown.getValue(); 
	    		log.warning("Can not connect to Agent Service. Agent Service not running");
	    	}
		    catch(Exception e) {
    			ErrorHandler.handleException(this.log, e);
	   		}

	    	// Falls back to the health file the agent keeps in the config directory. This is how
	    	// serviceDown results get DB error details that run can act on.
	    	if(this.healthInfo == null) {
	    		this.healthInfo = new TasksRunned();

	    		try {
					if(this.healthInfo.load(this.systemPath+"/config") == false) {
						this.healthInfo = null;
			    		serviceState.serviceState |= AgentServiceStateEnum.serviceNoHealth.getValue();
			    		this.log.warning("Can not read to Agent Service health file.");
					}
					else {
						this.log.info("Got Agent HealthInfo from "+this.systemPath+"/config");
					}
		    	}			
			    catch (XMLStreamException | IOException e) {
	    			ErrorHandler.handleException(this.log, e);
	    			this.healthInfo = null;
		    		serviceState.serviceState |= AgentServiceStateEnum.serviceNoHealth.getValue();
				}
	    	}

	    	if(this.healthInfo != null) {
	    		if(this.healthInfo.isDbFail() == true) {
		    		serviceState.serviceState |= AgentServiceStateEnum.dbFailure.getValue();
		    		serviceState.dbError = this.healthInfo.getDbFailError();
		    		serviceState.dbErrorType = this.healthInfo.getDbFailType();		    		
		    		// Types 0 to 4 each get a specific log message; any other type is still
		    		// flagged but not logged here.
		    		switch(serviceState.dbErrorType) {
		    			case 0:
				    		this.log.warning("Agent has DbError: "+this.healthInfo.getDbFailError());									
		    				break;
		    			case 1:
		    				this.log.warning("Agent has corrupted database: "+this.healthInfo.getDbFailError());									
		    				break;
		    			case 2:
				    		this.log.warning("Agent failed to run a fixlevel: "+this.healthInfo.getDbFailError());									
		    				break; 
		    			case 3:
				    		this.log.warning("Agent failed to run schema update: "+this.healthInfo.getDbFailError());									
		    				break;
		    			case 4:
				    		this.log.warning("Agent failed to Load DeviceData: "+this.healthInfo.getDbFailError());									
		    				break;		    				
		    		}		    			    		
	    		}
	    		else {

    				// cal1 is four days before now, and any timestamp before it counts as stale.
    				// For example, a check on the 10th flags a last device update from the 5th,
    				// since it is earlier than the 6th.
    				Calendar cal1 = Calendar.getInstance();
    				cal1.add(Calendar.DAY_OF_YEAR, -4);
    				Calendar cal2 =  Calendar.getInstance();
    				if(this.healthInfo.getLastDevicesUpdate() != null) {
	    				cal2.setTime(this.healthInfo.getLastDevicesUpdate());
    					if(cal2.before(cal1)) {
		    				serviceState.serviceState |= AgentServiceStateEnum.noDeviceUpdates.getValue();
		    				this.log.warning("Agent has not updated any Devices since: "+this.healthInfo.getLastDevicesUpdate());
    					}
	    			}
	    			else {
		    			serviceState.serviceState |= AgentServiceStateEnum.noDeviceUpdates.getValue();
		    			this.log.warning("Agent never updated any Devices");
	    			}
    				
	    			if(this.healthInfo.isSyncFail() == true) {    				
	    				serviceState.serviceState |= AgentServiceStateEnum.syncFailure.getValue();	
	    				this.log.warning("Agent has SyncError: "+this.healthInfo.getSyncFailError());
	    			}
    				// A missing last sync time sets no flag, whereas a missing device update time
    				// does.
    				if(this.healthInfo.getLastSync() != null) {
	    				cal2.setTime(this.healthInfo.getLastSync());
    					if(cal2.before(cal1)) {
		    				serviceState.serviceState |= AgentServiceStateEnum.noSync.getValue();
		    				this.log.warning("Agent has not Synced to Server since: "+this.healthInfo.getLastSync());
    					}
	    			}		    					    			
	    		}
			}
		}
		catch(Exception e) {
			ErrorHandler.handleException(this.log, e);
		}

		return serviceState;
	}

	@Override
	public void run() {
		// Skips this tick if the previous run is still working, so recovery steps never overlap.
		// The unlock in finally is reached only after the lock has been taken.
		if(this.taskLock.tryLock() == false) {
			return;
		}

		try {
			if(this.initialized == false) {
				this.initialized = this.initConfig();
				if(this.initialized) {
					this.initialized &= this.getVersion();
				}
				if(this.initialized) {
					this.initUpdateTest(this.updateConfig);
				}
			}

			if(this.initialized == false) return;				

			AgentServiceState serviceState = checkServiceHealth();

	    	// Recovery runs only when the service was unreachable; failures reported by a running
	    	// service are only logged.
	    	if((serviceState.serviceState & AgentServiceStateEnum.serviceDown.getValue()) == AgentServiceStateEnum.serviceDown.getValue()) {
	    		if((serviceState.serviceState & AgentServiceStateEnum.dbFailure.getValue()) == AgentServiceStateEnum.dbFailure.getValue()) {
	    			switch(serviceState.dbErrorType) {
	    				case 0:
	    					sendDbErrorEvent();
	    					break;
	    				case 1:
	    					// Database corruption: loads the sync config, fetches a rescue package
	    					// for this agent id and restarts the service. If either step fails, a
	    					// corruption event is sent instead. healthInfo is non-null here
	    					// because the dbFailure flag is set only from a loaded report.
	    					SyncConfig syncConfig = new SyncConfig();
	    					boolean result = syncConfig.load(this.systemPath+"/config");
	    					if(result == true) {
	    						result = DBRescue.getDBRescuePackage(this.log, this.systemPath, this.networkConfig, syncConfig, this.healthInfo.getAgentId());
	    					}
	    					
    						if(result == true) {	    			
		    					try {
		    						this.log.info("Trying to restart Agent Service after DB Rescue");
		    						if(PlatformUtils.restartService(this.systemPath, this.serviceName) == 0) {
		    							this.log.info("Agent Service restarted");
		    						}
		    					}			
		    					catch(Exception e) {
		    						ErrorHandler.handleException(this.log, e);	    					
		    					}    						
	    					}
	    					else {
	    						sendDbCorruptionEvent();
	    					}
	    					break;
	    				case 2:  //fixlevel failed?
	    					checkForHotfix();
	    					break;
	    				case 3:  //updatefailed?
	    					checkForHotfix();
	    					break;
	    				case 4: {
	    					// Reuses syncConfig and result declared under case 1. Both are in
	    					// scope across the switch block but are assigned again here. Unlike
	    					// case 1, a failed rescue sends no event.
	    					syncConfig = new SyncConfig();
	    					result = syncConfig.load(this.systemPath+"/config");
	    					if(result == true) {
	    						result = DBRescue.getDBRescuePackage(this.log, this.systemPath, this.networkConfig, syncConfig, this.healthInfo.getAgentId());
	    					}
	    					
    						if(result == true) {	    			
		    					try {
		    						this.log.info("Trying to restart Agent Service after DB Rescue");
		    						if(PlatformUtils.restartService(this.systemPath, this.serviceName) == 0) {
		    							this.log.info("Agent Service restarted");
		    						}
		    					}			
		    					catch(Exception e) {
		    						ErrorHandler.handleException(this.log, e);	    					
		    					}    						
	    					}
	    					}
	    					break;
	    			}
	    		}
	    		else
	    		{	    			
	    			// Restarts only if the last startup attempt is more than 3 hours old and the
	    			// last stop is more than 30 minutes old or missing. For example, a startup try
	    			// 4 hours ago and a stop 45 minutes ago gives 4 > 3 and 45 > 30, so the
	    			// service restarts. A missing startup time counts as 0 hours and blocks the
	    			// restart; a missing report allows it.
	    			this.log.info("Last Startup Time:"+ (this.healthInfo != null ? this.healthInfo.getStartUpTryTime() : null));
	    			if((this.healthInfo == null) || (getHoursToNow(this.healthInfo.getStartUpTryTime()) > 3)) { 
	    				if((this.healthInfo == null) || (getMinutesToNow(this.healthInfo.getLastStopTime()) > 30) || (this.healthInfo.getLastStopTime() == null)) {
	    					try {
	    						this.log.info("Trying to restart Agent Service");
	    						if(PlatformUtils.restartService(this.systemPath, this.serviceName) == 0) {
	    							this.log.info("Agent Service restarted");
	    						}
	    					}			
	    					catch(Exception e) {
	    						ErrorHandler.handleException(this.log, e);
	    					}
	    				}
	    			}
	    		}	    		
	    	}						 		
		}		
		catch(Exception e) {
			ErrorHandler.handleException(this.log, e);
		}
		finally {
			taskLock.unlock();
		}
	}

	/**
	 * Returns whole hours, truncated, from the timestamp to now. A null or future time gives 0, so
	 * 3 hours 59 minutes gives 3.
	 */
	private long getHoursToNow(Timestamp time) {
		if(time == null) return 0;
		long diff = new Date().getTime() - time.getTime();
		if(diff < 0) return 0;
		return TimeUnit.MILLISECONDS.toHours(diff);					
	}

	/**
	 * Same as getHoursToNow but in whole minutes; a null or future time gives 0.
	 */
	private long getMinutesToNow(Timestamp time) {		
		if(time == null) return 0;
		long diff = new Date().getTime() - time.getTime();		
		if(diff < 0) return 0;
		return TimeUnit.MILLISECONDS.toMinutes(diff);					
	}

	/**
	 * Re-reads the version file first so the request carries the currently installed version and
	 * build. It returns true only after an update has been downloaded, the service stopped and the
	 * update started.
	 */
	private boolean checkForHotfix() {
		try {
			this.log.info("Checking for Agent Hotfix");
			this.getVersion();

			UpdateRequest urequest = Hotfix.getHotfixRequest(healthInfo, this.version, this.build);
			UpdateRequest uResponse = Hotfix.checkForHotFix(urequest, this.updateConfig, this.networkConfig);
						
			if(uResponse!= null) {		
				if(uResponse.updateAvailable) {
					this.log.info("Agent Hotfix Available");
					
					UpdateInfo update = Hotfix.getHotfix(this.systemPath, this.updateConfig, this.networkConfig, uResponse);
					if(update!= null) {
						this.log.info("Installing AgentHotfix");		
					
						// Stops the agent service before starting the update from the downloaded
						// path.
						PlatformUtils.stopService(this.systemPath, this.serviceName);                                       
						Hotfix.runUpdate(this.systemPath, update.updatePath);
						return true;
					}
				}
							
				this.log.info("No Agent Hotfix Available");
			}
			else {
				log.warning("Wrong Update Server Resonse");

			}
		}		
		catch (XMLStreamException e1) {
			ErrorHandler.handleException(this.log, e1);
		}
	    catch(ConnectException e) {
    		ErrorHandler.handleException(this.log, e);
    	}
	    catch (Exception e1) {
			ErrorHandler.handleException(this.log, e1);
		}

		return false;
	}

	private boolean sendDbCorruptionEvent() {		
		return true;	
	}
	
	private boolean sendDbErrorEvent() {		
		return true;	
	}
	
}
