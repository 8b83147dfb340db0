/*
 * Drains the agent's notification queue on a schedule. Each ready notification goes out by SMTP
 * or, when server-side mail handling is on, is posted to the sync server over HTTP or HTTPS.
 * runTask first checks the configuration, then walks localQueue, which is built from the shared
 * queue under its read lock, and handles each entry under the write lock. Bad groups, bodies or
 * attachments are bounced, while successful sends are saved, dequeued and cleaned up. sendByHTTP
 * and sendByHTTPS share one pattern of connection setup, status handling and connect retry.
 */
package components.agent.schedulers.tasks;

import com.sun.mail.smtp.SMTPAddressFailedException;

import components.agent.configuration.NetworkConfig;
import components.agent.configuration.SyncConfig;
import components.agent.error.AgentErrorHandler;
import components.agent.helpers.CertGenerator;
import components.agent.locale.ThreadLocalizer;
import components.agent.manager.AgentManager;
import components.agent.manager.ConfigManager;
import components.agent.manager.QueueManager;
import components.agent.net.HTTPConnection;
import components.agent.net.HTTPSConnection;
import components.agent.notifications.Notification;
import components.agent.schedulers.NotificationQueueHandler;
import components.agent.sync.SyncModes;
import components.base.exceptions.LoggedException;
import components.base.utils.RuntimeUtils;
import components.base.utils.StringUtils;
import components.common.error.ErrorHandler;
import components.common.log.LogManager;
import components.common.mail.smtp.SMTPMail;
import components.common.mail.smtp.SMTPMailer;
import components.common.notifications.NotificationBase;
import components.common.notifications.NotificationQueue;
import components.common.notifications.NotificationTransportTypes;
import components.common.notifications.NotificationTypes;
import components.common.scheduler.Task;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.Date;

import javax.mail.AuthenticationFailedException;
import javax.mail.internet.AddressException;

public class MailOutQueue extends Task {

	

	//MailQueue of ready to send mails
	private NotificationQueue mailQueue = null;
	
	//used to log a login failure only once until the next successful send
	private static boolean loginFailureLogged = false;
	
	/**
	 * Binds to the notification queue held by QueueManager and takes the run interval from this
	 * agent's SMTP mail queue interval config, so id must already resolve to a config handler
	 * here.
	 */
	public MailOutQueue(String agentId) {
		super(agentId);
		
		mailQueue = QueueManager.getInstance().getNotificationQueue();
		
		setTaskIntervalConfig(AgentManager.getInstance().getConfigHandler(id).getSmtpConfig().getMailQueueIntervalConfig());
	}
	
