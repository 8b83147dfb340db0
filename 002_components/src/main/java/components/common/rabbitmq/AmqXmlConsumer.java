/*
 * Base consumer that parses XML deliveries into objects of its type argument T and hands them to
 * the subclass. Each delivery is acknowledged only when the subclass reports it as handled.
 */
package components.common.rabbitmq;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import components.base.mapper.XMLMapper;
import components.common.error.ErrorHandler;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;

import javax.xml.stream.XMLStreamException;

public abstract class AmqXmlConsumer<T> extends DefaultConsumer {
	protected Channel channel = null;
	protected String agentId = null;
	protected String dealerNo = null;

	public AmqXmlConsumer(Channel channel, String agentId, String dealerNo) {
		super(channel);
		this.channel = channel;
		this.agentId = agentId;
		this.dealerNo = dealerNo;
	}
	
	@Override
	public void handleDelivery(String consumerTag, Envelope envelope,
			AMQP.BasicProperties properties, byte[] body) throws IOException {
		long deliveryTag = envelope.getDeliveryTag();
		try {
			@SuppressWarnings("unchecked")
			Class<T> messageType = (Class<T>) ((ParameterizedType)this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
			// The match ignores case. A null or different type property skips the message without
			// an acknowledgement.
			if( messageType.getSimpleName().equalsIgnoreCase(properties.getType())) {
				T message = XMLMapper.fromXML(new String(body), 
						(Class<T>) ((ParameterizedType)this.getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
				if(handleDelivery(envelope, properties, message)) {
					// Acknowledges this single delivery only. A false return leaves it
					// unacknowledged.
					channel.basicAck(deliveryTag, false);
				}
			}
		} catch (XMLStreamException e) {
			// Only XML parse errors are caught here. Other exceptions propagate to the client
			// library.
			ErrorHandler.handleException(e);
		}
	}
	
	public abstract boolean handleDelivery(Envelope envelope, AMQP.BasicProperties properties, T message);
}
