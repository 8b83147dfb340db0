/*
 * Integration tests on a full agent wired in a temporary folder. The config, ddl, templates and
 * devicedefs resources are copied there, and then config, logging, agent, license, store, queue,
 * handlers and schedule are set up in that order. Each test then drives a device or location
 * import, a contingent check, a store reset, a clearing mail or a data export reload. It then
 * checks the stored or written result. All tests share one agent and store, and use their own
 * serial numbers to keep their devices apart.
 */
package components.agent.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import components.agent.contacts.Location;
import components.agent.contacts.RecipientGroup;
import components.agent.device.Contract;
import components.agent.device.CounterClearing;
import components.agent.device.NetworkDevice;
import components.agent.device.PrintCounter;
import components.agent.manager.AgentManager;
import components.agent.manager.ConfigManager;
import components.agent.manager.QueueManager;
import components.agent.manager.ScheduleManager;
import components.agent.netscan.ScanSettings;
import components.agent.notifications.CounterClearingNotification;
import components.agent.store.AgentStore;
import components.base.utils.FileUtils;
import components.base.utils.ZipUtils;
import components.common.configuration.DatabaseConfig;
import components.common.error.ErrorHandler;
import components.common.log.LogManager;
import components.common.tplRenderer.RenderType;

/**
 * Wires the agent as Main.start does, in a folder holding the shipped resources, and runs the
 * imports whose data must reach the store.
 */
class DataImportTest {

	@TempDir
	static Path dir;

	/**
	 * The handlers of the one agent wired in startAgentWiring, used by every test.
	 */
	private static AgentHandlersCollection agentData;

	// the columns of templates/import/DeviceList.xml, in its order
	private static final String DEVICE_LIST = "Name;IP Address;Host Name;MAC Address;Manufacturer;Model;Location;Serial No;Managed;Group;Contract Type;Contract No;"
			+ "Contingent Mono;Contingent Color;Contingent Threshold Mono;Contingent Threshold Color;Manager Group;Manager Group eMail;"
			+ "Supply Group;Supply Group eMail;Service Group;Service Group eMail;Counter Recipient Group;Counter Recipient Group eMail;"
			+ "Clearing Recipient Group;Clearing Recipient Group eMail;Delete\r\n";

	@BeforeAll
	static void startAgentWiring() throws Exception {
		// The resource root is found from the createdb script: up once to the ddl folder, and once
		// more to its parent.
		Path resources = Paths.get(DataImportTest.class.getResource("/ddl/createdb.hsql.sql").toURI()).getParent().getParent();
		for (String name : new String[] { "config", "ddl", "templates", "devicedefs" }) {
			FileUtils.copy(resources.resolve(name).toFile(), dir.resolve(name).toFile(), false);
		}
		// The same handler is also published as ConfigManager.currentConfig.
		ConfigHandler configHandler = ConfigManager.currentConfig = ConfigHandler.getNewInstance(dir.toString(), null);
		LogManager.logger = new LogHandler(configHandler.getSystemConfig());
		// Errors go to the same log as the agent.
		ErrorHandler.logger = LogManager.logger;
		AgentManager.initInstance(false);
		agentData = AgentManager.getInstance().addAgent(configHandler.getAgentId());
		agentData.setConfigHandler(configHandler);
		configHandler.init();
		// Config is loaded before the license and store handlers are started.
		configHandler.loadConfig();
		agentData.initLicenseHandler();
		agentData.initStoreHandler();
		// initHandlers takes the queue manager, so the queue manager is created first.
		QueueManager.initInstance();
		agentData.initHandlers(true, true, QueueManager.getInstance());
		ScheduleManager.initInstance();
	}

	private static NetworkDevice addDevice(String serialNo) throws Exception {
		NetworkDevice device = new NetworkDevice(agentData.configHandler.getAgentId());
		device.initPrintDevice();
		device.ipAddress = "127.0.0.1";
		device.printDevice.serialNo = serialNo;
		agentData.deviceHandler.addUnmanagedDevice(device, new ScanSettings(agentData.configHandler.getNetworkConfig()));
		return device;
	}

	private static Contract storedContract(NetworkDevice device) throws Exception {
		return agentData.getStoreHandler().getContract(device.deviceId, "0");
	}

