/*
 * Adds per-session cache cleanup to the shared session tracker. When a session ends, the base
 * handling runs first, and then the cache handler, if one was given, drops the cache keyed by that
 * session's id.
 */
package components.agent.backend;

import components.agent.handler.CacheHandler;
import components.common.backend.SessionTracker;

import javax.servlet.http.HttpSessionEvent;

public class AgentSessionTracker extends SessionTracker {
	
	CacheHandler cacheHandler;
	
	public AgentSessionTracker(String tempDir, CacheHandler cacheHandler) {
		super(tempDir);
		this.cacheHandler = cacheHandler;
	}
	
	@Override
	public void sessionDestroyed(HttpSessionEvent se) {
		super.sessionDestroyed(se);
		if (cacheHandler != null) cacheHandler.destroyCache(se.getSession().getId());
	}
}
