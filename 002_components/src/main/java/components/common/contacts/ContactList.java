/*
 * Keeps contacts in a list guarded by a read-write lock. Lookups and filtering take the read lock,
 * while sorting and structural changes take the write lock. Contacts are found by comparing
 * contactId.
 */
package components.common.contacts;

import components.common.objects.ReadWriteLockList;

import java.util.Collections;
import java.util.Comparator;

public class ContactList extends ReadWriteLockList<Contact> {

	/**
	 * A null id never matches; returns the first contact with that id, or null.
	 */
	public Contact getById(String contactId) throws InterruptedException {
		this.getReadLock();
		try {
			for (Contact c : this) {
				if (contactId != null && contactId.equals(c.contactId)) {
					return c;
				}
			}
		} finally {
			this.releaseReadLock();
		}

		return null;
	}

	public ContactList getByType(ContactTypes type) throws InterruptedException {
		this.getReadLock();
		try {
			// The new list holds the same Contact objects, not copies.
			ContactList contactsList = new ContactList();
			for (Contact c : this) {
				if (c.contactType == type.getValue()) {
					contactsList.add(c);
				}
			}
			return contactsList;
		} finally {
			this.releaseReadLock();
		}
	}

	public void sortByType() throws InterruptedException {
		this.getWriteLock();
		try {
			// Orders by type code only. Collections.sort is stable, so contacts of the same type
			// keep their relative order.
			Collections.sort(this, new Comparator<Contact>() {

				@Override
				public int compare(Contact o1, Contact o2) {
					if (o1.contactType == o2.contactType) {
						return 0;
					}
					return o1.contactType < o2.contactType ? -1 : 1;
				}
			});
		} finally {
			this.releaseWriteLock();
		}
	}

	public void removeById(String contactId) throws InterruptedException {
		Contact c = getById(contactId);
		this.getWriteLock();
		try {
			if (c != null) {
				this.remove(c);
			}
		} finally {
			this.releaseWriteLock();
		}
	}

	/**
	 * If the id is not found, indexOf gives -1 and remove throws. The index is computed under
	 * the write lock.
	 */
	public void replace(Contact contact) throws InterruptedException {
		this.getWriteLock();
		try {
			int currentIdx = this.indexOf(this.getById(contact.contactId));
			this.remove(currentIdx);
			this.add(currentIdx, contact);
		} finally {
			this.releaseWriteLock();
		}
	}

}
