/*
 * Builds counter-clearing notifications for a recipient group. Each group device that has a print
 * device becomes one row in an attachment renderer and one row in an HTML table. The finished
 * table is embedded into an HTML body, and the body path, attachment path and subject are stored
 * on the notification. Row values come from the device, its print device, its group, the customer,
 * the location contact, the manager and the period start, end and sum counters. When extended
 * counters are enabled, one column per configured extended counter name is inserted at placeholder
 * fields before any row is rendered. setSend marks and persists the clearing, and buildCsvExport
 * writes only the attachment rows to a caller's stream.
 */
package components.agent.notifications;

import components.agent.contacts.RecipientGroup;
import components.agent.device.CounterClearing;
import components.agent.device.NetworkDevice;
import components.agent.device.PrintCounter;
import components.agent.device.TCounter;
import components.agent.device.enums.CounterTypes;
import components.agent.device.list.PrintCounterList;
import components.agent.device.list.TCounterList;
import components.agent.manager.AgentManager;
import components.base.utils.StringUtils;
import components.common.contacts.Contact;
import components.common.mapper.StoreMapper;
import components.common.notifications.NotificationTypes;
import components.common.templates.FieldRenderer;
import components.common.templates.FieldTypes;
import components.common.templates.RenderField;
import components.common.tplRenderer.HTMLDoc;
import components.common.tplRenderer.HTMLTable;
import components.common.tplRenderer.IORenderer;
import components.common.tplRenderer.RenderType;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Marked for the store mapper and as a JAXB root element, so instances can be persisted and
 * marshalled as XML.
 */
@StoreMapper.Entity
@XmlRootElement
public class CounterClearingNotification extends AgentNotificationBase {		
	private final String bodyTemplate = "Clearing";
	/**
	 * Not final: build and buildCsvExport may replace it with the color-level template name, and
	 * the replacement stays for later calls on the same instance.
	 */
	private String csvTemplate = "Clearing";
	private String tableTemplate = "Clearing";
	private final String csvTemplateLevel = "ClearingColorLevel";
	private final String tableTemplateLevel = "ClearingColorLevel";	
	/**
	 * Must be set before build or setSend is called, because both read clearing and its clearingId
	 * without a null check.
	 */
	public CounterClearing clearing = null;
	
	/**
	 * The render type is read from the agent's notification config once, here, so later config
	 * changes do not affect an existing instance.
	 */
	public CounterClearingNotification(String agentId) {
		super(agentId);
		this.prefix = "Clearings_";
		this.notificationType = NotificationTypes.counterClearing.getValue();
		this.renderType = RenderType.get(AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig().getClearingRenderer());
	}
 
