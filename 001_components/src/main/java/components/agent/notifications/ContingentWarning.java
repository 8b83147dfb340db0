/*
 * Builds a warning for one recipient group about contracts whose contingent is low and not yet
 * notified, and then marks those contracts as notified. build writes two report files, each CSV or
 * Excel depending on renderType, and two HTML tables. The first covers the agent-wide contract and
 * every device group's global contract. The second covers the non-global contracts of the group's
 * devices. It then renders an HTML body with subject and tables and records attachment paths in
 * inherited fields. setSend tests the same conditions and persists each match as notified, so
 * after it runs those contracts no longer pass build's tests.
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

/**
 * Notification entity of type contingentWarning that the notification handler builds per recipient
 * group and then confirms with setSend.
 */
@XmlRootElement
@StoreMapper.Entity
public class ContingentWarning extends AgentNotificationBase
{
    /**
     * The CSV and table templates share one name per scope; the prefixes start every export name,
     * and bodyTemplate is the HTML body template.
     */
    private final String csvTemplateGlobal = "ContingentGlobal";
    private final String tableTemplateGlobal = "ContingentGlobal";
    private final String csvTemplateDevice = "ContingentDevice";
    private final String tableTemplateDevice = "ContingentDevice";
    private final String prefixGlobal = "ContingentWarningGlobal_";
    private final String prefixDevice = "ContingentWarningDevice_";
    private final String bodyTemplate = "ContingentWarning";

    public ContingentWarning(String agentId)
    {
        super(agentId);
        prefix = "ContingentWarning_";
        notificationType = NotificationTypes.contingentWarning.getValue();
        // The renderer comes from the agent's notification config and decides whether export names
        // end in .csv or .xlsx.
        renderType = RenderType.get(AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig().getContingentRenderer());
    }

