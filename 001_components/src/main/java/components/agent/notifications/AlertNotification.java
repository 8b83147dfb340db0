/*
 * Renders an alert notification for one recipient group: an HTML body, plus a CSV or Excel
 * attachment with one row per device alert when no ticket id is set. build fills four table-line
 * templates (display lines, toners, ticket recipients, alerts) and then inserts their parsed
 * output into the body template, all while holding the device's write lock. setSend is the
 * follow-up step: under each device's write lock it marks every alert as reported and persists the
 * alerts and the device.
 */
package components.agent.notifications;

import components.agent.contacts.RecipientGroup;
import components.agent.device.DeviceAlert;
import components.agent.device.NetworkDevice;
import components.agent.device.PrintCounter;
import components.agent.device.Toner;
import components.agent.device.enums.CounterTypes;
import components.agent.device.enums.DeviceContractTypes;
import components.agent.manager.AgentManager;
import components.base.utils.StringUtils;
import components.common.contacts.Contact;
import components.common.mapper.StoreMapper;
import components.common.notifications.NotificationTypes;
import components.common.templates.FieldRenderer;
import components.common.tplRenderer.HTMLDoc;
import components.common.tplRenderer.IORenderer;
import components.common.tplRenderer.RenderType;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@StoreMapper.Entity
public class AlertNotification  extends AgentNotificationBase {
	
	/**
	 * The prefix feeds the export-name helpers, and the renderer chosen in the agent's
	 * notification config decides between ".csv" and ".xlsx" attachments.
	 */
	public AlertNotification(String agentId) {
		super(agentId);
		prefix = "Alert_";
		notificationType = NotificationTypes.alert.getValue();
		renderType = RenderType.get(AgentManager
				.getInstance().getConfigHandler(agentId).getNotificationConfig().getAlertsRenderer());		
	}
	
	/**
	 * Base template names; each is resolved to a group-specific or generic file by the loaders in
	 * AgentNotificationBase.
	 */
	private final String suppliesLine = "TonerLine";
	private final String managerLine = "ManagerLine";
	private final String displayLine = "DisplayLine";
	private final String alertLine = "AlertLine";
	private final String csvTemplate = "Alert";
	private final String bodyTemplate="Alert";
	/**
	 * When set, build writes the body to the ticket path and produces no attachment.
	 */
	public String ticketId;

