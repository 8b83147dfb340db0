/*
 * Marks a notification with the service type; build and setSend do nothing, and, unlike the other
 * types, no file prefix is set.
 */
package components.agent.notifications;

import components.agent.contacts.RecipientGroup;
import components.agent.device.NetworkDevice;
import components.common.mapper.StoreMapper;
import components.common.notifications.NotificationTypes;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@StoreMapper.Entity
public class ServiceNotification extends AgentNotificationBase {



    public ServiceNotification (String agentId) {
        super(agentId);
        this.notificationType = NotificationTypes.service.getValue();
    }

    @Override
    public void build(RecipientGroup group, List<NetworkDevice> groupDevices) throws SQLException, IOException, Exception {

    }

    @Override
    public void setSend(List<NetworkDevice> groupDevices, String id) throws SQLException, IOException, Exception {

    }
}