	/**
	 * Reads the device handler's extended-counter flag at the start of each call, so all rows of
	 * one build share the same column layout.
	 */
	@Override                    
	public void build(RecipientGroup group, List<NetworkDevice> groupDevices) throws SQLException, IOException, Exception {
		boolean appendExtendedCounters = AgentManager.getInstance().getDeviceHandler(agentId).extendedCounterEnabled;
		if (AgentManager.getInstance().getDeviceHandler(agentId).colorLevelCounterEnabled) {			
			this.csvTemplate = csvTemplateLevel;
			this.tableTemplate = tableTemplateLevel;
		}
		// Any character other than letters, digits, dot and hyphen becomes an underscore, so
		// "Sales/EU 2" turns into "Sales_EU_2" before it is used in template and file names.
		String groupName = group.groupName.replaceAll("[^a-zA-Z0-9.-]","_");						
		HTMLDoc bodyFile = loadDocTemplate(bodyTemplate, groupName);						
		FieldRenderer attachmentFile = AgentManager.getInstance().getNotificationHandler(agentId).loadRendererTemplate(csvTemplate, groupName, renderType);
		attachmentFile.setReportName(getExportName());
		HTMLTable tableFile = loadBodyTableTemplate(tableTemplate, groupName);
		String attachmentName = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getAttachmentPath() + "/" + getExportFileName(groupName);
		String bodyName = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getNotificationPath() + "/" + getExportName(groupName) + ".html"; 		
		if (appendExtendedCounters) {
			// The columns are inserted into both renderers before the table header is rendered and
			// before the attachment is opened.
			appendExtendedCounters(attachmentFile, AgentManager.getInstance().getDeviceHandler(agentId).tCounterNames);
			appendExtendedCounters(tableFile, AgentManager.getInstance().getDeviceHandler(agentId).tCounterNames);
		}
		// The table is rendered into memory rather than to a file, and its text is later read with
		// getString and placed into the body.
		tableFile.setStringWriter(true);
		tableFile.open("");
		tableFile.renderTableStart("");
		tableFile.renderTableHeader();
		((IORenderer)attachmentFile).openOut(attachmentName);
		// Counts the devices that reached the row-filling step; devices without a print device are
		// skipped and not counted.
		lines = 0;
		for(NetworkDevice d: groupDevices) {
			if (d.printDevice == null) continue;
			try {
				lines++;
				// Values are cleared for every row, so a counter type missing for this device
				// leaves its columns cleared instead of carrying over the previous device's
				// values.
				attachmentFile.clearFieldValues();				
				tableFile.clearFieldValues();				
				// The device's write lock is held while values are copied from the device, its
				// contact, its manager and its counters.
				d.getWriteLock();
				Contact contact = d.getContact();
				Contact manager = d.getManager();
				attachmentFile.fillFieldValues(d, null);
				attachmentFile.fillFieldValues(d.printDevice, null);
				attachmentFile.fillFieldValues(d.getGroup(), null);
				attachmentFile.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "customer");
				attachmentFile.fillFieldValues(contact, "location");
				attachmentFile.fillFieldValues(manager, "manager");
				// The manager's three fully qualified name variants are set explicitly under the
				// "manager" source, in addition to the fields filled from the manager object.
				attachmentFile.setFieldValueBySourceName("manager", "fqName", manager.fqName());
				attachmentFile.setFieldValueBySourceName("manager", "fqName2", manager.fqName2());
				attachmentFile.setFieldValueBySourceName("manager", "fqName3", manager.fqName3());
				tableFile.fillFieldValues(d, null);
				tableFile.fillFieldValues(d.printDevice, null);
				tableFile.fillFieldValues(d.getGroup(), null);
				tableFile.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "customer");
				tableFile.fillFieldValues(contact, "location");
				tableFile.fillFieldValues(manager, "manager");
				tableFile.setFieldValueBySourceName("manager", "fqName", manager.fqName());
				tableFile.setFieldValueBySourceName("manager", "fqName2", manager.fqName2());
				tableFile.setFieldValueBySourceName("manager", "fqName3", manager.fqName3());
				// Counters come from the store for this clearing's id, not from the device's live
				// counter list as in buildCsvExport.
				PrintCounterList counters = AgentManager.getInstance().getStoreHandler(agentId).getClearedCounters(d, clearing.clearingId); 
				PrintCounter startCount = counters.getMaxCounter(CounterTypes.PeriodStart);
				if (startCount != null) {
					attachmentFile.fillFieldValues(startCount, "counterStart");			
					tableFile.fillFieldValues(startCount, "counterStart");			
					// Extended values are written only when extended counters are enabled and this
					// counter has a tCounter; otherwise those columns stay cleared.
					if (appendExtendedCounters & (startCount.tCounter != null)) {
						for (TCounter counter : AgentManager.getInstance().getDeviceHandler(agentId).tCounterNames) {
							// Writes under source "counterStart" with the counter's name, which
							// matches the fields that appendExtendedCounters inserted.
							attachmentFile.setFieldValueBySourceName("counterStart", counter.counterName, counter.getRowValue(startCount.tCounter));
							tableFile.setFieldValueBySourceName("counterStart", counter.counterName, counter.getRowValue(startCount.tCounter));
						}
					}
				}
				PrintCounter endCount = counters.getMaxCounter(CounterTypes.PeriodEnd);
				if (endCount != null) {
					attachmentFile.fillFieldValues(endCount, "counterEnd");			
					tableFile.fillFieldValues(endCount, "counterEnd");
					if (appendExtendedCounters & (endCount.tCounter != null)) {
						for (TCounter counter : AgentManager.getInstance().getDeviceHandler(agentId).tCounterNames) {
							attachmentFile.setFieldValueBySourceName("counterEnd", counter.counterName, counter.getRowValue(endCount.tCounter));
							tableFile.setFieldValueBySourceName("counterEnd", counter.counterName, counter.getRowValue(endCount.tCounter));
						}
					}
				}
				PrintCounter sumCount = counters.getMaxCounter(CounterTypes.PeriodSum);
				if (sumCount != null) {
					attachmentFile.fillFieldValues(sumCount, "counterSum");
					tableFile.fillFieldValues(sumCount, "counterSum");
					if (appendExtendedCounters & (sumCount.tCounter != null)) {
						for (TCounter counter : AgentManager.getInstance().getDeviceHandler(agentId).tCounterNames) {
							attachmentFile.setFieldValueBySourceName("counterSum", counter.counterName, counter.getRowValue(sumCount.tCounter));
							tableFile.setFieldValueBySourceName("counterSum", counter.counterName, counter.getRowValue(sumCount.tCounter));
						}
					}					
				}
			} finally {
				// The write lock is released before each line is rendered, so rendering reads values
				// already copied out of the device.
				d.releaseWriteLock();
				((IORenderer)attachmentFile).renderLine();
				tableFile.renderTableLine();
			}
		}
		((IORenderer)attachmentFile).closeOut();
		// The table is ended and closed before getString is read into the body below.
		tableFile.renderTableEnd();
		tableFile.close();

		// render body file
		bodyFile.open(bodyName);
		bodyFile.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "");
		bodyFile.fillFieldValues(group, "");
		bodyFile.setFieldValueBySourceName("counterTable", tableFile.getString());
		// The subject is produced by the body document from the inherited subject template, after
		// the customer and group fields have been filled.
		subject = bodyFile.parseTemplate(subjectTpl);
		bodyFile.setHtmlLinefeedsTpl();
		bodyFile.render();
		bodyFile.close();
		// set some fields
		recipientGroupId = group.groupId;
		this.bodyFile = bodyName;
		this.attachment1 = attachmentName;
		// The attachment's display name uses the current time, while the file on disk is named
		// from the group.
		this.attachment1Name = prefix + StringUtils.FormatDateTimeShort(new Date()) + ".csv";	
	}	
	
	/**
	 * For each placeholder (tCountersStart, tCountersEnd, tCountersSum), adds one Long field per
	 * extended counter, starting at the placeholder's index and moving up one index per name. For
	 * example, with the placeholder at index 5 and names A and B, A is added at 5 and B at 6. The
	 * new fields use the counter name under sources counterStart, counterEnd and counterSum.
	 */
	private void appendExtendedCounters(FieldRenderer renderer, TCounterList tCounters) {
		RenderField tcounters = renderer.getFieldBySourceName("tCountersStart");
		int idx = renderer.getFieldIndex(tcounters);		
		// Fields are added only when the placeholder's index is above zero.
		if (idx > 0) {
			for (TCounter tCounter : tCounters) {
				renderer.addField(idx, tCounter.counterName, tCounter.counterName, "counterStart", FieldTypes.Long, "");
				idx++;
			}
		}
		tcounters = renderer.getFieldBySourceName("tCountersEnd");
		idx = renderer.getFieldIndex(tcounters);
		if (idx > 0) {
			for (TCounter tCounter : tCounters) {
				renderer.addField(idx, tCounter.counterName, tCounter.counterName, "counterEnd", FieldTypes.Long, "");
				idx++;
			}
		}
		tcounters = renderer.getFieldBySourceName("tCountersSum");
		idx = renderer.getFieldIndex(tcounters);
		if (idx > 0) {
			for (TCounter tCounter : tCounters) {
				renderer.addField(idx, tCounter.counterName, tCounter.counterName, "counterSum", FieldTypes.Long, "");
				idx++;
			}
		}		
	}

	/**
	 * With id "1" the clearing's own setSend is used. Any other id sets clearingSend directly and
	 * refreshes the timestamp. In both cases the clearing is then persisted.
	 */
	@Override
	public void setSend(List<NetworkDevice> groupDevices, String id) throws SQLException, IOException, Exception {
		if (id.equals("1")) clearing.setSend(); else { 
			clearing.clearingSend = true; clearing.updateTimestamp();
		}
		AgentManager.getInstance().getStoreHandler(agentId).persistClearing(clearing);
	}
	
	/**
	 * Writes only the attachment rows, with no group-specific template name and no HTML table or
	 * body, to the given stream.
	 */
	public void buildCsvExport(List<NetworkDevice> groupDevices, OutputStream stream) throws SQLException, IOException, Exception {
		boolean appendExtendedCounters = AgentManager.getInstance().getDeviceHandler(agentId).extendedCounterEnabled;
		if (AgentManager.getInstance().getDeviceHandler(agentId).colorLevelCounterEnabled) {			
			this.csvTemplate = csvTemplateLevel;
			this.tableTemplate = tableTemplateLevel;
		}
		// Passes an empty group name, so the template is loaded without a group-specific name.
		FieldRenderer attachmentFile = AgentManager.getInstance().getNotificationHandler(agentId).loadRendererTemplate(csvTemplate, "", renderType);
		if (appendExtendedCounters) {
			appendExtendedCounters(attachmentFile, AgentManager.getInstance().getDeviceHandler(agentId).tCounterNames);
		}
		attachmentFile.setReportName(getExportName());
		((IORenderer)attachmentFile).openOut(stream);
		lines = 0;
		for(NetworkDevice d: groupDevices) {
			if (d.printDevice == null) continue;
			try {
				lines++;
				attachmentFile.clearFieldValues();				
				d.getWriteLock();
				Contact contact = d.getContact();
				Contact manager = d.getManager();
				attachmentFile.fillFieldValues(d, null);
				attachmentFile.fillFieldValues(d.printDevice, null);
				attachmentFile.fillFieldValues(d.getGroup(), null);
				attachmentFile.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "customer");
				attachmentFile.fillFieldValues(contact, "location");
				attachmentFile.fillFieldValues(manager, "manager");
				attachmentFile.setFieldValueBySourceName("manager", "fqName", manager.fqName());
				attachmentFile.setFieldValueBySourceName("manager", "fqName2", manager.fqName2());
				attachmentFile.setFieldValueBySourceName("manager", "fqName3", manager.fqName3());
				// Reads the device's live counter list instead of stored clearing counters.
				PrintCounter startCount = d.printDevice.counters.getMaxCounter(CounterTypes.PeriodStart);
				if (startCount != null) {
					attachmentFile.fillFieldValues(startCount, "counterStart");
					if (appendExtendedCounters) {
						for (TCounter counter : AgentManager.getInstance().getDeviceHandler(agentId).tCounterNames) {
							// When extended counters are enabled but this counter has no tCounter,
							// every extended column for it receives -99999 rather than staying
							// cleared.
							if (startCount.tCounter != null)
								attachmentFile.setFieldValueBySourceName("counterStart", counter.counterName, counter.getRowValue(startCount.tCounter));
							else
								attachmentFile.setFieldValueBySourceName("counterStart", counter.counterName, -99999);
						}
					}	
				}
				PrintCounter endCount = d.printDevice.counters.getMaxCounter(CounterTypes.PeriodEnd);
				if (endCount != null) {
					attachmentFile.fillFieldValues(endCount, "counterEnd");
					if (appendExtendedCounters) {
						for (TCounter counter : AgentManager.getInstance().getDeviceHandler(agentId).tCounterNames) {
							if (endCount.tCounter != null)
								attachmentFile.setFieldValueBySourceName("counterEnd", counter.counterName, counter.getRowValue(endCount.tCounter));
							else
								attachmentFile.setFieldValueBySourceName("counterEnd", counter.counterName, -99999);
						}
					}	
				}
				PrintCounter sumCount = d.printDevice.counters.getMaxCounter(CounterTypes.PeriodSum);
				if (sumCount != null) {
					attachmentFile.fillFieldValues(sumCount, "counterSum");
					if (appendExtendedCounters) {
						for (TCounter counter : AgentManager.getInstance().getDeviceHandler(agentId).tCounterNames) {
							if (sumCount.tCounter != null)
								attachmentFile.setFieldValueBySourceName("counterSum", counter.counterName, counter.getRowValue(sumCount.tCounter));
							else
								attachmentFile.setFieldValueBySourceName("counterSum", counter.counterName, -99999);
						}
					}						
				}
			} catch (Exception ex) {
				throw ex;
			} finally {
				// The lock is released and the row rendered even when filling failed, after which
				// the exception propagates.
				d.releaseWriteLock();
				((IORenderer)attachmentFile).renderLine();
			}
		}
		((IORenderer)attachmentFile).closeOut();		
	}
	
}
