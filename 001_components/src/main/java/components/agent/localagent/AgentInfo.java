/*
 * JAXB root element holding a local agent's name, version, printer count and device ids, each
 * marshalled as a deviceId element.
 */
package components.agent.localagent;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AgentInfo {
	
	public int localPrinterCount;
	
	public String agentName;

	public String agentVersion;
	
	@XmlElement(name = "deviceId")
	public List<DeviceId> deviceIds;

	public AgentInfo() {
		deviceIds = new ArrayList<DeviceId>();
	}
	
}
