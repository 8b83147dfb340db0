/*
 * Runs the agent as a separate process against three SnmpPrinter responders and checks a range
 * scan, a received trap and a device definition over REST. startAgent prepares the agent's folder:
 * it adds a definition file and writes an SNMP configuration that holds two freshly chosen UDP
 * ports. It then starts the responders and only then launches the agent. The tests run in their
 * declared order and share that one agent. The trap test needs the managed printer that the scan
 * test adds, and stopAll closes the responders before the agent.
 */
package agent.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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

	/**
	 * Created once in startAgent and shared by all ordered tests; its folder holds the config and
	 * devicedefs files that are written before launch.
	 */
	private static AgentProcess agent;
	/**
	 * UDP port of the agent's trap receiver, chosen in startAgent and used again when the trap is
	 * sent.
	 */
	private static int trapPort;
	/**
	 * The SNMP sessions of the three responders, kept so stopAll can close each one.
	 */
	private static final List<Snmp> printers = new ArrayList<>();

	@BeforeAll
	static void startAgent() throws Exception {
		agent = new AgentProcess();
		// the shipped definition under the stand-in's manufacturer and model
		Files.createDirectories(agent.dir.resolve("devicedefs/EXAMPLE"));
		// The copy is placed under upper-case manufacturer and model names, while the definition
		// test later asks for them in mixed case.
		Files.copy(agent.dir.resolve("devicedefs/defaults.scmf"), agent.dir.resolve("devicedefs/EXAMPLE/LASER C400.scmf"));
		int snmpPort;
		// Both sockets bind port 0 so the system picks two free loopback UDP ports, and the try
		// closes them again so the responders and the agent's trap receiver can bind those
		// numbers.
		try (DatagramSocket d = new DatagramSocket(0, InetAddress.getLoopbackAddress()); DatagramSocket t = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			snmpPort = d.getLocalPort();
			trapPort = t.getLocalPort();
		}
		String data = new File(ScanTrapsAndDefinitionsTest.class.getResource("/printer/printer.txt").toURI()).getPath();
		for (int i = 1; i <= 3; i++) {
			Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0." + i + "/" + snmpPort)));
			// Each responder answers the "public" community, which matches the community in
			// snmpSettings below.
			snmp.addCommandResponder(new SnmpPrinter(data, "public"));
			snmp.listen();
			printers.add(snmp);
		}
		// The trap community "private" differs from the polling community "public". A 1000 ms
		// timeout with no retries keeps the scan of the silent fourth address short.
		Files.writeString(agent.dir.resolve("config/snmpConfig.xml"), "<snmpConfig><trapReceiverPort>" + trapPort + "</trapReceiverPort><trapCommunity>private</trapCommunity>"
				+ "<trapReceiverEnabled>true</trapReceiverEnabled><snmpSettings><community>public</community><snmpPort>" + snmpPort
				+ "</snmpPort><snmpTimeout>1000</snmpTimeout><maxRetries>0</maxRetries><version>2</version><snmpConfigId>-1</snmpConfigId></snmpSettings></snmpConfig>");
		// Launched only after the configuration and definition files are in place, so the new
		// process reads them at its start.
		agent.launch();
	}

	@AfterAll
	static void stopAll() throws Exception {
		for (Snmp snmp : printers) {
			snmp.close();
		}
		agent.close();
	}

	@Test
	@Order(1)
	void scanOfARangeFindsEveryPrinterEveryTime() throws Exception {
		// The scan is repeated three times, so the counts must not change once the printers are
		// already managed: 3 print devices and 1 other device, the address that only answers the
		// ping.
		for (int i = 0; i < 3; i++) {
			JsonNode scan = agent.call("PUT", "/json/network/runNetworkScan", "{\"addManaged\":true,\"ipRanges\":[{\"fromIp\":\"127.0.0.1\",\"toIp\":\"127.0.0.4\"}]}");
			assertEquals(3, scan.get("data").get(0).get("printDevices").asInt(), scan.toString());
			assertEquals(1, scan.get("data").get(0).get("otherDevices").asInt(), scan.toString());
		}
	}

	@Test
	@Order(2)
	void trapWithTheConfiguredCommunityLandsInTheAlertHistory() throws Exception {
		// the stand-ins share one MAC, so the agent keeps one managed printer at one of the addresses
		String ip = agent.call("GET", "/json/devices/printDevices", null).get("data").get(0).get("ipAddress").asText();
		// A v2c trap carries sysUpTime and snmpTrapOID first, then two bindings with the code 808
		// and the text "Paper jam" that the alert history must show.
		PDU trap = new PDU();
		trap.setType(PDU.TRAP);
		trap.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(100)));
		trap.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID("1.3.6.1.2.1.43.18.2.0.1")));
		trap.add(new VariableBinding(new OID("1.3.6.1.2.1.43.18.1.1.7.1.5"), new Integer32(808)));
		trap.add(new VariableBinding(new OID("1.3.6.1.2.1.43.18.1.1.8.1.5"), new OctetString("Paper jam")));
		// Addressed to the agent's trap port with "private", the configured trap community rather
		// than the polling one.
		CommunityTarget<Address> target = new CommunityTarget<>(new UdpAddress("127.0.0.1/" + trapPort), new OctetString("private"));
		target.setVersion(SnmpConstants.version2c);
		// Binding the sender to the managed printer's address with port 0 makes the trap come from
		// that device's IP.
		try (Snmp sender = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(ip + "/0")))) {
			sender.send(trap, target);
		}
		JsonNode history = null;
		// Polls at most 40 times, 250 ms apart (about 10 seconds), and stops as soon as the
		// history reports a non-zero total.
		for (int i = 0; i < 40 && (history == null || history.get("total").asInt() == 0); i++) {
			Thread.sleep(250);
			history = agent.call("GET", "/json/statistics/alertHistory?start=0&limit=10&clear=true", null);
		}
		// Exactly one entry is expected, so a duplicated trap would fail here.
		assertEquals(1, history.get("total").asInt(), history.toString());
		assertEquals(808, history.get("data").get(0).get("alertCode").asInt());
		assertEquals("Paper jam", history.get("data").get(0).get("alertDescription").asText());
	}

	@Test
	@Order(3)
	void shippedDefinitionIsReadAndCopied() throws Exception {
		JsonNode definition = agent.call("GET", "/json/definitions/getDefinition?manufacturer=Example&model=Laser%20C400", null);
		assertTrue(definition.get("success").asBoolean(), definition.toString());
		// The copy is made under a new model name in the same manufacturer folder, and the
		// read-back then checks that the copy exists.
		JsonNode copy = agent.call("GET", "/json/definitions/copyDefinition?manufacturer=Example&sourceModel=Laser%20C400&targetModel=Laser%20C500", null);
		assertTrue(copy.get("success").asBoolean(), copy.toString());
		JsonNode copied = agent.call("GET", "/json/definitions/getDefinition?manufacturer=Example&model=Laser%20C500", null);
		assertTrue(copied.get("success").asBoolean(), copied.toString());
		// The model comes back upper-cased, as it was named in the folder.
		assertEquals("LASER C500", copied.get("data").get(0).get("Model").asText());
		// a field of the <deviceDefinition> root that the model definition alone lacks
		assertEquals(definition.get("data").get(0).get("oidTonerLevel").asText(), copied.get("data").get(0).get("oidTonerLevel").asText());
		// The copied toner-level field must still hold an OID string, not an empty value.
		assertTrue(copied.get("data").get(0).get("oidTonerLevel").asText().startsWith(".1.3.6.1"), copied.toString());
	}
}
