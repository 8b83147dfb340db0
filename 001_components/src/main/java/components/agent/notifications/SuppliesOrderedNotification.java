/*
 * Builds an HTML notification for the first device of a recipient group, listing one toner order
 * per toner that has not yet been notified for the current run. The rows go into a table rendered
 * to a string, which is then embedded in the body; the subject is parsed from that body. setSend
 * afterwards flags the toner orders as notified for a given id. The run field must be set before
 * build.
 */
package components.agent.notifications;

import components.agent.contacts.RecipientGroup;
import components.agent.device.NetworkDevice;
import components.agent.device.OrderRun;
import components.agent.device.Toner;
import components.agent.device.TonerOrder;
import components.agent.manager.AgentManager;
import components.common.contacts.Contact;
import components.common.mapper.StoreMapper;
import components.common.notifications.NotificationTypes;
import components.common.tplRenderer.HTMLDoc;
import components.common.tplRenderer.HTMLTable;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@StoreMapper.Entity
public class SuppliesOrderedNotification extends AgentNotificationBase {

	private final String	tableTemplate		= "SuppliesOrdered";
	private final String	bodyTemplate		= "SuppliesOrdered";

	
	/**
	 * Supplies the orderRunId that build uses to skip toners already notified; it must be assigned
	 * before build.
	 */
	public OrderRun		run;

	
	public SuppliesOrderedNotification(String agentId) {
		super(agentId);
		
		notificationType = NotificationTypes.suppliesOrdered.getValue();
		
		this.prefix = "Ordered_";
	}
	
	
	@Override
	public void build(RecipientGroup group, List<NetworkDevice> groupDevices) throws SQLException, IOException, Exception {
		

		String groupName = group.groupName.replaceAll("[^a-zA-Z0-9.-]", "_");
		HTMLDoc bodyFile = loadDocTemplate(bodyTemplate, groupName);

		HTMLTable tableFile = loadBodyTableTemplate(tableTemplate, groupName);

		// the notification is built for the first device of the group only
		NetworkDevice d = groupDevices.get(0);


		// The body file name is built from the device and the sanitized group name, so each device
		// gets its own file.
		String bodyName = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getNotificationPath() + "/" + getExportName(d, groupName) + ".html";

		tableFile.setStringWriter(true);
		tableFile.open("");
		tableFile.renderTableStart("");
		tableFile.renderTableHeader();


		d.getWriteLock();

		try {

			bodyFile.fillFieldValues(d, null);
			bodyFile.fillFieldValues(d.printDevice, null);

			tableFile.fillFieldValues(d, null);
			tableFile.fillFieldValues(d.printDevice, null);


			for (Toner t : d.printDevice.toners) {

				// Only one order per toner, the one getMaxId returns, becomes a table row; toners
				// without orders are skipped.
				TonerOrder order = t.tonerOrders.getMaxId();

				if (order == null) continue;
				if (t.checkOrderNotified(this.run.orderRunId)) continue;

				tableFile.clearFieldValues("Toner");
				tableFile.fillFieldValues(t, null);
				tableFile.clearFieldValues("TonerOrder");
				tableFile.fillFieldValues(order, null);
				tableFile.setFieldValueBySourceName("tonerColorDesc", t.tonerColorDesc());
				tableFile.setFieldValueBySourceName("tonerColorName", t.tonerColorName());

				tableFile.renderTableLine();

			}

		}
		finally {
			// The body is still rendered if the loop throws, after which the exception propagates;
			// recipientGroupId and bodyFile are set only when build succeeds.
			d.releaseWriteLock();
			
			tableFile.renderTableEnd();
			tableFile.close();
			
			bodyFile.open(bodyName);
			bodyFile.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "");
			bodyFile.fillFieldValues(group, "");
			
			Contact contact = d.getContact();
			
			// The supply location is filled only when the device has a contact.
			if (contact != null) bodyFile.setFieldValueBySourceName("supplyLocation", contact.name2);
			
			bodyFile.setFieldValueBySourceName("orderTable", tableFile.getString());
			this.subject = bodyFile.parseTemplate(this.subjectTpl);

			bodyFile.setHtmlLinefeedsTpl();
			bodyFile.render();
			bodyFile.close();
		}

		this.recipientGroupId = group.groupId;

		this.bodyFile = bodyName;

	}
		
	
	@Override
	public void setSend(List<NetworkDevice> groupDevices, String id) throws SQLException, IOException, Exception {
	
		for (NetworkDevice d : groupDevices) {
			
			d.getWriteLock();
				
			try {
				
				for (Toner t : d.printDevice.toners) {
					if (!t.checkOrderNotified(id)) {

						// Every order of a toner that is not yet notified for this id is marked
						// and persisted, including older orders that were not listed in the table.
						for (TonerOrder order : t.tonerOrders) {
							order.setNotified();
							AgentManager.getInstance().getStoreHandler(agentId).persistTonerOrder(d, order);							
						}						
					}
				}
			}
			finally {
				d.releaseWriteLock();
			}
		}
		
	}

	
}
