/*
 * Builds, sends, receives and imports the archives that carry one agent's data to and from a sync
 * server. On the way up, buildSyncData has buildAgentSyncData gather configs, contacts, devices
 * and store records into an AgentSyncData, filtered by the last upload time unless the build is
 * forced. It writes that data as XML plus folders under a temporary directory and zips them into
 * an .scd archive, which sendSyncData then hands to the mail queue or posts over HTTP or HTTPS. On
 * the way down, receiveBidiSyncData or checkForAgentsMail fetch an archive, parseDataArchive
 * unpacks it, and handleReceivedData checks it before importing config, then files, then database
 * data, then remote commands. The instance fields syncData and storeHandler link these steps, so
 * sendSyncData only works after buildSyncData on the same instance, and the store is opened before
 * each build or import and closed afterwards.
 */
package components.agent.sync;

import components.agent.configuration.NetworkConfig;
import components.agent.configuration.SyncConfig;
import components.agent.configuration.SystemConfig;
import components.agent.device.DeviceAlert;
import components.agent.device.NetworkDevice;
import components.agent.device.Toner;
import components.agent.device.TonerOrder;
import components.agent.device.alerts.AlertFilterSet;
import components.agent.device.alerts.AlertHandlingSet;
import components.agent.device.list.DeviceAlertList;
import components.agent.device.list.OrderRunList;
import components.agent.device.list.TonerLevelList;
import components.agent.device.list.TonerOrderList;
import components.agent.device.tickets.Ticket;
import components.agent.device.tickets.TicketList;
import components.agent.device.tickets.TicketTypes;
import components.agent.error.AgentErrorHandler;
import components.agent.events.DeviceEventList;
import components.agent.handler.AgentHandlersCollection;
import components.agent.handler.ConfigHandler;
import components.agent.handler.ContactHandler;
import components.agent.handler.DeviceHandler;
import components.agent.handler.StoreHandler;
import components.agent.helpers.CertGenerator;
import components.agent.locale.ThreadLocalizer;
import components.agent.manager.AgentManager;
import components.agent.manager.ConfigManager;
import components.agent.manager.LockManager;
import components.agent.manager.QueueManager;
import components.agent.net.HTTPConnection;
import components.agent.net.HTTPSConnection;
import components.agent.notifications.SyncData;
import components.agent.store.AgentStore;
import components.base.branding.Branding;
import components.base.exceptions.ExceptionUtils;
import components.base.exceptions.LoggedException;
import components.base.mapper.DateTimeAdapter;
import components.base.mapper.XMLMapper;
import components.base.utils.BeanUtils;
import components.base.utils.DateUtils;
import components.base.utils.FileSplitter;
import components.base.utils.FileUtils;
import components.base.utils.PathUtils;
import components.base.utils.RuntimeUtils;
import components.base.utils.StringUtils;
import components.base.utils.ZipUtils;
import components.common.configuration.DatabaseConfig;
import components.common.error.ErrorHandler;
import components.common.log.LogManager;
import components.common.mail.store.MailStore;
import components.common.mail.store.MailStoreProperties;
import components.common.mail.store.MailStoreTypes;
import components.common.mail.store.MailUtils;
import components.common.objectchanges.ObjectChange;
import components.common.objectchanges.ObjectChangesList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.internet.MimeMessage;

/***************************************************************
 * Handler for agent sync data<br>
 * This class prepares local agent data for syncing to the server<br>
 * and receives and import sync data from the server<br>
 *****************************************************************/
public class AgentSyncHandler {

  /**
   * Store handler for this agent while a build or import runs. openAgentStore sets it and
   * closeAgentStore closes and clears it, so buildAgentSyncData and the import methods may only
   * use it between those two calls.
   */
  private StoreHandler storeHandler = null;

  /**
   * Holds either the data built for upload by buildAgentSyncData or the parsed incoming data set
   * by handleReceivedData. sendSyncData, the import methods, runAgentRemoteCommands and cleanUp()
   * all read this field, so it must be set before any of them is called.
   */
  private AgentSyncData syncData;

  // Agent aggregated to handle sync for
  private String agentId;

  /**
   * Object changes recorded in the local store, loaded fresh by each handleReceivedData call.
   * Every syncPropertyChanges and Sync call passes this list next to the server's changedItems so
   * both sides' edits are weighed. After a forced download it stays an empty list.
   */
  private ObjectChangesList localChangedItems = null;

  /**
   * Layout version used for incremental builds. At 2 or above, each device is written to its own
   * file under deviceData and the main XML holds only the device IDs; the version 1 branches keep
   * devices inside the main XML instead.
   */
  private final static int syncVersion = 2; // Syncdata Version
  /**
   * Layout version used for every forced build. The forced branch in buildAgentSyncData checks for
   * a version of at least 3 and then ships a full copy of the store under the db folder, in place
   * of separate contact and device lists.
   */
  private final static int forcedSyncVersion = 3; // Syncdata Version when
                                                  // forced

  private static String requiredServerVersion = "2.1.6";  // server version
                                                  // required

  // encrypt data in sync archives
  private boolean cryptXml;

  // keep downloaded/created sync archives
  private boolean keepSyncArchives;

  // Mode server : Syncdata processed by sync-server
  // Mode client : Syncdata processed by agent
  private boolean serverSync;

  // ------------------------------
  // ------- Getter/Setter --------
  // ------------------------------

  private static SystemConfig getSystemConfig() {
    // Reads the global ConfigManager.currentConfig rather than a per-agent config handler, so the
    // static mail and archive helpers can use it without an agentId.
    return ConfigManager.currentConfig.getSystemConfig();
  }

  /**
   * Maps an archive name taken from a server response header to a file in the temp directory.
   * Names that would point outside that directory are refused with an IOException.
   */
  private static String getArchivePathInTemp(String archiveName) throws IOException {
    String tempPath = getSystemConfig().getTempPath();
    // Both paths are made absolute and normalized before the check, so "." and ".." segments in
    // the name are resolved first. For example, "../x.scd" normalizes to the parent of the temp
    // directory and fails startsWith.
    Path base = Paths.get(tempPath).toAbsolutePath().normalize();
    // String.valueOf turns a missing header (null) into the plain name "null", which passes the
    // check as an ordinary file name.
    Path target = base.resolve(String.valueOf(archiveName)).normalize();
    // An empty name or "." resolves to the temp directory itself, which the equals test rejects.
    // The callers in the download methods catch the resulting IOException in their generic
    // handler.
    if (!target.startsWith(base) || target.equals(base)) {
      throw new IOException("Invalid archive name: " + archiveName);
    }
    // Returns the configured temp path joined with the raw name rather than the normalized path.
    // The check above has already proved that this name stays inside the directory.
    return tempPath + "/" + archiveName;
  }

  /**
   * matches() requires the whole attachment file name to fit. A name must start with "agentdata"
   * and end in ".scd", so "agentdata_x.scd" is accepted while "report.scd" or
   * "agentdata_x.scd.bak" are ignored.
   */
  private static Pattern agentDataPattern = Pattern.compile("agentdata.*\\.scd");

  /**
   * Synchronized on this instance. The other methods of the class read and assign the field
   * directly.
   */
  public synchronized AgentSyncData getSyncData() {
    return syncData;
  }

  public synchronized void setSyncData(AgentSyncData syncData) {
    this.syncData = syncData;
  }

  /**
   * Task run on the build's thread pool, one per cloned print device. It loads alerts, counters
   * and toner histories from the store into the clone. For layouts of version 2 and above, it also
   * writes the device file and then strips the loaded collections. It returns true, or rethrows so
   * that Future.get in buildAgentSyncData fails the build.
   */
  private class deviceDataLoader implements Callable<Boolean> {

    StoreHandler parentStore = null;

    NetworkDevice device = null;

    DeviceHandler deviceHandler = null;

    String filter = "";

    /**
     * Only stores references. The filter is the recordTimestamp condition built in
     * buildAgentSyncData, and it is empty for forced builds.
     */
    public deviceDataLoader(NetworkDevice device, StoreHandler parentStore,
        String filter,
        DeviceHandler deviceHandler) throws Exception {
      this.parentStore = parentStore;
      this.device = device;
      this.filter = filter;
      this.deviceHandler = deviceHandler;
    }

    @Override
    public Boolean call() throws Exception {
      try {
        // Names the pool thread after the device so that log lines and thread dumps show which
        // device is loading.
        Thread.currentThread().setName("Syncdata: " + device.deviceId);
        // Each task gets its own StoreHandler so parallel tasks do not share one handler. The
        // handler reuses the parent store's IdManager and is closed as soon as the fills are done.
        StoreHandler storeHandler = StoreHandler.getNewInstance(agentId, parentStore.getStore().getIdManager());
        // Every fill uses the same filter, so an incremental build loads only alerts, counters and
        // toner records newer than the last upload into the clone.
        storeHandler.fillAlerts(device, filter, "", 0, 0);
        storeHandler.fillPrintCounters(device, filter, "", 0, 0);
        // Toner histories are loaded per toner, so the clone's toner list must already be filled
        // by cloneForSync.
        for (Toner toner : device.printDevice.toners) {
          storeHandler.fillTonerLevels(device, toner, filter, "", 0, 0);
          storeHandler.fillTonerOrders(device, toner, filter, "", 0, 0);
          storeHandler.fillTonerChanges(device, toner, filter, "", 0, 0);
          storeHandler.fillTonerChangeRequests(device, toner, filter, "", 0, 0);
        }
        storeHandler.close();
        storeHandler = null;
        // Reads the syncData field of the enclosing handler. In a version 1 layout the clone stays
        // in the managed or unmanaged list and is serialized with the main XML, so it must keep
        // its data. The stripping below therefore applies only to layouts that write per-device
        // files.
        if (syncData.syncVersion >= 2) {
          // The file is written after all fills, so it contains the alerts, counters and toner
          // histories just loaded. Its name matches the ID already added to syncData.deviceIds,
          // which the importer reads.
          deviceHandler.saveDeviceFile(device, syncData.deviceDataPath + "/" + device.deviceId + ".xml");
          // remove device data to save memory
          device.printDevice.counters.clear();
          device.printDevice.counters.parent = null;
          device.printDevice.counters = null;
          for (DeviceAlert alert : device.printDevice.alerts) {
            alert.parent = null;
          }
          device.printDevice.alerts.clear();
          device.printDevice.alerts.parent = null;
          device.printDevice.alerts = null;
          device.printDevice.console = null;
          for (Toner toner : device.printDevice.toners) {
            toner.parent = null;
            toner.tonerLevels.parent = null;
            toner.tonerLevels.clear();
            toner.tonerLevels = null;
            toner.tonerChanges.parent = null;
            toner.tonerChanges.clear();
            toner.tonerChanges = null;
            toner.tonerOrders.clear();
            toner.tonerOrders.parent = null;
            toner.tonerOrders = null;
            toner.tonerChangeRequests.clear();
            toner.tonerChangeRequests.parent = null;
            toner.tonerChangeRequests = null;
          }
          device.printDevice.toners.clear();
          device.printDevice.toners.parent = null;
          device.printDevice.toners = null;
          device.printDevice.parent = null;
          device.printDevice = null;
          device = null;
        }
      } catch (Exception e) {
        // Logs the failure with the device as context, then rethrows. The failure reaches the
        // build thread as an ExecutionException from Future.get.
        AgentErrorHandler.handleException(LogManager.logger.getLogSync(), e, device, true);
        throw e;
      }
      // Drops the task's references after a successful run, so a finished task no longer holds the
      // device or its handler.
      device = null;
      filter = null;
      deviceHandler = null;
      return true;
    }
  }

  // ----------------------------------
  // ------- Create Sync Handler ------
  // ----------------------------------

  private AgentSyncHandler() {}

  /**
   * Creates a handler bound to one agent and chooses cryptXml from that agent's sync mode. eMail
   * and HTTP encrypt unless disableEncrypt is set, HTTPS never encrypts, and other modes keep the
   * default of false. keepSyncArchives and serverSync are not assigned here, so they keep their
   * default of false.
   */
  public static AgentSyncHandler getNewInstance(String agentId) {
    AgentSyncHandler instance = new AgentSyncHandler();
    // prepare for agent
    instance.agentId = agentId;
    SyncConfig syncConfig = AgentManager.getInstance().getConfigHandler(agentId).getSyncConfig();
    // SyncModes.get maps the stored mode value to the enum used by every mode switch in this
    // class.
    switch (SyncModes.get(syncConfig.getSyncMode())) {
      case eMail:
        instance.cryptXml = !syncConfig.isDisableEncrypt();
        break;
      case HTTP:
        instance.cryptXml = !syncConfig.isDisableEncrypt();
        break;
      case HTTPS:
        // never encrypted for https
        instance.cryptXml = false;
        break;
      default:
        break;
    }
    return instance;
  }

  // ---------------------------------
  // -------- Open/Close Store -------
  // ---------------------------------

  public void openAgentStore() throws Exception {
    // Reopening first releases any handler still held, so an instance keeps at most one store
    // handler.
    if (storeHandler != null) {
      closeAgentStore();
    }
    // The handler comes from AgentManager. closeAgentStore later closes it and also tells the
    // agent's handler holder to clear its store handler.
    storeHandler = AgentManager.getInstance().getStoreHandler(agentId);
  }

  /**
   * Returns at once when no store is open. This lets finally blocks call it without checking,
   * including after early returns in handleReceivedData.
   */
  public void closeAgentStore() throws Exception {
    if (storeHandler == null) {
      return;
    }
    storeHandler.close();
    storeHandler = null;
    AgentManager.getInstance().getAgentHandlerHolder(agentId).clearStoreHandler();
  }

  // --------------------------------------------------
  // ---------- UPSTREAM SYNC - BUILD SYNCDATA --------
  // --------------------------------------------------

  /***************************************************************
   * builds the sync data<br>
   * builds sync data - creates data archive; to send it to
   * server, call sendSyncData
   * 
   * @param force
   *          force all data
   * @param byGui
   *          called by gui-poller ? - otherwise only with enabled
   *          sync
   * @throws Exception
   ***************************************************************/
  public boolean buildSyncData(boolean force, boolean byGui) throws Exception {
    // Check if sync is enabled
    SyncConfig syncConfig = AgentManager.getInstance().getConfigHandler(agentId).getSyncConfig();
    // A full sync requested in the agent config turns any call into a forced build.
    // buildAgentSyncData repeats this check for callers that reach it another way.
    force |= AgentManager.getInstance().getConfigHandler(agentId).isFullSyncRequested();
    // A disabled or misconfigured sync returns false for scheduled runs. Calls from the GUI get a
    // LoggedException instead, so the user sees the reason.
    if (!syncConfig.isSyncEnabled()) {
      LogManager.logger.getLog().info("Agent synchronisation disabled.");
      if (byGui) {
        throw new LoggedException("Agent synchronisation disabled.");
      }
      return false;
    }
    if (!syncConfig.checkConfig(agentId)) {
      LogManager.logger.getLogSync().info("Agent synchronisation not correctly setup. Skipping Upstream Agent synchronisation.");
      if (byGui) {
        throw new LoggedException("Agent synchronisation not correctly setup. Skipping Upstream Agent synchronisation.");
      }
      return false;
    }
    if (force) {
      LogManager.logger.getLogSync().info("Starting Upstream Full Agent synchronisation.");
    } else {
      LogManager.logger.getLogSync().info("Starting Upstream Agent synchronisation.");
    }
    // The store is opened before the lock is taken. The finally block closes the store and
    // releases the lock in the reverse order.
    openAgentStore();
    try {
      // Serializes builds through the shared LockManager. The finally block unlocks only if this
      // thread holds the lock, so a failure while acquiring it does not cause an unlock of a lock
      // never taken.
      LockManager.getInstance().getSyncDataTaskLock();
      // builds sync data (exports sync data from agent)
      this.buildAgentSyncData(force);
      if (force) {
        LogManager.logger.getLogSync().info("Full Agent Syncdata successfully generated.");
      } else {
        LogManager.logger.getLogSync().info("Agent Syncdata successfully generated.");
      }
    } catch (Exception e) {
      LogManager.logger.getLogSync().severe("Agent Upstream synchronisation failed.");
      throw e;
    } finally {
      closeAgentStore();
      if (LockManager.getInstance().syncDataTaskLock.isHeldByCurrentThread()) {
        LockManager.getInstance().syncDataTaskLock.unlock();
      }
    }
    // True means an archive now waits at syncData.dataArchive for sendSyncData on this same
    // instance.
    return true;
  }

