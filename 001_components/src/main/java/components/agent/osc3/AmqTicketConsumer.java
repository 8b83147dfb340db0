/*
 * Consumes ticket data messages for one agent from a RabbitMQ channel. handleDelivery looks up the
 * device named by the message. If the device exists, it logs the ids, takes and releases the
 * device's write lock and returns true. An unknown device gives false. Any exception goes to the
 * agent error handler and also gives false.
 */
package components.agent.osc3;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Envelope;

import components.agent.device.NetworkDevice;
import components.agent.error.AgentErrorHandler;
import components.agent.manager.AgentManager;
import components.common.log.LogManager;
import components.common.rabbitmq.AmqTicketData;
import components.common.rabbitmq.AmqXmlConsumer;

public class AmqTicketConsumer extends AmqXmlConsumer<AmqTicketData> {

	protected Channel channel;
	protected String agentId;
	
	public AmqTicketConsumer(Channel channel, String agentId, String dealerNo)
			throws Exception {
		super(channel, agentId, dealerNo);
		this.channel = channel;
		this.agentId = agentId;
	}

	@Override
	public boolean handleDelivery(Envelope envelope, AMQP.BasicProperties properties, AmqTicketData message) {
		
		boolean result = false;
		
		try {
			NetworkDevice device = AgentManager.getInstance().getAgentHandlerHolder(agentId).deviceHandler.getDeviceById(message.deviceId);

			if (device != null) {
				LogManager.logger.getLog().fine("Got Rabbit MQ Ticketdata for Device: " 
						+ message.deviceId + " and serial:" + message.deviceSerial);

				try {
					device.getWriteLock();

					result = true;

				} finally {
					// Releasing in finally keeps the device from staying locked if a step while
					// the lock is held throws.
					device.releaseWriteLock();
				}

			}
		} catch (Exception e) {
			AgentErrorHandler.handleException(e);
		}


		return result;
	}
	

}
