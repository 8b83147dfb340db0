/*
 * Keeps locations in a list guarded by the inherited read/write lock: lookups and getUnsynced scan
 * under the read lock, while removal, replacement and sorting take the write lock. Keys are
 * compared with exact, case-sensitive equals, and a null key never matches. Sync combines these:
 * it applies deletions from both change lists, then adds unknown remote entries and swaps known
 * ones in place through replace.
 */
package components.agent.contacts;

import components.agent.error.AgentErrorHandler;
import components.agent.handler.AgentHandlersCollection;
import components.common.objectchanges.ObjectChange;
import components.common.objectchanges.ObjectChangesList;
import components.common.objects.ReadWriteLockList;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Thread-safe list of locations.
 */
@XmlRootElement
public class LocationList extends ReadWriteLockList<Location> {

	public Location getById(String contactId) throws InterruptedException {
		getReadLock();
		try {
			for (Location l : this) {
				if (contactId != null && contactId.equals(l.contactId)) {
					return l;
				}
			}
			return null;
		} finally {
			releaseReadLock();
		}
	}

	/**
	 * Returns the first match only; getAllByContactNo below returns every location that shares the
	 * number.
	 */
	public Location getByContactNo(String contactNo) throws InterruptedException {
		getReadLock();
		try {
			for (Location l : this) {
				if (contactNo != null && contactNo.equals(l.contactNo)) {
					return l;
				}
			}
			return null;
		} finally {
			releaseReadLock();
		}
	}

	/**
	 * Returns an empty list, never null, when nothing matches or the number is null.
	 */
	public List<Location> getAllByContactNo(String contactNo) throws InterruptedException {
		getReadLock();
		try {
			List<Location> resList = new ArrayList<>();
			for (Location l : this) {
				if (contactNo != null && contactNo.equals(l.contactNo)) {
					resList.add(l);
				}
			}
			return resList;
		} finally {
			releaseReadLock();
		}
	}

	public Location getByCompany(String company) throws InterruptedException {
		getReadLock();
		try {
			for (Location l : this) {
				if (company != null && company.equals(l.company)) {
					return l;
				}
			}
			return null;
		} finally {
			releaseReadLock();
		}
	}

	/**
	 * The entry is found under the read lock before the write lock is taken; an unknown or null id
	 * leaves the list unchanged.
	 */
	public void removeById(String contactId) throws InterruptedException {
		Location l = getById(contactId);
		getWriteLock();
		try {
			if (l != null) {
				remove(l);
			}
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * Keeps the position, so a sorted list stays sorted. The list must already hold an entry with
	 * this contactId; otherwise indexOf gives -1 and remove throws IndexOutOfBoundsException.
	 */
	public Location replace(Location location) throws InterruptedException {
		Location old = null;
		getWriteLock();
		try {
			old = getById(location.contactId);
			int idx = indexOf(old);
			remove(idx);
			add(idx, location);
		} finally {
			releaseWriteLock();
		}
		return old;
	}

	/**
	 * Orders by the full name ignoring case.
	 */
	public void sortByName() throws InterruptedException {
		getWriteLock();
		try {
			Collections.sort(this, new Comparator<Location>() {
				@Override
				public int compare(Location o1, Location o2) {
					return o1.fqName2().compareToIgnoreCase(o2.fqName2());
				}
			});
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * The result holds the same Location objects, not copies, selected by needsSync.
	 */
	public LocationList getUnsynced(boolean force, ObjectChangesList changeList, Timestamp syncTimestamp) throws InterruptedException {
		getReadLock();
		try {
			LocationList resList = new LocationList();
			for (Location l : this) {
				if (l.needsSync(force, changeList, syncTimestamp)) {
					resList.add(l);
				}
			}
			return resList;
		} finally {
			releaseReadLock();
		}
	}

	/**
	 * Merges a received list into this one: deletions of either side first, then new entries
	 * are added and known ones replaced after their property changes are reconciled.
	 */
	public void Sync(LocationList remoteList, ObjectChangesList localChanges, ObjectChangesList remoteChanges, AgentHandlersCollection agentHandler) throws Exception {
		// Each remote deletion has its own try block, so a store failure is handed to
		// AgentErrorHandler and the remaining deletions still run.
		for (ObjectChange item : remoteChanges.getDeletions("Location")) {
			try {
				Location object = getById(item.objectId);
				if (object != null) {
					agentHandler.getStoreHandler().deleteContact(object);
					removeById(object.contactId);
				}
			} catch (Exception e) {
				AgentErrorHandler.handleException(e);
			}
		}
		if (remoteList != null) {
			// Locally deleted locations are dropped from the received list so that the loop below
			// does not add them back.
			for (ObjectChange item : localChanges.getDeletions("Location")) {
				Location object = remoteList.getById(item.objectId);
				if (object != null) {
					remoteList.removeById(object.contactId);
				}
			}
			for (Location remote : remoteList) {
				Location local = getById(remote.contactId);
				if (local == null) {
					add(remote);
				} else {
					// When reconciling reports true, the local record timestamp goes to
					// updateMaxTimestamp of the remote entry before that entry takes the local
					// one's place.
					if (remote.syncPropertyChanges(local, localChanges, remoteChanges)) {
						remote.updateMaxTimestamp(local.recordTimestamp);
					}
					replace(remote);
				}
			}
		}
	}
}