  /***************************************************************
   * Upload syncdata
   * 
   * @param force
   *          force all data
   * @param byGui
   *          called by gui-poller ? - otherwise only with enabled
   *          sync
   * @throws Exception
   ***************************************************************/
  public boolean sendSyncData(boolean force, boolean byGui) throws Exception {
    // Needs the syncData left by a buildSyncData call on this instance. On a fresh handler the
    // field is still null.
    try {
      // The force argument is replaced by the flag recorded at build time, so the log message
      // describes the archive that was actually built.
      force = syncData.forced;
      // sendAgentData returns false when no server URL or mail address is configured; in that case
      // nothing is recorded. Only on success does the last-sync time move to the build's
      // timestamp. Because that timestamp was taken before the build queried any data, records
      // changed during the build or the upload fall after it and go into the next incremental
      // build.
      if (sendAgentData(byGui)) {
        // on success update last-sync time
        AgentManager.getInstance().getConfigHandler(agentId).getTasksRunned().setLastSync(syncData.syncTimestamp);
        AgentManager.getInstance().getConfigHandler(agentId).getTasksRunned().setSyncFail(false);
        AgentManager.getInstance().getConfigHandler(agentId).getTasksRunned().setSyncFailError("");
        AgentManager.getInstance().getConfigHandler(agentId).getTasksRunned().save(AgentManager.getInstance().getConfigHandler(agentId).getConfigPath(), true, true);
        if (force) {
          LogManager.logger.getLogSync().info("Finished Upstream Full Agent synchronisation.");
        } else {
          LogManager.logger.getLogSync().info("Finished Upstream Agent synchronisation.");
        }
      }
    } catch (Exception e) {
      LogManager.logger.getLogSync().severe("Agent Upstream synchronisation failed.");
      AgentManager.getInstance().getConfigHandler(agentId).getTasksRunned().setSyncFail(true);
      if (e.getCause() != null) {
        AgentManager.getInstance().getConfigHandler(agentId).getTasksRunned().setSyncFailError(e.getCause().getMessage());
      } else {
        AgentManager.getInstance().getConfigHandler(agentId).getTasksRunned().setSyncFailError(e.getMessage());
      }
      AgentManager.getInstance().getConfigHandler(agentId).getTasksRunned().save(AgentManager.getInstance().getConfigHandler(agentId).getConfigPath(), true, true);
      throw e;
    }
    return true;
  }

  /***************************************************************
   * receive and import downstream syncdata from the sync server<br>
   * (only if bidirectional sync is enabled)<br>
   * 
   * @param force
   *          force all data
   * @param byGui
   *          called by gui-poller ? - otherwise only with enabled
   *          sync
   * @throws Exception
   ***************************************************************/
  public boolean receiveBidiSyncData(boolean force, boolean byGui) throws Exception {
    // Downloads only when bidirectional sync is on and the mode is HTTP or HTTPS; mail downloads
    // are handled by checkForAgentsMail. The method also returns true when nothing was fetched.
    // The force argument is not read here.
    SyncConfig syncConfig = AgentManager.getInstance().getConfigHandler(agentId).getSyncConfig();
    try {
      if (syncConfig.isSyncBidiEnabled()) {
        switch (SyncModes.get(syncConfig.getSyncMode())) {
          case HTTP:
            LogManager.logger.getLogSync().info("Starting Downstream Agent synchronisation.");
            // A GUI call makes a single attempt, while scheduled runs use the configured number of
            // connect tries. Pull mode asks the server to prepare the data and then polls for it,
            // while the other path fetches it with one GET.
            if (syncConfig.isUsePullSync()) {
              getByHTTPPullmode(byGui ? 1 : syncConfig.getSyncConnectTries(), syncConfig.getSyncReconnectWait());
            } else {
              getByHTTP(byGui ? 1 : syncConfig.getSyncConnectTries(), syncConfig.getSyncReconnectWait());
            }
            LogManager.logger.getLogSync().info("Finished Downstream Agent synchronisation.");
            break;
          case HTTPS:
            LogManager.logger.getLogSync().info("Starting Downstream Agent synchronisation.");
            if (syncConfig.isUsePullSync()) {
              getByHTTPSPullmode(byGui ? 1 : syncConfig.getSyncConnectTries(), syncConfig.getSyncReconnectWait());
            } else {
              getByHTTPS(byGui ? 1 : syncConfig.getSyncConnectTries(), syncConfig.getSyncReconnectWait());
            }
            LogManager.logger.getLogSync().info("Finished Downstream Agent synchronisation.");
            break;
          default:
            break;
        }
      }
    } catch (Exception e) {
      LogManager.logger.getLogSync().severe("Agent Downstream synchronisation failed.");
      throw e;
    }
    return true;
  }

  /***************************************************************
   * syncronises local agent data with a flat imagination of the
   * underlying database.<br>
   * This data ist packed to a sync archive for sending to the
   * server
   * 
   * @param force
   *          force all data
   * @throws Exception
   * 
   ***************************************************************/
  private void buildAgentSyncData(boolean force) throws Exception {
    // Fills a new AgentSyncData and writes it to the archive path. The steps in order are:
    // metadata, choice of filter and version, config sections, then either a copy of the store or
    // contacts and devices, then file folders, and finally XML, zip and cleanup.
    LogManager.logger.getLogSync().info("Preparing Agent SyncData.");
    AgentHandlersCollection agentHandler = AgentManager.getInstance().getAgentHandlerHolder(agentId);
    // The local force flag and syncData.forced are kept equal from here on, including when the
    // flag is raised further down.
    force |= AgentManager.getInstance().getConfigHandler(agentId).isFullSyncRequested();
    // create new syncdata object
    syncData = new AgentSyncData();
    syncData.forced = force;
    // set agentId
    syncData.agentId = AgentManager.getInstance().getConfigHandler(agentId).getAgentConfig().getAgentId();
    // sets sync timestamp (creation timestamp)
    syncData.syncTimestamp = new Timestamp(new Date().getTime());
    // stores last sync-time in the syncdata
    syncData.lastUpSync = agentHandler.configHandler.getTasksRunned().getLastSync();
    syncData.lastDownSync = agentHandler.configHandler.getTasksRunned().getLastDownSync();
    syncData.agentVersion = RuntimeUtils.getInstance().getPackage("agent.service").implementationVersion;
    syncData.agentBuild = RuntimeUtils.getInstance().getPackage("agent.service").specificationVendor;
    syncData.agentBrand = Branding.brand;
    syncData.agentBrandDate = Branding.brandDate;
    syncData.agentBrandName = Branding.agentShortName;
    syncData.agentIP = agentHandler.configHandler.getNetworkConfig().getIpAddress();
    syncData.agentHostname = agentHandler.configHandler.getNetworkConfig().getHostName();
    syncData.syncRequiredVersion = requiredServerVersion;
    syncData.agentGUIVersion = RuntimeUtils.getInstance().getPackage("agent.gui").implementationVersion;
    syncData.agentDbVersion = storeHandler.getStore().getVersion();
    syncData.agentDbFixLevel = storeHandler.getStore().getFixLevel();
    syncData.agentOs = RuntimeUtils.getInstance().osName + " (" + RuntimeUtils.getInstance().osVersion + ")";
    // The filter stays empty for forced builds, so all records are read. Otherwise, for a last
    // upload at 10:00 it becomes "(recordTimestamp > '10:00 formatted')" using the store's own
    // timestamp format, so only strictly newer records qualify.
    String filter = "";
    if (!force) {
      // Without any earlier upload there is no baseline time, so the build becomes forced and
      // syncData.forced records that.
      if (syncData.lastUpSync != null) {
        filter = String.format("(recordTimestamp > '%s')", new SimpleDateFormat(storeHandler.getStore().getDataStore().timestampFormat).format(syncData.lastUpSync));
      } else {
        force = true;
        syncData.forced = force;
      }
    }
    // The version is chosen after force is final. A first-ever upload called with force=false
    // therefore becomes forced at the step above and gets version 3.
    syncData.syncVersion = syncVersion;
    if (syncData.forced) {
      syncData.syncVersion = forcedSyncVersion;
    }
    // load local objectchanges
    if (!force) {
      storeHandler.fillObjectChanges(syncData.changedItems, filter, "", 0, 0);
    }
    // sync agent config
    if (agentHandler.configHandler.getAgentConfig().needsSync(force, syncData.changedItems, syncData.lastUpSync)) {
      syncData.agentConfig = agentHandler.configHandler.getAgentConfig();
    }
    // sync database config
    if (agentHandler.configHandler.getDatabaseConfig().needsSync(force, syncData.changedItems, syncData.lastUpSync)) {
      syncData.databaseConfig = agentHandler.configHandler.getDatabaseConfig();
    }
    // sync mib config
    if (agentHandler.configHandler.getMibConfig().needsSync(force, syncData.changedItems, syncData.lastUpSync)) {
      syncData.mibConfig = agentHandler.configHandler.getMibConfig();
    }
    // sync network config
    if (agentHandler.configHandler.getNetworkConfig().needsSync(force, syncData.changedItems, syncData.lastUpSync)) {
      syncData.networkConfig = agentHandler.configHandler.getNetworkConfig();
    }
    // sync notification config
    if (agentHandler.configHandler.getNotificationConfig().needsSync(force, syncData.changedItems, syncData.lastUpSync)) {
      syncData.notificationConfig = agentHandler.configHandler.getNotificationConfig();
    }
    // sync smtp config
    if (agentHandler.configHandler.getSmtpConfig().needsSync(force, syncData.changedItems, syncData.lastUpSync)) {
      syncData.smtpConfig = agentHandler.configHandler.getSmtpConfig();
    }
    // sync snmp config
    if (agentHandler.configHandler.getSnmpConfig().needsSync(force, syncData.changedItems, syncData.lastUpSync)) {
      syncData.snmpConfig = agentHandler.configHandler.getSnmpConfig();
    }
    // sync system config
    if (agentHandler.configHandler.getSystemConfig().needsSync(force, syncData.changedItems, syncData.lastUpSync)) {
      syncData.systemConfig = agentHandler.configHandler.getSystemConfig();
    }
    // sync sync config
    if (agentHandler.configHandler.getSyncConfig().needsSync(force, syncData.changedItems, syncData.lastUpSync)) {
      syncData.syncConfig = agentHandler.configHandler.getSyncConfig();
    }
    // sync update config
    if (agentHandler.configHandler.getUpdateConfig().needsSync(force, syncData.changedItems, syncData.lastUpSync)) {
      syncData.updateConfig = agentHandler.configHandler.getUpdateConfig();
    }
    // sync backup config
    if (agentHandler.configHandler.getBackupConfig().needsSync(force, syncData.changedItems, syncData.lastUpSync)) {
      syncData.backupConfig = agentHandler.configHandler.getBackupConfig();
    }
    // sync tracking config
    if (agentHandler.configHandler.getTrackingConfig().needsSync(force, syncData.changedItems, syncData.lastUpSync)) {
      syncData.trackingConfig = agentHandler.configHandler.getTrackingConfig();
    }
    // sync preferred brand config
    if (agentHandler.configHandler.getPreferredBrands().needsSync(force, syncData.changedItems, syncData.lastUpSync)) {
      syncData.preferredBrands = agentHandler.configHandler.getPreferredBrands();
    }
    // sync eventconfig - if changed
    if (agentHandler.configHandler.getEventConfig().needsSync(force, syncData.changedItems, syncData.lastUpSync)) {
      syncData.eventConfig = agentHandler.configHandler.getEventConfig();
    }

    // Ultra Privacy Mode active
    if (agentHandler.configHandler.getSyncConfig().isUltraPrivacy()) {
      // no sender datas to Syncserver
      syncData.smtpConfig = null;
    }

    // now starts dataExport to Zip-File
    String dataPrefix = "/agentdata_";
    if (cryptXml) {
      dataPrefix += "2_";
    }
    // prepare export - create export directory
    syncData.exportPath = Files.createTempDirectory(Paths.get(getSystemConfig().getTempPath()), "dataExport").toAbsolutePath().toString();
    // The XML sits inside the export directory so it ends up in the zip. The archive sits one
    // level up, in the temp directory itself, so zipDir does not pack it into itself. Both share
    // one base name because parseDataArchive derives the XML name from the archive name.
    syncData.dataFile = syncData.exportPath + dataPrefix + StringUtils.FormatDateTimeLong(syncData.syncTimestamp) + ".xml";
    syncData.dataArchive = Paths.get(getSystemConfig().getTempPath()) + dataPrefix + StringUtils.FormatDateTimeLong(syncData.syncTimestamp) + ".scd";

    // prepare additional program data from local agent
    if (force && (syncData.syncVersion >= 3)) {
      // export store
      PathUtils.createDirectory(syncData.exportPath + "/db");
      // The copy reuses the live catalog name plus the DDL and log paths, but stores its files
      // under exportPath/db so they go into the archive.
      DatabaseConfig databaseConfig = new DatabaseConfig(agentHandler.configHandler.getDatabaseConfig().getStoreConfig().catalog, syncData.exportPath + "/db", agentHandler.configHandler.getSystemConfig().getDdlPath(), agentHandler.configHandler.getSystemConfig().getLogFilesPath());
      AgentStore targetStore = new AgentStore(databaseConfig.getStoreConfig(), agentId);
      targetStore.openDatabase();
      // The filter is empty on this path, so all store data is copied.
      StoreHandler.copyStore(storeHandler.getStore(), targetStore, filter, LogManager.logger.getLogSync());
      // remove generated changes
      targetStore.getDataStore().clearStoreTable("objectchanges");
      // Shuts down and closes the copy before zipping, so the database files on disk are complete.
      targetStore.shutdownDatabase();
      targetStore.closeDatabase();
    } else {
      // Incremental path: client, customer and contract are attached only when they changed since
      // the last upload.
      if (agentHandler.contactHandler.getClient().needsSync(force, syncData.changedItems, syncData.lastUpSync)) {
        syncData.client = agentHandler.contactHandler.getClient();
      }
      if (agentHandler.contactHandler.getCustomer().needsSync(force, syncData.changedItems, syncData.lastUpSync)) {
        syncData.customer = agentHandler.contactHandler.getCustomer();
      }
      if (agentHandler.deviceHandler.getContract().needsSync(force, syncData.changedItems, syncData.lastUpSync)) {
        syncData.contract = agentHandler.deviceHandler.getContract();
      }

      // contacts
      syncData.recipients = agentHandler.contactHandler.getRecipients().getUnsynced(force, syncData.changedItems, syncData.lastUpSync);
      syncData.locations = agentHandler.contactHandler.getLocations().getUnsynced(force, syncData.changedItems, syncData.lastUpSync);
      syncData.recipientGroups = agentHandler.contactHandler.getRecipientGroups().getUnsynced(force, syncData.changedItems, syncData.lastUpSync);

      // device data
      syncData.deviceGroups = AgentManager.getInstance().getDeviceHandler(agentId).getDeviceGroups().getUnsynced(force, syncData.changedItems, syncData.lastUpSync);
      syncData.supplyParts = AgentManager.getInstance().getDeviceHandler(agentId).getSupplyParts().getUnsynced(force, syncData.changedItems, syncData.lastUpSync);
      // Counter names are attached to every incremental build, whether or not they changed.
      syncData.tCounterNames = agentHandler.deviceHandler.tCounterNames;

      // Per-device files go into deviceData inside the export directory, and deviceIds lists them
      // for the importer.
      if (syncData.syncVersion >= 2) {
        syncData.deviceDataPath = syncData.exportPath + "/deviceData";
        PathUtils.createDirectory(syncData.deviceDataPath);
        syncData.deviceIds = new ArrayList<String>();
      }
      // create parallelized list of printdevices
      List<Future<Boolean>> threadList = new ArrayList<Future<Boolean>>();
      // The pool size comes from maxLoadingThreads, which caps how many devices load their store
      // data at the same time.
      ExecutorService threadExecutor = Executors.newFixedThreadPool(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getMaxLoadingThreads());
      // managed devices
      AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().getReadLock();
      try {
        for (NetworkDevice device : AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices()) {
          try {
            // Managed devices pass true to needsSync, while unmanaged devices below pass the real
            // force flag. Both pass the real flag to cloneForSync.
            if (device.needsSync(true, syncData.changedItems, syncData.lastUpSync)) {
              // clone device for sync struct
              NetworkDevice clone = device.cloneForSync(force, !serverSync, syncData.changedItems, syncData.lastUpSync);
              if (syncData.syncVersion == 1) {
                syncData.managedDevices.add(clone);
              } else {
                // For layouts of version 2 and above only the ID is kept in syncData. The device
                // content arrives as deviceData/<id>.xml.
                syncData.deviceIds.add(clone.deviceId);
              }
              // only handle for printdevices
              if (clone.printDevice != null) {
                // start async (in parallel) processes to load device missing data
                threadList.add(threadExecutor.submit(new deviceDataLoader(clone, storeHandler, filter, agentHandler.deviceHandler)));
              } else {
                // no PrinterData - save device data here
                if (syncData.syncVersion >= 2) {
                  // Devices without print data have nothing to load, so the clone is written at
                  // once on this thread.
                  agentHandler.deviceHandler.saveDeviceFile(clone, syncData.deviceDataPath + "/" + device.deviceId + ".xml");
                }
              }
            }
          } catch (Exception e) {
            // Logs with the device as context and aborts the build. The finally block below still
            // releases the read lock.
            AgentErrorHandler.handleException(LogManager.logger.getLogSync(), e, device, true);
            throw e;
          }
        }
      } finally {
        AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().releaseReadLock();
      }
      // unmanaged devices
      AgentManager.getInstance().getDeviceHandler(agentId).getUnmanagedDevices().getReadLock();
      try {
        for (NetworkDevice device : AgentManager.getInstance().getDeviceHandler(agentId).getUnmanagedDevices()) {
          try {
            // Unmanaged devices are selected with the caller's force flag, so an incremental build
            // only takes those that changed.
            if (device.needsSync(force, syncData.changedItems, syncData.lastUpSync)) {
              // clone device for sync struct
              NetworkDevice clone = device.cloneForSync(force, !serverSync, syncData.changedItems, syncData.lastUpSync);
              if (syncData.syncVersion == 1) {
                syncData.unmanagedDevices.add(clone);
              } else {
                syncData.deviceIds.add(clone.deviceId);
              }
              // only handle for printdevices
              if (clone.printDevice != null) {
                // start async (in parallel) processes to load devices dependend data
                threadList.add(threadExecutor.submit(new deviceDataLoader(clone, storeHandler, filter, agentHandler.deviceHandler)));
              } else {
                if (syncData.syncVersion >= 2) {
                  agentHandler.deviceHandler.saveDeviceFile(device, syncData.deviceDataPath + "/" + device.deviceId + ".xml");
                }
              }
            }
          } catch (Exception e) {
            AgentErrorHandler.handleException(LogManager.logger.getLogSync(), e, device, true);
            throw e;
          }
        }
      } finally {
        AgentManager.getInstance().getDeviceHandler(agentId).getUnmanagedDevices().releaseReadLock();
      }
      // tasksRunned is attached when it changed, the same way as the config sections.
      if (agentHandler.configHandler.getTasksRunned().needsSync(force, syncData.changedItems, syncData.lastUpSync)) {
        syncData.tasksRunned = agentHandler.configHandler.getTasksRunned();
      }
      // Clearings use a getUnsynced overload that takes no changed-items list.
      syncData.clearings = agentHandler.notificationHandler.getClearings().getUnsynced(force, syncData.lastUpSync);
      syncData.orderRuns = new OrderRunList();
      // Order runs, incremental toner levels, tickets and events are read on this thread with the
      // same filter while the device loaders run.
      storeHandler.fillOrderRuns(syncData.orderRuns, filter, "", 0, 0);
      // load local incremental tonerlevels
      syncData.incTonerlevels = new TonerLevelList(null);
      storeHandler.fillIncTonerLevels(syncData.incTonerlevels, filter, "", 0, 0);
      syncData.tickets = storeHandler.getTickets(filter, "", 0, 0);
      syncData.events = storeHandler.getEvents(filter, "", 0, 0);
      // Wait for all treads to finish
      for (Future<Boolean> f : threadList) {
        f.get();
      }
      // By this point every future has completed, so shutdown and the one-minute awaitTermination
      // loop finish without further waiting.
      threadExecutor.shutdown();
      // Wait until all threads are finished
      while (!threadExecutor.awaitTermination(1, TimeUnit.MINUTES)) {};
      threadList.clear();
      threadList = null;
    }

    // lastSync is null for forced builds and the last upload time otherwise. It is passed to each
    // copyNew call below.
    Date lastSync = null;
    if (!force) {
      lastSync = syncData.lastUpSync;
    }
    // The folder names must match the ones importAgentFilesystemData reads back: templates,
    // customtpls, alertsets, alertfilters and devicedefs. That method also reads a branding
    // folder.
    FileUtils.copyNew(agentHandler.configHandler.getSystemConfig().getTemplatePath(),
        syncData.exportPath + "/templates", lastSync, true);
    FileUtils.copyNew(agentHandler.configHandler.getSystemConfig().getCustomTplPath(),
        syncData.exportPath + "/customtpls", lastSync, true);
    FileUtils.copyNew(agentHandler.configHandler.getSystemConfig().getAlertSetsPath(),
        syncData.exportPath + "/alertsets", lastSync, true);
    FileUtils.copyNew(agentHandler.configHandler.getSystemConfig().getAlertFilterPath(),
        syncData.exportPath + "/alertfilters", lastSync, true);
    FileUtils.copyNew(agentHandler.configHandler.getSystemConfig().getDeviceDefinitionPath(),
        syncData.exportPath + "/devicedefs", lastSync, true);
    FileUtils.copyNew(agentHandler.configHandler.getSystemConfig().getTicketPath(),
        syncData.exportPath + "/tickets", lastSync, true);
    FileUtils.copyNew(agentHandler.configHandler.getSystemConfig().getMibWalkPath(),
        syncData.exportPath + "/mibwalks", lastSync, true);
    // Agent logs to zip
    if (AgentManager.getInstance().getConfigHandler(agentId).isLogSyncRequested()) {
      ZipUtils.zipLogDir(syncData.exportPath + "/agentlogs.zip", agentHandler.configHandler.getSystemConfig().getLogFilesPath());
    }
    // now export syncData to Stream/File
    LogManager.logger.getLogSync().info("Agent SyncData prepared.");
    LogManager.logger.getLogSync().info("Generating Agent SyncData stream.");
    MailStoreProperties localMailStore = null;
    // Under ultra privacy the mail store settings are blanked just while the XML is written.
    // syncData.syncConfig is whatever getSyncConfig returned, so the finally block puts the saved
    // value back even when saveList throws.
    if ((syncData.syncConfig != null) && agentHandler.configHandler.getSyncConfig().isUltraPrivacy()) {
      // no mail store config data to Syncserver
      localMailStore = syncData.syncConfig.getMailStoreConfig();
      syncData.syncConfig.setMailStoreConfig(new MailStoreProperties());
    }
    try {
      // Writes the whole syncData as XML to dataFile, encrypted when cryptXml is set.
      syncData.saveList(syncData.dataFile, cryptXml);
    } finally {
      if (localMailStore != null) {
        syncData.syncConfig.setMailStoreConfig(localMailStore);
      }
    }
    LogManager.logger.getLogSync().info("Agent SyncData stream generated.");
    LogManager.logger.getLogSync().info("Generating Agent SyncData Archive.");
    // Packs the export directory into the .scd archive, then deletes the directory. The archive
    // stays until an upload or mail step removes it.
    ZipUtils.zipDir(syncData.dataArchive, syncData.exportPath);
    LogManager.logger.getLogSync().info("Agent SyncData Archive generated.");
    PathUtils.delete(syncData.exportPath, true);
    // The full, push and log request flags are cleared only after the archive was built. If any
    // step above throws, the flags stay set and the next run tries again.
    AgentManager.getInstance().getConfigHandler(agentId).setFullSyncRequested(false);
    AgentManager.getInstance().getConfigHandler(agentId).setPushSyncRequested(false);
    AgentManager.getInstance().getConfigHandler(agentId).setLogSyncRequested(false);
  }

