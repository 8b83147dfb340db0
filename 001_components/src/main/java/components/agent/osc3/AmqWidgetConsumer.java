/*
 * Consumes widget status messages from a RabbitMQ channel and copies them into the matching
 * device. handleDelivery acts only when the device exists and has its status widget enabled. Under
 * the device's write lock it copies the service and toner status texts and values, updates the
 * timestamp, persists the device and returns true. In every other case it returns false, and
 * exceptions are passed to the agent error handler.
 */
package components.agent.osc3;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Envelope;

import components.agent.device.NetworkDevice;
import components.agent.error.AgentErrorHandler;
import components.agent.manager.AgentManager;
import components.agent.manager.ConfigManager;
import components.common.log.LogManager;
import components.common.rabbitmq.AmqWidgetData;
import components.common.rabbitmq.AmqXmlConsumer;

public class AmqWidgetConsumer extends AmqXmlConsumer<AmqWidgetData> {

	protected Channel channel;
	protected String agentId;
	
	public AmqWidgetConsumer(Channel channel, String agentId, String dealerNo)
			throws Exception {
		super(channel, agentId, dealerNo);
		this.channel = channel;
		this.agentId = agentId;
	}

	@Override
	public boolean handleDelivery(Envelope envelope, AMQP.BasicProperties properties, AmqWidgetData message) {
		
		boolean result = false;
		
		try {
			NetworkDevice device = AgentManager.getInstance().getAgentHandlerHolder(agentId).deviceHandler.getDeviceById(message.deviceId);

			if (device != null && device.useStatusWidget) {
				LogManager.logger.getLog().fine("Got Rabbit MQ widget data for Device: " 
						+ message.deviceId + " and serial:" + message.deviceSerial);

				try {
					device.getWriteLock();

					device.serviceInfo = message.serviceStatusMessageLong;
					device.serviceInfoShort = message.serviceStatusMessageShort;
					device.serviceInfoStatus = message.serviceStatusValue;

					device.supplyInfo = message.tonerStatusMessageLong;
					device.supplyInfoShort = message.tonerStatusMessageShort;
					device.supplyInfoStatus = message.tonerStatusValue;

					device.updateTimestamp();
					
					// The store handler is taken for the agent id of the current configuration,
					// not for this consumer's agentId field.
					AgentManager.getInstance().getStoreHandler(ConfigManager.currentConfig.getAgentId()).persistDevice(device);

					result = true;

				} finally {
					// The lock is released even when persisting throws; that exception is then
					// handled by the catch below.
					device.releaseWriteLock();
				}

			}
		} catch (Exception e) {
			AgentErrorHandler.handleException(e);
		}


		return result;
	}
	

}
