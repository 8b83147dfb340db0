/*
 * Builds notification files from XML template definitions stored under the agent's configured
 * template path. Each loader first looks for a group-specific file named "<template>_<group>" and
 * otherwise uses the generic "<template>" file. It then passes the definition through
 * validateRenderTpl, which can upgrade the definition and write it back to disk, and loads the
 * matching HTML or XLSX body the same way. Concrete notifications implement build and setSend on
 * top of these loaders and use the export-name helpers, which rely on the inherited prefix and
 * renderType fields.
 */
package components.agent.notifications;

import components.agent.contacts.RecipientGroup;
import components.agent.device.NetworkDevice;
import components.agent.manager.AgentManager;
import components.base.utils.StringUtils;
import components.common.mapper.StoreMapper;
import components.common.notifications.NotificationBase;
import components.common.templates.FieldRenderer;
import components.common.templates.FieldTypes;
import components.common.templates.RenderField;
import components.common.tplRenderer.HTMLDoc;
import components.common.tplRenderer.HTMLTable;
import components.common.tplRenderer.RenderType;
import components.common.tplRenderer.XLSTemplate;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLStreamException;

@XmlRootElement
@StoreMapper.Entity
public abstract class AgentNotificationBase extends NotificationBase {
	
	
	protected AgentNotificationBase () {
		
	}
	
	public AgentNotificationBase(String agentId) {		
		super(agentId);
		
	}
	
	/**
	 * Implementations render the output for one recipient group from its devices;
	 * AlertNotification reads only the first device of the list, while its setSend walks every
	 * device in it.
	 */
	public abstract void build(RecipientGroup group, List<NetworkDevice> groupDevices) throws SQLException, IOException, Exception;
	public abstract void setSend(List<NetworkDevice> groupDevices, String id) throws SQLException, IOException, Exception;
	
	/**
	 * Loads only the XML table definition, with no HTML body, and returns whatever
	 * HTMLTable.loadDefinition gave after validating it.
	 */
	protected HTMLTable loadBodyTableTemplate(String template,  String groupName) throws XMLStreamException, IOException {
		HTMLTable tplFile=null;
		// Only the group-specific file's existence is checked; for template "Alert" and group
		// "Sales" this means "<path>/bodyTables/Alert_Sales.xml" if present, otherwise
		// "<path>/bodyTables/Alert.xml" is loaded without a check.
		if (new File (AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath()
				+ "/bodyTables/" + template + "_" + groupName + ".xml").isFile()) {
			tplFile = HTMLTable.loadDefinition(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath()
					+ "/bodyTables/" + template + "_" + groupName + ".xml");
		} else {
			tplFile = HTMLTable.loadDefinition(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath()
					+ "/bodyTables/" + template + ".xml");
		}
		if (tplFile != null) {
			// Validation may rewrite the definition file, so a loaded template can change on disk
			// the first time it is read.
			validateRenderTpl(tplFile);
					
		}
		return tplFile;
	}
	

	/**
	 * The XML definition and the HTML body are resolved separately, so a group may have its own
	 * "Alert_Sales.xml" but still use the generic "Alert.html" body, or the reverse.
	 */
	protected HTMLDoc loadDocTemplate(String template,  String groupName) throws XMLStreamException, IOException {
		HTMLDoc tplFile=null;
		if (new File (AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath()
				+ "/" + template + "_" + groupName + ".xml").isFile()) {
			tplFile = HTMLDoc.loadDefinition(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath()
					+ "/" + template + "_" + groupName + ".xml"); 
		} else {
			tplFile = HTMLDoc.loadDefinition(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath()
					+ "/" + template + ".xml");
		}
		
		if (tplFile != null ) {
			validateRenderTpl(tplFile);
			if (new File (AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath()
					+ "/" + template + "_" + groupName + ".html").isFile()) {
				tplFile.loadTemplateBody(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath()
						+ "/" + template + "_" + groupName + ".html");
	
			} else {
				tplFile.loadTemplateBody(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath()
						+ "/" + template + ".html");
			}
			
		}
		// The subject template line is parsed only after the definition and its HTML body are both
		// in place.
		parseSubjectTplLine(tplFile);
		return tplFile;
	}




