/*
 * Produces the periodic counter report for one recipient group. For each device it writes one row
 * to a CSV-style attachment file and one row to an HTML table held in memory. The finished table
 * is then placed in the body template's "counterTable" field, and the body is written as an HTML
 * file. When extended counters are enabled, extra columns are inserted into both layouts before
 * any row is rendered, and each row fills them from the device's highest ReadOut counter.
 * buildCsvExport writes the same attachment rows to a caller-supplied stream instead of a file,
 * with no table or body.
 */
package components.agent.notifications;

import components.agent.contacts.RecipientGroup;
import components.agent.device.NetworkDevice;
import components.agent.device.PrintCounter;
import components.agent.device.TCounter;
import components.agent.device.enums.CounterTypes;
import components.agent.device.enums.DeviceContractTypes;
import components.agent.device.list.TCounterList;
import components.agent.manager.AgentManager;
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
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@StoreMapper.Entity
public class CounterNotification extends AgentNotificationBase {


    /**
     * Template names are switched in place to the color-level variants when that option is on, so
     * once switched they stay switched for later calls on the same instance.
     */
    private String bodyTemplate = "Counter";
    private String csvTemplate = "Counter";
    private String tableTemplate = "Counter";

    /**
     * Color-level variants of the CSV and table templates; build and buildCsvExport copy them into
     * csvTemplate and tableTemplate when the device handler's colorLevelCounterEnabled flag is
     * set.
     */
    private final String csvTemplateLevel = "CounterColorLevel";
    private final String tableTemplateLevel = "CounterColorLevel";

    /**
     * The renderer type comes from the agent's notification config at construction time, so later
     * config changes do not affect an existing instance.
     */
    public CounterNotification(String agentId) {
        super(agentId);
        this.prefix = "Counters_";
        this.notificationType = NotificationTypes.counter.getValue();
        this.renderType = RenderType.get(AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig().getCounterRenderer());
    }