	@Override
	public boolean runTask() {
		// A run that finds the task lock taken returns false at once instead of waiting; the
		// finally block below unlocks only if this thread got the lock.
		if(!getTaskLock().tryLock()) {
			return false;
		}

		try {
			// Server-side handling is forced off for the eMail and disabled sync modes; this
			// writes to the agent's config on every run and must come before the checks below read
			// the flag.
			if (SyncModes.get(AgentManager.getInstance().getConfigHandler(id).getSyncConfig().getSyncMode()) == SyncModes.eMail ||
					SyncModes.get(AgentManager.getInstance().getConfigHandler(id).getSyncConfig().getSyncMode()) == SyncModes.disabled) {
				AgentManager.getInstance().getConfigHandler(id).getSyncConfig().setServerSideMailHandling(false);
			}

			//check SMTPConfig
			if(!AgentManager.getInstance().getConfigHandler(id).getSmtpConfig().checkConfig() && !AgentManager.getInstance().getConfigHandler(id).getSyncConfig().isServerSideMailHandling()) {
				// The counter lives in NotificationQueueHandler; with the <= 3 test the warning is
				// logged for counter values 0, 1, 2 and 3, so four times from a start of 0, and
				// later runs are skipped without a log line.
				if(NotificationQueueHandler.mailOutQueueWarnings<= 3) { 
					LogManager.logger.getLogMail().warning("SMTP not configured. Skipping MailOutQueue handling");
					NotificationQueueHandler.mailOutQueueWarnings++;
				}
				return false;
			}
			
			// Server-side handling needs HTTP or HTTPS sync mode; any other mode skips the run
			// with a warning on every run and returns false.
			if (AgentManager.getInstance().getConfigHandler(id).getSyncConfig().isServerSideMailHandling() && (SyncModes.get(AgentManager.getInstance().getConfigHandler(id).getSyncConfig().getSyncMode()) != SyncModes.HTTPS && SyncModes.get(AgentManager.getInstance().getConfigHandler(id).getSyncConfig().getSyncMode()) != SyncModes.HTTP)) {
				LogManager.logger.getLogMail().warning("HTTP/HTTPS Upsync not configured. Skipping MailOutQueue handling");
				return false;
			}

			// When skipMailout is set the run stops here unless syncMailout is also set; in that
			// case the loop runs but the type check inside it skips every notification that is not
			// syncData.
			if(RuntimeUtils.getInstance().skipMailout) {
				LogManager.logger.getLogMail().warning("Dev Environment. Skipping MailOutQueue handling");
				if(!RuntimeUtils.getInstance().syncMailout) {
					return false;
				}
			}

			LogManager.logger.getLogMail().finer("Entering MailQueue handling loop");
			// The read lock is held only while localQueue is built; the loop then walks
			// localQueue, removals go through QueueManager, and each entry takes the write lock on
			// its own.
			mailQueue.getReadLock(LogManager.logger.getLogMail());
			NotificationQueue localQueue = new NotificationQueue(mailQueue);
			mailQueue.releaseReadLock(LogManager.logger.getLogMail());
			for(NotificationBase n : localQueue) {
				if(NotificationTypes.get(n.notificationType) != NotificationTypes.syncData) {
					if(RuntimeUtils.getInstance().skipMailout) {
						continue;
					}
				}

				// The write lock taken at the top of this try is released in the finally block on
				// every path, including each continue, the break on authentication failure and any
				// caught exception.
				try {
					//Obtain a writeLock
					mailQueue.getWriteLock(LogManager.logger.getLogMail());
					//Build Recipient group
					QueueManager.getInstance().buildRecipients(n,id);

					//Test for invalid/non existing group
					if(!QueueManager.getInstance().checkRecipientGroup(n,id)) {
						// Bounce path, repeated below for a bad body and for bad attachments: the
						// notification gets a fresh recordTimestamp and isSend but no sentDate,
						// then is saved, removed from the queue and cleaned up, so it is not tried
						// again.
						LogManager.logger.getLogMail().warning("Not existing RecipientGroup. Bounced NotificationId: " + n.notificationId + " Group: " + n.recipientGroupId + " Type: " + NotificationTypes.get(n.notificationType));
						//Set last send date and mark as send
						n.recordTimestamp = new Timestamp(new Date().getTime());
						n.isSend = true;
						//save to index
						QueueManager.getInstance().saveNotification(n);
						//remove from queue
						QueueManager.getInstance().queueRemove(n);
						//erase all files except cid assets
						QueueManager.getInstance().cleanUp(n);
						//skip to next notification
						continue;
					}

					//LogMessage
					if (n.recipientGroupId.equals("0")) {
						// Group id "0" marks a notification addressed by its recipients string;
						// any other id is looked up in the contact handler to log the group name.
						LogManager.logger.getLogMail().finer("Handling NotificationId: " + n.notificationId + " Recipients: " + n.recipients + " Type: " + NotificationTypes.get(n.notificationType));
					}
					else {
						LogManager.logger.getLogMail().finer("Handling NotificationId: " + n.notificationId + " Group: " + AgentManager.getInstance().getContactHandler(id).getRecipientGroup(n.recipientGroupId).groupName + " Type: " + NotificationTypes.get(n.notificationType));
					}

					//check bodyfile
					if(!n.checkBody()) {
						if (n.recipientGroupId.equals("0")) {
							LogManager.logger.getLogMail().warning("Invalid Bodyfile. Bounced NotificationId: " + n.notificationId + " Recipients: " + n.recipients + " Type: " + NotificationTypes.get(n.notificationType));
						}
						else {
							LogManager.logger.getLogMail().warning("Invalid Bodyfile. Bounced NotificationId: " + n.notificationId + " Group: " + n.recipientGroupId + " Type: " + NotificationTypes.get(n.notificationType));
						}
						//Set last send date and mark as send
						n.recordTimestamp = new Timestamp(new Date().getTime());
						n.isSend = true;
						//save to index
						QueueManager.getInstance().saveNotification(n);
						//remove from queue
						QueueManager.getInstance().queueRemove(n);
						//erase all files except cid assets
						QueueManager.getInstance().cleanUp(n);
						//skip to next notification
						continue;
					}

					//Check if all attachement files are present
					if(!n.checkAttachements()) {
						if (n.recipientGroupId.equals("0")) {
							LogManager.logger.getLogMail().warning("Invalid Attachements. Bounced NotificationId: " + n.notificationId + " Recipients: " + n.recipients + " Type: " + NotificationTypes.get(n.notificationType));
						}
						else {
							LogManager.logger.getLogMail().warning("Invalid Attachements. Bounced NotificationId: " + n.notificationId + " Group: " + AgentManager.getInstance().getContactHandler(id).getRecipientGroup(n.recipientGroupId).groupName + " Type: " + NotificationTypes.get(n.notificationType));
						}
						//Set last send date and mark as send
						n.recordTimestamp = new Timestamp(new Date().getTime());
						n.isSend = true;
						//save to index
						QueueManager.getInstance().saveNotification(n);
						//remove from queue
						QueueManager.getInstance().queueRemove(n);
						//erase all files except cid assets
						QueueManager.getInstance().cleanUp(n);
						//skip to next notification
						continue;
					}

					//Send to mail recipients 
					if(!StringUtils.isNullOrEmpty(n.recipients)) {
						// tryCount is raised before the transport is chosen, so it also counts
						// attempts that fail or throw; a notification with empty recipients is not
						// counted and stays queued.
						n.tryCount++;
						// With server-side handling on, the sync mode picks the transport, and
						// transportType is recorded before the send; the HTTP senders receive a
						// Notification built from n.
						if (AgentManager.getInstance().getConfigHandler(id).getSyncConfig().isServerSideMailHandling()) {
							switch(SyncModes.get(AgentManager.getInstance().getConfigHandler(id).getSyncConfig().getSyncMode())) {
							case HTTP:
								n.transportType = NotificationTransportTypes.http.getValue();
								// connectTries 1 and reconnectWait 0 mean a single attempt with no
								// retry. sendByHTTP returns false only when no sync server URL is
								// set; the continue then leaves n queued and unmarked, and the
								// finally still releases the write lock. Server errors arrive as
								// exceptions instead.
								if (!sendByHTTP(new Notification(n), 1, 0)) {
									LogManager.logger.getLogMail().warning("Sync server URL not configured. Kept NotificationId: " + n.notificationId + " in queue");
									continue;
								}
								break;
							case HTTPS:
								n.transportType = NotificationTransportTypes.https.getValue();
								// As in the HTTP case, false means no URL is configured and n
								// stays queued.
								if (!sendByHTTPS(new Notification(n), 1, 0)) {
									LogManager.logger.getLogMail().warning("Sync server URL not configured. Kept NotificationId: " + n.notificationId + " in queue");
									continue;
								}
								break;
							// Any other mode falls back to the SMTP mailer built from this agent's
							// SMTP config, exactly as the non-server-side branch below does.
							default:
								n.transportType = NotificationTransportTypes.smtp.getValue();
								SMTPMail mail = QueueManager.getInstance().getSMTPMail(n,id);
								SMTPMailer mailer = SMTPMailer.getInstance(AgentManager.getInstance().getConfigHandler(id).getSmtpConfig());
								mailer.send(mail);
								break;
							}
						}
						else {
							n.transportType = NotificationTransportTypes.smtp.getValue();
							SMTPMail mail = QueueManager.getInstance().getSMTPMail(n,id);
							SMTPMailer mailer = SMTPMailer.getInstance(AgentManager.getInstance().getConfigHandler(id).getSmtpConfig());
							mailer.send(mail);
						}
						
						//Set last send date and mark as send
						n.sentDate = new Timestamp(new Date().getTime());
						n.recordTimestamp = new Timestamp(new Date().getTime());
						n.isSend = true;
						//save to index
						QueueManager.getInstance().saveNotification(n);
						//remove from queue
						QueueManager.getInstance().queueRemove(n);
						//erase all files except cid assets
						QueueManager.getInstance().cleanUp(n);

						loginFailureLogged = false;

						LogManager.logger.getLogMail().info("NotificationId: " + n.notificationId + " with subject: " + n.subject + " send to:" + n.recipients);
						LogManager.logger.getLogMail().finer("NotificationId: " + n.notificationId + " send and dequeued");
					}
					else {
						//notification has no valid recipients. skip to next notification
						LogManager.logger.getLogMail().warning("No valid recipients. Skipped NotificationId: " + n.notificationId + " Group: " + n.recipientGroupId + " Type: " + NotificationTypes.get(n.notificationType));
					}
				} 
				catch (SMTPAddressFailedException e) {
					// A recipient address rejected by the SMTP server is treated as final: the
					// notification is marked sent and removed like a bounce, so it is never
					// retried.
					ErrorHandler.handleException(e);
					ErrorHandler.logException(LogManager.logger.getLogMail(), e);
					//Set as send remove from queue and cleanup
					n.recordTimestamp = new Timestamp(new Date().getTime());
					n.isSend = true;
					//save to index
					QueueManager.getInstance().saveNotification(n);
					//remove from queue
					QueueManager.getInstance().queueRemove(n);
					//erase all files except cid assets
					QueueManager.getInstance().cleanUp(n);
				} 
				catch (AddressException e) {
					// A malformed address gets the same final handling as a rejected one.
					ErrorHandler.handleException(e);
					ErrorHandler.logException(LogManager.logger.getLogMail(), e);
					//Set as send remove from queue and cleanup
					n.recordTimestamp = new Timestamp(new Date().getTime());
					n.isSend = true;
					//save to index
					QueueManager.getInstance().saveNotification(n);
					//remove from queue
					QueueManager.getInstance().queueRemove(n);
					//erase all files except cid assets
					QueueManager.getInstance().cleanUp(n);
				} 
				catch (AuthenticationFailedException e) {
					// Authentication failure ends the whole run with break, leaving this and all
					// later notifications queued for the next run; it is logged only once until a
					// send succeeds.
					if(!loginFailureLogged) {
						AgentErrorHandler.handleException(e);
						AgentErrorHandler.logException(LogManager.logger.getLogMail(), e);
						loginFailureLogged=true;
					}
					break;
				}
				catch (Exception e) {
					// Any other failure, such as one thrown by the HTTP senders, is logged and the
					// notification stays queued without being marked, so a later run tries it
					// again while this loop moves on.
					AgentErrorHandler.handleException(e);
					AgentErrorHandler.logException(LogManager.logger.getLogMail(), e); 
				}
				finally
				{
					//Release write lock
					mailQueue.releaseWriteLock(LogManager.logger.getLogMail());
				}
			}		
		} catch (Exception e) {
			// Errors outside the per-notification handling, for example from the config checks,
			// are logged here, and the method still returns true.
			AgentErrorHandler.handleException(e);
			AgentErrorHandler.logException(LogManager.logger.getLogMail(), e);
		}
		finally {
			if(getTaskLock().isHeldByCurrentThread()) {
				getTaskLock().unlock();
			}
		}

		LogManager.logger.getLogMail().finer("Leaving MailQueue handling loop");

		// True means the lock was taken and no early check returned false, even if individual
		// sends failed.
		return true;
	}

