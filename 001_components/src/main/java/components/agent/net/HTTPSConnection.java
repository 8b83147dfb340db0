package components.agent.net;

import components.agent.sync.TicketSyncData;
import components.common.notifications.NotificationBase;

import java.io.ByteArrayInputStream;

/**
 * Agent HTTPS connection: the common connection plus the pushes of notifications and tickets to
 * the sync server, in the same form as HTTPConnection.
 */
public class HTTPSConnection extends components.common.net.HTTPSConnection {

	public void sendMail(String url, NotificationBase n, String agentId, String user, String password, int speedLimit) throws Exception {
		// Builds the same archive as HTTPConnection, through its package-level zip methods.
		sendPost(url, new ByteArrayInputStream(HTTPConnection.zipMail(n)), n.notificationId + ".zip", agentId, user, password, speedLimit);
	}

	public void sendTicket(String url, TicketSyncData data, String agentId, String ticketPath, String user, String password, int speedLimit) throws Exception {
		// data.ticket must be set here for the file name; only zipTicket tolerates a null ticket.
		sendPost(url, new ByteArrayInputStream(HTTPConnection.zipTicket(data, ticketPath)), data.ticket.ticketId + ".zip", agentId, user, password, speedLimit);
	}
}
