/*
 * Builds an alert-type ticket from a device alert, copying its device, code, texts, severity,
 * training level and group, and stamping the current time.
 */
package components.agent.device.tickets;

import components.agent.device.DeviceAlert;
import components.base.branding.Branding;

import java.sql.Timestamp;
import java.util.Date;

public class AlertTicket extends Ticket {
	public AlertTicket(DeviceAlert alert) {
		super();
		ticketType = TicketTypes.alertTicket.ordinal();
		deviceId = alert.deviceId;
		ticketUser = Branding.agentShortName;
		ticketDate = new Timestamp(new Date().getTime());
		// The text reads code, a dash, the code description, then the alert description in
		// brackets, e.g. 42 - desc [detail].
		ticketText = alert.alertCode + " - " + alert.alertCodeDesc() + " [" + alert.alertDescription + "]" ;
		ticketAlertCode = alert.alertCode;
		ticketAlertCodeDesc = alert.alertCodeDesc();
		ticketDisplayText = alert.displayText;
		ticketServerityLevel = alert.alertLevel;
		ticketTrainingLevel = alert.alertTrainingLevel;
		ticketAlertGroup = alert.alertGroup;
		ticketAlertGroupIndex = alert.alertGroupIndex;
	}
}
