/*
 * Maps stored integer codes of alert handling actions to enum constants and back, serialized to
 * JSON as objects rather than plain names, with localized display names.
 */
package components.agent.device.alerts;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.agent.locale.ThreadLocalizer;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum AlertHandlingMethods {
	ignore(1),
	store(2),
	storeHide(3);
	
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

	private AlertHandlingMethods(int value) {
		this.value = value;
	}
	
	/**
	 * Unknown codes fall back to store, e.g. get(5) gives store.
	 */
	public static AlertHandlingMethods get(int value) {
		for (AlertHandlingMethods method:values()) {
			if (method.value == value) {
				return method;
			}
		}
		return AlertHandlingMethods.store;
	}

}