    /**
     * Order matters here: columns must be added before the table header and attachment are opened,
     * and the table must be closed before its string is put into the body. The subject is parsed
     * only after the customer and group fields are filled.
     */
    @Override
    public void build(RecipientGroup group, List<NetworkDevice> groupDevices) throws SQLException, IOException, Exception {

        // This flag is read once, so column insertion and per-row value filling always agree
        // within one build.
        boolean appendExtendedCounters = AgentManager.getInstance().getDeviceHandler(agentId).extendedCounterEnabled;
        if (AgentManager.getInstance().getDeviceHandler(agentId).colorLevelCounterEnabled) {
            csvTemplate = csvTemplateLevel;
            tableTemplate = tableTemplateLevel;
        }

        // Makes the group name usable in file names: every character other than letters, digits,
        // dot and hyphen becomes an underscore, so "Sales Team/EU" becomes "Sales_Team_EU".
        String groupName = group.groupName.replaceAll("[^a-zA-Z0-9.-]", "_");


        HTMLDoc bodyFile = loadDocTemplate(bodyTemplate, groupName);

        // Both templates are loaded per group, so a group can have its own layout.
        FieldRenderer attachmentFile = AgentManager.getInstance().getNotificationHandler(agentId).loadRendererTemplate(csvTemplate, groupName, renderType);
        attachmentFile.setReportName(getExportName());

        HTMLTable tableFile = loadBodyTableTemplate(tableTemplate, groupName);


        // The attachment and body go to separate configured directories. The file name of each
        // includes the sanitized group name.
        String attachmentName = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getAttachmentPath() + "/" + getExportFileName(groupName);
        String bodyName = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getNotificationPath() + "/" + getExportName(groupName) + ".html";


        // Both renderers get the same inserted columns, so the CSV and HTML rows carry the same
        // extended counter set.
        if (appendExtendedCounters) {
            appendExtendedCounters(attachmentFile, AgentManager.getInstance().getDeviceHandler(agentId).tCounterNames);
            appendExtendedCounters(tableFile, AgentManager.getInstance().getDeviceHandler(agentId).tCounterNames);
        }

        // The table is rendered into a string rather than a file; open receives an empty name for
        // that reason.
        tableFile.setStringWriter(true);

        tableFile.open("");
        tableFile.renderTableStart("");
        tableFile.renderTableHeader();

        ((IORenderer) attachmentFile).openOut(attachmentName);

        // Counts the devices processed. The count is incremented before the work on each device,
        // so a device whose filling throws is still counted.
        lines = 0;
        for (NetworkDevice d: groupDevices) {
            try {
                lines++;
                attachmentFile.clearFieldValues();
                tableFile.clearFieldValues();
                // Both renderers are read under the device's write lock; the finally block
                // releases it and renders the row even if filling throws, after which the
                // exception ends the loop.
                d.getWriteLock();
                Contact contact = d.getContact();
                Contact manager = d.getManager();

                // The second argument groups the target fields by source; for example, contact and
                // manager both provide Contact data but fill separately prefixed fields,
                // "location" and "manager".
                attachmentFile.fillFieldValues(d, null);
                attachmentFile.fillFieldValues(d.printDevice, null);
                // Derived fields not present on any bean are set directly; for example,
                // manufacturer "Acme" and model "X200" give "Acme X200".
                attachmentFile.setFieldValueBySourceName("", "manufacturerModel", d.manufacturer + " " + d.model);
                attachmentFile.setFieldValueBySourceName("", "contractTypeName", DeviceContractTypes.get(d.contractType).getDisplayValue());
                    attachmentFile.fillFieldValues(d.getGroup(), null);
                attachmentFile.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "customer");
                attachmentFile.fillFieldValues(contact, "location");
                attachmentFile.fillFieldValues(manager, "manager");
                    attachmentFile.setFieldValueBySourceName("manager", "fqName", manager.fqName());
                    attachmentFile.setFieldValueBySourceName("manager", "fqName2", manager.fqName2());
                    attachmentFile.setFieldValueBySourceName("manager", "fqName3", manager.fqName3());

                tableFile.fillFieldValues(d, null);
                tableFile.fillFieldValues(d.printDevice, null);
                tableFile.setFieldValueBySourceName("", "manufacturerModel", d.manufacturer + " " + d.model);
                tableFile.setFieldValueBySourceName("", "contractTypeName", DeviceContractTypes.get(d.contractType).getDisplayValue());
                tableFile.fillFieldValues(d.getGroup(), null);
                tableFile.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "customer");
                tableFile.fillFieldValues(contact, "location");
                tableFile.fillFieldValues(manager, "manager");
                tableFile.setFieldValueBySourceName("manager", "fqName", manager.fqName());
                tableFile.setFieldValueBySourceName("manager", "fqName2", manager.fqName2());
                tableFile.setFieldValueBySourceName("manager", "fqName3", manager.fqName3());


                // Counter fields come from the highest ReadOut counter. If there is none, the
                // counter and extended columns stay empty from clearFieldValues.
                PrintCounter clickCount = d.printDevice.counters.getMaxCounter(CounterTypes.ReadOut);
                if (clickCount != null) {
                    attachmentFile.fillFieldValues(clickCount, "counter");
                    tableFile.fillFieldValues(clickCount, "counter");
                    // Iterates the same name list that created the columns, so each inserted
                    // column gets exactly one value per row.
                    if (appendExtendedCounters) {
                        for (TCounter counter: AgentManager.getInstance().getDeviceHandler(agentId).tCounterNames) {
                            if (clickCount.tCounter != null) {
                                attachmentFile.setFieldValueBySourceName(counter.counterName, counter.getRowValue(clickCount.tCounter));
                                tableFile.setFieldValueBySourceName(counter.counterName, counter.getRowValue(clickCount.tCounter));
                            } else {
                                // When the max counter carries no tCounter data, every extended
                                // column gets this fixed value instead of a row value.
                                attachmentFile.setFieldValueBySourceName(counter.counterName, -99999);
                                tableFile.setFieldValueBySourceName(counter.counterName, -99999);
                            }
                        }
                    }
                }
            } finally {
                // The row is rendered in finally, so a device whose filling failed still produces
                // a line with whatever fields were set before the failure.
                d.releaseWriteLock();
                ((IORenderer) attachmentFile).renderLine();
                tableFile.renderTableLine();

            }
        }

        ((IORenderer) attachmentFile).closeOut();

        // The table must be ended and closed here, before getString below reads the complete HTML.
        tableFile.renderTableEnd();
        tableFile.close();

        bodyFile.open(bodyName);
        bodyFile.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "");
        bodyFile.fillFieldValues(group, "");
        // Embeds the finished device table into the body under the "counterTable" source name.
        bodyFile.setFieldValueBySourceName("counterTable", tableFile.getString());
        subject = bodyFile.parseTemplate(subjectTpl);
        bodyFile.setHtmlLinefeedsTpl();
        bodyFile.render();
        bodyFile.close();


        // These fields are the build's output; the sender uses the body path and attachment path
        // stored here.
        this.recipientGroupId = group.groupId;
        this.bodyFile = bodyName;
        this.attachment1 = attachmentName;
        // The displayed attachment name is built without the group name, while the stored path
        // includes it.
        this.attachment1Name = getExportFileName();

    }

    /**
     * Inserts one Long column per extended counter at successive positions starting at the index
     * of the "tCounters" field. If that field sits at index 5 and the names are A and B, A goes to
     * 5 and B to 6, keeping list order. Nothing is inserted unless the index is greater than zero.
     */
    private void appendExtendedCounters(FieldRenderer renderer, TCounterList tCounters) {
        RenderField tcounters = renderer.getFieldBySourceName("tCounters");
        int idx = renderer.getFieldIndex(tcounters);
        if (idx > 0) {
            for (TCounter tCounter: tCounters) {
                    renderer.addField(idx, tCounter.counterName, tCounter.counterName, "", FieldTypes.Long, "");
                    idx++;
            }
        }
    }

    /**
     * Counter reports have no per-send state to update.
     */
    @Override
    public void setSend(List<NetworkDevice> groupDevices, String id) throws SQLException, IOException, Exception {

    }

    /**
     * Writes the same rows as the attachment in build, using the csv template loaded with an empty
     * group name, to the given stream. It sets none of the recipient, body or attachment fields.
     */
    public void buildCsvExport(List<NetworkDevice> groupDevices, OutputStream stream) throws SQLException, IOException, Exception {
        boolean appendExtendedCounters = AgentManager.getInstance().getDeviceHandler(agentId).extendedCounterEnabled;
        if (AgentManager.getInstance().getDeviceHandler(agentId).colorLevelCounterEnabled) {
            csvTemplate = csvTemplateLevel;
            tableTemplate = tableTemplateLevel;
        }

        FieldRenderer attachmentFile = AgentManager.getInstance().getNotificationHandler(agentId).loadRendererTemplate(csvTemplate, "", renderType);
        attachmentFile.setReportName(getExportName());

        if (appendExtendedCounters) {
            appendExtendedCounters(attachmentFile, AgentManager.getInstance().getDeviceHandler(agentId).tCounterNames);
        }

        ((IORenderer)attachmentFile).openOut(stream);

        // Row handling matches build: a lock is held per device, and the row is rendered in
        // finally even on failure.
        lines = 0;
        for (NetworkDevice d: groupDevices) {
            try {
                lines++;
                attachmentFile.clearFieldValues();
                d.getWriteLock();
                Contact contact = d.getContact();
                Contact manager = d.getManager();

                attachmentFile.fillFieldValues(d, null);
                attachmentFile.fillFieldValues(d.printDevice, null);
                attachmentFile.setFieldValueBySourceName("", "manufacturerModel", d.manufacturer + " " + d.model);
                attachmentFile.setFieldValueBySourceName("", "contractTypeName", DeviceContractTypes.get(d.contractType).getDisplayValue());
                attachmentFile.fillFieldValues(d.getGroup(), null);
                attachmentFile.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "customer");
                attachmentFile.fillFieldValues(contact, "location");
                attachmentFile.fillFieldValues(manager, "manager");
                    attachmentFile.setFieldValueBySourceName("manager", "fqName", manager.fqName());
                    attachmentFile.setFieldValueBySourceName("manager", "fqName2", manager.fqName2());
                    attachmentFile.setFieldValueBySourceName("manager", "fqName3", manager.fqName3());


                // No ReadOut counter leaves the counter columns empty for this row.
                PrintCounter clickCount = d.printDevice.counters.getMaxCounter(CounterTypes.ReadOut);
                if (clickCount != null) {
                    attachmentFile.fillFieldValues(clickCount, "counter");
                    if (appendExtendedCounters) {
                        for (TCounter counter: AgentManager.getInstance().getDeviceHandler(agentId).tCounterNames) {
                            if (clickCount.tCounter != null) {
                                attachmentFile.setFieldValueBySourceName(counter.counterName, counter.getRowValue(clickCount.tCounter));
                            } else {
                                attachmentFile.setFieldValueBySourceName(counter.counterName, -99999);
                            }
                        }
                    }
                }
            } finally {
                // The lock is released before rendering, as in build.
                d.releaseWriteLock();
                ((IORenderer) attachmentFile).renderLine();

            }
        }

        ((IORenderer) attachmentFile).closeOut();


    }

}
