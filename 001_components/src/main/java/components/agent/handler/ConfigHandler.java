/*
 * Keeps one agent's configuration objects in memory, loads and saves them under the config
 * directory named by the system config, and applies changes to them. getNewInstance loads only the
 * system and agent configs. init then creates the remaining objects with defaults, and loadConfig
 * or loadConfigNoSave fills them from disk. The paired setters either swap an object in outright
 * or, in the default mode, persist a change list to the agent's store, swap it in and push changed
 * intervals to static scheduler tasks before rescheduling the running schedulers. Further methods
 * pack and unpack configuration archives, branding sets, data exports and IP range lists.
 */
package components.agent.handler;

import components.agent.backend.AgentBackendService;
import components.agent.configuration.AgentConfig;
import components.agent.configuration.BackupConfig;
import components.agent.configuration.ConfigVersion;
import components.agent.configuration.EventConfig;
import components.agent.configuration.MibConfig;
import components.agent.configuration.NetworkConfig;
import components.agent.configuration.NotificationConfig;
import components.agent.configuration.PreferredBrands;
import components.agent.configuration.SmtpConfig;
import components.agent.configuration.SnmpConfig;
import components.agent.configuration.SnmpSetting;
import components.agent.configuration.SyncConfig;
import components.agent.configuration.SystemConfig;
import components.agent.configuration.TasksRunned;
import components.agent.configuration.TrackingConfig;
import components.agent.configuration.UpdateConfig;
import components.agent.contacts.Client;
import components.agent.contacts.Customer;
import components.agent.contacts.RecipientGroupList;
import components.agent.contacts.RecipientList;
import components.agent.device.DeviceGroup;
import components.agent.device.IpRange;
import components.agent.device.alerts.AlertSetFixes;
import components.agent.error.AgentErrorHandler;
import components.agent.locale.ThreadLocalizer;
import components.agent.manager.AgentManager;
import components.agent.manager.ConfigManager;
import components.agent.manager.LockManager;
import components.agent.manager.NetworkManager;
import components.agent.manager.ScheduleManager;
import components.agent.netscan.ScanResult;
import components.agent.schedulers.DeviceTracking;
import components.agent.schedulers.NotificationQueueHandler;
import components.agent.schedulers.RegularyJobs;
import components.agent.schedulers.RegularyNotification;
import components.agent.store.AgentStore;
import components.agent.sync.SyncModes;
import components.base.branding.Branding;
import components.base.exceptions.LoggedException;
import components.base.utils.FileUtils;
import components.base.utils.PathUtils;
import components.base.utils.RuntimeUtils;
import components.base.utils.StringUtils;
import components.base.utils.ZipUtils;
import components.common.backend.login.UserLogin;
import components.common.configuration.DatabaseConfig;
import components.common.error.ErrorHandler;
import components.common.log.LogManager;
import components.common.objectchanges.ObjectChangesList;
import components.common.store.DataStoreConfig;
import components.common.templates.FieldReader;
import components.common.templates.FieldRenderer;
import components.common.tplRenderer.CSVFile;
import components.common.tplRenderer.IORenderer;
import components.common.tplRenderer.RenderType;
import components.common.tplRenderer.XLSFile;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Most accessors and all setters lock on this instance, so a setter's compare, swap and reschedule
 * steps run as one unit against other locked calls. getSystemConfig, getPreferredBrands,
 * getConfigPath and the load, save, export and import methods take no lock.
 */
public class ConfigHandler {

    /**
     * Key passed to AgentManager to find this agent's store, device, contact, alert and
     * notification handlers. It stays null only when the factory gets a null id and the loaded
     * agent config yields none. loadConfig and loadConfigNoSave overwrite it with the id from the
     * agent config.
     */
    private String agentId = null;

    /**
     * Built by the factory from the base path. Its config path is where every other config object
     * is loaded from and saved to, so it must exist before init or any load.
     */
    private SystemConfig systemConfig;
    private AgentConfig agentConfig;
    /**
     * This field and those below it stay null until init runs, so init has to be called before any
     * setter, saveConfig or loadConfig touches them.
     */
    private SmtpConfig smtpConfig;
    private NetworkConfig networkConfig;
    private DatabaseConfig databaseConfig;
    private MibConfig mibConfig;
    private SnmpConfig snmpConfig;
    private TrackingConfig trackingConfig;
    private NotificationConfig notificationConfig;
    private TasksRunned tasksRunned;
    private SyncConfig syncConfig;
    private UpdateConfig updateConfig;
    private BackupConfig backupConfig;
    private PreferredBrands preferredBrands;
    private EventConfig eventConfig;

    /**
     * Request flags that this class only stores. They are read and written under the instance lock
     * through the accessors below, and nothing here acts on them.
     */
    private boolean fullSyncRequested = false;
    private boolean pushSyncRequested = false;
    private boolean logSyncRequested = false;

    /**
     * Private so that instances come only from getNewInstance, which returns the object with its
     * system and agent configs already loaded.
     */
    private ConfigHandler() {
    }

    /**
     * Creates the system config from basePath and an empty agent config, then creates the config
     * directory and loads both configs from it. A non-null agentId is stamped onto both configs
     * and kept as the handler's id. With null, the id is read from the agent config after it
     * loads; for example, getNewInstance(base, null) on a directory whose agent config holds id
     * "A7" yields a handler whose getAgentId returns "A7". The result still needs init before its
     * other configs can be used.
     */
    public static ConfigHandler getNewInstance(String basePath, String agentId) throws Exception {
        ConfigHandler instance = new ConfigHandler();

        instance.systemConfig = new SystemConfig(basePath);
        instance.systemConfig.setAgentId(agentId);
        instance.agentConfig = new AgentConfig();

        if (agentId != null) {
            instance.agentId = agentId;
            instance.systemConfig.setAgentId(agentId);
            instance.agentConfig.setAgentId(agentId);
        }

        // The config path is derived from the system config, so the system config has to exist
        // first. Creating the directory gives both loads and any later saves a place to work in.
        String path = instance.systemConfig.getConfigPath();
        PathUtils.createDirectory(path);

        // Load results are ignored here. Unlike loadConfig, nothing is written back when a file is
        // absent.
        instance.systemConfig.load(path);

        instance.agentConfig.load(path, true);
        // The handler adopts the id found in the loaded agent config only when no id was given.
        if (agentId == null) {
            instance.agentId = instance.agentConfig.getAgentId();
        }

        return instance;
    }

    /**
     * Replaces every remaining config object with a freshly constructed one and discards any
     * loaded values, so it must be followed by loadConfig or loadConfigNoSave. The database and
     * backup configs take the system config, which must already be set. loadDataExport calls init
     * again before it reloads the imported files.
     */
    public synchronized void init() throws Exception {
        smtpConfig = new SmtpConfig();
        networkConfig = new NetworkConfig();
        databaseConfig = new DatabaseConfig(systemConfig, Branding.agentSchemaName);
        mibConfig = new MibConfig();
        snmpConfig = new SnmpConfig();
        trackingConfig = new TrackingConfig();
        notificationConfig = new NotificationConfig();
        tasksRunned = new TasksRunned();
        syncConfig = new SyncConfig();
        updateConfig = new UpdateConfig();
        backupConfig = new BackupConfig(systemConfig);
        preferredBrands = new PreferredBrands();
        eventConfig = new EventConfig();
    }

    /**
     * The three sync request flags are plain booleans. Each getter and setter locks the instance,
     * so a value set on one thread is seen by the next locked read on another.
     */
    public synchronized boolean isFullSyncRequested() {
        return fullSyncRequested;
    }

    public synchronized void setFullSyncRequested(boolean fullSyncRequested) {
        this.fullSyncRequested = fullSyncRequested;
    }

    public synchronized boolean isPushSyncRequested() {
        return pushSyncRequested;
    }

    public synchronized void setPushSyncRequested(boolean pushSyncRequested) {
        this.pushSyncRequested = pushSyncRequested;
    }

    public synchronized boolean isLogSyncRequested() {
        return logSyncRequested;
    }

    public synchronized void setLogSyncRequested(boolean logSyncRequested) {
        this.logSyncRequested = logSyncRequested;
    }


    /**
     * Deletes the temp directory recursively. Any exception from the delete is swallowed, so
     * callers never see one.
     */
    public synchronized void cleanTemp() {
        try {
            PathUtils.delete(systemConfig.getTempPath(), true);
        } catch (Exception e) {
        }
    }

    public synchronized String getAgentId() {
        return agentId;
    }

    /**
     * Changes only this field. The id stored in the system and agent configs is left as it is.
     */
    public synchronized void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public synchronized NetworkConfig getNetworkConfig() {
        return networkConfig;
    }

