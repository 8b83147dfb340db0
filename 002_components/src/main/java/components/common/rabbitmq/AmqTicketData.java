/*
 * Carries a device's serial and id as a message body, readable as JSON with unknown properties
 * ignored, or as XML with root TicketData.
 */
package components.common.rabbitmq;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Message body for ticket data of a device.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@XmlRootElement(name="TicketData")
public class AmqTicketData {
	@XmlElement(required=true)
	public String deviceSerial;
	@XmlElement(required=true)
	public String deviceId;
}
