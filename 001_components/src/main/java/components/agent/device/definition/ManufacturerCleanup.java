/*
 * Loads the manufacturer-name cleanup rules from manufacturercleanup.xml and applies them without
 * a manufacturer filter, so only the preferred-brand test can skip a rule.
 */
package components.agent.device.definition;

import components.agent.manager.AgentManager;

import java.io.IOException;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLStreamException;

@XmlRootElement
public class ManufacturerCleanup extends NameCleanup {
	public ManufacturerCleanup() {
		super();
	}

	public static ManufacturerCleanup loadDefinition(String agentId) throws XMLStreamException, IOException {
		return loadDefinition(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getDeviceDefinitionPath() + "/" + "manufacturercleanup.xml", ManufacturerCleanup.class);
	}

	/**
	 * Passing null as the manufacturer means no rule is ever skipped by the manufacturer test.
	 */
	@Override
	public String clean(String name, String preferredBrands) {
		return super.clean(name, null, preferredBrands);
	}
}