    /**
     * With override, the new object is swapped in and nothing else happens. Otherwise range ids
     * are refreshed and, when sync is on, the difference from the current config is persisted. The
     * old and new objects are then compared: changed scan intervals are pushed to the static
     * RegularyJobs tasks, and a change to either port or port-enable flag marks the web server for
     * restart. The host service, job rescheduling and server restart are acted on only after the
     * swap.
     */
    public synchronized void setNetworkConfig(final NetworkConfig networkConfig, boolean override) throws Exception {
        if (override) {
            this.networkConfig = networkConfig;
        } else {
            // Range ids are updated before the change list is built, so the persisted changes
            // carry the refreshed ids.
            networkConfig.getIpRanges().updateRangeIds();
            if (syncConfig.isSyncEnabled()) {
                // The incoming object is diffed against the one still held in the field. Doing
                // this after the swap would compare the config with itself.
                ObjectChangesList changes = networkConfig.buildChangesList(this.networkConfig, null);
                AgentManager.getInstance().getStoreHandler(agentId).persistObjectChanges(changes);
            }
            boolean reScheduleRegulary = false;
            boolean restartGui = false;

            // Captured before the swap, because afterwards the field holds the new config and the
            // toggle could no longer be detected.
            boolean wasEnabled = this.networkConfig.isHostapdEnabled();

            // Change detection runs only while a NetworkManager instance exists. Without it the
            // new config is stored, but no task interval, host service or server restart is
            // touched.
            if (NetworkManager.getInstance() != null) {
                // Intervals are compared with equals. A differing system scan interval is written
                // into the static scanDevices task and flags a reschedule of the regular jobs.
                if (!networkConfig.getSystemScanIntervalConfig().equals(this.networkConfig.getSystemScanIntervalConfig())) {
                    reScheduleRegulary = true;
                    RegularyJobs.scanDevices.setTaskIntervalConfig(networkConfig.getSystemScanIntervalConfig());
                }
                if (!networkConfig.getGroupScanIntervalConfig().equals(this.networkConfig.getGroupScanIntervalConfig())) {
                    reScheduleRegulary = true;
                    RegularyJobs.scanGroups.setTaskIntervalConfig(networkConfig.getGroupScanIntervalConfig());
                }

                // Any of these four checks sets restartGui. Moving the server port from 8080 to
                // 8081, with nothing else changed, triggers one restart, and several changes
                // together still lead to just one.
                if (networkConfig.isSecureServerPortEnabled() != this.networkConfig.isSecureServerPortEnabled()) {
                    restartGui = true;
                }
                if (networkConfig.isServerPortEnabled() != this.networkConfig.isServerPortEnabled()) {
                    restartGui = true;
                }
                if (networkConfig.getServerPort() != this.networkConfig.getServerPort()) {
                    restartGui = true;
                }
                if (networkConfig.getSecureServerPort() != this.networkConfig.getSecureServerPort()) {
                    restartGui = true;
                }
            }

            this.networkConfig = networkConfig;

            if (NetworkManager.getInstance() != null && ScheduleManager.getInstance() != null) {
                // The host service is started or stopped only when the enable flag actually
                // flipped, comparing the value captured before the swap with the new one.
                if (wasEnabled != networkConfig.isHostapdEnabled()) {
                    if (networkConfig.isHostapdEnabled()) {
                        NetworkManager.getInstance().startHostService();
                    } else {
                        NetworkManager.getInstance().stopHostService();
                    }
                }

                if (reScheduleRegulary) {
                    // Rescheduling happens only while the regular jobs scheduler is started. When
                    // it isn't, the updated interval stays on the static task object.
                    if (ScheduleManager.getInstance().getRegularyJobs().isStarted()) {
                        ScheduleManager.getInstance().getRegularyJobs().reScheduleTasks();
                    }
                }
                if (restartGui) {
                    // The restart runs on its own single-thread executor, so this locked method
                    // returns at once. The task waits one second before calling restartServer, and
                    // any exception from the sleep or the restart is dropped.
                    Executors.newSingleThreadExecutor().submit(new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                AgentBackendService.getInstance().restartServer();
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Like every one-argument setter here, this takes the non-override path with its diff, side
     * effects and rescheduling.
     */
    public synchronized void setNetworkConfig(final NetworkConfig networkConfig) throws Exception {
        setNetworkConfig(networkConfig, false);
    }

    public synchronized UpdateConfig getUpdateConfig() {
        return updateConfig;
    }

    public synchronized void setUpdateConfig(final UpdateConfig updateConfig) throws Exception {
        setUpdateConfig(updateConfig, false);
    }

    /**
     * Unlike most setters here, this one persists the change list whether or not sync is enabled.
     * The only side effect is a reschedule of the regular jobs when the auto-update flag flips;
     * for example, turning auto-update off while the scheduler is started reschedules once.
     * Interval fields are not compared.
     */
    public synchronized void setUpdateConfig(final UpdateConfig updateConfig, boolean override) throws Exception {
        if (override) {
            this.updateConfig = updateConfig;
        } else {
            ObjectChangesList changes = updateConfig.buildChangesList(this.updateConfig, null);
            AgentManager.getInstance().getStoreHandler(agentId).persistObjectChanges(changes);

            boolean restartUpdateCheck = false;

            if (this.updateConfig.isAutoUpdateEnabled() != updateConfig.isAutoUpdateEnabled()) {
                restartUpdateCheck = true;
            }

            this.updateConfig = updateConfig;

            if (restartUpdateCheck) {
                // Precondition: ScheduleManager.getInstance() returns a manager, because this path
                // makes no null check on it.
                if (ScheduleManager.getInstance().getRegularyJobs().isStarted()) {
                    ScheduleManager.getInstance().getRegularyJobs().reScheduleTasks();
                }
            }
        }
    }

    public synchronized BackupConfig getBackupConfig() {
        return backupConfig;
    }

    public synchronized void setBackupConfig(final BackupConfig backupConfig) throws Exception {
        setBackupConfig(backupConfig, false);
    }

    /**
     * The change list is always persisted, as in setUpdateConfig. A changed backup interval
     * updates the static autoBackup task: its interval comes from getAutoBackupIntervalConfig, and
     * it is enabled only for a non-zero interval. Going from 24 to 0 disables the task, going from
     * 0 to 24 enables it, and either change reschedules a started job scheduler.
     */
    public synchronized void setBackupConfig(final BackupConfig backupConfig, boolean override) throws Exception {
        if (override) {
            this.backupConfig = backupConfig;
        } else {
            ObjectChangesList changes = backupConfig.buildChangesList(this.backupConfig, null);
            AgentManager.getInstance().getStoreHandler(agentId).persistObjectChanges(changes);

            boolean restartAutoBackup = false;

            if (this.backupConfig.getBackupInterval() != backupConfig.getBackupInterval()) {
                restartAutoBackup = true;
                RegularyJobs.autoBackup.setTaskIntervalConfig(backupConfig.getAutoBackupIntervalConfig());
                RegularyJobs.autoBackup.setEnabled(backupConfig.getBackupInterval() != 0);
            }

            this.backupConfig = backupConfig;

            if (restartAutoBackup) {
                if (ScheduleManager.getInstance().getRegularyJobs().isStarted()) {
                    ScheduleManager.getInstance().getRegularyJobs().reScheduleTasks();
                }
            }
        }
    }

    public synchronized NotificationConfig getNotificationConfig() {
        return notificationConfig;
    }

    public synchronized void setNotificationConfig(final NotificationConfig notificationConfig) throws Exception {
        setNotificationConfig(notificationConfig, false);
    }

    /**
     * Persists the diff only when the current sync config has sync enabled. On an agent that is
     * not a server site, each changed interval is copied into its static task. The counter,
     * supplies, contingent and order notification intervals mark the notification scheduler for
     * rescheduling, while the counter clearing and contingent period intervals mark the job
     * scheduler. On a server site nothing is rescheduled and the new object is simply stored.
     */
    public synchronized void setNotificationConfig(final NotificationConfig notificationConfig, boolean override) throws Exception {
        if (override) {
            this.notificationConfig = notificationConfig;
        } else {
            if (syncConfig.isSyncEnabled()) {
                ObjectChangesList changes = notificationConfig.buildChangesList(this.notificationConfig, null);
                AgentManager.getInstance().getStoreHandler(agentId).persistObjectChanges(changes);
            }
            boolean reScheduleRegulary = false;
            boolean reScheduleRegularyJobs = false;

            if (!AgentManager.getInstance().isServerSite()) {
                if (!notificationConfig.getCounterNotificationIntervalConfig().equals(this.notificationConfig.getCounterNotificationIntervalConfig())) {
                    reScheduleRegulary = true;
                    RegularyNotification.notifyCounter.setTaskIntervalConfig(notificationConfig.getCounterNotificationIntervalConfig());
                }
                if (!notificationConfig.getCounterClearingIntervalConfig().equals(this.notificationConfig.getCounterClearingIntervalConfig())) {
                    reScheduleRegularyJobs = true;
                    RegularyJobs.counterClearing.setTaskIntervalConfig(notificationConfig.getCounterClearingIntervalConfig());
                }
                if (!notificationConfig.getContingentPeriodConfig().equals(this.notificationConfig.getContingentPeriodConfig())) {
                    reScheduleRegularyJobs = true;
                    RegularyJobs.contingentClearing.setTaskIntervalConfig(notificationConfig.getContingentPeriodConfig());
                }

                if (!notificationConfig.getSuppliesNotificationIntervalConfig().equals(this.notificationConfig.getSuppliesNotificationIntervalConfig())) {
                    reScheduleRegulary = true;
                    RegularyNotification.notifySuppliesLevel.setTaskIntervalConfig(notificationConfig.getSuppliesNotificationIntervalConfig());
                }
                if (!notificationConfig.getContingentNotificationIntervalConfig().equals(this.notificationConfig.getContingentNotificationIntervalConfig())) {
                    reScheduleRegulary = true;
                    RegularyNotification.notifyContingent.setTaskIntervalConfig(notificationConfig.getContingentNotificationIntervalConfig());
                }
                // One order interval drives two tasks: notifyOrders and notifyChanges both take
                // it, so changing it reconfigures both.
                if (!notificationConfig.getSuppliesOrderIntervalConfig().equals(this.notificationConfig.getSuppliesOrderIntervalConfig())) {
                    reScheduleRegulary = true;
                    RegularyNotification.notifyOrders.setTaskIntervalConfig(notificationConfig.getSuppliesOrderIntervalConfig());
                    RegularyNotification.notifyChanges.setTaskIntervalConfig(notificationConfig.getSuppliesOrderIntervalConfig());
                }
            }

            // Swapped in after all comparisons, since every check above reads the old intervals
            // from the field.
            this.notificationConfig = notificationConfig;

            if (!AgentManager.getInstance().isServerSite()) {
                // The two schedulers are rescheduled independently. A changed supplies interval
                // alone reschedules only RegularyNotification, and a changed counter clearing
                // interval alone reschedules only RegularyJobs.
                if (reScheduleRegulary) {
                    if (ScheduleManager.getInstance().getRegularyNotification().isStarted()) {
                        ScheduleManager.getInstance().getRegularyNotification().reScheduleTasks();
                    }
                }
                if (reScheduleRegularyJobs) {
                    if (ScheduleManager.getInstance().getRegularyJobs().isStarted()) {
                        ScheduleManager.getInstance().getRegularyJobs().reScheduleTasks();
                    }
                }
            }
        }
    }

    public synchronized TrackingConfig getTrackingConfig() {
        return trackingConfig;
    }

    public synchronized void setTrackingConfig(final TrackingConfig trackingConfig) throws Exception {
        setTrackingConfig(trackingConfig, false);
    }

    /**
     * The diff is persisted only when sync is on. With a NetworkManager present, the three
     * tracking intervals are compared and copied into the static DeviceTracking tasks. Separately,
     * toggling colour-level or extended counter tracking makes the device handler re-read its
     * enable flags from the managed device list. Switching extended counters on also loads T
     * counters for managed and unmanaged devices from the store.
     */
    public synchronized void setTrackingConfig(final TrackingConfig trackingConfig, boolean override) throws Exception {
        if (override) {
            this.trackingConfig = trackingConfig;
        } else {
            if (syncConfig.isSyncEnabled()) {
                ObjectChangesList changes = trackingConfig.buildChangesList(this.trackingConfig, null);
                AgentManager.getInstance().getStoreHandler(agentId).persistObjectChanges(changes);
            }
            boolean reSchedule = false;
            if (NetworkManager.getInstance() != null) {
                if (!trackingConfig.getTrackIntervalConfig().equals(this.trackingConfig.getTrackIntervalConfig())) {
                    reSchedule = true;
                    DeviceTracking.trackDeviceCounterAndLevel.setTaskIntervalConfig(trackingConfig.getTrackIntervalConfig());
                }
                if (!trackingConfig.getReTrackIntervalConfig().equals(this.trackingConfig.getReTrackIntervalConfig())) {
                    reSchedule = true;
                    DeviceTracking.reTrackDeviceCounterAndLevel.setTaskIntervalConfig(trackingConfig.getReTrackIntervalConfig());
                }
                if (!trackingConfig.getStatusIntervalConfig().equals(this.trackingConfig.getStatusIntervalConfig())) {
                    reSchedule = true;
                    DeviceTracking.trackDeviceStatus.setTaskIntervalConfig(trackingConfig.getStatusIntervalConfig());
                }
            }
            // These flag updates run before the field is swapped, while this.trackingConfig still
            // holds the old values.
            if (this.trackingConfig.isTrackColorLevelCounters() != trackingConfig.isTrackColorLevelCounters()) {
                AgentManager.getInstance().getDeviceHandler(agentId).colorLevelCounterEnabled =
                        AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().isFetchColorLevelCountersEnabled();
            }
            if (this.trackingConfig.isTrackExtendedCounters() != trackingConfig.isTrackExtendedCounters()) {
                AgentManager.getInstance().getDeviceHandler(agentId).extendedCounterEnabled =
                        AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().isFetchExtendedCountersEnabled();
                // Only the off-to-on transition loads counters. Switching extended counters off
                // just updates the handler flag.
                if (trackingConfig.isTrackExtendedCounters()) {
                    AgentManager.getInstance().getStoreHandler(agentId).loadTCounters(AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices());
                    AgentManager.getInstance().getStoreHandler(agentId).loadTCounters(AgentManager.getInstance().getDeviceHandler(agentId).getUnmanagedDevices());
                }
            }

            this.trackingConfig = trackingConfig;

            // Rescheduling needs both managers present and a started DeviceTracking scheduler.
            // Otherwise a changed interval stays only on the static task.
            if (NetworkManager.getInstance() != null && ScheduleManager.getInstance() != null) {
                if (reSchedule) {
                    if (ScheduleManager.getInstance().getDeviceTracking().isStarted()) {
                        ScheduleManager.getInstance().getDeviceTracking().reScheduleTasks();
                    }
                }
            }
        }
    }

    public synchronized SnmpConfig getSnmpConfig() {
        return snmpConfig;
    }

    public synchronized void setSnmpConfig(final SnmpConfig snmpConfig) throws Exception {
        setSnmpConfig(snmpConfig, false);
    }

    /**
     * The diff is persisted only when sync is on. The trap receiver toggle is detected only with a
     * NetworkManager present, since both the capture of wasEnabled and the check below are guarded
     * by that same condition. A change in calcNLastChanges reloads the toner reach calculation
     * base for managed devices with the new count; going from 5 to 10, for example, reloads it
     * with 10.
     */
    public synchronized void setSnmpConfig(final SnmpConfig snmpConfig, boolean override) throws Exception {
        if (override) {
            this.snmpConfig = snmpConfig;
        } else {
            if (syncConfig.isSyncEnabled()) {
                ObjectChangesList changes = snmpConfig.buildChangesList(this.snmpConfig, null);
                AgentManager.getInstance().getStoreHandler(agentId).persistObjectChanges(changes);
            }

            boolean wasEnabled = false;
            boolean recalcEstimatedReach = false;
            if (NetworkManager.getInstance() != null) {
                wasEnabled = this.snmpConfig.isTrapReceiverEnabled();
            }
            if (this.snmpConfig.getCalcNLastChanges() != snmpConfig.getCalcNLastChanges()) {
                recalcEstimatedReach = true;
            }

            this.snmpConfig = snmpConfig;

            if (NetworkManager.getInstance() != null) {
                if (wasEnabled != snmpConfig.isTrapReceiverEnabled()) {
                    if (snmpConfig.isTrapReceiverEnabled()) {
                        // Start and stop failures are reported and logged but not rethrown, so the
                        // new SNMP config stays in place even when the receiver state did not
                        // follow it.
                        try {
                            NetworkManager.getInstance().startTrapReceiver();
                        } catch (Exception e) {
                            ErrorHandler.handleException(e);
                            LogManager.logger.getLog().severe("Unable to start TrapReceiver. Receiving of status traps is disabled!");
                        }
                    } else {
                        try {
                            NetworkManager.getInstance().stopTrapReceiver();
                        } catch (Exception e) {
                            ErrorHandler.handleException(e);
                            LogManager.logger.getLog().severe("Unable to stop TrapReceiver.");
                        }
                    }
                }
            }
            // Runs after the swap and takes the count from the new config.
            if (recalcEstimatedReach) {
                AgentManager.getInstance().getStoreHandler(agentId).loadTonerReachCalculationBase(AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices(), snmpConfig.getCalcNLastChanges());
            }
        }
    }

    public synchronized EventConfig getEventConfig() {
        return eventConfig;
    }

    public synchronized void setEventConfig(final EventConfig eventConfig) throws Exception {
        setEventConfig(eventConfig, false);
    }

    /**
     * No side effects beyond the optional diff and the swap.
     */
    public synchronized void setEventConfig(final EventConfig eventConfig, boolean override) throws Exception {
        if (override) {
            this.eventConfig = eventConfig;
        } else {
            if (syncConfig.isSyncEnabled()) {
                ObjectChangesList changes = eventConfig.buildChangesList(this.eventConfig, null);
                AgentManager.getInstance().getStoreHandler(agentId).persistObjectChanges(changes);
            }

            this.eventConfig = eventConfig;
        }
    }

    /**
     * Not synchronized, unlike most getters. It returns whatever reference the field holds at the
     * time.
     */
    public SystemConfig getSystemConfig() {
        return systemConfig;
    }

    public synchronized void setSystemConfig(final SystemConfig systemConfig) throws Exception {
        setSystemConfig(systemConfig, false);
    }

    /**
     * The diff is persisted only when sync is on. The new system config is then stored, and
     * nothing is reloaded or rescheduled.
     */
    public synchronized void setSystemConfig(final SystemConfig systemConfig, boolean override) throws Exception {
        if (override) {
            this.systemConfig = systemConfig;
        } else {
            if (syncConfig.isSyncEnabled()) {
                ObjectChangesList changes = systemConfig.buildChangesList(this.systemConfig, null);
                AgentManager.getInstance().getStoreHandler(agentId).persistObjectChanges(changes);
            }

            this.systemConfig = systemConfig;
        }
    }

    public synchronized AgentConfig getAgentConfig() {
        return agentConfig;
    }

    /**
     * Stores the reference only. Nothing reaches disk until saveConfig runs.
     */
    public synchronized void setAgentConfig(final AgentConfig agentConfig) {
        this.agentConfig = agentConfig;
    }

    public synchronized SmtpConfig getSmtpConfig() {
        return smtpConfig;
    }

    public synchronized void setSmtpConfig(final SmtpConfig smtpConfig) throws Exception {
        setSmtpConfig(smtpConfig, false);
    }

    /**
     * The diff is persisted only when sync is on, and nothing is rescheduled.
     */
    public synchronized void setSmtpConfig(final SmtpConfig smtpConfig, boolean override) throws Exception {
        if (override) {
            this.smtpConfig = smtpConfig;
        } else {
            if (syncConfig.isSyncEnabled()) {
                ObjectChangesList changes = smtpConfig.buildChangesList(this.smtpConfig, null);
                AgentManager.getInstance().getStoreHandler(agentId).persistObjectChanges(changes);
            }

            this.smtpConfig = smtpConfig;
        }
    }

    public synchronized DatabaseConfig getDatabaseConfig() {
        return databaseConfig;
    }

    public synchronized void setDatabaseConfig(final DatabaseConfig databaseConfig) throws Exception {
        setDatabaseConfig(databaseConfig, false);
    }

    /**
     * Whatever override says, the field is simply replaced. No diff is persisted and nothing is
     * rescheduled.
     */
    public synchronized void setDatabaseConfig(final DatabaseConfig databaseConfig, boolean override) throws Exception {
        if (override) {
            this.databaseConfig = databaseConfig;
        } else {
            this.databaseConfig = databaseConfig;
        }
        this.databaseConfig = databaseConfig;
    }

    public synchronized MibConfig getMibConfig() {
        return mibConfig;
    }

    /**
     * Plain reference swap with no persistence.
     */
    public synchronized void setMibConfig(final MibConfig mibConfig) {
        this.mibConfig = mibConfig;
    }

    public synchronized TasksRunned getTasksRunned() {
        return tasksRunned;
    }

    public synchronized void setTasksRunned(final TasksRunned tasksRunned) {
        this.tasksRunned = tasksRunned;
    }

    public synchronized SyncConfig getSyncConfig() {
        return syncConfig;
    }

    public synchronized void setSyncConfig(final SyncConfig syncConfig) throws Exception {
        setSyncConfig(syncConfig, false);
    }

    /**
     * The sync-enabled check here reads the incoming config, not the current one. Turning sync on
     * persists the change list that enables it, while turning it off persists nothing. With a
     * NetworkManager present, a change of the bidirectional flag, sync mode or mail queue interval
     * reconfigures the mailInQueue task from the new values. A change of the sync interval or its
     * enable flag reconfigures upstreamPush. After the swap, log sync is started if needed, then
     * the affected schedulers are rescheduled.
     */
    public synchronized void setSyncConfig(final SyncConfig syncConfig, boolean override) throws Exception {
        if (override) {
            this.syncConfig = syncConfig;
        } else {
            if (syncConfig.isSyncEnabled()) {
                ObjectChangesList changes = syncConfig.buildChangesList(this.syncConfig, null);
                AgentManager.getInstance().getStoreHandler(agentId).persistObjectChanges(changes);
            }

            boolean reScheduleMailQueue = false;
            boolean reScheduleUpStreamPush = false;

            if (NetworkManager.getInstance() != null) {
                // Flipping bidi or switching mode forces the mail queue branch below even when its
                // interval is unchanged, because the task's enabled state depends on both values.
                if (syncConfig.isSyncBidiEnabled() != this.syncConfig.isSyncBidiEnabled() ||
                        syncConfig.getSyncMode() != this.syncConfig.getSyncMode()) {
                    reScheduleMailQueue = true;
                }
                if (!syncConfig.getMailQueueIntervalConfig().equals(this.syncConfig.getMailQueueIntervalConfig()) ||
                        reScheduleMailQueue) {
                    reScheduleMailQueue = true;
                    NotificationQueueHandler.mailInQueue.setTaskIntervalConfig(syncConfig.getMailQueueIntervalConfig());
                    // The task runs only for bidirectional sync in e-mail mode. For example, bidi
                    // on with any other mode leaves it disabled.
                    NotificationQueueHandler.mailInQueue.setEnabled(syncConfig.isSyncBidiEnabled() && syncConfig.getSyncMode() == SyncModes.eMail.getValue());
                }

                if (!syncConfig.getSyncIntervalConfig().equals(this.syncConfig.getSyncIntervalConfig()) ||
                        syncConfig.isSyncIntervalEnabled() != this.syncConfig.isSyncIntervalEnabled()) {
                    reScheduleUpStreamPush = true;
                    RegularyJobs.upstreamPush.setTaskIntervalConfig(syncConfig.getSyncIntervalConfig());
                    // upstreamPush is enabled exactly when interval sync is enabled in the new
                    // config.
                    RegularyJobs.upstreamPush.setEnabled(syncConfig.isSyncIntervalEnabled());
                }
            }

            this.syncConfig = syncConfig;
            if (NetworkManager.getInstance() != null && ScheduleManager.getInstance() != null) {
                // Log sync is initialised at most once here: only when sync is on and no log sync
                // object exists yet.
                if (syncConfig.isSyncEnabled() && LogManager.logger.getLogSync() == null) {
                    LogManager.logger.initLogSync();
                }
                if (reScheduleMailQueue) {
                    if (ScheduleManager.getInstance().getNotificationQueue().isStarted()) {
                        ScheduleManager.getInstance().getNotificationQueue().reScheduleTasks();
                    }
                }
                if (reScheduleUpStreamPush) {
                    if (ScheduleManager.getInstance().getRegularyJobs().isStarted()) {
                        ScheduleManager.getInstance().getRegularyJobs().reScheduleTasks();
                    }
                }
            }
        }
    }

    public PreferredBrands getPreferredBrands() {
        return preferredBrands;
    }

    public synchronized void setPreferredBrands(final PreferredBrands preferredBrands) {
        this.preferredBrands = preferredBrands;
    }

    /**
     * Writes the system, agent, network, database, MIB, SNMP, SMTP, tracking, notification, task,
     * sync, update, backup and preferred brand configs to the config path, passing updateTimestamp
     * to each. The agent and SMTP configs take their arguments in their own order. The method
     * takes no lock, so it writes whatever objects the fields hold while it runs. All of them must
     * exist, which means init has run.
     */
    public void saveConfig(boolean updateTimestamp) throws Exception {
        String path = systemConfig.getConfigPath();
        systemConfig.save(path, updateTimestamp, false);
        agentConfig.save(path, true, updateTimestamp, false);
        networkConfig.save(path, updateTimestamp, true);
        databaseConfig.save(path, updateTimestamp, false);
        mibConfig.save(path, updateTimestamp, false);
        snmpConfig.save(path, updateTimestamp, true);
        smtpConfig.save(path, true, updateTimestamp);
        trackingConfig.save(path, updateTimestamp, false);
        notificationConfig.save(path, updateTimestamp, false);
        tasksRunned.save(path, updateTimestamp, true);
        syncConfig.save(path, updateTimestamp, false);
        updateConfig.save(path, updateTimestamp, false);
        backupConfig.save(path, updateTimestamp, false);
        preferredBrands.save(path, updateTimestamp, false);
    }

    /**
     * Loads each config from the config path in a fixed order. Whenever a load returns false, the
     * object's current values are written back so the file exists next time. Any exception outside
     * the inner fallbacks is reported and rethrown as LoggedException, and the configs not yet
     * reached keep whatever they held before.
     */
    public void loadConfig() throws Exception {
        try {
            String path = systemConfig.getConfigPath();
            PathUtils.createDirectory(path);

            if (!systemConfig.load(path)) {
                systemConfig.save(path, true, false);
            }
            if (!agentConfig.load(path, true)) {
                agentConfig.save(path, true, true, false);
            }
            // The handler id is replaced by the agent config's id here, even if a different one
            // was given to the factory.
            agentId = agentConfig.getAgentId();
            // Task and network configs get a second chance: if loading throws, a backup copy is
            // tried and, when it loads, saved over the main file. If the backup also fails, the
            // error is dropped, the object keeps its current values and loading continues.
            try {
                if (!tasksRunned.load(path)) {
                    tasksRunned.save(path, true, false);
                }
            } catch (Exception e) {
                AgentErrorHandler.handleException(e);
                try {
                    if (tasksRunned.loadBak(path)) {
                        tasksRunned.save(path, true, false);
                    }
                } catch (Exception e1) {
                }
            }
            try {
                if (!networkConfig.load(path)) {
                    networkConfig.save(path, true, false);
                }
            } catch (Exception e) {
                AgentErrorHandler.handleException(e);
                try {
                    if (networkConfig.loadBak(path)) {
                        networkConfig.save(path, true, false);
                    }
                } catch (Exception e1) {
                }
            }

            // Runs after the task config load, so the loaded object carries the agent config's id
            // rather than whatever was stored with it.
            tasksRunned.setAgentId(agentConfig.getAgentId());

            if (!databaseConfig.load(path)) {
                databaseConfig.save(path, true, false);
            }
            if (!mibConfig.load(path)) {
                mibConfig.save(path, true, false);
            }
            if (!snmpConfig.load(path)) {
                snmpConfig.save(path, true, true);
            }
            if (!smtpConfig.load(path, true)) {
                smtpConfig.save(path, true, true);
            }
            if (!trackingConfig.load(path)) {
                trackingConfig.save(path, true, false);
            }
            if (!notificationConfig.load(path)) {
                notificationConfig.save(path, true, false);
            }
            // Runs after the load on every call, so an updateConfig result of true triggers a save
            // even when the file was read successfully.
            if (notificationConfig.updateConfig()) {
                notificationConfig.save(path, true, false);
            }
            if (!syncConfig.load(path)) {
                syncConfig.save(path, true, false);
            }
            if (!updateConfig.load(path)) {
                updateConfig.save(path, true, false);
            }
            if (!backupConfig.load(path)) {
                backupConfig.save(path, true, false);
            }
            if (!preferredBrands.load(path)) {
                preferredBrands.save(path, true, false);
            }
            if (!eventConfig.load(path)) {
                eventConfig.save(path, true, false);
            }

            // Store configs are built only after all files are read, from the system config and
            // the agent schema name. A true result is persisted into the database config file.
            if (databaseConfig.buildStoreConfigs(systemConfig, Branding.agentSchemaName)) {
                databaseConfig.save(path, true, false);
            }
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }

    /**
     * Same load order as loadConfig, but read-only. Return values are ignored, nothing is written
     * when a file is absent, and there is no backup fallback for the task or network configs.
     * updateConfig changes only the in-memory object, and store configs are not rebuilt. Any
     * exception is reported and rethrown as LoggedException.
     */
    public void loadConfigNoSave() throws Exception {
        try {
            String path = systemConfig.getConfigPath();
            PathUtils.createDirectory(path);

            systemConfig.load(path);
            agentConfig.load(path, true);
            agentId = agentConfig.getAgentId();
            tasksRunned.load(path);
            networkConfig.load(path);
            databaseConfig.load(path);
            mibConfig.load(path);
            snmpConfig.load(path);
            smtpConfig.load(path, true);
            trackingConfig.load(path);
            notificationConfig.load(path);
            notificationConfig.updateConfig();
            syncConfig.load(path);
            updateConfig.load(path);
            backupConfig.load(path);
            preferredBrands.load(path);
            eventConfig.load(path);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }

    public String getConfigPath() {
        return systemConfig.getConfigPath();
    }

    /**
     * Stages the selected configs in a fresh temp directory below tempPath, zips it into an
     * archive beside that directory, removes the staging copy and returns the archive path. The
     * version file and the client are written every time, and every other part depends on its
     * flag. Templates, alert sets and filter sets go into the customtpls, alertsets and
     * alertfilters subfolders that loadConfigExport and loadDataExport look for.
     */
    public String createConfigExport(String tempPath, boolean includeSnmp, boolean includeTracking, boolean includeNotification, boolean includeSync,
                                     boolean includeUpdate, boolean includeRecipients, boolean includeTemplates, boolean includeAlertsets,
                                     boolean includeFiltersets, boolean includeBackup, boolean includeSmtp, boolean includeUserLogins,
                                     boolean includePreferredBrands, boolean includeScanConfig, boolean includeEvents) throws Exception {
        ContactHandler contactHandler = AgentManager.getInstance().getContactHandler(agentId);

        String exportDir = Files.createTempDirectory(Paths.get(tempPath), "cfgExport").toAbsolutePath().toString();
        // The archive name joins the brand short name and a short timestamp with a .scp extension,
        // giving tempPath/<shortName>_<timestamp>.scp.
        String archive = tempPath + "/" + Branding.agentShortName + "_" + StringUtils.FormatDateTimeShort(new Date()) + ".scp";

        ConfigVersion version = new ConfigVersion();
        // Written first so that loadConfigExport can check the set's version before importing
        // anything.
        version.save(exportDir, false, false);

        contactHandler.getClient().save(exportDir);
        if (includeUserLogins) {
            // User logins travel in the customer file. The client file is saved regardless of
            // includeUserLogins.
            contactHandler.getCustomer().save(exportDir);
        }
        if (includeSnmp) {
            snmpConfig.save(exportDir, false, false);
        }
        if (includeSmtp) {
            smtpConfig.save(exportDir, true, false);
        }
        if (includeTracking) {
            trackingConfig.save(exportDir, false, false);
        }
        if (includeNotification) {
            notificationConfig.save(exportDir, false, false);
        }
        if (includeSync) {
            syncConfig.save(exportDir, false, false);
        }
        if (includeUpdate) {
            updateConfig.save(exportDir, false, false);
        }
        if (includeScanConfig) {
            networkConfig.save(exportDir, false, false);
        }
        if (includePreferredBrands) {
            preferredBrands.save(exportDir, false, false);
        }
        if (includeEvents) {
            eventConfig.save(exportDir, false, false);
        }
        if (includeBackup) {
            String unc = backupConfig.getBackupUncPath();
            // A backup UNC path beginning with file:, in any letter case, is blanked for the
            // exported copy only and restored on the live object right after the save. For
            // example, FILE:/backup is left out of the archive but kept locally. The import side
            // fills a blank path from a default.
            if (unc.toLowerCase().startsWith("file:")) {
                backupConfig.setBackupUncPath(null);
            }
            backupConfig.save(exportDir, false, false);
            backupConfig.setBackupUncPath(unc);
        }
        if (includeRecipients) {
            RecipientList recipientList = contactHandler.getRecipients();
            recipientList.save(exportDir);
            RecipientGroupList recipientGroupList = contactHandler.getRecipientGroups();
            recipientGroupList.save(exportDir);
        }
        if (includeTemplates) {
            FileUtils.copy(systemConfig.getCustomTplPath(), exportDir + "/customtpls", false);
        }
        if (includeAlertsets) {
            FileUtils.copy(systemConfig.getAlertSetsPath(), exportDir + "/alertsets", false);
        }
        if (includeFiltersets) {
            FileUtils.copy(systemConfig.getAlertFilterPath(), exportDir + "/alertfilters", false);
        }

        // The staging folder is deleted only after zipping returns normally. If zipping throws,
        // the folder stays in tempPath.
        ZipUtils.zipDir(archive, exportDir);
        PathUtils.delete(exportDir, true);
        return archive;
    }

    /**
     * Unpacks the branding archive into the branding directory, where it stays for
     * restoreBrandingSet. Each part it contains is copied to a fixed place under lib and gui,
     * relative to the working directory. The old short name is read before branding is reloaded,
     * so SNMP setting names, the SMTP sender and the sync mail subject that contain it can be
     * rewritten. With old name ABC and new name XYZ, "ABC Alerts" becomes "XYZ Alerts". The edited
     * configs are then saved and the archive deleted.
     */
    public void loadBrandingSet(String tempPath, String archive) throws Exception {
        String exportDir = systemConfig.getBrandingPath();
        PathUtils.createDirectory(exportDir);
        ZipUtils.unzipArchive(archive, exportDir, false);
        String oldShortName = Branding.agentShortName;
        if (Files.exists(Paths.get(exportDir + "/brand.nfo", ""), LinkOption.NOFOLLOW_LINKS)) {
            FileUtils.copy(exportDir + "/brand.nfo", "lib/brand.nfo", false);
        }
        if (Files.exists(Paths.get(exportDir + "/brand.js", ""), LinkOption.NOFOLLOW_LINKS)) {
            FileUtils.copy(exportDir + "/brand.js", "gui/desktop/resources/brand.js", false);
            FileUtils.copy(exportDir + "/brand.js", "gui/login/resources/brand.js", false);
        }
        if (Files.exists(Paths.get(exportDir + "/agent/desktop/images", ""), LinkOption.NOFOLLOW_LINKS)) {
            FileUtils.copy(exportDir + "/agent/desktop/images", "gui/desktop/resources/images", false);
        }
        if (Files.exists(Paths.get(exportDir + "/agent/desktop/locale", ""), LinkOption.NOFOLLOW_LINKS)) {
            FileUtils.copy(exportDir + "/agent/desktop/locale", "gui/desktop/resources/locale", false);
        }
        if (Files.exists(Paths.get(exportDir + "/agent/login/images", ""), LinkOption.NOFOLLOW_LINKS)) {
            FileUtils.copy(exportDir + "/agent/login/images", "gui/login/resources/images", false);
        }
        if (Files.exists(Paths.get(exportDir + "/agent/login/locale", ""), LinkOption.NOFOLLOW_LINKS)) {
            FileUtils.copy(exportDir + "/agent/login/locale", "gui/login/resources/locale", false);
        }
        // Reloaded after the files are copied and before the renames below, which take the new
        // Branding.agentShortName.
        Branding.reloadBranding();
        for (SnmpSetting s : snmpConfig.snmpSettings) {
            // Each SNMP setting name is checked separately, and every occurrence of the old name
            // in it is replaced.
            if (s.getConfigName().contains(oldShortName)) {
                s.setConfigName(s.getConfigName().replace(oldShortName, Branding.agentShortName));
            }
        }
        if (smtpConfig.getSenderAddress().contains(oldShortName)) {
            smtpConfig.setSenderAddress(smtpConfig.getSenderAddress().replace(oldShortName, Branding.agentShortName));
        }
        if (syncConfig.getSyncMailSubject().contains(oldShortName)) {
            syncConfig.setSyncMailSubject(syncConfig.getSyncMailSubject().replace(oldShortName, Branding.agentShortName));
        }

        // Only these four configs are written. The notification config is saved with them even
        // though nothing above changes it.
        String path = systemConfig.getConfigPath();
        snmpConfig.save(path, true, true);
        notificationConfig.save(path, true, false);
        smtpConfig.save(path, true, true);
        syncConfig.save(path, true, false);
        PathUtils.delete(archive, false);
    }

    /**
     * Re-applies a branding set kept in the branding directory and does nothing when no brand.nfo
     * is there. It copies the same parts to the same places as loadBrandingSet, but with true as
     * the copy flag, then reloads branding. SNMP, SMTP and sync names are not rewritten here.
     */
    public void restoreBrandingSet() throws Exception {
        String exportDir = systemConfig.getBrandingPath();
        if (!FileUtils.exists(exportDir + "/brand.nfo")) {
            return;
        }
        if (Files.exists(Paths.get(exportDir + "/brand.nfo", ""), LinkOption.NOFOLLOW_LINKS)) {
            FileUtils.copy(exportDir + "/brand.nfo", "lib/brand.nfo", true);
        }
        if (Files.exists(Paths.get(exportDir + "/brand.js", ""), LinkOption.NOFOLLOW_LINKS)) {
            FileUtils.copy(exportDir + "/brand.js", "gui/desktop/resources/brand.js", true);
            FileUtils.copy(exportDir + "/brand.js", "gui/login/resources/brand.js", true);
        }
        if (Files.exists(Paths.get(exportDir + "/agent/desktop/images", ""), LinkOption.NOFOLLOW_LINKS)) {
            FileUtils.copy(exportDir + "/agent/desktop/images", "gui/desktop/resources/images", true);
        }
        if (Files.exists(Paths.get(exportDir + "/agent/desktop/locale", ""), LinkOption.NOFOLLOW_LINKS)) {
            FileUtils.copy(exportDir + "/agent/desktop/locale", "gui/desktop/resources/locale", true);
        }
        if (Files.exists(Paths.get(exportDir + "/agent/login/images", ""), LinkOption.NOFOLLOW_LINKS)) {
            FileUtils.copy(exportDir + "/agent/login/images", "gui/login/resources/images", true);
        }
        if (Files.exists(Paths.get(exportDir + "/agent/login/locale", ""), LinkOption.NOFOLLOW_LINKS)) {
            FileUtils.copy(exportDir + "/agent/login/locale", "gui/login/resources/locale", true);
        }
        Branding.reloadBranding();
    }

    public void restoreCustomTpls() throws IOException {
        restoreCustomTpls(null);
    }

    /**
     * Copies custom templates into the template tree, recursing into subfolders; a null or empty
     * startPath means the custom template root. Each kept file's target is its absolute path with
     * the custom template path replaced by the template path. With roots /data/custom and
     * /data/tpl, /data/custom/a/r.html goes to /data/tpl/a/r.html. The custom root must therefore
     * appear in the absolute path in the same form.
     */
    public void restoreCustomTpls(String startPath) throws IOException {
        if (StringUtils.isNullOrEmpty(startPath)) {
            startPath = systemConfig.getCustomTplPath();
        }
        File folder = new File(startPath);
        // Directories are always accepted so the recursion can descend into them. Files pass only
        // with an xml, xls or html extension, so an xlsx or css file is skipped.
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isDirectory()) {
                    return true;
                }
                if (pathname.isFile() && PathUtils.getFileExtension(pathname).equals("xml")) {
                    return true;
                }
                if (pathname.isFile() && PathUtils.getFileExtension(pathname).equals("xls")) {
                    return true;
                }
                if (pathname.isFile() && PathUtils.getFileExtension(pathname).equals("html")) {
                    return true;
                }
                return false;
            }
        };

        for (File path : folder.listFiles(filter)) {
            if (path.isFile()) {
                FileUtils.copy(path.getAbsolutePath(), path.getAbsolutePath().replace(systemConfig.getCustomTplPath(), systemConfig.getTemplatePath()), true);
            }
            if (path.isDirectory()) {
                restoreCustomTpls(path.getAbsolutePath());
            }
        }
    }

    /**
     * Unpacks a configuration set into a temp folder and rejects it when its version file is
     * missing or its version is below 1. It returns a localized notice when the set is older than
     * the current version, and otherwise an empty response. The tracking, notification, event,
     * sync, update and backup configs are saved to the config path and then applied through their
     * setters, so change lists and rescheduling happen as for an edit. Afterwards the archive and
     * staging folder are removed and follow-up steps run.
     */
    public String loadConfigExport(String tempPath, String archive, boolean includeClient, boolean includeSnmp, boolean includeTracking,
                                   boolean includeNotification, boolean includeSync, boolean includeUpdate, boolean includeRecipients,
                                   boolean includeSupplierRecipients, boolean includeTemplates, boolean includeAlertsets, boolean includeFiltersets,
                                   boolean includeBackup, boolean includeSmtp, boolean includeUserLogins, boolean includePreferredBrands,
                                   boolean includeScanConfig, boolean includeEvents) throws Exception {
        String response = "";
        ContactHandler contactHandler = AgentManager.getInstance().getContactHandler(agentId);

        String exportDir = Files.createTempDirectory(Paths.get(tempPath), "cfgExport").toAbsolutePath().toString();

        ZipUtils.unzipArchive(archive, exportDir, false);

        ConfigVersion version = new ConfigVersion();
        if (!version.load(exportDir)) {
            throw new Exception(ThreadLocalizer.getRestLocalizer().incompatibleConfigSetVersion);
        } else {
            // A set with version 0 throws. With version 1 and actualVersion 3, the import proceeds
            // and the old-version notice is returned. With version 3 the response stays empty.
            if (version.getVersion() < 1) {
                throw new Exception(ThreadLocalizer.getRestLocalizer().incompatibleConfigSetVersion);
            } else if (version.getVersion() < version.actualVersion()) {
                response = ThreadLocalizer.getRestLocalizer().oldConfigSetVersion;
            }
        }

        if (includeClient) {
            Client client = new Client();
            if (client.load(exportDir)) {
                // A client whose contact id is "1" is remapped to a 32-character id of ones before
                // import, and so are the contact and user ids "1" of its logins. Clients with any
                // other id are imported unchanged.
                if (client.contactId.equals("1")) {
                    client.contactId = "11111111111111111111111111111111";
                    for (UserLogin login : client.logins) {
                        if (login.contactId.equals("1")) {
                            login.contactId = "11111111111111111111111111111111";
                        }
                        if (login.userId.equals("1")) {
                            login.userId = "11111111111111111111111111111111";
                        }
                    }
                }
                contactHandler.importClient(client);
            }
        }
        if (includeUserLogins) {
            Customer customer = new Customer();
            if (customer.load(exportDir)) {
                contactHandler.importUserLogins(customer.logins);
            }
        }
        if (includeSnmp) {
            // SNMP is loaded directly into the live object rather than a new one, and is only
            // saved. No setter runs, so the trap receiver and reach calculation are not updated
            // here.
            if (snmpConfig.load(exportDir)) {
                snmpConfig.save(systemConfig.getConfigPath(), true, true);
            }
        }
        // If the SMTP load with true, or its save, throws, the load is retried with false and the
        // result saved. An exception from that retry propagates.
        try {
            if (includeSmtp) {
                if (smtpConfig.load(exportDir, true)) {
                    smtpConfig.save(systemConfig.getConfigPath(), true, true);
                }
            }
        } catch (Exception e) {
            if (smtpConfig.load(exportDir, false)) {
                smtpConfig.save(systemConfig.getConfigPath(), true, true);
            }
        }

        if (includeTracking) {
            // Loaded into a fresh object, so a failed load leaves the current config untouched.
            // The save comes before the setter, which compares the new object with the current
            // config to persist the diff and reschedule.
            TrackingConfig newTrackingConfig = new TrackingConfig();
            if (newTrackingConfig.load(exportDir)) {
                newTrackingConfig.save(systemConfig.getConfigPath(), true, false);
                setTrackingConfig(newTrackingConfig);
            }
        }
        if (includeNotification) {
            NotificationConfig newNotificationConfig = new NotificationConfig();
            if (newNotificationConfig.load(exportDir)) {
                newNotificationConfig.save(systemConfig.getConfigPath(), true, false);
                setNotificationConfig(newNotificationConfig);
            }
        }
        if (includeEvents) {
            EventConfig newEventConfig = new EventConfig();
            if (newEventConfig.load(exportDir)) {
                newEventConfig.save(systemConfig.getConfigPath(), true, false);
                setEventConfig(newEventConfig);
            }
        }
        if (includeSync) {
            SyncConfig newSyncConfig = new SyncConfig();
            if (newSyncConfig.load(exportDir)) {
                newSyncConfig.save(systemConfig.getConfigPath(), true, false);
                setSyncConfig(newSyncConfig);
            }
        }
        if (includePreferredBrands) {
            PreferredBrands newPreferredBrands = new PreferredBrands();
            if (newPreferredBrands.load(exportDir)) {
                newPreferredBrands.save(systemConfig.getConfigPath(), true, false);
                // setPreferredBrands only swaps the reference, so no change list is stored for
                // preferred brands.
                setPreferredBrands(newPreferredBrands);
            }
        }
        if (includeUpdate) {
            UpdateConfig newUpdateConfig = new UpdateConfig();
            if (newUpdateConfig.load(exportDir)) {
                newUpdateConfig.save(systemConfig.getConfigPath(), true, false);
                setUpdateConfig(newUpdateConfig);
            }
        }
        // Only five scan settings are copied onto the current network config, which is then saved;
        // its IP ranges, ports and other settings stay as they are. No setter runs, so a changed
        // system scan interval is not pushed to the scanDevices task here.
        if (includeScanConfig) {
            NetworkConfig newNetworkConfig = new NetworkConfig();
            if (newNetworkConfig.load(exportDir)) {
                NetworkConfig cfg = getNetworkConfig();
                cfg.setIncludeGroupRanges(newNetworkConfig.isIncludeGroupRanges());
                cfg.setNotifyNewDevices(newNetworkConfig.isNotifyNewDevices());
                cfg.setSystemScanIntervalConfig(newNetworkConfig.getSystemScanIntervalConfig());
                cfg.setAutoScan(newNetworkConfig.isAutoScan());
                cfg.setAutoScanLocalAgent(newNetworkConfig.isAutoScanLocalAgent());
                cfg.save(systemConfig.getConfigPath(), true, false);
            }
        }
        if (includeBackup) {
            // The fallback UNC path is the default of a newly built backup config, read before the
            // load overwrites it, not the path currently in use. It fills in when the imported
            // path is null or empty, as it is after the export blanked a file: path.
            BackupConfig newBackupConfig = new BackupConfig(systemConfig);
            String unc = newBackupConfig.getBackupUncPath();
            if (newBackupConfig.load(exportDir)) {
                if (StringUtils.isNullOrEmpty(newBackupConfig.getBackupUncPath())) {
                    newBackupConfig.setBackupUncPath(unc);
                }
                newBackupConfig.save(systemConfig.getConfigPath(), true, false);
                setBackupConfig(newBackupConfig);
            }
        }
        if (includeTemplates) {
            // Imported templates go to both the custom template folder and the template folder.
            if (Files.exists(Paths.get(exportDir + "/customtpls", ""), LinkOption.NOFOLLOW_LINKS)) {
                FileUtils.copy(exportDir + "/customtpls", systemConfig.getCustomTplPath(), false);
                FileUtils.copy(exportDir + "/customtpls", systemConfig.getTemplatePath(), false);
            }
        }
        if (includeAlertsets) {
            if (Files.exists(Paths.get(exportDir + "/alertsets", ""), LinkOption.NOFOLLOW_LINKS)) {
                FileUtils.copy(exportDir + "/alertsets", systemConfig.getAlertSetsPath(), false);
                // Alert sets, and below them filter sets, are reloaded for this agent after their
                // files are copied, so the alert handler holds the imported definitions.
                AgentManager.getInstance().getAlertHandler(agentId).load(agentId);
            }
        }
        if (includeFiltersets) {
            if (Files.exists(Paths.get(exportDir + "/alertfilters", ""), LinkOption.NOFOLLOW_LINKS)) {
                FileUtils.copy(exportDir + "/alertfilters", systemConfig.getAlertFilterPath(), false);
                AgentManager.getInstance().getAlertHandler(agentId).alertFilterSets.load(agentId);
            }
        }
        // A full recipient import takes precedence. The supplier variant runs only when full
        // recipients are not selected; it loads groups first and passes them along with the
        // recipients.
        if (includeRecipients) {
            RecipientList recipientList = new RecipientList();
            if (recipientList.load(exportDir)) {
                contactHandler.importRecipients(recipientList);
            }
            RecipientGroupList recipientGroupList = new RecipientGroupList();
            if (recipientGroupList.load(exportDir)) {
                contactHandler.importRecipientGroups(recipientGroupList);
            }
        } else {
            if (includeSupplierRecipients) {
                RecipientGroupList recipientGroupList = new RecipientGroupList();
                if (recipientGroupList.load(exportDir)) {
                    contactHandler.importRecipientGroupsSupplier(recipientGroupList);
                }
                RecipientList recipientList = new RecipientList();
                if (recipientList.load(exportDir)) {
                    contactHandler.importRecipientsSupplier(recipientList, recipientGroupList);
                }
            }
        }
        PathUtils.delete(archive, false);
        PathUtils.delete(exportDir, true);
        // These steps run for every import whatever the flags. Store ids are refreshed, and custom
        // templates are copied over the templates again. Alert sets and filters are then passed
        // through AlertSetFixes with any error ignored, and the disk is flushed.
        AgentManager.getInstance().getStoreHandler(agentId).refreshStoreIds();
        restoreCustomTpls();
        try {
            AlertSetFixes.fixAlertSets(AgentManager.getInstance().getAlertHandler(agentId), AgentManager.getInstance().getConfigHandler(agentId));
            AlertSetFixes.buildAlertFilters(AgentManager.getInstance().getAlertHandler(agentId), AgentManager.getInstance().getConfigHandler(agentId));
        } catch (Exception e) {
        }
        RuntimeUtils.getInstance().flushDisk();
        return response;
    }

    /**
     * Imports every part: all seventeen flags are true, so full recipients are chosen and the
     * supplier variant does not run.
     */
    public String loadConfigExport(String tempPath, String archive) throws Exception {
        return loadConfigExport(tempPath, archive, true, true, true, true, true, true, true, true,
                true, true, true, true, true, true, true, true, true);
    }

    /**
     * Replaces the agent's data and configuration with a data export. The scheduler is stopped and
     * both task locks are taken first; the locks are released in finally, and the scheduler is not
     * restarted here. The archive is unpacked into a temp folder and its store is copied over a
     * cleared target store. Alert sets, filters, templates, notification files and the config
     * folder are copied in, and then all configs are re-created and reloaded.
     */
    public void loadDataExport(String tempPath, String archive) throws Exception {
        try {
            ScheduleManager.getInstance().stop(true);
            LockManager.getInstance().getUpstreamTaskLock();
            LockManager.getInstance().getDownstreamTaskLock();

            String exportDir = Files.createTempDirectory(Paths.get(tempPath), "dataExport").toAbsolutePath().toString();
            ZipUtils.unzipArchive(archive, exportDir, true);

            // The handlers are looked up by ConfigManager's current agent id, not by this
            // handler's agentId.
            AgentHandlersCollection agentHandler = AgentManager.getInstance().getAgentHandlerHolder(ConfigManager.currentConfig.agentId);

            DatabaseConfig targetDbConfig = null;

            // When the export carries its own database config, its embedded stores are pointed at
            // this installation's DDL, database and log paths. The file is rewritten inside the
            // export, so the config folder copied later brings the local paths along.
            if (Files.exists(Paths.get(exportDir + "/config/databaseConfig.xml", ""), LinkOption.NOFOLLOW_LINKS)) {
                targetDbConfig = new DatabaseConfig(systemConfig, Branding.agentSchemaName);
                targetDbConfig.load(exportDir + "/config");

                for (DataStoreConfig dConfig : targetDbConfig.getStoreConfigs()) {
                    if (dConfig.isEmbedded()) {
                        dConfig.ddlPath = systemConfig.getDdlPath();
                        dConfig.path = systemConfig.getEmbeddedDbPath();
                        dConfig.logPath = systemConfig.getLogFilesPath();
                    }
                }

                targetDbConfig.save(exportDir + "/config", true, false);
            }

            // The source store reads the export folder, using the catalog of the current store
            // config with local DDL and log paths.
            DatabaseConfig databaseConfig = new DatabaseConfig(agentHandler.configHandler.getDatabaseConfig().getStoreConfig().catalog, exportDir, systemConfig.getDdlPath(), systemConfig.getLogFilesPath());
            AgentStore sourceStore = new AgentStore(databaseConfig.getStoreConfig(), agentId);

            sourceStore.openDatabase();

            AgentStore targetStore = null;
            // Without an exported database config, the data goes into the live store of the
            // current handler, which is left open afterwards.
            if (targetDbConfig != null) {
                targetStore = new AgentStore(targetDbConfig.getStoreConfig(), agentId);

                targetStore.openDatabase();
            } else {
                targetStore = agentHandler.getStoreHandler().getStore();
            }

            // Clearing comes before copying, so the target ends up holding only the exported data.
            StoreHandler.clearStore(targetStore, null);
            StoreHandler.copyStore(sourceStore, targetStore, null);
            // The source store is closed here, and a target store opened above is closed too.
            sourceStore.closeDatabase();
            if (targetDbConfig != null) {
                targetStore.closeDatabase();
            }

            if (Files.exists(Paths.get(exportDir + "/alertsets", ""), LinkOption.NOFOLLOW_LINKS)) {
                FileUtils.copy(exportDir + "/alertsets", systemConfig.getAlertSetsPath(), false);
            }
            if (Files.exists(Paths.get(exportDir + "/alertfilters", ""), LinkOption.NOFOLLOW_LINKS)) {
                FileUtils.copy(exportDir + "/alertfilters", systemConfig.getAlertFilterPath(), false);
            }
            if (Files.exists(Paths.get(exportDir + "/customtpls", ""), LinkOption.NOFOLLOW_LINKS)) {
                FileUtils.copy(exportDir + "/customtpls", systemConfig.getCustomTplPath(), false);
                FileUtils.copy(exportDir + "/customtpls", systemConfig.getTemplatePath(), false);
            }
            if (Files.exists(Paths.get(exportDir + "/notifications", ""), LinkOption.NOFOLLOW_LINKS)) {
                if (Files.exists(Paths.get(exportDir + "/notifications/tickets", ""), LinkOption.NOFOLLOW_LINKS)) {
                    FileUtils.copy(exportDir + "/notifications/tickets", systemConfig.getTicketPath(), false);
                }
            }
            // systemConfig.xml is removed from the export before the copy, so the local system
            // config file survives it.
            if (Files.exists(Paths.get(exportDir + "/config", ""), LinkOption.NOFOLLOW_LINKS)) {
                if (Files.exists(Paths.get(exportDir + "/config/systemConfig.xml", ""), LinkOption.NOFOLLOW_LINKS)) {
                    FileUtils.delete(exportDir + "/config/systemConfig.xml");
                }

                FileUtils.copy(exportDir + "/config", systemConfig.getConfigPath(), false);

                // init discards the current config objects and loadConfig reads the copied files
                // into new ones. Any references still held to the old objects no longer belong to
                // the handler.
                init();
                loadConfig();

                // The MAC address loaded from the imported agent config is replaced before the
                // agent config is written back.
                agentConfig.setMacAddress("");
                agentConfig.save(systemConfig.getConfigPath(), true, true, false);
            }
            PathUtils.delete(archive, false);
            PathUtils.delete(exportDir, true);
        } finally {
            LockManager.getInstance().upstreamTaskLock.unlock();
            LockManager.getInstance().downstreamTaskLock.unlock();
        }
    }

    /**
     * Reads start and end address pairs from an uploaded file into IP ranges, using a column
     * definition from the template folder. Files ending in xlsx use the XLS reader and any other
     * extension the CSV reader. A header that does not match the definition aborts with an
     * exception. With a group id, the group's ranges are replaced and persisted; without one, the
     * global ranges are replaced and saved to the network config file. printDevices counts the
     * ranges read.
     */
    public ScanResult importIpRangeList(InputStream stream, String fileName, String groupId) throws Exception {
        final String defFile = "/import/IpRangeList.xml";

        ScanResult res = new ScanResult(0, 0, 0);

        FieldReader impFile = null;
        if (PathUtils.getFileExtension(fileName).equals("xlsx")) {
            impFile = XLSFile.loadDefinition(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath() + defFile);
        } else {
            impFile = CSVFile.loadDefinition(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath() + defFile);
        }
        ((IORenderer) impFile).openIn(stream);

        ((IORenderer) impFile).readHeader();
        if (!impFile.matchesDefinition()) {
            throw new Exception("Invalid input format");
        }

        DeviceGroup group = null;
        // An unknown group id throws before anything is cleared, leaving the group's ranges
        // intact.
        if (!StringUtils.isNullOrEmpty0(groupId)) {
            group = AgentManager.getInstance().getDeviceHandler(agentId).getDeviceGroups().getById(groupId);
            if (group == null) {
                throw new Exception("Unknown Device Group");
            }
            group.ipRanges.clear();
            while (((IORenderer) impFile).readLine()) {
                IpRange range = new IpRange(impFile.getFieldBySourceName("ipRangeStart").get(), impFile.getFieldBySourceName("ipRangeEnd").get());
                range.groupId = groupId;
                // Range ids are emptied on import in both branches. In the group branch each range
                // is also tagged with the group id.
                range.rangeId = "";
                group.ipRanges.add(range);
                res.printDevices++;
            }
            // The group's timestamp is updated before it is persisted, so the stored record
            // reflects the import.
            group.updateTimestamp();
            AgentManager.getInstance().getStoreHandler(agentId).persistDeviceGroup(group);
        } else {
            networkConfig.getIpRanges().clear();
            while (((IORenderer) impFile).readLine()) {
                IpRange range = new IpRange(impFile.getFieldBySourceName("ipRangeStart").get(), impFile.getFieldBySourceName("ipRangeEnd").get());
                range.rangeId = "";
                networkConfig.getIpRanges().add(range);
                res.printDevices++;
            }
            networkConfig.save(systemConfig.getConfigPath(), true, true);
        }

        while (((IORenderer) impFile).readLine()) {
            IpRange range = new IpRange(impFile.getFieldBySourceName("ipRangeStart").get(), impFile.getFieldBySourceName("ipRangeEnd").get());
            networkConfig.getIpRanges().add(range);
            res.printDevices++;
        }

        networkConfig.save(systemConfig.getConfigPath(), true, true);

        return res;
    }

    /**
     * Writes the global IP ranges, or those of the given group, one line per range with start and
     * end address, through a renderer template loaded for the chosen render type; name becomes the
     * report name. An unknown group id throws. Field values are cleared before each range so no
     * value carries over into the next line.
     */
    public void exportIpRangeList(OutputStream stream, Map<String, Object> filters, String name, RenderType renderType, String groupId) throws Exception {
        String defFile = "../import/IpRangeList";

        FieldRenderer outFile = AgentManager.getInstance().getNotificationHandler(agentId).loadRendererTemplate((defFile), "", renderType);
        outFile.setReportName(name);
        ((IORenderer) outFile).openOut(stream);

        if (!StringUtils.isNullOrEmpty0(groupId)) {
            DeviceGroup group = AgentManager.getInstance().getDeviceHandler(agentId).getDeviceGroups().getById(groupId);
            if (group == null) {
                throw new Exception("Unknown Device Group");
            }

            for (IpRange range : group.ipRanges) {
                outFile.clearFieldValues();
                outFile.setFieldValueBySourceName("ipRangeStart", range.fromIp);
                outFile.setFieldValueBySourceName("ipRangeEnd", range.toIp);

                ((IORenderer) outFile).renderLine();
            }
        } else {
            for (IpRange range : networkConfig.getIpRanges()) {
                outFile.clearFieldValues();
                outFile.setFieldValueBySourceName("ipRangeStart", range.fromIp);
                outFile.setFieldValueBySourceName("ipRangeEnd", range.toIp);

                ((IORenderer) outFile).renderLine();
            }
        }
        ((IORenderer) outFile).closeOut();
    }
}
