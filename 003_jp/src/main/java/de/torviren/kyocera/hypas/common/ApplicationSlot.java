/*
 * Maps five numbered slots to derived names by appending the slot number to a fixed prefix, so
 * SLOT_3 yields template name "template3" and classifier "slot3", and its application id is the id
 * prefix followed by 3.
 */
package de.torviren.kyocera.hypas.common;

public enum ApplicationSlot {
	SLOT_1(1),
	SLOT_2(2),
	SLOT_3(3),
	SLOT_4(4),
	SLOT_5(5);

	private static final String TEMPLATE_PREFIX = "template";
	private static final String CLASSIFIER_PREFIX = "slot";
	private static final String APPLICATION_ID_PREFIX = "XXXXX";

	private final int slotNumber;

	public String getTemplateName() {
		return TEMPLATE_PREFIX + slotNumber;
	}

	public String getClassifier() {
		return CLASSIFIER_PREFIX + slotNumber;
	}

	public String getApplicationId() {
		return APPLICATION_ID_PREFIX + slotNumber;
	}

	public int getSlotNumber() {
		return slotNumber;
	}

	ApplicationSlot(int slotNumber) {
		this.slotNumber = slotNumber;
	}
}
