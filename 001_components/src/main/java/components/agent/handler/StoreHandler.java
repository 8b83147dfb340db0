/*
 * Wraps one agent's AgentStore in a facade that opens the database, passes each load, persist and
 * delete call on to the store, and turns store failures into reported errors. Instances come only
 * from the getNewInstance factories, which set agentId, databaseConfig and store and open the
 * database before returning; every instance method expects that open store. Nearly every wrapper
 * calls the store inside a try, hands any exception to AgentErrorHandler.handleException, then
 * rethrows it wrapped in a LoggedException, and the list variants loop over a collection and stop
 * at the first such failure. The static copyStore and clearStore helpers work on bare AgentStore
 * objects and walk one fixed table list with autocommit switched off. Three methods build SQL
 * themselves: getLastNotification, getClearedCounters and loadTonerReachCalculationBase, and the
 * last one also recomputes each toner's estimated reach.
 */
package components.agent.handler;

import components.agent.contacts.Client;
import components.agent.contacts.Customer;
import components.agent.contacts.LocationList;
import components.agent.contacts.RecipientGroup;
import components.agent.contacts.RecipientGroupList;
import components.agent.contacts.RecipientList;
import components.agent.device.Contract;
import components.agent.device.CounterClearing;
import components.agent.device.DeviceAlert;
import components.agent.device.DeviceGroup;
import components.agent.device.NetworkDevice;
import components.agent.device.OrderRun;
import components.agent.device.PrintCounter;
import components.agent.device.SupplyPart;
import components.agent.device.TCounter;
import components.agent.device.Toner;
import components.agent.device.TonerChange;
import components.agent.device.TonerChangeRequest;
import components.agent.device.TonerLevel;
import components.agent.device.TonerOrder;
import components.agent.device.list.ClearingList;
import components.agent.device.list.DeviceList;
import components.agent.device.list.GroupList;
import components.agent.device.list.OrderRunList;
import components.agent.device.list.PrintCounterList;
import components.agent.device.list.SupplyPartList;
import components.agent.device.list.TCounterList;
import components.agent.device.list.TonerLevelList;
import components.agent.device.list.TonerOrderList;
import components.agent.device.tickets.Ticket;
import components.agent.device.tickets.TicketList;
import components.agent.error.AgentErrorHandler;
import components.agent.events.DeviceEvent;
import components.agent.events.DeviceEventList;
import components.agent.manager.AgentManager;
import components.agent.notifications.AgentNotificationBase;
import components.agent.store.AgentStore;
import components.base.exceptions.LoggedException;
import components.common.Globals;
import components.common.backend.login.UserLogin;
import components.common.configuration.DatabaseConfig;
import components.common.contacts.Contact;
import components.common.log.LogManager;
import components.common.mapper.StoreMapper;
import components.common.notifications.NotificationBase;
import components.common.notifications.NotificationQueue;
import components.common.notifications.NotificationTypes;
import components.common.objectchanges.ObjectChange;
import components.common.objectchanges.ObjectChangesList;
import components.common.objects.ReadWriteLockList;
import components.common.store.StoreIdManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class StoreHandler {
    
    /**
     * Agent whose configuration and store this handler serves; getNewInstance sets it, and the
     * device loaders use it to look up the agent's config handler.
     */
    protected String agentId;

    /**
     * Built by getNewInstance for agentId and opened before the handler is returned; finalize sets
     * it back to null after closing the database.
     */
    private AgentStore store;
    /**
     * Settings the store was built from; when a caller passes none, the factory fills this from
     * the agent's configured database settings.
     */
    public DatabaseConfig databaseConfig;

    
    
    /**
     * Closes the database when the handler is finalized. close discards store errors, so this
     * always goes on to drop the store reference and call the superclass finalizer.
     */
    @Override
    protected void finalize() throws Throwable {
        this.close();
        store = null;
        super.finalize();
    }
    

    
    /**
     * Gives callers the wrapped AgentStore directly, for example as a source or target for the
     * static copyStore and clearStore, without the error wrapping the instance methods add.
     */
    public AgentStore getStore() {
        return store;
    }

    
    
    // *********************************************************
    // Static Methods
    // *********************************************************

    static public StoreHandler getNewInstance(String agentId) throws Exception {
        // Uses no id manager and reads the database settings from the agent's config handler, so
        // the agent must already be known to AgentManager.
        return getNewInstance(agentId, null, AgentManager.getInstance().getConfigHandler(agentId).getDatabaseConfig());
    }
    
    /**
     * Takes the database settings from the agent's config; the given id manager is installed on
     * the store before the database is opened.
     */
    static public StoreHandler getNewInstance(String agentId, StoreIdManager idManager) throws Exception {
        return getNewInstance(agentId, idManager, AgentManager.getInstance().getConfigHandler(agentId).getDatabaseConfig());
    } 
    
    static public StoreHandler getNewInstance(String agentId, DatabaseConfig databaseConfig) throws Exception {
        // A null databaseConfig is allowed here; the full factory replaces it with the agent's
        // configured settings.
        return getNewInstance(agentId, null, databaseConfig);
    }
    
    
    /**
     * Builds the store, optionally compacts the database once per process, installs the id manager
     * and opens the database. Any exception from config lookup or opening reaches the caller
     * unwrapped.
     */
    static public StoreHandler getNewInstance(String agentId, StoreIdManager idManager, DatabaseConfig databaseConfig) throws Exception {
        StoreHandler instance = new StoreHandler();
        
        // Fallback for a null argument: the settings come from the agent's config handler, as in
        // the shorter overloads.
        if (databaseConfig == null) {
            databaseConfig = AgentManager.getInstance().getConfigHandler(agentId).getDatabaseConfig();
        }
        instance.databaseConfig = databaseConfig;
        instance.agentId = agentId;
        
        // The store is only constructed here; the database is not opened until the openDatabase
        // call at the end.
        instance.store = new AgentStore(databaseConfig.getStoreConfig(), agentId);
        
        // Compaction runs only while Globals.isCompacted is false. The first handler whose config
        // asks for it shuts the database down and sets the flag, so later handlers in the same
        // process skip this block.
        if (databaseConfig.isCompactOnStart() && !Globals.isCompacted) {
            // shutdownDatabase is run on an open connection, so the database is opened first when
            // this fresh store has none yet.
            if (instance.store.getDataStore().connection == null) {
                instance.store.openDatabase();
            }
            instance.store.shutdownDatabase();
        
            Globals.isCompacted = true;
        }
        
        
        // The id manager is optional and is set before the final openDatabase call, so the store
        // holds it from the moment it opens.
        if (idManager != null) {
            instance.store.setIdManager(idManager);
        }
        // Runs in every case, including right after the compaction shutdown, so the returned
        // handler always holds an open store.
        instance.store.openDatabase();
        
        return instance;
    }

    
    /**
     * Passed to the store unchanged; with autocommit off, use commitTransaction or
     * rollbackTransaction to end the work.
     */
    public void setAutoCommit(boolean value) throws Exception {
        store.setAutoCommit(value);
    }
    
    
    public boolean isAutoCommit() throws Exception {
        return store.isAutoCommit();
    }
    
    
    /**
     * Any exception from the store is discarded, so the caller never receives a shutdown failure
     * even though the signature declares one.
     */
    public void shutdown() throws Exception {
        try {
            store.shutdownDatabase();
        } catch (Exception e) { }
    }
    
    
    /**
     * Like shutdown, this drops any store exception; finalize relies on it and then clears the
     * store reference.
     */
    public void close() throws Exception {
        try {
            store.closeDatabase();
        } catch (Exception e) { } 
    }
    
    
    public void commitTransaction() throws Exception {
        store.commitTransaction();
    }
    
    
    public void rollbackTransaction() throws Exception {
        store.rollbackTransaction();
    }
    
    
    /**
     * Returns the store's JDBC Statement; writeable is forwarded unchanged and no error handling
     * is added here.
     */
    public Statement getStatement(boolean writeable) throws Exception {
        return store.getStatement(writeable);
    }
    
    
    /**
     * Runs the given SQL text exactly as passed, with no escaping and no error wrapping.
     */
    public ResultSet getResultSet(String sql, boolean writeable) throws Exception {
        return store.getResultSet(sql, writeable);
    }
    
    
    /**
     * Forwards to the store with no error handling; exceptions reach the caller unwrapped.
     */
    public void refreshStoreIds() throws Exception {
        store.refreshStoreIds();
    }
    
    
    // Static

    public static void copyStore(AgentStore source, AgentStore target, Logger log) throws Exception {
        // Copies every table with no filter.
        copyStore(source, target, null, log);
    }
    
    /**
     * Copies the agent tables from source into target, table by table, under one autocommit-off
     * block on the target. The same filter text, or null, goes to every table copy.
     */
    public static void copyStore(AgentStore source, AgentStore target, String filter, Logger log) throws Exception {
        // A null logger falls back to the shared log from LogManager, so the progress message is
        // always written.
        if (log == null) {
            log = LogManager.logger.getLog();
        }
        log.info("Copying Agent Store for AgentId: " + target.agentId);
        
        // Autocommit on the target is turned off before the first table and back on only after the
        // last; an exception from any table copy propagates before that final call.
        target.setAutoCommit(false);
        
        // Tables are copied in this fixed order, starting with devices and their toner data. The
        // list matches clearStore's, so clearing and then copying replaces every table copyStore
        // handles.
        source.copyTableToStore("devices", target, filter, log);
        source.copyTableToStore("toners", target, filter, log);
        source.copyTableToStore("tonerlevels", target, filter, log);
        
        source.copyTableToStore("tonerchanges", target, filter, log);
        source.copyTableToStore("tonerorders", target, filter, log);
        source.copyTableToStore("orderruns", target, filter, log);
        
        source.copyTableToStore("changerequests", target, filter, log);
        source.copyTableToStore("counters", target, filter, log);
        source.copyTableToStore("tcounters", target, filter, log);
        source.copyTableToStore("tcounternames", target, filter, log);
        source.copyTableToStore("colorlevelcounters", target, filter, log);
        source.copyTableToStore("counterclearings", target, filter, log);
        
        source.copyTableToStore("console", target, filter, log);
        
        source.copyTableToStore("outputtrays", target, filter, log);
        source.copyTableToStore("inputtrays", target, filter, log);
        source.copyTableToStore("covers", target, filter, log);
        
        source.copyTableToStore("alerts", target, filter, log);
        
        source.copyTableToStore("devicegroups", target, filter, log);
        source.copyTableToStore("groupipranges", target, filter, log);
        source.copyTableToStore("contracts", target, filter, log);
        source.copyTableToStore("contacts", target, filter, log);
        source.copyTableToStore("userlogins", target, filter, log);
        
        source.copyTableToStore("recipientgroups", target, filter, log);
        source.copyTableToStore("groupcontacts", target, filter, log);
        source.copyTableToStore("usergroups", target, filter, log);
        
        source.copyTableToStore("notifications", target, filter, log);
        source.copyTableToStore("parts", target, filter, log);
        
        source.copyTableToStore("inctonerlevels", target, filter, log);
        source.copyTableToStore("objectchanges", target, filter, log);
        source.copyTableToStore("tickets", target, filter, log);
        source.copyTableToStore("events", target, filter, log);
        
        // Reached only when all tables copied without an exception.
        target.setAutoCommit(true);
    }
    
    
    /**
     * Empties each agent table of the target store, in the same order and over the same list that
     * copyStore copies, with autocommit turned off for the whole run.
     */
    public static void clearStore(AgentStore target, Logger log) throws Exception {
        // A null logger uses the shared LogManager log, so the clearing message is written in both
        // branches.
        if (log != null) {
            log.info("Clearing Agent Store for AgentId: " + target.agentId);
        } else {
            LogManager.logger.getLog().info("Clearing Agent Store for AgentId: " + target.agentId);
        }
        
        // Autocommit stays off from the first table to the last; an exception from any
        // clearStoreTable call propagates before it is turned back on.
        target.setAutoCommit(false);
        
        // Each call empties one named table through the data store; the order follows copyStore
        // table for table.
        target.getDataStore().clearStoreTable("devices");
        target.getDataStore().clearStoreTable("toners");
        target.getDataStore().clearStoreTable("tonerlevels");
        
        target.getDataStore().clearStoreTable("tonerchanges");
        target.getDataStore().clearStoreTable("tonerorders");
        target.getDataStore().clearStoreTable("orderruns");
        
        target.getDataStore().clearStoreTable("changerequests");
        target.getDataStore().clearStoreTable("counters");
        target.getDataStore().clearStoreTable("tcounters");
        target.getDataStore().clearStoreTable("tcounternames");
        target.getDataStore().clearStoreTable("colorlevelcounters");
        target.getDataStore().clearStoreTable("counterclearings");
        
        target.getDataStore().clearStoreTable("console");
        
        target.getDataStore().clearStoreTable("outputtrays");
        target.getDataStore().clearStoreTable("inputtrays");
        target.getDataStore().clearStoreTable("covers");
        
        target.getDataStore().clearStoreTable("alerts");
        
        target.getDataStore().clearStoreTable("devicegroups");
        target.getDataStore().clearStoreTable("groupipranges");
        target.getDataStore().clearStoreTable("contracts");
        target.getDataStore().clearStoreTable("contacts");
        target.getDataStore().clearStoreTable("userlogins");
        
        target.getDataStore().clearStoreTable("recipientgroups");
        target.getDataStore().clearStoreTable("groupcontacts");
        target.getDataStore().clearStoreTable("usergroups");
        
        target.getDataStore().clearStoreTable("notifications");
        target.getDataStore().clearStoreTable("parts");
        target.getDataStore().clearStoreTable("inctonerlevels");
        target.getDataStore().clearStoreTable("objectchanges");
        target.getDataStore().clearStoreTable("tickets");
        target.getDataStore().clearStoreTable("events");
        
        target.setAutoCommit(true);
    }

    
    // *********************************************************
    // NetworkDevice Object persistence
    // *********************************************************

    public void persistDevicesFull(DeviceList devices) throws Exception {
        // Saves each device with all its parts. The first device whose own row fails to save ends
        // the loop with a LoggedException, and later devices are not saved.
        for (NetworkDevice device : devices) {
            this.persistDeviceFull(device);
        }
    }
    
    
    /**
     * Saves the device row and then each of its parts. A part that fails is reported and skipped
     * so the rest still save; only a failure of the device row itself is rethrown.
     */
    public void persistDeviceFull(NetworkDevice device) throws Exception {
        try {
            // Runs first. If it throws, control jumps to the outer catch, so no part is saved for
            // a device whose row could not be written.
            store.persistDevice(device);
    
            // Each part below has its own try so that one failing part, here the contract, is
            // reported against the device while the remaining parts are still saved.
            try {
                store.persistDeviceContract(device);
            } catch (Exception e) {
                AgentErrorHandler.handleException(e, device);
                AgentErrorHandler.logError("Failed to save Contract.", device);
            }
    
            // Failure to save the toner set is reported and the toner levels below are still
            // attempted.
            try {
                store.persistDeviceToner(device);
            } catch (Exception e) {
                AgentErrorHandler.handleException(e, device);
                AgentErrorHandler.logError("Failed to save Toners.", device);
            }
            
            try {
                // Current toner levels; the inconsistent levels are saved separately in the next
                // step and succeed or fail on their own.
                store.persistDeviceTonerLevels(device);
            } catch (Exception e) {
                AgentErrorHandler.handleException(e, device);
                AgentErrorHandler.logError("Failed to save Toner Levels.", device);
            }
            
            try {
                // Inconsistent toner levels are kept in their own table, so they get a separate
                // attempt and error message.
                store.persistDeviceIncTonerLevels(device);
            } catch (Exception e) {
                AgentErrorHandler.handleException(e, device);
                AgentErrorHandler.logError("Failed to save inconsitence Toner Levels.", device);
            }
            
            try {
                // Counters save independently of the toner data above.
                store.persistDeviceCounters(device);
            } catch (Exception e) {
                AgentErrorHandler.handleException(e, device);
                AgentErrorHandler.logError("Failed to save Counters.", device);
            }
    
            try {
                // Input trays, output trays, covers and console each follow the same
                // report-and-continue pattern.
                store.persistDeviceInputTrays(device);
            } catch (Exception e) {
                AgentErrorHandler.handleException(e, device);
                AgentErrorHandler.logError("Failed to save Input Trays.", device);
            }
            
            try {
                store.persistDeviceOutputTrays(device);
            } catch (Exception e) {
                AgentErrorHandler.handleException(e, device);
                AgentErrorHandler.logError("Failed to save Output Trays.", device);
            }
            
            try {
                store.persistDeviceCovers(device);
            } catch (Exception e) {
                AgentErrorHandler.handleException(e, device);
                AgentErrorHandler.logError("Failed to save Covers.", device);
            }
            
            try {
                // Console data is the last store-level part before alerts.
                store.persistDeviceConsole(device);
            } catch (Exception e) {
                AgentErrorHandler.handleException(e, device);
                AgentErrorHandler.logError("Failed to save Console.", device);
            }
            
            try {
                // persistAlerts already hands its error to AgentErrorHandler and wraps it, so this
                // catch only adds the message. clear=true also removes cleared alerts from the
                // in-memory list after they are saved.
                this.persistAlerts(device, true);
            } catch (Exception e) {
                AgentErrorHandler.logError("Failed to save Alerts.", device);
            }
        } catch (Exception e) {
            // Reached when store.persistDevice fails, because every later step catches its own
            // exception. The error is reported and rethrown wrapped, which stops
            // persistDevicesFull.
            AgentErrorHandler.handleException(e, device);
            AgentErrorHandler.logError("Failed to save Device.", device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves only the device rows, without contracts, toners, counters or alerts; the first failure
     * stops the loop.
     */
    public void persistDevices(DeviceList devices) throws Exception {
        for (NetworkDevice device : devices) {
            this.persistDevice(device);
        }
    }
    
    
    /**
     * Removes the device through the store; a failure is reported against the device and rethrown
     * wrapped.
     */
    public void deleteDevice(NetworkDevice device) throws Exception {
        try {
            store.deleteDevice(device);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Removes a supply part; the failure is reported without a device context.
     */
    public void deletePart(SupplyPart part) throws Exception {
        try {
            store.deletePart(part);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Writes only the device row, unlike persistDeviceFull, which also saves every part.
     */
    public void persistDevice(NetworkDevice device) throws Exception {
        try {
            store.persistDevice(device);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * force is passed to the store as given; what it changes depends on AgentStore.persistTicket.
     */
    public void persistTicket(Ticket ticket, boolean force) throws Exception {
        try {
            store.persistTicket(ticket, force);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves the device's whole toner set in one store call.
     */
    public void persistToners(NetworkDevice device) throws Exception {
        try {
            store.persistDeviceToner(device);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves a single toner in the context of its device.
     */
    public void persistToner(NetworkDevice device, Toner toner) throws Exception {
        try {
            store.persistToner(device, toner);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves current and inconsistent toner levels in one try, so if the first save throws, the
     * inconsistent levels are not written.
     */
    public void persistTonerLevels(NetworkDevice device) throws Exception {
        try {
            store.persistDeviceTonerLevels(device);
            store.persistDeviceIncTonerLevels(device);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Writes the device's last toner levels through a separate store method from
     * persistTonerLevels.
     */
    public void persistLastTonerLevels(NetworkDevice device) throws Exception {
        try {
            store.persistDeviceLastTonerLevels(device);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves one level reading for the given toner of the device.
     */
    public void persistTonerLevel(NetworkDevice device, Toner toner, TonerLevel level) throws Exception {
        try {
            store.persistTonerLevel(device, toner, level);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Same as persistTonerLevel, but into the inconsistent-levels storage.
     */
    public void persistTonerIncLevel(NetworkDevice device, Toner toner, TonerLevel level) throws Exception {
        try {
            store.persistTonerIncLevel(device, toner, level);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves each inconsistent level on its own, with no device context. The loop sits inside the
     * try, so the first failing level stops the rest.
     */
    public void persistTonerIncLevels(TonerLevelList tonerLevels) throws Exception {
        try {
            for (TonerLevel level : tonerLevels) {
                store.persistTonerIncLevel(level);
            }
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves all toner changes of the device in one store call.
     */
    public void persistTonerChanges(NetworkDevice device) throws Exception {
        try {
            store.persistDeviceTonerChanges(device);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves one toner change for the device.
     */
    public void persistTonerChange(NetworkDevice device, TonerChange tonerChange) throws Exception {
        try {
            store.persistTonerChange(device, tonerChange);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves all toner change requests of the device.
     */
    public void persistTonerChangeRequests(NetworkDevice device) throws Exception {
        try {
            store.persistDeviceTonerChangeRequests(device);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves one toner change request for the device.
     */
    public void persistTonerChangeRequest(NetworkDevice device, TonerChangeRequest changeRequest) throws Exception {
        try {
            store.persistTonerChangeRequest(device, changeRequest);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves every toner order of the device in one store call.
     */
    public void persistTonerOrders(NetworkDevice device) throws Exception {
        try {
            store.persistDeviceTonerOrders(device);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Device-bound variant; the failure is reported against the device.
     */
    public void persistTonerOrder(NetworkDevice device, TonerOrder tonerOrder) throws Exception {
        try {
            store.persistTonerOrder(device, tonerOrder);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Order saved without a device; force is passed to the store unchanged.
     */
    public void persistTonerOrder(TonerOrder tonerOrder, boolean force) throws Exception {
        try {
            store.persistTonerOrder(tonerOrder, force);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves one order run; there is no device context for error reporting.
     */
    public void persistOrderRun(OrderRun orderRun) throws Exception {
        try {
            store.persistOrderRun(orderRun);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves each run in turn; the first failure stops the loop and is rethrown wrapped.
     */
    public void persistOrderRuns(OrderRunList orderRuns) throws Exception {
        try {
            for (OrderRun orderRun : orderRuns) {
                store.persistOrderRun(orderRun);
            }
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves the device's counters through the store's device-level method.
     */
    public void persistCounters(NetworkDevice device) throws Exception {
        try {
            store.persistDeviceCounters(device);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Writes only the device's last counters, through a separate store method.
     */
    public void persistLastCounters(NetworkDevice device) throws Exception {
        try {
            store.persistLastDeviceCounters(device);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    

    /**
     * Saves the device console data.
     */
    public void persistConsole(NetworkDevice device) throws Exception {
        try {
            store.persistDeviceConsole(device);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * List overload: saves a counter list in one store call and reports errors without a device.
     */
    public void persistCounters(PrintCounterList counters) throws Exception {
        try {
            store.persistCounters(counters);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves the device input trays.
     */
    public void persistInputTrays(NetworkDevice device) throws Exception {
        try {
            store.persistDeviceInputTrays(device);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves the device output trays.
     */
    public void persistOutputTrays(NetworkDevice device) throws Exception {
        try {
            store.persistDeviceOutputTrays(device);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves the device covers; unlike its neighbours, the error is reported without the device.
     */
    public void persistCovers(NetworkDevice device) throws Exception {
        try {
            store.persistDeviceCovers(device);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves one alert for the device.
     */
    public void persistAlert(NetworkDevice device, DeviceAlert alert) throws Exception {
        try {
            store.persistAlert(device, alert);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves all alerts of the device and, if clear is true, then removes cleared alerts from the
     * device's in-memory alert list.
     */
    public void persistAlerts(NetworkDevice device, boolean clear) throws Exception {
        try {
            store.persistDeviceAlerts(device);
            
            // Cleanup happens only after the store save succeeded, so cleared alerts are written
            // before they are dropped from memory.
            if (clear) {
                // The alert list is changed under the device write lock, and the finally block
                // releases the lock even if cleanCleared throws.
                device.getWriteLock();
                try {
                    device.printDevice.alerts.cleanCleared();
                } finally {
                    device.releaseWriteLock();
                }
            }
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    // *********************************************************
    // DeviceList Object persistence
    // *********************************************************

    public void loadDevices(DeviceList devices, String filter) throws Exception {
        // Loads matching devices and then fills each device's sets in a fixed order; any failure
        // aborts the whole load with a LoggedException.
        try {
            // The filter text is forwarded with no order and 0 for both limit and offset.
            store.loadDevices(devices, filter, null, 0, 0);
            
            // Counters, toner levels and toner changes are loaded for every device before the
            // reach base, and the change requests, orders and alerts follow.
            this.loadCounterSets(devices);
            this.loadTonerLevelSets(devices);
            this.loadTonerChangeSets(devices);
            // The number of earlier changes comes from the agent's SNMP config; a value of -1
            // makes the reach-base step return without doing anything.
            this.loadTonerReachCalculationBase(devices, AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().getCalcNLastChanges());
            this.loadTonerChangeRequestSets(devices);
            this.loadTonerOrderSets(devices);
            this.loadAlertSets(devices);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Hands the loading to the store together with this handler, so the store's threaded loader
     * can call back into this handler. The per-device sets that loadDevices fills are not loaded
     * here.
     */
    public void loadDevicesThreaded(DeviceList devices, String filter) throws Exception {
        try {
            store.loadDevicesThreaded(devices, filter, null, 0, 0, this);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    } 
    
    
    /**
     * The system config chooses threaded or sequential loading; both receive the same managed
     * filter.
     */
    public void loadManagedDevices(DeviceList devices) throws Exception {
        if (AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().isThreadedDeviceLoad()) {
            // The filter compares the managed column with the data store's own true literal, so it
            // matches the database dialect in use.
            this.loadDevicesThreaded(devices, "managed = " + store.getDataStore().trueString);
        } else {
            this.loadDevices(devices, "managed = " + store.getDataStore().trueString);
        }
    } 
    
    
    /**
     * Same choice as loadManagedDevices, with the data store's false literal in the filter.
     */
    public void loadUnmanagedDevices(DeviceList devices) throws Exception {
        if (AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().isThreadedDeviceLoad()) {
            this.loadDevicesThreaded(devices, "managed = " + store.getDataStore().falseString);
        } else {
            this.loadDevices(devices, "managed = " + store.getDataStore().falseString);
        }
    } 
    
    
    /**
     * Loads each device's counter set; the first failure stops the loop.
     */
    public void loadCounterSets(DeviceList devices) throws Exception {
        for (NetworkDevice device : devices) {
            loadCounterSet(device);
        }
    }
    

    /**
     * Loads T counter data only for devices that fetch extended counters and have a printDevice,
     * and only into the highest counter of each device.
     */
    public void loadTCounters(DeviceList devices) throws Exception {
        try {
            for (NetworkDevice device : devices) {
                // Devices without the extended-counter flag or without a printDevice are skipped
                // rather than failing.
                if (device.isFetchExtendedCounters() && device.printDevice != null) {
                    // getMaxCounter can return null, for example when the device has no counters,
                    // and that device is then skipped.
                    PrintCounter c = device.printDevice.counters.getMaxCounter();
                    if (c != null) {
                        store.loadTCounter(c);
                    }
                }
            }
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    
    /**
     * Loads the device's counter set through the store.
     */
    public void loadCounterSet(NetworkDevice device) throws Exception {
        try {
            store.loadCounterSet(device);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Loads all clearings, sorted by clearingType and then by clearingId.
     */
    public void loadClearings(ClearingList clearings) throws Exception {
        try {
            store.loadClearings(clearings, null, "clearingType, clearingId", 0, 0);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Returns the newest notification of the given type, or null when none is stored.
     */
    public AgentNotificationBase getLastNotification(NotificationTypes type) throws Exception {
        // Both placeholders take the type's numeric value. With a value of 3, the inner query
        // finds the latest createDate among type 3 rows, and the outer one takes the highest
        // notificationId at that date, so ties on createDate resolve to the larger id.
        String filter = String.format("notificationId = (select max(notificationId) from notifications where notificationType = %d and createDate = (select max(createDate) from notifications where notificationType = %d)) ", type.getValue(), type.getValue());
        List<AgentNotificationBase> resList = store.getNotifications(filter, "", 0, 0);
        // The filter yields at most one id, so the first row is the whole answer; an empty result
        // gives null.
        if (resList.size() > 0) {
            return resList.get(0);
        } else {
            return null;
        }
    }
    
    
    /**
     * Returns the notifications whose isSend flag holds the data store's true literal, ordered by
     * notificationId. Errors are not wrapped here.
     */
    public List<AgentNotificationBase> getSendNotifications() throws Exception {
        String filter = String.format("isSend = " + store.getDataStore().trueString);
        return store.getNotifications(filter, "notificationId", 0, 0);
    }
    
   
    /**
     * Returns the alerts as a new list from the store; the empty list set above is returned only
     * if the store returns it, because any error is rethrown.
     */
    public List<DeviceAlert> getAlerts(NetworkDevice device, String filter, String order, int limit, int offset) throws Exception {
        List<DeviceAlert> resultList = new ArrayList<>();
        
        try {
            resultList = store.getDeviceAlerts(device, filter, order, limit, offset);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
        
        return resultList;
    }
    
    
    /**
     * The fill variant loads the matching alerts into the device object instead of returning them.
     */
    public void fillAlerts(NetworkDevice device, String filter, String order, int limit, int offset) throws Exception {
        try {
            store.loadDeviceAlerts(device, filter, order, limit, offset);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Returns matching counters of the device as a list; filter, order, limit and offset are
     * passed through.
     */
    public List<PrintCounter> getPrintCounters(NetworkDevice device, String filter, String order, int limit, int offset) throws Exception {
        List<PrintCounter> resultList = new ArrayList<>();
        
        try {
            resultList = store.getDeviceCounters(device, filter, order, limit, offset);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
        
        return resultList;
    }
    
    
    /**
     * Loads matching counters into the device rather than returning them.
     */
    public void fillPrintCounters(NetworkDevice device, String filter, String order, int limit, int offset) throws Exception {
        try {
            store.loadDeviceCounters(device, filter, order, limit, offset);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Loads T counter names into the given list using the caller's filter, order, limit and
     * offset.
     */
    public void fillTCounterNames(TCounterList counters, String filter, String order, int limit, int offset) throws Exception {
        try {
            store.loadTCounterNames(counters, filter, order, limit, offset);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Loads every T counter name, passing null filter and order and 0 for limit and offset.
     */
    public void loadTCounterNames(TCounterList counters) throws Exception {
        try {
            store.loadTCounterNames(counters, null, null, 0, 0);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Loads object changes into the given list with the caller's query options.
     */
    public void fillObjectChanges(ObjectChangesList changedItems, String filter, String order, int limit, int offset) throws Exception {
        try {
            store.loadObjectChanges(changedItems, filter, order, limit, offset);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Returns the toner's levels that match the filter, in the given order and page.
     */
    public List<TonerLevel> getTonerLevels(Toner toner, String filter, String order, int limit, int offset) throws Exception {
        List<TonerLevel> resultList = new ArrayList<>();
        
        try {
            resultList = store.getTonerLevels(toner, filter, order, limit, offset);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
        
        return resultList;
    }
    
    
    /**
     * Returns the first stored level for the toner of this device, as decided by the store.
     */
    public TonerLevel getDeviceFirstTonerLevel(NetworkDevice device, Toner toner) throws Exception {
        try {
            return store.getDeviceFirstTonerLevel(device, toner);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Loads matching toner levels into the device and toner objects.
     */
    public void fillTonerLevels(NetworkDevice device, Toner toner, String filter, String order, int limit, int offset) throws Exception {
        try {
            store.loadDeviceTonerLevels(device, toner, filter, order, limit, offset);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Loads inconsistent toner levels into the given list.
     */
    public void fillIncTonerLevels(TonerLevelList incTonerLevels, String filter, String order, int limit, int offset) throws Exception {
        try {
            store.loadIncTonerLevels(incTonerLevels, filter, order, limit, offset);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Loads order runs into the list using the caller's query options; loadOrderRuns below uses a
     * fixed filter instead.
     */
    public void fillOrderRuns(OrderRunList orderRuns, String filter, String order, int limit, int offset) throws Exception {
        try {
            store.loadOrderRuns(orderRuns, filter, order, limit, offset);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Looks up one toner level by id; whatever the store returns, null included, is passed back.
     */
    public TonerLevel getTonerLevel(Toner toner, int tonerLevelId) throws Exception {
        TonerLevel tonerLevel = null;
        
        try {
            tonerLevel = store.getTonerLevel(toner, tonerLevelId);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
        
        return tonerLevel;
    }
    
    
    // Returns Device Agent Counters cleared by clearingId
    public PrintCounterList getClearedCounters(NetworkDevice device, int clearingId) throws Exception {
        // The list is bound to the device, and the store fills it from the counters table.
        PrintCounterList counterList = new PrintCounterList(device);
        
        try {
            // The device id is quoted and escaped, and the clearing id is formatted as a number;
            // device A1 and clearing 5 give the filter deviceId = 'A1' and clearingId = 5.
            String filter = String.format("deviceId = '%s' and clearingId = %d", escapeLiteral(device.deviceId), clearingId);
            store.loadCounters(counterList, filter, null, 0, 0);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
        
        return counterList;
    }
    
    
    /**
     * Doubles every single quote so the value can sit inside a quoted SQL literal; O'Neil becomes
     * O''Neil, and a null value becomes the text null through String.valueOf.
     */
    private static String escapeLiteral(Object value) {
        return String.valueOf(value).replace("'", "''");
    }
    
    
    /**
     * Looks up a contract by its id; the store's result is returned as is.
     */
    public Contract getContract(String contractId) throws Exception {
        Contract contract = null;
        
        try {
            contract = store.getContract(contractId);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
        
        return contract;
    }
    
    
    /**
     * Looks up the contract for a device id and group id pair.
     */
    public Contract getContract(String deviceId, String groupId) throws Exception {
        Contract contract = null;
        
        try {
            contract = store.getContract(deviceId, groupId);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
        
        return contract;
    }
    
    
    /**
     * Returns one counter of the device by id.
     */
    public PrintCounter getPrintCounter(NetworkDevice device, int counterId) throws Exception {
        PrintCounter printCounter = null;
        
        try {
            printCounter = store.getPrintCounter(device, counterId);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
        
        return printCounter;
    }
    
    
    /**
     * Returns a counter by id alone; the two flags tell the store whether to include color level
     * and T counter data.
     */
    public PrintCounter getPrintCounter(int counterId, boolean includeColorLevel, boolean includeTCounter) throws Exception {
        PrintCounter printCounter = null;
        
        try {
            printCounter = store.getPrintCounter(counterId, includeColorLevel, includeTCounter);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
        
        return printCounter;
    }
    

    /**
     * Returns matching orders of a toner as a list.
     */
    public List<TonerOrder> getTonerOrders(Toner toner, String filter, String order, int limit, int offset) throws Exception {
        List<TonerOrder> resultList = new ArrayList<>();
        
        try {
            resultList = store.getTonerOrders(toner, filter, order, limit, offset);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
        
        return resultList;
    }
    
    
    /**
     * Returns the device's matching orders; the placeholder list built here is replaced by the
     * store's result.
     */
    public TonerOrderList getTonerOrders(NetworkDevice device, String filter, String order, int limit, int offset) throws Exception {
        TonerOrderList resultList = new TonerOrderList(null);
        
        try {
            resultList = store.getTonerOrders(device, filter, order, limit, offset);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
        
        return resultList;
    }
    
    
    /**
     * Same query across all devices, with no device context for error reporting.
     */
    public  TonerOrderList getTonerOrders(String filter, String order, int limit, int offset) throws Exception {
        TonerOrderList resultList = new TonerOrderList(null);
        
        try {
            resultList = store.getTonerOrders(filter, order, limit, offset);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
        
        return resultList;
    }
    
    
    /**
     * Looks up one toner order by id.
     */
    public TonerOrder getTonerOrder(String tonerOrderId) throws Exception {
        TonerOrder tonerOrder = null;
        
        try {
            tonerOrder = store.getTonerOrder(tonerOrderId);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
        
        return tonerOrder;
    }
    
    
    /**
     * Looks up one toner change by numeric id.
     */
    public TonerChange getTonerChange(int tonerChangeId) throws Exception {
        TonerChange tonerChange = null;
        
        try {
            tonerChange = store.getTonerChange(tonerChangeId);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
        
        return tonerChange;
    }
    
    
    /**
     * Returns matching tickets; the empty TicketList is only a placeholder before the store call.
     */
    public TicketList getTickets(String filter, String order, int limit, int offset) throws Exception {
        TicketList resultList = new TicketList();
        
        try {
            resultList = store.getTickets(filter, order, limit, offset);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
        
        return resultList;
    }
    
    
    /**
     * Looks up one ticket by id.
     */
    public Ticket getTicket(String ticketId) throws Exception {
        Ticket ticket = null;
        
        try {
            ticket = store.getTicket(ticketId);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
        
        return ticket;
    }
    
    
    /**
     * Returns matching device events with the caller's query options.
     */
    public DeviceEventList getEvents(String filter, String order, int limit, int offset) throws Exception {
        DeviceEventList resultList = new DeviceEventList();
        
        try {
            resultList = store.getEvents(filter, order, limit, offset);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
        
        return resultList;
    }
    
    
    /**
     * Looks up one event by id.
     */
    public DeviceEvent getEvent(String eventId) throws Exception {
        DeviceEvent event = null;
        
        try {
            event = store.getEvent(eventId);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
        
        return event;
    }
    
    
    /**
     * Returns the alert linked to the given ticket id, as found by the store.
     */
    public DeviceAlert getAlertByTicket(String ticketId) throws Exception {
        DeviceAlert alert = null;
        
        try {
            alert = store.getAlertByTicket(ticketId);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
        
        return alert;
    }
    
    
    /**
     * Loads matching toner orders into the device and toner objects.
     */
    public void fillTonerOrders(NetworkDevice device, Toner toner, String filter, String order, int limit, int offset) throws Exception {
        try {
            store.loadDeviceTonerOrders(device, toner, filter, order, limit, offset);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Returns matching changes of a toner as a list.
     */
    public List<TonerChange> getTonerChanges(Toner toner, String filter, String order, int limit, int offset) throws Exception {
        List<TonerChange> resultList = new ArrayList<>();
        
        try {
            resultList = store.getTonerChanges(toner, filter, order, limit, offset);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
        
        return resultList;
    }
    
    
    /**
     * Loads matching toner changes into the device and toner objects.
     */
    public void fillTonerChanges(NetworkDevice device, Toner toner, String filter, String order, int limit, int offset) throws Exception {
        try {
            store.loadDeviceTonerChanges(device, toner, filter, order, limit, offset);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Loads matching change requests into the device and toner objects.
     */
    public void fillTonerChangeRequests(NetworkDevice device, Toner toner, String filter, String order, int limit, int offset) throws Exception {
        try {
            store.loadDeviceTonerChangeRequests(device, toner, filter, order, limit, offset);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Returns the device's matching toner changes, reported against the device on failure.
     */
    public List<TonerChange> getTonerChanges(NetworkDevice device, String filter, String order, int limit, int offset) throws Exception {
        List<TonerChange> resultList = new ArrayList<>();
        
        try {
            resultList = store.getTonerChanges(device, filter, order, limit, offset);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
        
        return resultList;
    }
    
    
    /**
     * Loads each device's toner level set; the first failure stops the loop.
     */
    public void loadTonerLevelSets(DeviceList devices) throws Exception {
        for (NetworkDevice device : devices) {
            this.loadTonerLevelSet(device);
        }
    }
    
    
    /**
     * Loads the device's toner level set through the store.
     */
    public void loadTonerLevelSet(NetworkDevice device) throws Exception {
        try {
            store.loadTonerLevelSet(device);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Loads each device's toner change set; the first failure stops the loop.
     */
    public void loadTonerChangeSets(DeviceList devices) throws Exception {
        for (NetworkDevice device : devices) {
            this.loadTonerChangeSet(device);
        }
    }
    
    
    /**
     * Loads the device's toner change set through the store.
     */
    public void loadTonerChangeSet(NetworkDevice device) throws Exception {
        try {
            store.loadTonerChangeSet(device);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * A backChanges of -1 skips the whole step; otherwise each device is handled in turn, and the
     * first device error stops the loop.
     */
    public void loadTonerReachCalculationBase(DeviceList devices, int backChanges) throws Exception {
        if (backChanges == -1) {
            return;
        }
        
        for (NetworkDevice device : devices) {
            this.loadTonerReachCalculationBase(device, backChanges);
        }
    }
    
    
    // Collects the latest toner change and up to backChanges earlier ones per toner as base for the reach estimate
    public void loadTonerReachCalculationBase(NetworkDevice device, int backChanges) throws Exception {
        // Repeats the -1 check so direct callers can also turn the step off.
        if (backChanges == -1) {
            return;
        }
        
        try {
            // Walks the toners of the device's printDevice. A device without one throws here, and
            // that error is reported and rethrown like any store error.
            for (Toner toner : device.printDevice.toners) {
                // Cleared first so that reloading replaces the calculation base instead of adding
                // to it.
                toner.tonerChangesCalcBase.clear();
                
                // The first query takes the newest change of this device and toner; the second
                // takes the newest change older than a given id, which steps backwards one change
                // at a time.
                String sqlFirst = "select * from tonerchanges where tonerChangeId = (select max(tonerChangeId) as tonerChangeId from tonerchanges where deviceId = ? and tonerId = ?)";
                String sqlPrevious = "select * from tonerchanges where tonerChangeId = (select max(tonerChangeId) as tonerChangeId from tonerchanges where deviceId = ? and tonerId = ? and tonerChangeId < ?)";
                
                // Stays 0 when the toner has no changes, and that skips the earlier-change
                // lookups.
                int firstChange = 0;
                try (PreparedStatement ps = store.getDataStore().connection.prepareStatement(sqlFirst)) {
                    ps.setObject(1, device.deviceId);
                    ps.setObject(2, toner.tonerId);
                    ResultSet rs = ps.executeQuery();
                    // At most one row matches, since the subquery yields a single max id.
                    if (rs.next()) {
                        firstChange = rs.getInt("tonerChangeId");
                        
                        TonerChange tonerChange = new TonerChange();
                        StoreMapper.mapFromResultSet(rs, tonerChange);
                        toner.tonerChangesCalcBase.add(tonerChange);
                    }
                    rs.close();
                }
                
                // Earlier changes are looked up only once a latest change was found.
                if (firstChange > 0) {
                    try (PreparedStatement ps = store.getDataStore().connection.prepareStatement(sqlPrevious)) {
                        // Each pass moves firstChange back to the next older change. With changes
                        // 3, 7 and 12 and backChanges 2, the base becomes 12, then 7, then 3,
                        // newest first.
                        for (int i = 1; i <= backChanges; i++) {
                            ps.setObject(1, device.deviceId);
                            ps.setObject(2, toner.tonerId);
                            ps.setInt(3, firstChange);
                            ResultSet rs = ps.executeQuery();
                            
                            // If no older change exists, firstChange is left as it is, so the
                            // remaining passes repeat the same query and add nothing.
                            if (rs.next()) {
                                firstChange = rs.getInt("tonerChangeId");
                        
                                TonerChange tonerChange = new TonerChange();
                                StoreMapper.mapFromResultSet(rs, tonerChange);
                                toner.tonerChangesCalcBase.add(tonerChange);
                            }
                            rs.close();
                        }
                    }
                }
                
                try {
                    // A failed reach calculation is reported but not rethrown, so the other toners
                    // of the device are still processed.
                    toner.calculateEstimatedReach();
                } catch (Exception e) {
                    AgentErrorHandler.handleException(e, device);
                }
            } // toners
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Loads each device's change request set; the first failure stops the loop.
     */
    public void loadTonerChangeRequestSets(DeviceList devices) throws Exception {
        for (NetworkDevice device : devices) {
            this.loadTonerChangeRequestSet(device);
        }
    }
    
    
    /**
     * Loads the device's toner change request set through the store.
     */
    public void loadTonerChangeRequestSet(NetworkDevice device) throws Exception {
        try {
            store.loadTonerChangeRequestSet(device);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Loads each device's toner order set; the first failure stops the loop.
     */
    public void loadTonerOrderSets(DeviceList devices) throws Exception {
        for (NetworkDevice device : devices) {
            this.loadTonerOrderSet(device);
        }
    }
    
    
    /**
     * Loads the order sets of all toners of the device.
     */
    public void loadTonerOrderSet(NetworkDevice device) throws Exception {
        try {
            store.loadTonerOrderSet(device);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Loads the order set of a single toner of the device.
     */
    public void loadTonerOrderSet(NetworkDevice device, Toner toner) throws Exception {
        try {
            store.loadTonerOrderSet(device, toner);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Loads each device's alert set; the first failure stops the loop.
     */
    public void loadAlertSets(DeviceList devices) throws Exception {
        for (NetworkDevice device : devices) {
            this.loadAlertSet(device);
        }
    }
    
    
    /**
     * Loads the device's alert set through the store.
     */
    public void loadAlertSet(NetworkDevice device) throws Exception {
        try {
            store.loadAlertSet(device);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    
    /**
     * Loads console data for each device; the first failure stops the loop.
     */
    public void loadConsole(DeviceList devices) throws Exception {
        for (NetworkDevice device : devices) {
            this.loadConsole(device);
        }
    }
    
    
    /**
     * Loads all console rows of the device, with no filter, no order and 0 for limit and offset.
     */
    public void loadConsole(NetworkDevice device) throws Exception {
        try {
            store.loadDeviceConsole(device, null, null, 0, 0);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }


    /**
     * Has the store mark the device's counters as cleared; a failure is reported against the
     * device.
     */
    public void setCountersCleared(NetworkDevice device) throws Exception {
        try {
            store.setCountersCleared(device);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    // *********************************************************
    // Agent Contact Object persistence
    // *********************************************************
    
    public void persistContacts(ReadWriteLockList<? extends Contact> contacts) throws Exception {
        // Holds the list's read lock for the whole loop and releases it in finally, even when a
        // contact fails and the loop stops.
        contacts.getReadLock();
        try {
            for (Contact contact : contacts) {
                this.persistContact(contact);
            }            
        } finally {
            contacts.releaseReadLock();
        }
    }
    
    
    /**
     * Saves the contact row first and its logins second; if the contact save throws, its logins
     * are not written.
     */
    public void persistContact(Contact contact) throws Exception {
        try {
            store.persistContact(contact);
            store.persistContactLogins(contact);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves one counter clearing.
     */
    public void persistClearing(CounterClearing clearing) throws Exception {
        try {
            store.persistClearing(clearing);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Unlike the other list savers, this calls the store directly and catches errors itself. The
     * read lock is released in finally after the first failure or after the last clearing.
     */
    public void persistClearings(ClearingList clearings) throws Exception {
        clearings.getReadLock();
        try {
            for (CounterClearing clearing : clearings) {
                store.persistClearing(clearing);
            }            
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        } finally {
            clearings.releaseReadLock();
        }
    }
    
    
    /**
     * Saves the name of one T counter.
     */
    public void persistTCounterName(TCounter counter) throws Exception {
        try {
            store.persistTCounterName(counter);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves all T counter names of the list in one store call.
     */
    public void persistTCounterNames(TCounterList counters) throws Exception {
        try {
            store.persistTCounterNames(counters);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves one contract on its own, outside any device or group.
     */
    public void persistContract(Contract contract) throws Exception {
        try {
            store.persistContract(contract);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Removes a contact through the store.
     */
    public void deleteContact(Contact contact) throws Exception {
        try {
            store.deleteContact(contact);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Removes one user login through the store.
     */
    public void deleteLogin(UserLogin login) throws Exception {
        try {
            store.deleteLogin(login);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    

    /**
     * Despite its name, this overload takes a Contract and deletes it through
     * store.deleteContract.
     */
    public void deleteContact(Contract contract) throws Exception {
        try {
            store.deleteContract(contract);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Loads all recipients, passing null filter and order and 0 for limit and offset.
     */
    public void loadRecipients(RecipientList recipients) throws Exception {
        try {
            store.loadRecipients(recipients, null, null, 0, 0);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Loads all locations, with the same query options.
     */
    public void loadLocations(LocationList locations) throws Exception {
        try {
            store.loadLocations(locations, null, null, 0, 0);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Loads the order runs that still have notification work: those whose order or ordered
     * notifications flag holds the data store's false value.
     */
    public void loadOrderRuns(OrderRunList orderRuns) throws Exception {
        try {
            // The two conditions are joined with or, so a run missing either set of notifications
            // is loaded.
            String filter = "orderNotificationsBuild = " + store.getDataStore().falseValue + " or orderedNotificationsBuild = " + store.getDataStore().falseValue;
            store.loadOrderRuns(orderRuns, filter, null, 0, 0);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Loads the customer with no filter or paging.
     */
    public void loadCustomer(Customer customer) throws Exception {
        try {
            store.loadCustomer(customer, null, null, 0, 0);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Loads the client with no filter or paging.
     */
    public void loadClient(Client client) throws Exception {
        try {
            store.loadClient(client, null, null, 0, 0);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    

    /**
     * Loads all device groups.
     */
    public void loadDeviceGroups(GroupList groups) throws Exception {
        try {
            store.loadDeviceGroups(groups, null, null, 0, 0);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Loads all supply parts.
     */
    public void loadSupplyParts(SupplyPartList parts) throws Exception {
        try {
            store.loadSupplyParts(parts, null, null, 0, 0);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves one supply part.
     */
    public void persistSupplyPart(SupplyPart part) throws Exception {
        try {
            store.persistSupplyPart(part);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves the parts under the list's read lock, released in finally; the first failure stops the
     * loop.
     */
    public void persistSupplyParts(SupplyPartList parts) throws Exception {
        parts.getReadLock();
        try {
            for (SupplyPart part : parts) {
                this.persistSupplyPart(part);
            }
        } finally {
            parts.releaseReadLock();
        }
    }
    
    
    /**
     * Saves each change under the list's read lock; the lock is released even when a save fails.
     */
    public void persistObjectChanges(ObjectChangesList changedItems) throws Exception {
        changedItems.getReadLock();
        try {
            for (ObjectChange objectChange : changedItems) {
                this.persistObjectChange(objectChange);
            }
        } finally {
            changedItems.releaseReadLock();
        }
    }
    
    
    /**
     * Saves one user login.
     */
    public void persistLogin(UserLogin login) throws Exception {
        try {
            store.persistLogin(login);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves one object change.
     */
    public void persistObjectChange(ObjectChange objectChange) throws Exception {
        try {
            store.persistObjectChange(objectChange);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Fills the queue from the store with no filter or paging.
     */
    public void loadNotificationQueue(NotificationQueue notifications) throws Exception {
        try {
            store.loadNotificationQueue(notifications, null, null, 0, 0);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves each queued notification without taking a lock; the first failure stops the loop.
     */
    public void persistNotificationQueue(NotificationQueue notifications) throws Exception {
        for (NotificationBase notification : notifications) {
            this.persistNotification(notification);
        }
    }
    
    
    /**
     * Saves one notification.
     */
    public void persistNotification(NotificationBase notification) throws Exception {
        try {
            store.persistNotification(notification);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Removes one notification.
     */
    public void deleteNotification(NotificationBase notification) throws Exception {
        try {
            store.deleteNotification(notification);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Has the store delete the notifications it counts as earlier than the given one.
     */
    public void deletePreviousNotifications(NotificationBase notification) throws Exception {
        try {
            store.deletePreviousNotifications(notification);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves one device event; force is passed to the store unchanged.
     */
    public void persistEvent(DeviceEvent event, boolean force) throws Exception {
        try {
            store.persistEvent(event, force);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves only the contract linked to the device.
     */
    public void persistDeviceContract(NetworkDevice device) throws Exception {
        try {
            store.persistDeviceContract(device);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves each group with its ranges and contract; the first failure stops the loop.
     */
    public void persistDeviceGroups(GroupList groups) throws Exception {
        for (DeviceGroup group : groups) {
            this.persistDeviceGroup(group);
        }
    }
    
    
    /**
     * Saves the group row, then its IP ranges, then its contract, in that order; a failure at one
     * step skips the steps after it.
     */
    public void persistDeviceGroup(DeviceGroup group) throws Exception {
        try {
            store.persistDeviceGroup(group);
            store.persistGroupRanges(group);
            store.persistContract(group.contract);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Deletes the group and then its contract; if the group delete throws, the contract is kept.
     */
    public void deleteDeviceGroup(DeviceGroup group) throws Exception {
        try {
            store.deleteDeviceGroup(group);
            store.deleteContract(group.contract);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Removes one toner order.
     */
    public void deleteTonerOrder(TonerOrder order) throws Exception {
        try {
            store.deleteTonerOrder(order);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Removes one toner.
     */
    public void deleteToner(Toner toner) throws Exception {
        try {
            store.deleteToner(toner);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Removes one toner change.
     */
    public void deleteTonerChange(TonerChange change) throws Exception {
        try {
            store.deleteTonerChange(change);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Loads all recipient groups.
     */
    public void loadRecipientGroups(RecipientGroupList groups) throws Exception {
        try {
            store.loadRecipientGroups(groups, null, null, 0, 0);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Saves each recipient group; the first failure stops the loop.
     */
    public void persistRecipientGroups(RecipientGroupList groups) throws Exception {
        for (RecipientGroup group : groups) {
            this.persistRecipientGroup(group);
        }
    }
    
    
    /**
     * Saves one recipient group.
     */
    public void persistRecipientGroup(RecipientGroup group) throws Exception {
        try {
            store.persistRecipientGroup(group);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Removes one recipient group.
     */
    public void deleteRecipientGroup(RecipientGroup group) throws Exception {
        try {
            store.deleteRecipientGroup(group);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        }
    }
    
    
    /**
     * Has the store delete the counters of the device; a failure is reported against the device.
     */
    public void deleteCounters(NetworkDevice device) throws Exception {
        try {
            store.deleteCounters(device);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
            throw new LoggedException(e);
        }
    }


    /**
     * Returns the agent id the factory set on this handler.
     */
    public String getAgentId() {
        return agentId;
    }


    
    
}
