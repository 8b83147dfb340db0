/*
 * Keeps one process-wide registry that maps each agent id to an AgentHandlersCollection and hands
 * out that agent's handlers. initInstance must run before getInstance returns anything but null.
 * Agents are registered with addAgent and removed with removeAgent, and each getter returns null
 * when the id is not registered. Shutdown either stops or clears the agent's store, depending on
 * its database config, then clears its device data, and it does not remove the agent from the map.
 */
package components.agent.manager;

import components.agent.handler.AgentHandlersCollection;
import components.agent.handler.AlertHandler;
import components.agent.handler.CacheHandler;
import components.agent.handler.ConfigHandler;
import components.agent.handler.ContactHandler;
import components.agent.handler.DefinitionHandler;
import components.agent.handler.DeviceHandler;
import components.agent.handler.EventHandler;
import components.agent.handler.LicenseHandler;
import components.agent.handler.NotificationHandler;
import components.agent.handler.StoreHandler;
import components.agent.sync.AgentSyncHandler;
import components.common.log.LogManager;
import components.common.store.StoreIdManager;

import java.util.HashMap;
import java.util.Map;

public class AgentManager {

    /**
     * Stays null until initInstance is first called, so getInstance returns null before that.
     */
    private static AgentManager instance = null;

    /**
     * Set by the constructor, so only the value passed to the first initInstance call is kept.
     */
    private boolean serverSite = false;

    private Map<String, AgentHandlersCollection> agentHandlerMap;

    AgentManager(boolean serverSite) {
        this.serverSite = serverSite;
        agentHandlerMap = new HashMap<>();
    }

    /**
     * Later calls ignore their argument: initInstance(true) followed by initInstance(false)
     * returns the same object, and isServerSite() is still true.
     */
    public static AgentManager initInstance(boolean serverSite) {
        if (instance == null) {
            instance = new AgentManager(serverSite);
        }
        return instance;
    }

    public static AgentManager getInstance() {
        return instance;
    }

    public synchronized boolean isServerSite() {
        return this.serverSite;
    }

    /**
     * A second call with the same id returns the collection made the first time rather than
     * replacing it, so handlers already handed out stay the ones in the map.
     */
    public synchronized AgentHandlersCollection addAgent(String agentId) {
        if (!agentHandlerMap.containsKey(agentId)) {
            AgentHandlersCollection agentData = new AgentHandlersCollection(agentId);
            agentHandlerMap.put(agentId, agentData);
            return agentData;
        }
        return agentHandlerMap.get(agentId);
    }

    public synchronized void removeAgent(String agentId) {
        // Unknown ids are ignored. The entry leaves the map before its store handlers are cleared,
        // so lookups return null from then on even if clearing throws, and that exception is
        // discarded.
        if (agentHandlerMap.containsKey(agentId)) {
            AgentHandlersCollection agentData = agentHandlerMap.get(agentId);
            agentHandlerMap.remove(agentId);
            try {
                agentData.clearStoreHandlers();
            } catch (Exception e) {
                // Do nothing.
            }
            agentData = null;
        }
    }

    /**
     * Null when the id was never added or has been removed.
     */
    public AgentHandlersCollection getAgentHandlerHolder(String agentId) {
        return agentHandlerMap.get(agentId);
    }

    /**
     * This getter and the ones below follow one pattern: null for an unregistered id, otherwise
     * the matching field of that agent's collection.
     */
    public DeviceHandler getDeviceHandler(String agentId) {
        AgentHandlersCollection agent = agentHandlerMap.get(agentId);
        if (agent != null) {
            return agent.deviceHandler;
        } else {
            return null;
        }
    }

    public StoreIdManager getStoreIdManager(String agentId) {
        AgentHandlersCollection agent = agentHandlerMap.get(agentId);
        if (agent != null) {
            return agent.idManager;
        } else {
            return null;
        }
    }

    public DefinitionHandler getDefinitionHandler(String agentId) {
        AgentHandlersCollection agent = agentHandlerMap.get(agentId);
        if (agent != null) {
            return agent.definitionHandler;
        } else {
            return null;
        }
    }

