/*
 * Maps the stored integer codes of filter actions to enum constants and back, with localized
 * display names.
 */
package components.agent.device.alerts;

import components.agent.locale.ThreadLocalizer;

public enum AlertFilterMethods {
	ignore(1),
	store(2),
	storeHide(3),
	notify(4);
	
	private int value;
	public int getValue() {
		return this.value;
	}

	public String getName() {
		return this.name();
	}

	public String getDisplayValue() {
		return ThreadLocalizer.getEnumLocalizer().translate(this);
	}

	private AlertFilterMethods(int value) {
		this.value = value;
	}
	
	/**
	 * Linear scan over the constants; an unknown code falls back to ignore, so get(4) gives notify
	 * and get(9) gives ignore.
	 */
	public static AlertFilterMethods get(int value) {
		for (AlertFilterMethods method:values()) {
			if (method.value == value) {
				return method;
			}
		}
		return AlertFilterMethods.ignore;
	}

}
