package components.agent.contacts;

/**
 * Recipient group selectors. suppliers and managers are the ids of the two default groups that
 * ContactHandler creates; all and suppliersManagers select several groups at once.
 */
public enum RecipientGroups {
	/**
	 * Each constant carries its value explicitly, so reordering the constants does not change
	 * getValue.
	 */
	all(0), suppliers(1), managers(2), suppliersManagers(3);

	private int value;

	public int getValue() {
		return value;
	}

	private RecipientGroups(int value) {
		this.value = value;
	}
}
