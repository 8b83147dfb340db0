/*
 * Starts or stops the agent service from the command line. start runs a fixed sequence: version
 * info from the runtime packages or version.nfo, configuration and logging, startup fixes, the
 * network manager, licenses, an optional database restore from a rescue copy, store and queue
 * setup, the backend server, the scheduler and the trap receiver. It then waits on the backend
 * service monitor until the server stops, shuts down timers and network services, and may launch
 * an update or restart. Database failures and startup times are saved in the configuration
 * handler's tasks-run record for the next start. stop, the shutdown hook and start share the
 * static stopCalled flag.
 */
package agent.service;

import components.agent.backend.AgentBackendService;
import components.agent.configuration.AgentConfig;
import components.agent.configuration.SnmpConfig;
import components.agent.contacts.Customer;
import components.agent.device.alerts.AlertSetFixes;
import components.agent.error.AgentErrorHandler;
import components.agent.handler.AgentHandlersCollection;
import components.agent.handler.ConfigHandler;
import components.agent.handler.LogHandler;
import components.agent.handler.StoreHandler;
import components.agent.manager.AgentManager;
import components.agent.manager.AmqManager;
import components.agent.manager.ConfigManager;
import components.agent.manager.NetworkManager;
import components.agent.manager.QueueManager;
import components.agent.manager.ScheduleManager;
import components.agent.store.AgentStore;
import components.agent.store.FixLevel;
import components.agent.update.UpdateUtil;
import components.base.branding.Branding;
import components.base.exceptions.SchemaUpdateException;
import components.base.license.LicenseKey;
import components.base.license.LicenseKeyTypes;
import components.base.license.ProductTypes;
import components.base.license.RuntimeUnits;
import components.base.utils.FileUtils;
import components.base.utils.PathUtils;
import components.base.utils.RuntimeUtils;
import components.base.utils.StringUtils;
import components.common.configuration.DatabaseConfig;
import components.common.error.ErrorHandler;
import components.common.log.LogManager;
import components.common.log.MyLogManager;
import components.common.objectchanges.ObjectChangesList;
import components.common.rabbitmq.AmqConfig;
import components.common.scheduler.IntervalUnitEnum;
import components.common.scheduler.TaskIntervalConfig;
import components.common.store.DbEngineTypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;

public class Main {

   /**
    * Set from the configuration handler once the configuration has loaded in start;
    * addDemoLicense, loadRescueDb, readCustomerIni and several log lines read it, so they only see
    * the right id after that point.
    */
   public static String agentId;
   /**
    * Set by stop; after that a second stop only logs, the shutdown hook returns without acting,
    * and start returns at its end instead of calling System.exit(0).
    */
   public static boolean stopCalled = false;

   public static void main(final String[] args) {
      // Only a first argument equal to "stop" stops the agent; any other argument list, including
      // an empty one, starts it, and the whole array is passed on for start's flag scan.
      if (args.length > 0) {
         if ("stop".equals(args[0])) {
            stop(args);
         } else {
            start(args);
         }
      } else {
         start(args);
      }
   }

   /**
    * Asks the backend server to stop, then enters the backend service monitor; when start is
    * running in this JVM it holds that monitor while it waits for the server and runs its shutdown
    * steps, so the "finished" line is logged only after start leaves that block. Always ends the
    * process: status 1 if anything throws, otherwise 0.
    */
   public static void stop(final String[] args) {
      try {
         // A repeated stop request only logs and returns, without stopping the server again or
         // exiting.
         if (stopCalled) {
            LogManager.logger.getLog().info(new StringBuilder("Stopping of").append(Branding.agentShortName).append(" Agent allready requested...").toString());
            return;
         }
         stopCalled = true;
         LogManager.logger.getLog().info(new StringBuilder("Stopping ").append(Branding.agentShortName).append(" Agent...").toString());
         AgentBackendService.getInstance().stopServer();
         synchronized (AgentBackendService.getInstance()) {
            LogManager.logger.getLog().info(new StringBuilder().append(Branding.agentShortName).append(" AgentStop finished").toString());
         }
      } catch (final Exception ex) {
         LogManager.logger.getLog().log(Level.SEVERE, new StringBuilder().append("Error when stopping ").append(Branding.agentShortName).append(": ").append(ex.getMessage()).toString(), ex);
         System.exit(1);
      }
      // System.exit runs the shutdown hook, which returns at once because stopCalled is already
      // true.
      System.exit(0);
   }

