/*
 * Tests ObjectChangesList in two ways. One test holds the read lock while a second thread calls
 * replace, and removes an entry while that thread waits. It then checks that the replacement still
 * lands on the entry with the matching changeId. The other test checks that syncPropertyChanges
 * copies the name from the original item to the copy even though the change list also holds a
 * delete entry. The @BeforeAll method installs a logger before any test runs.
 */
package components.common.objectchanges;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import components.agent.configuration.SystemConfig;
import components.agent.handler.LogHandler;
import components.common.log.LogManager;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ObjectChangesListTest {

	@TempDir
	static Path logDir;

	@BeforeAll
	static void logger() {
		// The static @TempDir is already set when @BeforeAll runs, so the logger writes into a
		// directory that is shared by both tests.
		LogManager.logger = new LogHandler(new SystemConfig(logDir.toString()));
	}

	public static class Item {
		public String name;
	}

	private static ObjectChange change(int id) {
		ObjectChange c = new ObjectChange("1", "Item", "change", "name", null);
		// The changeId is set after construction. Two changes built with the same id, such as the
		// list entry change(2) and newer, match each other even though they are separate objects.
		c.changeId = id;
		return c;
	}

	/** An entry removed by another writer while replace waits for the write lock. */
	@Test
	void replaceFindsTheEntryUnderTheWriteLock() throws Exception {
		ObjectChangesList list = new ObjectChangesList();
		list.addAll(List.of(change(1), change(2), change(3)));
		ObjectChange third = list.get(2);
		ObjectChange newer = change(2);

		list.getReadLock();
		Thread writer = new Thread(() -> {
			try {
				list.replace(newer);
			} catch (InterruptedException e) {
			}
		});
		writer.start();
		// Waiting for TIMED_WAITING ensures the writer is already blocked inside replace before
		// the list changes under it.
		while (writer.getState() != Thread.State.TIMED_WAITING)
			Thread.onSpinWait();
		// Removing index 0 shifts the entry with id 2 from index 1 to index 0. A position the
		// writer looked up before it got the lock would now point at the wrong entry.
		list.remove(0);
		list.releaseReadLock();
		writer.join();

		// newer took the place of the entry with id 2, which now sits at index 0, and third is
		// untouched.
		assertEquals(List.of(newer, third), list);
	}

	/** A raw change list: a deletion of an IP range next to a change of the name. */
	@Test
	void syncSkipsADeletionWithoutAChangeOfItsProperty() throws Exception {
		Item orig = new Item();
		orig.name = "new";
		Item copy = new Item();
		copy.name = "old";
		ObjectChangesList origChanges = new ObjectChangesList();
		origChanges.add(new ObjectChange("1", "r1", "IpRange", "delete", "10.0.0.1,10.0.0.9", null));
		origChanges.add(change(1));

		assertTrue(ObjectChangesList.syncPropertyChanges(orig, origChanges, copy, new ObjectChangesList()));
		assertEquals("new", copy.name);
	}
}
