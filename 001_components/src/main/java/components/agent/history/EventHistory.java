/*
 * The two XML element methods look up the event's level and type in FleetEventLevel and
 * FleetEventTypes and return their display values. HistoryList sorts by these values by calling
 * methods of the same names.
 */
package components.agent.history;

import components.agent.events.DeviceEvent;
import components.common.events.FleetEventLevel;
import components.common.events.FleetEventTypes;

import javax.xml.bind.annotation.XmlElement;

/**
 * Device event with customer and address data for the fleet wide event history.
 */
public class EventHistory extends DeviceEvent {

    public String customerNo;
    public String customerName;
    
    public String group;

    public String address1;
    public String address2;
	
    public EventHistory(String agentId) {
        super(agentId);
    }
    
    /**
     * No-argument constructor for JAXB and subclasses; it does not set an agent id.
     */
    protected EventHistory() {
    }
    
    @XmlElement(name="eventLevelDesc")
    public String eventLevelDesc() {
    	return FleetEventLevel.get(eventLevel).getDisplayValue();
    }

    @XmlElement(name="eventTypeDesc")
    public String eventTypeDesc() {
    	return FleetEventTypes.get(eventType).getDisplayValue();
    }
}
