/*
 * Holds device events in a lock-guarded list and merges events received from elsewhere into the
 * local store.
 */
package components.agent.events;

import components.agent.handler.AgentHandlersCollection;
import components.base.utils.BeanUtils;
import components.common.log.LogManager;
import components.common.objectchanges.ObjectChangesList;
import components.common.objects.ReadWriteLockList;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class DeviceEventList extends ReadWriteLockList<DeviceEvent> {
			  
	public void sync( DeviceEventList remoteList, ObjectChangesList localChanges, ObjectChangesList remoteChanges, AgentHandlersCollection agentHandler, boolean reverse) throws Exception {		
		DeviceEvent local;
		try {
			// A remote event with a stored match has its property changes synced, its timestamp
			// advanced if anything changed, and its values copied onto the local copy. A remote
			// event with no match is added to this list. Both kinds are then persisted.
			for ( DeviceEvent remote : remoteList ) {			
				local = agentHandler.getStoreHandler().getEvent(remote.eventId);
				if (local!=null) {																	
					if (remote.syncPropertyChanges(local, localChanges, remoteChanges))
						remote.updateMaxTimestamp(local.recordTimestamp);
					BeanUtils.copyObject(remote, local, true);
					agentHandler.getStoreHandler().persistEvent(remote, true); 				
				} else {		 			
					add(remote);			
					agentHandler.getStoreHandler().persistEvent(remote, true);
				}
			}
		} finally {
			// The write lock is released even when a lookup, copy or persist throws.
			releaseWriteLock(LogManager.logger.getLogSync());
		}
	}

}
