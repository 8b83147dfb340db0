/*
 * Loads the agent's object changes from its store into a fresh ObjectChangesList when the handler
 * is created, and exposes that list through a synchronized getter and setter.
 */
package components.agent.handler;

import components.agent.manager.AgentManager;
import components.common.objectchanges.ObjectChangesList;

public class ChangeHandler {

	protected String agentId;

	private ObjectChangesList objectChanges = new ObjectChangesList();

	private ChangeHandler() {
		super();
	}

	public static ChangeHandler getNewInstance(String agentId) throws Exception {
		ChangeHandler instance = new ChangeHandler();

		instance.agentId = agentId;
		instance.loadChanges();

		return instance;
	}

	public synchronized ObjectChangesList getObjectChanges() {
		return objectChanges;
	}

	public synchronized void setObjectChanges(ObjectChangesList objectChanges) {
		this.objectChanges = objectChanges;
	}

	/**
	 * Replaces the list before filling it and holds the new list's write lock while the store
	 * fills it; the finally block releases the lock even when the fill throws.
	 */
	public void loadChanges() throws Exception {
		objectChanges = new ObjectChangesList();

		try {
			objectChanges.getWriteLock();

			String filter = "";

			AgentManager.getInstance().getStoreHandler(agentId).fillObjectChanges(objectChanges, filter, null, 0, 0);
		} finally {
			objectChanges.releaseWriteLock();
		}
	}
}
