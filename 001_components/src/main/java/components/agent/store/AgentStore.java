/*
 * Maps the agent's objects to the tables of one DataStore. openDatabase connects, creates or
 * updates the schema and loads the serial ids. Writes go through persistRow, which updates a row
 * by its key or inserts it; it skips a stored row with a newer recordTimestamp unless the write is
 * forced. New objects first get their ids from AgentStoreIdManager. Reads use query or first with
 * a factory per object type, or select for the named paged statements. Deletes remove child rows
 * before parent rows and record the deletion as an object change, which changelist also collects
 * while it is set.
 */
package components.agent.store;

import components.agent.contacts.Client;
import components.agent.contacts.Customer;
import components.agent.contacts.Location;
import components.agent.contacts.LocationList;
import components.agent.contacts.Recipient;
import components.agent.contacts.RecipientGroup;
import components.agent.contacts.RecipientGroupList;
import components.agent.contacts.RecipientList;
import components.agent.device.Console;
import components.agent.device.Contract;
import components.agent.device.CounterClearing;
import components.agent.device.Cover;
import components.agent.device.DeviceAlert;
import components.agent.device.DeviceGroup;
import components.agent.device.InputTray;
import components.agent.device.IpRange;
import components.agent.device.NetworkDevice;
import components.agent.device.OrderRun;
import components.agent.device.OutputTray;
import components.agent.device.PrintCounter;
import components.agent.device.SupplyPart;
import components.agent.device.TCounter;
import components.agent.device.TCounterRow;
import components.agent.device.Toner;
import components.agent.device.TonerChange;
import components.agent.device.TonerChangeRequest;
import components.agent.device.TonerLevel;
import components.agent.device.TonerOrder;
import components.agent.device.enums.CounterTypes;
import components.agent.device.enums.TonerLevelTypes;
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
import components.agent.events.DeviceEvent;
import components.agent.events.DeviceEventList;
import components.agent.handler.StoreHandler;
import components.agent.manager.AgentManager;
import components.agent.notifications.AgentNotificationBase;
import components.agent.notifications.Notification;
import components.base.exceptions.SchemaUpdateException;
import components.base.utils.StringUtils;
import components.common.backend.login.UserLogin;
import components.common.contacts.Contact;
import components.common.contacts.ContactTypes;
import components.common.mapper.StoreMapper;
import components.common.notifications.NotificationBase;
import components.common.notifications.NotificationQueue;
import components.common.objectchanges.ObjectChange;
import components.common.objectchanges.ObjectChangesList;
import components.common.store.DataStore;
import components.common.store.DataStoreConfig;
import components.common.store.StoreIdManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Supplier;
import java.util.logging.Logger;

/**
 * The agent's database: opens the configured DataStore, creates and updates its schema from the
 * ddl files and maps the agent objects to their tables (columns carry the field names, see
 * StoreMapper). Paged selects are built from the named statements of the statements file.
 */
public class AgentStore {

	/**
	 * Handed to the objects built on load, such as devices, levels, groups, notifications and
	 * events, and used to reach this agent's configuration and handlers.
	 */
	public String agentId;
	// while set, deletions recorded by addDeletedItem are collected here as well
	public ObjectChangesList changelist = null;
	// writes rows even when the stored row carries a newer recordTimestamp
	public boolean forceUpdate = false;

	/**
	 * Every statement of this class runs on this DataStore's connection, so setAutoCommit and
	 * commit cover all persist and delete calls made in between.
	 */
	private DataStore dataStore;

	public AgentStore(DataStoreConfig storeConfig, String agentId) throws SQLException {
		// Only keeps the agent id and creates the DataStore from its config; connecting and schema
		// work are left to openDatabase or openConnection.
		this.agentId = agentId;
		this.dataStore = DataStore.getNewInstance(storeConfig);
	}

	// *********************************************************
	// Database handling
	// *********************************************************

	/**
	 * Connects, creates the schema from the create script when the database has none, applies
	 * the update scripts newer than the stored version and loads the serial ids.
	 */
	public void openDatabase() throws Exception {
		// The steps run in a fixed order: driver, database, setup, create script, default schema,
		// then version updates and finally the ids.
		dataStore.initDriver();
		// a database that is not there yet is created
		if (!dataStore.checkDb()) {
			dataStore.createDatabase();
		}
		dataStore.setupDb();
		if (!dataStore.checkSchema()) {
			// Blank pieces of the create script are skipped.
			for (String sql : dataStore.getDDLStatements()) {
				if (!sql.trim().isEmpty()) {
					dataStore.execStatement(sql);
				}
			}
			// Set only when the create script ran.
			dataStore.schemaChecked = true;
		}
		dataStore.SetDefaultSchema();
		dataStore.dbChecked = true;

		// The stored version is read before the update statements are fetched and read again after
		// them, so dbVersion ends as the updates left it.
		dataStore.dbVersion = getVersion();
		for (String sql : dataStore.getUpdateDDLStatements()) {
			if (sql.trim().isEmpty()) {
				continue;
			}
			try {
				dataStore.execStatement(sql);
			} catch (Exception e) {
				// Stops at the first failing update and puts the version and the statement in the
				// message; statements that already ran are not undone here.
				throw new SchemaUpdateException("Schema update failed on version " + dataStore.dbVersion + ": " + sql, e);
			}
			// schemaUpdated is set only when at least one non-blank update statement ran.
			dataStore.schemaUpdated = true;
		}
		dataStore.dbVersion = getVersion();
		dataStore.dbFixLevel = getFixLevel();

		// The serial ids are loaded last, from the finished schema.
		getIdManager().loadStoreIds(this);
	}

	/**
	 * Reconnects to an existing database without the schema checks.
	 */
	public void openConnection() throws Exception {
		// Reconnects without any driver, schema, version or id work.
		dataStore.getConnection();
		dataStore.SetDefaultSchema();
	}

	public void closeDatabase() throws Exception {
		dataStore.closeConnection();
	}

	public void shutdownDatabase() throws Exception {
		// The database is shut down only when the store supports it and is connected; the
		// connection is closed either way.
		if (dataStore.supportsShutdown && dataStore.connection != null) {
			dataStore.shutdownDb();
		}
		dataStore.closeConnection();
	}

	public DataStore getDataStore() {
		return dataStore;
	}

	public AgentStoreIdManager getIdManager() {
		// Created lazily on first use. The cast below means a manager set through setIdManager
		// must be an AgentStoreIdManager, or this method throws ClassCastException.
		if (dataStore.getIdManager() == null) {
			dataStore.setIdManager(new AgentStoreIdManager());
		}
		return (AgentStoreIdManager) dataStore.getIdManager();
	}

	public void setIdManager(StoreIdManager idManager) {
		dataStore.setIdManager(idManager);
	}

	public int getVersion() throws Exception {
		// getInt gives 0 when the version table has no row.
		return getInt("select version from version");
	}

	public int getFixLevel() throws Exception {
		return getInt("select fixLevel from version");
	}

	public void updateFixLevel(int fixLevel) throws Exception {
		// dbFixLevel is kept in step with the stored value.
		execute("update version set fixLevel = ?", fixLevel);
		dataStore.dbFixLevel = fixLevel;
	}