   /**
    * Registers the agent's packages with the RuntimeUtils singleton and returns it. Any failure,
    * such as a missing version.nfo, propagates to the caller; start swallows it and may then hold
    * a null instance.
    */
   public static RuntimeUtils setupRTL() throws Exception {
      final RuntimeUtils rtl = RuntimeUtils.getInstance();
      rtl.addPackage("agent.service");
      rtl.addPackage("agent.gui");
      rtl.addPackage("components.agent");
      rtl.addPackage("components.snmp");
      rtl.addJavaPackage();

      // Only when the agent.service package has no implementation version are version, build
      // number and release date read from version.nfo in the working directory; a present version
      // leaves all fields untouched.
      if (StringUtils.isNullOrEmpty(rtl.getPackage("agent.service").implementationVersion)) {
         final Properties properties = new Properties();
         final FileInputStream in = new FileInputStream("version.nfo");
         properties.load(in);
         rtl.getPackage("agent.service").implementationVersion = properties.getProperty("version.agent");
         // The release date is stored as specificationVersion; start parses it with the pattern
         // dd.MM.yyyy, so another format makes start's version block fail silently.
         rtl.getPackage("agent.service").specificationVersion = properties.getProperty("release.date");
         rtl.getPackage("agent.service").specificationTitle = "simpleclicks";
         rtl.getPackage("agent.gui").implementationVersion = properties.getProperty("version.gui");
         rtl.getPackage("components.agent").implementationVersion = properties.getProperty("version.components");
         rtl.getPackage("components.snmp").implementationVersion = properties.getProperty("version.snmp");
         // The build number is kept in specificationVendor, which start logs after "Build:".
         rtl.getPackage("agent.service").specificationVendor = properties.getProperty("version.agentbuildno");
         in.close();
      }
      return rtl;
   }

   /**
    * Does nothing when the update test mode is null or empty. Otherwise the mode is parsed as a
    * whole number, the update check is set to that interval in minutes, the three update URLs are
    * pointed at a local HTTPS endpoint, and a warning is logged. A non-numeric mode throws
    * NumberFormatException, which reaches start's outer catch and ends the process with status 1.
    */
   public static void initUpdateTest(final ConfigHandler configHandler) {
      if (StringUtils.isNullOrEmpty(configHandler.getUpdateConfig().getTestMode())) {
         return;
      }
      // For a test mode of "5" the interval becomes 5 with unit Minute, runMinute 0 and both the
      // day and hour flags set.
      final int testInterval = Integer.parseInt(configHandler.getUpdateConfig().getTestMode());
      final TaskIntervalConfig intervalConfig = configHandler.getSystemConfig().getUpdateCheckIntervalConfig();
      intervalConfig.intervalUnit = IntervalUnitEnum.Minute.getValue();
      intervalConfig.setDays(true);
      intervalConfig.setHours(true);
      intervalConfig.interval = testInterval;
      intervalConfig.runMinute = 0;
      configHandler.getUpdateConfig().setAgentUpdateUrl("https://localhost:8443/update/agent");
      configHandler.getUpdateConfig().setModelUpdateUrl("https://localhost:8443/update/model");
      configHandler.getUpdateConfig().setKeyUpdateUrl("https://localhost:8443/update/key");
      LogManager.logger.getLog().warning(new StringBuilder("!!!!!!!!!!!!!!!!!!! Entering Update testmode: ").append(configHandler.getUpdateConfig().getTestMode()).toString());
   }