	@Test
	void deviceListImportStoresTheContingents() throws Exception {
		NetworkDevice device = addDevice("IMP1");
		String csv = DEVICE_LIST + ";127.0.0.1;;;;;;IMP1;false;;;C-1;3000;900;10;20;;;;;;;;;;;false\r\n";
		agentData.deviceHandler.importDeviceList(new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)), "devices.csv");
		Contract stored = storedContract(device);
		assertEquals(3000, stored.contingentMono);
		assertEquals(900, stored.contingentColor);
		assertEquals(20, stored.contingentThresholdColor);
	}

	@Test
	void newDeviceImportedWithAContingentLetsTheNextStartCheckIt() throws Exception {
		// The serial IMP2 is not known yet and Managed is true, so the import adds it as a managed
		// device with contingents 5000 and 1200.
		String csv = DEVICE_LIST + "NEW1;127.0.0.3;;00:17:C8:00:00:03;;;;IMP2;true;;;;5000;1200;10;20;;;;;;;;;;;false\r\n";
		agentData.deviceHandler.importDeviceList(new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)), "devices.csv");
		NetworkDevice device = agentData.deviceHandler.getManagedDevices().getBySerialNo("IMP2");
		// the start checks the contingent of each managed device, here one never read (no counter rows)
		NotificationHandler.getNewInstance(agentData.configHandler.getAgentId(), QueueManager.getInstance());
		// The check creates no failure for a device without counter rows, and the imported
		// contingent stays stored.
		assertEquals(5000, storedContract(device).contingentMono);
	}

	@Test
	void aContingentIsLowOnceUsedBeyondItsThreshold() throws Exception {
		// an imported contingent of 5000 pages with a threshold of 10 percent, as the contingent check sees it
		Contract contract = new Contract();
		contract.contingentMono = 5000;
		contract.contingentThresholdMono = 10;
		PrintCounter sum = new PrintCounter();
		sum.totalMono = 4000;
		// 4000 of 5000 pages used leaves 1000, or 20 percent, so the contingent is not low. At
		// 4700 only 300 are left, 6 percent, which is under the 10 percent threshold, so it is
		// low.
		assertFalse(contract.checkContingentLow(sum));
		sum.totalMono = 4700;
		assertTrue(contract.checkContingentLow(sum));
	}

	@Test
	void exportedLocationListImportsWithItsCompany() throws Exception {
		Location location = new Location();
		location.contactNo = "L1";
		location.company = "Acme Print";
		location.city = "Berlin";
		// The returned id is the key used to find the location after the round trip.
		String id = agentData.contactHandler.addUpdateLocation(location);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The CSV export goes to memory and is fed straight back into the import, so the import
		// must read what the export writes.
		agentData.contactHandler.exportLocationList(out, new HashMap<>(), "locations", RenderType.csv);
		agentData.contactHandler.importLocationList(new ByteArrayInputStream(out.toByteArray()), "locations.csv");
		Location imported = agentData.contactHandler.getLocations().getById(id);
		assertEquals("Acme Print", imported.company);
		assertEquals("Berlin", imported.city);
	}

	@Test
	void storeResetClosesTheOpenStoresAndLaterRemovalsToo() throws Exception {
		// as a store config change or migration does before opening the new store
		StoreHandler store = agentData.getStoreHandler();
		// A reset closes the handler taken before it; the closed connection reads as null.
		agentData.resetStoreHandlers();
		assertNull(store.getStore().getDataStore().connection);
		store = agentData.getStoreHandler();
		// A handler opened after the reset is closed by clearStoreHandler as well.
		agentData.clearStoreHandler();
		assertNull(store.getStore().getDataStore().connection);
	}


	/** A device without print data in the group gets no row in the clearing mail or its export. */
	@Test
	void clearingRowsLeaveOutDevicesWithoutPrintData() throws Exception {
		String agentId = agentData.configHandler.getAgentId();
		// The attachment folder must exist before build writes attachment1 into it.
		Files.createDirectories(Paths.get(agentData.configHandler.getSystemConfig().getAttachmentPath()));
		NetworkDevice printer = new NetworkDevice(agentId);
		printer.deviceId = "d1";
		printer.name = "printer1";
		printer.initPrintDevice();
		// The second device never gets initPrintDevice, so it has no print data.
		List<NetworkDevice> devices = List.of(printer, new NetworkDevice(agentId));
		CounterClearingNotification clearing = new CounterClearingNotification(agentId);
		clearing.clearing = new CounterClearing();
		RecipientGroup group = new RecipientGroup();
		group.groupId = "1";
		group.groupName = "Office";

		clearing.build(group, devices);
		List<String> mailed = Files.readAllLines(Paths.get(clearing.attachment1), Charset.forName("Cp1252"));
		// Two lines expected: one more than the printer's single row, and none for the device
		// without print data.
		assertEquals(2, mailed.size(), mailed.toString());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		clearing.buildCsvExport(devices, out);
		// Lines are split on CRLF or LF. The second line has to be printer1's row.
		String[] exported = out.toString("Cp1252").split("\r?\n");
		assertEquals(2, exported.length, out.toString());
		assertTrue(exported[1].startsWith("printer1;"), exported[1]);
	}
	@Test
	void loadedDataExportReplacesTheStoredRows() throws Exception {
		NetworkDevice device = addDevice("EXP1");
		device.printDevice.contract.contingentMono = 3000;
		// The stored contract now holds 3000, which the export captures.
		agentData.getStoreHandler().persistDeviceContract(device);
		// an export of this agent: its store copied into hsql/db of the archive's folder
		Path export = Files.createDirectories(dir.resolve("export"));
		// Same catalog, rooted at the export folder, so the copy lands in the layout an export
		// archive carries.
		DatabaseConfig exportConfig = new DatabaseConfig(agentData.configHandler.getDatabaseConfig().getStoreConfig().catalog, export.toString(),
				agentData.configHandler.getSystemConfig().getDdlPath(), agentData.configHandler.getSystemConfig().getLogFilesPath());
		AgentStore exportStore = new AgentStore(exportConfig.getStoreConfig(), agentData.configHandler.getAgentId());
		exportStore.openDatabase();
		StoreHandler.copyStore(agentData.getStoreHandler().getStore(), exportStore, null);
		// The export store is shut down before zipping, so its files are complete.
		exportStore.shutdownDatabase();
		ZipUtils.zipDir(dir.resolve("export.zip").toString(), export.toString());

		device.printDevice.contract.contingentMono = 100;
		// updateTimestamp makes the stored contract of 100 newer than the exported one. The
		// expected 3000 therefore shows that the export's row replaces it anyway.
		device.printDevice.contract.updateTimestamp();
		agentData.getStoreHandler().persistDeviceContract(device);
		Path temp = Files.createDirectories(dir.resolve("sessionTemp"));
		// The archive is unpacked into the session temp folder and loaded into the live store.
		agentData.configHandler.loadDataExport(temp.toString(), dir.resolve("export.zip").toString());
		assertEquals(3000, storedContract(device).contingentMono);
	}
}
