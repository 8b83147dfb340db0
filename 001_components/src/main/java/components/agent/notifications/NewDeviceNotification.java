/*
 * Builds the HTML body announcing a newly added device to a recipient group. Only the first device
 * in the list is used. Its fields, print device data, highest ReadOut counter and contact address
 * are filled under the device lock. The customer and group fields are then added, the subject is
 * parsed and the file is rendered.
 */
package components.agent.notifications;

import components.agent.contacts.RecipientGroup;
import components.agent.device.NetworkDevice;
import components.agent.device.PrintCounter;
import components.agent.device.enums.CounterTypes;
import components.agent.manager.AgentManager;
import components.common.contacts.Contact;
import components.common.mapper.StoreMapper;
import components.common.notifications.NotificationTypes;
import components.common.tplRenderer.HTMLDoc;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@StoreMapper.Entity
public class NewDeviceNotification extends AgentNotificationBase {


    private final String bodyTemplate = "NewDeviceAdded";

    /**
     * Sets the file prefix and notification type; the renderer type stays as set by the base
     * constructor.
     */
    public NewDeviceNotification(String agentId) {
        super(agentId);
        this.prefix = "NewDevice_";
        this.notificationType = NotificationTypes.newDeviceNotification.getValue();
    }


    @Override
    public void build(RecipientGroup group, List<NetworkDevice> groupDevices) throws SQLException, IOException, Exception {


        String groupName = group.groupName.replaceAll("[^a-zA-Z0-9.-]", "_");

        HTMLDoc bodyFile = loadDocTemplate(bodyTemplate, groupName);

        // Only the first device is read, so the caller must pass a non-empty list.
        NetworkDevice d = groupDevices.get(0);
        String bodyName = "";

        // The body file name is built from the device and sanitized group name under the
        // configured notification directory.
        bodyName = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getNotificationPath() + "/" + getExportName(d, groupName) + ".html";

        try {
            d.getWriteLock();

            bodyFile.fillFieldValues(d, null);
            bodyFile.fillFieldValues(d.printDevice, null);
            PrintCounter counter = d.printDevice.counters.getMaxCounter(CounterTypes.ReadOut);
            bodyFile.fillFieldValues(counter, "counter");
            // The contact's two address parts are copied into dedicated fields.
            Contact contact = d.getContact();
            bodyFile.setFieldValueBySourceName("addressPart1", contact.getAddressPart1());
            bodyFile.setFieldValueBySourceName("addressPart2", contact.getAddressPart2());

        } finally {
            // Rendering happens in finally, so the body file is written even if filling failed;
            // any exception still propagates after close.
            d.releaseWriteLock();
            bodyFile.open(bodyName);
            bodyFile.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "");
            bodyFile.fillFieldValues(group, "");
            subject = bodyFile.parseTemplate(subjectTpl);
            bodyFile.setHtmlLinefeedsTpl();
            bodyFile.render();
            bodyFile.close();

        }
        this.recipientGroupId = group.groupId;
        this.bodyFile = bodyName;
    }

    /**
     * Sending a new-device notification changes no stored state.
     */
    @Override
    public void setSend(List<NetworkDevice> groupDevices, String id) throws SQLException, IOException, Exception {
    }

}