   /**
    * Startet den Agent-Service
    *
    * @param args Übergebene Argumente
    */
   public static void start(final String[] args) {

      // init must come first: it sets JVM properties and registers the shutdown hook before any
      // logging or network component is touched.
      init();
      RuntimeUtils rtl = null;
      Date releaseDate = null;
      // Failures here are swallowed, so rtl or releaseDate may stay null; the startup banner below
      // tolerates this because its block ignores any exception.
      try {
         rtl = setupRTL();
         if (!StringUtils.isNullOrEmpty(rtl.getPackage("agent.service").specificationVersion)) {
            releaseDate = new SimpleDateFormat("dd.MM.yyyy").parse(rtl.getPackage("agent.service").specificationVersion);
         }
      } catch (final Exception e3) {
      }
      ConfigHandler configHandler = null;
      AgentHandlersCollection agentData = null;
      // Each argument is checked against both flags; "-nologin" and "-branding" set options on the
      // backend login object, and anything else is ignored.
      for (final String arg : args) {
         if (arg.equals("-nologin")) {
            AgentBackendService.getInstance().backendLogin.setNoLogin(true);
         }
         if (arg.equals("-branding")) {
            AgentBackendService.getInstance().backendLogin.setAllowBranding(true);
         }
      }
      try {
         // The configuration is read from the current working directory, and the same handler is
         // published as ConfigManager.currentConfig.
         configHandler = ConfigManager.currentConfig = ConfigHandler.getNewInstance(Paths.get("").toAbsolutePath().toString(), null);
         try {
            // Logging is rebuilt from the system configuration and shared with ErrorHandler before
            // the agent is registered. The agent's handler collection is linked to the
            // configuration before init and loadConfig run. Any failure in this block logs and
            // ends with status 1.
            LogManager.logger = new LogHandler(configHandler.getSystemConfig());
            ErrorHandler.logger = LogManager.logger;
            AgentManager.initInstance(false);
            agentData = AgentManager.getInstance().addAgent(configHandler.getAgentId());
            agentData.setConfigHandler(configHandler);
            configHandler.init();
            configHandler.loadConfig();
            try {
               // Records the startup attempt before later steps can abort, so an aborted start
               // still leaves a saved attempt time; a save error is only logged.
               configHandler.getTasksRunned().updateStartupTryTime();
               configHandler.getTasksRunned().save(configHandler.getSystemConfig().getConfigPath(), true, true);
            } catch (final Exception ex) {
               ErrorHandler.handleException(ex);
            }
            configHandler.cleanTemp();
            configHandler.restoreBrandingSet();
            configHandler.getSmtpConfig().setDebug(configHandler.getSystemConfig().isSmtpDebug());
            configHandler.getSmtpConfig().setDebugFile(new StringBuilder().append(configHandler.getSystemConfig().getLogFilesPath()).append("/smtpDebug.log").toString());
            agentId = configHandler.getAgentId();
         } catch (final Exception ex) {
            ErrorHandler.handleException(ex);
            LogManager.logger.getLog().severe(new StringBuilder().append("Unable to load ").append(Branding.agentShortName).append(" configuration. ").append(Branding.agentShortName).append(" will exit now!").toString());
            System.exit(1);
         }
         try {
            // The four settings fixes share one catch, so a failure in one skips those after it,
            // but startup continues with a warning.
            StartupFixes.fixProxySettings(configHandler);
            StartupFixes.fixSnmpSettings(configHandler);
            StartupFixes.fixEventSettings(configHandler);
            StartupFixes.fixSyncSettings(configHandler);
         } catch (final Exception ex) {
            ErrorHandler.handleException(ex);
            LogManager.logger.getLog().warning(new StringBuilder().append("Unable to implement ").append(Branding.agentShortName).append(" StartupFixes.").toString());
         }
         initUpdateTest(configHandler);

      } catch (final Exception ex) {
         System.out.println(new StringBuilder().append("Unable to load ").append(Branding.agentShortName).append(" configuration. ").append(Branding.agentShortName).append(" will exit now!")
               .toString());
         System.exit(1);
      }

      // A false result from initDirectories ends the process with status 1 before any data is
      // touched.
      if (!configHandler.getSystemConfig().initDirectories()) {
         LogManager.logger.getLog().severe(new StringBuilder().append("Unable to init ").append(Branding.agentShortName).append(" filesystem. ").append(Branding.agentShortName)
               .append(" will exit now!").toString());
         System.exit(1);
      }
      try {
         // Custom templates and device definitions are restored or fixed on a best-effort basis: a
         // failure logs a warning and startup goes on.
         configHandler.restoreCustomTpls();
      } catch (final Exception ex) {
         ErrorHandler.handleException(ex);
         LogManager.logger.getLog().warning(new StringBuilder().append("Unable to restore ").append(Branding.agentShortName).append(" Custom Templates.").toString());
      }
      try {
         StartupFixes.fixDefinitions(configHandler);
      } catch (final Exception ex) {
         ErrorHandler.handleException(ex);
         LogManager.logger.getLog().warning(new StringBuilder().append("Unable to fix ").append(Branding.agentShortName).append(" Device Definitions.").toString());
      }
      try {
         // Any failure while building the version and memory lines is ignored, including a null
         // rtl left by a failed setupRTL.
         LogManager.logger.getLog().info(
               new StringBuilder().append("Starting ").append(Branding.agentShortName).append(" Agent Version: ").append(rtl.getPackage("agent.service").implementationVersion)
                     .append(" Build: ").append(rtl.getPackage("agent.service").specificationVendor).append(" Release Date: ").append(releaseDate).toString());
         LogManager.logger.getLog().info(new StringBuilder().append("Java Runtime: ").append(rtl.javaVendor).append(" Version: ").append(rtl.javaVersion).toString());
         LogManager.logger.getLog().info(
               new StringBuilder().append("Physical memory: ").append(rtl.getPhysicalMemory()).append(" Memory committed: ").append(rtl.getComittedMemory()).append(" Memory max: ")
                     .append(rtl.getJVMMaxMemory()).append(" Memory total: ").append(rtl.getJVMTotalMemory()).append(" Memory free: ").append(RuntimeUtils.getInstance().getJVMFreeMemory())
                     .toString());
      } catch (final Exception exc) {}
      LogManager.logger.initLogStdErr();


      // Sync logging is only set up when sync is enabled.
      if (configHandler.getSyncConfig().isSyncEnabled()) {
         LogManager.logger.initLogSync();
      }

      try {
         StartupFixes.fixTemplates();
      } catch (final Exception ex) {
         ErrorHandler.handleException(ex);
      }

      try {
         // NetworkManager.getInstance() is used later for the host service and trap receiver, so a
         // failed init ends the process with status 1.
         NetworkManager.initInstance();
      } catch (final Exception ex) {
         ErrorHandler.handleException(ex);
         LogManager.logger.getLog().severe(new StringBuilder().append("Unable init Network Manager. ").append(Branding.agentShortName).append(" will exit now!").toString());
         System.exit(1);
      }

      try {
         // With no licenses and a configuration not marked invalid, a 45-day demo license for 100
         // devices is added. The support end date is then logged. Any failure here ends the
         // process with status 1.
         agentData.initLicenseHandler();
         if (configHandler.getAgentConfig().getLicenses().size() == 0 && !configHandler.getAgentConfig().isInvalid()) {
            addDemoLicense(45, 100);
         }
         final Date supportUntil = agentData.licenseHandler.getSupportUntil();
         if (agentData.licenseHandler.getSupportUntil() != null) {
            LogManager.logger.getLog().info(new StringBuilder().append(Branding.agentShortName).append(" Support valid Until: ").append(supportUntil).toString());
         } else {
            LogManager.logger.getLog().info(new StringBuilder().append(Branding.agentShortName).append(" has no valid support.").toString());
         }
      } catch (final Exception ex) {
         ErrorHandler.handleException(ex);
         LogManager.logger.getLog().severe(new StringBuilder().append("Unable init Agent Licenses. ").append(Branding.agentShortName).append(" will exit now!").toString());
         System.exit(1);
      }
      NetworkManager.getInstance().startHostService();
      // The rescue copy lives in the dbRescue directory under the base data path.
      final String rescuePath = new StringBuilder().append(configHandler.getSystemConfig().getBaseDataPath()).append("/dbRescue").toString();
      // after a failed database start, restore the database from the rescue copy; the rescue copy is always removed afterwards
      try {
         // The restore only runs when the previous start recorded a database failure and the
         // rescue directory exists. The failure fields are cleared and saved before the copy; a
         // restore error is only logged, and because finally deletes the rescue directory, the
         // next start will not try again.
         if (configHandler.getTasksRunned().isDbFail() && FileUtils.exists(rescuePath)) {
            try {
               configHandler.getTasksRunned().setDbFail(false);
               configHandler.getTasksRunned().setDbFailType(0);
               configHandler.getTasksRunned().setDbFailError("");
               configHandler.getTasksRunned().save(configHandler.getSystemConfig().getConfigPath(), true, true);
            } catch (final Exception ex) {
               ErrorHandler.handleException(ex);
            }

            loadRescueDb(configHandler, rescuePath);
         }
      } catch (final Exception ex) {
         ErrorHandler.handleException(ex);
      } finally {
         try {
            // Errors while deleting the rescue directory are ignored.
            if (FileUtils.exists(rescuePath)) {
               PathUtils.delete(rescuePath, true);
            }
         } catch (IOException e) {
         }

      }
      try {
         // Each catch level below records a different dbFailType before exiting with status 1: 0
         // for a failed QueueManager; 4 for other failures once the store is open, such as from
         // clearScript or initHandlers; 2 for the fix-level check; and 0, 1, 3 or 9 when the store
         // itself cannot be opened.
         StoreHandler store = agentData.initStoreHandler();
         try {
            try {
               // The schema version is logged and also copied into the tasks-run record; if either
               // step fails, both are skipped without notice.
               LogManager.logger.getLog().info(String.format("Opened %s database with schema Version: %d FixLevel %d for Agent: %s",
                     DbEngineTypes.get(store.databaseConfig.getDbEngine()).getDisplayName(), store.getStore().getDataStore().dbVersion, store.getStore().getFixLevel(), agentId));
               configHandler.getTasksRunned().setDbVersion(store.getStore().getDataStore().dbVersion);
            } catch (final Exception ex) {}
            try {
               // When a script run returns true, the store is closed and reopened, so later steps
               // use a fresh handler. A script error only logs and startup continues.
               if (store.getStore().runScript(new StringBuilder().append(configHandler.getDatabaseConfig().getStoreConfig().ddlPath).append("/agentOnce.sql").toString())) {
                  store.close();
                  store = agentData.initStoreHandler();
               }
            } catch (final Exception ex) {
               LogManager.logger.getLog().severe(new StringBuilder().append("Unable to run runOnce script on Database for Agent: ").append(agentId).toString());
            }
            try {
               if (store.getStore().runScript(new StringBuilder().append(configHandler.getDatabaseConfig().getStoreConfig().ddlPath).append("/agentScript.sql").toString())) {
                  store.close();
                  store = agentData.initStoreHandler();
               }
            } catch (final Exception ex) {
               LogManager.logger.getLog().severe(new StringBuilder().append("Unable to Run injected scripts on Database for Agent: ").append(agentId).toString());
            }
            // agentOnce.sql is deleted whether or not its run succeeded, while agentScript.sql is
            // left in place and runs again on every start.
            clearScript(new StringBuilder().append(configHandler.getDatabaseConfig().getStoreConfig().ddlPath).append("/agentOnce.sql").toString());
            try {

               // A queue manager failure is recorded as dbFailType 0 with the exception message
               // before exiting with status 1.
               QueueManager.initInstance();
            } catch (final Exception ex) {
               LogManager.logger.getLog().severe(new StringBuilder().append("Unable to initialize QueueManager. ").append(Branding.agentShortName).append(" will exit now!").toString());
               store = null;
               try {
                  configHandler.getTasksRunned().setDbFail(true);
                  configHandler.getTasksRunned().setDbFailType(0);
                  configHandler.getTasksRunned().setDbFailError(ex.getMessage());
                  configHandler.getTasksRunned().save(configHandler.getSystemConfig().getConfigPath(), true, true);
               } catch (final Exception ex2) {
                  ErrorHandler.handleException(ex2);
               }
               System.exit(1);
            }
            // Handlers are created with the queue manager, so they need the successful init above.
            // The alert set fixes that follow ignore any failure.
            agentData.initHandlers(true, true, QueueManager.getInstance());
            try {
               AlertSetFixes.fixAlertSets(agentData.alertHandler, configHandler);
               AlertSetFixes.buildAlertFilters(agentData.alertHandler, configHandler);
            } catch (final Exception ex) {}
         } catch (final Exception ex) {
            LogManager.logger.getLog().severe(new StringBuilder().append("Unable to get Device Management data from Database instance. ").append(Branding.agentShortName)
                  .append(" will exit now!").toString());
            store = null;
            try {
               configHandler.getTasksRunned().setDbFail(true);
               configHandler.getTasksRunned().setDbFailType(4);
               configHandler.getTasksRunned().setDbFailError(ex.getMessage());
               configHandler.getTasksRunned().save(configHandler.getSystemConfig().getConfigPath(), true, true);
            } catch (final Exception ex2) {
               ErrorHandler.handleException(ex2);
            }
            System.exit(1);
         }
         try {
            // The value returned by FixLevel.checkFixlevel for the open store is saved as the
            // database fix level.
            configHandler.getTasksRunned().setDbFixLevel(FixLevel.checkFixlevel(store));
         } catch (final Exception ex) {
            LogManager.logger.getLog().severe(new StringBuilder().append("Unable to Run Fixlevel on Database. ").append(Branding.agentShortName).append(" will exit now!").toString());
            store = null;
            try {
               configHandler.getTasksRunned().setDbFail(true);
               configHandler.getTasksRunned().setDbFailType(2);
               configHandler.getTasksRunned().setDbFailError(ex.getMessage());
               configHandler.getTasksRunned().save(configHandler.getSystemConfig().getConfigPath(), true, true);
            } catch (final Exception ex2) {
               ErrorHandler.handleException(ex2);
            }
            System.exit(1);
         }


      } catch (final Exception ex) {
         LogManager.logger.getLog().severe(new StringBuilder().append("Unable to open/connect to ").append(Branding.agentShortName).append(" Database instance. Please verify Database Settings!")
               .toString());
         ErrorHandler.handleException(ex);
         LogManager.logger.getLog().severe(new StringBuilder().append(Branding.agentShortName).append(" will exit now!").toString());
         try {
            configHandler.getTasksRunned().setDbFail(true);
            configHandler.getTasksRunned().setDbFailType(0);
            configHandler.getTasksRunned().setDbFailError(ex.getMessage());
            // The type starts at 0 and becomes 3 for SchemaUpdateException. For an SQLException
            // whose cause is also an SQLException, it becomes 9 when the cause's error code is
            // -451 and 1 otherwise. An SQLException without such a cause keeps 0.
            if (ex instanceof SchemaUpdateException) {
               configHandler.getTasksRunned().setDbFailType(3);
            } else if (ex instanceof SQLException) {
               if (ex.getCause() != null && ex.getCause() instanceof SQLException) {
                  final SQLException e2 = (SQLException) ex.getCause();
                  if (e2.getErrorCode() == -451) {
                     configHandler.getTasksRunned().setDbFailType(9);
                  } else {
                     configHandler.getTasksRunned().setDbFailType(1);
                  }
               }
            }
            configHandler.getTasksRunned().save(configHandler.getSystemConfig().getConfigPath(), true, true);
         } catch (final Exception ex2) {
            ErrorHandler.handleException(ex2);
         }
         System.exit(1);
      }
      try {
         // Reaching this point means the store opened and its checks passed, so the failure record
         // is cleared and saved.
         configHandler.getTasksRunned().setDbFail(false);
         configHandler.getTasksRunned().setDbFailType(0);
         configHandler.getTasksRunned().setDbFailError("");
         configHandler.getTasksRunned().save(configHandler.getSystemConfig().getConfigPath(), true, true);
      } catch (final Exception ex) {
         ErrorHandler.handleException(ex);
      }
      try {
         // SNMP core setup and the key-state check are best effort; failures are only logged.
         agentData.deviceHandler.initSNMPCore();
      } catch (final Exception ex) {
         ErrorHandler.handleException(ex);
      }
      try {
         UpdateUtil.checkKeyState(agentData);
      } catch (final Exception ex) {
         ErrorHandler.handleException(ex);
      }

      // With sync enabled, a backup SnmpConfig from the config path is compared with the current
      // one, and the differences are saved to the store as object changes. Without a backup, the
      // current SNMP config is saved instead. Any error here only logs a warning.
      if (configHandler.getSyncConfig().isSyncEnabled()) {
         try {
            final SnmpConfig snmpConfig = new SnmpConfig();
            if (snmpConfig.loadBak(configHandler.getSystemConfig().getConfigPath())) {
               final ObjectChangesList changes = configHandler.getSnmpConfig().buildChangesList(snmpConfig, null);
               AgentManager.getInstance().getStoreHandler(agentId).persistObjectChanges(changes);
            } else {
               configHandler.getSnmpConfig().save(configHandler.getSystemConfig().getConfigPath(), false, true);
            }
         } catch (final Exception ex) {
            ErrorHandler.handleException(ex);
            LogManager.logger.getLog().warning("Error during Syncdata update for SnmpConfig.");
         }
      }
      // When isNullOrEmpty0 holds for the client's contact number, the license handler sets the
      // dealer code.
      if (StringUtils.isNullOrEmpty0(agentData.contactHandler.getClient().contactNo)) {
         agentData.licenseHandler.setLicenseDealerCode();
      }

      try {
         // The backend server must be running before the scheduler starts; a failure ends the
         // process with status 1.
         AgentBackendService.getInstance().initServer();
         AgentBackendService.getInstance().startServer();
      } catch (final Exception ex) {
         ErrorHandler.handleException(ex);
         LogManager.logger.getLog().severe(new StringBuilder().append("Unable to start ").append(Branding.agentShortName).append(" GUI Services. ").append(Branding.agentShortName)
               .append(" will exit now!").toString());
         System.exit(1);
      }
      try {
         // The scheduler is created first, the sidecar config set is then imported, and only after
         // that does ScheduleManager.start run, so imported settings are in place before the
         // timers start.
         ScheduleManager.initInstance();
      } catch (final Exception ex) {
         ErrorHandler.handleException(ex);
         LogManager.logger.getLog().severe(new StringBuilder().append("Unable to init scheduler timers. ").append(Branding.agentShortName).append(" will exit now!").toString());
         System.exit(1);
      }
      loadSidecarConfigset(configHandler);
      try {
         ScheduleManager.getInstance().start();
      } catch (final Exception ex) {
         ErrorHandler.handleException(ex);
         LogManager.logger.getLog().severe(new StringBuilder().append("Unable to start scheduler timers. ").append(Branding.agentShortName).append(" will exit now!").toString());
         System.exit(1);
      }
      try {
         // A trap receiver failure only disables status trap reception; startup still completes.
         NetworkManager.getInstance().startTrapReceiver();
      } catch (final Exception ex) {
         ErrorHandler.handleException(ex);
         LogManager.logger.getLog().severe("Unable to start TrapReceiver. Receiving of status traps is disabled!");
      }
      try {
         configHandler.getTasksRunned().updateStartupTime();
         configHandler.getTasksRunned().save(configHandler.getSystemConfig().getConfigPath(), true, true);
      } catch (final Exception ex) {
         ErrorHandler.handleException(ex);
      }

      try {
         // Message queue consumers start only when the managed devices use the service widget. On
         // failure, any connection already opened is closed and the agent runs without them.
         if (agentData.deviceHandler.getManagedDevices().isServiceWidgetUsed()) {
            AmqManager.initInstance(agentId, new AmqConfig());
         }
      } catch (final Exception ex) {
         ErrorHandler.handleException(ex);
         LogManager.logger.getLog().warning("Unable to Initialze Rabbit MQ Consumers. Handling of Queue Messages is disabled!");
         if (AmqManager.getInstance() != null) {
            AmqManager.getInstance().closeConnection();
         }
      }

      // The main thread holds the backend service monitor while it waits and shuts down, so stop
      // and the shutdown hook block on the same monitor until this block ends. joinServer is
      // retried while isRunning stays true; interruptions are logged and the wait goes on.
      synchronized (AgentBackendService.getInstance()) {
         while (AgentBackendService.getInstance().isRunning) {
            try {
               AgentBackendService.getInstance().joinServer();
            } catch (final InterruptedException ie) {
               ErrorHandler.handleException(ie);
            }
         }
         try {
            // Once the server has stopped, the scheduler is stopped and its tasks cleared, then
            // the trap receiver and host service are shut down.
            ScheduleManager.getInstance().stop(false);
            ScheduleManager.getInstance().clearTasks();
         } catch (final Exception ex) {
            ErrorHandler.handleException(ex);
         }
         NetworkManager.getInstance().stopTrapReceiver();
         NetworkManager.getInstance().stopHostService();
         LogManager.logger.getLog().info(new StringBuilder().append(Branding.agentShortName).append(" Agent has stopped.").toString());
         // A restart request takes precedence: an update runs only when runUpdate is non-empty and
         // no restart is requested. Both start from the working directory.
         if (!StringUtils.isNullOrEmpty(AgentBackendService.getInstance().runUpdate) && !AgentBackendService.getInstance().restartService) {
            try {
               LogManager.logger.getLog().info(new StringBuilder().append(Branding.agentShortName).append(" Agent update to Version: ").append(AgentBackendService.getInstance().updateVersion)
                     .append(" requested.").toString());
               UpdateUtil.runUpdate(Paths.get("").toAbsolutePath().toString(), AgentBackendService.getInstance().runUpdate);
            } catch (final Exception ex) {
               ErrorHandler.handleException(ex);
            }
         } else if (AgentBackendService.getInstance().restartService) {
            try {
               LogManager.logger.getLog().info(new StringBuilder().append(Branding.agentShortName).append(" Service restart requested.").toString());
               UpdateUtil.runRestart(Paths.get("").toAbsolutePath().toString(), "restartservice");
            } catch (final Exception ex) {
               ErrorHandler.handleException(ex);
            }
         }
         try {
            // The stop time is saved after any update or restart has been launched.
            configHandler.getTasksRunned().updateStopTime();
            configHandler.getTasksRunned().save(configHandler.getSystemConfig().getConfigPath(), true, true);
         } catch (final Exception ex) {
            ErrorHandler.handleException(ex);
         }
         System.out.println(new StringBuilder().append(Branding.agentShortName).append(" Agent has finally stopped.").toString());
      }
      // After a stop request, start returns without exiting because stop ends the process itself;
      // otherwise it exits with status 0.
      if (stopCalled) {
         return;
      }
      System.exit(0);
   }

