package agent.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import components.base.cipher.Utils;
import components.base.utils.FileUtils;
import components.base.utils.PathUtils;

import java.io.File;
import java.net.CookieManager;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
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

	private static Path dir;
	private static Process agent;
	private static int port;
	private static SnmpPrinter printer;
	private static HttpClient admin;

	@BeforeAll
	static void startAgent() throws Exception {
		dir = Files.createTempDirectory("agent");
		// the folders the service reads from its working folder, as they ship in the resources
		Path resources = Paths.get(MainTest.class.getResource("/gui/login/index.html").toURI()).getParent().getParent().getParent();
		for (String name : new String[] { "config", "gui", "ddl", "templates", "mibs", "devicedefs", "certs" }) {
			FileUtils.copy(resources.resolve(name).toFile(), dir.resolve(name).toFile(), false);
		}
		int snmpPort;
		try (ServerSocket s = new ServerSocket(0); DatagramSocket d = new DatagramSocket(0)) {
			port = s.getLocalPort();
			snmpPort = d.getLocalPort();
		}
		printer = new SnmpPrinter(new File(MainTest.class.getResource("/printer/printer.txt").toURI()).getPath(), "public");
		printer.start(snmpPort);
		Files.writeString(dir.resolve("config/snmpConfig.xml"), "<snmpConfig><snmpSettings><community>public</community><snmpPort>" + snmpPort
				+ "</snmpPort><snmpTimeout>1000</snmpTimeout><maxRetries>0</maxRetries><version>2</version><snmpConfigId>-1</snmpConfigId></snmpSettings></snmpConfig>");
		Files.writeString(dir.resolve("config/networkConfig.xml"), "<networkConfig><serverPort>" + port + "</serverPort><hostapdEnabled>false</hostapdEnabled></networkConfig>");
		launch();
	}

	private static void launch() throws Exception {
		agent = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"--add-exports", "java.base/sun.security.x509=ALL-UNNAMED",
				"--add-exports", "java.security.jgss/sun.security.krb5.internal.crypto=ALL-UNNAMED",
				"-cp", System.getProperty("java.class.path"), "agent.service.Main")
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("console.txt").toFile()).start();
		long end = System.currentTimeMillis() + 120000;
		while (System.currentTimeMillis() < end && agent.isAlive()) {
			try {
				if (get(HttpClient.newHttpClient(), "/json/system/health").statusCode() == 200) {
					return;
				}
			} catch (Exception e) {
				// not listening yet
			}
			Thread.sleep(500);
		}
		throw new AssertionError("agent did not start: " + Files.readString(dir.resolve("console.txt")));
	}

	@AfterAll
	static void removeFolder() throws Exception {
		printer.stop();
		if (agent.isAlive()) {
			agent.destroyForcibly().waitFor();
		}
		PathUtils.delete(dir.toString(), true);
	}

	private static HttpResponse<String> get(HttpClient client, String path) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/** Logs in the way the login page does; returns the answer of j_security_check. */
	private static HttpResponse<String> login(HttpClient client, String user, String password) throws Exception {
		Matcher m = Pattern.compile("digest: '([^']*)'").matcher(get(client, "/json/backend/hmac.js").body());
		assertTrue(m.find());
		String form = "j_username=" + URLEncoder.encode(user, StandardCharsets.UTF_8) + "&j_password=" + Utils.hmacDigest(password, m.group(1), "HmacMD5");
		return client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/j_security_check"))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	private static HttpClient client() {
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	private static JsonNode call(String method, String path, String body) throws Exception {
		HttpRequest.BodyPublisher publisher = body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body);
		return new ObjectMapper().readTree(admin.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path)).header("Content-Type", "application/json")
				.method(method, publisher).build(), HttpResponse.BodyHandlers.ofString()).body());
	}

	private static JsonNode printDevice() throws Exception {
		JsonNode devices = call("GET", "/json/devices/printDevices", null).get("data");
		assertEquals(1, devices.size(), devices.toString());
		return call("GET", "/json/devices/getDevice?deviceId=" + devices.get(0).get("deviceId").asText(), null).get("data").get(0);
	}

	@Test
	@Order(1)
	void healthAnswersWithTheTasksRecord() throws Exception {
		HttpResponse<String> health = get(HttpClient.newHttpClient(), "/json/system/health");
		assertEquals(200, health.statusCode());
		assertTrue(health.body().contains("<tasksRunned>"), health.body());
		assertTrue(health.body().contains("<startUpTryTime>"), health.body());
	}

	@Test
	@Order(2)
	void defaultUserLogsInAndGetsDevices() throws Exception {
		admin = client();
		HttpResponse<String> login = login(admin, "@admin", "simple");
		assertEquals(303, login.statusCode());
		assertTrue(!login.headers().firstValue("Location").orElse("").contains("error"), login.headers().toString());
		HttpResponse<String> devices = get(admin, "/json/devices/printDevices");
		assertEquals(200, devices.statusCode());
		assertTrue(devices.body().startsWith("{") && devices.body().contains("\"success\":true") && devices.body().contains("\"data\":["), devices.body());
	}

	@Test
	@Order(3)
	void wrongPasswordOrUnknownUserIsRefused() throws Exception {
		for (String[] user : new String[][] { { "@admin", "wrong" }, { "@nobody", "simple" }, { "12345@admin", "simple" } }) {
			HttpClient client = client();
			HttpResponse<String> login = login(client, user[0], user[1]);
			assertEquals(303, login.statusCode());
			String location = login.headers().firstValue("Location").orElse("");
			assertTrue(location.contains("/login/index.html") && location.endsWith("?error=true"), location);
			assertEquals(303, get(client, "/json/devices/printDevices").statusCode(), user[0]);
		}
	}

	@Test
	@Order(4)
	void scanFindsThePrinterAndTrackingReadsCounterAndTonerLevels() throws Exception {
		JsonNode scan = call("PUT", "/json/network/runNetworkScan", "{\"addManaged\":true,\"ipRanges\":[{\"fromIp\":\"127.0.0.1\",\"toIp\":\"127.0.0.1\"}]}");
		assertEquals(1, scan.get("data").get(0).get("printDevices").asInt(), scan.toString());
		JsonNode device = printDevice();
		assertEquals("Example Laser C400", device.get("deviceDescription").asText());
		assertEquals("Example", device.get("manufacturer").asText());
		assertEquals("Laser C400", device.get("model").asText());
		assertEquals("XC4A012345", device.get("serialNo").asText());
		assertEquals("00:17:C8:4A:1B:2C", device.get("macAddress").asText());

		JsonNode update = call("GET", "/json/definitions/updateDeviceFull?deviceId=" + device.get("deviceId").asText(), null);
		assertTrue(update.get("success").asBoolean(), update.toString());
		device = printDevice();
		assertEquals(48213, device.get("counters").get(0).get("lifeCount").asLong());
		assertEquals(48213, device.get("counters").get(0).get("total").asLong());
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
		JsonNode saved = call("PUT", "/json/system/systemConfig", call("GET", "/json/system/systemConfig", null).toString());
		assertTrue(saved.get("success").asBoolean(), saved.toString());
		JsonNode export = call("GET", "/json/devices/exportDeviceList?format=csv", null);
		assertTrue(export.get("success").asBoolean(), export.toString());
	}

	@Test
	@Order(6)
	void silentAddressEndsInTheTimeoutHandling() throws Exception {
		printer.stop();
		JsonNode device = printDevice();
		JsonNode update = call("GET", "/json/definitions/updateDeviceFull?deviceId=" + device.get("deviceId").asText(), null);
		assertFalse(update.get("success").asBoolean(), update.toString());
		assertFalse(printDevice().get("isReachable").asBoolean());
		String log = Files.readString(dir.resolve("log/snmplog.0"));
		assertTrue(log.contains("does not respond to Snmp Requests"), log);
	}

	@Test
	@Order(7)
	void sigtermStopsThroughTheShutdownHook() throws Exception {
		agent.destroy();
		assertTrue(agent.waitFor(60, TimeUnit.SECONDS));
		String console = Files.readString(dir.resolve("console.txt"));
		assertTrue(console.contains("Agent has finally stopped."), console);
		String log;
		try (Stream<Path> logs = Files.list(dir.resolve("log"))) {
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
		launch();
		assertEquals(200, get(HttpClient.newHttpClient(), "/json/system/health").statusCode());
	}
}
