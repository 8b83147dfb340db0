package agent.watchdog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agent.service.AgentProcess;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import components.agent.configuration.NetworkConfig;
import components.agent.configuration.SyncConfig;
import components.agent.configuration.SystemConfig;
import components.agent.configuration.TasksRunned;
import components.base.utils.PathUtils;
import components.common.log.LogHandler;
import components.common.log.LogManager;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import syncserver.SyncServer;

/**
 * The agent's sync jobs against the sync server stand-in (HTTP and HTTPS): the manual sync with its
 * two-way answer, then the watchdog's DB rescue from the database the stand-in received, the agent
 * starting on it, and the scheduled UpstreamPush after that start.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SyncAndDBRescueTest {

	private static AgentProcess agent;
	private static Path dir;
	private static Path keystore;
	private static SyncServer http;
	private static SyncServer https;
	private static int httpPort;
	private static int httpsPort;

	@BeforeAll
	static void startServers() throws Exception {
		keystore = Files.createTempDirectory("sync").resolve("sync.jks");
		agent = new AgentProcess("-Djavax.net.ssl.trustStore=" + keystore, "-Djavax.net.ssl.trustStorePassword=changeit");
		dir = agent.dir;
		// the watchdog's side logs into a folder of its own
		Files.createDirectories(dir.resolve("health"));
		LogManager.logger = new LogHandler(new SystemConfig(dir.resolve("health").toString()));
		http = new SyncServer();
		httpPort = http.start(0, null);
		https = new SyncServer();
		httpsPort = https.start(0, keystore.toString());
		agent.launch();
	}

	@AfterAll
	static void stopAll() throws Exception {
		agent.close();
		http.stop();
		https.stop();
		PathUtils.delete(keystore.getParent().toString(), true);
	}

	private static TasksRunned health() throws Exception {
		TasksRunned health = new TasksRunned();
		Files.writeString(dir.resolve("health/tasksRunned.xml"), agent.get("/json/system/health").body());
		assertTrue(health.load(dir.resolve("health").toString()));
		return health;
	}

	/** The agent's sync settings in the given mode, pointed at the stand-in. */
	private static ObjectNode syncConfig(int mode, String url, int serverPort) throws Exception {
		ObjectNode config = (ObjectNode) agent.call("GET", "/json/system/syncConfig", null).get("data").get(0);
		config.remove("syncEnabled");
		config.remove("directSync");
		config.put("syncMode", mode).put("syncServerURL", url).put("syncServerPort", serverPort).put("syncServerLoginName", "agent").put("syncServerLoginPasswd", "secret");
		return config;
	}

	private static JsonNode syncAgentData(ObjectNode config, boolean force) throws Exception {
		return agent.call("GET", "/json/system/syncAgentData?force=" + force + "&syncConfig=" + URLEncoder.encode(config.toString(), StandardCharsets.UTF_8), null);
	}

	@Test
	@Order(1)
	void manualSyncDeliversTheArchiveAndTakesTheTwoWayAnswer() throws Exception {
		assertEquals(null, health().getLastDownSync());
		JsonNode sync = syncAgentData(syncConfig(2, "http://127.0.0.1", httpPort), true);
		assertTrue(sync.get("success").asBoolean(), sync.toString());
		// the answer was imported: the agent records its down-sync
		assertNotNull(health().getLastDownSync());
		assertFalse(health().isSyncFail());
	}

	@Test
	@Order(2)
	void manualSyncOverHttpsTrustsTheServerAndTakesTheAnswer() throws Exception {
		JsonNode sync = syncAgentData(syncConfig(3, "https://localhost", httpsPort), false);
		assertTrue(sync.get("success").asBoolean(), sync.toString());
	}

	@Test
	@Order(3)
	void watchdogFetchesTheRescuedDatabaseAndTheAgentStartsOnIt() throws Exception {
		// HTTP sync saved with the scheduled push every minute; the counter tracking that runs at the
		// same first minute after the start pushes no sync of its own, so it can't take the lock first
		ObjectNode config = syncConfig(2, "http://127.0.0.1", httpPort).put("syncAfterVBMCounterUpdate", false);
		ObjectNode interval = ((ObjectNode) config.get("syncIntervalConfig")).put("intervalUnit", 0).put("interval", 1);
		for (int hour = 0; hour < 24; hour++) {
			interval.put(String.format("run%02d", hour), true);
		}
		JsonNode saved = agent.call("PUT", "/json/system/syncConfig", "{\"data\":[" + config + "]}");
		assertTrue(saved.get("success").asBoolean(), saved.toString());
		String agentId = health().getAgentId();
		agent.stop();

		// the database failed to load at the last start
		TasksRunned tasks = new TasksRunned();
		assertTrue(tasks.load(dir.resolve("config").toString()));
		tasks.setDbFail(true);
		tasks.setDbFailType(4);
		tasks.save(dir.resolve("config").toString(), true, true);

		Watchdog watchdog = new Watchdog();
		watchdog.systemPath = dir.toString();
		watchdog.log = Logger.getLogger("watchdog");
		watchdog.networkConfig = new NetworkConfig();
		AgentServiceState state = watchdog.checkServiceHealth();
		assertTrue((state.serviceState & AgentServiceStateEnum.dbFailure.getValue()) != 0);
		assertEquals(4, state.dbErrorType);
		SyncConfig syncConfig = new SyncConfig();
		assertTrue(syncConfig.load(dir.resolve("config").toString()));
		assertTrue(DBRescue.getDBRescuePackage(watchdog.log, dir.toString(), watchdog.networkConfig, syncConfig, agentId));
		assertTrue(Files.exists(dir.resolve("dbRescue/hsql/db.script")));

		long logStart = Files.size(dir.resolve("log/synclog.0"));
		agent.launch();
		// the agent copied the rescued database over its own and dropped the rescue copy
		assertFalse(Files.exists(dir.resolve("dbRescue")));
		assertTrue(Files.exists(dir.resolve("db.rescued/hsql/db.script")));
		assertTrue(Files.exists(dir.resolve("db/hsql/db.script")));
		assertFalse(health().isDbFail());

		// the scheduled push runs within a minute of the start
		long end = System.currentTimeMillis() + 90000;
		String log = "";
		while (System.currentTimeMillis() < end && !log.contains("Finished Downstream Agent synchronisation.")) {
			Thread.sleep(1000);
			log = Files.readString(dir.resolve("log/synclog.0"), StandardCharsets.ISO_8859_1).substring((int) logStart);
		}
		assertTrue(log.contains("Running UpstreamPush Sync.") && log.contains("Agent Syncdata successfully uploaded to server."), log);
	}
}