  // --------------------------------------------------------
  // ---------- DOWNSTREAM SYNC - HANDLE INCOMING DATA ------
  // --------------------------------------------------------

  public static AgentSyncData parseDataArchive(String workDir, String archivePath) throws Exception {
    // Opens the archive file and delegates. The path also supplies the file name from which the
    // XML inside is found.
    InputStream archiveStream = new FileInputStream(archivePath);
    return parseDataArchive(workDir, archivePath, archiveStream);
  }

  /***************************************************************
   * Extract and parse data from given archive-stream to a temporary
   * folder structure
   * 
   * @param workDir
   *          directory to unpack archive to
   * @param archivePath
   *          only filename is used as zipname
   * @param archiveStream
   *          stream to read archive from
   * @return parsed syncdata
   * @throws Exception
   ***************************************************************/
  public static AgentSyncData parseDataArchive(String workDir, String archivePath, InputStream archiveStream) throws Exception {
    // Every parse unpacks into a new directory under workDir. cleanUp later deletes it through
    // syncData.dataPath.
    String dataPath = Files.createTempDirectory(Paths.get(workDir), "agentdata").toAbsolutePath().toString();
    ZipUtils.unzipArchive(archiveStream, dataPath);
    // The XML name is the archive's base name with ".xml". For example, archive
    // ".../agentdata_2_X.scd" gives "<dataPath>/agentdata_2_X.xml". For mail attachments the
    // attachment's file name plays this role.
    String dataFile = dataPath + "/" + PathUtils.getFileWithoutExtension(FileUtils.getFileName(archivePath)) + ".xml";
    LogManager.logger.getLogSync().info("Parsing Agentdata Archive: " + dataFile);
    boolean crypted = false;
    // Encryption is inferred only from the "agentdata_2_" marker that buildAgentSyncData adds when
    // cryptXml is set.
    if (dataFile.contains("agentdata_2_")) {
      crypted = true;
    }
    AgentSyncData syncData = AgentSyncData.loadList(dataFile, crypted);
    // Records where the data was unpacked so that the filesystem import, the per-device import and
    // cleanUp can find it.
    syncData.dataPath = dataPath;
    syncData.deviceDataPath = dataPath + "/deviceData";
    return syncData;
  }

  /**
   * Uploads one ticket together with its alerts, wrapped in a TicketSyncData, over HTTP or HTTPS.
   * The alerts are added to a new list, so the caller's list is not the one sent. Mail mode and
   * other modes send nothing.
   */
  public static boolean sendTicket(String agentId, Ticket ticket, DeviceAlertList alerts) throws Exception {
    TicketSyncData data = new TicketSyncData(agentId);
    data.ticket = ticket;
    data.alerts = new DeviceAlertList(null);
    for (DeviceAlert alert : alerts) {
      data.alerts.add(alert);
    }
    boolean result = false;
    SyncConfig syncConfig = AgentManager.getInstance().getConfigHandler(agentId).getSyncConfig();
    switch (SyncModes.get(syncConfig.getSyncMode())) {
      case HTTP:
        LogManager.logger.getLogSync().info("Uploading Agent Ticket to Server.");
        // Manual tickets pass 0 as the try count, while other ticket types use the configured
        // number of connect tries.
        if (ticket.ticketType == TicketTypes.manualTicket.getValue()) {
          result = data.sendByHTTP(0, syncConfig.getSyncReconnectWait());
        } else {
          result = data.sendByHTTP(syncConfig.getSyncConnectTries(), syncConfig.getSyncReconnectWait());
        }
        if (result) {
          LogManager.logger.getLogSync().info("Agent Ticket successfully uploaded to server.");
        }
        break;
      case HTTPS:
        LogManager.logger.getLogSync().info("Uploading Agent Ticket to Server.");
        if (ticket.ticketType == TicketTypes.manualTicket.getValue()) {
          result = data.sendByHTTPS(0, syncConfig.getSyncReconnectWait());
        } else {
          result = data.sendByHTTPS(syncConfig.getSyncConnectTries(), syncConfig.getSyncReconnectWait());
        }
        if (result) {
          LogManager.logger.getLogSync().info("Agent Ticket successfully uploaded to server.");
        }
        break;
      default:
        break;

    }
    return true;
  }

  /***************************************************************
   * Validates received syncdata and imports it into the local
   * agent.
   * 
   * @param syncData
   *          parsed syncdata
   * @return success
   * @throws Exception
   ***************************************************************/
  public boolean handleReceivedData(AgentSyncData syncData) throws Exception {
    // Stored first because the import steps and runAgentRemoteCommands read the data from this
    // field, not from a parameter.
    this.syncData = syncData;
    try {
      // check if incoming syncdata is valid
      if (StringUtils.isNullOrEmpty(syncData.agentId)) {
        LogManager.logger.getLogSync().warning("Invalid Syncdata received - missing agentId");
        return false;
      }
      if (!syncData.agentId.equals(agentId)) {
        LogManager.logger.getLogSync().warning("Syncdata received is not for this agent: " + syncData.agentId);
        return false;
      }
      // skip sync handling if timestamp of syncdata is older then
      // the timestamp in tasksRunned config
      AgentHandlersCollection agentHandler = AgentManager.getInstance().getAgentHandlerHolder(syncData.agentId);
      // For example, with a last download at 12:00, data stamped 11:30 is skipped. This returns
      // true, so receiveFromMail still marks such a mail as handled and it is not read again.
      if ((agentHandler.configHandler.getTasksRunned().getLastDownSync() != null) && (syncData.syncTimestamp.before(agentHandler.configHandler.getTasksRunned().getLastDownSync()))) {
        LogManager.logger.getLogSync().warning("Skipped Syncdata processing for agent: " + agentId + ". Data is older then local downsync timestamp.");
        return true;
      }
      if (StringUtils.isNullOrEmpty(syncData.syncRequiredVersion)) {
        LogManager.logger.getLogSync().warning("Skipped Syncdata processing for agent: " + agentId + ". Newer Server Version is required.");
        return false;
      }
      // A positive comparison means the data asks for a higher version than the running
      // agent.service package reports, so it is skipped with false.
      if (StringUtils.compareVersionStrings(syncData.syncRequiredVersion, RuntimeUtils.getInstance().getPackage("agent.service").implementationVersion) > 0) {
        LogManager.logger.getLogSync().warning("Skipped Syncdata processing for agent: " + agentId + ". Data requires a newer Agent Version: " + syncData.syncRequiredVersion);
        return false;
      }
      LogManager.logger.getLogSync().info("Processing incoming Agent Syncdata.");
      // set last received remote sync
      agentHandler.configHandler.getTasksRunned().setLastSync(syncData.lastUpSync);
      agentHandler.configHandler.getTasksRunned().save(agentHandler.configHandler.getConfigPath(), true, true);
      openAgentStore();
      // A new list for every import, so changes from an earlier run never leak in.
      localChangedItems = new ObjectChangesList();
      // Incremental data keeps local edits in view. The first download (lastDownSync null) loads
      // all recorded changes, and later ones load changes with recordTimestamp >= lastDownSync, an
      // inclusive bound unlike the > of the upload filter. Forced data instead empties the
      // in-memory lists and the whole store, and localChangedItems stays empty.
      if (!syncData.forced) {
        // get changed items from the local store
        if (syncData.lastDownSync == null) {
          // --> first run
          // get all changed items
          storeHandler.fillObjectChanges(localChangedItems, "", "", 0, 0);
        } else {
          // get changed items since the last downsync
          storeHandler.fillObjectChanges(localChangedItems,
              String.format("(recordTimestamp >= '%s')", new SimpleDateFormat(storeHandler.getStore().getDataStore().timestampFormat).format(syncData.lastDownSync)), "", 0, 0);
        }
      } else {
        // clear objects to get fresh imported data
        agentHandler.deviceHandler.getManagedDevices().clear();
        agentHandler.deviceHandler.getUnmanagedDevices().clear();
        agentHandler.deviceHandler.getDeviceGroups().clear();
        agentHandler.deviceHandler.getSupplyParts().clear();
        agentHandler.contactHandler.getRecipientGroups().clear();
        agentHandler.contactHandler.getRecipients().clear();
        agentHandler.contactHandler.getLocations().clear();
        StoreHandler.clearStore(storeHandler.getStore(), LogManager.logger.getLogSync());
      }
      // set changeLog in store -> changes are stored in db and can
      // processed later
      storeHandler.getStore().changelist = new ObjectChangesList();
      // import config data
      importAgentConfigData(agentHandler);
      // import other files like templates to local filesystem
      importAgentFilesystemData(agentHandler);

      // Reloads alert sets and filters from disk after the filesystem import, so memory matches
      // the files just copied.
      agentHandler.alertHandler.load(agentId);
      agentHandler.alertHandler.alertFilterSets.load(agentId);
      // reload definitions - in case they where updated
      agentHandler.definitionHandler.loadDefinitions();
      // import data into local database
      importAgentVariableData(agentHandler);
      // the generated changelist is no longer needed
      storeHandler.getStore().changelist = null;
      // set timestamp of the last sync/downsync
      agentHandler.configHandler.getTasksRunned().setLastDownSync(syncData.syncTimestamp);
      agentHandler.configHandler.getTasksRunned().setLastSync(syncData.lastUpSync);
      agentHandler.configHandler.getTasksRunned().save(agentHandler.configHandler.getConfigPath(), true, true);
      // there's an fullupdate request in the syncdata
      agentHandler.configHandler.setFullSyncRequested(syncData.requestFullUpdate);
      // write all cached data to disk
      RuntimeUtils.getInstance().flushDisk();
      // execute commands last - after all other data processed
      // concerning filesystem data, database data etc. ...
      runAgentRemoteCommands(agentHandler);
    } finally {
      // Closes the store on success and on failure. For the early returns, which happen before the
      // store is opened, closeAgentStore just returns.
      closeAgentStore();
    }
    LogManager.logger.getLogSync().info("Agent Syncdata successfully processed");
    return true;
  }

  /***************************************************************
   * Removing unpacked archivefiles
   * 
   * @param syncData
   *          syncdata holding the path to the unpacked archive
   ***************************************************************/
  public static void cleanUp(AgentSyncData syncData) {
    // Deletes the unpacked directory, and with it the XML, deviceData and all copied folders.
    PathUtils.delete(syncData.dataPath, true);
  }

  public void cleanUp() {
    PathUtils.delete(syncData.dataPath, true);
  }

