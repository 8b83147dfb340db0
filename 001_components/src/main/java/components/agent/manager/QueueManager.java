/*
 * Holds one shared notification queue for the agent and the helpers that persist, clean up and
 * mail its notifications. initInstance builds the queue once and fills it through the store
 * handler of the agent id in ConfigManager.currentConfig. queueAdd and queueRemove change the
 * queue only while holding its write lock. The other methods use the same store handler to persist
 * or delete stored notifications, delete attachment and body files, and build an SMTP mail whose
 * recipients come from the agent's contact handler, filtered by notification type.
 */
package components.agent.manager;

import components.agent.contacts.Recipient;
import components.agent.contacts.RecipientGroup;
import components.agent.error.AgentErrorHandler;
import components.base.branding.Branding;
import components.base.utils.StringUtils;
import components.common.mail.smtp.SMTPMail;
import components.common.mail.smtp.SMTPMailer;
import components.common.mail.smtp.SMTPProperties;
import components.common.notifications.IQueueManager;
import components.common.notifications.NotificationBase;
import components.common.notifications.NotificationQueue;
import components.common.notifications.NotificationTypes;

import java.io.File;
import java.io.IOException;

public class QueueManager implements IQueueManager {

	/**
	 * Created in the constructor and never reassigned; loadNotificationQueue clears and refills
	 * this same object, so references from getNotificationQueue still point at the live queue
	 * after a reload.
	 */
	private NotificationQueue notificationQueue = null;

	private static IQueueManager instance = null;
	
	/*
	 * private constructor 
	 */
	private QueueManager() {
		notificationQueue = new NotificationQueue();
	}
	
	/**
	 * Creates nothing; returns null until initInstance has run.
	 */
	public static IQueueManager getInstance() {
		return instance;
	}
	
	/*
	 * singleton
	 */
	public static IQueueManager initInstance() throws Exception {
		// Only the first call builds and loads the queue; later calls return the existing instance
		// without reloading.
		if (instance == null) {
			instance = new QueueManager();
			// The instance is assigned before loading, so if loading throws, later initInstance
			// calls return this instance without retrying the load.
			instance.loadNotificationQueue();
		}
		return instance;		
	}
	
	public static IQueueManager reinitInstance() throws Exception {
		// Clearing the reference forces a new manager with a fresh queue loaded from the store;
		// callers still holding the old instance or queue keep the old objects.
		instance = null;
		return initInstance();
	}

	public void queueAdd(NotificationBase notification) throws  InterruptedException {
		// The lock is taken before the try, so the finally releases only a lock that was acquired;
		// an interrupted wait propagates InterruptedException with nothing to release.
		notificationQueue.getWriteLock();
		try {						
			notificationQueue.add(notification);
		}
		finally {
			notificationQueue.releaseWriteLock();
		}
	}

	public void queueRemove(NotificationBase notification) throws InterruptedException {
		notificationQueue.getWriteLock();
		try {						
			notificationQueue.remove(notification);
		}
		finally {
			notificationQueue.releaseWriteLock();
		}
	}

	/**
	 * Returns the live queue object, and takes only this manager's monitor, none of the queue's
	 * locks.
	 */
	public synchronized NotificationQueue getNotificationQueue() {
		return notificationQueue;
	}

	public void loadNotificationQueue() throws Exception {
		// Clearing first means nothing queued before the reload survives it; the store handler
		// then adds the unsent notifications.
		notificationQueue.clear();
		// nacteni neodeslanych mailu
		AgentManager.getInstance().getStoreHandler(ConfigManager.currentConfig.getAgentId()).loadNotificationQueue(notificationQueue);
	}
	
	/*
	 *  persistence notifikace
	 */
	public void saveNotification(NotificationBase notification) throws Exception {
		AgentManager.getInstance().getStoreHandler(ConfigManager.currentConfig.getAgentId()).persistNotification(notification);
	}
	
	/*
	 *  smazat persistentni notifikace
	 */
	public void deleteNotification(NotificationBase notification) throws Exception {
		AgentManager.getInstance().getStoreHandler(ConfigManager.currentConfig.getAgentId()).deleteNotification(notification);
	}

	/*
	 *  smazat predchozi persistentni notifikace
	 */
	public void deletePreviousNotifications(NotificationBase notification) throws Exception {
		AgentManager.getInstance().getStoreHandler(ConfigManager.currentConfig.getAgentId()).deletePreviousNotifications(notification);
	}