    public ConfigHandler getConfigHandler(String agentId) {
        AgentHandlersCollection agent = agentHandlerMap.get(agentId);
        if (agent != null) {
            return agent.configHandler;
        } else {
            return null;
        }
    }

    public AlertHandler getAlertHandler(String agentId) {
        AgentHandlersCollection agent = agentHandlerMap.get(agentId);
        if (agent != null) {
            return agent.alertHandler;
        } else {
            return null;
        }
    }

    public ContactHandler getContactHandler(String agentId) {
        AgentHandlersCollection agent = agentHandlerMap.get(agentId);
        if (agent != null) {
            return agent.contactHandler;
        } else {
            return null;
        }
    }

    public NotificationHandler getNotificationHandler(String agentId) {
        AgentHandlersCollection agent = agentHandlerMap.get(agentId);
        if (agent != null) {
            return agent.notificationHandler;
        } else {
            return null;
        }
    }

    public EventHandler getEventHandler(String agentId) {
        AgentHandlersCollection agent = agentHandlerMap.get(agentId);
        if (agent != null) {
            return agent.eventHandler;
        } else {
            return null;
        }
    }

    public LicenseHandler getLicenseHandler(String agentId) {
        AgentHandlersCollection agent = agentHandlerMap.get(agentId);
        if (agent != null) {
            return agent.licenseHandler;
        } else {
            return null;
        }
    }

    /**
     * The only getter that declares Exception, because the collection's getStoreHandler may throw
     * and that exception is passed on to the caller.
     */
    public StoreHandler getStoreHandler(String agentId) throws Exception {
        AgentHandlersCollection agent = agentHandlerMap.get(agentId);
        if (agent != null) {
            return agent.getStoreHandler();
        } else {
            return null;
        }
    }

    public AgentSyncHandler getAgentSyncHandler(String agentId) {
        AgentHandlersCollection agent = agentHandlerMap.get(agentId);
        if (agent != null) {
            // Unlike the other getters, the collection serves only as an existence check; the
            // result comes from AgentSyncHandler.getNewInstance on each call rather than from a
            // stored field.
            return AgentSyncHandler.getNewInstance(agentId);
        } else {
            return null;
        }
    }

    public CacheHandler getCacheHandler(String agentId) {
        AgentHandlersCollection agent = agentHandlerMap.get(agentId);
        if (agent != null) {
            return agent.cacheHandler;
        } else {
            return null;
        }
    }

    /**
     * Does nothing for an unregistered id.
     */
    public synchronized void shutdownAgent(String agentId) {
        AgentHandlersCollection agentHandler = getAgentHandlerHolder(agentId);
        if (agentHandler != null) {
            shutdownAgent(agentHandler);
        }
    }

    /**
     * Entries stay in the map after shutdown, so the getters still find these agents.
     */
    public synchronized void shutdownAgents() {
        for (AgentHandlersCollection agentHandler : agentHandlerMap.values()) {
            shutdownAgent(agentHandler);
        }
    }

    /**
     * The two try blocks are independent, so a failed store shutdown is logged and device data is
     * still cleared. A null configHandler or database config also ends up in the first catch and
     * is logged as a database failure.
     */
    public synchronized void shutdownAgent(AgentHandlersCollection agentHandler) {
        try {
            if (agentHandler.configHandler.getDatabaseConfig().isCompactOnStop()) {
                agentHandler.getStoreHandler().shutdown();
            } else {
                agentHandler.clearStoreHandlers();
            }
        } catch (Exception e) {
            LogManager.logger.getLog().severe("Failed to shutdown Database for Agent Id: " + agentHandler.agentId + " !");
        }
        try {
            agentHandler.deviceHandler.clearData();
        } catch (Exception e) {
            LogManager.logger.getLog().severe("Failed to Clear Devivedata for Agent Id: " + agentHandler.agentId + " !");
        }
    }
}
