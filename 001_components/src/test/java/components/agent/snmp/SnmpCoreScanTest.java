package components.agent.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import components.base.cipher.Utils;

import java.io.File;
import java.net.CookieManager;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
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
 * The agent's own SNMP path (network scan and full device update through SnmpCore, with the shipped
 * device definitions and MIBs) against the printer stand-in on loopback. The agent runs as its own
 * process in a fresh folder whose SNMP setting points at the stand-in's port.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SnmpCoreScanTest {

	static SnmpPrinter printer;
	static Path dir;
	static Process agent;
	static int port;
	static HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	static ObjectMapper json = new ObjectMapper();

	@BeforeAll
	static void start() throws Exception {
		int snmpPort;
		try (DatagramSocket s = new DatagramSocket(0); ServerSocket t = new ServerSocket(0)) {
			snmpPort = s.getLocalPort();
			port = t.getLocalPort();
		}
		printer = new SnmpPrinter(new File(SnmpCoreScanTest.class.getResource("/printer/printer.txt").toURI()).getPath(), "public");
		printer.start(snmpPort);

		dir = Files.createTempDirectory("agent");
		Path resources = Paths.get(SnmpCoreScanTest.class.getResource("/devicedefs/defaults.scmf").toURI()).getParent().getParent();
		for (String name : new String[] { "config", "gui", "ddl", "templates", "mibs", "devicedefs" }) {
			copy(resources.resolve(name), dir.resolve(name));
		}
		Files.writeString(dir.resolve("config/networkConfig.xml"), "<networkConfig><serverPort>" + port + "</serverPort><hostapdEnabled>false</hostapdEnabled></networkConfig>");
		Files.writeString(dir.resolve("config/snmpConfig.xml"), "<snmpConfig><snmpSettings><community>public</community><snmpPort>" + snmpPort
				+ "</snmpPort><snmpTimeout>1000</snmpTimeout><maxRetries>0</maxRetries><version>2</version><snmpConfigId>-1</snmpConfigId></snmpSettings></snmpConfig>");
		agent = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"--add-exports", "java.base/sun.security.x509=ALL-UNNAMED",
				"--add-exports", "java.security.jgss/sun.security.krb5.internal.crypto=ALL-UNNAMED",
				"-cp", System.getProperty("java.class.path"), "agent.service.Main")
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("console.txt").toFile()).start();
		long end = System.currentTimeMillis() + 120000;
		while (System.currentTimeMillis() < end && agent.isAlive()) {
			try {
				if (login().statusCode() == 303 && call("GET", "/json/devices/printDevices", null).get("success").asBoolean()) {
					return;
				}
			} catch (Exception e) {
				// not ready yet
			}
			Thread.sleep(1000);
		}
		throw new AssertionError("agent did not start: " + Files.readString(dir.resolve("console.txt")));
	}

	@AfterAll
	static void stop() throws Exception {
		printer.stop();
		agent.destroyForcibly().waitFor();
		try (Stream<Path> files = Files.walk(dir)) {
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	static void copy(Path from, Path to) throws Exception {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target);
				}
			}
		}
	}

	static HttpResponse<String> login() throws Exception {
		Matcher m = Pattern.compile("digest: '([^']*)'").matcher(client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/json/backend/hmac.js")).build(),
				HttpResponse.BodyHandlers.ofString()).body());
		m.find();
		return client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/j_security_check")).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("j_username=%40admin&j_password=" + Utils.hmacDigest("simple", m.group(1), "HmacMD5"))).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	static JsonNode call(String method, String path, String body) throws Exception {
		HttpRequest.BodyPublisher publisher = body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body);
		return json.readTree(client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path)).header("Content-Type", "application/json")
				.method(method, publisher).build(), HttpResponse.BodyHandlers.ofString()).body());
	}

	static JsonNode printDevice() throws Exception {
		JsonNode devices = call("GET", "/json/devices/printDevices", null).get("data");
		assertEquals(1, devices.size(), devices.toString());
		return call("GET", "/json/devices/getDevice?deviceId=" + devices.get(0).get("deviceId").asText(), null).get("data").get(0);
	}

	@Test
	@Order(1)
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
	@Order(2)
	void silentAddressEndsInTheTimeoutHandling() throws Exception {
		printer.stop();
		JsonNode device = printDevice();
		JsonNode update = call("GET", "/json/definitions/updateDeviceFull?deviceId=" + device.get("deviceId").asText(), null);
		assertFalse(update.get("success").asBoolean(), update.toString());
		assertFalse(printDevice().get("isReachable").asBoolean());
		String log = Files.readString(dir.resolve("log/snmplog.0"));
		assertTrue(log.contains("does not respond to Snmp Requests"), log);
	}
}