	@Override
	public void build(RecipientGroup group, List<NetworkDevice> groupDevices) throws SQLException, IOException, Exception {
		
		// Characters other than letters, digits, dots and hyphens become underscores, so "Sales
		// Team/EU" becomes "Sales_Team_EU", safe to embed in template and output file names.
		String groupName = group.groupName.replaceAll("[^a-zA-Z0-9.-]", "_");
		

		HTMLDoc bodyFile = loadDocTemplate(bodyTemplate,  groupName);		
		HTMLDoc suppliesDoc = loadTableLineTemplate(suppliesLine, groupName);
		HTMLDoc managerDoc = loadTableLineTemplate(managerLine, groupName);
		HTMLDoc displayDoc = loadTableLineTemplate(displayLine, groupName);
		HTMLDoc alertsDoc = loadTableLineTemplate(alertLine, groupName);
		FieldRenderer attachmentFile = null;
		String attachmentName="";
		String bodyName="";
		int i;
		
		// Only the first device is rendered, and an empty list throws IndexOutOfBoundsException
		// here.
		NetworkDevice device = groupDevices.get(0);
		
		// The lock is held for the whole rendering so device data stays consistent; the finally
		// block releases it even if a template step throws.
		device.getWriteLock();
		try {
		
			if (StringUtils.isNullOrEmpty(ticketId)) {
				bodyName = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getNotificationPath() + "/" + getExportName(device, groupName) + ".html";			
				attachmentName = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getAttachmentPath() + "/" + getExportFileName(device, groupName);
				attachmentFile = AgentManager
						.getInstance().getNotificationHandler(agentId)
						.loadRendererTemplate(csvTemplate, groupName, renderType);
				// The attachment output is opened before any rows are written and is closed only
				// after the alert loop.
				attachmentFile.setReportName(getExportName());
				((IORenderer)attachmentFile).openOut(attachmentName);
			} else {
				// In ticket mode attachmentFile stays null and attachmentName stays empty, so
				// every attachment step below is skipped.
				bodyName = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTicketPath() + "/" + getExportName(ticketId, groupName) + ".html";
			}
			

			// Each parseTemplate call renders one row; the rows are read back later through
			// getParsed when the body is filled.
			i=1;
			for (String line : device.printDevice.console.displayLines) {
			
				displayDoc.clearFieldValues();
				displayDoc.setFieldValueBySourceName("id", i);
				displayDoc.setFieldValueBySourceName("displayLine", line);
				displayDoc.parseTemplate();
				i++;
			}
			
			// The counter is not reset here, so toner ids continue after the display lines: three
			// display lines make the first toner id 4.
			for (Toner toner : device.printDevice.toners) {
				suppliesDoc.clearFieldValues();
				suppliesDoc.fillFieldValues(toner, null);
				suppliesDoc.fillFieldValues(toner.tonerLevels.getMaxLevel(), null);
				// The SupplyPart fields are cleared again after the toner and max-level fills, so
				// the part's own values are what end up in them.
				suppliesDoc.clearFieldValues("SupplyPart");
				suppliesDoc.fillFieldValues(toner.getPart(), null);
				suppliesDoc.setFieldValueBySourceName("id", i);
				suppliesDoc.setFieldValueBySourceName("tonerColorDesc", toner.tonerColorDesc());
				suppliesDoc.setFieldValueBySourceName("tonerColorName", toner.tonerColorName());
				suppliesDoc.parseTemplate();
				i++;
			}
			

			i=1;
			// Ticket recipients are numbered from 1 and get the three full-name variants as extra
			// fields.
			for (Contact recipient : group.getRecipientsTicket()) {	
				managerDoc.clearFieldValues();
				managerDoc.fillFieldValues(recipient, null);
				managerDoc.setFieldValueBySourceName("id", i);
				managerDoc.setFieldValueBySourceName("fqName", recipient.fqName());
				managerDoc.setFieldValueBySourceName("fqName2", recipient.fqName2() );
				managerDoc.setFieldValueBySourceName("fqName3", recipient.fqName3());
				managerDoc.parseTemplate();
				i++;
			}
			

			i=1;
			// Each alert adds one row to the alert table and, when an attachment is open, one
			// attachment line.
			for (DeviceAlert deviceAlert : device.printDevice.alerts) {
				alertsDoc.clearFieldValues();
				alertsDoc.setFieldValueBySourceName("id", i);
				alertsDoc.setFieldValueBySourceName("alertCode", deviceAlert.alertCode);
				alertsDoc.setFieldValueBySourceName("alertCodeDesc", deviceAlert.alertCodeDesc());
				alertsDoc.setFieldValueBySourceName("alertsubUnitDesc", deviceAlert.getSubUnitDesc());
				alertsDoc.setFieldValueBySourceName("alertLevelDesc", deviceAlert.alertLevelDesc());
				alertsDoc.setFieldValueBySourceName("alertDescription", deviceAlert.alertDescription);
				alertsDoc.parseTemplate();
				
				Contact contact = device.getContact();
				Contact manager = device.getManager();
				
				// Attachment fields come from several sources under the prefixes "customer",
				// "location" and "manager", so same-named fields from different objects stay
				// apart.
				if (attachmentFile != null) {
					attachmentFile.clearFieldValues();
					attachmentFile.fillFieldValues(device, null);
					attachmentFile.fillFieldValues(device.printDevice, null);
					attachmentFile.fillFieldValues(deviceAlert, null);
					attachmentFile.fillFieldValues(device.getGroup(), null);
					attachmentFile.fillFieldValues(AgentManager
							.getInstance().getContactHandler(agentId).getCustomer(), "customer");
					attachmentFile.fillFieldValues(contact, "location");
					attachmentFile.fillFieldValues(manager, "manager");
					attachmentFile.setFieldValueBySourceName("", "contractTypeName", DeviceContractTypes.get(device.contractType).getDisplayValue());
					attachmentFile.setFieldValueBySourceName("manager", "fqName",manager.fqName());
					attachmentFile.setFieldValueBySourceName("manager", "fqName2",manager.fqName2());
					attachmentFile.setFieldValueBySourceName("manager", "fqName3",manager.fqName3());	
					((IORenderer)attachmentFile).renderLine();
				}
				i++;
			}
			
			
			// Filling starts only after every table row is parsed, because the body embeds those
			// parsed tables.
			bodyFile.setHtmlLinefeedsTpl();
			bodyFile.open(bodyName);
			// Only the first alert returned by getFirstNotify supplies the body's alert fields.
			DeviceAlert alert = device.printDevice.alerts.getFirstNotify();
			bodyFile.fillFieldValues(alert, "");
			bodyFile.fillFieldValues(AgentManager
					.getInstance().getContactHandler(agentId).getCustomer(), "");
			bodyFile.fillFieldValues(group, "");
			bodyFile.fillFieldValues(device, null);
			bodyFile.fillFieldValues(device.printDevice, null);
						
			Contact contact = device.getContact();
			String phone = "";
			// A phone number is appended in parentheses, so "Main St 1" with phone "555-0100"
			// becomes "Main St 1 (555-0100)".
			if (!StringUtils.isNullOrEmpty(contact.phone)) {
				phone = " (" + contact.phone + ")";
			}
			bodyFile.setFieldValueBySourceName("addressPart1", contact.getAddressPart1() + phone );
			bodyFile.setFieldValueBySourceName("addressPart2", contact.getAddressPart2());
					
			// Counter fields come from the highest ReadOut counter and go under the "counter"
			// prefix.
			PrintCounter counter = device.printDevice.counters.getMaxCounter(CounterTypes.ReadOut);
			bodyFile.fillFieldValues(counter, "counter");
			bodyFile.setFieldValueBySourceName("display", displayDoc.getParsed());
			bodyFile.setFieldValueBySourceName("toners", suppliesDoc.getParsed());
			bodyFile.setFieldValueBySourceName("managers", managerDoc.getParsed());
			bodyFile.setFieldValueBySourceName("alerts", alertsDoc.getParsed());
			bodyFile.setFieldValueBySourceName("", "contractTypeName", DeviceContractTypes.get(device.contractType).getDisplayValue());
			
			// The subject is parsed against the fully filled body fields, so it can use any of
			// them.
			subject = bodyFile.parseTemplate(subjectTpl);
			// The attachment is closed before the body is rendered, so all attachment lines are
			// written by the time the body file is complete.
			if (attachmentFile != null) {
				((IORenderer)attachmentFile).closeOut();
			}
			bodyFile.render();
			bodyFile.close();
			
		} finally {
			device.releaseWriteLock();
		}
		
		
		
		// These results are stored only after rendering succeeds and the lock is released; an
		// exception above leaves them unset.
		recipientGroupId = group.groupId;
		this.bodyFile = bodyName;
		this.attachment1 = attachmentName;
		this.attachment1Name = getExportFileName();
						
	
	}


	/**
	 * The id argument is ignored. Unlike build, every device in the list is processed, each under
	 * its own write lock.
	 */
	@Override
	public void setSend(List<NetworkDevice> groupDevices, @SuppressWarnings("unused") String id) throws SQLException, IOException, Exception {
	
		
		for (NetworkDevice device: groupDevices) {
			
			device.getWriteLock();
			try {
				// Every alert on the device is marked, not only the one shown in the body.
				for (DeviceAlert deviceAlert : device.printDevice.alerts) {
					deviceAlert.setReported();
				}
				
				// Alerts are persisted before the device timestamp is updated and the device is
				// saved; an exception stops the loop, so later devices stay unmarked.
				AgentManager
					.getInstance().getStoreHandler(agentId).persistAlerts(device, false);
				
				device.updateTimestamp();
				AgentManager
					.getInstance().getStoreHandler(agentId).persistDevice(device);
			} finally {
				// Releasing the lock in finally means a failed persist does not leave the device
				// locked.
				device.releaseWriteLock();
			}
	
		}
	}

}
