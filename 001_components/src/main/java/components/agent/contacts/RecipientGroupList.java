/*
 * Keeps recipient groups in a list guarded by the inherited read/write lock. Groups are looked up
 * by id, by name ignoring case, or by a member recipient. save and load move the whole list to and
 * from recipientGroupList.xml through XMLMapper, with getRecipientGroups supplying the elements.
 * Sync merges a received list, first applying deletions from both change lists, then adding or
 * replacing entries by groupId.
 */
package components.agent.contacts;

import components.agent.error.AgentErrorHandler;
import components.agent.handler.AgentHandlersCollection;
import components.base.mapper.XMLMapper;
import components.base.utils.FileUtils;
import components.common.objectchanges.ObjectChange;
import components.common.objectchanges.ObjectChangesList;
import components.common.objects.ReadWriteLockList;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLStreamException;

/**
 * Thread-safe list of recipient groups.
 */
@XmlRootElement
public class RecipientGroupList extends ReadWriteLockList<RecipientGroup> {

	/**
	 * Entries whose groupId is null are skipped, and a null argument matches no entry, so both
	 * cases return null.
	 */
	public RecipientGroup getById(String groupId) throws InterruptedException {
		getReadLock();
		try {
			for (RecipientGroup g : this) {
				if (g.groupId != null && g.groupId.equals(groupId)) {
					return g;
				}
			}
			return null;
		} finally {
			releaseReadLock();
		}
	}

	/**
	 * Case-insensitive name match.
	 */
	public RecipientGroup getByNameCI(String groupName) throws InterruptedException {
		// Returns the first match; for example "Sales" finds a group named "SALES". A null name
		// matches nothing.
		getReadLock();
		try {
			for (RecipientGroup g : this) {
				if (g.groupName != null && g.groupName.equalsIgnoreCase(groupName)) {
					return g;
				}
			}
			return null;
		} finally {
			releaseReadLock();
		}
	}

	/**
	 * The groups that list the given recipient id.
	 */
	public RecipientGroupList getByRecipeintId(String contactId) throws InterruptedException {
		// The result is a new list that shares the group objects; it is empty when no group lists
		// the id.
		getReadLock();
		try {
			RecipientGroupList resList = new RecipientGroupList();
			for (RecipientGroup g : this) {
				if (g.hasRecipient(contactId)) {
					resList.add(g);
				}
			}
			return resList;
		} finally {
			releaseReadLock();
		}
	}

	/**
	 * Takes the recipient out of every group of the list.
	 */
	public void removeRecipient(Recipient recipient) throws Exception {
		// Holds the write lock for the whole pass, so lookups wait until the recipient has been
		// taken out of every group.
		getWriteLock();
		try {
			for (RecipientGroup g : this) {
				g.removeRecipient(recipient);
			}
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * An unknown id leaves the list unchanged.
	 */
	public void removeById(String groupId) throws InterruptedException {
		RecipientGroup g = getById(groupId);
		getWriteLock();
		try {
			if (g != null) {
				remove(g);
			}
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * The replacement goes into the old entry's index. A group with this groupId must already be
	 * present; otherwise indexOf gives -1 and remove throws IndexOutOfBoundsException.
	 */
	public RecipientGroup replace(RecipientGroup group) throws InterruptedException {
		RecipientGroup old = null;
		getWriteLock();
		try {
			old = getById(group.groupId);
			int idx = indexOf(old);
			remove(idx);
			add(idx, group);
		} finally {
			releaseWriteLock();
		}
		return old;
	}

	/**
	 * Orders by groupName ignoring case, so "alpha" sorts before "Beta".
	 */
	public void sortByName() throws InterruptedException {
		getWriteLock();
		try {
			Collections.sort(this, new Comparator<RecipientGroup>() {
				@Override
				public int compare(RecipientGroup o1, RecipientGroup o2) {
					return o1.groupName.compareToIgnoreCase(o2.groupName);
				}
			});
		} finally {
			releaseWriteLock();
		}
	}

	public RecipientGroupList getUnsynced(boolean force, ObjectChangesList changeList, Timestamp syncTimestamp) throws InterruptedException {
		getReadLock();
		try {
			RecipientGroupList resList = new RecipientGroupList();
			for (RecipientGroup g : this) {
				if (g.needsSync(force, changeList, syncTimestamp)) {
					resList.add(g);
				}
			}
			return resList;
		} finally {
			releaseReadLock();
		}
	}

	/**
	 * The entries as XML elements of the saved file.
	 */
	@XmlElement(name = "recipientGroup")
	public List<RecipientGroup> getRecipientGroups() {
		// Returns the list itself, so JAXB writes each entry as a recipientGroup element, and
		// changes made through the result change this list.
		return this;
	}

	/**
	 * Writes recipientGroupList.xml into the folder (config set export).
	 */
	public synchronized void save(String path) throws XMLStreamException, IOException {
		// Synchronizes on the object's monitor rather than on the list's read/write lock.
		XMLMapper.toXMLFile(this, path + "/recipientGroupList.xml");
	}

	/**
	 * Adds the entries of recipientGroupList.xml in the folder; false if there is none.
	 */
	public synchronized boolean load(String path) throws XMLStreamException, IOException {
		if (!FileUtils.exists(path + "/recipientGroupList.xml")) {
			return false;
		}
		// Appends the file's groups without checking ids, so loading the same folder twice gives
		// every group twice.
		addAll(XMLMapper.fromXMLFile(path + "/recipientGroupList.xml", RecipientGroupList.class));
		return true;
	}

	/**
	 * Merges a received list into this one: deletions of either side first, then new entries
	 * are added and known ones replaced after their property changes are reconciled.
	 */
	public void Sync(RecipientGroupList remoteList, ObjectChangesList localChanges, ObjectChangesList remoteChanges, AgentHandlersCollection agentHandler) throws Exception {
		// Each remote deletion is removed from the store and from this list in its own try block,
		// so one failure does not stop the rest.
		for (ObjectChange item : remoteChanges.getDeletions("RecipientGroup")) {
			try {
				RecipientGroup object = getById(item.objectId);
				if (object != null) {
					agentHandler.getStoreHandler().deleteRecipientGroup(object);
					removeById(object.groupId);
				}
			} catch (Exception e) {
				AgentErrorHandler.handleException(e);
			}
		}
		if (remoteList != null) {
			// Groups deleted locally are removed from the received list so that the merge loop
			// does not bring them back.
			for (ObjectChange item : localChanges.getDeletions("RecipientGroup")) {
				RecipientGroup object = remoteList.getById(item.objectId);
				if (object != null) {
					remoteList.removeById(object.groupId);
				}
			}
			for (RecipientGroup remote : remoteList) {
				RecipientGroup local = getById(remote.groupId);
				if (local == null) {
					add(remote);
				} else {
					// When reconciling reports true, the local record timestamp is passed to
					// updateMaxTimestamp of the remote group before it replaces the local one.
					if (remote.syncPropertyChanges(local, localChanges, remoteChanges)) {
						remote.updateMaxTimestamp(local.recordTimestamp);
					}
					replace(remote);
				}
			}
		}
	}
}
