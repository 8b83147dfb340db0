/*
 * Exercises AgentStore on embedded HSQL databases built from the shipped scripts. The tests cover
 * creating the schema, round trips of a device with its toner, toner level and counters, the rule
 * that an older object does not overwrite a newer row, copying between stores, and schema updates,
 * fix levels and one-off scripts driven by files. Each test opens stores through open, which
 * attaches a new AgentStoreIdManager before openDatabase, and shuts down or closes them at the
 * end.
 */
package components.agent.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import components.agent.configuration.SystemConfig;
import components.agent.device.NetworkDevice;
import components.agent.device.PrintCounter;
import components.agent.device.Toner;
import components.agent.device.TonerLevel;
import components.agent.device.enums.CounterTypes;
import components.agent.device.list.DeviceList;
import components.agent.device.list.SupplyPartList;
import components.agent.handler.LogHandler;
import components.agent.handler.StoreHandler;
import components.base.exceptions.SchemaUpdateException;
import components.common.log.LogManager;
import components.common.store.DataStoreConfig;
import components.common.store.DbEngineTypes;

class AgentStoreTest {

	@TempDir
	Path dir;

	/**
	 * Runs once and is static, so it cannot use the per-test folder and takes its own temp
	 * directory for the log.
	 */
	@BeforeAll
	static void logger(@TempDir Path logDir) {
		LogManager.logger = new LogHandler(new SystemConfig(logDir.toString()));
	}

	private DataStoreConfig config(String db, String ddlPath) {
		DataStoreConfig config = new DataStoreConfig();
		config.dbEngineType = DbEngineTypes.HSQLEmbedded.getValue();
		// The db name is a folder under this test's temp dir, so opening "db" twice in one test
		// reaches the same data.
		config.path = dir.resolve(db).toString();
		config.catalog = "agenttest";
		config.ddlPath = ddlPath;
		return config;
	}

	private String shippedDdl() throws Exception {
		// Folder that holds the HSQL scripts on the test class path.
		return new File(getClass().getResource("/ddl/createdb.hsql.sql").toURI()).getParent();
	}

	private AgentStore open(String db, String ddlPath) throws Exception {
		AgentStore store = new AgentStore(config(db, ddlPath), "agent1");
		// The id manager is set before openDatabase, so it is in place when the database opens;
		// the first test expects new ids to continue after the stored ones.
		store.setIdManager(new AgentStoreIdManager());
		store.openDatabase();
		return store;
	}

	/**
	 * Builds a managed printer with serial SN1, one toner "black" with a level of 42, and one
	 * counter (total 1234, colour level 1 at 7); the stale test copies deviceId to make two such
	 * objects match.
	 */
	private NetworkDevice device() throws Exception {
		NetworkDevice device = new NetworkDevice("agent1");
		device.initPrintDevice();
		device.name = "printer";
		device.ipAddress = "127.0.0.1";
		device.managed = true;
		device.printDevice.serialNo = "SN1";
		device.updateTimestamp();
		Toner toner = new Toner(device, "agent1");
		toner.tonerIndex = 1;
		toner.tonerDescription = "black";
		device.printDevice.toners.add(toner);
		TonerLevel level = new TonerLevel("agent1");
		level.tonerPercentLevel = 42;
		toner.tonerLevels.add(level);
		PrintCounter counter = new PrintCounter();
		counter.total = 1234;
		counter.totalColorLevel1 = 7;
		device.printDevice.counters.add(counter);
		return device;
	}

	@Test
	void createsDatabaseAndLoadsPersistedDevice() throws Exception {
		AgentStore store = open("db", shippedDdl());
		assertEquals(1, store.getVersion());
		// 12 is the fix level that opening with the shipped scripts yields.
		assertEquals(12, store.getFixLevel());
		NetworkDevice device = device();
		store.persistDevice(device);
		store.persistDeviceToner(device);
		store.persistDeviceTonerLevels(device);
		store.persistDeviceCounters(device);
		// Shut down before a second store opens the same database files.
		store.shutdownDatabase();

		AgentStore reopened = open("db", shippedDdl());
		DeviceList devices = new DeviceList();
		reopened.loadDevices(devices, "managed = " + reopened.getDataStore().trueString, null, 0, 0);
		assertEquals(1, devices.size());
		NetworkDevice loaded = devices.get(0);
		assertEquals("SN1", loaded.printDevice.serialNo);
		assertEquals("black", loaded.printDevice.toners.get(0).tonerDescription);
		// Loading the device list does not fill lastCounter or lastLevel; loadCounterSet and
		// loadTonerLevelSet are called for that.
		reopened.loadCounterSet(loaded);
		assertEquals(1234, loaded.printDevice.lastCounter.total);
		assertEquals(7, loaded.printDevice.lastCounter.totalColorLevel1);
		reopened.loadTonerLevelSet(loaded);
		assertEquals(42, loaded.printDevice.toners.get(0).lastLevel.tonerPercentLevel);
		// new serial ids continue after the stored ones
		assertEquals(2, reopened.getIdManager().getCounterId());
		reopened.closeDatabase();
	}

