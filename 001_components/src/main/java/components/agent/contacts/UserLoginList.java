/*
 * Keeps user logins in a list guarded by the inherited read/write lock, looked up by userId or by
 * login name. Sync merges a received list by first applying deletions from both change lists, then
 * adding unknown logins and replacing known ones in place.
 */
package components.agent.contacts;

import components.agent.error.AgentErrorHandler;
import components.agent.handler.AgentHandlersCollection;
import components.common.backend.login.UserLogin;
import components.common.objectchanges.ObjectChange;
import components.common.objectchanges.ObjectChangesList;
import components.common.objects.ReadWriteLockList;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Thread-safe list of the GUI logins of a client or customer.
 */
@XmlRootElement
public class UserLoginList extends ReadWriteLockList<UserLogin> {

	public UserLogin getById(String userId) throws InterruptedException {
		getReadLock();
		try {
			for (UserLogin l : this) {
				if (userId != null && userId.equals(l.userId)) {
					return l;
				}
			}
			return null;
		} finally {
			releaseReadLock();
		}
	}

	/**
	 * Login names compare ignoring case.
	 */
	public UserLogin getByLogin(String login) throws InterruptedException {
		// A null login matches nothing; otherwise "Admin" finds a stored "admin".
		getReadLock();
		try {
			for (UserLogin l : this) {
				if (login != null && login.equalsIgnoreCase(l.userLogin)) {
					return l;
				}
			}
			return null;
		} finally {
			releaseReadLock();
		}
	}

	public void removeById(String userId) throws InterruptedException {
		UserLogin l = getById(userId);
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
	 * A login with this userId must already exist; otherwise indexOf gives -1 and remove throws
	 * IndexOutOfBoundsException. The replacement keeps the old position.
	 */
	public UserLogin replace(UserLogin login) throws InterruptedException {
		UserLogin old = null;
		getWriteLock();
		try {
			old = getById(login.userId);
			int idx = indexOf(old);
			remove(idx);
			add(idx, login);
		} finally {
			releaseWriteLock();
		}
		return old;
	}

	/**
	 * Merges a received list into this one: deletions of either side first, then new entries
	 * are added and known ones replaced after their property changes are reconciled.
	 */
	public void Sync(UserLoginList remoteList, ObjectChangesList localChanges, ObjectChangesList remoteChanges, AgentHandlersCollection agentHandler) throws Exception {
		// Remote deletions also remove the login from the store through deleteLogin, and each one
		// is handled on its own so a failure does not stop the rest.
		for (ObjectChange item : remoteChanges.getDeletions("UserLogin")) {
			try {
				UserLogin object = getById(item.objectId);
				if (object != null) {
					agentHandler.getStoreHandler().deleteLogin(object);
					removeById(object.userId);
				}
			} catch (Exception e) {
				AgentErrorHandler.handleException(e);
			}
		}
		if (remoteList != null) {
			for (ObjectChange item : localChanges.getDeletions("UserLogin")) {
				UserLogin object = remoteList.getById(item.objectId);
				if (object != null) {
					remoteList.removeById(object.userId);
				}
			}
			for (UserLogin remote : remoteList) {
				UserLogin local = getById(remote.userId);
				if (local == null) {
					add(remote);
				} else {
					// When reconciling reports true, the local record timestamp is passed to
					// updateMaxTimestamp of the remote login before it replaces the local one.
					if (remote.syncPropertyChanges(local, localChanges, remoteChanges)) {
						remote.updateMaxTimestamp(local.recordTimestamp);
					}
					replace(remote);
				}
			}
		}
	}
}