   /**
    * Deletes the script file if it exists; a missing file is simply skipped.
    */
   private static void clearScript(final String script) throws Exception {
      final File file = new File(script);
      if (file.exists()) {
         file.delete();
      }
   }

   /**
    * Sets JVM-wide properties for name-lookup caching, the logging manager, JNA load debugging and
    * the allowed HTTPS protocols, then registers the shutdown hook.
    */
   public static void init() {
      System.setProperty("networkaddress.cache.ttl", "0");
      System.setProperty("networkaddress.cache.negative.ttl ", "0");
      // The java.util.logging manager property only takes effect if it is set before
      // java.util.logging first initializes, which is why init runs at the very start of start.
      System.setProperty("java.util.logging.manager", MyLogManager.class.getName());
      System.setProperty("jna.debug_load", "false");
      System.setProperty("jna.debug_load.jna", "false");
      System.setProperty("https.protocols", "TLSv1,TLSv1.1,TLSv1.2");
      attachShutDownHook();
   }

   public static void attachShutDownHook() {
      // On JVM shutdown without a prior stop call, the hook stops the backend server if it is
      // started or running. It then waits for the backend service monitor, so it cannot finish
      // before start's shutdown block has released it. Any exception is ignored.
      java.lang.Runtime.getRuntime().addShutdownHook(new Thread() {

         @Override
         public void run() {
            try {
               if (stopCalled) {
                  return;
               }
               if (AgentBackendService.getInstance().isStarted() || AgentBackendService.getInstance().isRunning) {
                  LogManager.logger.getLog().info(new StringBuilder().append("Shutting down ").append(Branding.agentShortName).append(" Agent...").toString());
                  AgentBackendService.getInstance().stopServer();
               }
               synchronized (AgentBackendService.getInstance()) {
                  LogManager.logger.getLog().info(new StringBuilder().append(Branding.agentShortName).append(" Agent ShutdownHook finished").toString());
               }
            } catch (final Exception ex) {}
         }
      });
   }

