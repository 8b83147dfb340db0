/*
 * Checks how PrintCounterList turns successive read-outs of one device into derived counters: the
 * maximum, the period start and sum, the contingent sum and the total sum. readOut builds a
 * counter whose total and mono counts are equal and whose counter and check dates are set to now.
 * The first test follows two read-outs, a period clearing and one more read-out. The second feeds
 * an equal read-out and an empty one, and the third merges two lists with sync.
 */
package components.agent.device.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import components.agent.configuration.SystemConfig;
import components.agent.device.NetworkDevice;
import components.agent.device.PrintCounter;
import components.agent.device.enums.CounterTypes;
import components.agent.handler.LogHandler;
import components.common.log.LogManager;

class PrintCounterListTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void logger() {
		// The list code logs through LogManager.logger, so a logger on the temporary folder is set
		// up once before any test.
		LogManager.logger = new LogHandler(new SystemConfig(dir.toString()));
		LogManager.logger.initLogSync();
	}

	/**
	 * Setting mono to the total lets the contingent sum be checked through printerMono as well as
	 * total.
	 */
	private static PrintCounter readOut(long total) {
		PrintCounter c = new PrintCounter();
		c.total = total;
		c.printerMono = total;
		c.updateCounterDate();
		c.updateCheckDate();
		return c;
	}

	@Test
	void readOutsBuildPeriodSumAndClearingStartsNewPeriod() throws Exception {
		NetworkDevice device = new NetworkDevice("agent1");
		device.deviceId = "d1";
		PrintCounterList counters = new PrintCounterList(device);

		// Worked case: read-outs of 1000 then 1250 give a period start of 1000 and a period sum of
		// 1250 - 1000 = 250. The contingent and total sums are also 250.
		counters.addMaxCounter(readOut(1000));
		counters.addMaxCounter(readOut(1250));
		assertEquals(1250, counters.getMaxCounter().total);
		assertEquals("d1", counters.getMaxCounter().deviceId);
		assertEquals(1000, counters.getPeriodStart().total);
		assertEquals(250, counters.getPeriodSum().total);
		assertEquals(250, counters.getContingentSum().printerMono);
		assertEquals(250, counters.getMaxCounter(CounterTypes.TotalSum).total);
		// one read-out plus start and sum of period, contingent and life
		assertEquals(7, counters.size());

		// clearing as NotificationHandler.runCounterClearing does it
		PrintCounter last = counters.getMaxCounter();
		// Removing the old period start and sum before calculatePeriodSum(last) makes the last
		// read-out of 1250 the new start with a sum of 0. The contingent sum keeps its 250.
		counters.remove(counters.getPeriodStart());
		counters.remove(counters.getPeriodSum());
		counters.calculatePeriodSum(last);
		assertEquals(1250, counters.getPeriodStart().total);
		assertEquals(0, counters.getPeriodSum().total);
		assertEquals(250, counters.getContingentSum().total);

		// The next period counts from 1250: 1300 gives a period sum of 50 and a contingent sum of
		// 250 + 50 = 300.
		counters.addMaxCounter(readOut(1300));
		assertEquals(50, counters.getPeriodSum().total);
		assertEquals(300, counters.getContingentSum().total);
	}

	@Test
	void equalReadOutOnlyMovesCheckDateAndEmptyReadOutIsDropped() throws Exception {
		PrintCounterList counters = new PrintCounterList(new NetworkDevice("agent1"));
		PrintCounter first = readOut(500);
		counters.addMaxCounter(first);
		PrintCounter same = readOut(500);
		// Same total of 500, but checked 60 seconds later.
		same.counterCheckDate = new java.sql.Timestamp(first.counterCheckDate.getTime() + 60000);
		counters.addMaxCounter(same);
		counters.addMaxCounter(readOut(0));

		// The equal read-out is not added, and the first counter only takes over its check date.
		// The read-out of 0 is dropped, so the size stays at 7.
		assertSame(first, counters.getMaxCounter());
		assertEquals(same.counterCheckDate, first.counterCheckDate);
		assertEquals(7, counters.size());
	}

	@Test
	void syncKeepsTheNewerCounterPerType() throws Exception {
		PrintCounterList local = new PrintCounterList(new NetworkDevice("agent1"));
		PrintCounter l = readOut(100);
		l.counterId = 5;
		local.add(l);
		PrintCounterList remote = new PrintCounterList(new NetworkDevice("agent1"));
		PrintCounter r = readOut(200);
		r.counterId = 9;
		remote.add(r);

		// The remote counter with the higher total replaces the local one instead of being added
		// beside it. The size is 1 because add, unlike addMaxCounter, builds no derived counters.
		local.sync(remote);
		assertSame(r, local.getMaxCounter());
		assertEquals(1, local.size());
		// Syncing a list with itself must add no duplicates.
		local.sync(local);
		assertEquals(1, local.size());
	}
}
