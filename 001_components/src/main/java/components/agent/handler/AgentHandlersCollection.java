/*
 * Holds one agent's handlers and gives each thread its own StoreHandler, kept in a
 * CleanableThreadLocal whose remove listener closes any store it drops. A caller first gets the
 * calling thread's store through getStoreHandler or initStoreHandler, runs initLicenseHandler if
 * devices will be loaded, and then calls initHandlers. The stores of all threads share one
 * StoreIdManager, which is created lazily. The reset and clear methods null that manager, discard
 * every thread's store and install a fresh holder, so the next request opens a new store and a new
 * manager.
 */
package components.agent.handler;

import components.agent.store.AgentStoreIdManager;
import components.base.utils.CleanableThreadLocal;
import components.common.configuration.DatabaseConfig;
import components.common.error.ErrorHandler;
import components.common.notifications.IQueueManager;
import components.common.objectchanges.ObjectChangesList;
import components.common.store.StoreIdManager;

import java.nio.file.Paths;

public class AgentHandlersCollection {

	/**
	 * Remove listener for the thread-local holder; it reports a close failure to ErrorHandler
	 * instead of throwing, so a clear goes on with the other threads' stores.
	 */
	private class StoreRemovedListener implements CleanableThreadLocal.RemoveListener<StoreHandler> {

		@Override
		public void threadVarRemoved(StoreHandler store) {
			try {
				store.close();
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
		}
	}

	public String agentId = null;
	public DeviceHandler deviceHandler;
	public ConfigHandler configHandler;
	public AlertHandler alertHandler;
	public ContactHandler contactHandler;
	public LicenseHandler licenseHandler;
	private CleanableThreadLocal<StoreHandler> storeHandler = new CleanableThreadLocal<>(new StoreRemovedListener());
	public DefinitionHandler definitionHandler;
	public StoreIdManager idManager;
	/**
	 * Set by initStoreHandler(DatabaseConfig) and reused by the no-argument initStoreHandler; it
	 * is null until a config is passed.
	 */
	private DatabaseConfig databaseConfig;
	public CommandHandler commandHandler;
	public CacheHandler cacheHandler;
	public NotificationHandler notificationHandler;
	public EventHandler eventHandler;

	/**
	 * Used as the starting value of the checkpoint flag in each clearStoreHandlers call.
	 */
	private final boolean doCheckpoint = false;

	public AgentHandlersCollection(String agentId) {
		super();
		this.agentId = agentId;
	}

	public void setConfigHandler(ConfigHandler configHandler) {
		this.configHandler = configHandler;
	}

	public ConfigHandler initConfigHandler() throws Exception {
		configHandler = ConfigHandler.getNewInstance(Paths.get("").toAbsolutePath().toString(), agentId);
		return configHandler;
	}

	public ConfigHandler initConfigHandler(String basePath) throws Exception {
		configHandler = ConfigHandler.getNewInstance(basePath, agentId);
		return configHandler;
	}

	public void resetStoreHandlers() {
		idManager = null;
		// Closes the stores of all threads through the remove listener before the holder is
		// replaced; the replacement keeps the listener, so later removals close stores too.
		storeHandler.clear();
		storeHandler = new CleanableThreadLocal<>(new StoreRemovedListener());
	}

	public void cleanStoreHandlers() {
		idManager = null;
		// Clearing first lets the original listener close each thread's store before the holder is
		// replaced; the replacement keeps the listener.
		storeHandler.clear();
		storeHandler = new CleanableThreadLocal<>(new StoreRemovedListener());
	}

	public void clearStoreHandlers() {
		idManager = null;

		boolean checkpoint = doCheckpoint;

		for (StoreHandler store : storeHandler.getValues()) {
			// checkpoint the database at most once, before closing the first store
			if (checkpoint) {
				try {
					store.getStore().getDataStore().checkpointDb(false);
					// The flag is reset only on success, so after a failed checkpoint the next
					// store tries again.
					checkpoint = false;
				} catch (Exception e) {
					ErrorHandler.handleException(e);
				}
			}

			try {
				store.close();
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
		}

		storeHandler.clear();
		// After this, each thread gets a new store on its next request.
		storeHandler = new CleanableThreadLocal<>(new StoreRemovedListener());
	}

	public StoreHandler initStoreHandler() throws Exception {
		// Stores on every thread share this manager; it is created only when none exists, for
		// example after construction or after a reset.
		if (idManager == null) {
			idManager = new AgentStoreIdManager();
		}

		storeHandler.set(StoreHandler.getNewInstance(agentId, idManager, databaseConfig));
		return storeHandler.get();
	}

	public StoreHandler initStoreHandler(DatabaseConfig databaseConfig) throws Exception {
		if (idManager == null) {
			idManager = new AgentStoreIdManager();
		}
		// Saved before the store is built, so a later no-argument initStoreHandler on any thread
		// reuses this config.
		this.databaseConfig = databaseConfig;
		storeHandler.set(StoreHandler.getNewInstance(agentId, idManager, databaseConfig));
		return storeHandler.get();
	}

	public void initLicenseHandler() throws Exception {
		licenseHandler = LicenseHandler.getNewInstance(agentId);
	}

	/**
	 * Precondition: the calling thread must already have a store, because it is used directly. If
	 * loadDevices is true, initLicenseHandler must have run first, since licenseHandler is reset
	 * here.
	 */
	public void initHandlers(boolean loadDevices, boolean setupDefaults, IQueueManager queueManager)
			throws Exception {
		storeHandler.get().getStore().changelist = new ObjectChangesList();
		definitionHandler = DefinitionHandler.getNewInstance(agentId);
		contactHandler = ContactHandler.getNewInstance(agentId, setupDefaults);
		alertHandler = AlertHandler.getNewInstance(agentId);
		deviceHandler = DeviceHandler.getNewInstance(agentId);
		commandHandler = CommandHandler.getNewInstance(agentId);
		cacheHandler = CacheHandler.getNewInstance(agentId);
		eventHandler = EventHandler.getNewInstance(agentId);

		if (loadDevices) {
			licenseHandler.resetLicenses();
			deviceHandler.initData();
		}

		notificationHandler = NotificationHandler.getNewInstance(agentId, queueManager);

		storeHandler.get().getStore().changelist = null;
	}

	/**
	 * Opens a store for the calling thread on first use, with the last saved database config. It
	 * is synchronized, so first calls on this instance create stores one at a time.
	 */
	public synchronized StoreHandler getStoreHandler() throws Exception {
		if (storeHandler.get() == null) {
			initStoreHandler();
		}

		return storeHandler.get();
	}

	public synchronized void clearStoreHandler() throws Exception {
		// Drops only the calling thread's store, and the remove listener closes it; the next
		// getStoreHandler on this thread opens a new one.
		storeHandler.remove();
	}

	/**
	 * The given config applies only when this thread has no store yet; an existing store is
	 * returned unchanged.
	 */
	public synchronized StoreHandler getStoreHandler(DatabaseConfig databaseConfig) throws Exception {
		if (storeHandler.get() == null) {
			initStoreHandler(databaseConfig);
		}

		return storeHandler.get();
	}

	@Override
	protected void finalize() throws Throwable {
		storeHandler = null;
		idManager = null;
		super.finalize();
	}

}
