/*
 * Loads the model-name cleanup rules from modelcleanup.xml in an agent's device definition folder;
 * the cleaning comes unchanged from NameCleanup.
 */
package components.agent.device.definition;

import components.agent.manager.AgentManager;

import java.io.IOException;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLStreamException;

@XmlRootElement
public class ModelCleanup extends NameCleanup {

	public ModelCleanup() {
		super();
	}

	/**
	 * The path is the agent's configured definition folder plus a fixed file name.
	 */
	public static ModelCleanup loadDefinition(String agentId) throws XMLStreamException, IOException {
		return loadDefinition(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getDeviceDefinitionPath() + "/" + "modelcleanup.xml", ModelCleanup.class);
	}
}