	/**
	 * Resolves the XML field definition under "xlsLabels", then points it at an Excel workbook
	 * picked with the same group-then-generic fallback.
	 */
	protected XLSTemplate loadLabelTemplate(String template, String groupName) throws IOException, XMLStreamException {
		XLSTemplate tplFile=null;
		if (new File (AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath()
				+ "/xlsLabels/" + template + "_" + groupName + ".xml").isFile()) {
			tplFile = XLSTemplate.loadDefinition(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath()
					+ "/xlsLabels/" + template + "_" + groupName + ".xml");
		} else {
			tplFile = XLSTemplate.loadDefinition(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath()
					+ "/xlsLabels/" + template + ".xml");
		}
		if (tplFile != null) {
			validateRenderTpl(tplFile);
			if (new File (AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath() 
					+ "/xlsLabels/" + template + "_" + groupName + ".xlsx").isFile()) {
				tplFile.setTemplateFile(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath()
						+ "/xlsLabels/" + template + "_" + groupName + ".xlsx");
			} else {
				tplFile.setTemplateFile(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath()
						+ "/xlsLabels/" + template + ".xlsx");
			}
		}
		return tplFile;		
	}
	
	
	/**
	 * Table line templates come from "tableLines" and are meant to be parsed once per row, as
	 * AlertNotification does for display lines, toners, managers and alerts.
	 */
	protected HTMLDoc loadTableLineTemplate(String  template,  String groupName) throws XMLStreamException, IOException {
		HTMLDoc tplFile=null;
		if (new File (AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath() 
				+ "/tableLines/" + template + "_" + groupName + ".xml").isFile()) {
			tplFile = HTMLDoc.loadDefinition(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath()
					+ "/tableLines/" + template + "_" + groupName + ".xml");
		} else {
			tplFile = HTMLDoc.loadDefinition(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath() 
					+ "/tableLines/" + template + ".xml");
		}
		
		if (tplFile != null) {
			validateRenderTpl(tplFile);
			if (new File (AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath() 
					+ "/tableLines/" + template + "_" + groupName + ".html").isFile()) {
				tplFile.loadTemplateBody(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath()
						+ "/tableLines/" + template + "_" + groupName + ".html");
	
			} else {
				tplFile.loadTemplateBody(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath() 
						+ "/tableLines/" + template + ".html");
			}
		}
		return tplFile;
	}
	

	/**
	 * Upgrades any definition whose version is missing or not "1.0". The identifier fields
	 * deviceId, groupId, partId, tonerId and contactId are forced to String type, matched without
	 * regard to case.
	 */
	public void validateRenderTpl(FieldRenderer tpl) throws XMLStreamException, IOException {
		
		//Validate Template Updates with Version History
		
		// Version 1.0 - Template Version with Tagged Types
	
		
		boolean fixit=false;
		String tplVersion = tpl.getTplVersion();
		if (StringUtils.isNullOrEmpty(tplVersion)) {
			fixit=true;
		} else if (!tplVersion.equals("1.0")) {
			fixit=true;
		}	
	
		// A definition already at "1.0" is left untouched, so the rewrite happens at most once per
		// file.
		if (fixit) {
			tpl.setTplVersion("1.0");
			for (RenderField field : tpl.getFieldList() ) { 
				if (field.getSourceField().equalsIgnoreCase("deviceId")) {
					field.setType(FieldTypes.String);
				}
				if (field.getSourceField().equalsIgnoreCase("groupId")) {
					field.setType(FieldTypes.String);
				}
				if (field.getSourceField().equalsIgnoreCase("partId")) {
					field.setType(FieldTypes.String);
				}
				if (field.getSourceField().equalsIgnoreCase("tonerId")) {
					field.setType(FieldTypes.String);
				}
				if (field.getSourceField().equalsIgnoreCase("contactId")) {
					field.setType(FieldTypes.String);
				}
							
			}
			// Saving to the template's own path makes the upgrade permanent for later loads.
			tpl.saveDefinition(tpl.getTplPath());
			
		}
		
	}

	
	
	public String getExportName(NetworkDevice device, String groupName) {
		return  prefix + groupName + "_" + device.ipAddress + "_" + StringUtils.FormatDateTimeShort(new Date()) ;
	}

	/**
	 * Same as the two-argument form, but extraMark is inserted between the IP address and the
	 * timestamp.
	 */
	public String getExportName(NetworkDevice device, String groupName, String extraMark) {
		return  prefix + groupName + "_" + device.ipAddress + "_" + extraMark  + "_" +  StringUtils.FormatDateTimeShort(new Date()) ;
	}


	/**
	 * The suffix follows the inherited renderType: ".xlsx" for the excel renderer and ".csv" for
	 * every other value.
	 */
	public String getExportFileName(NetworkDevice device, String groupName) {
		String suffix = ".csv";
		if (renderType == RenderType.excel) {
			suffix = ".xlsx";
		}
		return prefix + groupName + "_" + device.ipAddress + "_" + StringUtils.FormatDateTimeShort(new Date())  + suffix ;
	}

	
	/**
	 * Same naming rule, but an arbitrary id takes the place of the device IP address.
	 */
	public String getExportFileName(String id, String groupName) {
		String suffix = ".csv";
		if (renderType == RenderType.excel) {
			suffix = ".xlsx";
		}
		return prefix + groupName + "_" + id + "_" + StringUtils.FormatDateTimeShort(new Date())  + suffix ;
	}
	

}
