/*
 * Builds the e-mail notification for a contingent clearing. build writes a global CSV or Excel
 * attachment with one row for the system contract and one for each device group whose contract has
 * a global contingent. It writes a second attachment with one row per device that has its own
 * contingent, and renders the same rows as HTML tables into a body document. Counter sums come
 * from the CounterClearing in clearing, so that field must be set before build or setSend runs.
 * setSend then marks that clearing as sent and persists it through the store handler.
 */
package components.agent.notifications;

import components.agent.contacts.RecipientGroup;
import components.agent.device.Contract;
import components.agent.device.CounterClearing;
import components.agent.device.DeviceGroup;
import components.agent.device.NetworkDevice;
import components.agent.device.PrintCounter;
import components.agent.device.list.PrintCounterList;
import components.agent.locale.ThreadLocalizer;
import components.agent.manager.AgentManager;
import components.base.utils.StringUtils;
import components.common.mapper.StoreMapper;
import components.common.notifications.NotificationTypes;
import components.common.templates.FieldRenderer;
import components.common.tplRenderer.HTMLDoc;
import components.common.tplRenderer.HTMLTable;
import components.common.tplRenderer.IORenderer;
import components.common.tplRenderer.RenderType;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@StoreMapper.Entity

public class ContingentClearingNotification extends AgentNotificationBase {
	
	/**
	 * The global and device sections each use one template name for both their attachment renderer
	 * and their HTML body table.
	 */
	private final String csvTemplateGlobal = "ContingentGlobal";
	private final String tableTemplateGlobal = "ContingentGlobal";
	private final String csvTemplateDevice = "ContingentDevice";
	private final String tableTemplateDevice = "ContingentDevice";
	/**
	 * File name prefixes for the two attachments; the getExport methods below add the group name,
	 * the timestamp and the suffix.
	 */
	private final String prefixGlobal = "ContingentClearingGlobal_";
	private final String prefixDevice = "ContingentClearingDevice_";	
	private final String bodyTemplate = "ContingentClearing";

	/**
	 * Clearing whose counters are reported; it starts null and is dereferenced in build and
	 * setSend, so callers assign it first.
	 */
	public CounterClearing clearing = null;
	
	public ContingentClearingNotification(String agentId) {
		super(agentId);
		prefix = "ContingentClearing_"; 
		notificationType = NotificationTypes.contingentClearing.getValue();
		// The attachment format comes from the agent's notification config; the excel type
		// switches attachment suffixes from .csv to .xlsx.
		renderType = RenderType.get(AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig().getContingentRenderer());		
	}

	@Override
	public void build(RecipientGroup group, List<NetworkDevice> groupDevices) throws SQLException, IOException, Exception {
		// Characters other than letters, digits, dot and dash become underscores, so "Sales & Ops"
		// becomes "Sales___Ops" before it is used in template lookups and file names.
		String groupName = group.groupName.replaceAll("[^a-zA-Z0-9.-]", "_");
		HTMLDoc bodyFile = loadDocTemplate(bodyTemplate, groupName);
		FieldRenderer attachmentFile1 = AgentManager.getInstance().getNotificationHandler(agentId).loadRendererTemplate(csvTemplateGlobal, groupName, renderType);
		attachmentFile1.setReportName(getExportName1());
		FieldRenderer attachmentFile2 = AgentManager.getInstance().getNotificationHandler(agentId).loadRendererTemplate(csvTemplateDevice, groupName, renderType);
		attachmentFile2.setReportName(getExportName2());		
		HTMLTable tableFile1 = loadBodyTableTemplate(tableTemplateGlobal, groupName);
		tableFile1.setStringWriter(true);
		HTMLTable tableFile2 = loadBodyTableTemplate(tableTemplateDevice, groupName);
		tableFile2.setStringWriter(true);
		// The attachment paths on disk embed the group name, while the names shown to recipients,
		// set near the end, leave it out.
		String attachmentName1 = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getAttachmentPath() + "/" + getExportFileName1(groupName);
		String attachmentName2 = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getAttachmentPath() + "/" + getExportFileName2(groupName);
		String bodyName = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getNotificationPath() + "/" + getExportName(groupName) + ".html";
		
		//HTML-Table Global
		bodyFile.open(bodyName);
		((IORenderer)attachmentFile1).openOut(attachmentName1);
		tableFile1.setStringWriter(true);
		tableFile1.open("");
		tableFile1.renderTableStart("");
		tableFile1.renderTableHeader();
		attachmentFile1.clearFieldValues();
		tableFile1.clearFieldValues();
		
		// out1 and out2 record whether each section produced at least one row; only then is its
		// file attached and its table inserted into the body.
		boolean out1 = false;
		boolean out2 = false;
		if (AgentManager.getInstance().getDeviceHandler(agentId).getContract().hasContingent() && AgentManager.getInstance().getDeviceHandler(agentId).getContract().isGlobal ) {
			
			Contract contract = AgentManager.getInstance().getDeviceHandler(agentId).getContract();
			// The system-wide row uses the clearing's system counter and a DeviceGroup made just
			// for this row, labelled with the localized all-devices name.
			PrintCounter sum = clearing.systemContingentCounter;
			DeviceGroup deviceGroup = new DeviceGroup(agentId);
			deviceGroup.groupName = ThreadLocalizer.getRestLocalizer().allDevices;
			attachmentFile1.fillFieldValues(contract, "");
			attachmentFile1.fillFieldValues(deviceGroup, "");
			attachmentFile1.fillFieldValues(sum, "contingentSum");
			attachmentFile1.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "customer");

			tableFile1.fillFieldValues(contract, "");
			tableFile1.fillFieldValues(deviceGroup, "");
			tableFile1.fillFieldValues(sum, "contingentSum");
			tableFile1.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "customer");			
			
