/*
 * Tests of CoverList keeping covers in step with device reads. One case has covers that have no id
 * yet, which must not stop addReplace or sync. The other has a second thread that removes a cover
 * while replace is waiting for the write lock.
 */
package components.agent.device.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import components.agent.configuration.SystemConfig;
import components.agent.device.Cover;
import components.agent.device.NetworkDevice;
import components.agent.handler.LogHandler;
import components.common.log.LogManager;

class CoverListTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void logger() {
		LogManager.logger = new LogHandler(new SystemConfig(dir.toString()));
		LogManager.logger.initLogSync();
	}

	private static Cover cover(String coverId, int coverIndex) {
		Cover c = new Cover();
		c.coverId = coverId;
		c.coverIndex = coverIndex;
		return c;
	}

	/** A cover read from the device gets its id only when it is stored. */
	@Test
	void coverWithoutIdYetStopsNeitherReplaceNorSync() throws Exception {
		CoverList covers = new CoverList(new NetworkDevice("agent1"));
		// The first cover has a null id. addReplace still finds the cover at index 2, puts the
		// read cover in its slot and gives it the stored id "c2".
		covers.add(cover(null, 1));
		covers.add(cover("c2", 2));
		Cover read = cover(null, 2);
		covers.addReplace(read);
		assertSame(read, covers.get(1));
		assertEquals("c2", read.coverId);

		CoverList remote = new CoverList(new NetworkDevice("agent1"));
		remote.add(cover("c3", 3));
		// The remote cover c3 is new to the list, so sync adds it, giving 3 entries.
		covers.sync(remote);
		assertEquals(3, covers.size());
	}

	/** Another thread removes a cover while replace waits for the write lock. */
	@Test
	void replaceFindsThePositionUnderTheWriteLock() throws Exception {
		// The first getWriteLock call runs another thread to completion; it takes the lock,
		// removes index 0 and releases it. Only then is the real lock taken. The raced flag sends
		// that thread's own call straight to super.
		CoverList covers = new CoverList(new NetworkDevice("agent1")) {
			boolean raced;

			@Override
			public void getWriteLock() throws InterruptedException {
				if (!raced) {
					raced = true;
					Thread other = new Thread(() -> {
						try {
							getWriteLock();
							try {
								remove(0);
							} finally {
								releaseWriteLock();
							}
						} catch (InterruptedException e) {
						}
					});
					other.start();
					other.join();
				}
				super.getWriteLock();
			}
		};
		covers.add(cover("c1", 1));
		covers.add(cover("c2", 2));
		Cover read = cover("c2", 2);
		covers.replace(read);
		// Once c1 is gone, c2 sits at index 0, and the read cover lands there. That shows the
		// position is looked up after the lock is held.
		assertEquals(1, covers.size());
		assertSame(read, covers.get(0));
	}
}
