/*
 * Drives the SnmpTarget bean against a LoopbackAgent for GET, GETNEXT and a table walk. It then
 * points the bean at a bound UDP socket that never answers to see a timeout. Bean resources and
 * the agent are released in finally.
 */
package com.adventnet.snmp.beans;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.jupiter.api.Test;

import components.snmp.LoopbackAgent;

/** The SnmpTarget bean through the SNMP stand-ins against an SNMP4J responder on 127.0.0.1. */
class SnmpTargetTest {

	@Test
	void getAndGetNextAnswerAndASilentAgentTimesOut() throws Exception {
		LoopbackAgent agent = new LoopbackAgent();
		SnmpTarget target = new SnmpTarget();
		try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			target.setTargetHost("127.0.0.1");
			target.setTargetPort(agent.port);
			target.setSnmpVersion(SnmpTarget.VERSION2C);
			target.setObjectID(".1.3.6.1.2.1.1.1.0");
			assertEquals("Loopback printer", target.snmpGet());
			target.setObjectID(".1.3.6.1.2.1.43.11.1.1.9.1.1");
			// GETNEXT from instance .1.1 returns the following entry, .1.2, whose value is 60.
			assertEquals("60", target.snmpGetNext());

			target.setObjectID(".1.3.6.1.2.1.43.11.1.1.9");
			// One row per column instance, 80 then 60; the second call shows a repeated walk gives
			// the same rows.
			String[][] rows = { { "80" }, { "60" } };
			assertArrayEquals(rows, target.snmpGetAllList());
			assertArrayEquals(rows, target.snmpGetAllList());

			// With timeout 1 and no retries the unanswered GET gives null, and the reason is kept
			// in getErrorString.
			target.setTargetPort(silent.getLocalPort());
			target.setTimeout(1);
			target.setRetries(0);
			assertNull(target.snmpGet());
			assertTrue(target.getErrorString().startsWith("Request timed out"));
		} finally {
			target.releaseResources();
			agent.close();
		}
	}
}