			((IORenderer)attachmentFile1).renderLine();
			tableFile1.renderTableLine();

			out1 = true;
			
		}
		
		for (DeviceGroup deviceGroup : AgentManager.getInstance().getDeviceHandler(agentId).getDeviceGroups()) {
			
			if (deviceGroup.contract.hasContingent() && deviceGroup.contract.isGlobal ) {
				
				// Values are cleared before each row, so a field this group does not set cannot
				// keep the previous row's value.
				attachmentFile1.clearFieldValues();
				tableFile1.clearFieldValues();
				
				Contract contract = deviceGroup.contract;
				// This group's sum is looked up in the clearing's per-group counters by groupId.
				PrintCounter sum = clearing.groupContingentCounters.get(deviceGroup.groupId);
				attachmentFile1.fillFieldValues(contract, "");
				attachmentFile1.fillFieldValues(deviceGroup, "");
				attachmentFile1.fillFieldValues(sum, "contingentSum");
				attachmentFile1.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "customer");

				tableFile1.fillFieldValues(contract, "");
				tableFile1.fillFieldValues(deviceGroup, "");
				tableFile1.fillFieldValues(sum, "contingentSum");
				tableFile1.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "customer");
				
				((IORenderer)attachmentFile1).renderLine();
				tableFile1.renderTableLine();
				out1 = true;				
			}
		}
		
		((IORenderer)attachmentFile1).closeOut();
		tableFile1.renderTableEnd();
		tableFile1.close();

		//HTML-Table Device
		((IORenderer)attachmentFile2).openOut(attachmentName2);
		tableFile2.setStringWriter(true);
		tableFile2.open("");
		tableFile2.renderTableStart("");
		tableFile2.renderTableHeader();
		attachmentFile2.clearFieldValues();
		tableFile2.clearFieldValues();
		
		// Only devices of this recipient group with a non-null, non-global contingent contract get
		// a row here; global contracts are reported per group above.
		for (NetworkDevice device : groupDevices) {

			Contract contract = device.getContract();
			if (contract != null) {
				if (contract.hasContingent() && (contract.isGlobal == false)) {

					attachmentFile2.clearFieldValues();
					tableFile2.clearFieldValues();
					
					// Per-device sums come from the counters the store recorded under this
					// clearing's id, not from the device's current counters.
					PrintCounterList counters = AgentManager.getInstance().getStoreHandler(agentId).getClearedCounters(device, clearing.clearingId);
					PrintCounter sum = counters.getContingentSum(); 

					attachmentFile2.fillFieldValues(contract, "");
					attachmentFile2.fillFieldValues(device, "");
					attachmentFile2.fillFieldValues(sum, "contingentSum");
					attachmentFile2.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "customer");

					tableFile2.fillFieldValues(contract, "");
					tableFile2.fillFieldValues(device, "");
					tableFile2.fillFieldValues(sum, "contingentSum");
					tableFile2.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "customer");
					
					((IORenderer)attachmentFile2).renderLine();
					tableFile2.renderTableLine();
					out2 = true;
				}
			}		
		}

		((IORenderer)attachmentFile2).closeOut();
		tableFile2.renderTableEnd();
		tableFile2.close();
		
		//HTML-Body
		bodyFile.open(bodyName);
		bodyFile.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "");
		bodyFile.fillFieldValues(group, "");
		
		// The subject is parsed only after the customer and group fields are filled, so the
		// subject template can use them.
		subject = bodyFile.parseTemplate(subjectTpl);

		bodyFile.setHtmlLinefeedsTpl();

		if (out1) {
			attachment1 = attachmentName1;
			// The displayed attachment name has no group name, unlike the path in attachmentName1.
			attachment1Name = getExportFileName1();
			// The rendered global table HTML fills the body field whose source name is
			// contingentGlobal.
			bodyFile.setFieldValueBySourceName("contingentGlobal", tableFile1.getString()); 			
		}
		if (out2) {
			attachment2 = attachmentName2;
			attachment2Name = getExportFileName2();
			bodyFile.setFieldValueBySourceName("contingentDevice", tableFile2.getString()); 
		}		

		bodyFile.render();
				
		bodyFile.close();
		
		// The recipient group id and body path stay on the notification for the later send step.
		recipientGroupId = group.groupId;
		this.bodyFile = bodyName;
	
	}
	
	@Override
	public void setSend(List<NetworkDevice> groupDevices, String id) throws SQLException, IOException, Exception {

		// An id of "1" calls the clearing's own setSend; any other id sets clearingSend and
		// refreshes the timestamp directly. Both paths then persist the clearing.
		if (id.equals("1")) {
			clearing.setSend();
		}
		else {
			clearing.clearingSend = true;
			clearing.updateTimestamp();
		}
		
		AgentManager.getInstance().getStoreHandler(agentId).persistClearing(clearing);
		
	}
	
	public String getExportFileName1() {
		
		// Example: with renderType excel this returns "ContingentClearingGlobal_" followed by the
		// formatted current time and ".xlsx"; any other type gives ".csv".
		String suffix = ".csv";
		if (renderType == RenderType.excel) {
			suffix = ".xlsx";
		}
		// Each call formats a new Date, so names from separate calls can differ if the formatted
		// time changes between them.
		return  prefixGlobal + StringUtils.FormatDateTimeShort(new Date()) + suffix;
		
	}
	
	public String getExportName1() {
		
		return prefixGlobal + StringUtils.FormatDateTimeShort(new Date());
		
	}

	/**
	 * This group variant inserts the group name and an underscore between the prefix and the
	 * timestamp.
	 */
	public String getExportName1(String groupName) {
		
		return prefixGlobal + groupName + "_" + StringUtils.FormatDateTimeShort(new Date());
		
	}
	
	public String getExportFileName1(String groupName) {
		
		String suffix = ".csv";
		if (renderType == RenderType.excel) {
			suffix = ".xlsx";
		}
		// For group "Sales___Ops" this gives "ContingentClearingGlobal_Sales___Ops_" plus the
		// timestamp and suffix; build uses it for the file written to disk.
		return  prefixGlobal + groupName + "_" + StringUtils.FormatDateTimeShort(new Date()) + suffix;
		
	}	
	
	/**
	 * This is the device-section counterpart of getExportFileName1, built on prefixDevice.
	 */
	public String getExportFileName2() {
		
		String suffix = ".csv";
		if (renderType == RenderType.excel) {
			suffix = ".xlsx";
		}
		return  prefixDevice + StringUtils.FormatDateTimeShort(new Date()) + suffix;
		
	}
	
	public String getExportName2() {
		
		return prefixDevice + StringUtils.FormatDateTimeShort(new Date());
		
	}	
	/**
	 * Like getExportName1(String), but with the device prefix.
	 */
	public String getExportName2(String groupName) {
		
		return prefixDevice  + groupName + "_" +  StringUtils.FormatDateTimeShort(new Date());
		
	}	
	public String getExportFileName2(String groupName) {
		
		String suffix = ".csv";
		if (renderType == RenderType.excel) {
			suffix = ".xlsx";
		}
		return  prefixDevice + groupName + "_" + StringUtils.FormatDateTimeShort(new Date()) + suffix;
		
	}	
	
}