    @Override
    public void build(RecipientGroup group, List<NetworkDevice> groupDevices) throws SQLException, IOException, Exception
    {
        HTMLDoc bodyFile;
        FieldRenderer attachmentFile1;
        FieldRenderer attachmentFile2;
        HTMLTable tableFile1;
        HTMLTable tableFile2;
        String attachmentName1, attachmentName2, bodyName;
        Contract contract;
        DeviceGroup deviceGroup;
        PrintCounter sum;
        String groupName = group.groupName; // replace disallowed chars with underscores, because of file system restrictions
        // For example, "Sales & Ops/2" becomes "Sales___Ops_2", because every character outside
        // letters, digits, dot and hyphen turns into one underscore.
        groupName = groupName.replaceAll("[^a-zA-Z0-9.-]", "_");

        bodyFile = loadDocTemplate(bodyTemplate, groupName);
        // The returned FieldRenderer is cast to IORenderer below to open, write lines to and close
        // the attachment file.
        attachmentFile1 = AgentManager.getInstance().getNotificationHandler(agentId).loadRendererTemplate(csvTemplateGlobal, groupName, renderType);
        attachmentFile1.setReportName(getExportName1());
        attachmentFile2 = AgentManager.getInstance().getNotificationHandler(agentId).loadRendererTemplate(csvTemplateDevice, groupName, renderType);
        attachmentFile2.setReportName(getExportName2());
        tableFile1 = loadBodyTableTemplate(tableTemplateGlobal, groupName);
        // With the string writer on, the table is rendered into memory so getString can later
        // embed it in the body instead of writing a file.
        tableFile1.setStringWriter(true);
        tableFile2 = loadBodyTableTemplate(tableTemplateDevice, groupName);
        tableFile2.setStringWriter(true);

        // Attachments go under the attachment path and the body under the notification path; each
        // name contains the cleaned group name and the current short timestamp.
        attachmentName1 = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getAttachmentPath() + "/" + getExportFileName1(groupName);
        attachmentName2 = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getAttachmentPath() + "/" + getExportFileName2(groupName);
        bodyName = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getNotificationPath() + "/" + getExportName(groupName) + ".html";

        bodyFile.open(bodyName);
        ((IORenderer) attachmentFile1).openOut(attachmentName1);
        tableFile1.setStringWriter(true);
        tableFile1.open("");
        tableFile1.renderTableStart("");
        tableFile1.renderTableHeader();

        attachmentFile1.clearFieldValues();
        tableFile1.clearFieldValues();

        // These flags record whether any row reached each report; only then is that attachment and
        // its body table attached.
        boolean out1 = false;
        boolean out2 = false;
        // Agent-wide row: the contract must have a contingent, be global, be low and not yet be
        // notified; setSend repeats exactly this test.
        if (AgentManager.getInstance().getDeviceHandler(agentId).getContract().hasContingent() &&
                AgentManager.getInstance().getDeviceHandler(agentId).getContract().isGlobal &&
                AgentManager.getInstance().getDeviceHandler(agentId).getContract().contingentLow &&
                !AgentManager.getInstance().getDeviceHandler(agentId).getContract().contingentLowNotified)
        {
            contract = AgentManager.getInstance().getDeviceHandler(agentId).getContract();
            sum = AgentManager.getInstance().getNotificationHandler(agentId).getSystemContingentCounter();
            deviceGroup = new DeviceGroup(agentId);
            // The agent-wide row has no real device group, so a temporary group carries the
            // localized all-devices label into the templates.
            deviceGroup.groupName = ThreadLocalizer.getRestLocalizer().allDevices;

            attachmentFile1.fillFieldValues(contract, "");
            attachmentFile1.fillFieldValues(deviceGroup, "");
            // The counter's fields are filled under the source name contingentSum, so the
            // templates can tell them apart from the contract fields.
            attachmentFile1.fillFieldValues(sum, "contingentSum");
            attachmentFile1.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "customer");

            tableFile1.fillFieldValues(contract, "");
            tableFile1.fillFieldValues(deviceGroup, "");
            tableFile1.fillFieldValues(sum, "contingentSum");
            tableFile1.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "customer");
            ((IORenderer) attachmentFile1).renderLine();
            tableFile1.renderTableLine();
            out1 = true;
        }

        // One row per device group whose own global contract passes the same four tests. Values
        // are cleared first so fields from the previous row do not carry over.
        for (DeviceGroup currentGroup: AgentManager.getInstance().getDeviceHandler(agentId).getDeviceGroups())
        {
            if (currentGroup.contract.hasContingent() &&
                    currentGroup.contract.isGlobal &&
                    currentGroup.contract.contingentLow &&
                    !currentGroup.contract.contingentLowNotified)
            {
                contract = currentGroup.contract;
                attachmentFile1.clearFieldValues();
                tableFile1.clearFieldValues();
                // The group's usage counter is looked up by groupId in the notification handler's
                // per-group counters.
                sum = AgentManager.getInstance().getNotificationHandler(agentId).getGroupContingentCounters().get(currentGroup.groupId);
                attachmentFile1.fillFieldValues(contract, "");
                attachmentFile1.fillFieldValues(currentGroup, "");
                attachmentFile1.fillFieldValues(sum, "contingentSum");
                attachmentFile1.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "customer");

                tableFile1.fillFieldValues(contract, "");
                tableFile1.fillFieldValues(currentGroup, "");
                tableFile1.fillFieldValues(sum, "contingentSum");
                tableFile1.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "customer");
                ((IORenderer) attachmentFile1).renderLine();
                tableFile1.renderTableLine();
                out1 = true;
            }
        }
        ((IORenderer) attachmentFile1).closeOut();
        tableFile1.renderTableEnd();
        tableFile1.close();

        ((IORenderer) attachmentFile2).openOut(attachmentName2);
        tableFile2.setStringWriter(true);
        tableFile2.open("");
        tableFile2.renderTableStart("");
        tableFile2.renderTableHeader();
        attachmentFile2.clearFieldValues();
        tableFile2.clearFieldValues();
        Contract devContract;
        // Only devices of this recipient group are checked, while global rows cover all device
        // groups. Devices without a contract, or with a global one, are skipped.
        for (NetworkDevice dev: groupDevices)
        {
            devContract = dev.getContract();
            if (devContract != null &&
                    devContract.hasContingent() &&
                    !devContract.isGlobal &&
                    devContract.contingentLow &&
                    !devContract.contingentLowNotified)
            {
                attachmentFile2.clearFieldValues();
                tableFile2.clearFieldValues();
                // For a device row, the counter comes from the device's own print counters rather
                // than the handler.
                sum = dev.printDevice.counters.getContingentSum();
                attachmentFile2.fillFieldValues(devContract, "");
                attachmentFile2.fillFieldValues(dev, "");
                attachmentFile2.fillFieldValues(sum, "contingentSum");
                attachmentFile2.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "customer");

                tableFile2.fillFieldValues(devContract, "");
                tableFile2.fillFieldValues(dev, "");
                tableFile2.fillFieldValues(sum, "contingentSum");
                tableFile2.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "customer");

                ((IORenderer) attachmentFile2).renderLine();
                tableFile2.renderTableLine();
                out2 = true;
            }
        }
        ((IORenderer) attachmentFile2).closeOut();
        tableFile2.renderTableEnd();
        tableFile2.close();

        // The body is filled with customer fields, then group fields; the subject is parsed
        // afterwards so its placeholders can resolve.
        bodyFile.open(bodyName);
        bodyFile.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "");
        bodyFile.fillFieldValues(group, "");
        subject = bodyFile.parseTemplate(subjectTpl);

        bodyFile.setHtmlLinefeedsTpl();
        // When no global row was written, attachment1 stays unset and the body field stays empty,
        // although the file was already written. For group "Ops", the file on disk is
        // ContingentWarningGlobal_Ops_<time> while the name shown to the recipient leaves out the
        // group.
        if (out1)
        {
            attachment1 = attachmentName1;
            attachment1Name = getExportFileName1();
            bodyFile.setFieldValueBySourceName("contingentGlobal", tableFile1.getString());
        }
        // The device report follows the same rule through out2, attachment2 and the
        // contingentDevice body field.
        if (out2)
        {
            attachment2 = attachmentName2;
            attachment2Name = getExportFileName2();
            bodyFile.setFieldValueBySourceName("contingentDevice", tableFile2.getString());
        }
        bodyFile.render();
        bodyFile.close();

        // These inherited fields tell the sender which recipient group and which body file belong
        // to this notification.
        recipientGroupId = group.groupId;
        this.bodyFile = bodyName;
    }

    /**
     * Marks as notified, and persists, every contract that build would have listed: the agent-wide
     * one, each device group's global one, then each non-global device contract. Once persisted,
     * later builds skip these contracts until their low flag is raised again.
     */
    @Override
    public void setSend(List<NetworkDevice> groupDevices, String id) throws SQLException, IOException, Exception
    {
        Contract contract;

        if (AgentManager.getInstance().getDeviceHandler(agentId).getContract().hasContingent() &&
                AgentManager.getInstance().getDeviceHandler(agentId).getContract().isGlobal &&
                AgentManager.getInstance().getDeviceHandler(agentId).getContract().contingentLow &&
                !AgentManager.getInstance().getDeviceHandler(agentId).getContract().contingentLowNotified)
        {
            contract = AgentManager.getInstance().getDeviceHandler(agentId).getContract();
            contract.setNotified();
            AgentManager.getInstance().getStoreHandler(agentId).persistContract(contract);
        }

        for (DeviceGroup currentGroup: AgentManager.getInstance().getDeviceHandler(agentId).getDeviceGroups())
        {
            if (currentGroup.contract.hasContingent() &&
                    currentGroup.contract.isGlobal &&
                    currentGroup.contract.contingentLow &&
                    !currentGroup.contract.contingentLowNotified)
            {
                contract = currentGroup.contract;
                contract.setNotified();
                AgentManager.getInstance().getStoreHandler(agentId).persistContract(contract);
            }
        }

        for (NetworkDevice dev: groupDevices)
        {
            contract = dev.getContract();
            if (contract != null &&
                    contract.hasContingent() &&
                    !contract.isGlobal &&
                    contract.contingentLow &&
                    !contract.contingentLowNotified)
            {
                contract.setNotified();
                AgentManager.getInstance().getStoreHandler(agentId).persistContract(contract);
            }
        }

    }

    /**
     * The suffix is .xlsx for the excel renderer and .csv for any other, e.g.
     * ContingentWarningGlobal_<time>.xlsx.
     */
    public String getExportFileName1()
    {
        String suffix = ".csv";
        if (renderType == RenderType.excel) suffix = ".xlsx";
        return prefixGlobal + StringUtils.FormatDateTimeShort(new Date()) + suffix;
    }

    /**
     * Name without suffix, given to the global report renderer as its report name.
     */
    public String getExportName1()
    {
        return prefixGlobal + StringUtils.FormatDateTimeShort(new Date());
    }

    /**
     * Like getExportName1 but with the group name inserted before the timestamp, e.g.
     * ContingentWarningGlobal_Ops_<time>.
     */
    public String getExportName1(String groupName)
    {
        return prefixGlobal + groupName+ "_" + StringUtils.FormatDateTimeShort(new Date());
    }

    /**
     * Name of the global report file on disk; build joins it to the attachment path.
     */
    public String getExportFileName1(String groupName)
    {
        String suffix = ".csv";
        if (renderType == RenderType.excel) suffix = ".xlsx";
        return prefixGlobal + groupName + "_" + StringUtils.FormatDateTimeShort(new Date()) + suffix;
    }

    /**
     * Device-report counterpart of getExportFileName1, shown to recipients as the second
     * attachment's name.
     */
    public String getExportFileName2()
    {
        String suffix = ".csv";
        if (renderType == RenderType.excel) suffix = ".xlsx";
        return prefixDevice + StringUtils.FormatDateTimeShort(new Date()) + suffix;
    }

    /**
     * Report name for the device renderer, set in build before any rows are written.
     */
    public String getExportName2()
    {
        return prefixDevice + StringUtils.FormatDateTimeShort(new Date());
    }

    public String getExportName2(String groupName)
    {
        return prefixDevice + groupName+ "_" + StringUtils.FormatDateTimeShort(new Date());
    }

    /**
     * File name of the device report on disk, with the group name, timestamp and
     * renderer-dependent suffix.
     */
    public String getExportFileName2(String groupName)
    {
        String suffix = ".csv";
        if (renderType == RenderType.excel) suffix = ".xlsx";
        return prefixDevice + groupName + "_" + StringUtils.FormatDateTimeShort(new Date()) + suffix;
    }

}
