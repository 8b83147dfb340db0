/*
 * Builds the e-mail notification that reports current contingent usage. build writes one
 * attachment with a row for the system contract and for each device group whose contract has a
 * global contingent. A second attachment gets one row per device in the recipient group that has
 * its own contingent, and the same rows are rendered as HTML tables into a body document. Sums
 * come from the notification handler's system and group counters and from each device's current
 * counters, so no clearing object is involved and setSend records nothing.
 */
package components.agent.notifications;

import components.agent.contacts.RecipientGroup;
import components.agent.device.Contract;
import components.agent.device.DeviceGroup;
import components.agent.device.NetworkDevice;
import components.agent.device.PrintCounter;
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

public class ContingentNotification extends AgentNotificationBase {
	
	/**
	 * These template names match those of ContingentClearingNotification, so both notifications
	 * use the same global and device templates; only the prefixes and body template differ.
	 */
	private final String csvTemplateGlobal = "ContingentGlobal";
	private final String tableTemplateGlobal = "ContingentGlobal";
	private final String csvTemplateDevice = "ContingentDevice";
	private final String tableTemplateDevice = "ContingentDevice";
	/**
	 * These attachment file prefixes are combined with the group name, a timestamp and a suffix by
	 * the getExport methods.
	 */
	private final String prefixGlobal = "ContingentGlobal_";
	private final String prefixDevice = "ContingentDevice_";
	
	private final String bodyTemplate = "Contingent";
	
	public ContingentNotification(String agentId) {
		super(agentId);
		prefix = "Contingent_";
		notificationType = NotificationTypes.contingent.getValue();
		// The renderer type is read from the same contingent setting the clearing notification
		// uses, so both produce the same attachment format.
		renderType = RenderType.get(AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig().getContingentRenderer());
	}


	@Override
	public void build(RecipientGroup group, List<NetworkDevice> groupDevices) throws SQLException, IOException, Exception {
		
		// Characters other than letters, digits, dot and dash become underscores, e.g. "Floor
		// 2/North" becomes "Floor_2_North".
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
		
		// The files on disk carry the group name; the names shown to recipients, set later, do
		// not.
		String attachmentName1 = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getAttachmentPath() + "/" + getExportFileName1(groupName);
		String attachmentName2 = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getAttachmentPath() + "/" + getExportFileName2(groupName);
		String bodyName = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getNotificationPath() + "/" +  getExportName(groupName) + ".html";
		
		//HTML-Table Global
		bodyFile.open(bodyName);
		((IORenderer)attachmentFile1).openOut(attachmentName1);
		tableFile1.setStringWriter(true);
		tableFile1.open("");
		tableFile1.renderTableStart("");
		tableFile1.renderTableHeader();
		attachmentFile1.clearFieldValues();
		tableFile1.clearFieldValues();
		
		// These flags mark whether each section produced a row, which decides attaching the file
		// and filling its body table.
		boolean out1 = false;
		boolean out2 = false;
		
		// The system row is written only when the agent's contract has a global contingent; its
		// sum is the notification handler's system counter, under the localized all-devices label.
		if (AgentManager.getInstance().getDeviceHandler(agentId).getContract().hasContingent() 
				&& AgentManager.getInstance().getDeviceHandler(agentId).getContract().isGlobal) {
			
			Contract contract = AgentManager.getInstance().getDeviceHandler(agentId).getContract();
			PrintCounter sum = AgentManager.getInstance().getNotificationHandler(agentId).getSystemContingentCounter();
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
			
			if (deviceGroup.contract.hasContingent() && deviceGroup.contract.isGlobal) {
				// Values are cleared per row so one group's fields cannot carry over into the next
				// row.
				attachmentFile1.clearFieldValues();
				tableFile1.clearFieldValues();

				Contract contract = deviceGroup.contract;
				// This group's sum is looked up by groupId in the notification handler's group
				// counters.
				PrintCounter sum = AgentManager.getInstance().getNotificationHandler(agentId).getGroupContingentCounters().get(deviceGroup.groupId);
				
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
		
		// Only devices with a non-null, non-global contingent contract are listed; global
		// contracts appear in the group rows above.
		for (NetworkDevice device : groupDevices) {
			
			Contract contract = device.getContract();
			if (contract != null) {
				if (contract.hasContingent() && (contract.isGlobal == false)) {
					
					attachmentFile2.clearFieldValues();
					tableFile2.clearFieldValues();

					// The sum comes from the device's current print counters, so it reflects usage
					// at build time.
					PrintCounter sum = device.printDevice.counters.getContingentSum();					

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
		// The subject is parsed after the customer and group fields are filled so the subject
		// template can use them.
		subject = bodyFile.parseTemplate(subjectTpl);
		bodyFile.setHtmlLinefeedsTpl();

		// The attachment display name omits the group name, and the global table HTML fills the
		// contingentGlobal body field.
		if (out1) {
			attachment1 = attachmentName1;
			attachment1Name = getExportFileName1();			
			bodyFile.setFieldValueBySourceName("contingentGlobal", tableFile1.getString()); 
		}
		if (out2) {
			attachment2 = attachmentName2;
			attachment2Name = getExportFileName2();
			bodyFile.setFieldValueBySourceName("contingentDevice", tableFile2.getString()); 
		}		
				
		bodyFile.render();
				
		bodyFile.close();
		
		// The recipient group id and body path are kept on the notification for sending.
		recipientGroupId = group.groupId;
		this.bodyFile = bodyName;
		
	}
	
	/**
	 * This does nothing: no state is marked or persisted when this notification is sent.
	 */
	@Override
	public void setSend(List<NetworkDevice> groupDevices, String id) throws SQLException, IOException, Exception {
		
		
	}	
	
	/**
	 * The suffix is ".xlsx" for the excel render type and ".csv" for any other type.
	 */
	public String getExportFileName1() {
		
		String suffix = ".csv";
		if (renderType == RenderType.excel) {
			suffix = ".xlsx";
		}
		// Each call formats a new Date, so two calls can give different names if the formatted
		// time changes in between.
		return  prefixGlobal + StringUtils.FormatDateTimeShort(new Date()) + suffix;
		
	}
	
	public String getExportName1() {
		
		return prefixGlobal + StringUtils.FormatDateTimeShort(new Date());
		
	}

	/**
	 * For group "Floor_2_North" this yields "ContingentGlobal_Floor_2_North_" followed by the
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
		return  prefixGlobal + groupName + "_" + StringUtils.FormatDateTimeShort(new Date()) + suffix;
		
	}	
	
	/**
	 * This is the device-section counterpart of getExportFileName1, using prefixDevice.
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
	public String getExportName2(String groupName) {
		
		return prefixDevice  + groupName +  "_" +  StringUtils.FormatDateTimeShort(new Date());
		
	}	
	/**
	 * build uses this for the device attachment written to disk.
	 */
	public String getExportFileName2(String groupName) {
		
		String suffix = ".csv";
		if (renderType == RenderType.excel) {
			suffix = ".xlsx";
		}
		return  prefixDevice + groupName +  "_" + StringUtils.FormatDateTimeShort(new Date()) + suffix;
		
	}			

}
