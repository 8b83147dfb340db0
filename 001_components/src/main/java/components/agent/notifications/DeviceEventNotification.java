/*
 * Builds the HTML body for one device event sent to a recipient group, optionally tied to a
 * specific toner. Only the first device in the list is used. Its fields, the event, the optional
 * toner and the highest ReadOut counter fill the template under the device lock. The body is then
 * rendered with customer and group data. setSend marks the event as notified and persists it.
 */
package components.agent.notifications;

import components.agent.contacts.RecipientGroup;
import components.agent.device.NetworkDevice;
import components.agent.device.PrintCounter;
import components.agent.device.Toner;
import components.agent.device.enums.CounterTypes;
import components.agent.device.enums.DeviceContractTypes;
import components.agent.events.DeviceEvent;
import components.agent.manager.AgentManager;
import components.common.contacts.Contact;
import components.common.events.FleetEventLevel;
import components.common.events.FleetEventTypes;
import components.common.mapper.StoreMapper;
import components.common.notifications.NotificationTypes;
import components.common.tplRenderer.HTMLDoc;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@StoreMapper.Entity
public class DeviceEventNotification extends AgentNotificationBase {

    private final String bodyTemplate = "DeviceEvent";
    private Toner toner;
    private DeviceEvent event;

    /**
     * The event and toner are kept for build and setSend. toner may be null for events that are
     * not about a toner.
     */
    public DeviceEventNotification(String agentId, DeviceEvent event, Toner toner) {
        super(agentId);
        this.prefix = "DeviceEvent_";
        this.toner = toner;
        this.event = event;
        this.notificationType = NotificationTypes.eventNotification.getValue();
    }

    @Override
    public void build(RecipientGroup group, List<NetworkDevice> groupDevices) throws SQLException, IOException, Exception {


        String groupName = group.groupName.replaceAll("[^a-zA-Z0-9.-]", "_");

        HTMLDoc bodyFile = loadDocTemplate(bodyTemplate, groupName);

        // Event notifications concern a single device, so only the first element is read; an empty
        // list throws here.
        NetworkDevice d = groupDevices.get(0);
        String bodyName = "";

        // With a toner, its index is added to the export name, so events for different toners of
        // one device write separate files.
        if (toner != null) {
            bodyName = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getNotificationPath() + "/" + getExportName(d, groupName, String.valueOf(toner.tonerIndex)) + ".html";
        } else {
            bodyName = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getNotificationPath() + "/" + getExportName(d, groupName) + ".html";
        }

        try {
            d.getWriteLock();

            bodyFile.fillFieldValues(d, null);
            bodyFile.fillFieldValues(d.printDevice, null);
            // Toner description, color description and color name are derived values not filled
            // from the bean, so they are set separately.
            if (toner != null) {
                bodyFile.fillFieldValues(toner, null);
                bodyFile.setFieldValueBySourceName("tonerTypeDesc", toner.tonerTypeDesc());
                bodyFile.setFieldValueBySourceName("tonerColorDesc", toner.tonerColorDesc());
                bodyFile.setFieldValueBySourceName("tonerColorName", toner.tonerColorName());
            }
            bodyFile.fillFieldValues(event, null);
            // Numeric event type and level are turned into display text through their enum
            // lookups.
            bodyFile.setFieldValueBySourceName("eventTypeDesc", FleetEventTypes.get(event.eventType).getDisplayValue());
            bodyFile.setFieldValueBySourceName("eventLevelDesc", FleetEventLevel.get(event.eventLevel).getDisplayValue());
            bodyFile.setFieldValueBySourceName("", "contractTypeName", DeviceContractTypes.get(d.contractType).getDisplayValue());
            PrintCounter counter = d.printDevice.counters.getMaxCounter(CounterTypes.ReadOut);
            bodyFile.fillFieldValues(counter, "counter");
            Contact contact = d.getContact();
            // Address parts are set only when the device has a contact; otherwise those fields
            // stay as filled earlier.
            if (contact != null) {
                bodyFile.setFieldValueBySourceName("addressPart1", contact.getAddressPart1());
                bodyFile.setFieldValueBySourceName("addressPart2", contact.getAddressPart2());
            }

        } finally {
            // The body is opened, rendered and closed in finally, so a file is written even if
            // filling device data threw; the exception still propagates afterwards.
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

    @Override
    public void setSend(List<NetworkDevice> groupDevices, String id) throws SQLException, IOException, Exception {
        // The event is marked notified and given a new timestamp before it is persisted, so the
        // stored record reflects this send.
        event.setNotified();
        event.updateTimestamp();
        AgentManager.getInstance().getStoreHandler(agentId).persistEvent(event, false);
    }
}
