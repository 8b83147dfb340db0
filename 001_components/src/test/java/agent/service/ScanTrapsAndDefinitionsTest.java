package agent.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import components.base.cipher.Utils;
import components.base.utils.FileUtils;
import components.base.utils.PathUtils;

import java.io.File;
import java.net.CookieManager;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import printer.SnmpPrinter;

/**
 * Starts the agent service as its own process with printer stand-ins on 127.0.0.1..3 (127.0.0.4
 * answers the ping only) and its trap receiver on with a community other than "public", then scans,
 * sends a trap and works on the shipped definition over REST on loopback.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScanTrapsAndDefinitionsTest {

	private static Path dir;
	private static Process agent;
	private static int port;
	private static int trapPort;
	private static final List<Snmp> printers = new ArrayList<>();
	private static HttpClient admin;

	@BeforeAll
	static void startAgent() throws Exception {
		dir = Files.createTempDirectory("agent");
		Path resources = Paths.get(ScanTrapsAndDefinitionsTest.class.getResource("/gui/login/index.html").toURI()).getParent().getParent().getParent();
		for (String name : new String[] { "config", "gui", "ddl", "templates", "mibs", "devicedefs", "certs" }) {
			FileUtils.copy(resources.resolve(name).toFile(), dir.resolve(name).toFile(), false);
		}
		// the shipped definition under the stand-in's manufacturer and model
		Files.createDirectories(dir.resolve("devicedefs/EXAMPLE"));
		Files.copy(dir.resolve("devicedefs/defaults.scmf"), dir.resolve("devicedefs/EXAMPLE/LASER C400.scmf"));
		int snmpPort;
		try (ServerSocket s = new ServerSocket(0); DatagramSocket d = new DatagramSocket(0, InetAddress.getLoopbackAddress());
				DatagramSocket t = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
			snmpPort = d.getLocalPort();
			trapPort = t.getLocalPort();
		}
		String data = new File(ScanTrapsAndDefinitionsTest.class.getResource("/printer/printer.txt").toURI()).getPath();
		for (int i = 1; i <= 3; i++) {
			Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0." + i + "/" + snmpPort)));
			snmp.addCommandResponder(new SnmpPrinter(data, "public"));
			snmp.listen();
			printers.add(snmp);
		}
		Files.writeString(dir.resolve("config/snmpConfig.xml"), "<snmpConfig><trapReceiverPort>" + trapPort + "</trapReceiverPort><trapCommunity>private</trapCommunity>"
				+ "<trapReceiverEnabled>true</trapReceiverEnabled><snmpSettings><community>public</community><snmpPort>" + snmpPort
				+ "</snmpPort><snmpTimeout>1000</snmpTimeout><maxRetries>0</maxRetries><version>2</version><snmpConfigId>-1</snmpConfigId></snmpSettings></snmpConfig>");
		Files.writeString(dir.resolve("config/networkConfig.xml"), "<networkConfig><serverPort>" + port + "</serverPort><hostapdEnabled>false</hostapdEnabled></networkConfig>");
		agent = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"--add-exports", "java.base/sun.security.x509=ALL-UNNAMED",
				"--add-exports", "java.security.jgss/sun.security.krb5.internal.crypto=ALL-UNNAMED",
				"-cp", System.getProperty("java.class.path"), "agent.service.Main")
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("console.txt").toFile()).start();
		admin = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		long end = System.currentTimeMillis() + 120000;
		while (agent.isAlive() && !started()) {
			assertTrue(System.currentTimeMillis() < end, () -> "agent did not start");
			Thread.sleep(500);
		}
		Matcher m = Pattern.compile("digest: '([^']*)'").matcher(get("/json/backend/hmac.js").body());
		assertTrue(m.find());
		admin.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/j_security_check")).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("j_username=%40admin&j_password=" + Utils.hmacDigest("simple", m.group(1), "HmacMD5"))).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	private static boolean started() {
		try {
			return get("/json/system/health").statusCode() == 200;
		} catch (Exception e) {
			return false;
		}
	}

	@AfterAll
	static void stopAll() throws Exception {
		for (Snmp snmp : printers) {
			snmp.close();
		}
		if (agent != null && agent.isAlive()) {
			agent.destroyForcibly().waitFor();
		}
		PathUtils.delete(dir.toString(), true);
	}

	private static HttpResponse<String> get(String path) throws Exception {
		return admin.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	private static JsonNode call(String method, String path, String body) throws Exception {
		return new ObjectMapper().readTree(admin.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path)).header("Content-Type", "application/json")
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body)).build(),
				HttpResponse.BodyHandlers.ofString()).body());
	}

	@Test
	@Order(1)
	void scanOfARangeFindsEveryPrinterEveryTime() throws Exception {
		for (int i = 0; i < 3; i++) {
			JsonNode scan = call("PUT", "/json/network/runNetworkScan", "{\"addManaged\":true,\"ipRanges\":[{\"fromIp\":\"127.0.0.1\",\"toIp\":\"127.0.0.4\"}]}");
			assertEquals(3, scan.get("data").get(0).get("printDevices").asInt(), scan.toString());
			assertEquals(1, scan.get("data").get(0).get("otherDevices").asInt(), scan.toString());
		}
	}

	@Test
	@Order(2)
	void trapWithTheConfiguredCommunityLandsInTheAlertHistory() throws Exception {
		// the stand-ins share one MAC, so the agent keeps one managed printer at one of the addresses
		String ip = call("GET", "/json/devices/printDevices", null).get("data").get(0).get("ipAddress").asText();
		PDU trap = new PDU();
		trap.setType(PDU.TRAP);
		trap.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(100)));
		trap.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID("1.3.6.1.2.1.43.18.2.0.1")));
		trap.add(new VariableBinding(new OID("1.3.6.1.2.1.43.18.1.1.7.1.5"), new Integer32(808)));
		trap.add(new VariableBinding(new OID("1.3.6.1.2.1.43.18.1.1.8.1.5"), new OctetString("Paper jam")));
		CommunityTarget<Address> target = new CommunityTarget<>(new UdpAddress("127.0.0.1/" + trapPort), new OctetString("private"));
		target.setVersion(SnmpConstants.version2c);
		try (Snmp sender = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(ip + "/0")))) {
			sender.send(trap, target);
		}
		JsonNode history = null;
		for (int i = 0; i < 40 && (history == null || history.get("total").asInt() == 0); i++) {
			Thread.sleep(250);
			history = call("GET", "/json/statistics/alertHistory?start=0&limit=10&clear=true", null);
		}
		assertEquals(1, history.get("total").asInt(), history.toString());
		assertEquals(808, history.get("data").get(0).get("alertCode").asInt());
		assertEquals("Paper jam", history.get("data").get(0).get("alertDescription").asText());
	}

	@Test
	@Order(3)
	void shippedDefinitionIsReadAndCopied() throws Exception {
		JsonNode definition = call("GET", "/json/definitions/getDefinition?manufacturer=Example&model=Laser%20C400", null);
		assertTrue(definition.get("success").asBoolean(), definition.toString());
		JsonNode copy = call("GET", "/json/definitions/copyDefinition?manufacturer=Example&sourceModel=Laser%20C400&targetModel=Laser%20C500", null);
		assertTrue(copy.get("success").asBoolean(), copy.toString());
		JsonNode copied = call("GET", "/json/definitions/getDefinition?manufacturer=Example&model=Laser%20C500", null);
		assertTrue(copied.get("success").asBoolean(), copied.toString());
		assertEquals("LASER C500", copied.get("data").get(0).get("Model").asText());
		// a field of the <deviceDefinition> root that the model definition alone lacks
		assertEquals(definition.get("data").get(0).get("oidTonerLevel").asText(), copied.get("data").get(0).get("oidTonerLevel").asText());
		assertTrue(copied.get("data").get(0).get("oidTonerLevel").asText().startsWith(".1.3.6.1"), copied.toString());
	}
}
