/*
 * Extends the shared request parsing so that a request without an agent id falls back to the id
 * from the current configuration. The handler collection for that agent is resolved lazily, using
 * the same fallback. A localized exception is thrown when there is no configuration to fall back
 * on, or when no agent matches the id.
 */
package components.agent.backend;

import components.agent.handler.AgentHandlersCollection;
import components.agent.locale.ThreadLocalizer;
import components.agent.manager.AgentManager;
import components.agent.manager.ConfigManager;
import components.base.utils.StringUtils;
import components.common.backend.RequestParams;

import javax.servlet.http.HttpServletRequest;

public class AgentRequestParams extends RequestParams{

	private AgentHandlersCollection agentData;
	
	public AgentRequestParams(HttpServletRequest req) throws Exception {
		super(req);
	}
	
	@Override
	public void parse(HttpServletRequest req) throws Exception {
		super.parse(req);
		if (StringUtils.isNullOrEmpty(agentId)) {
			if (ConfigManager.currentConfig == null) {
				throw new Exception(ThreadLocalizer.getRestLocalizer().missingAgentId);
			}
			agentId = ConfigManager.currentConfig.getAgentId();
		}
	}
	
	public AgentHandlersCollection getAgentData() throws Exception {
		if (agentData == null) {
			if (StringUtils.isNullOrEmpty(agentId)) {
				if (ConfigManager.currentConfig == null) {
					throw new Exception(ThreadLocalizer.getRestLocalizer().missingAgentId);
				}
				agentId = ConfigManager.currentConfig.getAgentId();
			}
			
			// Looked up once per request object; later calls return the cached collection even if
			// the current configuration changes in the meantime.
			agentData = AgentManager.getInstance().getAgentHandlerHolder(agentId);
			if (agentData == null) {
				throw new Exception(ThreadLocalizer.getRestLocalizer().unknownAgentId);
			}
		}
		return agentData;
	}
}
