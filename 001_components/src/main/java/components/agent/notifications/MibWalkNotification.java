package components.agent.notifications;

import components.agent.contacts.RecipientGroup;
import components.agent.device.NetworkDevice;
import components.common.mapper.StoreMapper;
import components.common.notifications.NotificationTypes;
import components.common.tplRenderer.RenderType;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Mail carrying a mib walk file as its attachment; recipients and subject are set by the sender
 * (NotificationHandler.sendMibWalk), so there are no build or send steps.
 */
@XmlRootElement
@StoreMapper.Entity
public class MibWalkNotification extends AgentNotificationBase {

    /**
     * Every mib walk mail gets the same prefix, type and render type; only the agent id differs
     * between them.
     */
    public MibWalkNotification (String agentId) {
        super(agentId);
        prefix = "MibWalk_";
        notificationType = NotificationTypes.mibWalk.getValue();
        renderType = RenderType.unknownRenderType;
    }

    /**
     * Nothing is built here, so the notification keeps what the constructor and the sender put
     * into it.
     */
    @Override
    public void build(RecipientGroup group, List<NetworkDevice> groupDevices) throws SQLException, IOException, Exception {

    }

    /**
     * Also left empty: the sender sends the mail itself, so this hook does nothing.
     */
    @Override
    public void setSend(List<NetworkDevice> groupDevices, String id) throws SQLException, IOException, Exception {

    }
}
