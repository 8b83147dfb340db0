/*
 * Builds a manual ticket for one device. buildManualTicket loads an HTML ticket template, four row
 * templates and a renderer for the attachment. It fills the rows from the device's display lines,
 * toners, the ticket recipients of its first manager group and its alerts, and writes one
 * attachment line per alert. It then fills the ticket document with device, counter, ticket,
 * customer and contact data and renders it to an HTML file under the ticket path. Last, it sets
 * subject, body file, attachment and recipient group on the inherited notification fields. The
 * attachment is opened before the loops and closed before the ticket document is opened.
 */
package components.agent.notifications;

import components.agent.contacts.RecipientGroup;
import components.agent.device.DeviceAlert;
import components.agent.device.NetworkDevice;
import components.agent.device.PrintCounter;
import components.agent.device.Toner;
import components.agent.device.enums.CounterTypes;
import components.agent.device.enums.DeviceContractTypes;
import components.agent.device.tickets.ManualTicket;
import components.agent.manager.AgentManager;
import components.base.utils.StringUtils;
import components.common.contacts.Contact;
import components.common.notifications.NotificationTypes;
import components.common.templates.FieldRenderer;
import components.common.tplRenderer.HTMLDoc;
import components.common.tplRenderer.IORenderer;
import components.common.tplRenderer.RenderType;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class Ticket extends AgentNotificationBase {
	
	/**
	 * Template name passed to loadRendererTemplate for the attachment renderer; every ticket uses
	 * the same name.
	 */
	private final String csvTemplate = "Alert";
	
	public Ticket (String agentId) {
		super(agentId);
		prefix = "Alert_";
		notificationType = NotificationTypes.ticket.getValue();
		// The attachment's render type comes from the agent's alerts renderer setting in the
		// notification configuration.
		renderType = RenderType.get(AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig().getAlertsRenderer());
	}

	@Override
	public void build(RecipientGroup group,
			List<NetworkDevice> device) throws SQLException,
						IOException, Exception {
		//not used, tickets are built by buildManualTicket
	}

	public void buildManualTicket(RecipientGroup group,
			ManualTicket manualTicket) throws SQLException,
						IOException, Exception {
		/**
		 * Build a manual ticket for the device of the given ticket
		 */
		NetworkDevice device = AgentManager.getInstance().getDeviceHandler(agentId).getDeviceById(manualTicket.deviceId);
		
		// Only the first manager group of the device feeds the manager rows; a device without
		// manager groups makes get(0) throw before any file is opened.
		RecipientGroup managerGroup = device.getManagerGroups().get(0);

		String groupName = "";
		
		if (group != null) {
			// Each character other than letters, digits, dot and hyphen becomes an underscore, so
			// "Sales Team/1" becomes "Sales_Team_1". Without a group the name stays empty.
			groupName = group.groupName.replaceAll("[^a-zA-Z0-9.-]", "_");
		}
		
		HTMLDoc ticketDoc = loadDocTemplate("Ticket", groupName);
		
		HTMLDoc managerLine = loadTableLineTemplate("ManagerLine", groupName);
		HTMLDoc tonerLine = loadTableLineTemplate("TonerLine", groupName);
		HTMLDoc displayLine = loadTableLineTemplate("DisplayLine", groupName);
		HTMLDoc alertLine = loadTableLineTemplate("AlertLine", groupName);
		
		// The renderer is later cast to IORenderer for openOut, renderLine and closeOut, so the
		// configured render type must yield a renderer of that kind.
		FieldRenderer attachmentFile = AgentManager.getInstance().getNotificationHandler(agentId).loadRendererTemplate(csvTemplate, groupName, renderType);
		attachmentFile.setReportName(getExportName());
		
		String attachmentName = "";
		// Full attachment path in the configured attachment directory, built from the ticket id
		// and the sanitized group name.
		attachmentName = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getAttachmentPath() 
					+ "/" + getExportFileName(manualTicket.ticketId, groupName);

		String docName = "";
		
		// The ticket is written as an HTML file in the ticket directory; the same path later
		// becomes the notification's body file.
		docName = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTicketPath()
				+ "/" + this.getExportName(manualTicket.ticketId, groupName) + ".html";
		
		((IORenderer)attachmentFile).openOut(attachmentName); 
		//fill the message body
		//we use html as metadata container for the email template
		int i = 1;
		
		// Row ids start at 1 in each of the four row loops, which is why i is reset before each
		// one.
		for (String d : device.printDevice.console.displayLines) {
			displayLine.clearFieldValues();
			
			displayLine.setFieldValueBySourceName("id", i);
			displayLine.setFieldValueBySourceName("displayLine", d);
			displayLine.parseTemplate();
			i++;
		}
		
		i = 1;
		for (Toner t : device.printDevice.toners) {
			tonerLine.clearFieldValues();
			// Toner fields, then its maximum level, then its part fields are filled in turn into
			// the same row before it is parsed.
			tonerLine.fillFieldValues(t, null);
			tonerLine.setFieldValueBySourceName("id", i);
			tonerLine.fillFieldValues(t.tonerLevels.getMaxLevel(), null);
			tonerLine.clearFieldValues("SupplyPart"); //reset the part fields before filling them from the toner part
			tonerLine.fillFieldValues(t.getPart(), null);
			tonerLine.setFieldValueBySourceName("tonerColorDesc", t.tonerColorDesc());
			tonerLine.setFieldValueBySourceName("tonerColorName", t.tonerColorName());
			
			tonerLine.parseTemplate();
			i++;
		}
		i = 1;
		for (Contact c : managerGroup.getRecipientsTicket()) {
			managerLine.clearFieldValues();
			managerLine.fillFieldValues(c, null);
			managerLine.setFieldValueBySourceName("id", i);
			managerLine.setFieldValueBySourceName("fqName", c.fqName());
			managerLine.setFieldValueBySourceName("fqName2", c.fqName2());
			managerLine.setFieldValueBySourceName("fqName3", c.fqName3());
			managerLine.parseTemplate();
			i++;
		}
		
		i = 1;
		// Each alert yields both a row for the ticket body and one line in the attachment; a
		// device without alerts gives an attachment with no alert lines.
		for (DeviceAlert a : device.printDevice.alerts) {
			alertLine.clearFieldValues();
			
			alertLine.setFieldValueBySourceName("id", i);
			alertLine.setFieldValueBySourceName("alertCode", a.alertCode);
			alertLine.setFieldValueBySourceName("alertCodeDesc", a.alertCodeDesc());
			alertLine.setFieldValueBySourceName("alertsubUnitDesc", a.getSubUnitDesc());
			alertLine.setFieldValueBySourceName("alertLevelDesc", a.alertLevelDesc());
			alertLine.setFieldValueBySourceName("alertDescription", a.alertDescription);
			
			alertLine.parseTemplate();
			
			//fill the attachment csv, so we do it in the inner loop
			attachmentFile.clearFieldValues();
						
			// The manager's fqName methods are called on it directly below, so the device must
			// have a manager here.
			Contact contact = device.getContact();
			Contact manager = device.getManager();
			
			attachmentFile.fillFieldValues(device, null);
			attachmentFile.fillFieldValues(device.printDevice, null);
			attachmentFile.fillFieldValues(a, null);
			attachmentFile.fillFieldValues(device.getGroup(), null);
			attachmentFile.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "customer");
			attachmentFile.fillFieldValues(contact, "location");
			attachmentFile.fillFieldValues(manager, "manager");
			attachmentFile.setFieldValueBySourceName("manager", "fqName", manager.fqName());
			attachmentFile.setFieldValueBySourceName("manager", "fqName2", manager.fqName2());
			attachmentFile.setFieldValueBySourceName("manager", "fqName3", manager.fqName3());
			attachmentFile.setFieldValueBySourceName("", "contractTypeName", DeviceContractTypes.get(device.contractType).getDisplayValue());
			
			((IORenderer)attachmentFile).renderLine(); //dependent from (unknown) renderer type this might be multiline.
			
			i++;
		}
		
		((IORenderer)attachmentFile).closeOut();
		
		ticketDoc.open(docName);
		ticketDoc.fillFieldValues(device, null);
		ticketDoc.fillFieldValues(device.printDevice, null);

		// Only the highest ReadOut counter of the device is shown, under the counter prefix.
		PrintCounter counter = device.printDevice.counters.getMaxCounter(CounterTypes.ReadOut);
		
		ticketDoc.fillFieldValues(counter, "counter");
		ticketDoc.fillFieldValues(manualTicket, "ticket");
		ticketDoc.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "");
		
		Contact contact = device.getContact();
		String phone = "";
		// A phone number is appended in parentheses to the first address part, so "Main St 1" with
		// phone 0123 becomes "Main St 1 (0123)"; a null or empty phone adds nothing.
		if (!StringUtils.isNullOrEmpty(contact.phone)) {
			phone = " (" + contact.phone + ")";
		}
		ticketDoc.setFieldValueBySourceName("addressPart1", contact.getAddressPart1() + phone);
		ticketDoc.setFieldValueBySourceName("addressPart2", contact.getAddressPart2());
		
		// The row templates were parsed in the loops above; their parsed output fills the display,
		// toners, managers and alerts fields of the ticket.
		ticketDoc.setFieldValueBySourceName("display", displayLine.getParsed());
		ticketDoc.setFieldValueBySourceName("toners", tonerLine.getParsed());
		ticketDoc.setFieldValueBySourceName("managers", managerLine.getParsed());
		ticketDoc.setFieldValueBySourceName("alerts", alertLine.getParsed());
		ticketDoc.setFieldValueBySourceName("", "contractTypeName", DeviceContractTypes.get(device.contractType).getDisplayValue());
		
		// The subject is parsed from subjectTpl with the same field values as the body, before the
		// body itself is parsed.
		subject = ticketDoc.parseTemplate(this.subjectTpl);
		ticketDoc.parseTemplate();
		ticketDoc.setHtmlLinefeeds();
		ticketDoc.renderParsed();
		ticketDoc.close();
		
		// Without a group the recipient group id keeps its inherited value.
		if (group != null) {
			recipientGroupId = group.groupId;
		}
			
		bodyFile = docName;
		attachment1 = attachmentName;
		// attachment1 holds the full stored path, while the shown name comes from
		// getExportFileName without arguments.
		attachment1Name = getExportFileName();
	}

	@Override
	public void setSend(List<NetworkDevice> groupDevices, String id)
			throws SQLException, IOException, Exception {
		
	}

}
