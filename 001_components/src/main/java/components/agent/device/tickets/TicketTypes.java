/*
 * Ticket type codes are the constants' ordinals, so reordering the constants changes stored
 * values. get maps unknown codes to unknownTicketType.
 */
package components.agent.device.tickets;

import components.agent.locale.ThreadLocalizer;

public enum TicketTypes {
	manualTicket,
	alertTicket,
	unknownTicketType;
	
	public int getValue() {
		return this.ordinal();
	}
	public static TicketTypes get(int value) {
		for (TicketTypes type : TicketTypes.values()) {
			if (type.ordinal() == value)
				return type;
		}		
		return unknownTicketType;
	}
	public String getDisplayValue() {
		return ThreadLocalizer.getEnumLocalizer().translate(this);
	}
}