	/**
	 * Posts n to the sync server's pushNotification path over HTTPS and returns true after a 200
	 * response, or false when no sync server URL is set. Each attempt builds a fresh connection
	 * from the sync and network config. A connect error or socket timeout is retried after
	 * reconnectWait milliseconds until connectTries attempts are used up; any other failure or
	 * non-200 status ends in a thrown LoggedException.
	 */
	private boolean sendByHTTPS(NotificationBase n, int connectTries, int reconnectWait) throws Exception  {
		HTTPSConnection https;
		int tryCount = 0;
		int result = 0;
		boolean retry;
		X509Certificate[] chain;
		String url;
		String urlPath;
		X509Certificate ca;

		SyncConfig syncConfig = AgentManager.getInstance().getConfigHandler(id).getSyncConfig();
		NetworkConfig networkConfig = AgentManager.getInstance().getConfigHandler(id).getNetworkConfig();

		if (StringUtils.isNullOrEmpty(syncConfig.getSyncServerURL()))
		{
			return false;
		}

		retry = true;

		while (retry) {

			https = new HTTPSConnection();

			//Setup trust chain
			if (syncConfig.isCheckServerCert())
			{
				// With server certificate checking on, the chain holds only the root CA loaded
				// from agentCA.p12 under the configured cert path, and all-hosts trust is off.
				// Otherwise no chain is set and all hosts are accepted.
				chain = new X509Certificate[1];
				ca = CertGenerator.loadRootCa("rootCa", "<keystore-password>".toCharArray(), ConfigManager.currentConfig.getSystemConfig().getCertPath()+ "/agentCA.p12");
				chain[0] =ca; 
				//Set verification of trusted hosts
				https.setTrusted(chain);
				https.setThrustAllHosts(false);
			}
			else
			{
				https.setTrusted(null);
				//Set verification of trusted hosts
				https.setThrustAllHosts(true);
			}

			https.setUseSSLTunnel(networkConfig.isProxyUseSSLTunnel());

			//Set timeout
			https.setTimeout(syncConfig.getSyncServerTimeout());
			//Set proxy config
			https.setProxyServer(networkConfig.getProxyServer());
			https.setProxyPort(networkConfig.getProxyPort());
			https.setProxyUser(networkConfig.getProxyUser());
			https.setProxyPassword(networkConfig.getProxyPassword());
			https.setProxyUseDefault(networkConfig.isProxyUseDefault());

			// A server URL u with port 8443 gives u:8443/sync/pushNotification/; the error
			// messages show url without the path.
			url = syncConfig.getSyncServerURL();
			url += ":" + syncConfig.getSyncServerPort();
			urlPath = url + "/sync/pushNotification/";

			try {

				https.sendMail(urlPath ,n, id, syncConfig.getSyncServerLoginName(), syncConfig.getSyncServerLoginPasswd(), syncConfig.getSyncPostSpeedLimit());

				LogManager.logger.getLogMail().info("Waiting for server response.");

				// retry is cleared right after the response arrives and before the switch, so a
				// response with any status code ends the loop.
				result = https.getResponse();
				//clean up connection
				https.close();

				retry = false;

				switch(result) {
				// Only 200 reaches the true return; every other code logs a localized message
				// naming the URL and throws, and for 500 the server's ServerErrorMessage header
				// text is used when present.
				case 200:
					break;
				case 403: 
					LogManager.logger.getLogMail().severe(String.format(ThreadLocalizer.getRestLocalizer().syncMailError403, url));
					throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncMailError403, url));
				case 406: 
					LogManager.logger.getLogMail().severe(String.format(ThreadLocalizer.getRestLocalizer().syncMailError406, url));
					throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncMailError406, url));
				case 407: 
					LogManager.logger.getLogMail().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError407, url));
					throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError407, url));
				case 408: 
					LogManager.logger.getLogMail().severe(String.format(ThreadLocalizer.getRestLocalizer().syncMailError408, url));
					throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncMailError408, url));
				case 500:
					LogManager.logger.getLogMail().severe(String.format(ThreadLocalizer.getRestLocalizer().syncMailError500, url));
					if(!StringUtils.isNullOrEmpty(https.getHeaderField("ServerErrorMessage"))) {
						LogManager.logger.getLogMail().severe(https.getHeaderField("ServerErrorMessage"));
						throw new LoggedException(https.getHeaderField("ServerErrorMessage"));
					}
					else {
						throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncMailError500, url));
					}

				default:
					LogManager.logger.getLogMail().severe(String.format(ThreadLocalizer.getRestLocalizer().syncErrorDefault, url, result));
					throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncErrorDefault, url, result));
				}
			} catch (ConnectException | SocketTimeoutException e) {
				ErrorHandler.handleException(LogManager.logger.getLogMail(),e);
				// tryCount counts failed connections. With connectTries 1, as runTask passes, the
				// first failure gives 1 < 1, which is false, so it throws. With 3 the first two
				// failures sleep and loop, and the third throws.
				retry = (++tryCount < connectTries);
				if (!retry)
				{
					LogManager.logger.getLogMail().severe("Failed to send Agentnotification to Server: " + url);
					throw new LoggedException(ThreadLocalizer.getRestLocalizer().syncMailFailed, e);
				}
				Thread.sleep(reconnectWait);

			} catch (Exception e) {
				// Other exceptions are logged and rethrown wrapped in a LoggedException carrying
				// the localized send-failure message.
				ErrorHandler.handleException(LogManager.logger.getLogMail(),e);
				LogManager.logger.getLogMail().severe("Failed to send Agentnotification to Server: " + url);
				throw new LoggedException(ThreadLocalizer.getRestLocalizer().syncMailFailed, e);
			}
		}


		// result holds 200 whenever the loop ended through the switch without an exception.
		if (result == 200) {
			return true;

		}
		else
		{
			return false;
		}	
	}

	/**
	 * Same flow as sendByHTTPS over plain HTTP: no trust chain or SSL tunnel setting, but the same
	 * proxy setup, URL, status handling and connect retry, and false only when no sync server URL
	 * is configured.
	 */
	private boolean sendByHTTP(NotificationBase n, int connectTries, int reconnectWait) throws Exception  {
		HTTPConnection http;
		int tryCount = 0;
		int result = 0;
		boolean retry;
		String url;
		String urlPath;

		SyncConfig syncConfig = AgentManager.getInstance().getConfigHandler(id).getSyncConfig();
		NetworkConfig networkConfig = AgentManager.getInstance().getConfigHandler(id).getNetworkConfig();

		if (StringUtils.isNullOrEmpty(syncConfig.getSyncServerURL()))
		{
			return false;
		}

		retry = true;

		while (retry) {

			http = new HTTPConnection();

			//Set timeout
			http.setTimeout(syncConfig.getSyncServerTimeout());
			//Set proxy config
			http.setProxyServer(networkConfig.getProxyServer());
			http.setProxyPort(networkConfig.getProxyPort());
			http.setProxyUser(networkConfig.getProxyUser());
			http.setProxyPassword(networkConfig.getProxyPassword());
			http.setProxyUseDefault(networkConfig.isProxyUseDefault());

			url = syncConfig.getSyncServerURL();
			url += ":" + syncConfig.getSyncServerPort();
			urlPath = url + "/sync/pushNotification/";

			try {

				http.sendMail(urlPath ,n, id, syncConfig.getSyncServerLoginName(), syncConfig.getSyncServerLoginPasswd(), syncConfig.getSyncPostSpeedLimit());

				LogManager.logger.getLogMail().info("Waiting for server response.");

				result = http.getResponse();
				//clean up connection
				http.close();

				retry = false;

				switch(result) {
				case 200:
					break;
				case 403: 
					LogManager.logger.getLogMail().severe(String.format(ThreadLocalizer.getRestLocalizer().syncMailError403, url));
					throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncMailError403, url));
				case 406: 
					LogManager.logger.getLogMail().severe(String.format(ThreadLocalizer.getRestLocalizer().syncMailError406, url));
					throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncMailError406, url));
				case 407: 
					LogManager.logger.getLogMail().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError407, url));
					throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError407, url));
				case 408: 
					LogManager.logger.getLogMail().severe(String.format(ThreadLocalizer.getRestLocalizer().syncMailError408, url));
					throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncMailError408, url));
				case 500:
					LogManager.logger.getLogMail().severe(String.format(ThreadLocalizer.getRestLocalizer().syncMailError500, url));
					if(!StringUtils.isNullOrEmpty(http.getHeaderField("ServerErrorMessage"))) {
						LogManager.logger.getLogMail().severe(http.getHeaderField("ServerErrorMessage"));
						throw new LoggedException(http.getHeaderField("ServerErrorMessage"));
					}
					else {
						throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncMailError500, url));
					}

				default:
					LogManager.logger.getLogMail().severe(String.format(ThreadLocalizer.getRestLocalizer().syncErrorDefault, url, result));
					throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncErrorDefault, url, result));
				}
			} catch (ConnectException | SocketTimeoutException e) {
				ErrorHandler.handleException(LogManager.logger.getLogMail(),e);
				// As in sendByHTTPS, connectTries counts all attempts, so 1 means no retry.
				retry = (++tryCount < connectTries);
				if (!retry)
				{
					LogManager.logger.getLogMail().severe("Failed to send Agentnotification to Server: " + url);
					throw new LoggedException(ThreadLocalizer.getRestLocalizer().syncMailFailed, e);
				}
				Thread.sleep(reconnectWait);

			} catch (Exception e) {
				ErrorHandler.handleException(LogManager.logger.getLogMail(),e);
				LogManager.logger.getLogMail().severe("Failed to send Agentnotification to Server: " + url);
				throw new LoggedException(ThreadLocalizer.getRestLocalizer().syncMailFailed, e);
			}
		}


		if (result == 200) {
			return true;

		}
		else
		{
			return false;
		}	
	}
}
