package components.agent.notifications;

import components.agent.contacts.RecipientGroup;
import components.agent.device.NetworkDevice;
import components.agent.manager.AgentManager;
import components.agent.manager.ConfigManager;
import components.base.branding.Branding;
import components.base.utils.FileUtils;
import components.common.Globals;
import components.common.notifications.NotificationTypes;
import components.common.tplRenderer.RenderType;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

/**
 * Create all necessary data for Sync processes
 *
 */
public class SyncData extends AgentNotificationBase{
	/**
	 * Name of the data archive to send
	 */
	public String dataArchive = "";
	
	/**
	 * This Part is from (defaults to 1)
	 */
	public int part = 1;
	
	/**
	 * OF that many parts (defaults to 1)
	 */
	public int ofPart = 1;
	
	
	/**
	 * Standard Constuctor
	 * @param agentId
	 */
	public SyncData (String agentId) {
		super(agentId);
		prefix = "SyncData_";
		notificationType = NotificationTypes.syncData.getValue();
		renderType = RenderType.unknownRenderType;
	}

	@Override
	public void build(RecipientGroup group, List<NetworkDevice> groupDevices)
			throws SQLException, IOException, Exception {
		// The attachment name is taken from the archive path before the file is moved, so the mail
		// carries the archive's own file name.
		String attachmentName = FileUtils.getFileName(dataArchive);
		//format the body
		body = "This is an automaticly Generated eMail from " + Branding.agentName + ".\r\n";
		body += "Please leave this unchanged.";
		
		//move the archive into the attachment path
		File source = new File(dataArchive);
		File target = new File(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getAttachmentPath() + "/" + attachmentName);
		
		// The result of renameTo is not checked; if the move fails, attachment1 still points at
		// the target path in the attachment folder.
		source.renameTo(target);
		attachment1 = target.getAbsolutePath();
		attachment1Name = attachmentName;
		//reserved recipient group id for sync mails
		recipientGroupId = String.valueOf(Globals.syncRecipientGroupId);
		subject = ConfigManager.currentConfig.getSyncConfig().getSyncMailSubject() + " " + agentId;
		// The part counter is only added when there is more than one part, e.g. part 2 of 3 gives
		// " (2/3)" after the agent id.
		if (ofPart > 1) {
			subject += String.format(" (%d/%d)", part, ofPart); 
		}
	}

	@Override
	public void setSend(List<NetworkDevice> groupDevices, String id)
			throws SQLException, IOException, Exception {
		
	}

	
}
