/*
 * Exercises the components.snmp API against one LoopbackAgent and one SnmpAPI shared by all tests,
 * created before them and discarded after. The request helper builds a configuration with a 500
 * timeout and no retries, opens a session and returns the request; each test closes its session.
 * The tests cover GET with value types, addOID2, walks and GETNEXT, SET, misses under v1 and v2c,
 * v3 user security, a timeout against a silent socket, and trap delivery.
 */
package components.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;

/** components.snmp through the SNMP stand-ins against an SNMP4J responder on 127.0.0.1. */
class SnmpAPIWebNMSTest {

	static LoopbackAgent agent;
	static int port;
	static SnmpAPI api;

	@BeforeAll
	static void startAgent() throws Exception {
		agent = new LoopbackAgent();
		port = agent.port;
		// Discarded in stopAgent before the agent is closed.
		api = SnmpAPI.getNewInstance(null);
	}

	@AfterAll
	static void stopAgent() throws IOException {
		api.discard();
		agent.close();
	}

	/**
	 * No retries and a short timeout keep unanswered requests quick.
	 */
	static SnmpRequest request(SnmpVersionEnum version, int toPort, boolean write) throws SnmpException {
		SnmpConfiguration config = new SnmpConfiguration();
		config.setVersion(version.getValue());
		config.setSnmpPort(toPort);
		config.setSnmpTimeout(500);
		config.setMaxRetries(0);
		SnmpRequest request = api.getNewRequestInstance(config);
		request.setTarget("127.0.0.1");
		request.openSession(write);
		return request;
	}

	@Test
	void getReadsValuesWithTheirTypes() throws Exception {
		SnmpRequest request = request(SnmpVersionEnum.V2c_V1, port, false);
		// addOID returns the key under which the result map holds this OID's PDU.
		String descr = request.addOID(".1.3.6.1.2.1.1.1.0");
		String level = request.addOID(".1.3.6.1.2.1.43.11.1.1.9.1.1");
		String pages = request.addOID(".1.3.6.1.2.1.43.10.2.1.4.1.1");
		String type = request.addOID(".1.3.6.1.2.1.1.2.0");
		Map<String, SnmpPDU> res = api.snmpGet(request).getResultList();
		request.closeSession();

		assertEquals("Loopback printer", res.get(descr).getValue());
		// Type names follow the agent's values: OctetString is STRING, Integer32 INTEGER,
		// Counter32 COUNTER.
		assertEquals("STRING", res.get(descr).getValueType());
		assertEquals("Object ID: .1.3.6.1.2.1.1.1.0\nSTRING: Loopback printer\n", res.get(descr).getTagString());
		assertEquals(80, res.get(level).getValueAsInt());
		assertEquals("INTEGER", res.get(level).getValueType());
		assertEquals(12345L, res.get(pages).getValueAsLong());
		assertEquals("COUNTER", res.get(pages).getValueType());
		// An OID value comes back as a dotted string.
		assertEquals(".1.3.6.1.4.1.1347.41", res.get(type).getValue());
	}

	@Test
	void addOID2KeepsEachOidWithoutATranslator() throws Exception {
		SnmpRequest request = request(SnmpVersionEnum.V2c, port, false);
		String descr = request.addOID2(".1.3.6.1.2.1.1.1.0");
		String level = request.addOID2(".1.3.6.1.2.1.43.11.1.1.9.1.1");
		Map<String, SnmpPDU> res = api.snmpGet(request).getResultList();
		request.closeSession();

		assertEquals("Loopback printer", res.get(descr).getValue());
		assertEquals(80, res.get(level).getValueAsInt());
	}

	@Test
	void walkStaysInItsSubtreeAndGetNextTakesTheFollower() throws Exception {
		SnmpRequest request = request(SnmpVersionEnum.V2c, port, false);
		// The walk starts at the column and is bounded by the same subtree, so it yields only
		// instances .1.1 and .1.2.
		request.addOID(".1.3.6.1.2.1.43.11.1.1.9", ".1.3.6.1.2.1.43.11.1.1.9");
		Map<String, SnmpPDU> walked = api.snmpWalk(request).getResultList();
		// Clears the walked OID so the same open session can be reused for GETNEXT.
		request.resetOIDs();
		request.addOID(".1.3.6.1.2.1.1.1.0");
		Map<String, SnmpPDU> next = api.snmpGetNext(request).getResultList();
		request.closeSession();

		assertEquals(Map.of(".1.3.6.1.2.1.43.11.1.1.9.1.1", "80", ".1.3.6.1.2.1.43.11.1.1.9.1.2", "60"),
				Map.of(".1.3.6.1.2.1.43.11.1.1.9.1.1", walked.get(".1.3.6.1.2.1.43.11.1.1.9.1.1").getValue(),
						".1.3.6.1.2.1.43.11.1.1.9.1.2", walked.get(".1.3.6.1.2.1.43.11.1.1.9.1.2").getValue()));
		assertEquals(2, walked.size());
		// GETNEXT from sysDescr is keyed by the OID the agent returned, the next entry
		// 1.3.6.1.2.1.1.2.0.
		assertEquals(".1.3.6.1.4.1.1347.41", next.get(".1.3.6.1.2.1.1.2.0").getValue());
	}