   /**
    * Builds a demo key for the current agentId with the given runtime in days and device count,
    * dealer and license ids of 0 and an activation time of now. It encodes the key with
    * generateKey and adds it to the agent's license handler; a failure is only logged. start calls
    * it with 45 days and 100 devices.
    */
   private static void addDemoLicense(final int days, final int devices) {
      final LicenseKey key = new LicenseKey(LicenseKeyTypes.DemoKey);
      key.setAgentId(agentId);
      key.setProductType(ProductTypes.SCAgent);
      key.setDealerNo(0);
      key.setNumberOfLicesenses(devices);
      key.setLicenseId(0);
      key.setBaseLicenseId(0);
      key.setRuntimeUnitLicense(RuntimeUnits.Days);
      key.setRuntimeLicense(days);
      key.setActivationDate(new Date());
      try {
         final String keyString = key.generateKey();
         AgentManager.getInstance().getLicenseHandler(agentId).addLicenseKey(keyString);
      } catch (final Exception ex) {
         ErrorHandler.handleException(ex);
      }
   }

   /**
    * Loads the agent configuration from a fixed temp directory with the load flag true and saves
    * it back with all flags false. It always ends the process with status 0, even after an error.
    */
   private static void decodeTempLicense() {
      final AgentConfig config = new AgentConfig();
      try {
         config.load("C:\\temp", true);
         config.save("C:\\temp", false, false, false);
      } catch (final Exception ex) {
         ex.printStackTrace();
      }
      System.exit(0);

   }