  /***************************************************************
   * Agent Remote Commands
   ***************************************************************/
  public void runAgentRemoteCommands(AgentHandlersCollection agentHandler) {
    LogManager.logger.getLogSync().info("Running Agent remote Commands.");
    // Incoming remote commands are appended to the command handler's list and then run. When the
    // data has none, nothing runs.
    if (syncData.remoteCommands != null) {
      agentHandler.commandHandler.getRemoteCommands().addAll(syncData.remoteCommands);
      agentHandler.commandHandler.runRemoteCommands();
    }
  }

  /***************************************************************
   * Agent Filesystem Import - copies received files to the local
   * agent
   * 
   * @param agentHandler
   *          handlers of the target agent
   * @throws InterruptedException
   ***************************************************************
   */
  public void importAgentFilesystemData(AgentHandlersCollection agentHandler) throws InterruptedException {
    LogManager.logger.getLogSync().info("Importing Agent Filesystem data.");
    try {
      // Copies each folder present in the unpacked archive over the matching local folder. Folders
      // missing from the archive leave local files untouched. An IOException is logged and
      // swallowed, so the import goes on to database data.
      ConfigHandler config = agentHandler.configHandler;
      // updating templates and config
      boolean brandUpdated = false;
      boolean customTplsUpdated = false;
      if ((new File(syncData.dataPath + "/templates")).exists()) {
        FileUtils.copy(syncData.dataPath + "/templates", config.getSystemConfig().getTemplatePath(), true);
      }
      // Custom templates are copied into the template path, the same target as templates.
      // restoreCustomTpls runs after all copying is done.
      if ((new File(syncData.dataPath + "/customtpls")).exists()) {
        FileUtils.copy(syncData.dataPath + "/customtpls", config.getSystemConfig().getTemplatePath(), true);
        customTplsUpdated = true;
      }
      if ((new File(syncData.dataPath + "/alertsets")).exists()) {
        FileUtils.copy(syncData.dataPath + "/alertsets", config.getSystemConfig().getAlertSetsPath(), true);
      }
      // Deletions come from the server's changedItems and run after the alert set files were
      // copied. A set deleted remotely therefore loses its file and its entry in memory, while
      // unknown IDs are ignored.
      for (ObjectChange item : syncData.changedItems.getDeletions("AlertHandlingSet")) {
        AlertHandlingSet set = agentHandler.alertHandler.getById(item.objectId);
        if (set != null) {
          set.delete(config.getSystemConfig().getAlertSetsPath(), null);
          agentHandler.alertHandler.removeById(set.setId);
        }
      }
      if ((new File(syncData.dataPath + "/alertfilters")).exists()) {
        FileUtils.copy(syncData.dataPath + "/alertfilters", config.getSystemConfig().getAlertFilterPath(), true);
      }

      // Filter sets are looked up by the change's objectId but removed from the map by their
      // manufacturer.
      for (ObjectChange item : syncData.changedItems.getDeletions("AlertFilterSet")) {
        AlertFilterSet set = agentHandler.alertHandler.alertFilterSets.get(item.objectId);
        if (set != null) {
          set.delete(config.getSystemConfig().getAlertFilterPath(), null);
          agentHandler.alertHandler.alertFilterSets.remove(set.manufacturer);
        }
      }

      if ((new File(syncData.dataPath + "/devicedefs")).exists()) {
        FileUtils.copy(syncData.dataPath + "/devicedefs", config.getSystemConfig().getDeviceDefinitionPath(), true);
      }
      if ((new File(syncData.dataPath + "/branding")).exists()) {
        FileUtils.copy(syncData.dataPath + "/branding", config.getSystemConfig().getBrandingPath(), true);
        brandUpdated = true;
      }
      // Branding is reloaded before restoreBrandingSet runs. A failure there is logged but does
      // not stop the rest of the filesystem import.
      if (brandUpdated) {
        Branding.reloadBranding();
        try {
          config.restoreBrandingSet();
        } catch (Exception e) {
          ErrorHandler.handleException(LogManager.logger.getLogSync(), e, true);
        }
      }
      if (customTplsUpdated) {
        config.restoreCustomTpls();
      }
    } catch (IOException e) {
      ErrorHandler.handleException(LogManager.logger.getLogSync(), e, true);
    }
    LogManager.logger.getLogSync().info("Finished Import of Agent Filesystem data.");
  }

  /***************************************************************
   * Agent Config Import - updates local agent configs with data
   * from syncdata
   * 
   * @param agentHandler
   *          handlers of the target agent
   * @throws Exception
   ***************************************************************
   */
  public void importAgentConfigData(AgentHandlersCollection agentHandler) throws Exception {
    LogManager.logger.getLogSync().info("Importing Agent Config data.");
    // Each section is applied only when the incoming data carries it. For sections imported by
    // merge, a forced import replaces the local section, while an incremental one merges through
    // syncPropertyChanges with the local and remote change lists.
    ConfigHandler config = agentHandler.configHandler;
    // updating configfiles and templates
    if (syncData.systemConfig != null) {
      // keep local base data path
      syncData.systemConfig.setBaseDataPath(config.getSystemConfig().getBaseDataPath());
      syncData.systemConfig.setAgentId(null);
      config.setSystemConfig(syncData.systemConfig);
      config.getSystemConfig().updateMaxTimestamp(syncData.systemConfig.getRecordTimestamp());
      config.getSystemConfig().save(config.getSystemConfig().getConfigPath(), false, false);
    }
    if (syncData.agentConfig != null) {
      // After the agent config is replaced, license state is rebuilt in this order: calculate,
      // reset, check keys, apply to managed devices. Only then is the config saved.
      config.setAgentConfig(syncData.agentConfig);
      // set new licensekey
      agentHandler.licenseHandler.calculateActiveLicenses();
      agentHandler.licenseHandler.resetLicenses();
      agentHandler.licenseHandler.checkKeys();
      agentHandler.licenseHandler.applyLicense(agentHandler.deviceHandler.getManagedDevices());
      config.getAgentConfig().save(config.getSystemConfig().getConfigPath(), true, false, false);
    }
    if (syncData.databaseConfig != null) {
      config.setDatabaseConfig(syncData.databaseConfig);
      config.getDatabaseConfig().save(config.getSystemConfig().getConfigPath(), false, false);
    }
    if (syncData.mibConfig != null) {
      config.setMibConfig(syncData.mibConfig);
      config.getMibConfig().save(config.getSystemConfig().getConfigPath(), false, false);
    }
    // The incoming tasksRunned replaces the local one. handleReceivedData sets lastSync and
    // lastDownSync on it again after the import.
    if (syncData.tasksRunned != null) {
      config.setTasksRunned(syncData.tasksRunned);
      config.getTasksRunned().save(config.getSystemConfig().getConfigPath(), false, true);
    }
    // SMTP settings are skipped entirely when the local agent runs in ultra privacy mode.
    // Otherwise the section's timestamp is raised to the incoming record's timestamp and then
    // saved.
    if (syncData.smtpConfig != null && !agentHandler.configHandler.getSyncConfig().isUltraPrivacy()) {
      if (syncData.forced) {
        config.setSmtpConfig(syncData.smtpConfig, true);
      } else {
        config.setSmtpConfig(syncData.smtpConfig.syncPropertyChanges(config.getSmtpConfig(), localChangedItems, syncData.changedItems), false);
      }
      config.getSmtpConfig().updateMaxTimestamp(syncData.smtpConfig.getRecordTimestamp());
      config.getSmtpConfig().save(config.getSystemConfig().getConfigPath(), true, false);
    }
    if (syncData.syncConfig != null) {
      // Under local ultra privacy, the incoming sync config takes the local mail store settings
      // before the merge, so the local mailbox access survives.
      if (agentHandler.configHandler.getSyncConfig().isUltraPrivacy()) {
        // ignore mailserver config - reset to local value
        syncData.syncConfig.setMailStoreConfig(config.getSyncConfig().getMailStoreConfig());
      }
      if (syncData.forced) {
        config.setSyncConfig(syncData.syncConfig, true);
      } else {
        config.setSyncConfig(syncData.syncConfig.syncPropertyChanges(config.getSyncConfig(), localChangedItems, syncData.changedItems), false);
      }
      config.getSyncConfig().updateMaxTimestamp(syncData.syncConfig.getRecordTimestamp());
      config.getSyncConfig().save(config.getSystemConfig().getConfigPath(), false, false);
    }
    if (syncData.updateConfig != null) {
      if (syncData.forced) {
        config.setUpdateConfig(syncData.updateConfig, true);
      } else {
        config.setUpdateConfig(syncData.updateConfig.syncPropertyChanges(config.getUpdateConfig(), localChangedItems, syncData.changedItems), false);
      }
      config.getUpdateConfig().updateMaxTimestamp(syncData.updateConfig.getRecordTimestamp());
      config.getUpdateConfig().save(config.getSystemConfig().getConfigPath(), false, false);
    }
    if (syncData.backupConfig != null) {
      if (syncData.forced) {
        config.setBackupConfig(syncData.backupConfig, true);
      } else {
        config.setBackupConfig(syncData.backupConfig.syncPropertyChanges(config.getBackupConfig(), localChangedItems, syncData.changedItems), false);
      }
      config.getBackupConfig().updateMaxTimestamp(syncData.backupConfig.getRecordTimestamp());
      config.getBackupConfig().save(config.getSystemConfig().getConfigPath(), false, false);
    }
    if (syncData.networkConfig != null) {
      if (syncData.forced) {
        config.setNetworkConfig(syncData.networkConfig, true);
      } else {
        config.setNetworkConfig(syncData.networkConfig.syncPropertyChanges(config.getNetworkConfig(), localChangedItems, syncData.changedItems), false);
      }
      config.getNetworkConfig().updateMaxTimestamp(syncData.networkConfig.getRecordTimestamp());
      config.getNetworkConfig().save(config.getSystemConfig().getConfigPath(), false,
          false);
    }
    if (syncData.notificationConfig != null) {
      if (syncData.forced) {
        config.setNotificationConfig(syncData.notificationConfig, true);
      } else {
        config.setNotificationConfig(syncData.notificationConfig.syncPropertyChanges(config.getNotificationConfig(), localChangedItems, syncData.changedItems), false);
      }
      config.getNotificationConfig().updateMaxTimestamp(syncData.notificationConfig.getRecordTimestamp());
      config.getNotificationConfig().save(config.getSystemConfig().getConfigPath(), false, false);
    }
    if (syncData.snmpConfig != null) {
      if (syncData.forced) {
        config.setSnmpConfig(syncData.snmpConfig, true);
      } else {
        config.setSnmpConfig(syncData.snmpConfig.syncPropertyChanges(config.getSnmpConfig(), localChangedItems, syncData.changedItems), false);
      }
      config.getSnmpConfig().updateMaxTimestamp(syncData.snmpConfig.getRecordTimestamp());
      config.getSnmpConfig().save(config.getSystemConfig().getConfigPath(), false, true);
    }
    if (syncData.trackingConfig != null) {
      if (syncData.forced) {
        config.setTrackingConfig(syncData.trackingConfig, true);
      } else {
        config.setTrackingConfig(syncData.trackingConfig.syncPropertyChanges(config.getTrackingConfig(), localChangedItems, syncData.changedItems), false);
      }
      config.getTrackingConfig().updateMaxTimestamp(syncData.trackingConfig.getRecordTimestamp());
      config.getTrackingConfig().save(config.getSystemConfig().getConfigPath(), false, false);
    }
    // Preferred brands are replaced only in a forced import. An incremental import just raises the
    // local object's timestamp and saves it.
    if (syncData.preferredBrands != null) {
      if (syncData.forced) {
        config.setPreferredBrands(syncData.preferredBrands);
      }
      config.getPreferredBrands().updateMaxTimestamp(syncData.preferredBrands.getRecordTimestamp());
      config.getPreferredBrands().save(config.getSystemConfig().getConfigPath(), false, false);
    }
    if (syncData.eventConfig != null) {
      if (syncData.forced) {
        config.setEventConfig(syncData.eventConfig, true);
      } else {
        config.setEventConfig(syncData.eventConfig.syncPropertyChanges(config.getEventConfig(), localChangedItems, syncData.changedItems), false);
      }
      config.getEventConfig().updateMaxTimestamp(syncData.eventConfig.getRecordTimestamp());
      config.getEventConfig().save(config.getSystemConfig().getConfigPath(), false, false);
    }
    LogManager.logger.getLogSync().info("Finished Import of Agent Config data.");
  }

  /***************************************************************
   * Import of received syncdata for agent
   * 
   * @param agentHandler
   *          handlers of the target agent
   * @throws Exception
   ***************************************************************/
  public void importAgentVariableData(AgentHandlersCollection agentHandler) throws Exception {
    LogManager.logger.getLogSync().info("Importing Agent Database data.");
    try {
      DeviceHandler devices = agentHandler.deviceHandler;
      ContactHandler contacts = agentHandler.contactHandler;
      // forceUpdate is on for the whole import and is switched off in the finally block.
      storeHandler.getStore().forceUpdate = true;
      // sync client
      if (syncData.client != null) {
        // When syncPropertyChanges reports a merge, the incoming client's timestamp is raised to
        // at least the local one. Its logins are merged into the local client's logins, and then
        // the incoming object replaces the local client.
        if (syncData.client.syncPropertyChanges(contacts.getClient(), localChangedItems, syncData.changedItems)) {
          syncData.client.updateMaxTimestamp(contacts.getClient().recordTimestamp);
        }
        // sync used logins
        contacts.getClient().logins.Sync(syncData.client.logins, localChangedItems, syncData.changedItems, agentHandler);
        contacts.setClient(syncData.client);
      } else {
        // Without an incoming client, the local logins are still synced against null, so remote
        // login deletions still apply.
        contacts.getClient().logins.Sync(null, localChangedItems, syncData.changedItems, agentHandler);
      }
      storeHandler.persistContact(contacts.getClient());
      // sync Customer
      if (syncData.customer != null) {
        if (syncData.customer.syncPropertyChanges(contacts.getCustomer(), localChangedItems, syncData.changedItems)) {
          syncData.customer.updateMaxTimestamp(contacts.getCustomer().recordTimestamp);
        }
        // sync used logins
        contacts.getCustomer().logins.Sync(syncData.customer.logins, localChangedItems, syncData.changedItems, agentHandler);
        contacts.setCustomer(syncData.customer);
      } else {
        contacts.getCustomer().logins.Sync(null, localChangedItems, syncData.changedItems, agentHandler);
      }
      storeHandler.persistContact(contacts.getCustomer());
      // sync Contract
      if (syncData.contract != null) {
        // The contract refreshes its own timestamp with updateTimestamp, instead of taking the
        // larger of the two timestamps like client and customer.
        if (syncData.contract.syncPropertyChanges(devices.getContract(), localChangedItems, syncData.changedItems)) {
          syncData.contract.updateTimestamp();
        }
        devices.setContract(syncData.contract);
        storeHandler.persistContract(devices.getContract());
      }
      // sync Locations
      contacts.getLocations().Sync(syncData.locations, localChangedItems, syncData.changedItems, agentHandler);
      storeHandler.persistContacts(contacts.getLocations());
      // sync Recipients(users)
      contacts.getRecipients().Sync(syncData.recipients, localChangedItems, syncData.changedItems, agentHandler);
      storeHandler.persistContacts(contacts.getRecipients());
      // recipientgroups
      try {
        contacts.getRecipientGroups().Sync(syncData.recipientGroups, localChangedItems, syncData.changedItems, agentHandler);
        storeHandler.persistRecipientGroups(contacts.getRecipientGroups());
      } catch (Exception e) {}
      // clearings
      if (syncData.clearings != null) {
        storeHandler.persistClearings(syncData.clearings);
      }
      // orderruns
      if (syncData.orderRuns != null) {
        storeHandler.persistOrderRuns(syncData.orderRuns);
      }
      // device groups
      devices.getDeviceGroups().Sync(syncData.deviceGroups,
          localChangedItems, syncData.changedItems, agentHandler);
      storeHandler.persistDeviceGroups(devices.getDeviceGroups());
      // supply parts
      boolean deletedParts = devices.getSupplyParts().Sync(syncData.supplyParts, localChangedItems, syncData.changedItems, agentHandler);
      storeHandler.persistSupplyParts(devices.getSupplyParts());
      if (deletedParts) {
        devices.reasignParts();
      }
      // Version 1 data carries device objects inline. Later versions carry IDs, whose files are
      // read from deviceDataPath.
      if (syncData.syncVersion == 1) {
        // managed=true
        devices.getPrintDevices().Sync(syncData.managedDevices, localChangedItems, syncData.changedItems, agentHandler, false);
        // managed=false
        devices.getPrintDevices().Sync(syncData.unmanagedDevices, localChangedItems, syncData.changedItems, agentHandler, false);
      } else {
        devices.getPrintDevices().Sync(syncData.deviceIds, localChangedItems, syncData.changedItems, agentHandler, false, syncData.deviceDataPath);
      }
      // must be done when deviceList changes
      devices.buildFilterMap();

      // incoming tonerlevels - seen as inc. levels, even from
      // printcounters
      if (syncData.incTonerlevels != null) {
        storeHandler.persistTonerIncLevels(syncData.incTonerlevels);
      }
      // Syncing against an empty list yields the orders that need updating. Each one is copied
      // onto the matching order of the loaded device, toner and order ID, and any missing link is
      // skipped.
      if (syncData.orders != null) {
        TonerOrderList dummyList = new TonerOrderList(null);
        TonerOrderList updated = dummyList.sync(syncData.orders, localChangedItems, syncData.changedItems, agentHandler, false);
        // copy updated orders into the loaded devices
        for (TonerOrder order : updated) {
          NetworkDevice device = devices.getPrintDevices().getById(order.deviceId);
          if (device != null) {
            Toner toner = device.printDevice.toners.getById(order.tonerId);
            if (toner != null) {
              TonerOrder local = toner.tonerOrders.getById(order.tonerOrderId);
              if (local != null) {
                BeanUtils.copyObject(order, local, true);
              }
            }
          }
        }
      }
      // Tickets and events are synced through throwaway lists; whatever they store happens inside
      // sync.
      if (syncData.tickets != null) {
        TicketList dummyList = new TicketList();
        dummyList.sync(syncData.tickets, localChangedItems, syncData.changedItems, agentHandler, false);
      }
      if (syncData.events != null) {
        DeviceEventList dummyList = new DeviceEventList();
        dummyList.sync(syncData.events, localChangedItems, syncData.changedItems, agentHandler, false);
      }
    } finally {
      storeHandler.getStore().forceUpdate = false;
      LogManager.logger.getLogSync().info("Finished Import of Agent Database data.");
    }
  }

