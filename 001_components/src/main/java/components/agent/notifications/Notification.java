/*
 * Generic agent notification whose build and setSend do nothing. It can be created by copying the
 * known properties of any NotificationBase, or from an agent id.
 */
package components.agent.notifications;

import components.agent.contacts.RecipientGroup;
import components.agent.device.NetworkDevice;
import components.base.utils.BeanUtils;
import components.common.mapper.StoreMapper;
import components.common.notifications.NotificationBase;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement (name = "notification")
@StoreMapper.Entity
public class Notification extends AgentNotificationBase {

    // Copies matching properties from the given notification into this one; the third argument's
    // effect is decided by BeanUtils.
    public Notification(NotificationBase notification) throws IllegalAccessException, NoSuchFieldException {
        BeanUtils.copyKnownProperties(notification, this, true);
    }

    // A no-argument constructor, which JAXB needs to create instances when unmarshalling.
    protected  Notification () {};

    public Notification(String agentId) {
        super(agentId);
    }

    @Override
    public void build(RecipientGroup group, List<NetworkDevice> groupDevices) throws SQLException, IOException, Exception {

    }

    @Override
    public void setSend(List<NetworkDevice> groupDevices, String id) throws SQLException, IOException, Exception {

    }
}
