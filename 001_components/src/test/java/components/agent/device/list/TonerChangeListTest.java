/*
 * Tests of two toner lists: adding a change to the reach calculation base, and clearSend on the
 * request list.
 */
package components.agent.device.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import components.agent.configuration.SystemConfig;
import components.agent.device.TonerChange;
import components.agent.device.TonerChangeRequest;
import components.agent.handler.LogHandler;
import components.common.log.LogManager;

class TonerChangeListTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void logger() {
		LogManager.logger = new LogHandler(new SystemConfig(dir.toString()));
	}

	private static TonerChange change(int id) {
		TonerChange c = new TonerChange();
		c.tonerChangeId = id;
		return c;
	}

	private static TonerChangeRequest request(int id, boolean send) {
		TonerChangeRequest r = new TonerChangeRequest();
		r.tonerChangeRequestId = id;
		r.tonerRequestSend = send;
		return r;
	}

	/** The reach calculation base, loaded from the store, takes the next insert in place of its oldest change. */
	@Test
	void calcBaseReplacesItsOldestStoredChange() throws Exception {
		// Passing null means no owning device.
		TonerChangeList base = new TonerChangeList(null);
		base.add(change(12));
		base.add(change(9));
		// The ids run 12, 9, 4. The insert drops the last entry (id 4), takes its index 2 and
		// leaves the size at 3.
		base.add(change(4));
		TonerChange insert = change(0);
		base.addTonerChangeCalcBase(insert);
		assertEquals(3, base.size());
		assertEquals(12, base.get(0).tonerChangeId);
		assertEquals(9, base.get(1).tonerChangeId);
		assertSame(insert, base.get(2));
	}

	@Test
	void clearSendKeepsAnUnsentNewestRequestOnce() throws Exception {
		TonerChangeRequestList requests = new TonerChangeRequestList(null);
		requests.add(request(1, true));
		TonerChangeRequest open = request(2, false);
		requests.add(open);
		// The sent request 1 is removed and the unsent request 2 stays, exactly once.
		requests.clearSend(true);
		assertEquals(1, requests.size());
		assertSame(open, requests.get(0));
	}
}
