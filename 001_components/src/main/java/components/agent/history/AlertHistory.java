/*
 * Alert record for the history view: the inherited device alert plus copies of the device's
 * identity, location, group, service and cost-centre fields, marked as an XML root element and a
 * StoreMapper entity.
 */
package components.agent.history;

import components.agent.device.DeviceAlert;
import components.agent.device.NetworkDevice;
import components.common.mapper.StoreMapper;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@StoreMapper.Entity
public class AlertHistory extends DeviceAlert {
	
    public String name;
    public String hostName;
    public String ipAddress;

    public String manufacturer;
    public String model;
    public String location;
    
    public String group;
    
    public String serialNo;	
    public String serviceId;
    public String inventoryNo;
    public String costCentre;
    
    public AlertHistory(NetworkDevice parent) {
		super(parent);
	}
}
