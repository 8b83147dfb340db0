package agent.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import printer.SnmpPrinter;

/**
 * Starts the agent service as its own process in a fresh folder holding the shipped resources,
 * with its SNMP setting pointed at the printer stand-in, then talks to it on loopback and ends it
 * with SIGTERM.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainTest {

	/**
	 * Shared by all tests, so the device list and process state carry over from one test to the
	 * next.
	 */
	private static AgentProcess agent;
	private static SnmpPrinter printer;

	@BeforeAll
	static void startAgent() throws Exception {
		agent = new AgentProcess();
		printer = agent.startPrinter();
		agent.launch();
	}

	@AfterAll
	static void removeFolder() throws Exception {
		// Stops the printer, then kills any agent process still running and deletes its folder.
		printer.stop();
		agent.close();
	}

	/**
	 * Takes its own client so a test can ask without a session or with a fresh one instead of
	 * agent's admin.
	 */
	private static HttpResponse<String> get(HttpClient client, String path) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + agent.port + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	private static HttpClient client() {
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	/**
	 * Expects exactly one device, which the scan in test 4 added, and shows the list in the
	 * failure message; then returns the full record of that device.
	 */
	private static JsonNode printDevice() throws Exception {
		JsonNode devices = agent.call("GET", "/json/devices/printDevices", null).get("data");
		assertEquals(1, devices.size(), devices.toString());
		return agent.call("GET", "/json/devices/getDevice?deviceId=" + devices.get(0).get("deviceId").asText(), null).get("data").get(0);
	}

	@Test
	@Order(1)
	void healthAnswersWithTheTasksRecord() throws Exception {
		// A client with no cookies shows that health answers without login.
		HttpResponse<String> health = get(HttpClient.newHttpClient(), "/json/system/health");
		assertEquals(200, health.statusCode());
		assertTrue(health.body().contains("<tasksRunned>"), health.body());
		assertTrue(health.body().contains("<startUpTryTime>"), health.body());
	}

	@Test
	@Order(2)
	void defaultUserLogsInAndGetsDevices() throws Exception {
		HttpClient admin = client();
		// Both success and failure answer 303, so success is told only by a Location without
		// "error".
		HttpResponse<String> login = agent.login(admin, "@admin", "simple");
		assertEquals(303, login.statusCode());
		assertTrue(!login.headers().firstValue("Location").orElse("").contains("error"), login.headers().toString());
		HttpResponse<String> devices = get(admin, "/json/devices/printDevices");
		assertEquals(200, devices.statusCode());
		assertTrue(devices.body().startsWith("{") && devices.body().contains("\"success\":true") && devices.body().contains("\"data\":["), devices.body());
	}

	@Test
	@Order(3)
	void wrongPasswordOrUnknownUserIsRefused() throws Exception {
		// Three refused cases: wrong password, unknown user, and a user name with extra text
		// before the @.
		for (String[] user : new String[][] { { "@admin", "wrong" }, { "@nobody", "simple" }, { "12345@admin", "simple" } }) {
			HttpClient client = client();
			HttpResponse<String> login = agent.login(client, user[0], user[1]);
			assertEquals(303, login.statusCode());
			String location = login.headers().firstValue("Location").orElse("");
			assertTrue(location.contains("/login/index.html") && location.endsWith("?error=true"), location);
			// Without a session the protected device list also answers 303 instead of data.
			assertEquals(303, get(client, "/json/devices/printDevices").statusCode(), user[0]);
		}
	}

	@Test
	@Order(4)
	void scanFindsThePrinterAndTrackingReadsCounterAndTonerLevels() throws Exception {
		JsonNode scan = agent.call("PUT", "/json/network/runNetworkScan", "{\"addManaged\":true,\"ipRanges\":[{\"fromIp\":\"127.0.0.1\",\"toIp\":\"127.0.0.1\"}]}");
		assertEquals(1, scan.get("data").get(0).get("printDevices").asInt(), scan.toString());
		JsonNode device = printDevice();
		assertEquals("Example Laser C400", device.get("deviceDescription").asText());
		assertEquals("Example", device.get("manufacturer").asText());
		assertEquals("Laser C400", device.get("model").asText());
		assertEquals("XC4A012345", device.get("serialNo").asText());
		assertEquals("00:17:C8:4A:1B:2C", device.get("macAddress").asText());

		// A full update reads counters and toner levels over SNMP; the device is fetched again to
		// see the stored result.
		JsonNode update = agent.call("GET", "/json/definitions/updateDeviceFull?deviceId=" + device.get("deviceId").asText(), null);
		assertTrue(update.get("success").asBoolean(), update.toString());
		device = printDevice();
		assertEquals(48213, device.get("counters").get(0).get("lifeCount").asLong());
		assertEquals(48213, device.get("counters").get(0).get("total").asLong());
		// levels is indexed by tonerIndex minus one, so toner 1 must read 80 and toner 4 must read
		// 15; toners above index 4 are not checked.
		int[] levels = { 80, 45, 60, 15 };
		for (JsonNode toner : device.get("toners")) {
			int index = toner.get("tonerIndex").asInt();
			if (index <= 4) {
				assertEquals(levels[index - 1], toner.get("tonerLevels").get(0).get("tonerLevel").asInt(), toner.toString());
			}
		}
	}

	@Test
	@Order(5)
	void savedSystemSettingsKeepTheAgentFolder() throws Exception {
		// Sends back as the PUT body the whole tree the GET returned, then checks that a CSV
		// export still succeeds after the save.
		JsonNode saved = agent.call("PUT", "/json/system/systemConfig", agent.call("GET", "/json/system/systemConfig", null).toString());
		assertTrue(saved.get("success").asBoolean(), saved.toString());
		JsonNode export = agent.call("GET", "/json/devices/exportDeviceList?format=csv", null);
		assertTrue(export.get("success").asBoolean(), export.toString());
	}

	@Test
	@Order(6)
	void silentAddressEndsInTheTimeoutHandling() throws Exception {
		printer.stop();
		JsonNode device = printDevice();
		JsonNode update = agent.call("GET", "/json/definitions/updateDeviceFull?deviceId=" + device.get("deviceId").asText(), null);
		assertFalse(update.get("success").asBoolean(), update.toString());
		assertFalse(printDevice().get("isReachable").asBoolean());
		String log = Files.readString(agent.dir.resolve("log/snmplog.0"));
		assertTrue(log.contains("does not respond to Snmp Requests"), log);
	}

	@Test
	@Order(7)
	void sigtermStopsThroughTheShutdownHook() throws Exception {
		// Sends SIGTERM and waits; the console and log files must then show that the shutdown hook
		// ran to its end.
		agent.stop();
		String console = Files.readString(agent.dir.resolve("console.txt"));
		assertTrue(console.contains("Agent has finally stopped."), console);
		String log;
		// Reads every regular file in the log folder as ISO_8859_1, which maps every byte to a
		// character, so no byte sequence makes decoding fail; a file that cannot be read adds an
		// empty string.
		try (Stream<Path> logs = Files.list(agent.dir.resolve("log"))) {
			log = logs.filter(Files::isRegularFile).map(p -> {
				try {
					return Files.readString(p, StandardCharsets.ISO_8859_1);
				} catch (Exception e) {
					return "";
				}
			}).reduce("", String::concat);
		}
		assertTrue(log.contains("ShutdownHook finished"), log);
	}

	@Test
	@Order(8)
	void restartsInTheFolderItHasUsed() throws Exception {
		// Starts again in the same folder with the configs and logs left by the first run; launch
		// logs the admin client in again before health is checked.
		agent.launch();
		assertEquals(200, get(HttpClient.newHttpClient(), "/json/system/health").statusCode());
	}
}