	@Test
	void walkToTheEndOfTheMibStops() throws Exception {
		SnmpRequest request = request(SnmpVersionEnum.V1, port, false);
		// Bounded by the whole 43 subtree, but after .12.1.1.4.1.1 the map ends and the v1 agent
		// answers noSuchName, so the walk stops with one entry.
		request.addOID(".1.3.6.1.2.1.43.12", ".1.3.6.1.2.1.43");
		Map<String, SnmpPDU> walked = api.snmpWalk(request).getResultList();
		request.closeSession();

		assertEquals("black", walked.get(".1.3.6.1.2.1.43.12.1.1.4.1.1").getValue());
		assertEquals(1, walked.size());
	}

	@Test
	void setWritesWithTheWriteCommunity() throws Exception {
		SnmpRequest request = request(SnmpVersionEnum.V2c, port, true);
		// The value is given as text with its type name.
		request.addOIDValue(".1.3.6.1.2.1.1.6.0", "Room 2", "STRING");
		SnmpResult res = api.snmpSet(request);
		request.closeSession();

		assertEquals(0, res.getErrorCode());
		// The agent's map shows the written value.
		assertEquals(new OctetString("Room 2"), agent.mib.get(new OID("1.3.6.1.2.1.1.6.0")));
	}

	@Test
	void missingObjectsGiveNoEntryButTheError() throws Exception {
		SnmpRequest v1 = request(SnmpVersionEnum.V1, port, false);
		// No such OID exists in the agent's map.
		String key = v1.addOID(".1.3.6.1.2.1.1.9.0");
		SnmpResult r1 = api.snmpGet(v1);
		v1.closeSession();
		SnmpRequest v2 = request(SnmpVersionEnum.V2c, port, false);
		v2.addOID(".1.3.6.1.2.1.1.9.0");
		SnmpResult r2 = api.snmpGet(v2);
		v2.closeSession();

		// Under v1 a miss is an error status, noSuchName, which is 2 in SNMP, and no result entry
		// is made.
		assertEquals(2, r1.getErrorCode());
		assertTrue(r1.getResultList().isEmpty() && !r1.getResultList().containsKey(key));
		// Under v2c the miss arrives as a noSuchObject value, reported as the error text with no
		// entry.
		assertEquals("noSuchObject", r2.getError());
		assertTrue(r2.getResultList().isEmpty());
	}

	@Test
	void v3GetDiscoversTheEngineAndUsesTheUser() throws Exception {
		SnmpConfiguration config = new SnmpConfiguration();
		// User, protocols and passwords match the user the agent registers.
		config.setVersion(SnmpVersionEnum.V3.getValue());
		config.setSnmpPort(port);
		config.setSnmpTimeout(1000);
		config.setUserName("tester");
		config.setAuthProtocol(AuthenticationProtocolEnum.SHA_AUTH.getValue());
		config.setAuthPassword("authpass1");
		config.setPrivProtocol(PrivacyProtocolEnum.CFB_AES_128.getValue());
		config.setPrivPassword("privpass1");
		config.setContext("");
		config.setContextId("");
		SnmpRequest request = api.getNewRequestInstance(config);
		request.setTarget("127.0.0.1");
		request.openSession(false);
		String descr = request.addOID(".1.3.6.1.2.1.1.1.0");
		SnmpResult res = api.snmpGet(request);
		request.closeSession();

		assertEquals(SnmpVersionEnum.V3, res.getVersion());
		assertEquals("Loopback printer", res.getResultList().get(descr).getValue());
	}

	@Test
	void silentAddressEndsInTimeout() throws Exception {
		// Bound to a port but never reading, so the request gets no answer.
		try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			SnmpRequest request = request(SnmpVersionEnum.V2c, silent.getLocalPort(), false);
			request.addOID(".1.3.6.1.2.1.1.1.0");
			SnmpException e = assertThrows(SnmpException.class, () -> api.snmpGet(request));
			request.closeSession();
			// The timeout surfaces as an SnmpException whose cause is a TimeoutException.
			assertInstanceOf(TimeoutException.class, e.getCause());
		}
	}

	@Test
	void trapReceiverHandsTrapsToTheHandler() throws Exception {
		// One slot is enough for the single trap.
		BlockingQueue<SnmpResult> traps = new ArrayBlockingQueue<>(1);
		// The handler queues each received trap.
		SnmpTrapReceiver receiver = SnmpTrapReceiver.getNewInstance(null, (trap, id) -> traps.offer(trap));
		int trapPort;
		// Binds and releases an ephemeral socket to find a free port for the receiver.
		try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			trapPort = free.getLocalPort();
		}
		receiver.setPort(trapPort);
		receiver.start();
		PDU trap = new PDU();
		trap.setType(PDU.TRAP);
		trap.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(4200)));
		// sysUpTime and snmpTrapOID come first, as SNMPv2 traps require.
		trap.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID("1.3.6.1.2.1.43.18.2.0.1")));
		trap.add(new VariableBinding(new OID("1.3.6.1.2.1.43.18.1.1.7.1.1"), new Integer32(13)));
		CommunityTarget<Address> target = new CommunityTarget<>(new UdpAddress("127.0.0.1/" + trapPort), new OctetString("public"));
		target.setVersion(SnmpConstants.version2c);
		// Sending through the agent's Snmp makes the trap come from 127.0.0.1.
		agent.snmp.send(trap, target);
		// Waits up to 5 seconds; null if nothing arrived.
		SnmpResult got = traps.poll(5, TimeUnit.SECONDS);
		receiver.discard();

		// The trap time is the sysUpTime value, 4200 ticks.
		assertEquals(4200, got.getTrapTime());
		assertEquals("13", got.getResultList().get(".1.3.6.1.2.1.43.18.1.1.7.1.1").getValue());
		assertEquals("127.0.0.1", got.getAgentIp());
	}
}