   /**
    * The reverse of decodeTempLicense: loads with the flag false and saves with the first two
    * flags true. It also always exits with status 0.
    */
   private static void encodeTempLicense() {
      final AgentConfig config = new AgentConfig();
      try {
         config.load("C:\\temp", false);
         config.save("C:\\temp", true, true, false);
      } catch (final Exception ex) {
         ex.printStackTrace();
      }
      System.exit(0);
   }

   /**
    * Copies the database in rescueDir into a fresh database at the configured path. The rescue
    * config reuses the target's catalog but points at the rescue directory. The existing target is
    * renamed with a ".rescued" suffix before the target store is opened, so the copy goes into a
    * newly opened database rather than the failed one. Both stores are closed, then the rescue
    * directory is deleted. Exceptions propagate to start, which logs them.
    */
   private static void loadRescueDb(final ConfigHandler configHandler, final String rescueDir) throws Exception {
      DatabaseConfig targetDbConfig = null;
      targetDbConfig = new DatabaseConfig(configHandler.getSystemConfig(), Branding.agentSchemaName);
      targetDbConfig.load(configHandler.getSystemConfig().getConfigPath());
      DatabaseConfig databaseConfig = new DatabaseConfig(targetDbConfig.getStoreConfig().catalog, rescueDir, configHandler.getSystemConfig().getDdlPath(),
            configHandler.getSystemConfig().getLogFilesPath());

      final AgentStore sourceStore = new AgentStore(databaseConfig.getStoreConfig(), agentId);
      sourceStore.openDatabase();

      AgentStore targetStore = null;

      PathUtils.rename(targetDbConfig.getStoreConfig().path, new StringBuilder().append(targetDbConfig.getStoreConfig().path).append(".rescued").toString(), true);
      targetStore = new AgentStore(targetDbConfig.getStoreConfig(), agentId);
      targetStore.openDatabase();

      StoreHandler.copyStore(sourceStore, targetStore, null);

      sourceStore.closeDatabase();
      targetStore.closeDatabase();

      PathUtils.delete(rescueDir, true);
   }

