/*
 * Keeps recipients in a list guarded by the inherited read/write lock, with lookups by contactId
 * and by contact type. findEqual detects duplicates by mail address or, where a mail is missing,
 * by both names. save and load write and read recipientList.xml through XMLMapper. Sync merges a
 * received list: deletions from both change lists are applied first, then unknown recipients are
 * added and known ones replaced in place.
 */
package components.agent.contacts;

import components.agent.error.AgentErrorHandler;
import components.agent.handler.AgentHandlersCollection;
import components.base.mapper.XMLMapper;
import components.base.utils.FileUtils;
import components.base.utils.StringUtils;
import components.common.contacts.ContactTypes;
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
 * Thread-safe list of recipients.
 */
@XmlRootElement
public class RecipientList extends ReadWriteLockList<Recipient> {

	/**
	 * A null id returns null without any comparison.
	 */
	public Recipient getById(String contactId) throws InterruptedException {
		getReadLock();
		try {
			for (Recipient r : this) {
				if (contactId != null && contactId.equals(r.contactId)) {
					return r;
				}
			}
			return null;
		} finally {
			releaseReadLock();
		}
	}

	/**
	 * Compares the stored int contactType with the enum's getValue; the result is a new list that
	 * holds the same recipient objects.
	 */
	public RecipientList getByType(ContactTypes type) throws InterruptedException {
		getReadLock();
		try {
			RecipientList resList = new RecipientList();
			for (Recipient r : this) {
				if (r.contactType == type.getValue()) {
					resList.add(r);
				}
			}
			return resList;
		} finally {
			releaseReadLock();
		}
	}

	/**
	 * The lookup runs under the read lock before the write lock is taken; an unknown id changes
	 * nothing.
	 */
	public void removeById(String contactId) throws InterruptedException {
		Recipient r = getById(contactId);
		getWriteLock();
		try {
			if (r != null) {
				remove(r);
			}
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * Removes every recipient of that type in one pass under the write lock.
	 */
	public void removeByType(ContactTypes type) throws InterruptedException {
		getWriteLock();
		try {
			removeIf(r -> r.contactType == type.getValue());
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * The new recipient takes the old one's index. One with this contactId must already exist;
	 * otherwise indexOf gives -1 and remove throws IndexOutOfBoundsException.
	 */
	public Recipient replace(Recipient recipient) throws InterruptedException {
		Recipient old = null;
		getWriteLock();
		try {
			old = getById(recipient.contactId);
			int idx = indexOf(old);
			remove(idx);
			add(idx, recipient);
		} finally {
			releaseWriteLock();
		}
		return old;
	}

	/**
	 * Orders by contact type, then by name ignoring case.
	 */
	public void sortByTypeName() throws InterruptedException {
		getWriteLock();
		try {
			// Types 1 and 2 order as 1 before 2 whatever the names are; within one type, fqName2
			// decides ignoring case.
			Collections.sort(this, new Comparator<Recipient>() {
				@Override
				public int compare(Recipient o1, Recipient o2) {
					if (o1.contactType != o2.contactType) {
						return o1.contactType < o2.contactType ? -1 : 1;
					}
					return o1.fqName2().compareToIgnoreCase(o2.fqName2());
				}
			});
		} finally {
			releaseWriteLock();
		}
	}

	public RecipientList getUnsynced(boolean force, ObjectChangesList changeList, Timestamp syncTimestamp) throws InterruptedException {
		getReadLock();
		try {
			RecipientList resList = new RecipientList();
			for (Recipient r : this) {
				if (r.needsSync(force, changeList, syncTimestamp)) {
					resList.add(r);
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
	@XmlElement(name = "recipient")
	public List<Recipient> getRecipients() {
		// Returns the list itself, so JAXB writes each entry as a recipient element.
		return this;
	}

	/**
	 * Writes recipientList.xml into the folder (config set export).
	 */
	public synchronized void save(String path) throws XMLStreamException, IOException {
		XMLMapper.toXMLFile(this, path + "/recipientList.xml");
	}

	/**
	 * Adds the entries of recipientList.xml in the folder; false if there is none.
	 */
	public synchronized boolean load(String path) throws XMLStreamException, IOException {
		if (!FileUtils.exists(path + "/recipientList.xml")) {
			return false;
		}
		// Appends without checking ids, so loading the same folder twice duplicates every
		// recipient.
		addAll(XMLMapper.fromXMLFile(path + "/recipientList.xml", RecipientList.class));
		return true;
	}

	/**
	 * A recipient of the same type with the same mail address (ignoring case), or, where one of
	 * the two has no mail address, with the same names.
	 */
	public Recipient findEqual(Recipient recipient) throws InterruptedException {
		getReadLock();
		try {
			for (Recipient r : this) {
				// A recipient of another type is never equal, even with the same mail address.
				if (r.contactType != recipient.contactType) {
					continue;
				}
				if (StringUtils.isNullOrEmpty(r.mail) || StringUtils.isNullOrEmpty(recipient.mail)) {
					if (r.name1.equalsIgnoreCase(recipient.name1) && r.name2.equalsIgnoreCase(recipient.name2)) {
						return r;
					}
				} else if (r.mail.equalsIgnoreCase(recipient.mail)) {
					return r;
				}
			}
			return null;
		} finally {
			releaseReadLock();
		}
	}

	/**
	 * Merges a received list into this one: deletions of either side first, then new entries
	 * are added and known ones replaced after their property changes are reconciled.
	 */
	public void Sync(RecipientList remoteList, ObjectChangesList localChanges, ObjectChangesList remoteChanges, AgentHandlersCollection agentHandler) throws Exception {
		// Each remote deletion is handled in its own try block, so a store failure is reported to
		// AgentErrorHandler and the loop continues.
		for (ObjectChange item : remoteChanges.getDeletions("Recipient")) {
			try {
				Recipient object = getById(item.objectId);
				if (object != null) {
					agentHandler.getStoreHandler().deleteContact(object);
					removeById(object.contactId);
				}
			} catch (Exception e) {
				AgentErrorHandler.handleException(e);
			}
		}
		if (remoteList != null) {
			// Recipients deleted locally are dropped from the received list first, so the merge
			// loop below does not re-add them.
			for (ObjectChange item : localChanges.getDeletions("Recipient")) {
				Recipient object = remoteList.getById(item.objectId);
				if (object != null) {
					remoteList.removeById(object.contactId);
				}
			}
			for (Recipient remote : remoteList) {
				Recipient local = getById(remote.contactId);
				if (local == null) {
					add(remote);
				} else {
					// When reconciling reports true, the local record timestamp is handed to
					// updateMaxTimestamp of the remote recipient before the replacement.
					if (remote.syncPropertyChanges(local, localChanges, remoteChanges)) {
						remote.updateMaxTimestamp(local.recordTimestamp);
					}
					replace(remote);
				}
			}
		}
	}
}