  /***************************************************************
   * Send dataArchive by mail queue, HTTP or HTTPS
   * 
   * @param byGui
   *          called by gui-poller ? - otherwise only with enabled
   *          sync
   * @return
   * @throws Exception
   ***************************************************************/
  private boolean sendAgentData(boolean byGui) throws Exception {
    // Chooses the transport from the sync mode. Modes without a case return false.
    boolean result = false;
    SyncConfig syncConfig = AgentManager.getInstance().getConfigHandler(agentId).getSyncConfig();
    // use sync mechanism set in config
    switch (SyncModes.get(syncConfig.getSyncMode())) {
      case eMail:
        LogManager.logger.getLogSync().info("Adding Agent Syncdata to mailout queue.");
        result = sendByMail(syncData.dataArchive);
        if (result) {
          LogManager.logger.getLogSync().info("Agent Syncdata successfully added to mailout queue.");
        }
        break;
      case HTTP:
        LogManager.logger.getLogSync().info("Uploading Agent Syncdata to Server.");
        if (syncConfig.isUsePullSync()) {
          // Pull mode also gets the forced flag, which widens its wait limit for the server's
          // result.
          result = this.sendByHTTPPullmode(syncData.dataArchive, byGui ? 1 : syncConfig.getSyncConnectTries(), syncConfig.getSyncReconnectWait(), syncData.forced);
        } else {
          result = sendByHTTP(syncData.dataArchive, byGui ? 1 : syncConfig.getSyncConnectTries(), syncConfig.getSyncReconnectWait());
        }
        if (result) {
          LogManager.logger.getLogSync().info("Agent Syncdata successfully uploaded to server.");
        }
        break;
      case HTTPS:
        LogManager.logger.getLogSync().info("Uploading Agent Syncdata to Server.");
        if (syncConfig.isUsePullSync()) {
          result = this.sendByHTTPSPullmode(syncData.dataArchive, byGui ? 1 : syncConfig.getSyncConnectTries(), syncConfig.getSyncReconnectWait(), syncData.forced);
        } else {
          result = this.sendByHTTPS(syncData.dataArchive, byGui ? 1 : syncConfig.getSyncConnectTries(), syncConfig.getSyncReconnectWait());
        }
        if (result) {
          LogManager.logger.getLogSync().info("Agent Syncdata successfully uploaded to server.");
        }
        break;
      default:
        break;

    }
    return result;
  }

  /***************************************************************
   * Add sync data archive to mail queue
   * 
   * @param dataArchive
   * @throws Exception
   ***************************************************************/
  private boolean sendByMail(String dataArchive) throws Exception {
    // Without a sync mail address this returns false and the archive stays on disk.
    if (StringUtils.isNullOrEmpty(AgentManager.getInstance().getConfigHandler(agentId).getSyncConfig().getSyncMailAddress())) {
      return false;
    }
    // split archive if that is turned on
    if (AgentManager.getInstance().getConfigHandler(agentId).getSyncConfig().getSyncMailMaxAttachementSize() > 0) {
      // Each part becomes its own SyncData notification numbered 1 to n of n. It is saved before
      // being queued.
      List<String> parts = splitArchive(dataArchive);
      int partNo = 1;
      for (String part : parts) {
        SyncData notification = new SyncData(agentId);
        notification.dataArchive = part;
        notification.agentId = agentId;
        notification.ofPart = parts.size();
        notification.part = partNo;
        notification.build(null, null);
        QueueManager.getInstance().saveNotification(notification);
        QueueManager.getInstance().queueAdd(notification);
        partNo++;
      }
    } else { // no split
      SyncData notification = new SyncData(agentId);
      notification.dataArchive = dataArchive;
      notification.agentId = agentId;
      notification.build(null, null);
      // save notification
      QueueManager.getInstance().saveNotification(notification);
      QueueManager.getInstance().queueAdd(notification);
    }
    // Once the notifications are queued, the archive is removed unless keepSyncArchives is set.
    if (!keepSyncArchives) {
      if (FileUtils.exists(dataArchive)) {
        FileUtils.delete(dataArchive);
      }
    }
    return true;
  }

  /***************************************************************
   * split archive for mail
   * 
   * @param dataArchive
   * @return
   * @throws Exception
   ***************************************************************/
  private List<String> splitArchive(String dataArchive) throws Exception {
    List<String> resList = null;
    // The size setting is in megabytes: 5 gives 5 × 1048576 = 5,242,880 bytes. The product is an
    // int, so settings of 2048 or more overflow.
    int chunkSize = AgentManager.getInstance().getConfigHandler(agentId).getSyncConfig().getSyncMailMaxAttachementSize() * 1048576;
    // A small archive comes back as a one-element list holding the original path, so sendByMail
    // loops over the result the same way in both cases.
    if (FileSplitter.needsSplitting(dataArchive, chunkSize)) {
      resList = FileSplitter.splitFile(dataArchive, chunkSize);
    } else {
      resList = new ArrayList<String>();
      resList.add(dataArchive);
    }
    return resList;
  }

