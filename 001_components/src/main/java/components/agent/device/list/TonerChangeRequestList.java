/*
 * Keeps the change requests of one Toner, which addTonerChangeRequest and sync each reduce to a
 * single entry. addTonerChangeRequest replaces all content with the given request. sync keeps
 * whichever of the local and remote newest entries has the higher id. getMaxId decides what counts
 * as newest, and clearSend also relies on it.
 */
package components.agent.device.list;

import components.agent.device.Toner;
import components.agent.device.TonerChangeRequest;
import components.common.log.LogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TonerChangeRequestList extends BaseParentList<TonerChangeRequest> {
	
	private TonerChangeRequestList() {}
	
	public TonerChangeRequestList(Toner parent) {
		super(parent);
	}
	/**
	 * Orders entries by ascending tonerChangeRequestId under the write lock; equal ids compare as
	 * 0, and the stable sort keeps their relative order.
	 */
	public void sortById() throws InterruptedException {
		getWriteLock();
		try {
			Collections.sort(this, new Comparator<TonerChangeRequest>() {
				public int compare(TonerChangeRequest o1, TonerChangeRequest o2) {
					if (o1.tonerChangeRequestId == o2.tonerChangeRequestId) { return 0; }
					else { return o1.tonerChangeRequestId<o2.tonerChangeRequestId?-1:1; }
				}
			});
		} finally {
			releaseWriteLock();
		}
	}
	
	/**
	 * Ids above the running maximum win, and an id of 0 is always taken and resets the maximum to
	 * 0. So ids [4, 7] give the 7 entry and [4, 0] give the 0 entry. Negative ids are never
	 * picked, and an empty list gives null.
	 */
	public TonerChangeRequest getMaxId() throws InterruptedException {
		getReadLock();
		try {
			TonerChangeRequest s = null;
			int maxId = 0;
			for (TonerChangeRequest p : this) {
				if (p.tonerChangeRequestId>maxId || p.tonerChangeRequestId==0) {
					maxId = p.tonerChangeRequestId;
					s = p;
				}
			}
			return s;
		} finally {
			releaseReadLock();
		}
	}

	public TonerChangeRequest getById(int tonerChangeRequestId) throws InterruptedException {
		getReadLock();
		try {
			for (TonerChangeRequest t : this)
			{
				if (t.tonerChangeRequestId == tonerChangeRequestId)
				{
					return t;
				}
			}
			return null;
		} finally {
			releaseReadLock();
		}
	}

	
	/**
	 * For null it returns false and leaves the list as is; otherwise the list afterwards holds
	 * only the given request.
	 */
	public boolean addTonerChangeRequest(TonerChangeRequest changeRequest) throws InterruptedException {
		getWriteLock();
		try {
			if (changeRequest != null) {
					clear();
					add(changeRequest);
			} else {
				return false;
			}
		} finally {
			releaseWriteLock();
		}
		return true;
	}

	/**
	 * keepLast is not read; the entry from getMaxId is re-added if it was removed as sent, so it
	 * stays in the list once. Iterates and removes without taking the write lock itself.
	 */
	public void clearSend(boolean keepLast) throws InterruptedException {
		TonerChangeRequest changeRequest = getMaxId();
		ArrayList<TonerChangeRequest> resultList = new ArrayList<TonerChangeRequest>();
		// Sent entries are gathered first and removed in a second loop, so the list is not changed
		// while the for-each iterates over it.
		for (TonerChangeRequest change : this) {
			if (change.tonerRequestSend) { resultList.add(change); }
		}
		for (TonerChangeRequest change : resultList) {
			remove(change);
		}
		if (changeRequest != null && resultList.contains(changeRequest)) { add(changeRequest); }
	}

	
	public void sync(TonerChangeRequestList remote) throws InterruptedException {
		TonerChangeRequest r = remote.getMaxId();
		TonerChangeRequest l = getMaxId();
		// With no remote entry the local content stays as it is, even if it holds several entries.
		if (r == null) { return; }
		getWriteLock(LogManager.logger.getLogSync());
		try {
			clear();
			// Ties go to the remote entry: remote 12 against local 9 keeps the remote one, and
			// local 15 keeps the local one. Either way exactly one entry remains.
			if (l != null) { if (r.tonerChangeRequestId>=l.tonerChangeRequestId) { add(r); } else { add(l); } } else { add(r); };
		} finally {
			releaseWriteLock(LogManager.logger.getLogSync());
		}
	}
}