	/**
	 * odeslat testovaci mail
	 * @param recipient
	 * @param smtpConfig
	 * @throws Exception
	 */
	public void sendTestMail(String recipient, SMTPProperties smtpConfig) throws Exception {
		SMTPMail mail = new SMTPMail(smtpConfig);
		mail.setSubject(Branding.agentShortName + " test eMail");
		mail.setTo(recipient);
		mail.setBody("Test mail from " + Branding.agentShortName + ".\r\n\r\n Have a nice day.");
			
		SMTPMailer.getInstance(smtpConfig).send(mail);
	}

	/**
	 * Two independent rules: attachments are deleted when keepAttachments is off, and always for
	 * syncData notifications; the body file and earlier stored notifications are deleted only when
	 * keepNotifications is off. Example: keepAttachments on, keepNotifications off, type counter
	 * keeps the attachments, deletes the body file and sets cleaned.
	 */
	public void cleanUp(NotificationBase notification) throws Exception {
		// smaz prilohy a soubor s telem (pokud se nema udrzovat)
		if (!ConfigManager.currentConfig.getNotificationConfig().isKeepAttachments() ||
			notification.notificationType == NotificationTypes.syncData.getValue()) {

			// Empty paths and missing files are skipped, and the result of delete is ignored, so
			// an undeletable file stays without any error.
			if(!StringUtils.isNullOrEmpty(notification.attachment1)) {
				File f = new File(notification.attachment1);
				if (f.exists())
					f.delete();
			}
			
			if(!StringUtils.isNullOrEmpty(notification.attachment2)) {
				File f = new File(notification.attachment2);
				if(f.exists())
					f.delete();
			}
				
			if(!StringUtils.isNullOrEmpty(notification.attachment3)) {
				File f = new File(notification.attachment3);
				if(f.exists())
					f.delete();
			}						
			
			// cleaned is set when either branch runs, even if no file existed.
			notification.cleaned = true;
		}
		
		if (!ConfigManager.currentConfig.getNotificationConfig().isKeepNotifications()) {
			if (!StringUtils.isNullOrEmpty(notification.bodyFile)) {
				File f = new File(notification.bodyFile);
				if(f.exists())
					f.delete();
			}
			
			notification.cleaned = true;
			
			// Runs after the body file is gone, so if this throws the files are already deleted.
			deletePreviousNotifications(notification);		
		}
	}
	
	/**
	 * Unlike cleanUp, ignores the keep settings: deletes all three attachments and the body file,
	 * then removes this notification from the store; it neither sets cleaned nor touches the
	 * in-memory queue.
	 */
	public void clean(NotificationBase notification) throws Exception {		
		if (!StringUtils.isNullOrEmpty(notification.attachment1)) {
			File f = new File(notification.attachment1);
			if (f.exists())
				f.delete();
		}
		
		if (!StringUtils.isNullOrEmpty(notification.attachment2)) {
			File f = new File(notification.attachment2);
			if (f.exists())
				f.delete();
		}
		
		if (!StringUtils.isNullOrEmpty(notification.attachment3)) {
			File f = new File(notification.attachment3);
			if (f.exists())
				f.delete();
		}

		if (!StringUtils.isNullOrEmpty(notification.bodyFile)) {
			File f = new File(notification.bodyFile);
			if (f.exists())
				f.delete();
		}

		deleteNotification(notification);	
	}
	
	/*
	 * vytvori z recipients setu seznam elektro adres
	 */
	public void buildRecipients(NotificationBase notification, String agentId) throws Exception {
		// With a null agentId, or a group that is not found, recipients keeps its previous value.
		if (agentId != null) {		
			RecipientGroup group = AgentManager.getInstance().getContactHandler(agentId).getRecipientGroup(notification.recipientGroupId);
			if (group != null) {
				// Reset before appending so repeated calls do not accumulate. Example: three
				// members, one rejected by validateRecipient and one with an empty mail, leave
				// "mail1," and removeLastChar trims it to "mail1".
				notification.recipients = "";
				for (Recipient c :  group.getRecipients()) {
					if (validateRecipient(c, notification)) {
						if (!StringUtils.isNullOrEmpty(c.mail))
							notification.recipients += c.mail + ",";
					}
				}
				notification.recipients = StringUtils.removeLastChar(notification.recipients, ",");
			}
		}
	}

