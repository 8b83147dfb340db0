/*
 * Builds the supplies-level mail for a recipient group, writing one attachment line and one table
 * row per reported toner with device, contact, manager, customer, latest read-out counter and
 * latest toner level. With the onlyLow config option, devices without low supplies and toners that
 * are neither low nor empty are left out, and the body text changes. buildCsvExport writes the
 * same per-toner lines for every device and toner to a caller's stream without that filter.
 * Nothing is flagged as sent for level reports, and getCsvfileName gives a time-stamped file name
 * for exports.
 */
package components.agent.notifications;

import components.agent.contacts.RecipientGroup;
import components.agent.device.NetworkDevice;
import components.agent.device.PrintCounter;
import components.agent.device.Toner;
import components.agent.device.enums.CounterTypes;
import components.agent.manager.AgentManager;
import components.base.utils.StringUtils;
import components.common.contacts.Contact;
import components.common.mapper.StoreMapper;
import components.common.notifications.NotificationTypes;
import components.common.templates.FieldRenderer;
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
 * Benachrichtigung über Verbrauchsmaterialniveauänderungsmeldungen
 */
@XmlRootElement
@StoreMapper.Entity
public class SuppliesLevelNotification extends AgentNotificationBase {
    /**
     * Template names for body, attachment renderer and mail table; all three share one name and
     * are resolved per group by the loaders.
     */
    final private String bodyTemplate = "SuppliesLevel";
    final private String csvTemplate = "SuppliesLevel";
    final private String tableTemplate = "SuppliesLevel";

