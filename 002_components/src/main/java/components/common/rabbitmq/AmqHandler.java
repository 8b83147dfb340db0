/*
 * Adds one shared channel to AmqConnection and uses it to declare the broker topology and to
 * publish widget data and RPC commands as XML. All names follow one scheme: the exchange is
 * dealerNo_serverId. Each agent has queues named dealerNo_agentId_widget, _ticket and _rpc, each
 * bound with a routing key equal to its queue name. The calls must run in this order: connect,
 * openChannel, setupServerExchangeAmq, then the agent setups, and only then any send.
 */
package components.common.rabbitmq;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;

import components.base.branding.Branding;
import components.base.mapper.XMLMapper;

import java.util.HashMap;
import java.util.Map;

public class AmqHandler extends AmqConnection {	
	protected Channel channel = null;	
	protected boolean queuesInitialized = false; 
	
	/**
	 * Requires connect first, because conn stays null until then.
	 */
	public void openChannel() throws Exception {
		channel = conn.createChannel();
	}
	
	public void closeChannel() throws Exception {
		if(channel != null) {
			channel.close();
		}
		channel = null; // reset anyway
	}	
	
	public void createExchange(String exchange) throws Exception {
		// Declares a durable direct exchange, which delivers a message only to queues whose
		// binding key equals its routing key.
		channel.exchangeDeclare(exchange, "direct", true);
	}
	
	public void createQueue(String queue) throws Exception {
		// The queue is durable, not exclusive and not auto-deleted, so it outlives broker restarts
		// and consumer disconnects. Declaring it again with the same arguments is accepted by the
		// broker.
		channel.queueDeclare(queue, true, false, false, null);		
	}
	
	public void createBinding(String exchange, String routingKey, String queue) throws Exception {
		channel.queueBind(queue, exchange, routingKey);
	}

	public void setupServerExchangeAmq(String dealerNo, String serverId) throws Exception {
		createExchange(dealerNo+"_"+serverId);
	}
	
	public void setupAgentWidgetAmq(String dealerNo, String serverId, String agentId) throws Exception {
		// Example: dealerNo D1, serverId S1 and agentId A7 give queue D1_A7_widget, bound to
		// exchange D1_S1 with key D1_A7_widget. That is the exact key sendWidgetMessage uses.
		createQueue(dealerNo+"_"+agentId+"_widget");
		createBinding(dealerNo+"_"+serverId, dealerNo+"_"+agentId+"_widget", dealerNo+"_"+agentId+"_widget");
		// Any one of the three agent setups sets this flag.
		queuesInitialized = true;
	}
	
	public void setupAgentTicketAmq(String dealerNo, String serverId, String agentId) throws Exception {
		createQueue(dealerNo+"_"+agentId+"_ticket");
		createBinding(dealerNo+"_"+serverId, dealerNo+"_"+agentId+"_ticket", dealerNo+"_"+agentId+"_ticket");
		queuesInitialized = true;
	}
	
	public void setupAgentRPCAmq(String dealerNo, String serverId, String agentId) throws Exception {
		createQueue(dealerNo+"_"+agentId+"_rpc");
		createBinding(dealerNo+"_"+serverId, dealerNo+"_"+agentId+"_rpc", dealerNo+"_"+agentId+"_rpc");
		queuesInitialized = true;
	}
	
	public boolean isChannelOpen() {
		if(channel != null) {
			return channel.isOpen();
		}
		return false;
	}
	
	public void sendWidgetMessage(AmqWidgetData widgetData) throws Exception {
		Map<String,Object> headers = new HashMap<>();
        headers.put("agentId", widgetData.agentId);
        headers.put("deviceId", widgetData.deviceId);
        headers.put("deviceSerial", widgetData.deviceSerial);
        
		// The type property carries the simple class name, which AmqXmlConsumer compares with its
		// own message class before parsing. The body bytes use the platform default charset, as
		// does the consumer's new String(body).
		channel.basicPublish(widgetData.dealerNo+"_"+widgetData.serverId, 
				widgetData.dealerNo+"_"+widgetData.agentId+"_widget", 
				new AMQP.BasicProperties.Builder()
					.contentType("text/xml")
                    .deliveryMode(2)
                    .priority(1)
                    .headers(headers)
                    .type(widgetData.getClass().getSimpleName())
                    .appId(Branding.agentName)
                    .expiration("86400000") // in milliseconds - 1 day
                    .build(), 
                XMLMapper.toXML(widgetData).getBytes());		
	}
	
	public void sendRPCCommand(AmqRPCCommand rpcCommand) throws Exception {
		Map<String,Object> headers = new HashMap<>();
		headers.put("agentId", rpcCommand.agentId);
		headers.put("deviceId", rpcCommand.deviceId);
		headers.put("deviceSerial", rpcCommand.deviceSerial);

		// Unlike widget messages, RPC commands get no expiration, so they stay queued until they
		// are consumed.
		channel.basicPublish(rpcCommand.dealerNo+"_"+rpcCommand.serverId, 
				rpcCommand.dealerNo+"_"+rpcCommand.agentId+"_rpc", 
				new AMQP.BasicProperties.Builder()
					.contentType("text/xml")
					.deliveryMode(2) // persistent
					.priority(1)
					.headers(headers)
					.type(rpcCommand.getClass().getSimpleName())
					.appId(Branding.agentName)
					.build(), 
					XMLMapper.toXML(rpcCommand).getBytes());
	}
	
	public synchronized boolean isQueuesInitialized() {
		return queuesInitialized;
	}
}
