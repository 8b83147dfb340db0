/*
 * One filter rule for device alerts, matched by AlertFilterSet against an alert's code, the device
 * model and the alert texts; filterMethod holds an AlertFilterMethods value, notify by default.
 */
package components.agent.device.alerts;

import components.common.mapper.StoreMapper;
import components.common.objectchanges.ObjectPropertyChange;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
@StoreMapper.Entity
public class AlertFilterEntry {

	/**
	 * Not written to XML; AlertFilterSet renumbers it on add and on load.
	 */
	@XmlTransient
	public int filterId;

	@ObjectPropertyChange
	public int alertCode = 0;
	
	@ObjectPropertyChange
	public String model = "";
	
	@ObjectPropertyChange
	public String filterText = "";
	
	@ObjectPropertyChange
	public String displayFilterText = "";
	
	@ObjectPropertyChange
	public int filterMethod = AlertFilterMethods.notify.getValue();

	public AlertFilterEntry() {

	}
}
