/*
 * Declares the notification queue operations an agent uses: adding and removing queued
 * notifications, loading and saving them, building recipients and SMTP mail per agent id, and
 * sending a test mail.
 */
package components.common.notifications;

import components.common.mail.smtp.SMTPMail;
import components.common.mail.smtp.SMTPProperties;

/**
 * The notification queue of an agent: queued, persisted and sent notifications.
 */
public interface IQueueManager {

	/**
	 * Declared to throw InterruptedException, so a call may block and the caller must handle
	 * interruption.
	 */
	void queueAdd(NotificationBase notification) throws InterruptedException;

	void queueRemove(NotificationBase notification) throws InterruptedException;

	NotificationQueue getNotificationQueue();

	void loadNotificationQueue() throws Exception;

	void saveNotification(NotificationBase notification) throws Exception;

	void sendTestMail(String recipient, SMTPProperties smtpConfig) throws Exception;

	void cleanUp(NotificationBase notification) throws Exception;

	void clean(NotificationBase notification) throws Exception;

	void buildRecipients(NotificationBase notification, String agentId) throws Exception;

	boolean checkRecipientGroup(NotificationBase notification, String agentId) throws Exception;

	SMTPMail getSMTPMail(NotificationBase notification, String agentId) throws Exception;
}
