package components.agent.contacts;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.agent.locale.ThreadLocalizer;

/**
 * Recipient group selectors. suppliers and managers are the ids of the two default groups that
 * ContactHandler creates; all and suppliersManagers select several groups at once.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum RecipientGroups {
	all(0), suppliers(1), managers(2), suppliersManagers(3);

	private int value;

	public int getValue() {
		return value;
	}

	public String getName() {
		return name();
	}

	public String getDisplayValue() {
		return ThreadLocalizer.getEnumLocalizer().translate(this);
	}

	private RecipientGroups(int value) {
		this.value = value;
	}

	public static RecipientGroups get(int value) {
		for (RecipientGroups g : RecipientGroups.values()) {
			if (g.value == value) {
				return g;
			}
		}
		return null;
	}
}
