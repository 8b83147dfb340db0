/*
 * JAXB root element pairing a device instance id with a port name.
 */
package components.agent.localagent;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class DeviceId {
	public String deviceInstanceId;
	public String portName;
	
	/**
	 * JAXB needs this no-argument constructor to unmarshal.
	 */
	public DeviceId() {
		
	}
	
	public DeviceId(String deviceInstanceId, String portName) {
		this.deviceInstanceId = deviceInstanceId;
		this.portName = portName;
	}
	
}
