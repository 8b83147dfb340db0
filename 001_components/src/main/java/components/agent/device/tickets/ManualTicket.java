/*
 * Creates a manual ticket at field-service training level with fixed alert code 9999.
 */
package components.agent.device.tickets;

import components.agent.device.enums.AlertTrainingLevels;

public class ManualTicket extends Ticket {
	public ManualTicket() {
		super();
		ticketType = TicketTypes.manualTicket.ordinal();
		ticketAlertCode = 9999;
		ticketTrainingLevel = AlertTrainingLevels.fieldService.getValue();		
	}
}