   /**
    * If configset.scp exists under the base data path, it is imported through loadConfigExport
    * using the temp path. A non-empty response is treated as an error message and logged as a
    * warning; a null or empty response counts as success and triggers readCustomerIni. The config
    * set file itself is not deleted here. Errors go to AgentErrorHandler.
    */
   private static void loadSidecarConfigset(final ConfigHandler configHandler) {
      try {
         final File configSet = new File(new StringBuilder().append(configHandler.getSystemConfig().getBaseDataPath()).append("/configset.scp").toString());
         if (configSet.exists()) {
            LogManager.logger.getLog().info(new StringBuilder().append("Found Configset sidecar file: ").append(configSet.getName()).toString());
            LogManager.logger.getLog().info(new StringBuilder().append("Importing Configset sidecar file: ").append(configSet.getName()).toString());
            final String response = configHandler.loadConfigExport(configHandler.getSystemConfig().getTempPath(), configSet.getAbsolutePath());
            if (!StringUtils.isNullOrEmpty(response)) {
               LogManager.logger.getLog().warning(new StringBuilder().append("Configset sidecar import returns: ").append(response).toString());
            } else {
               LogManager.logger.getLog().info("Configset sidecar import successfully");
               readCustomerIni(configHandler);
            }

         }
      } catch (final Exception ex) {
         AgentErrorHandler.handleException(ex);
      }
   }

   /**
    * Reads COMPANY, EMAIL and CONTACT from customer.scu into the agent's customer record, updates
    * its timestamp and persists it. A missing key leaves the matching field null, because
    * Properties returns null. The file is deleted only after the customer has been persisted; a
    * missing file throws and leaves the customer unchanged.
    */
   private static void readCustomerIni(final ConfigHandler configHandler) {
      try {
         final Properties props = new Properties();
         final FileInputStream cFile = new FileInputStream(new StringBuilder().append(configHandler.getSystemConfig().getBaseDataPath()).append("/customer.scu").toString());
         props.load(cFile);

         final Customer cust = AgentManager.getInstance().getContactHandler(agentId).getCustomer();
         cust.company = props.getProperty("COMPANY");
         cust.mail = props.getProperty("EMAIL");
         cust.name1 = props.getProperty("CONTACT");
         cust.updateTimestamp();
         AgentManager.getInstance().getContactHandler(agentId).persistCustomer();
         cFile.close();
         FileUtils.delete(new StringBuilder().append(configHandler.getSystemConfig().getBaseDataPath()).append("/customer.scu").toString());
      } catch (final Exception ex) {
         AgentErrorHandler.handleException(ex);
      }
   }

}
