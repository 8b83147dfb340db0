/*
 * Holds the toner orders of one toner behind a read/write lock and merges them with a remote copy.
 * Lookups take the read lock themselves, but clearHandled takes none, so addTonerOrder wraps it in
 * the write lock and sync relies on the caller holding it. sync applies deletions from both sides,
 * merges or adds each remote order through the store handler, then prunes handled orders but keeps
 * the latest.
 */
package components.agent.device.list;

import components.agent.device.NetworkDevice;
import components.agent.device.Toner;
import components.agent.device.TonerOrder;
import components.agent.error.AgentErrorHandler;
import components.agent.handler.AgentHandlersCollection;
import components.base.utils.BeanUtils;
import components.base.utils.StringUtils;
import components.common.log.LogManager;
import components.common.objectchanges.ObjectChange;
import components.common.objectchanges.ObjectChangesList;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * List of toner orders belonging to a toner.
 * Provides methods to find, add, remove and synchronize orders.
 */

@XmlRootElement
public class TonerOrderList extends BaseParentList<TonerOrder> {
	/**
	 * No-argument constructor for JAXB and for the parentless list that sync returns.
	 */
	private TonerOrderList() {		
	}
	
	public TonerOrderList(Toner parent) {
		super(parent);
	}
	
	public TonerOrder getMaxId() throws InterruptedException {
		getReadLock();
		try {
			TonerOrder s = null;
			Timestamp maxId = null;
			try {
				// Baseline for the scan: only orders dated after it, or with an empty id, can be
				// picked.
				maxId = new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS").parse("2000-01-01 00:00:00.0000").getTime());
			} catch (ParseException pe) {
			}
			for (TonerOrder p : this) {
				// A later date or an empty id replaces the pick and moves the baseline to that
				// order's date, so for orders A then B with B later, B is returned. tonerOrderDate
				// must be non-null for every order.
				if (p.tonerOrderDate.compareTo(maxId) > 0 || StringUtils.isNullOrEmpty0(p.tonerOrderId)) {
					maxId = p.tonerOrderDate;
					s = p;
				}
			}
			return (s == null ? null : s);
		} finally {
			releaseReadLock();
		}
	}

	/**
	 * Collects the orders whose tonerOrderSend flag is true into a new list.
	 */
	public List<TonerOrder> getUnsend() throws InterruptedException {
		List<TonerOrder> resultList = new ArrayList<>();
		getReadLock();
		try {
				for (TonerOrder p : this) {
					if (p.tonerOrderSend)
						resultList.add(p);
				}
			return resultList;
		} finally {
			releaseReadLock();
		}
	}
	
	/**
	 * Compares with equals on each stored id, so a null argument just finds nothing.
	 */
	public TonerOrder getById(String tonerOrderId) throws InterruptedException {
		getReadLock();
		try {
			for (TonerOrder t : this) {
				if (t.tonerOrderId.equals(tonerOrderId))
					return t;
			}
			return null;
		} finally {
			releaseReadLock();
		}
	}

	/**
	 * Handled orders are removed in a second pass after the scan. With keepLast, the order that
	 * getMaxId picked is appended again if it was handled.
	 */
	public void clearHandled(boolean keepLast) throws InterruptedException {
		TonerOrder last = this.getMaxId();
		List<TonerOrder> resultList = new ArrayList<TonerOrder>();
		for (TonerOrder order : this) {
			if (order.orderHandled) {
				resultList.add(order);
			}
		}
		for (TonerOrder order : resultList) {
			this.remove(order);
		}
		if (last != null && keepLast && last.orderHandled)
			this.add(last);
	}
	
	/**
	 * Returns false and changes nothing for null. Otherwise all handled orders are pruned before
	 * the new one is appended.
	 */
	public boolean addTonerOrder(TonerOrder order) throws InterruptedException {
		if (order != null) {
			getWriteLock();			
			try {
				this.clearHandled(false);
				add(order);
			} finally {
				releaseWriteLock();
			}
			return true;
		} else
			return false;
	}
	
	public void removeById(String orderId) throws InterruptedException {
		TonerOrder change = this.getById(orderId);
		getWriteLock();
		try {
			if (change != null)
				this.remove(change);
		} finally {
			releaseWriteLock();
		}
	}

	public TonerOrderList sync(TonerOrderList remoteList, ObjectChangesList localChanges, ObjectChangesList remoteChanges, AgentHandlersCollection agentHandler, boolean reverse) throws Exception {
		TonerOrderList updatedList = new TonerOrderList();
		try {
			// Remote deletions leave this list and the store. A failing deletion goes to
			// AgentErrorHandler and the loop continues.
			for (ObjectChange item : remoteChanges.getDeletions("TonerOrder")) {
				TonerOrder object = null;				
				try {
					object = this.getById(item.objectId);
					if (object != null) {
						this.removeById(item.objectId);
						agentHandler.getStoreHandler().deleteTonerOrder(object);
					}
				} catch (Exception e) {
					AgentErrorHandler.handleException(e);
				}
			}
			// Local deletions are dropped from the remote list so the merge below does not restore
			// them.
			for (ObjectChange item : localChanges.getDeletions("TonerOrder")) {
				TonerOrder object = null;
				try {
					object = remoteList.getById(item.objectId);
					if (object != null) {
						remoteList.removeById(item.objectId);
					}
				} catch (Exception e) {
					AgentErrorHandler.handleException(e);
				}
			}
			for (TonerOrder remote : remoteList) {
				TonerOrder local = this.getById(remote.tonerOrderId);
				// An order that is stored but not loaded is merged, saved and returned in
				// updatedList, without joining this list.
				if (local == null) {
					local = agentHandler.getStoreHandler().getTonerOrder(remote.tonerOrderId);
					if (local != null) {
						boolean changed = remote.syncPropertyChanges(local, localChanges, remoteChanges);
						if (changed)
							remote.updateMaxTimestamp(local.recordTimestamp);
						BeanUtils.copyObject(remote, local, true);
						local.tonerChangedDate = remote.tonerChangedDate;
						agentHandler.getStoreHandler().persistTonerOrder(local, true);
						updatedList.add(local);
					} else {								
						// An order unknown both here and in the store is kept only if its device
						// and that device's toner exist.
						NetworkDevice device = agentHandler.deviceHandler.getDeviceById(remote.deviceId);
						if (device != null) {
							Toner toner = device.printDevice.toners.getById(remote.tonerId);
							if (toner != null) {
								this.add(remote);
								agentHandler.getStoreHandler().persistTonerOrder(remote, true);
							}
						}
					}
				} else {
					boolean changed = remote.syncPropertyChanges(local, localChanges, remoteChanges);
					if (changed)
						remote.updateMaxTimestamp(local.recordTimestamp);
					BeanUtils.copyObject(remote, local, true);
					local.tonerChangedDate = remote.tonerChangedDate;
					agentHandler.getStoreHandler().persistTonerOrder(local, true);
				}
			}
			this.clearHandled(true);
			return updatedList;
		} finally {
			// Releases the write lock that the caller must have taken.
			this.releaseWriteLock(LogManager.logger.getLogSync());
		}
	}
}
