/*
 * Keeps in-memory caches for one agent per session: each session id maps to a CacheData, which
 * maps entry ids to CacheEntry pairs of filter and data. Sessions and entries are created on first
 * lookup and remain until destroyCache drops the whole session.
 */
package components.agent.handler;

import java.util.HashMap;
import java.util.Map;

public class CacheHandler {

	Map<String, CacheData> sessionCache = new HashMap<>();
	protected String agentId;

	public CacheHandler() {
		super();
	}

	public static CacheHandler getNewInstance(String agentId) throws Exception {
		CacheHandler instance = new CacheHandler();

		instance.agentId = agentId;

		return instance;
	}

	/**
	 * Never returns null, because an unknown session id gets a new empty CacheData.
	 */
	public CacheData getSessionCache(String sessionId) {
		if (!sessionCache.containsKey(sessionId)) {
			sessionCache.put(sessionId, new CacheData());
		}
		return sessionCache.get(sessionId);
	}

	public void destroyCache(String sessionId) {
		if (sessionCache.containsKey(sessionId)) {
			sessionCache.remove(sessionId);
		}
	}

	public class CacheData {

		Map<String, CacheEntry> cacheEntries = new HashMap<>();

		/**
		 * Only checks for the entry; unlike getCacheEntry, it never creates one.
		 */
		public boolean hasCacheEntry(String id) {
			return cacheEntries.containsKey(id);
		}

		public void setCacheEntry(String id, Object filter, Object data) {
			CacheEntry cacheEntry = getCacheEntry(id);

			cacheEntry.filter = filter;
			cacheEntry.data = data;
		}

		public CacheEntry getCacheEntry(String id) {
			if (!cacheEntries.containsKey(id)) {
				cacheEntries.put(id, new CacheEntry());
			}
			return cacheEntries.get(id);
		}
	}

	public class CacheEntry {

		public Object filter;
		public Object data;

		public CacheEntry() {
			super();
		}

		public CacheEntry(Object filter, Object data) {
			super();
			this.filter = filter;
			this.data = data;
		}

	}

}
