/*
 * Maps the numeric alert group a device reports onto named constants, with get scanning all
 * constants and returning unknownGroup for any int none carries, e.g. get(2) or get(19).
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.agent.locale.ThreadLocalizer;

/**
 * Jackson writes each constant as an object of value, name and displayValue instead of a plain
 * name.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum AlertGroups {
	unknownGroup(-2),
	unset(-1),
	other(1),
	hostResourcesMIBStorageTable(3),
	hostResourcesMIBDeviceTable(4),
	generalPrinter(5),
	cover(6),
	localization(7),
	input(8),
	output(9),
	marker(10),
	markerSupplies(11),
	markerColorant(12),
	mediaPath(13),
	channel(14),
	interpreter(15),
	consoleDisplayBuffer(16),
	consoleLights(17),
	alert(18),
	finDevice(30),
	finSupply(31),
	finSupplyMediaInput(32),
	finAttribute(33);

	private int value;

	public int getValue() { return value; }
	public String getName() { return name(); }

	public String getDisplayValue() { return ThreadLocalizer.getEnumLocalizer().translate(this); }

	AlertGroups(int value) {
		this.value = value;
	}

	public static AlertGroups get(int value) {
		for (AlertGroups alertGroup : AlertGroups.values()) {
			if (alertGroup.value == value) {
				return alertGroup;
			}
		}
		return unknownGroup;
	}
}
