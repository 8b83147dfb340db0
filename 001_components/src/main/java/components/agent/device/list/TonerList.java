/*
 * Holds the toners of one NetworkDevice. The lookups scan under the read lock and return the first
 * match or null. The filters return a new TonerList with the same parent holding the same Toner
 * objects, not copies. Sorting and removal take the write lock. sync first applies remote
 * deletions locally and in the store, then removes local deletions from the remote list. It then
 * adds or optionally overwrites each remaining remote toner and syncs its level, order, change and
 * change request lists in turn.
 */
package components.agent.device.list;

import components.agent.device.NetworkDevice;
import components.agent.device.Toner;
import components.agent.device.enums.TonerTypes;
import components.agent.error.AgentErrorHandler;
import components.agent.handler.AgentHandlersCollection;
import components.base.utils.BeanUtils;
import components.base.utils.StringUtils;
import components.common.log.LogManager;
import components.common.objectchanges.ObjectChange;
import components.common.objectchanges.ObjectChangesList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TonerList extends BaseParentList<Toner> {
	
	private TonerList() {}
	
	public TonerList(NetworkDevice parent) {
		super(parent);
	}

	public Toner getById(String tonerId) throws InterruptedException {
		getReadLock();
		try {
			for (Toner t : this)
			{
				if (t.tonerId.equals(tonerId))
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
	 * The index is looked up under the write lock. If no toner has that id, indexOf gives -1 and
	 * remove throws IndexOutOfBoundsException.
	 */
	public void replace(Toner toner) throws InterruptedException {
		getWriteLock();
		try {
			int idx = this.indexOf(getById(toner.tonerId));
			remove(idx);
			add(idx, toner);
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * Returns only the first toner with that index; getAllByIndex returns all of them.
	 */
	public Toner getByIndex(int tonerIndex) throws InterruptedException {
		getReadLock();
		try {
			for (Toner t : this)
			{
				if (t.tonerIndex == tonerIndex)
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
	 * The result is a new list, empty when no index matches.
	 */
	public List<Toner> getAllByIndex(int tonerIndex) throws InterruptedException {
		getReadLock();
		List<Toner> resList = new ArrayList<>();
		try {
			for (Toner t : this)
			{
				if (t.tonerIndex == tonerIndex)
				{
					resList.add(t);
				}
			}
			return resList;
		} finally {
			releaseReadLock();
		}
	}

	public Toner getByColorIndex(int colorIndex) throws InterruptedException {
		getReadLock();
		try {
			for (Toner t : this)
			{
				if (t.colorIndex == colorIndex)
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
	 * Toners with a null or empty partId are skipped, so only toners that carry a partId can
	 * match.
	 */
	public Toner getByPartId(String partId) throws InterruptedException {
		getReadLock();
		try {
			for (Toner t : this)
			{
				if (!StringUtils.isNullOrEmpty(t.partId) && t.partId.equals(partId))
				{
					return t;
				}
			}
			return null;
		} finally {
			releaseReadLock();
		}
	}
	
	public Toner getByColorAndIndex(int color, int tonerIndex) throws InterruptedException {
		getReadLock();
		try {
			for (Toner t : this)
			{
				if (t.tonerIndex == tonerIndex && t.tonerColor == color)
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
	 * Compares the stored int tonerType with the enum's getValue.
	 */
	public TonerList getByType(TonerTypes type) throws InterruptedException {
		getReadLock();
		try {
			TonerList resList = new TonerList((NetworkDevice)parent);
			for (Toner t : this)
			{
				if (t.tonerType == type.getValue())
				{
					resList.add(t);
				}
			}
			return resList;
		} finally {
			releaseReadLock();
		}
	}

	/**
	 * Type and color must match exactly, while descriptions are compared ignoring case via
	 * toLowerCase.
	 */
	public TonerList getEqual(Toner toner) throws InterruptedException {
		getReadLock();
		try {
			TonerList resList = new TonerList((NetworkDevice) parent);
			for (Toner t : this) {
				if (t.tonerType == toner.tonerType && t.tonerColor == toner.tonerColor && t.tonerDescription.toLowerCase().equals(toner.tonerDescription.toLowerCase())) {
					resList.add(t);
				}
			}
			return resList;
		} finally {
			releaseReadLock();
		}
	}

	/**
	 * Each stored tonerType is turned into its TonerTypes value with TonerTypes.get before testing
	 * membership in the set.
	 */
	public TonerList getByTypeSet(EnumSet<?> set) throws InterruptedException {
		getReadLock();
		try {
			TonerList resList = new TonerList((NetworkDevice)parent);
			for (Toner t : this)
			{
				if (set.contains(TonerTypes.get(t.tonerType))) { resList.add(t); }
			}
			return resList;
		} finally {
			releaseReadLock();
		}
	}

	/**
	 * Takes low but not empty; getEmptyToners takes empty but not low, so a toner flagged both
	 * ways is in neither result.
	 */
	public TonerList getLowToners() throws InterruptedException {
		getReadLock();
		try {
			TonerList resList = new TonerList((NetworkDevice) parent);
			for (Toner t : this) {
				if (t.isTonerLevelLow && !t.isTonerLevelEmpty) {
					resList.add(t);
				}
			}
			return resList;
		} finally {
			releaseReadLock();
		}
	}

	public TonerList getEmptyToners() throws InterruptedException {
		getReadLock();
		try {
			TonerList resList = new TonerList((NetworkDevice) parent);
			for (Toner t : this) {
				if (!t.isTonerLevelLow && t.isTonerLevelEmpty) {
					resList.add(t);
				}
			}
			return resList;
		} finally {
			releaseReadLock();
		}
	}

	public TonerList getOrderedToners() throws InterruptedException {
		getReadLock();
		try {
			TonerList resList = new TonerList((NetworkDevice)parent);
			for (Toner t : this)
			{
				if (t.isTonerOrdered) { resList.add(t); }
			}
			return resList;
		} finally {
			releaseReadLock();
		}
	}

	public Toner getByColor(int color) throws InterruptedException {
		getReadLock();
		try {
			for (Toner t : this)
			{
				if (t.tonerColor == color)
				{
					return t;
				}
			}
			return null;
		} finally {
			releaseReadLock();
		}
	}

	public Toner getByColorAndType(int color, int type) throws InterruptedException {
		getReadLock();
		try {
			for (Toner t : this)
			{
				if (t.tonerColor == color && t.tonerType == type)
				{
					return t;
				}
			}
			return null;
		} finally {
			releaseReadLock();
		}
	}

	public Toner getByColorAndType(int color, EnumSet<TonerTypes> typeset) throws InterruptedException {
		getReadLock();
		try {
			for (Toner t : this)
			{
				TonerTypes type = TonerTypes.get(t.tonerType);
				if (t.tonerColor == color && typeset.contains(type))
				{
					return t;
				}
			}
			return null;
		} finally {
			releaseReadLock();
		}
	}

	public TonerList getInconsistent() throws InterruptedException {
		getReadLock();
		try {
			TonerList result = new TonerList((NetworkDevice)parent);
			for (Toner t : this)
			{
				if (t.isTonerLevelInvalid)
				{
					result.add(t);
				}
			}
			return result;
		} finally {
			releaseReadLock();
		}
	}

	/**
	 * Toners whose type is in Toner.coloredTonerSet come first, ordered by tonerColor and then
	 * tonerIndex; the rest follow by tonerIndex. Example: colored (color 2, index 5), colored
	 * (color 1, index 7) and non-colored index 1 sort as color 1, color 2, then the non-colored
	 * one.
	 */
	public void sortGeneral() throws InterruptedException {
		getWriteLock();
		try {
			Collections.sort(this, new Comparator<Toner>() {
				public int compare(Toner o1, Toner o2) {
					Boolean o1tc = Toner.coloredTonerSet.contains(TonerTypes.get(o1.tonerType));
					Boolean o2tc = Toner.coloredTonerSet.contains(TonerTypes.get(o2.tonerType));
					if (o1tc && o2tc) {
						if (o1.tonerColor == o2.tonerColor) { 
							return o1.tonerIndex<o2.tonerIndex?-1:1; 
						} else { 
							return o1.tonerColor<o2.tonerColor?-1:1; 
						}
					}
					if (o1tc) { return -1; } else if (o2tc) { return 1; } else { return o1.tonerIndex<o2.tonerIndex?-1:1; }
				}
			});
		} finally {
			releaseWriteLock();
		}
	}

	public void sortByIndex() throws InterruptedException {
		getWriteLock();
		try {
			Collections.sort(this, new Comparator<Toner>() {
				public int compare(Toner o1, Toner o2) {
					if (o1.tonerIndex == o2.tonerIndex) { return 0; }
					else { return o1.tonerIndex<o2.tonerIndex?-1:1; }
				}
			});
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * Positive colors come first in ascending order, and colors of 0 or below go last, also
	 * ascending among themselves: colors [0, 3, 1] become [1, 3, 0].
	 */
	public void sortByColor() throws InterruptedException {
		getWriteLock();
		try {
			Collections.sort(this, new Comparator<Toner>() {
				public int compare(Toner o1, Toner o2) {
					if (o1.tonerColor<=0 && o2.tonerColor>0) { return 1; }
					else if (o2.tonerColor<=0 && o1.tonerColor>0) { return -1; }
					else if (o1.tonerColor == o2.tonerColor) { return 0; }
					else { return o1.tonerColor<o2.tonerColor?-1:1; }
				}
			});
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * The toner is looked up before the write lock is taken; an unknown id leaves the list
	 * unchanged.
	 */
	public void removeById(String tonerId) throws InterruptedException {
		Toner change = getById(tonerId);
		getWriteLock();
		try {
			if (change != null) { remove(change); }
		} finally {
			releaseWriteLock();
		}
	}
	
	/**
	 * Treats every change item's objectId as a tonerId, without filtering by type. A toner found
	 * is removed from the list and deleted in the store, and a failure on one item is handled
	 * without stopping the rest.
	 */
	public void syncServerDeletions(ObjectChangesList remoteChanges, AgentHandlersCollection agentHandler) throws Exception {
		for (ObjectChange item : remoteChanges) {
			Toner object = null;
			try {
				object = getById(item.objectId);
				if (object != null) {
					removeById(item.objectId);
					agentHandler.getStoreHandler().deleteToner(object);
				}
			} catch (Exception e) { AgentErrorHandler.handleException(e); }
		}
	}
	
	public void sync(TonerList remote, ObjectChangesList localChanges, ObjectChangesList remoteChanges, AgentHandlersCollection agentHandler, boolean reverse) throws Exception {
		Toner object;
		Toner local;

		// Objekte die auf dem Remote-Server geloescht wurden, hier auch loeschen
		for (ObjectChange item : remoteChanges.getDeletions("Toner")) {
			object = null;
			try {
				object = getById(item.objectId);
				if (object != null) {
					removeById(item.objectId);
					agentHandler.getStoreHandler().deleteToner(object);
				}
			} catch (Exception e) { AgentErrorHandler.handleException(e); }
		}
		
		// Objekte die hier geloescht wurden, auf dem Remote-Server auch loeschen
		for (ObjectChange item : localChanges.getDeletions("Toner")) {
			object = null;
			try {
				object = remote.getById(item.objectId);
				if (object != null) {
					remote.removeById(item.objectId);
				}
			} catch (Exception e) { AgentErrorHandler.handleException(e); }
		}
		
		for (Toner toner : remote) {
			local = getById(toner.tonerId);
			// The write lock covers only the add or copy; the nested syncs below run after it is
			// released.
			getWriteLock(LogManager.logger.getLogSync());
			try {
				// A toner missing locally is adopted as is, with its parent set to this list's
				// device; an existing one is overwritten from the remote object only when reverse
				// is set.
				if (local == null) { 
					toner.setParent(parent);
					add(toner);
					local = toner; 
				} else if (reverse) { BeanUtils.copyObject(toner, local, true); }
			} finally {
				releaseWriteLock(LogManager.logger.getLogSync());
			}
			// For a toner adopted above, local and remote are the same object, so its level and
			// change request lists sync with themselves, leaving just their newest entry when not
			// empty.
			local.tonerLevels.sync(toner.tonerLevels);
			local.tonerOrders.sync(toner.tonerOrders, localChanges, remoteChanges, agentHandler, reverse);
			local.tonerChanges.sync(toner.tonerChanges, localChanges, remoteChanges, agentHandler);
			local.tonerChangeRequests.sync(toner.tonerChangeRequests);
		}
	}
}
