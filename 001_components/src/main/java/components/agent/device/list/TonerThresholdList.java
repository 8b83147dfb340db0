/*
 * Keeps toner threshold values in a lock-backed list, with every method except Sync synchronized
 * on the list. Each added value gets a fresh id from StringUtils.getUUDIString when its id is null
 * or empty. Sync removes values deleted on either side, adds remote values missing here, and
 * merges property changes into those present in both.
 */
package components.agent.device.list;

import components.agent.device.TonerThresholdValue;
import components.base.utils.StringUtils;
import components.common.objectchanges.ObjectChange;
import components.common.objectchanges.ObjectChangesList;
import components.common.objects.ReadWriteLockList;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TonerThresholdList extends ReadWriteLockList<TonerThresholdValue> {
	
	public synchronized TonerThresholdValue getById(String thresholdId) {
		for (TonerThresholdValue t : this) {
			if (t.thresholdId.equals(thresholdId))
				return t;
		}
		return null;
	}

	public synchronized void removeById(String groupId) {
		TonerThresholdValue g = this.getById(groupId);
		if (g != null)
			this.remove(g);
	}

	private synchronized String getNewId() {
		return StringUtils.getUUDIString();
	}

	@Override
	public synchronized void add(int index, TonerThresholdValue element) {
		// Both add overloads fill in a missing id, so getById and removeById can find every value
		// added through them.
		if (StringUtils.isNullOrEmpty0(element.thresholdId))
			element.thresholdId = getNewId();	
		super.add(index, element);
	}

	@Override
	public synchronized boolean add(TonerThresholdValue element) {
		if (StringUtils.isNullOrEmpty0(element.thresholdId))
			element.thresholdId = getNewId();
		return super.add(element);
	}
	
	public void Sync(TonerThresholdList remoteList, ObjectChangesList localChanges, ObjectChangesList remoteChanges) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InterruptedException {
		for (ObjectChange item : remoteChanges.getDeletions("TonerThresholdValue")) {
			TonerThresholdValue object = null;
			object = this.getById(item.objectId);
			if (object != null)
				this.remove(object);
			// A remote deletion is also applied to the remote list, so the loop below cannot add
			// it back.
			object = remoteList != null ? remoteList.getById(item.objectId) : null;
			if (object != null)
				remoteList.remove(object);
		}

		if (remoteList != null) {
			for (ObjectChange item : localChanges.getDeletions("TonerThresholdValue")) {
				TonerThresholdValue object = null;
				object = remoteList.getById(item.objectId);
				if (object != null)
					remoteList.remove(object);
			}

			for (TonerThresholdValue remote : remoteList) {
				TonerThresholdValue local = this.getById(remote.thresholdId);
				// The remote object itself is stored here, not a copy, and it gets an id if it had
				// none.
				if (local == null)
					this.add(remote);
				else {
					// Both change histories are looked up by the local id, which equals the remote
					// id because the match was found by it.
					ObjectChangesList.syncPropertyChanges(local, localChanges.getMaxChanges(local.thresholdId, "TonerThresholdValue"), remote, remoteChanges.getMaxChanges(local.thresholdId, "TonerThresholdValue"));
				}
			}
		}
	}	

}