	@Test
	void counterSetLoadsTheNewestRowOfEachCounterType() throws Exception {
		AgentStore store = open("db", shippedDdl());
		NetworkDevice device = device();
		store.persistDevice(device);
		device.printDevice.counters.clear();
		// Two readouts, 1000 then 1500, are each added with addMaxCounter and persisted right
		// away, so both sets of rows are written.
		for (long total : new long[] { 1000, 1500 }) {
			PrintCounter readOut = new PrintCounter();
			readOut.total = total;
			readOut.lifeCount = total;
			device.printDevice.counters.addMaxCounter(readOut);
			store.persistDeviceCounters(device);
		}
		store.shutdownDatabase();

		AgentStore reopened = open("db", shippedDdl());
		DeviceList devices = new DeviceList();
		// A null filter loads every device.
		reopened.loadDevices(devices, null, null, 0, 0);
		NetworkDevice loaded = devices.get(0);
		reopened.loadCounterSet(loaded);
		// Expects one counter per value of CounterTypes except two.
		assertEquals(CounterTypes.values().length - 2, loaded.printDevice.counters.size());
		assertEquals(1500, loaded.printDevice.lastCounter.total);
		// 500 = 1500 - 1000, the newest total minus the first one, which TotalStart keeps as 1000.
		assertEquals(500, loaded.printDevice.counters.getContingentSum().total);
		assertEquals(1000, loaded.printDevice.counters.getMaxCounter(CounterTypes.TotalStart).total);
		reopened.closeDatabase();
	}

	@Test
	void olderObjectDoesNotOverwriteNewerRowUnlessForced() throws Exception {
		AgentStore store = open("db", shippedDdl());
		NetworkDevice device = device();
		store.persistDevice(device);
		NetworkDevice stale = device();
		stale.deviceId = device.deviceId;
		stale.name = "stale";
		// Same id but a timestamp one second older than the stored row, so the persist below must
		// leave the name "printer".
		stale.recordTimestamp = new Timestamp(device.recordTimestamp.getTime() - 1000);
		store.persistDevice(stale);
		DeviceList devices = new DeviceList();
		store.loadDevices(devices, null, null, 0, 0);
		assertEquals("printer", devices.get(0).name);

		// With forceUpdate set, the older object replaces the row.
		store.forceUpdate = true;
		store.persistDevice(stale);
		devices.clear();
		store.loadDevices(devices, null, null, 0, 0);
		assertEquals("stale", devices.get(0).name);
		store.closeDatabase();
	}

	@Test
	void copyStoreMovesRowsToNewDatabase() throws Exception {
		AgentStore source = open("src", shippedDdl());
		NetworkDevice device = device();
		source.persistDevice(device);
		source.persistDeviceCounters(device);
		AgentStore target = open("dst", shippedDdl());
		// The target was opened with the shipped scripts, so its schema already exists before the
		// copy.
		StoreHandler.copyStore(source, target, Logger.getAnonymousLogger());
		DeviceList devices = new DeviceList();
		target.loadDevices(devices, null, null, 0, 0);
		assertEquals(device.deviceId, devices.get(0).deviceId);
		// The single counter of the source device arrives as one row.
		assertEquals(1, target.getDeviceCounters(devices.get(0), null, null, 0, 0).size());
		source.closeDatabase();
		target.closeDatabase();
	}

	@Test
	void scriptsSchemaUpdatesAndFixLevelPersist() throws Exception {
		// A private script folder with only the create and statements scripts, so agentOnce.sql
		// and updatedb.hsql.sql can be added and rewritten step by step.
		Path ddl = Files.createDirectories(dir.resolve("ddl"));
		Files.copy(new File(shippedDdl(), "createdb.hsql.sql").toPath(), ddl.resolve("createdb.hsql.sql"));
		Files.copy(new File(shippedDdl(), "statements.hsql.sql").toPath(), ddl.resolve("statements.hsql.sql"));
		AgentStore store = open("db", ddl.toString());
		// Fix level 13 is set now and must still be there after the reopen below.
		store.updateFixLevel(13);
		// runScript returns false while the script file does not exist.
		assertFalse(store.runScript(ddl.resolve("agentOnce.sql").toString()));
		// A "//" comment line followed by an insert; after the run, part p1 can be loaded.
		Files.write(ddl.resolve("agentOnce.sql"), "// once\ninsert into parts (partId)\nvalues ('p1');".getBytes(StandardCharsets.UTF_8));
		assertTrue(store.runScript(ddl.resolve("agentOnce.sql").toString()));
		SupplyPartList parts = new SupplyPartList();
		store.loadSupplyParts(parts, null, null, 0, 0);
		assertEquals("p1", parts.get(0).partId);
		store.shutdownDatabase();

		// One Version 2 block with a comment line, a column add and the version bump; reopening
		// applies it, so the version becomes 2, fix level 13 stays and schemaUpdated is set.
		Files.write(ddl.resolve("updatedb.hsql.sql"), ("Version: 2\n// a comment\nalter table devices add column extra1 varchar(10);\n"
				+ "update version set version = 2;\nEndVersion: 2\n").getBytes(StandardCharsets.UTF_8));
		store = open("db", ddl.toString());
		assertEquals(2, store.getVersion());
		assertEquals(13, store.getFixLevel());
		assertTrue(store.getDataStore().schemaUpdated);
		store.shutdownDatabase();

		// The Version 3 block alters a table that does not exist, so openDatabase must throw
		// SchemaUpdateException.
		Files.write(ddl.resolve("updatedb.hsql.sql"), "Version: 3\nalter table nosuchtable add column x int;\nEndVersion: 3\n"
				.getBytes(StandardCharsets.UTF_8));
		// Built without the open helper so that openDatabase runs inside assertThrows; the store
		// is closed even though opening failed.
		AgentStore broken = new AgentStore(config("db", ddl.toString()), "agent1");
		assertThrows(SchemaUpdateException.class, broken::openDatabase);
		broken.closeDatabase();
	}
}
