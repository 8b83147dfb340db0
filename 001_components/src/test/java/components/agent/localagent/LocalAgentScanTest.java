/*
 * Runs the agent process with a LocalAgent server that reads its printers from a copy of
 * localagent.xml in the agent's folder, and gives the agent that server's port as localAgentPort.
 * Nothing answers on the configured SNMP port, so any printer the scan finds comes through the
 * local agent. The test scans, edits one printer's lifeCount in the copied XML, forces a full
 * update of each device and reads the counters back over REST.
 */
package components.agent.localagent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agent.service.AgentProcess;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import localagent.LocalAgent;

/**
 * A network scan with scanLocalAgent finds the local agent stand-in's printers behind 127.0.0.1
 * and the device update reads their counters from it.
 */
class LocalAgentScanTest {

	private static AgentProcess agent;
	private static LocalAgent localAgent;
	/**
	 * The agent's own copy of the data file, which the test edits while the local agent keeps
	 * reading it.
	 */
	private static Path data;

	@BeforeAll
	static void start() throws Exception {
		agent = new AgentProcess();
		data = agent.dir.resolve("localagent.xml");
		// Copied so that the edit in the test leaves the resource itself unchanged.
		Files.copy(Paths.get(LocalAgentScanTest.class.getResource("/localagent/localagent.xml").toURI()), data);
		localAgent = new LocalAgent(data.toString());
		// start(0) returns the port it bound, which goes into the agent's configuration below.
		int localAgentPort = localAgent.start(0);
		int snmpPort;
		// The socket is closed after its free port is taken, so nothing listens there and SNMP
		// queries to it fail after the 1000 ms timeout with no retry.
		try (DatagramSocket silent = new DatagramSocket(0)) {
			snmpPort = silent.getLocalPort();
		}
		Files.writeString(agent.dir.resolve("config/snmpConfig.xml"), "<snmpConfig><snmpSettings><community>public</community><snmpPort>" + snmpPort
				+ "</snmpPort><snmpTimeout>1000</snmpTimeout><maxRetries>0</maxRetries><version>2</version><snmpConfigId>-1</snmpConfigId></snmpSettings><localAgentPort>"
				+ localAgentPort + "</localAgentPort></snmpConfig>");
		agent.launch();
	}

	@AfterAll
	static void stop() throws Exception {
		agent.close();
		localAgent.stop();
	}

	/** The print devices by serial number. */
	private static Map<String, JsonNode> printDevices() throws Exception {
		// A TreeMap keeps the serial numbers sorted, which is the order the keySet string is
		// compared in.
		Map<String, JsonNode> devices = new TreeMap<>();
		for (JsonNode device : agent.call("GET", "/json/devices/printDevices", null).get("data")) {
			// The list entries are looked up again by id to get the full device, including
			// serialNo and counters.
			JsonNode full = agent.call("GET", "/json/devices/getDevice?deviceId=" + device.get("deviceId").asText(), null).get("data").get(0);
			devices.put(full.get("serialNo").asText(), full);
		}
		return devices;
	}

	@Test
	void scanAddsTheLocalAgentsPrintersAndTheUpdateReadsTheirCounters() throws Exception {
		JsonNode scan = agent.call("PUT", "/json/network/runNetworkScan",
				"{\"addManaged\":true,\"scanLocalAgent\":true,\"ipRanges\":[{\"fromIp\":\"127.0.0.1\",\"toIp\":\"127.0.0.1\"}]}");
		assertEquals(2, scan.get("data").get(0).get("printDevices").asInt(), scan.toString());
		Map<String, JsonNode> devices = printDevices();
		// One scanned address yields two printers with distinct serials.
		assertEquals("[XM2C000222, XP1B000111]", devices.keySet().toString());
		JsonNode inkjet = devices.get("XP1B000111");
		assertEquals("Inkjet P100", inkjet.get("model").asText());
		// The MAC address field holds the identifier the local agent reports for the USB printer,
		// checked as is.
		assertEquals("2B4D6F8_0_USB001", inkjet.get("macAddress").asText());

		// the update reads the counters the printers report now
		Files.writeString(data, Files.readString(data).replace("<lifeCount>1234</lifeCount>", "<lifeCount>1300</lifeCount>"));
		for (JsonNode device : devices.values()) {
			// A full update per device reads the counters again, so the edited XML value of 1300
			// must show up afterwards.
			JsonNode update = agent.call("GET", "/json/definitions/updateDeviceFull?deviceId=" + device.get("deviceId").asText(), null);
			assertTrue(update.get("success").asBoolean(), update.toString());
		}
		devices = printDevices();
		assertEquals(1300, devices.get("XP1B000111").get("counters").get(0).get("lifeCount").asLong());
		// The other printer's counter was not edited and stays at 5678.
		assertEquals(5678, devices.get("XM2C000222").get("counters").get(0).get("lifeCount").asLong());
	}
}
