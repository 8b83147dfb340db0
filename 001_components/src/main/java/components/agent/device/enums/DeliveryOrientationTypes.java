/*
 * Maps the face-up and face-down delivery codes 3 and 4 to constants, plus two negative sentinels.
 * Any other code, including 0, 1 or 2, resolves to unknownDeliveryOrientation, and getDisplayValue
 * fetches a localized label through ThreadLocalizer.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.agent.locale.ThreadLocalizer;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum DeliveryOrientationTypes {

	unknownDeliveryOrientation(-2),
	unset(-1),
	faceUp(3),
	faceDown(4);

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

	private DeliveryOrientationTypes(int value) {
		this.value = value;
	}

	public static DeliveryOrientationTypes get(int value) {
		for (DeliveryOrientationTypes item : values()) {
			if (item.value == value) return item;
		}
		return unknownDeliveryOrientation;
	}

}
