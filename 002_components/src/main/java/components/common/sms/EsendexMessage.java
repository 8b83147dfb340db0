/*
 * Maps one SMS to the XML form that JAXB marshals: a messages root with the account reference,
 * then a message element holding from, to and body, in the order propOrder fixes.
 */
package components.common.sms;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The XML message dispatched by EsendexSMS.
 */
@XmlRootElement(name = "messages")
@XmlType(propOrder = { "accountreference", "message" })
public class EsendexMessage {

	@XmlType(propOrder = { "from", "to", "body" })
	public static class Message {
		@XmlElement
		public String from;
		@XmlElement
		public String to;
		@XmlElement
		public String body;
	}

	@XmlElement
	public String accountreference;
	@XmlElement
	public Message message = new Message();

	public EsendexMessage() {
	}

	public EsendexMessage(String accountRef, String sender, String recipient, String body) {
		this.accountreference = accountRef;
		this.message.from = sender;
		this.message.to = recipient;
		this.message.body = body;
	}
}
