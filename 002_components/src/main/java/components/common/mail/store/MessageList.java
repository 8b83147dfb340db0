package components.common.mail.store;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * Messages found in a mail store.
 */
public class MessageList extends ArrayList<Message> {

	private static final long serialVersionUID = 1L;

	public MessageList(List<Message> messages) {
		super(messages);
	}

	/**
	 * Oldest sent first; messages without a send date first of all.
	 */
	public void sortBySendDate() {
		// List.sort is stable, so messages with equal dates keep their order.
		sort((m1, m2) -> Long.compare(sendTime(m1), sendTime(m2)));
	}

	private static long sendTime(Message message) {
		try {
			Date date = message.getSentDate();
			// Missing dates and dates that fail to read both count as 0, so those messages sort
			// first.
			return date == null ? 0 : date.getTime();
		} catch (MessagingException e) {
			return 0;
		}
	}
}
