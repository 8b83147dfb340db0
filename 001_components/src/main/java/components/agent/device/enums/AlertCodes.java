/*
 * Maps the numeric alert codes a device reports onto named constants and back, and ties each code
 * to the supply types it may describe. get turns a raw int into a constant by scanning all
 * constants, falling back to unknownCode, and getValue returns the int again. getAllowedTypes
 * builds a fresh set of TonerTypes for a code, and isAllowedType just tests membership in that
 * set.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.agent.locale.ThreadLocalizer;

import java.util.EnumSet;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Jackson writes each constant as an object of its getters (value, name, displayValue) rather than
 * as a bare name string.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum AlertCodes {
	/**
	 * unknownCode is only the fallback of get for an int no constant carries, whereas unset is
	 * returned for an actual -1.
	 */
	unknownCode(-2),
	unset(-1),
	other(1),
	unknown(2),
	coverOpen(3),
	coverClosed(4),
	interlockOpen(5),
	interlockClosed(6),
	configurationChange(7),
	jam(8),
	subunitMissing(9),
	subunitLifeAlmostOver(10),
	subunitLifeOver(11),
	subunitAlmostEmpty(12),
	subunitEmpty(13),
	subunitAlmostFull(14),
	subunitFull(15),
	subunitNearLimit(16),
	subunitAtLimit(17),
	subunitOpened(18),
	subunitClosed(19),
	subunitTurnedOn(20),
	subunitTurnedOff(21),
	subunitOffline(22),
	subunitPowerSaver(23),
	subunitWarmingUp(24),
	subunitAdded(25),
	subunitRemoved(26),
	subunitResourceAdded(27),
	subunitResourceRemoved(28),
	subunitRecoverableFailure(29),
	subunitUnrecoverableFailure(30),
	subunitRecoverableStorageError(31),
	subunitUnrecoverableStorageError(32),
	subunitMotorFailure(33),
	subunitMemoryExhausted(34),
	subunitUnderTemperature(35),
	subunitOverTemperature(36),
	subunitTimingFailure(37),
	subunitThermistorFailure(38),
	doorOpen(501),
	doorClosed(502),
	powerUp(503),
	powerDown(504),
	printerNMSReset(505),
	printerManualReset(506),
	printerReadyToPrint(507),
	inputMediaTrayMissing(801),
	inputMediaSizeChange(802),
	inputMediaWeightChange(803),
	inputMediaTypeChange(804),
	inputMediaColorChange(805),
	inputMediaFormPartsChange(806),
	inputMediaSupplyLow(807),
	inputMediaSupplyEmpty(808),
	inputMediaChangeRequest(809),
	inputManualInputRequest(810),
	inputTrayPositionFailure(811),
	inputTrayElevationFailure(812),
	inputCannotFeedSizeSelected(813),
	outputMediaTrayMissing(901),
	outputMediaTrayAlmostFull(902),
	outputMediaTrayFull(903),
	outputMailboxSelectFailure(904),
	markerFuserUnderTemperature(1001),
	markerFuserOverTemperature(1002),
	markerFuserTimingFailure(1003),
	markerFuserThermistorFailure(1004),
	markerAdjustingPrintQuality(1005),
	markerTonerEmpty(1101),
	markerInkEmpty(1102),
	markerPrintRibbonEmpty(1103),
	markerTonerAlmostEmpty(1104),
	markerInkAlmostEmpty(1105),
	markerPrintRibbonAlmostEmpty(1106),
	markerWasteTonerReceptacleAlmostFull(1107),
	markerWasteInkReceptacleAlmostFull(1108),
	markerWasteTonerReceptacleFull(1109),
	markerWasteInkReceptacleFull(1110),
	markerOpcLifeAlmostOver(1111),
	markerOpcLifeOver(1112),
	markerDeveloperAlmostEmpty(1113),
	markerDeveloperEmpty(1114),
	markerTonerCartridgeMissing(1115),
	mediaPathMediaTrayMissing(1301),
	mediaPathMediaTrayAlmostFull(1302),
	mediaPathMediaTrayFull(1303),
	mediaPathCannotDuplexMediaSelected(1304),
	interpreterMemoryIncrease(1501),
	interpreterMemoryDecrease(1502),
	interpreterCartridgeAdded(1503),
	interpreterCartridgeDeleted(1504),
	interpreterResourceAdded(1505),
	interpreterResourceDeleted(1506),
	interpreterResourceUnavailable(1507),
	/**
	 * No constant holds 1508, so get(1508) falls through to unknownCode.
	 */
	interpreterComplexPageEncountered(1509),
	alertRemovalOfBinaryChangeEntry(1801),
	manualTicket(9999);

	/**
	 * Set once by the constructor; get returns the first constant in declaration order whose value
	 * matches, so a duplicate value would hide the later constant.
	 */
	private int value;

	public int getValue() { return value; }
	public String getName() { return name(); }

	/**
	 * Text comes from the enum localizer fetched from ThreadLocalizer on every call, not stored on
	 * the constant.
	 */
	public String getDisplayValue() { return ThreadLocalizer.getEnumLocalizer().translate(this); }

	AlertCodes(int value) {
		this.value = value;
	}

	/**
	 * Linear scan over values(), which builds a new array each call; for example get(1101) returns
	 * markerTonerEmpty and get(0) returns unknownCode, never null.
	 */
	public static AlertCodes get(int value) {
		for (AlertCodes alertCode : AlertCodes.values()) {
			if (alertCode.value == value) {
				return alertCode;
			}
		}
		return unknownCode;
	}

	@XmlTransient
	public static boolean isAllowedType(AlertCodes code, TonerTypes type) {
		// Example: markerTonerEmpty with inkCartridge gives false, and jam with unset gives true
		// because jam falls to the default set; a null type gives false from EnumSet.contains,
		// while a null code makes the switch throw NullPointerException.
		EnumSet<TonerTypes> result = getAllowedTypes(code);
		return result.contains(type);
	}

	// Supply types an alert code can refer to; codes not tied to a supply yield only unset.
	@XmlTransient
	public static EnumSet<TonerTypes> getAllowedTypes(AlertCodes code) {
		// Starting value for every code not named in the switch, e.g. jam or doorOpen, which then
		// allow only unset.
		EnumSet<TonerTypes> result = EnumSet.of(TonerTypes.unset);

		switch (code) {
			// other accepts every consumable and waste type but not opc or developer.
			case other:
				result = EnumSet.of(TonerTypes.toner, TonerTypes.tonerCartridge, TonerTypes.ink, TonerTypes.inkCartridge, TonerTypes.inkRibbon, TonerTypes.ribbonWax,
								TonerTypes.wasteInk, TonerTypes.wasteToner, TonerTypes.wasteWax);
				break;
			case subunitLifeAlmostOver:
			case subunitLifeOver:
				result = EnumSet.of(TonerTypes.opc, TonerTypes.developer);
				break;
			case subunitAlmostEmpty:
			case subunitEmpty:
				result = EnumSet.of(TonerTypes.toner, TonerTypes.tonerCartridge, TonerTypes.ink, TonerTypes.inkCartridge, TonerTypes.inkRibbon, TonerTypes.ribbonWax);
				break;
			case subunitAlmostFull:
			case subunitFull:
				result = EnumSet.of(TonerTypes.wasteInk, TonerTypes.wasteToner, TonerTypes.wasteWax);
				break;
			case markerTonerEmpty:
			case markerTonerAlmostEmpty:
			case markerTonerCartridgeMissing:
				result = EnumSet.of(TonerTypes.toner, TonerTypes.tonerCartridge);
				break;
			case markerInkEmpty:
			case markerInkAlmostEmpty:
				result = EnumSet.of(TonerTypes.ink, TonerTypes.inkCartridge, TonerTypes.inkRibbon);
				break;
			case markerPrintRibbonEmpty:
			case markerPrintRibbonAlmostEmpty:
				result = EnumSet.of(TonerTypes.ribbonWax);
				break;
			// Same waste set as subunitAlmostFull and subunitFull, so the toner and ink waste
			// codes do not exclude each other's types.
			case markerWasteTonerReceptacleAlmostFull:
			case markerWasteInkReceptacleAlmostFull:
			case markerWasteTonerReceptacleFull:
			case markerWasteInkReceptacleFull:
				result = EnumSet.of(TonerTypes.wasteInk, TonerTypes.wasteToner, TonerTypes.wasteWax);
				break;
			case markerOpcLifeAlmostOver:
			case markerOpcLifeOver:
				result = EnumSet.of(TonerTypes.opc);
				break;
			case markerDeveloperAlmostEmpty:
			case markerDeveloperEmpty:
				result = EnumSet.of(TonerTypes.developer);
				break;
			default:
				break;
		}
		return result;
	}
}
