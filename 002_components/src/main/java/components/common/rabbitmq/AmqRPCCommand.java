/*
 * Message body for an RPC command sent to one agent. Its five required fields select the exchange
 * and routing key in AmqHandler.sendRPCCommand and fill the message headers.
 */
package components.common.rabbitmq;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@JsonIgnoreProperties(ignoreUnknown=true)
@XmlRootElement(name="RPCCommand")
public class AmqRPCCommand {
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
}
