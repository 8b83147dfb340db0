/*
 * Fleet event raised by an agent, adding customer fields and a Base64 form of its XML.
 */
package components.common.events;

import components.base.mapper.XMLMapper;
import components.base.utils.Base64;
import components.common.contacts.Contact;

import javax.xml.bind.annotation.XmlTransient;

public class AgentEvent extends FleetEvent {
	
	public String customerNo;
	public String customerName;
	
	public AgentEvent(String agentId) {
		super(agentId);
	}
	
	protected AgentEvent() {
		super();
	}

	public void buildEventDescription(Object eventObject) throws Exception {
		if (eventObject != null) {
			if (eventObject instanceof Contact) {
				@SuppressWarnings("unused")
				Contact contact = (Contact)eventObject;
			}
		}
		
		// get never returns null because unknown codes map to unknownEvent, so the switch cannot
		// throw on a missing type.
		FleetEventTypes e = FleetEventTypes.get(this.eventType); 
		switch (e) {
		case syncError:
			break;
		default:
			break;
		}
	}
	
	@XmlTransient
	public String getBase64() throws Exception {
		String xml = XMLMapper.toXML(this); 
		// getBytes uses the platform default charset.
		return Base64.encode(xml.getBytes());  
	}

}