    /**
     * Sets the prefix and notification type and reads the attachment renderer type from the
     * agent's notification config at construction.
     */
    public SuppliesLevelNotification(String agentId) {
        super(agentId);
        prefix = "Levels_";
        notificationType = NotificationTypes.suppliesLevel.getValue();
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
        // Letters, digits, dot and hyphen are kept and every other character becomes an
        // underscore, so "Floor 2/East" becomes "Floor_2_East" for template and file names.
        String groupName = group.groupName.replaceAll("[^a-zA-Z0-9.-]", "_");
        HTMLDoc bodyFile = loadDocTemplate(bodyTemplate, groupName);
        FieldRenderer attachmentFile = AgentManager.getInstance().getNotificationHandler(agentId).loadRendererTemplate(csvTemplate, groupName, renderType);
        attachmentFile.setReportName(getExportName());
        HTMLTable tableFile = loadBodyTableTemplate(tableTemplate, groupName);
        String attachmentName = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getAttachmentPath() + "/" + getExportFileName(groupName);
        String bodyName = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getNotificationPath() + "/" + getExportName(groupName) + ".html";
        // laut NotificationConfig nur Geraete bzw. Toner mit niedrigem Fuellstand melden
        boolean onlyLow = AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig().isDoSuppliesNotificationOnlyLow();
        // The table is opened with an empty name and read back with getString, so it is embedded
        // in the body rather than written as its own file.
        tableFile.setStringWriter(true);
        tableFile.open("");
        tableFile.renderTableStart("");
        tableFile.renderTableHeader();
        ((IORenderer) attachmentFile).openOut(attachmentName);
        lines = 0;
        for (NetworkDevice d : groupDevices) {
            try {
                // continue inside the try still runs the finally block, so releaseWriteLock is
                // called on a device that was never locked. A device whose printDevice is null is
                // skipped here as well.
                if (d.printDevice == null || (!(d.printDevice.hasLowSupplyLevel()) && onlyLow)) {
                        continue;
                }
                // lines counts only devices that pass the filter: with onlyLow and five devices of
                // which two have low supplies, it ends at 2.
                lines++;
                // All fields are cleared per device so values from the previous device do not
                // carry over.
                attachmentFile.clearFieldValues();
                tableFile.clearFieldValues();
                d.getWriteLock();
                Contact contact = d.getContact();
                Contact manager = d.getManager();
                // csv-Datei
                attachmentFile.fillFieldValues(d, null);
                attachmentFile.fillFieldValues(d.printDevice, null);
                attachmentFile.fillFieldValues(d.getGroup(), null);
                attachmentFile.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "customer");
                attachmentFile.fillFieldValues(contact, "location");
                attachmentFile.fillFieldValues(manager, "manager");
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
                // The highest ReadOut counter of the device is filled under the counter prefix
                // once and stays the same for every toner row of this device.
                PrintCounter counter = d.printDevice.counters.getMaxCounter(CounterTypes.ReadOut);
                attachmentFile.fillFieldValues(counter, "counter");
                tableFile.fillFieldValues(counter, "counter");
                for (Toner t : d.printDevice.toners) {
                    // With onlyLow a toner is shown only when it is low or empty, so a device
                    // reported for one low toner lists just that toner; without onlyLow every
                    // toner is shown.
                    if (!(t.isTonerLevelLow) && !(t.isTonerLevelEmpty) && onlyLow) {
                        continue;
                    }
                    // attachmentFile
                    attachmentFile.clearFieldValues("Toner");
                    attachmentFile.fillFieldValues(t, null);
                    attachmentFile.clearFieldValues("SupplyPart");
                    attachmentFile.fillFieldValues(t.getPart(), null);
                    attachmentFile.setFieldValueBySourceName("tonerColorDesc", t.tonerColorDesc());
                    attachmentFile.setFieldValueBySourceName("tonerColorName", t.tonerColorName());
                    attachmentFile.clearFieldValues("TonerLevel");
                    // Only the latest level from getMaxLevel is filled, without a prefix, after
                    // the previous toner's level fields are cleared.
                    attachmentFile.fillFieldValues(t.tonerLevels.getMaxLevel(), null);
                    ((IORenderer) attachmentFile).renderLine();
                    // tableFile
                    tableFile.clearFieldValues("Toner");
                    tableFile.fillFieldValues(t, null);
                    tableFile.clearFieldValues("SupplyPart");
                    tableFile.fillFieldValues(t.getPart(), null);
                    tableFile.setFieldValueBySourceName("tonerColorDesc", t.tonerColorDesc());
                    tableFile.setFieldValueBySourceName("tonerColorName", t.tonerColorName());
                    tableFile.clearFieldValues("TonerLevel");
                    tableFile.fillFieldValues(t.tonerLevels.getMaxLevel(), null);
                    tableFile.renderTableLine();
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
        bodyFile.setFieldValueBySourceName("suppliesTable", tableFile.getString());
        // The onlyLow field is empty for full reports and the German adjective for "low" when only
        // low supplies are listed, so the body text reads accordingly.
        if (!onlyLow) {
            bodyFile.setFieldValueBySourceName("onlyLow", "");
        } else {
            bodyFile.setFieldValueBySourceName("onlyLow", "niedrigen");
        }
        subject = bodyFile.parseTemplate(subjectTpl);
        bodyFile.setHtmlLinefeedsTpl();
        bodyFile.render();
        bodyFile.close();
        // The group id, body path, attachment path and group-less attachment name are kept for the
        // sender.
        this.recipientGroupId = group.groupId;
        this.bodyFile = bodyName;
        this.attachment1 = attachmentName;
        this.attachment1Name = getExportFileName();
    }

    /**
     * CSV-Export aller Geraete in den Stream schreiben
     * @param groupDevices
     * @param stream
     *
     * @throws java.sql.SQLException
     * @throws java.io.IOException
     * @throws java.lang.Exception
     *
     */
    public void buildCsvExport(List<NetworkDevice> groupDevices, OutputStream stream) throws SQLException, IOException, Exception {
        // An empty group name is passed, so no group is used to pick the template, and output goes
        // to the given stream instead of a file path.
        FieldRenderer attachmentFile = AgentManager.getInstance().getNotificationHandler(agentId).loadRendererTemplate(csvTemplate, "", renderType);
        attachmentFile.setReportName(getExportName());
        ((IORenderer) attachmentFile).openOut(stream);
        lines = 0;
        // Unlike build, no onlyLow filter applies here: every device and every toner produces a
        // line.
        for (NetworkDevice d : groupDevices) {
            try {
                lines += 1;
                attachmentFile.clearFieldValues();
                d.getWriteLock();
                Contact contact = d.getContact();
                Contact manager = d.getManager();
                // csv-Datei
                attachmentFile.fillFieldValues(d, null);
                attachmentFile.fillFieldValues(d.printDevice, null);
                attachmentFile.fillFieldValues(d.getGroup(), null);
                attachmentFile.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "customer");
                attachmentFile.fillFieldValues(contact, "location");
                attachmentFile.fillFieldValues(manager, "manager");
                attachmentFile.setFieldValueBySourceName("manager", "fqName", manager.fqName());
                attachmentFile.setFieldValueBySourceName("manager", "fqName2", manager.fqName2());
                attachmentFile.setFieldValueBySourceName("manager", "fqName3", manager.fqName3());
                PrintCounter counter = d.printDevice.counters.getMaxCounter(CounterTypes.ReadOut);
                attachmentFile.fillFieldValues(counter, "counter");
                for (Toner t : d.printDevice.toners) {
                    // attachmentFile
                    attachmentFile.clearFieldValues("Toner");
                    attachmentFile.fillFieldValues(t, null);
                    attachmentFile.clearFieldValues("SupplyPart");
                    attachmentFile.fillFieldValues(t.getPart(), null);
                    attachmentFile.setFieldValueBySourceName("tonerColorDesc", t.tonerColorDesc());
                    attachmentFile.setFieldValueBySourceName("tonerColorName", t.tonerColorName());
                    attachmentFile.clearFieldValues("TonerLevel");
                    attachmentFile.fillFieldValues(t.tonerLevels.getMaxLevel(), null);
                    ((IORenderer) attachmentFile).renderLine();
                }
            } catch (Exception ex){
                // The exception is rethrown unchanged; the finally block still releases the device
                // lock before it leaves the method.
                throw ex;
            } finally {
                d.releaseWriteLock();
            }
        }
        ((IORenderer) attachmentFile).closeOut();
    }

    /**
     * Fuer Fuellstandsmeldungen wird nichts als gesendet markiert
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
    }

    /**
     * Dateiname fuer den CSV-Export
     * @return Dateiname
     */
    public String getCsvfileName() {
        // The name is the prefix "Levels_" plus the current date and time in short format plus
        // ".csv", so calls at different moments give different names.
        return prefix + StringUtils.FormatDateTimeShort(new Date()) + ".csv";
    }
}
