/*
 * Builds the supplies-change mail for one recipient group. For each device it writes one
 * attachment line and one mail-table row for every toner change not yet sent. Each row joins the
 * device, location contact, manager, customer, toner, part and change record with the two toner
 * levels and print counters found by the change's ids, plus their counter sum. The attachment goes
 * to a file under the attachment path, while the table is built as a string and embedded in the
 * HTML body under the notification path. build has to run before setSend, because setSend flags
 * the unsent changes, stamps them with the notification id and persists them, after which build
 * would no longer find them. Each device is read and written only while its write lock is held.
 */
package components.agent.notifications;

import components.agent.contacts.RecipientGroup;
import components.agent.device.NetworkDevice;
import components.agent.device.PrintCounter;
import components.agent.device.Toner;
import components.agent.device.TonerChange;
import components.agent.device.TonerLevel;
import components.agent.device.enums.DeviceContractTypes;
import components.agent.manager.AgentManager;
import components.common.contacts.Contact;
import components.common.mapper.StoreMapper;
import components.common.notifications.NotificationTypes;
import components.common.templates.FieldRenderer;
import components.common.tplRenderer.HTMLDoc;
import components.common.tplRenderer.HTMLTable;
import components.common.tplRenderer.IORenderer;
import components.common.tplRenderer.RenderType;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Benachrichtigung über Verbrauchsmaterialänderungsmeldungen
 */
@XmlRootElement
@StoreMapper.Entity
public class SuppliesChangeNotification extends AgentNotificationBase {
    /**
     * Template names for the attachment renderer, the mail table and the body; all three share one
     * name and are resolved per group by the loaders in build.
     */
    final private String csvTemplate = "SuppliesChange";
    final private String tableTemplate = "SuppliesChange";
    final private String bodyTemplate = "SuppliesChange";

    /**
     * Sets the file-name prefix and the notification type, and reads the attachment renderer type
     * from the agent's notification config, so the config handler for agentId has to be available
     * when the object is created.
     */
    public SuppliesChangeNotification(String agentId) {
        super(agentId);
        prefix = "Changes_";
        notificationType = NotificationTypes.suppliesChange.getValue();
        renderType = RenderType.get(
                AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig().getSuppliesRenderer());
    }

