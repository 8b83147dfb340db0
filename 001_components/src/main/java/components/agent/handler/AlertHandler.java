/*
 * Builds an alert handler for one agent in getNewInstance, which loads the inherited alert
 * handling sets and then a separate AlertFilterSets for the same agent id.
 */
package components.agent.handler;

import components.agent.device.alerts.AlertFilterSets;
import components.agent.device.alerts.AlertHandlingSets;

public class AlertHandler extends AlertHandlingSets {

	protected String agentId;

	public AlertFilterSets alertFilterSets;

	private AlertHandler() {
		super();
	}

	public static AlertHandler getNewInstance(String agentId) throws Exception {
		AlertHandler instance = new AlertHandler();

		instance = new AlertHandler();
		instance.agentId = agentId;
		instance.load(agentId);

		instance.alertFilterSets = new AlertFilterSets();
		instance.alertFilterSets.load(agentId);

		return instance;
	}

}