	/**
	 * Runs the statements of the given script file (split on ";", lines starting with "//"
	 * skipped). Returns false when there is no such file.
	 */
	public boolean runScript(String fileName) throws Exception {
		File file = new File(fileName);
		if (!file.exists()) {
			return false;
		}
		StringBuilder sb = new StringBuilder();
		// Lines are trimmed and joined with spaces, so a statement may span several lines; only
		// lines that start with // are dropped.
		try (BufferedReader r = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = r.readLine()) != null) {
				if (!line.trim().startsWith("//")) {
					sb.append(line.trim()).append(" ");
				}
			}
		}
		// Example: "create table t (a int);", "// note" and "insert into t values (1);" become two
		// statements, and the empty piece after the last semicolon is skipped.
		for (String sql : sb.toString().split("\\;")) {
			if (!sql.trim().isEmpty()) {
				dataStore.execStatement(sql);
			}
		}
		return true;
	}

	public void execStatement(String sql) throws Exception {
		dataStore.execStatement(sql);
	}

	public void refreshStoreIds() throws Exception {
		getIdManager().loaded = false;
		getIdManager().loadStoreIds(this);
	}

	public void setAutoCommit(boolean value) throws Exception {
		dataStore.connection.setAutoCommit(value);
	}

	public boolean isAutoCommit() throws Exception {
		return dataStore.connection.getAutoCommit();
	}

	public void commitTransaction() throws Exception {
		dataStore.connection.commit();
	}

	public void rollbackTransaction() throws Exception {
		dataStore.connection.rollback();
	}

	public Statement getStatement(boolean writeable) throws Exception {
		// A forward-only statement, updatable only when writeable; getResultSet leaves it open
		// together with its result set.
		return dataStore.connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, writeable ? ResultSet.CONCUR_UPDATABLE : ResultSet.CONCUR_READ_ONLY);
	}

	public ResultSet getResultSet(String sql, boolean writeable) throws Exception {
		return getStatement(writeable).executeQuery(sql);
	}

	/**
	 * Inserts every row of the table (optionally filtered) into the same table of the target.
	 */
	public void copyTableToStore(String tableName, AgentStore target, String filter, Logger log) throws Exception {
		log.info("Copying table: " + tableName);
		// filter is appended unchanged as the where clause.
		String sql = "select * from " + tableName + (StringUtils.isNullOrEmpty(filter) ? "" : " where " + filter);
		int rows = 0;
		try (Statement stmt = getStatement(false); ResultSet rs = stmt.executeQuery(sql)) {
			while (rs.next()) {
				// Each source row becomes one insert on the target's connection, built by
				// StoreMapper from that row's columns. A failing insert ends the copy, and the
				// rows before it stay written.
				try (PreparedStatement insert = StoreMapper.getInsertStatement(rs, target.dataStore.connection)) {
					insert.executeUpdate();
				}
				rows++;
			}
		}
		log.info("Copied " + rows + " rows of table: " + tableName);
	}

	/**
	 * Stores a deletion as object change, so a sync can hand it on.
	 */
	public void addDeletedItem(String objectId, String objectId2, String objectType, String property) throws Exception {
		// The change has action "delete", objectType as given and no new value.
		ObjectChange change = new ObjectChange(objectId, objectId2, objectType, "delete", property, null);
		persistObjectChange(change);
		// The change is stored first and then also appended to changelist when a caller has set
		// it.
		if (changelist != null) {
			changelist.add(change);
		}
	}

	// *********************************************************
	// Generic row handling
	// *********************************************************

	private PreparedStatement prepare(String sql, Object... params) throws SQLException {
		// Parameters are bound by position from 1 with setObject; the caller closes the statement.
		PreparedStatement ps = dataStore.connection.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	private void execute(String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = prepare(sql, params)) {
			ps.executeUpdate();
		}
	}

	private int getInt(String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
			// A missing row also gives 0, so a stored 0 and no row look the same to callers.
			return rs.next() ? rs.getInt(1) : 0;
		}
	}

	private <T> List<T> query(String sql, Supplier<T> factory, Object... params) throws SQLException {
		List<T> result = new ArrayList<>();
		try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				// Each row gets a fresh object from the factory, filled by StoreMapper from that
				// row's columns.
				T object = factory.get();
				StoreMapper.mapFromResultSet(rs, object);
				result.add(object);
			}
		}
		return result;
	}

	private <T> T first(String sql, Supplier<T> factory, Object... params) throws SQLException {
		// Reads all matching rows and keeps the first, so the SQL's order decides which one is
		// returned.
		List<T> result = query(sql, factory, params);
		return result.isEmpty() ? null : result.get(0);
	}

	/**
	 * Runs the named select of the statements file (name_Select, name_Where, name_Order).
	 */
	private <T> List<T> select(String name, String filter, String order, int limit, int offset, Supplier<T> factory, Object... params) throws SQLException {
		// The DataStore builds the SQL from the named statement plus filter, order, limit and
		// offset. params bind its placeholders; for example TonerLevels takes a device id and then
		// a toner id.
		return query(dataStore.prepareSelectStatment(name, filter, order, limit, offset), factory, params);
	}

	/**
	 * Updates the row with the given key from the objects, or inserts it. A stored row with a
	 * newer recordTimestamp is only overwritten when forced.
	 */
	private void persistRow(String table, String keyColumn, Object keyValue, Timestamp recordTimestamp, boolean force, Map<String, Object> extra, Object... objects) throws SQLException {
		String sql = "select * from " + table + " where " + keyColumn + " = ?";
		// An updatable result set lets an existing row be changed in place.
		try (PreparedStatement ps = dataStore.connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE)) {
			ps.setObject(1, keyValue);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					Timestamp stored = rs.getTimestamp("recordTimestamp");
					// Example: a stored 10:05 and an object time of 10:00 skip the write unless
					// force or forceUpdate is set. Equal times, or no timestamp on either side,
					// write it. A skipped row gives no notice.
					if (force || forceUpdate || stored == null || recordTimestamp == null || !stored.after(recordTimestamp)) {
						// Several objects can fill one row, such as a device and its printDevice,
						// mapped in the order given.
						for (Object object : objects) {
							StoreMapper.mapToResultSet(rs, object);
						}
						if (extra != null) {
							for (Map.Entry<String, Object> e : extra.entrySet()) {
								// Extra values are written by column name after the objects.
								rs.updateObject(e.getKey(), e.getValue());
							}
						}
						rs.updateRow();
					}
				} else {
					// With no stored row, the insert values start from the first object, so at
					// least one object is required; the other objects are merged into the same
					// map.
					Map<String, Object> values = StoreMapper.mapToResultMap(rs, objects[0]);
					for (int i = 1; i < objects.length; i++) {
						StoreMapper.mapToResultMap(values, rs, objects[i]);
					}
					if (extra != null) {
						for (Map.Entry<String, Object> e : extra.entrySet()) {
							// Extra keys are turned into the column labels the result set reports,
							// so they match the keys the mapper put into the map.
							values.put(rs.getMetaData().getColumnLabel(rs.findColumn(e.getKey())), e.getValue());
						}
					}
					try (PreparedStatement insert = StoreMapper.getInsertStatement(rs, values, dataStore.connection)) {
						insert.executeUpdate();
					}
				}
			}
		}
	}

	private void persistRow(String table, String keyColumn, Object keyValue, Timestamp recordTimestamp, Object object) throws SQLException {
		// A single object, no force and no extra columns.
		persistRow(table, keyColumn, keyValue, recordTimestamp, false, null, object);
	}

	// *********************************************************
	// Devices
	// *********************************************************

	private NetworkDevice newDevice() {
		NetworkDevice device = new NetworkDevice(agentId);
		// initPrintDevice gives the device the printDevice that loadDevices maps the same row
		// into.
		device.initPrintDevice();
		return device;
	}

	/**
	 * Loads the device rows with their print data, toners, trays, covers and contract.
	 */
	public void loadDevices(DeviceList devices, String filter, String order, int limit, int offset) throws Exception {
		String sql = dataStore.prepareSelectStatment("Devices", filter, order, limit, offset);
		try (PreparedStatement ps = prepare(sql); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				NetworkDevice device = newDevice();
				StoreMapper.mapFromResultSet(rs, device);
				// Device and print data are read from the same row.
				StoreMapper.mapFromResultSet(rs, device.printDevice);
				devices.add(device);
			}
		}
		// Details are loaded after the device result set is closed, with one query per detail
		// table and device.
		for (NetworkDevice device : devices) {
			loadDeviceDetails(device);
		}
	}

	private void loadDeviceDetails(NetworkDevice device) throws Exception {
		// Toners come in tonerIndex order and are built with their device and this agent's id.
		for (Toner toner : query("select * from toners where deviceId = ? order by tonerIndex", () -> new Toner(device, agentId), device.deviceId)) {
			device.printDevice.toners.add(toner);
		}
		device.printDevice.inputTrays.addAll(query("select * from inputtrays where deviceId = ? order by trayIndex", InputTray::new, device.deviceId));
		device.printDevice.outputTrays.addAll(query("select * from outputtrays where deviceId = ? order by trayIndex", OutputTray::new, device.deviceId));
		device.printDevice.covers.addAll(query("select * from covers where deviceId = ? order by coverIndex", Cover::new, device.deviceId));
		// The contract is replaced only when a row exists; otherwise printDevice keeps the one it
		// had.
		Contract contract = first("select * from contracts where deviceId = ?", Contract::new, device.deviceId);
		if (contract != null) {
			device.printDevice.contract = contract;
		}
	}

	/**
	 * Loads the devices, then their detail sets on worker threads through the handler.
	 */
	public void loadDevicesThreaded(DeviceList devices, String filter, String order, int limit, int offset, StoreHandler handler) throws Exception {
		loadDevices(devices, filter, order, limit, offset);
		// Read once and passed to every device's reach calculation.
		int backChanges = AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().getCalcNLastChanges();
		// Between 1 and 4 threads: 8 processors give 4, 2 give 2.
		ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors())));
		try {
			List<Future<?>> jobs = new ArrayList<>();
			for (NetworkDevice device : devices) {
				jobs.add(pool.submit(() -> {
					// Each device's sets load in this order on one worker, so its reach base is
					// read after its changes. Devices run in parallel through the same handler.
					handler.loadCounterSet(device);
					handler.loadTonerLevelSet(device);
					handler.loadTonerChangeSet(device);
					handler.loadTonerReachCalculationBase(device, backChanges);
					handler.loadTonerChangeRequestSet(device);
					handler.loadTonerOrderSet(device);
					handler.loadAlertSet(device);
					return null;
				}));
			}
			for (Future<?> job : jobs) {
				// Waiting on every job means the call returns only when all devices are loaded; a
				// failed job surfaces as an ExecutionException from get.
				job.get();
			}
		} finally {
			// The pool is shut down even when a job fails.
			pool.shutdown();
		}
	}

	public void persistDevice(NetworkDevice device) throws Exception {
		if (device.deviceId == null) {
			// A device without an id gets a new one before it is written.
			device.updateDeviceId(getIdManager().getDeviceId());
		}
		if (device.printDevice != null) {
			// With print data, both the device and its printDevice fill the devices row.
			persistRow("devices", "deviceId", device.deviceId, device.recordTimestamp, false, null, device, device.printDevice);
		} else {
			persistRow("devices", "deviceId", device.deviceId, device.recordTimestamp, device);
		}
	}

	public void deleteDevice(NetworkDevice device) throws Exception {
		// Extended counters refer to counters by counterId, so they are deleted before the
		// counters rows they are found through.
		execute("delete from tcounters where counterId in (select counterId from counters where deviceId = ?)", device.deviceId);
		// Child tables go first and the devices row last; the deletion is recorded as an object
		// change once all rows are gone.
		for (String table : new String[] { "colorlevelcounters", "counters", "tonerlevels", "inctonerlevels", "tonerchanges", "tonerorders", "changerequests", "toners", "inputtrays", "outputtrays", "covers", "console", "alerts", "contracts", "devices" }) {
			execute("delete from " + table + " where deviceId = ?", device.deviceId);
		}
		addDeletedItem(device.deviceId, null, NetworkDevice.class.getSimpleName(), null);
	}

	public void persistDeviceContract(NetworkDevice device) throws Exception {
		Contract contract = device.printDevice.contract;
		// The contract takes the device's id when isNullOrEmpty0 holds for its own deviceId.
		if (StringUtils.isNullOrEmpty0(contract.deviceId)) {
			contract.deviceId = device.deviceId;
		}
		persistContract(contract);
	}

	public void persistDeviceToner(NetworkDevice device) throws Exception {
		for (Toner toner : device.printDevice.toners) {
			persistToner(device, toner);
		}
	}

	public void persistToner(NetworkDevice device, Toner toner) throws Exception {
		if (StringUtils.isNullOrEmpty(toner.tonerId)) {
			// A toner without an id gets a new one; its deviceId is always taken from the device.
			toner.updateTonerId(getIdManager().getTonerId());
		}
		toner.deviceId = device.deviceId;
		persistRow("toners", "tonerId", toner.tonerId, toner.recordTimestamp, toner);
	}

	public void deleteToner(Toner toner) throws Exception {
		// The rows that refer to the toner go first, the toner row last.
		for (String table : new String[] { "tonerlevels", "inctonerlevels", "tonerchanges", "tonerorders", "changerequests", "toners" }) {
			execute("delete from " + table + " where tonerId = ?", toner.tonerId);
		}
		addDeletedItem(toner.tonerId, toner.deviceId, Toner.class.getSimpleName(), null);
	}

	public void persistDeviceInputTrays(NetworkDevice device) throws Exception {
		for (InputTray tray : device.printDevice.inputTrays) {
			if (StringUtils.isNullOrEmpty(tray.trayId)) {
				// A tray without an id gets one from the input tray sequence; its deviceId is
				// always taken from the device.
				tray.trayId = getIdManager().getInputTrayId();
			}
			tray.deviceId = device.deviceId;
			persistRow("inputtrays", "trayId", tray.trayId, tray.recordTimestamp, tray);
		}
	}

	public void persistDeviceOutputTrays(NetworkDevice device) throws Exception {
		for (OutputTray tray : device.printDevice.outputTrays) {
			if (StringUtils.isNullOrEmpty(tray.trayId)) {
				// Output trays use their own id sequence in the same way.
				tray.trayId = getIdManager().getOutputTrayId();
			}
			tray.deviceId = device.deviceId;
			persistRow("outputtrays", "trayId", tray.trayId, tray.recordTimestamp, tray);
		}
	}

	public void persistDeviceCovers(NetworkDevice device) throws Exception {
		for (Cover cover : device.printDevice.covers) {
			if (StringUtils.isNullOrEmpty(cover.coverId)) {
				// Covers use their own id sequence in the same way.
				cover.coverId = getIdManager().getCoverId();
			}
			cover.deviceId = device.deviceId;
			persistRow("covers", "coverId", cover.coverId, cover.recordTimestamp, cover);
		}
	}

	/**
	 * The display lines are kept as one text column, a line each.
	 */
	public void persistDeviceConsole(NetworkDevice device) throws Exception {
		Console console = device.printDevice.console;
		// One console row per device, keyed by deviceId.
		console.deviceId = device.deviceId;
		Map<String, Object> extra = new HashMap<>();
		// The lines are stored as the extra column displayLinesText beside the mapped fields.
		extra.put("displayLinesText", console.displayLinesText());
		persistRow("console", "deviceId", console.deviceId, console.recordTimestamp, false, extra, console);
	}

	public void loadDeviceConsole(NetworkDevice device, String filter, String order, int limit, int offset) throws Exception {
		String sql = dataStore.prepareSelectStatment("Console", filter, order, limit, offset);
		// The Console statement binds the device id as its only parameter, and only the first row
		// is used.
		try (PreparedStatement ps = prepare(sql, device.deviceId); ResultSet rs = ps.executeQuery()) {
			if (rs.next()) {
				Console console = new Console();
				StoreMapper.mapFromResultSet(rs, console);
				String text = rs.getString("displayLinesText");
				if (!StringUtils.isNullOrEmpty(text)) {
					// The text is split at each newline; a null or empty text leaves the list
					// empty.
					for (String line : text.split("\n")) {
						console.displayLines.add(line);
					}
				}
				device.printDevice.console = console;
			}
		}
	}

	// *********************************************************
	// Counters
	// *********************************************************

	private boolean hasColorLevels(PrintCounter counter) {
		// The counter counts as having colour levels when any of the four totals differs from
		// -99999.
		return counter.totalColorLevel0 != -99999 || counter.totalColorLevel1 != -99999 || counter.totalColorLevel2 != -99999 || counter.totalColorLevel3 != -99999;
	}

	/**
	 * Writes the counter row, its color level row (when read) and its extended counters.
	 */
	private void persistCounter(PrintCounter counter) throws Exception {
		if (counter.counterId == 0) {
			// counterId 0 means not stored yet, so the counter takes a new id.
			counter.counterId = getIdManager().getCounterId();
		}
		// The same counterId keys the counters, colorlevelcounters and tcounters rows.
		persistRow("counters", "counterId", counter.counterId, counter.recordTimestamp, counter);
		if (hasColorLevels(counter)) {
			persistRow("colorlevelcounters", "counterId", counter.counterId, counter.recordTimestamp, counter);
		}
		if (counter.tCounter != null) {
			// The extended counter row takes the counter's id before it is written.
			counter.tCounter.counterId = counter.counterId;
			persistRow("tcounters", "counterId", counter.counterId, counter.tCounter.recordTimestamp, counter.tCounter);
		}
	}

	public void persistDeviceCounters(NetworkDevice device) throws Exception {
		for (PrintCounter counter : device.printDevice.counters) {
			counter.deviceId = device.deviceId;
			persistCounter(counter);
		}
	}

	public void persistLastDeviceCounters(NetworkDevice device) throws Exception {
		// Only the last read-out is written, and only if there is one.
		if (device.printDevice.lastCounter != null) {
			device.printDevice.lastCounter.deviceId = device.deviceId;
			persistCounter(device.printDevice.lastCounter);
		}
	}

	public void persistCounters(PrintCounterList counters) throws Exception {
		for (PrintCounter counter : counters) {
			// Unlike the device variants, these counters keep their own deviceId.
			persistCounter(counter);
		}
	}

	public void loadCounters(PrintCounterList counters, String filter, String order, int limit, int offset) throws Exception {
		counters.addAll(select("Counters", filter, order, limit, offset, PrintCounter::new));
	}

	/**
	 * Loads the device's newest counter of each counter type; the newest read-out is its current counter.
	 */
	public void loadCounterSet(NetworkDevice device) throws Exception {
		// The correlated subselect keeps one row per counter type, the one with the highest
		// counterId. Example: read-outs 5 and 9 plus a period sum 7 load rows 9 and 7.
		for (PrintCounter counter : query("select * from counters c where deviceId = ? and counterId = (select max(counterId) from counters where deviceId = c.deviceId and counterType = c.counterType)", PrintCounter::new, device.deviceId)) {
			// Colour levels and extended counters are added to each loaded counter.
			fillColorLevelCounter(counter);
			loadTCounter(counter);
			device.printDevice.counters.add(counter);
			if (counter.counterType == CounterTypes.ReadOut.getValue()) {
				device.printDevice.lastCounter = counter;
			}
		}
	}

	public void loadTCounter(PrintCounter counter) throws Exception {
		// Sets counter.tCounter to a separate row object, while fillTCounter maps the same columns
		// onto the counter itself.
		TCounterRow row = first("select * from tcounters where counterId = ?", TCounterRow::new, counter.counterId);
		if (row != null) {
			counter.tCounter = row;
		}
	}

	public void fillColorLevelCounter(PrintCounter counter) throws Exception {
		// Maps the colour level columns onto the counter itself; without a row the counter is
		// unchanged.
		try (PreparedStatement ps = prepare("select * from colorlevelcounters where counterId = ?", counter.counterId); ResultSet rs = ps.executeQuery()) {
			if (rs.next()) {
				StoreMapper.mapFromResultSet(rs, counter);
			}
		}
	}

	public void fillTCounter(PrintCounter counter) throws Exception {
		try (PreparedStatement ps = prepare("select * from tcounters where counterId = ?", counter.counterId); ResultSet rs = ps.executeQuery()) {
			if (rs.next()) {
				StoreMapper.mapFromResultSet(rs, counter);
			}
		}
	}

	public List<PrintCounter> getDeviceCounters(NetworkDevice device, String filter, String order, int limit, int offset) throws Exception {
		// The DeviceCounters statement takes the device id.
		return select("DeviceCounters", filter, order, limit, offset, PrintCounter::new, device.deviceId);
	}

	public void loadDeviceCounters(NetworkDevice device, String filter, String order, int limit, int offset) throws Exception {
		device.printDevice.counters.addAll(getDeviceCounters(device, filter, order, limit, offset));
	}

	public PrintCounter getPrintCounter(NetworkDevice device, int counterId) throws Exception {
		// A match also requires the counter to belong to the device.
		return first("select * from counters where counterId = ? and deviceId = ?", PrintCounter::new, counterId, device.deviceId);
	}

	public PrintCounter getPrintCounter(int counterId, boolean includeColorLevel, boolean includeTCounter) throws Exception {
		PrintCounter counter = first("select * from counters where counterId = ?", PrintCounter::new, counterId);
		if (counter != null && includeColorLevel) {
			fillColorLevelCounter(counter);
		}
		if (counter != null && includeTCounter) {
			loadTCounter(counter);
		}
		return counter;
	}

	public void setCountersCleared(NetworkDevice device) throws Exception {
		// Only counters without a cleared time get the current time, so earlier clearings keep
		// their own.
		execute("update counters set cleared = ? where deviceId = ? and cleared is null", new Timestamp(System.currentTimeMillis()), device.deviceId);
	}

	public void deleteCounters(NetworkDevice device) throws Exception {
		// Extended counters go first through the counters subselect, then colour levels, then the
		// counters.
		execute("delete from tcounters where counterId in (select counterId from counters where deviceId = ?)", device.deviceId);
		execute("delete from colorlevelcounters where deviceId = ?", device.deviceId);
		execute("delete from counters where deviceId = ?", device.deviceId);
	}

	public void persistClearing(CounterClearing clearing) throws Exception {
		// clearingId 0 means new.
		if (clearing.clearingId == 0) {
			clearing.clearingId = getIdManager().getClearingId();
		}
		persistRow("counterclearings", "clearingId", clearing.clearingId, clearing.recordTimestamp, clearing);
	}

	public void loadClearings(ClearingList clearings, String filter, String order, int limit, int offset) throws Exception {
		clearings.addAll(select("Clearings", filter, order, limit, offset, CounterClearing::new));
	}

	public void persistTCounterName(TCounter counter) throws Exception {
		// Keyed by counterId: one name row per extended counter id, and no new id is assigned.
		persistRow("tcounternames", "counterId", counter.counterId, counter.recordTimestamp, counter);
	}

	public void persistTCounterNames(TCounterList counters) throws Exception {
		for (TCounter counter : counters) {
			persistTCounterName(counter);
		}
	}

	public void loadTCounterNames(TCounterList counters, String filter, String order, int limit, int offset) throws Exception {
		counters.addAll(select("TCounterNames", filter, order, limit, offset, TCounter::new));
	}

	// *********************************************************
	// Toner levels, changes, change requests and orders
	// *********************************************************

	public void persistDeviceTonerLevels(NetworkDevice device) throws Exception {
		for (Toner toner : device.printDevice.toners) {
			for (TonerLevel level : toner.tonerLevels) {
				// Each level is written with the ids of its toner and device.
				persistTonerLevel(device, toner, level);
			}
		}
	}

	public void persistDeviceLastTonerLevels(NetworkDevice device) throws Exception {
		for (Toner toner : device.printDevice.toners) {
			if (toner.lastLevel != null) {
				// Only the newest level of each toner.
				persistTonerLevel(device, toner, toner.lastLevel);
			}
		}
	}

	public void persistTonerLevel(NetworkDevice device, Toner toner, TonerLevel level) throws Exception {
		// Level ids come from the same sequence that the inconsistent levels use.
		if (level.tonerLevelId == 0) {
			level.tonerLevelId = getIdManager().getTonerLevelId();
		}
		level.deviceId = device.deviceId;
		level.tonerId = toner.tonerId;
		persistRow("tonerlevels", "tonerLevelId", level.tonerLevelId, level.recordTimestamp, level);
	}

	public void persistDeviceIncTonerLevels(NetworkDevice device) throws Exception {
		for (Toner toner : device.printDevice.toners) {
			// Up to two inconsistent levels per toner: the last decrease and the last increase.
			if (toner.lastIncLevelDecrease != null) {
				persistTonerIncLevel(device, toner, toner.lastIncLevelDecrease);
			}
			if (toner.lastIncLevelIncrease != null) {
				persistTonerIncLevel(device, toner, toner.lastIncLevelIncrease);
			}
		}
	}

	public void persistTonerIncLevel(NetworkDevice device, Toner toner, TonerLevel level) throws Exception {
		level.deviceId = device.deviceId;
		level.tonerId = toner.tonerId;
		persistTonerIncLevel(level);
	}

	public void persistTonerIncLevel(TonerLevel level) throws Exception {
		// Inconsistent levels share the tonerLevelId sequence with tonerlevels. This overload
		// keeps the level's own device and toner ids.
		if (level.tonerLevelId == 0) {
			level.tonerLevelId = getIdManager().getTonerLevelId();
		}
		persistRow("inctonerlevels", "tonerLevelId", level.tonerLevelId, level.recordTimestamp, level);
	}

	public List<TonerLevel> getTonerLevels(Toner toner, String filter, String order, int limit, int offset) throws Exception {
		// Uses the toner's own deviceId, where loadDeviceTonerLevels uses the id of the given
		// device.
		return select("TonerLevels", filter, order, limit, offset, () -> new TonerLevel(agentId), toner.deviceId, toner.tonerId);
	}

	public void loadDeviceTonerLevels(NetworkDevice device, Toner toner, String filter, String order, int limit, int offset) throws Exception {
		toner.tonerLevels.addAll(select("TonerLevels", filter, order, limit, offset, () -> new TonerLevel(agentId), device.deviceId, toner.tonerId));
	}

	public TonerLevel getTonerLevel(Toner toner, int tonerLevelId) throws Exception {
		return first("select * from tonerlevels where tonerLevelId = ? and tonerId = ?", () -> new TonerLevel(agentId), tonerLevelId, toner.tonerId);
	}

	public TonerLevel getDeviceFirstTonerLevel(NetworkDevice device, Toner toner) throws Exception {
		// The oldest level, found by the lowest tonerLevelId.
		return first("select * from tonerlevels where tonerLevelId = (select min(tonerLevelId) from tonerlevels where deviceId = ? and tonerId = ?)", () -> new TonerLevel(agentId), device.deviceId, toner.tonerId);
	}

	public void loadIncTonerLevels(TonerLevelList levels, String filter, String order, int limit, int offset) throws Exception {
		levels.addAll(select("IncTonerLevels", filter, order, limit, offset, () -> new TonerLevel(agentId)));
	}

	/**
	 * Loads each toner's newest level and its open (not cleared) inconsistent levels.
	 */
	public void loadTonerLevelSet(NetworkDevice device) throws Exception {
		for (Toner toner : device.printDevice.toners) {
			// The newest level by highest id goes into both the level list and lastLevel.
			TonerLevel last = first("select * from tonerlevels where tonerLevelId = (select max(tonerLevelId) from tonerlevels where deviceId = ? and tonerId = ?)", () -> new TonerLevel(agentId), device.deviceId, toner.tonerId);
			if (last != null) {
				toner.tonerLevels.add(last);
				toner.lastLevel = last;
			}
			// Open inconsistent levels come in id order, so the last of each type wins; levels of
			// any other type are ignored.
			for (TonerLevel level : query("select * from inctonerlevels where deviceId = ? and tonerId = ? and incCleared = false order by tonerLevelId", () -> new TonerLevel(agentId), device.deviceId, toner.tonerId)) {
				if (level.tonerLevelType == TonerLevelTypes.incIncreaseLevel.getValue()) {
					toner.lastIncLevelIncrease = level;
				} else if (level.tonerLevelType == TonerLevelTypes.incDecreaseLevel.getValue()) {
					toner.lastIncLevelDecrease = level;
				}
			}
		}
	}

	public void persistDeviceTonerChanges(NetworkDevice device) throws Exception {
		for (Toner toner : device.printDevice.toners) {
			for (TonerChange change : toner.tonerChanges) {
				// Each change takes the tonerId of the toner that holds it.
				change.tonerId = toner.tonerId;
				persistTonerChange(device, change);
			}
		}
	}

	public void persistTonerChange(NetworkDevice device, TonerChange change) throws Exception {
		if (change.tonerChangeId == 0) {
			// tonerChangeId 0 means new.
			change.tonerChangeId = getIdManager().getTonerChangeId();
		}
		change.deviceId = device.deviceId;
		persistRow("tonerchanges", "tonerChangeId", change.tonerChangeId, change.recordTimestamp, change);
	}

	public void deleteTonerChange(TonerChange change) throws Exception {
		execute("delete from tonerchanges where tonerChangeId = ?", change.tonerChangeId);
		// The numeric id is stored as text in the object change, with the toner id as the second
		// id.
		addDeletedItem(String.valueOf(change.tonerChangeId), change.tonerId, TonerChange.class.getSimpleName(), null);
	}

	public TonerChange getTonerChange(int tonerChangeId) throws Exception {
		return first("select * from tonerchanges where tonerChangeId = ?", TonerChange::new, tonerChangeId);
	}

	public List<TonerChange> getTonerChanges(Toner toner, String filter, String order, int limit, int offset) throws Exception {
		return select("TonerChanges", filter, order, limit, offset, TonerChange::new, toner.deviceId, toner.tonerId);
	}

	public List<TonerChange> getTonerChanges(NetworkDevice device, String filter, String order, int limit, int offset) throws Exception {
		return select("DeviceTonerChanges", filter, order, limit, offset, TonerChange::new, device.deviceId);
	}

	public void loadDeviceTonerChanges(NetworkDevice device, Toner toner, String filter, String order, int limit, int offset) throws Exception {
		toner.tonerChanges.addAll(select("TonerChanges", filter, order, limit, offset, TonerChange::new, device.deviceId, toner.tonerId));
	}

	/**
	 * Loads each toner's newest change.
	 */
	public void loadTonerChangeSet(NetworkDevice device) throws Exception {
		for (Toner toner : device.printDevice.toners) {
			// Only the newest change, by highest id.
			TonerChange change = first("select * from tonerchanges where tonerChangeId = (select max(tonerChangeId) from tonerchanges where deviceId = ? and tonerId = ?)", TonerChange::new, device.deviceId, toner.tonerId);
			if (change != null) {
				toner.tonerChanges.add(change);
			}
		}
	}

	public void persistDeviceTonerChangeRequests(NetworkDevice device) throws Exception {
		for (Toner toner : device.printDevice.toners) {
			for (TonerChangeRequest request : toner.tonerChangeRequests) {
				request.tonerId = toner.tonerId;
				persistTonerChangeRequest(device, request);
			}
		}
	}

	public void persistTonerChangeRequest(NetworkDevice device, TonerChangeRequest request) throws Exception {
		if (request.tonerChangeRequestId == 0) {
			request.tonerChangeRequestId = getIdManager().getTonerChangeRequestId();
		}
		request.deviceId = device.deviceId;
		persistRow("changerequests", "tonerChangeRequestId", request.tonerChangeRequestId, request.recordTimestamp, request);
	}

	public void loadDeviceTonerChangeRequests(NetworkDevice device, Toner toner, String filter, String order, int limit, int offset) throws Exception {
		toner.tonerChangeRequests.addAll(select("TonerChangeRequests", filter, order, limit, offset, TonerChangeRequest::new, device.deviceId, toner.tonerId));
	}

	/**
	 * Loads each toner's newest change request.
	 */
	public void loadTonerChangeRequestSet(NetworkDevice device) throws Exception {
		for (Toner toner : device.printDevice.toners) {
			// Only the newest request, by highest id.
			TonerChangeRequest request = first("select * from changerequests where tonerChangeRequestId = (select max(tonerChangeRequestId) from changerequests where deviceId = ? and tonerId = ?)", TonerChangeRequest::new, device.deviceId, toner.tonerId);
			if (request != null) {
				toner.tonerChangeRequests.add(request);
			}
		}
	}

	public void persistDeviceTonerOrders(NetworkDevice device) throws Exception {
		for (Toner toner : device.printDevice.toners) {
			for (TonerOrder order : toner.tonerOrders) {
				order.tonerId = toner.tonerId;
				persistTonerOrder(device, order);
			}
		}
	}

	public void persistTonerOrder(NetworkDevice device, TonerOrder order) throws Exception {
		order.deviceId = device.deviceId;
		// Written without force, so a stored order with a newer timestamp is kept.
		persistTonerOrder(order, false);
	}

	public void persistTonerOrder(TonerOrder order, boolean force) throws Exception {
		if (StringUtils.isNullOrEmpty(order.tonerOrderId)) {
			order.tonerOrderId = getIdManager().getTonerOrderId();
		}
		// force skips the timestamp check in persistRow.
		persistRow("tonerorders", "tonerOrderId", order.tonerOrderId, order.recordTimestamp, force, null, order);
	}

	public void deleteTonerOrder(TonerOrder order) throws Exception {
		execute("delete from tonerorders where tonerOrderId = ?", order.tonerOrderId);
		addDeletedItem(order.tonerOrderId, order.tonerId, TonerOrder.class.getSimpleName(), null);
	}

	public TonerOrder getTonerOrder(String tonerOrderId) throws Exception {
		return first("select * from tonerorders where tonerOrderId = ?", TonerOrder::new, tonerOrderId);
	}

	public List<TonerOrder> getTonerOrders(Toner toner, String filter, String order, int limit, int offset) throws Exception {
		return select("TonerOrders", filter, order, limit, offset, TonerOrder::new, toner.deviceId, toner.tonerId);
	}

	public TonerOrderList getTonerOrders(NetworkDevice device, String filter, String order, int limit, int offset) throws Exception {
		// The list is built without a parent device.
		TonerOrderList result = new TonerOrderList(null);
		result.addAll(select("DeviceTonerOrders", filter, order, limit, offset, TonerOrder::new, device.deviceId));
		return result;
	}

	public TonerOrderList getTonerOrders(String filter, String order, int limit, int offset) throws Exception {
		TonerOrderList result = new TonerOrderList(null);
		result.addAll(select("AllTonerOrders", filter, order, limit, offset, TonerOrder::new));
		return result;
	}

	public void loadDeviceTonerOrders(NetworkDevice device, Toner toner, String filter, String order, int limit, int offset) throws Exception {
		toner.tonerOrders.addAll(select("TonerOrders", filter, order, limit, offset, TonerOrder::new, device.deviceId, toner.tonerId));
	}

	public void loadTonerOrderSet(NetworkDevice device) throws Exception {
		for (Toner toner : device.printDevice.toners) {
			loadTonerOrderSet(device, toner);
		}
	}

	/**
	 * Loads the toner's orders that are not handled yet.
	 */
	public void loadTonerOrderSet(NetworkDevice device, Toner toner) throws Exception {
		// Only unhandled orders, oldest order date first.
		toner.tonerOrders.addAll(query("select * from tonerorders where deviceId = ? and tonerId = ? and orderHandled = false order by tonerOrderDate", TonerOrder::new, device.deviceId, toner.tonerId));
	}

	public void persistOrderRun(OrderRun orderRun) throws Exception {
		if (StringUtils.isNullOrEmpty(orderRun.orderRunId)) {
			orderRun.orderRunId = getIdManager().getOrderRunId();
		}
		persistRow("orderruns", "orderRunId", orderRun.orderRunId, orderRun.recordTimestamp, orderRun);
	}

	public void loadOrderRuns(OrderRunList orderRuns, String filter, String order, int limit, int offset) throws Exception {
		orderRuns.addAll(select("OrderRuns", filter, order, limit, offset, OrderRun::new));
	}

	// *********************************************************
	// Alerts
	// *********************************************************

	public void persistDeviceAlerts(NetworkDevice device) throws Exception {
		for (DeviceAlert alert : device.printDevice.alerts) {
			persistAlert(device, alert);
		}
	}

	public void persistAlert(NetworkDevice device, DeviceAlert alert) throws Exception {
		if (alert.alertId == 0) {
			// alertId 0 means new.
			alert.alertId = getIdManager().getAlertId();
		}
		alert.deviceId = device.deviceId;
		persistRow("alerts", "alertId", alert.alertId, alert.recordTimestamp, alert);
	}

	public List<DeviceAlert> getDeviceAlerts(NetworkDevice device, String filter, String order, int limit, int offset) throws Exception {
		// Each alert is built with its device.
		return select("DeviceAlerts", filter, order, limit, offset, () -> new DeviceAlert(device), device.deviceId);
	}

	public void loadDeviceAlerts(NetworkDevice device, String filter, String order, int limit, int offset) throws Exception {
		device.printDevice.alerts.addAll(getDeviceAlerts(device, filter, order, limit, offset));
	}

	/**
	 * Loads the device's alerts that are not cleared.
	 */
	public void loadAlertSet(NetworkDevice device) throws Exception {
		// Only alerts that are not cleared, in id order.
		device.printDevice.alerts.addAll(query("select * from alerts where deviceId = ? and alertCleared = false order by alertId", () -> new DeviceAlert(device), device.deviceId));
	}

	public DeviceAlert getAlertByTicket(String ticketId) throws Exception {
		// The newest alert for the ticket, built without a device.
		return first("select * from alerts where ticketId = ? order by alertId desc", () -> new DeviceAlert(null), ticketId);
	}

	// *********************************************************
	// Groups, contracts and supply parts
	// *********************************************************

	public void persistDeviceGroup(DeviceGroup group) throws Exception {
		if (StringUtils.isNullOrEmpty(group.groupId)) {
			// A group without an id gets one through updateGroupId.
			group.updateGroupId(getIdManager().getDeviceGroupId());
		}
		persistRow("devicegroups", "groupId", group.groupId, group.recordTimestamp, group);
	}

	/**
	 * Replaces the stored ranges of the group by its current ranges.
	 */
	public void persistGroupRanges(DeviceGroup group) throws Exception {
		// All stored ranges are deleted first, so each range is inserted again and ranges dropped
		// from the list vanish from the store.
		execute("delete from groupipranges where groupId = ?", group.groupId);
		for (IpRange range : group.ipRanges) {
			if (StringUtils.isNullOrEmpty(range.rangeId)) {
				range.rangeId = getIdManager().getRangeId();
			}
			range.groupId = group.groupId;
			persistRow("groupipranges", "rangeId", range.rangeId, range.recordTimestamp, range);
		}
	}

	public void loadDeviceGroups(GroupList groups, String filter, String order, int limit, int offset) throws Exception {
		for (DeviceGroup group : select("DeviceGroups", filter, order, limit, offset, () -> new DeviceGroup(agentId))) {
			group.ipRanges.addAll(query("select * from groupipranges where groupId = ?", IpRange::new, group.groupId));
			// The group's own contract is the one whose deviceId is null, empty or '0'.
			Contract contract = first("select * from contracts where deviceGroupId = ? and (deviceId is null or deviceId = '' or deviceId = '0')", Contract::new, group.groupId);
			if (contract != null) {
				group.contract = contract;
			}
			groups.add(group);
		}
	}

	public void deleteDeviceGroup(DeviceGroup group) throws Exception {
		// Only the ranges and the group row are removed; devices and contracts that name the group
		// are left as they are.
		execute("delete from groupipranges where groupId = ?", group.groupId);
		execute("delete from devicegroups where groupId = ?", group.groupId);
		addDeletedItem(group.groupId, null, DeviceGroup.class.getSimpleName(), null);
	}

	public void persistContract(Contract contract) throws Exception {
		// A null contract is ignored.
		if (contract == null) {
			return;
		}
		if (StringUtils.isNullOrEmpty(contract.contractId)) {
			contract.contractId = getIdManager().getContractId();
		}
		persistRow("contracts", "contractId", contract.contractId, contract.recordTimestamp, contract);
	}

	public void deleteContract(Contract contract) throws Exception {
		if (contract == null) {
			return;
		}
		execute("delete from contracts where contractId = ?", contract.contractId);
		addDeletedItem(contract.contractId, null, Contract.class.getSimpleName(), null);
	}

	public Contract getContract(String contractId) throws Exception {
		return first("select * from contracts where contractId = ?", Contract::new, contractId);
	}

	public Contract getContract(String deviceId, String groupId) throws Exception {
		// Both the device id and the group id must match.
		return first("select * from contracts where deviceId = ? and deviceGroupId = ?", Contract::new, deviceId, groupId);
	}

	public void persistSupplyPart(SupplyPart part) throws Exception {
		if (StringUtils.isNullOrEmpty(part.partId)) {
			part.partId = getIdManager().getPartId();
		}
		persistRow("parts", "partId", part.partId, part.recordTimestamp, part);
	}

	public void deletePart(SupplyPart part) throws Exception {
		execute("delete from parts where partId = ?", part.partId);
		addDeletedItem(part.partId, null, SupplyPart.class.getSimpleName(), null);
	}

	public void loadSupplyParts(SupplyPartList parts, String filter, String order, int limit, int offset) throws Exception {
		parts.addAll(select("SupplyParts", filter, order, limit, offset, SupplyPart::new));
	}

	// *********************************************************
	// Contacts, logins and recipient groups
	// *********************************************************

	private String typeFilter(String filter, ContactTypes... types) {
		// Example: Supplier and Manager with filter "x = 1" give "contactType in (s,m) and (x =
		// 1)", where s and m are their values. The brackets keep an or inside the filter from
		// widening the type limit.
		StringBuilder sb = new StringBuilder("contactType in (");
		for (int i = 0; i < types.length; i++) {
			sb.append(i > 0 ? "," : "").append(types[i].getValue());
		}
		sb.append(")");
		return StringUtils.isNullOrEmpty(filter) ? sb.toString() : sb.append(" and (").append(filter).append(")").toString();
	}

	public void persistContact(Contact contact) throws Exception {
		if (StringUtils.isNullOrEmpty(contact.contactId)) {
			// Contact ids are set through updateContactId.
			contact.updateContactId(getIdManager().getContactId());
		}
		persistRow("contacts", "contactId", contact.contactId, contact.recordTimestamp, contact);
	}

	public void persistContactLogins(Contact contact) throws Exception {
		List<UserLogin> logins = new ArrayList<>();
		// Only clients and customers carry logins; for any other contact nothing is written.
		if (contact instanceof Client) {
			logins.addAll(((Client) contact).logins);
		} else if (contact instanceof Customer) {
			logins.addAll(((Customer) contact).logins);
		}
		for (UserLogin login : logins) {
			// Each login is tied to the contact before it is written.
			login.contactId = contact.contactId;
			persistLogin(login);
		}
	}

	public void deleteContact(Contact contact) throws Exception {
		// Logins go first, then the contact row.
		execute("delete from userlogins where contactId = ?", contact.contactId);
		execute("delete from contacts where contactId = ?", contact.contactId);
		addDeletedItem(contact.contactId, null, Contact.class.getSimpleName(), null);
	}

	public void persistLogin(UserLogin login) throws Exception {
		if (StringUtils.isNullOrEmpty(login.userId)) {
			login.updateUserId(getIdManager().getUserId());
		}
		persistRow("userlogins", "userId", login.userId, login.recordTimestamp, login);
	}

	public void deleteLogin(UserLogin login) throws Exception {
		execute("delete from userlogins where userId = ?", login.userId);
		addDeletedItem(login.userId, login.contactId, UserLogin.class.getSimpleName(), null);
	}

	private List<UserLogin> getLogins(String contactId) throws Exception {
		// A contact's logins, sorted by userLogin.
		return query("select * from userlogins where contactId = ? order by userLogin", UserLogin::new, contactId);
	}

	public void loadClient(Client client, String filter, String order, int limit, int offset) throws Exception {
		String sql = dataStore.prepareSelectStatment("Contacts", typeFilter(filter, ContactTypes.Client), order, limit, offset);
		try (PreparedStatement ps = prepare(sql); ResultSet rs = ps.executeQuery()) {
			// Without a matching row the client and its logins are left unchanged; with several
			// rows only the first is mapped.
			if (!rs.next()) {
				return;
			}
			StoreMapper.mapFromResultSet(rs, client);
		}
		// Logins are appended to the existing list, after the contact's result set is closed.
		client.logins.addAll(getLogins(client.contactId));
	}

	public void loadCustomer(Customer customer, String filter, String order, int limit, int offset) throws Exception {
		String sql = dataStore.prepareSelectStatment("Contacts", typeFilter(filter, ContactTypes.Customer), order, limit, offset);
		try (PreparedStatement ps = prepare(sql); ResultSet rs = ps.executeQuery()) {
			// The same single-row rule as for clients applies to the customer.
			if (!rs.next()) {
				return;
			}
			StoreMapper.mapFromResultSet(rs, customer);
		}
		customer.logins.addAll(getLogins(customer.contactId));
	}

	public void loadRecipients(RecipientList recipients, String filter, String order, int limit, int offset) throws Exception {
		// Suppliers, managers and other contacts are all loaded as Recipient.
		recipients.addAll(select("Contacts", typeFilter(filter, ContactTypes.Supplier, ContactTypes.Manager, ContactTypes.Other), order, limit, offset, Recipient::new));
	}

	public void loadLocations(LocationList locations, String filter, String order, int limit, int offset) throws Exception {
		// Only location contacts are loaded.
		locations.addAll(select("Contacts", typeFilter(filter, ContactTypes.Location), order, limit, offset, Location::new));
	}

	public void persistRecipientGroup(RecipientGroup group) throws Exception {
		if (StringUtils.isNullOrEmpty(group.groupId)) {
			group.groupId = getIdManager().getRecipientGroupId();
		}
		persistRow("recipientgroups", "groupId", group.groupId, group.recordTimestamp, group);
	}

	public void deleteRecipientGroup(RecipientGroup group) throws Exception {
		execute("delete from recipientgroups where groupId = ?", group.groupId);
		addDeletedItem(group.groupId, null, RecipientGroup.class.getSimpleName(), null);
	}

	public void loadRecipientGroups(RecipientGroupList groups, String filter, String order, int limit, int offset) throws Exception {
		groups.addAll(select("RecipientGroups", filter, order, limit, offset, RecipientGroup::new));
	}

	// *********************************************************
	// Notifications, object changes, tickets and events
	// *********************************************************

	public void persistNotification(NotificationBase notification) throws Exception {
		if (StringUtils.isNullOrEmpty(notification.notificationId)) {
			notification.notificationId = getIdManager().getNotificationId();
		}
		persistRow("notifications", "notificationId", notification.notificationId, notification.recordTimestamp, notification);
	}

	public void deleteNotification(NotificationBase notification) throws Exception {
		execute("delete from notifications where notificationId = ?", notification.notificationId);
	}

	/**
	 * Deletes the older notifications of the same type and recipient group.
	 */
	public void deletePreviousNotifications(NotificationBase notification) throws Exception {
		// Only strictly older createDate values match, so the given notification and any with the
		// same date stay.
		execute("delete from notifications where notificationType = ? and recipientGroupId = ? and createDate < ?", notification.notificationType, notification.recipientGroupId, notification.createDate);
	}

	public List<AgentNotificationBase> getNotifications(String filter, String order, int limit, int offset) throws Exception {
		// Every row is built as a Notification, whatever its type.
		return select("Notifications", filter, order, limit, offset, () -> new Notification(agentId));
	}

	/**
	 * Loads the notifications not sent yet.
	 */
	public void loadNotificationQueue(NotificationQueue notifications, String filter, String order, int limit, int offset) throws Exception {
		for (AgentNotificationBase notification : select("NotificationQueue", filter, order, limit, offset, () -> new Notification(agentId))) {
			notifications.add(notification);
		}
	}

	public void persistObjectChange(ObjectChange change) throws Exception {
		// changeId 0 means new.
		if (change.changeId == 0) {
			change.changeId = getIdManager().getChangeId();
		}
		persistRow("objectchanges", "changeId", change.changeId, change.recordTimestamp, change);
	}

	public void loadObjectChanges(ObjectChangesList changes, String filter, String order, int limit, int offset) throws Exception {
		changes.addAll(select("ObjectChanges", filter, order, limit, offset, ObjectChange::new));
	}

	public void persistTicket(Ticket ticket, boolean force) throws Exception {
		if (StringUtils.isNullOrEmpty(ticket.ticketId)) {
			ticket.ticketId = getIdManager().getTicketId();
		}
		// force skips the timestamp check in persistRow.
		persistRow("tickets", "ticketId", ticket.ticketId, ticket.recordTimestamp, force, null, ticket);
	}

	public Ticket getTicket(String ticketId) throws Exception {
		return first("select * from tickets where ticketId = ?", Ticket::new, ticketId);
	}

	public TicketList getTickets(String filter, String order, int limit, int offset) throws Exception {
		TicketList result = new TicketList();
		result.addAll(select("Tickets", filter, order, limit, offset, Ticket::new));
		return result;
	}

	public void persistEvent(DeviceEvent event, boolean force) throws Exception {
		if (StringUtils.isNullOrEmpty(event.eventId)) {
			event.eventId = getIdManager().getEventId();
		}
		// force skips the timestamp check here as well.
		persistRow("events", "eventId", event.eventId, event.recordTimestamp, force, null, event);
	}

	public DeviceEvent getEvent(String eventId) throws Exception {
		// Events are built with this agent's id.
		return first("select * from events where eventId = ?", () -> new DeviceEvent(agentId), eventId);
	}

	public DeviceEventList getEvents(String filter, String order, int limit, int offset) throws Exception {
		DeviceEventList result = new DeviceEventList();
		result.addAll(select("Events", filter, order, limit, offset, () -> new DeviceEvent(agentId)));
		return result;
	}

}