    /**
     * Mail erzeugen
     * @param group
     * @param groupDevices
     *
     * @throws java.sql.SQLException
     * @throws java.io.IOException
     * @throws java.lang.Exception
     *
     */
    @Override
    public void build(RecipientGroup group,
                      List<NetworkDevice> groupDevices) throws SQLException, IOException, Exception {
        // Every character other than letters, digits, dot and hyphen becomes an underscore, so a
        // group named "Floor 2/East" gives "Floor_2_East"; this name selects group templates and
        // goes into the file names.
        String groupName = group.groupName.replaceAll("[^a-zA-Z0-9.-]", "_");
        HTMLDoc bodyFile = loadDocTemplate(bodyTemplate, groupName);
        FieldRenderer attachmentFile = AgentManager.getInstance().getNotificationHandler(agentId).loadRendererTemplate(csvTemplate, groupName, renderType);
        // The report name uses the export name without the group, while the attachment and body
        // paths below pass groupName.
        attachmentFile.setReportName(getExportName());
        HTMLTable tableFile = loadBodyTableTemplate(tableTemplate, groupName);
        // Attachment path is the configured attachment directory plus "/" plus the group's export
        // file name; the body path below is built the same way under the notification directory
        // with ".html".
        String attachmentName = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getAttachmentPath() + "/" + getExportFileName(groupName);
        String bodyName = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getNotificationPath() + "/" + getExportName(groupName) + ".html";
        // The table is opened with an empty name and its text is read back with getString after
        // close, so it is kept as a string and inserted into the body instead of being written as
        // its own file.
        tableFile.setStringWriter(true);
        tableFile.open("");
        tableFile.renderTableStart("");
        tableFile.renderTableHeader();
        ((IORenderer) attachmentFile).openOut(attachmentName);
        // lines counts devices, not rendered rows: with three devices where one has two unsent
        // changes and two have none, lines ends at 3 while only two rows are rendered.
        lines = 0;
        for (NetworkDevice d : groupDevices) {
            lines++;
            // Clearing all fields per device keeps values of the previous device out of this
            // device's rows.
            attachmentFile.clearFieldValues();
            tableFile.clearFieldValues();
            // The lock is taken before any device data is read and released in finally, so a
            // failing lookup or render still unlocks the device.
            d.getWriteLock();
            try {
                Contact contact = d.getContact();
                Contact manager = d.getManager();
                // csv-Datei
                attachmentFile.fillFieldValues(d, null);
                attachmentFile.fillFieldValues(d.printDevice, null);
                attachmentFile.setFieldValueBySourceName("", "contractTypeName", DeviceContractTypes.get(d.contractType).getDisplayValue()); // nur fuer Anzeige des Strings = alles was nach - kommt
                attachmentFile.fillFieldValues(d.getGroup(), null);
                attachmentFile.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "customer");
                attachmentFile.fillFieldValues(contact, "location");
                attachmentFile.fillFieldValues(manager, "manager");
                attachmentFile.setFieldValueBySourceName("manager", "fqName", manager.fqName());
                attachmentFile.setFieldValueBySourceName("manager", "fqName2", manager.fqName2());
                attachmentFile.setFieldValueBySourceName("manager", "fqName3", manager.fqName3());
                // Mailtabelle aufbauen
                tableFile.fillFieldValues(d, null);
                tableFile.fillFieldValues(d.printDevice, null);
                tableFile.setFieldValueBySourceName("", "contractTypeName", DeviceContractTypes.get(d.contractType).getDisplayValue()); // nur fuer Anzeige des Strings = alles was nach - kommt
                tableFile.fillFieldValues(d.getGroup(), null);
                tableFile.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "customer");
                tableFile.fillFieldValues(contact, "location");
                // Unlike the attachment, the table also receives the location's two address parts;
                // contact is dereferenced here, so a device is expected to have one.
                tableFile.setFieldValueBySourceName("location", "addressPart1", contact.getAddressPart1());
                tableFile.setFieldValueBySourceName("location", "addressPart2", contact.getAddressPart2());
                tableFile.fillFieldValues(manager, "manager");
                tableFile.setFieldValueBySourceName("manager", "fqName", manager.fqName());
                tableFile.setFieldValueBySourceName("manager", "fqName2", manager.fqName2());
                tableFile.setFieldValueBySourceName("manager", "fqName3", manager.fqName3());
                // Only unsent changes produce rows, so a device whose toners have none adds
                // nothing to either output, although it was counted in lines.
                for (Toner t : d.printDevice.toners) {
                    // alle noch nicht gesendeten Tonerwechsel durchlaufen
                    for (TonerChange change : t.tonerChanges.getUnsend()) {
                        // Both toner levels and both print counters are fetched from the store by
                        // the ids recorded on the change, one pair for the moment of the change
                        // and one for the insert.
                        TonerLevel changeTonerLevel = AgentManager.getInstance().getStoreHandler(agentId).getTonerLevel(t, change.changeLevelId);
                        PrintCounter changePrintCounter = AgentManager.getInstance().getStoreHandler(agentId).getPrintCounter(d, change.changeCounterId);
                        TonerLevel insertTonerLevel = AgentManager.getInstance().getStoreHandler(agentId).getTonerLevel(t, change.insertLevelId);
                        PrintCounter insertPrintCounter = AgentManager.getInstance().getStoreHandler(agentId).getPrintCounter(d, change.insertCounterId);
                        // PrintCounterSum
                        PrintCounter totalPrintCounter = new PrintCounter();
                        // The sum is only built when both counters were found; otherwise the empty
                        // PrintCounter created above is rendered as totalCounter.
                        if ((changePrintCounter != null) && (insertPrintCounter != null)) {
                            totalPrintCounter = PrintCounter.buildCounterSum(insertPrintCounter, changePrintCounter, null);
                        }
                        // attachmentFile
                        attachmentFile.clearFieldValues("Toner");
                        attachmentFile.fillFieldValues(t, null);
                        attachmentFile.clearFieldValues("SupplyPart");
                        attachmentFile.fillFieldValues(t.getPart(), null);
                        attachmentFile.clearFieldValues("TonerChange");
                        attachmentFile.fillFieldValues(change, null);
                        attachmentFile.setFieldValueBySourceName("tonerColorDesc", t.tonerColorDesc());
                        attachmentFile.setFieldValueBySourceName("tonerColorName", t.tonerColorName());
                        // TonerLevel
                        attachmentFile.clearFieldValues("TonerLevel");
                        // The prefixes changeLevel and insertLevel let the template tell the two
                        // levels apart; the counters below use changeCounter, insertCounter and
                        // totalCounter the same way.
                        attachmentFile.fillFieldValues(changeTonerLevel, "changeLevel");
                        attachmentFile.fillFieldValues(insertTonerLevel, "insertLevel");
                        // PrintCounter
                        attachmentFile.clearFieldValues("PrintCounter");
                        attachmentFile.fillFieldValues(changePrintCounter, "changeCounter");
                        attachmentFile.fillFieldValues(insertPrintCounter, "insertCounter");
                        attachmentFile.fillFieldValues(totalPrintCounter, "totalCounter");
                        ((IORenderer) attachmentFile).renderLine();
                        // tableFile
                        tableFile.clearFieldValues("Toner");
                        tableFile.fillFieldValues(t, null);
                        tableFile.clearFieldValues("SupplyPart");
                        tableFile.fillFieldValues(t.getPart(), null);
                        tableFile.clearFieldValues("TonerChange");
                        tableFile.fillFieldValues(change, null);
                        tableFile.setFieldValueBySourceName("tonerColorDesc", t.tonerColorDesc());
                        tableFile.setFieldValueBySourceName("tonerColorName", t.tonerColorName());
                        // TonerLevel
                        tableFile.clearFieldValues("TonerLevel");
                        tableFile.fillFieldValues(changeTonerLevel, "changeLevel");
                        tableFile.fillFieldValues(insertTonerLevel, "insertLevel");
                        // PrintCounter
                        tableFile.clearFieldValues("PrintCounter");
                        tableFile.fillFieldValues(changePrintCounter, "changeCounter");
                        tableFile.fillFieldValues(insertPrintCounter, "insertCounter");
                        tableFile.fillFieldValues(totalPrintCounter, "totalCounter");
                        tableFile.renderTableLine();
                    }
                }
            } finally {
                d.releaseWriteLock();
            }
        }
        ((IORenderer) attachmentFile).closeOut();
        tableFile.renderTableEnd();
        tableFile.close();
        // Bodyfile aufbauen
        bodyFile.open(bodyName);
        bodyFile.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "");
        bodyFile.fillFieldValues(group, "");
        bodyFile.setFieldValueBySourceName("suppliesChangeTable", tableFile.getString());
        // The subject is parsed after customer, group and table fields are set, so subjectTpl can
        // refer to them.
        subject = bodyFile.parseTemplate(subjectTpl);
        bodyFile.setHtmlLinefeedsTpl();
        bodyFile.render();
        bodyFile.close();
        // These fields carry the result to the sender: the group id, the body file path, the
        // attachment path and the attachment's display name, which is built without the group
        // name.
        this.recipientGroupId = group.groupId;
        this.bodyFile = bodyName;
        this.attachment1 = attachmentName;
        this.attachment1Name = getExportFileName();
    }

    /**
     * Tonerwechsel als gesendet markieren
     * @param groupDevices
     * @param id
     *
     * @throws java.sql.SQLException
     * @throws java.io.IOException
     * @throws java.lang.Exception
     *
     */
    @Override
    public void setSend(List<NetworkDevice> groupDevices, String id) throws SQLException, IOException, Exception {
        // For each toner whose checkChangeSend is false, every unflagged change with a change date
        // is flagged, tagged with the notification id and persisted; toners where it is true are
        // skipped completely.
        for (NetworkDevice d : groupDevices) {
            d.getWriteLock();
            try {
                for (Toner t : d.printDevice.toners) {
                    if(!t.checkChangeSend()) {
                        for (TonerChange change : t.tonerChanges) {
                            if (!change.tonerChangeSend) {
                                // A change without a change date is neither flagged nor persisted
                                // here and keeps its unsent state.
                                if(change.tonerchangeDate != null) {
                                    // The flag and id are set before persisting so the stored
                                    // record holds both.
                                    change.setSend();
                                    change.notificationId = id;
                                    AgentManager.getInstance().getStoreHandler(agentId).persistTonerChange(d, change);
                                }
                            }
                        }
                        // After the changes are handled the toner's send state is reset, both
                        // timestamps are updated, and device and toner are persisted under the
                        // same lock.
                        t.tonerChanges.clearSend(true);
                        d.updateTimestamp();
                        t.updateTimestamp();
                        AgentManager.getInstance().getStoreHandler(agentId).persistDevice(d);
                        AgentManager.getInstance().getStoreHandler(agentId).persistToner(d, t);
                    }
                }
            } finally {
                d.releaseWriteLock();
            }
        }
    }

}
