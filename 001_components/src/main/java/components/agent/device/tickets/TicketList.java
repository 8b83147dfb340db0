/*
 * Keeps tickets in a lock-backed list and merges a remote ticket list into it. getMaxId and
 * getById scan under the read lock. sync writes every remote ticket to the store and expects the
 * caller to hold the write lock, which it releases at the end.
 */
package components.agent.device.tickets;

import components.agent.handler.AgentHandlersCollection;
import components.base.utils.BeanUtils;
import components.base.utils.StringUtils;
import components.common.log.LogManager;
import components.common.objectchanges.ObjectChangesList;
import components.common.objects.ReadWriteLockList;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * List of tickets.
 * Provides methods to find tickets and to synchronize them with a remote list.
 */

@XmlRootElement
public class TicketList extends ReadWriteLockList<Ticket> {
	
	public Ticket getMaxId() throws InterruptedException {
		getReadLock();
		try {
			Ticket s = null;
			Timestamp maxId = null;
			try {
				maxId = new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS").parse("2000-01-01 00:00:00.0000").getTime());
			} catch (ParseException pe) {
			}
			for (Ticket p : this) {
				// Keeps the last ticket that is newer than the current pick or has an empty id, so
				// every ticketDate must be non-null.
				if (p.ticketDate.compareTo(maxId) > 0 || StringUtils.isNullOrEmpty0(p.ticketId)) {
					maxId = p.ticketDate;
					s = p;
				}
			}
			return (s == null ? null : s);
		} finally {
			releaseReadLock();
		}
	}

	public Ticket getById(String ticketId) throws InterruptedException {
		getReadLock();
		try {
			for (Ticket t : this) {
				if (t.ticketId.equals(ticketId))
					return t;
			}
			return null;
		} finally {
			releaseReadLock();
		}
	}
	
	public void sync(TicketList remoteList, ObjectChangesList localChanges, ObjectChangesList remoteChanges, AgentHandlersCollection agentHandler, boolean reverse) throws Exception {
		try {
			for (Ticket remote : remoteList) {
				// Matching goes through the store, not this list, so a stored ticket is updated
				// there even when it is not held in memory.
				Ticket local = agentHandler.getStoreHandler().getTicket(remote.ticketId);
				if (local != null) {
					boolean changed = remote.syncPropertyChanges(local, localChanges, remoteChanges);
					if (changed)
						remote.updateMaxTimestamp(local.recordTimestamp);
					BeanUtils.copyObject(remote, local, true);
					agentHandler.getStoreHandler().persistTicket(local, true);
				} else {
					// Tickets absent from the store are added to this list and saved as they
					// arrived.
					this.add(remote);
					agentHandler.getStoreHandler().persistTicket(remote, true);
				}
			}
		} finally {
			// Releases a write lock that this method does not take itself.
			this.releaseWriteLock(LogManager.logger.getLogSync());
		}
	}

}
