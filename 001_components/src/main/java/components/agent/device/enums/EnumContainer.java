package components.agent.device.enums;

import components.agent.locale.ThreadLocalizer;

/**
 * Enum values handed to the UI combos; the enums serialize as objects with their display values.
 */
public class EnumContainer {

	private Enum<?>[] enums;

	public EnumContainer(Enum<?>[] enums) {
		this.enums = enums;
	}

	/**
	 * Display values are translated in the given locale.
	 */
	public EnumContainer(Enum<?>[] enums, String locale) {
		this(enums);
		// The locale goes to ThreadLocalizer and is not stored in the container. Nothing here
		// resets it afterwards.
		ThreadLocalizer.setLocaleString(locale);
	}

	public Enum<?>[] getEnums() {
		// Returns the array passed in, not a copy.
		return enums;
	}
}