  /***************************************************************
   * posts syncdata to syncserver via https
   * 
   * @param dataArchive
   *          - path of the syncdata archive
   * @throws Exception
   ***************************************************************/
  private boolean sendByHTTPS(String dataArchive, int connectTries, int reconnectWait) throws Exception {
    // Without a server URL this returns false before the try block, so the archive is not deleted.
    SyncConfig syncConfig = AgentManager.getInstance().getConfigHandler(agentId).getSyncConfig();
    NetworkConfig networkConfig = AgentManager.getInstance().getConfigHandler(agentId).getNetworkConfig();
    if (StringUtils.isNullOrEmpty(syncConfig.getSyncServerURL())) {
      return false;
    }
    // Only ConnectException and SocketTimeoutException lead to another try, and connectTries
    // counts all attempts. With 3, the first two failures sleep and retry, and the third throws;
    // with 1, the first failure throws.
    int tryCount = 0;
    int result = 0;
    boolean retry = true;
    try {
      while (retry) {
        // Every attempt builds a new connection and opens a new file stream.
        HTTPSConnection https = new HTTPSConnection();
        // With certificate checking on, only the root CA from certPath/agentCA.p12 is trusted and
        // host names are verified. With it off, any certificate and any host are accepted.
        if (syncConfig.isCheckServerCert()) {
          // trust the agent root CA only
          X509Certificate chain[] = new X509Certificate[1];
          X509Certificate ca = CertGenerator.loadRootCa("rootCa", "<ROOT_CA_PASSWORD>".toCharArray(), ConfigManager.currentConfig.getSystemConfig().getCertPath() + "/agentCA.p12");
          chain[0] = ca;
          https.setTrusted(chain);
          https.setThrustAllHosts(false);
        } else {
          https.setTrusted(null);
          https.setThrustAllHosts(true);
        }
        // Proxy settings come from the network config. The SSL tunnel option applies only to the
        // HTTPS variants.
        https.setUseSSLTunnel(networkConfig.isProxyUseSSLTunnel());
        https.setTimeout(syncConfig.getSyncServerTimeout());
        https.setReadTimeout(syncConfig.getSyncServerReadTimeout());
        https.setProxyServer(networkConfig.getProxyServer());
        https.setProxyPort(networkConfig.getProxyPort());
        https.setProxyUser(networkConfig.getProxyUser());
        https.setProxyPassword(networkConfig.getProxyPassword());
        https.setProxyUseDefault(networkConfig.isProxyUseDefault());

        FileInputStream stream = new FileInputStream(dataArchive);
        // Syncserver url:port
        String url = syncConfig.getSyncServerURL();
        // The port is appended to the configured URL as given. A URL value H with port 8443 gives
        // H:8443/sync/.
        url += ":" + syncConfig.getSyncServerPort();
        String urlPath = url + "/sync/";
        try {
          // Sends the archive stream under its file name, with the agent ID, the login and the
          // configured speed limit.
          https.sendPost(urlPath, stream, FileUtils.getFileName(dataArchive), agentId, syncConfig.getSyncServerLoginName(), syncConfig.getSyncServerLoginPasswd(), syncConfig.getSyncPostSpeedLimit());
          LogManager.logger.getLogSync().info("Waiting for server upload response.");
          result = https.getResponse();
          LogManager.logger.getLogSync().info("Got resultcode: " + result + " as server upload response.");
          stream.close();
          https.close();
          // Setting retry to false before the switch means any status answer ends the loop. The
          // LoggedException thrown for a status other than 200 is caught by the generic catch
          // below and rethrown wrapped in syncFailed, with the status message as cause.
          retry = false;
          switch (result) {
            case 200:
              /* 200 OK */
              break;
            case 403:
              /* 403 Forbidden */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError403, url));
              // the case, client login wrong
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError403, url));
            case 406:
              /* 406 Not Acceptable */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError406, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError406, url));
            case 407:
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError407, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError407, url));
            case 408:
              /* 408 Request timeout */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError408, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError408, url));
            case 500:
              /* 500 Internal Server Error */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError500, url));
              if (!StringUtils.isNullOrEmpty(https.getHeaderField("ServerErrorMessage"))) {
                LogManager.logger.getLogSync().severe(https.getHeaderField("ServerErrorMessage"));
                throw new LoggedException(https.getHeaderField("ServerErrorMessage"));
              }
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError500, url));
            default:
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncErrorDefault, url, result));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncErrorDefault, url, result));
          }
        } catch (ConnectException | SocketTimeoutException e) {
          ErrorHandler.handleException(LogManager.logger.getLogSync(), e);
          retry = ++tryCount < connectTries;
          if (!retry) {
            LogManager.logger.getLogSync().severe("Failed to send Agentdata to Server: " + url);
            throw new LoggedException(ThreadLocalizer.getRestLocalizer().syncFailed, e);
          }
          // Waits reconnectWait milliseconds before the next attempt.
          Thread.sleep(reconnectWait);
        } catch (Exception e) {
          ErrorHandler.handleException(LogManager.logger.getLogSync(), e);
          LogManager.logger.getLogSync().severe("Failed to send Agentdata to Server: " + url);
          throw new LoggedException(ThreadLocalizer.getRestLocalizer().syncFailed, e);
        }
      }
    } finally {
      // remove archive file
      if (!keepSyncArchives) {
        if (FileUtils.exists(dataArchive)) {
          FileUtils.delete(dataArchive);
        }
      }
    }
    // Reaching here means either status 200 or a return without an exception, so 200 is the only
    // case that yields true.
    if (result == 200) {
      return true;
    }
    return false;
  }

  /**
   * Push-then-poll upload. The archive is posted to pushSync, the server answers with a syncJobId
   * header, and getUpSyncResult is polled with that ID while the answer is 206.
   */
  private boolean sendByHTTPSPullmode(String dataArchive, int connectTries, int reconnectWait, boolean forced) throws Exception {
    SyncConfig syncConfig = AgentManager.getInstance().getConfigHandler(agentId).getSyncConfig();
    NetworkConfig networkConfig = AgentManager.getInstance().getConfigHandler(agentId).getNetworkConfig();
    if (StringUtils.isNullOrEmpty(syncConfig.getSyncServerURL())) {
      return false;
    }
    int tryCount = 0;
    int result = 0;
    boolean retry = true;
    try {
      while (retry) {
        HTTPSConnection https = new HTTPSConnection();
        if (syncConfig.isCheckServerCert()) {
          // trust the agent root CA only
          X509Certificate chain[] = new X509Certificate[1];
          X509Certificate ca = CertGenerator.loadRootCa("rootCa", "<ROOT_CA_PASSWORD>".toCharArray(), ConfigManager.currentConfig.getSystemConfig().getCertPath() + "/agentCA.p12");
          chain[0] = ca;
          https.setTrusted(chain);
          https.setThrustAllHosts(false);
        } else {
          https.setTrusted(null);
          https.setThrustAllHosts(true);
        }
        https.setUseSSLTunnel(networkConfig.isProxyUseSSLTunnel());
        https.setTimeout(syncConfig.getSyncServerTimeout());
        // Uses the longer pull read timeout rather than the normal server read timeout.
        https.setReadTimeout(syncConfig.getSyncPullReadTimeout());
        https.setProxyServer(networkConfig.getProxyServer());
        https.setProxyPort(networkConfig.getProxyPort());
        https.setProxyUser(networkConfig.getProxyUser());
        https.setProxyPassword(networkConfig.getProxyPassword());
        https.setProxyUseDefault(networkConfig.isProxyUseDefault());

        FileInputStream stream = new FileInputStream(dataArchive);
        // Syncserver url:port
        String url = syncConfig.getSyncServerURL();
        url += ":" + syncConfig.getSyncServerPort();
        // path for push-sync
        String urlPath = url + "/sync/pushSync";
        try {
          https.sendPost(urlPath, stream, FileUtils.getFileName(dataArchive), agentId, syncConfig.getSyncServerLoginName(), syncConfig.getSyncServerLoginPasswd(), syncConfig.getSyncPostSpeedLimit());
          LogManager.logger.getLogSync().info("Waiting for server upload response.");
          result = https.getResponse();
          String jobId = https.getHeaderField("syncJobId");
          stream.close();
          https.close();
          retry = false;
          // path for syncResult
          urlPath = url + "/sync/getUpSyncResult";
          Map<String, String> map = new HashMap<String, String>();
          map.put("syncJobId", jobId);
          long timeStart = System.currentTimeMillis();
          // Elapsed time is counted in whole minutes, through integer division by 60000.
          long timeSpan = (System.currentTimeMillis() - timeStart) / (1000 * 60);
          // The limit is 60 minutes, or 360 for forced uploads. For example, a 206 after 61
          // minutes gives 61 > 60, so the result becomes 408 and the 408 case throws.
          long allowedTimeSpan = 60; // one hour standard
          if (forced) {
            allowedTimeSpan = 60 * 6; // six hours for forced syncs
          }
          while ((result == 206)) {
            LogManager.logger.getLogSync().info("Server is still processing SyncData.");
            https.sendGet(urlPath, agentId, syncConfig.getSyncServerLoginName(), syncConfig.getSyncServerLoginPasswd(), map);
            result = https.getResponse();
            timeSpan = (System.currentTimeMillis() - timeStart) / (1000 * 60);
            if ((result == 206) && (timeSpan > allowedTimeSpan)) {
              result = 408;
            }
          }
          // Closes the connection again after polling, since the first close came right after the
          // push response.
          https.close();
          LogManager.logger.getLogSync().info("Got resultcode: " + result + " as server upload response.");
          switch (result) {
            case 200:
              /* 200 OK */
              break;
            case 403:
              /* 403 Forbidden */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError403, url));
              // the case, client login wrong
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError403, url));
            case 406:
              /* 406 Not Acceptable */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError406, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError406, url));
            case 407:
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError407, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError407, url));
            case 408:
              /* 408 Request timeout */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError408, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError408, url));
            case 500:
              /* 500 Internal Server Error */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError500, url));
              if (!StringUtils.isNullOrEmpty(https.getHeaderField("ServerErrorMessage"))) {
                LogManager.logger.getLogSync().severe(https.getHeaderField("ServerErrorMessage"));
                throw new LoggedException(https.getHeaderField("ServerErrorMessage"));
              }
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError500, url));
            default:
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncErrorDefault, url, result));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncErrorDefault, url, result));
          }
        } catch (ConnectException | SocketTimeoutException e) {
          ErrorHandler.handleException(LogManager.logger.getLogSync(), e);
          retry = ++tryCount < connectTries;
          if (!retry) {
            LogManager.logger.getLogSync().severe("Failed to send Agentdata to Server: " + url);
            throw new LoggedException(ThreadLocalizer.getRestLocalizer().syncFailed, e);
          }
          Thread.sleep(reconnectWait);
        } catch (Exception e) {
          ErrorHandler.handleException(LogManager.logger.getLogSync(), e);
          LogManager.logger.getLogSync().severe("Failed to send Agentdata to Server: " + url);
          throw new LoggedException(ThreadLocalizer.getRestLocalizer().syncFailed, e);
        }
      }
    } finally {
      // remove archive file
      if (!keepSyncArchives) {
        if (FileUtils.exists(dataArchive)) {
          FileUtils.delete(dataArchive);
        }
      }
    }
    if (result == 200) {
      return true;
    }
    return false;
  }

  /***************************************************************
   * posts syncdata exception to syncserver via https
   * 
   * @throws Exception
   ***************************************************************/
  public boolean sendErrorByHTTPS(SyncException ex, int connectTries, int reconnectWait) throws Exception {
    // Posts a SyncException as XML to /sync/syncException. All failures are logged and end with
    // false, none are thrown. The calls in the download methods pass one try and no wait.
    String dataArchive = "";
    AgentSyncData syncData = null;
    SyncConfig syncConfig = AgentManager.getInstance().getConfigHandler(agentId).getSyncConfig();
    NetworkConfig networkConfig = AgentManager.getInstance().getConfigHandler(agentId).getNetworkConfig();
    if (StringUtils.isNullOrEmpty(syncConfig.getSyncServerURL())) {
      return false;
    }
    int tryCount = 0;
    int result = 0;
    boolean retry = true;
    try {
      while (retry) {
        HTTPSConnection https = new HTTPSConnection();
        if (syncConfig.isCheckServerCert()) {
          // trust the agent root CA only
          X509Certificate chain[] = new X509Certificate[1];
          X509Certificate ca = CertGenerator.loadRootCa("rootCa", "<ROOT_CA_PASSWORD>".toCharArray(), ConfigManager.currentConfig.getSystemConfig().getCertPath() + "/agentCA.p12");
          chain[0] = ca;
          https.setTrusted(chain);
          https.setThrustAllHosts(false);
        } else {
          https.setTrusted(null);
          https.setThrustAllHosts(true);
        }
        https.setUseSSLTunnel(networkConfig.isProxyUseSSLTunnel());
        https.setTimeout(syncConfig.getSyncServerTimeout());
        https.setProxyServer(networkConfig.getProxyServer());
        https.setProxyPort(networkConfig.getProxyPort());
        https.setProxyUser(networkConfig.getProxyUser());
        https.setProxyPassword(networkConfig.getProxyPassword());
        https.setProxyUseDefault(networkConfig.isProxyUseDefault());
        // Syncserver url:port
        String url = syncConfig.getSyncServerURL();
        url += ":" + syncConfig.getSyncServerPort();
        String urlPath = url + "/sync/syncException";
        try {
          // assign stream if no file is sent
          ByteArrayOutputStream nStream = new ByteArrayOutputStream();
          XMLMapper.toXMLStream(ex, nStream);
          https.sendPost(urlPath, new ByteArrayInputStream(nStream.toByteArray()), "", agentId, syncConfig.getSyncServerLoginName(), syncConfig.getSyncServerLoginPasswd(), syncConfig.getSyncPostSpeedLimit());
          LogManager.logger.getLogSync().info("Waiting for server error response.");
          result = https.getResponse();
          https.close();
          retry = false;
          switch (result) {
            case 200:
              /* 200 OK */
              break;
            case 500:
              /* 500 Internal Server Error */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError500, url));
              if (!StringUtils.isNullOrEmpty(https.getHeaderField("ServerErrorMessage"))) {
                LogManager.logger.getLogSync().severe(https.getHeaderField("ServerErrorMessage"));
                throw new LoggedException(https.getHeaderField("ServerErrorMessage"));
              }
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError500, url));
            default:
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncErrorDefault, url, result));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncErrorDefault, url, result));
          }
        } catch (ConnectException | SocketTimeoutException e) {
          ErrorHandler.handleException(LogManager.logger.getLogSync(), e);
          retry = ++tryCount < connectTries;
          if (!retry) {
            LogManager.logger.getLogSync().severe("Failed to send Agenterror to Server: " + url);
          } else {
            Thread.sleep(reconnectWait);
          }
        } catch (Exception e) {
          ErrorHandler.handleException(LogManager.logger.getLogSync(), e);
          // Any other error, including the LoggedException thrown for a status other than 200,
          // ends the loop. The method then returns false.
          retry = false;
        }
      }
    } finally {
      if (FileUtils.exists(dataArchive)) {
        FileUtils.delete(dataArchive);
      }
      if (syncData != null) {
        PathUtils.delete(syncData.dataPath, true);
      }
    }
    if (result == 200) {
      return true;
    }
    return false;
  }

  /***************************************************************
   * get syncdata from syncserver via https
   * 
   * @param connectTries
   *          how often should it retry on connection error
   * @param reconnectWait
   *          time in ms to wait for retry on connection error
   * @return true = getting syncdata success, false = failed
   * @throws Exception
   ***************************************************************/
  public boolean getByHTTPS(int connectTries, int reconnectWait) throws Exception {
    // GETs /sync/syncData. On 200 the body is written to a temp file named by the ArchiveName
    // header, unpacked, and imported through handleReceivedData. The finally block deletes the
    // archive unless keepSyncArchives is set, and always deletes the unpacked directory.
    String dataArchive = "";
    AgentSyncData syncData = null;
    SyncConfig syncConfig = AgentManager.getInstance().getConfigHandler(agentId).getSyncConfig();
    NetworkConfig networkConfig = AgentManager.getInstance().getConfigHandler(agentId).getNetworkConfig();
    if (StringUtils.isNullOrEmpty(syncConfig.getSyncServerURL())) {
      return false;
    }
    int tryCount = 0;
    int result = 0;
    boolean retry = true;
    try {
      while (retry) {
        HTTPSConnection https = new HTTPSConnection();
        if (syncConfig.isCheckServerCert()) {
          // trust the agent root CA only
          X509Certificate chain[] = new X509Certificate[1];
          X509Certificate ca = CertGenerator.loadRootCa("rootCa", "<ROOT_CA_PASSWORD>".toCharArray(), ConfigManager.currentConfig.getSystemConfig().getCertPath() + "/agentCA.p12");
          chain[0] = ca;
          https.setTrusted(chain);
          https.setThrustAllHosts(false);
        } else {
          https.setTrusted(null);
          https.setThrustAllHosts(true);
        }
        https.setUseSSLTunnel(networkConfig.isProxyUseSSLTunnel());
        https.setTimeout(syncConfig.getSyncServerTimeout());
        https.setReadTimeout(syncConfig.getSyncServerReadTimeout());
        https.setProxyServer(networkConfig.getProxyServer());
        https.setProxyPort(networkConfig.getProxyPort());
        https.setProxyUser(networkConfig.getProxyUser());
        https.setProxyPassword(networkConfig.getProxyPassword());
        https.setProxyUseDefault(networkConfig.isProxyUseDefault());
        https.setProxyUseDefault(networkConfig.isProxyUseDefault());

        // Syncserver url:port
        String url = syncConfig.getSyncServerURL();
        url += ":" + syncConfig.getSyncServerPort();
        String urlPath = url + "/sync/syncData";
        try {
          https.sendGet(urlPath, agentId, syncConfig.getSyncServerLoginName(), syncConfig.getSyncServerLoginPasswd());
          LogManager.logger.getLogSync().info("Waiting for server download response.");
          result = https.getResponse();
          LogManager.logger.getLogSync().info("Got resultcode: " + result + " as server download response.");
          retry = false;
          switch (result) {
            case 200:
              /* 200 OK */
              InputStream stream = https.getResponseStream();
              // The server-chosen name is checked by getArchivePathInTemp. A name that would leave
              // the temp directory throws an IOException, which takes the error-report path below.
              dataArchive = getArchivePathInTemp(https.getConnection().getHeaderField("ArchiveName"));
              // stream dataArchive to file
              FileUtils.rewrite(stream, dataArchive);
              // unzip downloaded archive to syncData
              syncData = parseDataArchive(getSystemConfig().getTempPath(), dataArchive);
              // The connection is closed before the import, once the body is written to disk and
              // unpacked.
              https.close();
              // handle data
              this.handleReceivedData(syncData);
              break;
            case 403:
              /* 403 Forbidden */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError403, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError403, url));
            case 406:
              /* 406 Not Acceptable */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError406, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError406, url));
            case 407:
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError407, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError407, url));
            case 408:
              /* 408 Request timeout */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError408, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError408, url));
            case 500:
              /* 500 Internal Server Error */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError500, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError500, url));
            default:
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncErrorDefault, url, result));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncErrorDefault, url, result));
          }
        } catch (ConnectException | SocketTimeoutException e) {
          ErrorHandler.handleException(LogManager.logger.getLogSync(), e);
          retry = ++tryCount < connectTries;
          if (!retry) {
            LogManager.logger.getLogSync().severe("Failed to download Agentdata from Server: " + url);
            throw new LoggedException(ThreadLocalizer.getRestLocalizer().syncFailed, e);
          }
          Thread.sleep(reconnectWait);
        } catch (Exception e) {
          // Any other error is reported to the server with one error upload, whose own failure is
          // ignored, and then rethrown wrapped. This covers status exceptions and import failures
          // alike.
          ErrorHandler.handleException(LogManager.logger.getLogSync(), e);
          SyncException se = new SyncException();
          se.message = e.toString() + e.getMessage();
          se.trace = ExceptionUtils.getStackTrace(e);
          se.agentId = agentId;
          // The report carries the time of the last successful download and the time of this
          // error.
          se.downSyncTimestamp = AgentManager.getInstance().getConfigHandler(agentId).getTasksRunned().getLastDownSync();
          se.errorTimestamp = new Timestamp(new Date().getTime());
          try {
            sendErrorByHTTPS(se, 1, 0);
          } catch (Exception ex) {}
          LogManager.logger.getLogSync().severe("Failed to download Agentdata from Server: " + url);
          throw new LoggedException(ThreadLocalizer.getRestLocalizer().syncFailed, e);
        }
      }
    } finally {
      // remove archive file
      if (!keepSyncArchives) {
        if (FileUtils.exists(dataArchive)) {
          FileUtils.delete(dataArchive);
        }
      }
      if (syncData != null) {
        PathUtils.delete(syncData.dataPath, true);
      }
    }
    if (result == 200) {
      return true;
    }
    return false;
  }

  /**
   * Pull download. requestSync returns a syncJobId, and getDownSyncResult is polled while the
   * answer is 206. Unlike the pull upload, this loop has no elapsed-time limit and ends when the
   * status changes or a request throws.
   */
  public boolean getByHTTPSPullmode(int connectTries, int reconnectWait) throws Exception {
    String dataArchive = "";
    AgentSyncData syncData = null;
    SyncConfig syncConfig = AgentManager.getInstance().getConfigHandler(agentId).getSyncConfig();
    NetworkConfig networkConfig = AgentManager.getInstance().getConfigHandler(agentId).getNetworkConfig();
    if (StringUtils.isNullOrEmpty(syncConfig.getSyncServerURL())) {
      return false;
    }
    int tryCount = 0;
    int result = 0;
    boolean retry = true;
    try {
      while (retry) {
        HTTPSConnection https = new HTTPSConnection();
        if (syncConfig.isCheckServerCert()) {
          // trust the agent root CA only
          X509Certificate chain[] = new X509Certificate[1];
          X509Certificate ca = CertGenerator.loadRootCa("rootCa", "<ROOT_CA_PASSWORD>".toCharArray(), ConfigManager.currentConfig.getSystemConfig().getCertPath() + "/agentCA.p12");
          chain[0] = ca;
          https.setTrusted(chain);
          https.setThrustAllHosts(false);
        } else {
          https.setTrusted(null);
          https.setThrustAllHosts(true);
        }
        https.setUseSSLTunnel(networkConfig.isProxyUseSSLTunnel());
        https.setTimeout(syncConfig.getSyncServerTimeout());
        https.setReadTimeout(syncConfig.getSyncPullReadTimeout());
        https.setProxyServer(networkConfig.getProxyServer());
        https.setProxyPort(networkConfig.getProxyPort());
        https.setProxyUser(networkConfig.getProxyUser());
        https.setProxyPassword(networkConfig.getProxyPassword());
        https.setProxyUseDefault(networkConfig.isProxyUseDefault());

        // Syncserver url:port
        String url = syncConfig.getSyncServerURL();
        url += ":" + syncConfig.getSyncServerPort();
        String urlPath = url + "/sync/requestSync";
        try {
          https.sendGet(urlPath, agentId, syncConfig.getSyncServerLoginName(), syncConfig.getSyncServerLoginPasswd());
          LogManager.logger.getLogSync().info("Waiting for server download response.");
          result = https.getResponse();
          // get syncJobId
          String jobId = https.getHeaderField("syncJobId");
          // The same connection object is reused for polling. On 200 the body is read from the
          // last poll's response.
          https.close();
          retry = false;
          // path for syncResult
          urlPath = url + "/sync/getDownSyncResult";
          Map<String, String> map = new HashMap<String, String>();
          map.put("syncJobId", jobId);
          while (result == 206) {
            LogManager.logger.getLogSync().info("Server is still generating SyncData.");
            https.sendGet(urlPath, agentId, syncConfig.getSyncServerLoginName(), syncConfig.getSyncServerLoginPasswd(), map);
            result = https.getResponse();
          }
          LogManager.logger.getLogSync().info("Got resultcode: " + result + " as server download response.");
          switch (result) {
            case 200:
              /* 200 OK */
              InputStream stream = https.getResponseStream();
              dataArchive = getArchivePathInTemp(https.getConnection().getHeaderField("ArchiveName"));
              // stream dataArchive to file
              FileUtils.rewrite(stream, dataArchive);
              // unzip downloaded archive to syncData
              syncData = parseDataArchive(getSystemConfig().getTempPath(), dataArchive);
              https.close();
              // handle data
              this.handleReceivedData(syncData);
              break;
            case 403:
              /* 403 Forbidden */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError403, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError403, url));
            case 406:
              /* 406 Not Acceptable */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError406, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError406, url));
            case 407:
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError407, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError407, url));
            case 408:
              /* 408 Request timeout */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError408, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError408, url));
            case 500:
              /* 500 Internal Server Error */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError500, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError500, url));
            default:
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncErrorDefault, url, result));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncErrorDefault, url, result));
          }
        } catch (ConnectException | SocketTimeoutException e) {
          ErrorHandler.handleException(LogManager.logger.getLogSync(), e);
          retry = ++tryCount < connectTries;
          if (!retry) {
            LogManager.logger.getLogSync().severe("Failed to download Agentdata from Server: " + url);
            throw new LoggedException(ThreadLocalizer.getRestLocalizer().syncFailed, e);
          }
          Thread.sleep(reconnectWait);
        } catch (Exception e) {
          ErrorHandler.handleException(LogManager.logger.getLogSync(), e);
          SyncException se = new SyncException();
          se.message = e.toString() + e.getMessage();
          se.trace = ExceptionUtils.getStackTrace(e);
          se.agentId = agentId;
          se.downSyncTimestamp = AgentManager.getInstance().getConfigHandler(agentId).getTasksRunned().getLastDownSync();
          se.errorTimestamp = new Timestamp(new Date().getTime());
          try {
            sendErrorByHTTPS(se, 1, 0);
          } catch (Exception ex) {}
          LogManager.logger.getLogSync().severe("Failed to download Agentdata from Server: " + url);
          throw new LoggedException(ThreadLocalizer.getRestLocalizer().syncFailed, e);
        }
      }
    } finally {
      // remove archive file
      if (!keepSyncArchives) {
        if (FileUtils.exists(dataArchive)) {
          FileUtils.delete(dataArchive);
        }
      }
      if (syncData != null) {
        PathUtils.delete(syncData.dataPath, true);
      }
    }
    if (result == 200) {
      return true;
    }
    return false;
  }

  /***************************************************************
   * posts syncdata exception to syncserver via http
   * 
   * @throws Exception
   ***************************************************************/
  public boolean sendErrorByHTTP(SyncException ex, int connectTries, int reconnectWait) throws Exception {
    // Plain HTTP counterpart of sendErrorByHTTPS. It posts the SyncException XML to
    // /sync/syncData, and failures end in false rather than an exception.
    String dataArchive = "";
    AgentSyncData syncData = null;
    SyncConfig syncConfig = AgentManager.getInstance().getConfigHandler(agentId).getSyncConfig();
    NetworkConfig networkConfig = AgentManager.getInstance().getConfigHandler(agentId).getNetworkConfig();
    if (StringUtils.isNullOrEmpty(syncConfig.getSyncServerURL())) {
      return false;
    }
    int tryCount = 0;
    int result = 0;
    boolean retry = true;
    try {
      while (retry) {
        HTTPConnection http = new HTTPConnection();
        http.setTimeout(syncConfig.getSyncServerTimeout());
        http.setProxyServer(networkConfig.getProxyServer());
        http.setProxyPort(networkConfig.getProxyPort());
        http.setProxyUser(networkConfig.getProxyUser());
        http.setProxyPassword(networkConfig.getProxyPassword());
        http.setProxyUseDefault(networkConfig.isProxyUseDefault());
        // Syncserver url:port
        String url = syncConfig.getSyncServerURL();
        url += ":" + syncConfig.getSyncServerPort();
        String urlPath = url + "/sync/syncData";
        try {
          // assign stream if no file is sent
          ByteArrayOutputStream nStream = new ByteArrayOutputStream();
          XMLMapper.toXMLStream(ex, nStream);
          http.sendPost(urlPath, new ByteArrayInputStream(nStream.toByteArray()), "", agentId, syncConfig.getSyncServerLoginName(), syncConfig.getSyncServerLoginPasswd(), syncConfig.getSyncPostSpeedLimit());
          LogManager.logger.getLogSync().info("Waiting for server error response.");
          result = http.getResponse();
          http.close();
          retry = false;
          switch (result) {
            case 200:
              /* 200 OK */
              break;
            case 500:
              /* 500 Internal Server Error */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError500, url));
              if (!StringUtils.isNullOrEmpty(http.getHeaderField("ServerErrorMessage"))) {
                LogManager.logger.getLogSync().severe(http.getHeaderField("ServerErrorMessage"));
                throw new LoggedException(http.getHeaderField("ServerErrorMessage"));
              }
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError500, url));
            default:
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncErrorDefault, url, result));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncErrorDefault, url, result));
          }
        } catch (ConnectException | SocketTimeoutException e) {
          ErrorHandler.handleException(LogManager.logger.getLogSync(), e);
          retry = ++tryCount < connectTries;
          if (!retry) {
            LogManager.logger.getLogSync().severe("Failed to send Agenterror to Server: " + url);
          } else {
            Thread.sleep(reconnectWait);
          }
        } catch (Exception e) {
          ErrorHandler.handleException(LogManager.logger.getLogSync(), e);
          retry = false;
        }
      }
    } finally {
      if (FileUtils.exists(dataArchive)) {
        FileUtils.delete(dataArchive);
      }
      if (syncData != null) {
        PathUtils.delete(syncData.dataPath, true);
      }
    }
    if (result == 200) {
      return true;
    }
    return false;
  }

  /***************************************************************
   * get syncdata from syncserver via http
   * 
   * @param connectTries
   *          how often should it retry on connection error
   * @param reconnectWait
   *          time in ms to wait for retry on connection error
   * @return true = getting syncdata success, false = failed
   * @throws Exception
   ***************************************************************/
  public boolean getByHTTP(int connectTries, int reconnectWait) throws Exception {
    // Plain HTTP counterpart of getByHTTPS, with no certificate or tunnel settings. It also has
    // its own message for status 302.
    String dataArchive = "";
    AgentSyncData syncData = null;
    SyncConfig syncConfig = AgentManager.getInstance().getConfigHandler(agentId).getSyncConfig();
    NetworkConfig networkConfig = AgentManager.getInstance().getConfigHandler(agentId).getNetworkConfig();
    if (StringUtils.isNullOrEmpty(syncConfig.getSyncServerURL())) {
      return false;
    }
    int tryCount = 0;
    int result = 0;
    boolean retry = true;
    try {
      while (retry) {
        HTTPConnection http = new HTTPConnection();
        http.setTimeout(syncConfig.getSyncServerTimeout());
        http.setReadTimeout(syncConfig.getSyncServerReadTimeout());
        http.setProxyServer(networkConfig.getProxyServer());
        http.setProxyPort(networkConfig.getProxyPort());
        http.setProxyUser(networkConfig.getProxyUser());
        http.setProxyPassword(networkConfig.getProxyPassword());
        http.setProxyUseDefault(networkConfig.isProxyUseDefault());
        // Syncserver url:port
        String url = syncConfig.getSyncServerURL();
        url += ":" + syncConfig.getSyncServerPort();
        String urlPath = url + "/sync/syncData";
        try {
          http.sendGet(urlPath, agentId, syncConfig.getSyncServerLoginName(), syncConfig.getSyncServerLoginPasswd());
          LogManager.logger.getLogSync().info("Waiting for server download response.");
          result = http.getResponse();
          LogManager.logger.getLogSync().info("Got resultcode: " + result + " as server download response.");
          retry = false;
          switch (result) {
            case 200:
              /* 200 OK */
              InputStream stream = http.getResponseStream();
              dataArchive = getArchivePathInTemp(http.getConnection().getHeaderField("ArchiveName"));
              // stream dataArchive to file
              FileUtils.rewrite(stream, dataArchive);
              // unzip downloaded archive to syncData
              syncData = parseDataArchive(getSystemConfig().getTempPath(), dataArchive);
              http.close();
              // handle data
              this.handleReceivedData(syncData);
              break;
            case 302:
              /* 302 Found */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError302, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError302, url));
            case 403:
              /* 403 Forbidden */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError403, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError403, url));
            case 406:
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError406, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError406, url));
            case 407:
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError407, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError407, url));
            case 408:
              /* 408 Request timeout */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError408, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError408, url));
            case 500:
              /* 500 Internal Server Error */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError500, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError500, url));
            default:
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncErrorDefault, url, result));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncErrorDefault, url, result));
          }
        } catch (ConnectException | SocketTimeoutException e) {
          ErrorHandler.handleException(LogManager.logger.getLogSync(), e);
          retry = ++tryCount < connectTries;
          if (!retry) {
            LogManager.logger.getLogSync().severe("Failed to download Agentdata from Server: " + url);
            throw new LoggedException(ThreadLocalizer.getRestLocalizer().syncFailed, e);
          }
          Thread.sleep(reconnectWait);
        } catch (Exception e) {
          ErrorHandler.handleException(LogManager.logger.getLogSync(), e);
          SyncException se = new SyncException();
          se.message = e.getMessage();
          se.trace = ExceptionUtils.getStackTrace(e);
          se.agentId = agentId;
          se.downSyncTimestamp = AgentManager.getInstance().getConfigHandler(agentId).getTasksRunned().getLastDownSync();
          se.errorTimestamp = new Timestamp(new Date().getTime());
          try {
            sendErrorByHTTP(se, 1, 0);
          } catch (Exception ex) {}
          LogManager.logger.getLogSync().severe("Failed to download Agentdata from Server: " + url);
          throw new LoggedException(ThreadLocalizer.getRestLocalizer().syncFailed, e);
        }
      }
    } finally {
      // remove archive file
      if (!keepSyncArchives) {
        if (FileUtils.exists(dataArchive)) {
          FileUtils.delete(dataArchive);
        }
      }
      if (syncData != null) {
        PathUtils.delete(syncData.dataPath, true);
      }
    }
    if (result == 200) {
      return true;
    }
    return false;
  }

  /**
   * Plain HTTP counterpart of getByHTTPSPullmode, using the same requestSync and getDownSyncResult
   * exchange and the same open-ended polling.
   */
  public boolean getByHTTPPullmode(int connectTries, int reconnectWait) throws Exception {
    String dataArchive = "";
    AgentSyncData syncData = null;
    SyncConfig syncConfig = AgentManager.getInstance().getConfigHandler(agentId).getSyncConfig();
    NetworkConfig networkConfig = AgentManager.getInstance().getConfigHandler(agentId).getNetworkConfig();
    if (StringUtils.isNullOrEmpty(syncConfig.getSyncServerURL())) {
      return false;
    }
    int tryCount = 0;
    int result = 0;
    boolean retry = true;
    try {
      while (retry) {
        HTTPConnection http = new HTTPConnection();
        http.setTimeout(syncConfig.getSyncServerTimeout());
        http.setReadTimeout(syncConfig.getSyncPullReadTimeout());
        http.setProxyServer(networkConfig.getProxyServer());
        http.setProxyPort(networkConfig.getProxyPort());
        http.setProxyUser(networkConfig.getProxyUser());
        http.setProxyPassword(networkConfig.getProxyPassword());
        http.setProxyUseDefault(networkConfig.isProxyUseDefault());
        // Syncserver url:port
        String url = syncConfig.getSyncServerURL();
        url += ":" + syncConfig.getSyncServerPort();
        String urlPath = url + "/sync/requestSync";
        try {
          http.sendGet(urlPath, agentId, syncConfig.getSyncServerLoginName(), syncConfig.getSyncServerLoginPasswd());
          LogManager.logger.getLogSync().info("Waiting for server download response.");
          result = http.getResponse();
          // get syncJobId
          String jobId = http.getHeaderField("syncJobId");
          http.close();
          retry = false;
          // path for syncResult
          urlPath = url + "/sync/getDownSyncResult";
          Map<String, String> map = new HashMap<String, String>();
          map.put("syncJobId", jobId);
          while (result == 206) {
            LogManager.logger.getLogSync().info("Server is still generating SyncData.");
            http.sendGet(urlPath, agentId, syncConfig.getSyncServerLoginName(), syncConfig.getSyncServerLoginPasswd(), map);
            result = http.getResponse();
          }
          LogManager.logger.getLogSync().info("Got resultcode: " + result + " as server download response.");
          switch (result) {
            case 200:
              /* 200 OK */
              InputStream stream = http.getResponseStream();
              dataArchive = getArchivePathInTemp(http.getConnection().getHeaderField("ArchiveName"));
              // stream dataArchive to file
              FileUtils.rewrite(stream, dataArchive);
              // unzip downloaded archive to syncData
              syncData = parseDataArchive(getSystemConfig().getTempPath(), dataArchive);
              http.close();
              // handle data
              this.handleReceivedData(syncData);
              break;
            case 302:
              /* 302 Found */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError302, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError302, url));
            case 403:
              /* 403 Forbidden */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError403, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError403, url));
            case 406:
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError406, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError406, url));
            case 407:
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError407, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError407, url));
            case 408:
              /* 408 Request timeout */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError408, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError408, url));
            case 500:
              /* 500 Internal Server Error */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError500, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError500, url));
            default:
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncErrorDefault, url, result));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncErrorDefault, url, result));
          }
        } catch (ConnectException | SocketTimeoutException e) {
          ErrorHandler.handleException(LogManager.logger.getLogSync(), e);
          retry = ++tryCount < connectTries;
          if (!retry) {
            LogManager.logger.getLogSync().severe("Failed to download Agentdata from Server: " + url);
            throw new LoggedException(ThreadLocalizer.getRestLocalizer().syncFailed, e);
          }
          Thread.sleep(reconnectWait);
        } catch (Exception e) {
          ErrorHandler.handleException(LogManager.logger.getLogSync(), e);
          SyncException se = new SyncException();
          se.message = e.getMessage();
          se.trace = ExceptionUtils.getStackTrace(e);
          se.agentId = agentId;
          se.downSyncTimestamp = AgentManager.getInstance().getConfigHandler(agentId).getTasksRunned().getLastDownSync();
          se.errorTimestamp = new Timestamp(new Date().getTime());
          try {
            sendErrorByHTTP(se, 1, 0);
          } catch (Exception ex) {}
          LogManager.logger.getLogSync().severe("Failed to download Agentdata from Server: " + url);
          throw new LoggedException(ThreadLocalizer.getRestLocalizer().syncFailed, e);
        }
      }
    } finally {
      // remove archive file
      if (!keepSyncArchives) {
        if (FileUtils.exists(dataArchive)) {
          FileUtils.delete(dataArchive);
        }
      }
      if (syncData != null) {
        PathUtils.delete(syncData.dataPath, true);
      }
    }
    if (result == 200) {
      return true;
    }
    return false;
  }

  /***************************************************************
   * posts syncdata to syncserver via http
   * 
   * @param dataArchive
   * @throws Exception
   ***************************************************************/
  private boolean sendByHTTP(String dataArchive, int connectTries, int reconnectWait) throws Exception {
    // Plain HTTP counterpart of sendByHTTPS. It adds a message for status 302, and its status
    // exceptions are likewise wrapped by the generic catch.
    SyncConfig syncConfig = AgentManager.getInstance().getConfigHandler(agentId).getSyncConfig();
    NetworkConfig networkConfig = AgentManager.getInstance().getConfigHandler(agentId).getNetworkConfig();
    if (StringUtils.isNullOrEmpty(syncConfig.getSyncServerURL())) {
      return false;
    }
    int tryCount = 0;
    int result = 0;
    boolean retry = true;
    try {
      while (retry) {
        HTTPConnection http = new HTTPConnection();
        http.setTimeout(syncConfig.getSyncServerTimeout());
        http.setReadTimeout(syncConfig.getSyncServerReadTimeout());
        http.setProxyServer(networkConfig.getProxyServer());
        http.setProxyPort(networkConfig.getProxyPort());
        http.setProxyUser(networkConfig.getProxyUser());
        http.setProxyPassword(networkConfig.getProxyPassword());
        http.setProxyUseDefault(networkConfig.isProxyUseDefault());
        FileInputStream stream = new FileInputStream(dataArchive);
        // Syncserver url:port
        String url = syncConfig.getSyncServerURL();
        url += ":" + syncConfig.getSyncServerPort();
        String urlPath = url + "/sync/";
        try {
          http.sendPost(urlPath, stream, FileUtils.getFileName(dataArchive), agentId, syncConfig.getSyncServerLoginName(), syncConfig.getSyncServerLoginPasswd(), syncConfig.getSyncPostSpeedLimit());
          LogManager.logger.getLogSync().info("Waiting for server upload response.");
          result = http.getResponse();
          LogManager.logger.getLogSync().info("Got resultcode: " + result + " as server upload response.");
          stream.close();
          http.close();
          retry = false;
          switch (result) {
            case 200:
              /* 200 OK */
              break;
            case 302:
              /* 302 Found */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError302, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError302, url));
            case 403:
              /* 403 Forbidden */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError403, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError403, url));
            case 406:
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError406, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError406, url));
            case 407:
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError407, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError407, url));
            case 408:
              /* 408 Request timeout */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError408, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError408, url));
            case 500:
              /* 500 Internal Server Error */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError500, url));
              if (!StringUtils.isNullOrEmpty(http.getHeaderField("ServerErrorMessage"))) {
                LogManager.logger.getLogSync().severe(http.getHeaderField("ServerErrorMessage"));
                throw new LoggedException(http.getHeaderField("ServerErrorMessage"));
              }
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError500, url));
            default:
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncErrorDefault, url, result));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncErrorDefault, url, result));
          }
        } catch (ConnectException | SocketTimeoutException e) {
          ErrorHandler.handleException(LogManager.logger.getLogSync(), e);
          retry = ++tryCount < connectTries;
          if (!retry) {
            LogManager.logger.getLogSync().severe("Failed to send Agentdata to Server: " + url);
            throw new LoggedException(ThreadLocalizer.getRestLocalizer().syncFailed, e);
          }
          Thread.sleep(reconnectWait);
        } catch (Exception e) {
          ErrorHandler.handleException(LogManager.logger.getLogSync(), e);
          LogManager.logger.getLogSync().severe("Failed to send Agentdata to Server: " + url);
          throw new LoggedException(ThreadLocalizer.getRestLocalizer().syncFailed, e);
        }
      }
    } finally {
      // remove archive file
      if (!keepSyncArchives) {
        if (FileUtils.exists(dataArchive)) {
          FileUtils.delete(dataArchive);
        }
      }
    }
    if (result == 200) {
      return true;
    }
    return false;
  }

  /**
   * Plain HTTP counterpart of sendByHTTPSPullmode, with the same 60 or 360 minute limit after
   * which a 206 becomes 408.
   */
  private boolean sendByHTTPPullmode(String dataArchive, int connectTries, int reconnectWait, boolean forced) throws Exception {
    SyncConfig syncConfig = AgentManager.getInstance().getConfigHandler(agentId).getSyncConfig();
    NetworkConfig networkConfig = AgentManager.getInstance().getConfigHandler(agentId).getNetworkConfig();
    if (StringUtils.isNullOrEmpty(syncConfig.getSyncServerURL())) {
      return false;
    }
    int tryCount = 0;
    int result = 0;
    boolean retry = true;
    try {
      while (retry) {
        HTTPConnection http = new HTTPConnection();
        http.setTimeout(syncConfig.getSyncServerTimeout());
        http.setReadTimeout(syncConfig.getSyncPullReadTimeout());
        http.setProxyServer(networkConfig.getProxyServer());
        http.setProxyPort(networkConfig.getProxyPort());
        http.setProxyUser(networkConfig.getProxyUser());
        http.setProxyPassword(networkConfig.getProxyPassword());
        http.setProxyUseDefault(networkConfig.isProxyUseDefault());
        FileInputStream stream = new FileInputStream(dataArchive);
        // Syncserver url:port
        String url = syncConfig.getSyncServerURL();
        url += ":" + syncConfig.getSyncServerPort();
        // path for push-sync
        String urlPath = url + "/sync/pushSync";
        try {
          http.sendPost(urlPath, stream, FileUtils.getFileName(dataArchive), agentId, syncConfig.getSyncServerLoginName(), syncConfig.getSyncServerLoginPasswd(), syncConfig.getSyncPostSpeedLimit());
          LogManager.logger.getLogSync().info("Waiting for server upload response.");
          result = http.getResponse();
          String jobId = http.getHeaderField("syncJobId");
          stream.close();
          http.close();
          retry = false;
          // path for syncResult
          urlPath = url + "/sync/getUpSyncResult";
          Map<String, String> map = new HashMap<String, String>();
          map.put("syncJobId", jobId);
          long timeStart = System.currentTimeMillis();
          long timeSpan = (System.currentTimeMillis() - timeStart) / (1000 * 60);
          long allowedTimeSpan = 60; // one hour standard
          if (forced) {
            allowedTimeSpan = 60 * 6; // six hours for forced syncs
          }
          while ((result == 206)) {
            LogManager.logger.getLogSync().info("Server is still processing SyncData.");
            http.sendGet(urlPath, agentId, syncConfig.getSyncServerLoginName(), syncConfig.getSyncServerLoginPasswd(), map);
            result = http.getResponse();
            timeSpan = (System.currentTimeMillis() - timeStart) / (1000 * 60);
            if ((result == 206) && (timeSpan > allowedTimeSpan)) {
              result = 408;
            }
          }
          http.close();
          LogManager.logger.getLogSync().info("Got resultcode: " + result + " as server upload response.");
          switch (result) {
            case 200:
              /* 200 OK */
              break;
            case 302:
              /* 302 Found */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError302, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError302, url));
            case 403:
              /* 403 Forbidden */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError403, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError403, url));
            case 406:
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError406, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError406, url));
            case 407:
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError407, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError407, url));
            case 408:
              /* 408 Request timeout */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError408, url));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError408, url));
            case 500:
              /* 500 Internal Server Error */
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError500, url));
              if (!StringUtils.isNullOrEmpty(http.getHeaderField("ServerErrorMessage"))) {
                LogManager.logger.getLogSync().severe(http.getHeaderField("ServerErrorMessage"));
                throw new LoggedException(http.getHeaderField("ServerErrorMessage"));
              }
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError500, url));
            default:
              LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncErrorDefault, url, result));
              throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncErrorDefault, url, result));
          }
        } catch (ConnectException | SocketTimeoutException e) {
          ErrorHandler.handleException(LogManager.logger.getLogSync(), e);
          retry = ++tryCount < connectTries;
          if (!retry) {
            LogManager.logger.getLogSync().severe("Failed to send Agentdata to Server: " + url);
            throw new LoggedException(ThreadLocalizer.getRestLocalizer().syncFailed, e);
          }
          Thread.sleep(reconnectWait);
        } catch (Exception e) {
          ErrorHandler.handleException(LogManager.logger.getLogSync(), e);
          LogManager.logger.getLogSync().severe("Failed to send Agentdata to Server: " + url);
          throw new LoggedException(ThreadLocalizer.getRestLocalizer().syncFailed, e);
        }
      }
    } finally {
      // remove archive file
      if (!keepSyncArchives) {
        if (FileUtils.exists(dataArchive)) {
          FileUtils.delete(dataArchive);
        }
      }
    }
    if (result == 200) {
      return true;
    }
    return false;
  }

  // ----------------------------------------------------------------------------
  // ----------------------------- Read Mails -----------------------------------
  // ----------------------------------------------------------------------------

  /***************************************************************
   * receive and parse data from configured MailStore<br>
   * -> process all agentdata mails, found in the given store<br>
   * 
   * @throws Exception
   ***************************************************************/
  public static boolean checkForAgentsMail() throws Exception {
    // Static and based on the global config. It reads sync mails for this agent, imports the
    // matching attachments, optionally sends pending upstream data, and then marks the handled
    // mails. Without a valid mail store config it returns false.
    if (!ConfigManager.currentConfig.getSyncConfig().checkStoreConfig()) {
      LogManager.logger.getLogMail().warning("Mail store not configured. Skipping IncomingMailQueue handling");
      return false;
    }
    List<MarkMailSync> markList = new ArrayList<MarkMailSync>();
    MailStore incomingStore = new MailStore();
    try {
      LogManager.logger.getLogSync().info("Checking mail store for new agentdata.");
      incomingStore.initProperties(ConfigManager.currentConfig.getSyncConfig().getMailStoreConfig());
      incomingStore.connect();
      // Finds messages whose subject starts with the configured sync subject.
      List<Message> foundMessages = incomingStore.searchSubjectStartsWith(false, ConfigManager.currentConfig.getSyncConfig().getSyncMailSubject());
      // find all syncmails
      for (Message message : foundMessages) {
        // skip mails sent by this agent itself
        if ((!MailUtils.addressEquals(message.getFrom()[0], ConfigManager.currentConfig.getSmtpConfig().getSenderAddress()))) {
          // The agent ID is the subject with the prefix removed and trimmed: prefix "P" and
          // subject "P A1" give "A1".
          String agentId = message.getSubject().replace(ConfigManager.currentConfig.getSyncConfig().getSyncMailSubject(), "").trim();
          // getReceivedDate may return null, for example on POP3, so the log line then leaves it
          // out.
          if (message.getReceivedDate() != null) {
            LogManager.logger.getLogSync().info("Found AgentData for agent: " + agentId + " Sent on: " + new SimpleDateFormat("dd-MM-yyyy HH:mm").format(message.getSentDate()) + " Received on: " + new SimpleDateFormat("dd-MM-yyyy HH:mm").format(message.getReceivedDate()));
          } else {
            LogManager.logger.getLogSync().info("Found AgentData for agent: " + agentId + " Sent on: " + new SimpleDateFormat("dd-MM-yyyy HH:mm").format(message.getSentDate()));
          }
          // Compared case-insensitively. Mails for other agents are only logged and get no mark,
          // so they stay in the mailbox.
          if (ConfigManager.currentConfig.getAgentId().equalsIgnoreCase(agentId)) {
            receiveFromMail(incomingStore, message, markList);
          } else {
            // this agent is not the recipient of this mail
            LogManager.logger.getLogSync().severe("The received Agentdata is not for this agent");
          }
        }
      }
      // send pending upstream data to the server
      if (ConfigManager.currentConfig.isFullSyncRequested() || ConfigManager.currentConfig.isPushSyncRequested()) {
        if (ConfigManager.currentConfig.isFullSyncRequested()) {
          LogManager.logger.getLogSync().info("Full Upstream Sync requested");
        }
        AgentSyncHandler syncHandler = AgentSyncHandler.getNewInstance(ConfigManager.currentConfig.getAgentId());
        if (syncHandler.buildSyncData(false, false)) {
          syncHandler.sendSyncData(false, false);
        }
      }
    } finally {
      // Marks are applied in the finally block, so handled mails are removed even when the
      // upstream step fails. This happens before disconnecting, since deleting needs the open
      // store.
      markHandledMails(incomingStore, markList);
      if (incomingStore != null) {
        incomingStore.disconnect();
      }
    }
    return true;
  }

  /**
   * Imports each attachment whose name matches agentDataPattern. A successful import earns a
   * handled mark, and data for a different agent earns a failed mark. An error is logged and that
   * attachment gets no mark, so the mail is tried again on the next check. The unpacked data is
   * always cleaned up.
   */
  public static void receiveFromMail(MailStore incomingStore, Message message, List<MarkMailSync> markList) throws Exception {
    List<BodyPart> attachements = incomingStore.getAttachments(message);
    for (BodyPart attachement : attachements) {
      if (attachement.getFileName() != null && agentDataPattern.matcher(attachement.getFileName()).matches()) {
        AgentSyncData syncData = null;

        try {
          // The attachment's file name, not a path, tells parseDataArchive the XML name and
          // whether the XML is encrypted.
          syncData = AgentSyncHandler.parseDataArchive(getSystemConfig().getTempPath(), attachement.getFileName(), attachement.getInputStream());
          if (syncData != null) {
            LogManager.logger.getLogSync().info("Handling incoming AgentData for agent: " + syncData.agentId);
            // check if received data is for this agent
            if (ConfigManager.currentConfig.getAgentId().equalsIgnoreCase(syncData.agentId)) {
              AgentSyncHandler syncHandler = AgentSyncHandler.getNewInstance(syncData.agentId);
              // A false result, such as a version mismatch, adds no mark, so the mail stays for a
              // later check.
              if (syncHandler.handleReceivedData(syncData)) {
                MarkMailSync mark = new MarkMailSync();
                mark.markHandled = true;
                mark.markDate = new Date();
                mark.markMessage = message;
                markList.add(mark);
              }
            } else {
              LogManager.logger.getLogSync().severe("The received Agentdata is not for this agent");

              MarkMailSync mark = new MarkMailSync();
              mark.markFailed = true;
              mark.markDate = new Date();
              mark.markMessage = message;
              mark.failedText = "Unkown AgentId";
              markList.add(mark);
            }
          }
        } catch (Exception e) {
          ErrorHandler.handleException(LogManager.logger.getLogSync(), e, true);
          LogManager.logger.getLogSync().severe("Failed to handle sync data from Agent: " + (syncData != null ? syncData.agentId : "unknown") + " !!!");
        } finally {
          try {
            if (syncData != null) {
              AgentSyncHandler.cleanUp(syncData);
            }
            syncData = null;
          } catch (Exception e) {
            ErrorHandler.handleException(LogManager.logger.getLogSync(), e, true);
          }
        }
      }
    }
  }

  /**
   * Applies the marks collected during the check; each mark built in this class sets exactly one
   * of the two flags.
   */
  public static void markHandledMails(MailStore incomingStore, List<MarkMailSync> markList) throws Exception {
    for (MarkMailSync mark : markList) {
      if (mark.markHandled) {
        markAsHandled(incomingStore, mark.markMessage, mark.markDate);
      }
      if (mark.markFailed) {
        markAsFailed(incomingStore, mark.markMessage, mark.failedText, mark.markDate);
      }
    }
  }

  /**
   * POP3 variants just delete the message. IMAP variants first store a copy whose subject is
   * prefixed "[dd-MM-yyyy HH:mm] " when keepSyncMails is on, then delete the original. Other store
   * types leave the mail as it is.
   */
  private static void markAsHandled(MailStore incomingStore, Message message, Date handledDate) throws Exception {
    // various operations for the different connection types
    switch (MailStoreTypes.get(incomingStore.getMailStoreConfig().getMailStoreType())) {
      case POP3:
      case POP3_SSL:
      case POP3_TLS:
      case POP3_TLS_SSL:
        // pop3: just delete the message
        incomingStore.deleteMessage(message);
        break;
      case IMAP:
      case IMAP_SSL:
      case IMAP_TLS:
      case IMAP_TLS_SSL:
        // imap: keep a marked copy if configured, then delete
        if (ConfigManager.currentConfig.getSyncConfig().isKeepSyncMails()) {
          MimeMessage newmsg = new MimeMessage((MimeMessage) message);
          newmsg.setSubject("[" + new SimpleDateFormat("dd-MM-yyyy HH:mm").format(handledDate) + "] " + message.getSubject());
          incomingStore.addMessage(newmsg);
        }
        incomingStore.deleteMessage(message);
        break;
      default:
        break;
    }
  }

  /**
   * Same as markAsHandled, but the kept IMAP copy's subject reads "[Failed: <date>] [<error>] "
   * followed by the original subject.
   */
  private static void markAsFailed(MailStore incomingStore, Message message, String error, Date handledDate) throws Exception {
    // various operations for the different connection types
    switch (MailStoreTypes.get(incomingStore.getMailStoreConfig().getMailStoreType())) {
      case POP3:
      case POP3_SSL:
      case POP3_TLS:
      case POP3_TLS_SSL:
        // pop3: just delete the message
        incomingStore.deleteMessage(message);
        break;
      case IMAP:
      case IMAP_SSL:
      case IMAP_TLS:
      case IMAP_TLS_SSL:
        // imap: keep a marked copy if configured, then delete
        if (ConfigManager.currentConfig.getSyncConfig().isKeepSyncMails()) {
          MimeMessage newmsg = new MimeMessage((MimeMessage) message);
          newmsg.setSubject("[Failed: " + new SimpleDateFormat("dd-MM-yyyy HH:mm").format(handledDate) + "] [" + error + "] " + message.getSubject());
          incomingStore.addMessage(newmsg);
        }
        incomingStore.deleteMessage(message);
        break;
      default:
        break;
    }
  }

  /**
   * Asks the server for its time through /sync/getTime/ over HTTP or HTTPS and reads it from the
   * serverTime header. Errors are only logged, and eMail mode makes no request.
   */
  public void syncTime() {
    int result = 0;
    Date serverTime = null;
    // Local time is taken before the request, so the network delay is added to the measured
    // difference.
    Date locTime = new Date();
    NetworkConfig networkConfig = AgentManager.getInstance().getConfigHandler(agentId).getNetworkConfig();
    SyncConfig syncConfig = AgentManager.getInstance().getConfigHandler(agentId).getSyncConfig();
    switch (SyncModes.get(syncConfig.getSyncMode())) {
      case HTTP:
        try {
          LogManager.logger.getLogSync().info("Syncing local time with server time");
          HTTPConnection http = new HTTPConnection();
          http.setTimeout(syncConfig.getSyncServerTimeout());
          http.setProxyServer(networkConfig.getProxyServer());
          http.setProxyPort(networkConfig.getProxyPort());
          http.setProxyUser(networkConfig.getProxyUser());
          http.setProxyPassword(networkConfig.getProxyPassword());
          http.setProxyUseDefault(networkConfig.isProxyUseDefault());
          // Syncserver url:port
          String url = syncConfig.getSyncServerURL();
          url += ":" + syncConfig.getSyncServerPort();
          String urlPath = url + "/sync/getTime/";
          http.sendGet(urlPath, agentId, syncConfig.getSyncServerLoginName(), syncConfig.getSyncServerLoginPasswd());
          result = http.getResponse();
          http.close();
          switch (result) {
            case 200:
              /* 200 OK */
              if (!StringUtils.isNullOrEmpty(http.getHeaderField("serverTime"))) {
                serverTime = new DateTimeAdapter().unmarshal(http.getHeaderField("serverTime"));
              }
              break;
            default:
              break;
          }
        } catch (Exception e) {
          ErrorHandler.handleException(LogManager.logger.getLogSync(), e, true);
        }
        break;
      case HTTPS:
        try {
          LogManager.logger.getLogSync().info("Syncing local time with server time");
          HTTPSConnection https = new HTTPSConnection();
          if (syncConfig.isCheckServerCert()) {
            // trust the agent root CA only
            X509Certificate chain[] = new X509Certificate[1];
            X509Certificate ca = CertGenerator.loadRootCa("rootCa", "<ROOT_CA_PASSWORD>".toCharArray(), ConfigManager.currentConfig.getSystemConfig().getCertPath() + "/agentCA.p12");
            chain[0] = ca;
            https.setTrusted(chain);
            https.setThrustAllHosts(false);
          } else {
            https.setTrusted(null);
            https.setThrustAllHosts(true);
          }
          https.setUseSSLTunnel(networkConfig.isProxyUseSSLTunnel());
          https.setTimeout(syncConfig.getSyncServerTimeout());
          https.setProxyServer(networkConfig.getProxyServer());
          https.setProxyPort(networkConfig.getProxyPort());
          https.setProxyUser(networkConfig.getProxyUser());
          https.setProxyPassword(networkConfig.getProxyPassword());
          https.setProxyUseDefault(networkConfig.isProxyUseDefault());
          // Syncserver url:port
          String url = syncConfig.getSyncServerURL();
          url += ":" + syncConfig.getSyncServerPort();
          String urlPath = url + "/sync/getTime/";
          https.sendGet(urlPath, agentId, syncConfig.getSyncServerLoginName(), syncConfig.getSyncServerLoginPasswd());
          result = https.getResponse();
          https.close();
          switch (result) {
            case 200:
              /* 200 OK */
              if (!StringUtils.isNullOrEmpty(https.getHeaderField("serverTime"))) {
                serverTime = new DateTimeAdapter().unmarshal(https.getHeaderField("serverTime").toString());
              }
              break;
            default:
              break;
          }
        } catch (Exception e) {
          ErrorHandler.handleException(LogManager.logger.getLogSync(), e, true);
        }
        break;
      default:
        break;
    }
    if (serverTime != null) {
      // Absolute difference in minutes. With local 10:00, a server at 10:07 gives 7 > 5 and the
      // clock is set, while 10:04 gives 4 and it is kept.
      int diff = Math.abs(DateUtils.getMinuteDifference(serverTime, locTime));
      // When more then 5 Minutes difference --> correct local time
      if (diff > 5) {
        try {
          LogManager.logger.getLogSync().info("Updateing local time");
          RuntimeUtils.getInstance().setMaschineDate(serverTime);
        } catch (Exception e) {
          ErrorHandler.handleException(LogManager.logger.getLogSync(), e, true);
        }
      }
    }
  }
}