	public boolean checkRecipientGroup(NotificationBase notification, String agentId) throws Exception {		
		if (agentId != null) {
			// Group id "0" is accepted without a lookup; a null agentId returns false even for
			// "0".
			if (notification.recipientGroupId.equals("0"))
				return true;
			
			RecipientGroup group = AgentManager.getInstance().getContactHandler(agentId).getRecipientGroup(notification.recipientGroupId);
			if (group != null)
				return true;
			else
				return false;
		}

		return false;
	}
	
	/**
	 * vytvori mailovou zpravu z notifikaci
	 * 	 
	 * @return
	 * @throws Exception
	 */
	public SMTPMail getSMTPMail(NotificationBase notification, String agentId) throws Exception {
		// The SMTP settings come from the given agent's config handler, not from currentConfig.
		SMTPMail mail = new SMTPMail(AgentManager.getInstance().getConfigHandler(agentId).getSmtpConfig());
		mail.setSubject(notification.subject);

		// Body rules: body alone, bodyFile contents alone, or both joined by "<br><br>". Example:
		// body "Hi" plus a file holding "Report" gives "Hi<br><br>Report".
		String myBody = "";
        try {
        	if (!StringUtils.isNullOrEmpty(notification.body))
        		myBody += notification.body;
        		
            if (!StringUtils.isNullOrEmpty(notification.body) && !StringUtils.isNullOrEmpty(notification.bodyFile))
            	myBody += "<br><br>" + notification.getBody(notification.bodyFile);
            else {	        
            	if (!StringUtils.isNullOrEmpty(notification.bodyFile))
            		myBody += notification.getBody(notification.bodyFile);
            }	            
                       
        }
        catch (IOException e) {
        	// A read failure is reported and the mail still goes out with whatever text was built
        	// before it, possibly just the body.
        	AgentErrorHandler.handleException(e);
        }

        mail.setBody(myBody);

        // Rewrites notification.recipients in place, so the notification itself changes; if the
        // group is not found, the earlier recipients value is used.
        buildRecipients(notification, agentId);
		mail.setTo(notification.recipients);
		
		if (!StringUtils.isNullOrEmpty(notification.copyRecipients))
			mail.setCc(notification.copyRecipients);
		
		// The sent date is the notification's creation date, not the time of sending.
		mail.setSentDate(notification.createDate);

		// pridej soubory s prilohami
		if (!StringUtils.isNullOrEmpty(notification.attachment1))
			mail.addAttachment(notification.attachment1, notification.getAttachmentDisplayName("attachment1"));

		if (!StringUtils.isNullOrEmpty(notification.attachment2))
			mail.addAttachment(notification.attachment2, notification.getAttachmentDisplayName("attachment2"));

		if (!StringUtils.isNullOrEmpty(notification.attachment3))
			mail.addAttachment(notification.attachment3, notification.getAttachmentDisplayName("attachment3"));
		
		return mail;
	}
		
	/**
	 * zkontroluj, zda se notifikace ma odeslat konkretnimu prijemci
	 * 
	 * @param recipient
	 * @param notification
	 * @return
	 */
	public boolean validateRecipient(Recipient recipient, NotificationBase notification) {
		// Maps the stored type number to the enum; alert, service and ticket share the
		// receiveTickets flag, mibWalk reaches every group member, and unlisted types reach
		// nobody.
		switch (NotificationTypes.get(notification.notificationType)) {
			case alert:
			case service:
			case ticket:
				return recipient.receiveTickets;				
			case suppliesLevel:
				return recipient.receiveSuppliesNotifications;				
			case suppliesChange:
				return recipient.receiveSuppliesChanges;				
			case suppliesOrder:
				return recipient.receiveSuppliesOrders;				
			case suppliesChangeRequest:
				return recipient.receiveSuppliesChangeRequests;				
			case counter:
				return recipient.receiveCounterNotifications;				
			case counterClearing:
				return recipient.receiveCounterClearings;				
			case contingent:
				return recipient.receiveContingentNotifications;				
			case contingentWarning:
				return recipient.receiveContingentWarnings;				
			case mibWalk:
				return true;				
			case suppliesOrdered:
				return recipient.receiveSuppliesOrderNotifications;				
			// syncData goes only to the contacts with id -99 or -98, whatever their flags.
			case syncData:
				// synchronizacni kontakty
				if (recipient.contactId.equals(String.valueOf(-99)) ||
					recipient.contactId.equals(String.valueOf(-98)))
					return true;
				else
					return false;
			case newDeviceNotification:
				return recipient.receiveNewDeviceNotifications;				
			case eventNotification:
				return recipient.receiveEventNotifications;
			default:
				return false;		
		}
	}

}
