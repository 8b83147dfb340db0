package com.adventnet.snmp.beans;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.net.DatagramSocket;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.OID;

import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import components.snmp.LoopbackAgent;
import printer.SnmpPrinter;

/** The table and poller beans through the SNMP stand-ins, with the shipped Printer-MIB. */
class SnmpTableAndPollerTest {

	static String file(String resource) throws Exception {
		return new File(SnmpTableAndPollerTest.class.getResource(resource).toURI()).getPath();
	}

	@Test
	void tableListsTheSuppliesRowsInMibOrderAndTimesOutWhenThePrinterIsGone() throws Exception {
		int port;
		// Binding port 0 and then closing the socket yields a UDP port that was free a moment ago.
		try (DatagramSocket d = new DatagramSocket(0)) {
			port = d.getLocalPort();
		}
		SnmpPrinter printer = new SnmpPrinter(file("/printer/printer.txt"), "public");
		printer.start(port);
		SnmpTable table = new SnmpTable();
		try {
			table.setTargetHost("127.0.0.1");
			table.setTargetPort(port);
			table.getMibOperations().loadMibModules(file("/mibs") + "/Printer-MIB");
			table.setTableOID("prtMarkerSuppliesTable");
			// The table fills asynchronously, so the test waits up to 10 s for all five rows.
			for (long end = System.currentTimeMillis() + 10000; table.getRowCount() < 5 && System.currentTimeMillis() < end;)
				Thread.sleep(50);

			assertEquals(5, table.getRowCount());
			assertEquals(8, table.getColumnCount());
			assertEquals("prtMarkerSuppliesMarkerIndex", table.getColumnName(0));
			assertEquals("prtMarkerSuppliesLevel", table.getColumnName(7));
			assertEquals("Yellow Toner Cartridge C400", table.getValueAt(3, 4));
			assertEquals("15", table.getValueAt(3, 7));
			assertEquals("receptacleThatIsFilled(4)", table.getValueAt(4, 2));
			assertArrayEquals(new String[] { "80", "45", "60", "15", "-3" }, table.getColumn("prtMarkerSuppliesLevel"));

			printer.stop();
			// A 1-unit timeout with no retries makes the request to the stopped printer fail
			// quickly instead of hanging.
			table.setTimeout(1);
			table.setRetries(0);
			// With no answer, getColumn returns null and the error string names the host.
			assertNull(table.getColumn("prtMarkerSuppliesLevel"));
			assertEquals("Request timed out to 127.0.0.1", table.getErrorString());
		} finally {
			table.releaseResources();
		}
	}

	@Test
	void pollerGivesTheFirstCountThenDifferencesAcrossAWrapOrRawCounts() throws Exception {
		LoopbackAgent agent = new LoopbackAgent();
		OID pages = new OID("1.3.6.1.2.1.43.10.2.1.4.1.1");
		SnmpPoller poller = new SnmpPoller();
		BlockingQueue<Long> counts = new LinkedBlockingQueue<>();
		try {
			poller.setTargetHost("127.0.0.1");
			poller.setTargetPort(agent.port);
			poller.setObjectID(".1.3.6.1.2.1.43.10.2.1.4.1.1");
			// The poller is given an interval of 1 so that the counts arrive quickly.
			poller.setPollInterval(1);
			poller.addResultListener(new ResultListener() {
				public void setResult(ResultEvent event) {
				}

				public void setStringResult(String result) {
				}

				public void setNumericResult(int result) {
				}

				public void setNumericResult(long result) {
					// Only the long results are collected, which is the form these counter values
					// arrive in.
					counts.add(result);
				}
			});
			// The first poll reports the raw count, 12345.
			assertEquals(12345L, await(counts, 12345));

			agent.mib.put(pages, new Counter32(12400));
			// Later polls report differences: 12400 − 12345 = 55.
			assertEquals(55L, await(counts, 55));
			agent.mib.put(pages, new Counter32(4));
			// The counter fell from 12400 to 4, which is taken as a 32-bit wrap: 4294967295 −
			// 12400 + 1 + 4 = 4294954900.
			assertEquals(4294967295L - 12400 + 1 + 4, await(counts, 4294967295L - 12400 + 1 + 4));

			poller.setAbsoluteCounters(true);
			agent.mib.put(pages, new Counter32(9));
			// With absolute counters on, the raw value 9 is reported rather than a difference.
			assertEquals(9L, await(counts, 9));
		} finally {
			poller.stopPolling();
			poller.releaseResources();
			agent.close();
		}
	}

	@Test
	void aRowCheckedAgainstTheSizeIsStillReadWhenAPollPassClearsTheTableMeanwhile() throws Exception {
		SnmpTable table = new SnmpTable();
		try {
			SnmpVarBind[] row = { new SnmpVarBind(new SnmpOID("1.3.6.1.2.1.43.11.1.1.9.1.1"), null) };
			// These fields are set directly, so the table sends no requests.
			table.tableOID = new SnmpOID("1.3.6.1.2.1.43.11");
			table.tableData = clearedByAPollPassAfterTheFirstSize(row);
			// This size() call triggers the clear, yet the one-varbind row that was already seen
			// still gives one column.
			assertEquals(1, table.getColumnCount());
			table.columns = new Vector<>(List.of("prtMarkerSuppliesLevel"));
			table.setDataType(SnmpTable.SNMP_VARIABLE_BINDING_DATA);
			// Fresh data is needed because each vector clears only once.
			table.tableData = clearedByAPollPassAfterTheFirstSize(row);
			// The value must be the same varbind object that was read before the clear.
			assertSame(row[0], table.getValueAt(0, 0));
		} finally {
			table.releaseResources();
		}
	}

	/** Table data holding the row that another thread (as the poller does at the start of a pass) clears once the size has been read. */
	static Vector<Object> clearedByAPollPassAfterTheFirstSize(Object row) {
		// Returns the size from before the clear, so the caller goes on trusting a count the data
		// no longer has.
		Vector<Object> data = new Vector<>() {
			boolean cleared;

			public int size() {
				int size = super.size();
				if (!cleared) {
					cleared = true;
					Thread pass = new Thread(this::removeAllElements);
					pass.start();
					try {
						// removeAllElements is synchronized on the vector. If the caller holds
						// that monitor, the clear cannot finish here, so the join is capped at 500
						// ms and the clear then follows later.
						pass.join(500);
					} catch (InterruptedException e) {
					}
				}
				return size;
			}
		};
		data.addElement(row);
		return data;
	}

	/** The expected count once a poll gives it (polls that ran before the agent changed come first), else the last one. */
	static long await(BlockingQueue<Long> counts, long expected) throws InterruptedException {
		// Drains counts from earlier polls until the expected one appears or 10 s pass. It returns
		// the last count seen, so a failing assertion shows the actual value.
		long last = -1, end = System.currentTimeMillis() + 10000;
		for (Long count; last != expected && (count = counts.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;)
			last = count;
		return last;
	}
}
