/*
 * Widget status message for one device. It carries the routing fields AmqHandler needs to pick the
 * exchange and the agent's widget queue, plus the toner and service status values and texts copied
 * from a WidgetData. It is serialized to XML when sent, and the simple class name doubles as the
 * message type that consumers match on.
 */
package components.common.rabbitmq;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import components.common.widget.WidgetData;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@JsonIgnoreProperties(ignoreUnknown=true)
@XmlRootElement(name="WidgetData")
public class AmqWidgetData {
	@XmlElement(required=true)
	public String serverId;
	@XmlElement(required=true)
	public String dealerNo;
	@XmlElement(required=true)
	public String agentId;
	@XmlElement(required=true)
	public String deviceSerial;
	@XmlElement(required=true)
	public String deviceId;
	
	@XmlElement(required=true)
	public int tonerStatusValue;
	/**
	 * These empty defaults remain only on objects built through the protected constructor. The
	 * public constructor always overwrites them with the WidgetData texts.
	 */
	@XmlElement(required=true)
	public String tonerStatusMessageShort = "";
	@XmlElement(required=true)
	public String tonerStatusMessageLong  = "";
	
	@XmlElement(required=true)
	public int serviceStatusValue;
	@XmlElement(required=true)
	public String serviceStatusMessageShort = "";
	@XmlElement(required=true)
	public String serviceStatusMessageLong = "";
		
	@SuppressWarnings("unused")
	protected AmqWidgetData() {
		// for xml parser
	}
	
	/**
	 * The arguments take deviceId before deviceSerial, an order different from the field
	 * declarations. widgetData must not be null, because its fields are read directly.
	 */
	public AmqWidgetData(String serverId, String dealerNo, String agentId, String deviceId, String deviceSerial, WidgetData widgetData) {
		this.serverId = serverId;
		this.dealerNo = dealerNo;
		this.agentId = agentId;
		this.deviceSerial = deviceSerial;
		this.deviceId = deviceId;
		tonerStatusValue = widgetData.tonerStatusValue;
		tonerStatusMessageShort = widgetData.tonerStatusMessageShort;
		tonerStatusMessageLong = widgetData.tonerStatusMessageLong;
		
		serviceStatusValue = widgetData.serviceStatusValue;
		serviceStatusMessageShort = widgetData.serviceStatusMessageShort;
		serviceStatusMessageLong = widgetData.serviceStatusMessageLong;		
	}
}
