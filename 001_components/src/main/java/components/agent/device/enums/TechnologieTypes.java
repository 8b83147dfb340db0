/*
 * Maps numeric printing technology codes to named constants with localized display text. get scans
 * the constants in order and returns unknownTechnologie for any code it does not hold. The OBJECT
 * shape makes Jackson write each constant as an object of its getter values.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.agent.locale.ThreadLocalizer;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum TechnologieTypes {
	/**
	 * There are three separate not-known states: -2 is what get returns for an unmatched code,
	 * while -1 and 2 come back only when that exact code is passed.
	 */
	unknownTechnologie(-2),
    unset(-1),
	other(1),
    unknown(2),
	electrophotographicLED(3),
    electrophotographicLaser(4),
    electrophotographicOther(5),
    impactMovingHeadDotMatrix9pin(6),
    impactMovingHeadDotMatrix24pin(7),
    impactMovingHeadDotMatrixOther(8),
    impactMovingHeadFullyFormed(9),
    impactBand(10),
    impactOther(11),
    inkjetAqueous(12),
    inkjetSolid(13),
    inkjetOther(14),
    pen(15),
    thermalTransfer(16),
    thermalSensitive(17),
    thermalDiffusion(18),
    thermalOther(19),
    electroerosion(20),
    electrostatic(21),
    photographicMicrofiche(22),
    photographicImagesetter(23),
    photographicOther(24),
    ionDeposition(25),
    eBeam(26),
    typesetter(27);
	
	private int value;
	public int getValue() {
		return value;
	}

	public String getName()
	{
		return name();
	}
	
	public String getDisplayValue()
	{
        return ThreadLocalizer.getEnumLocalizer().translate(this);
	}
	
	private TechnologieTypes(int value)
	{
        this.value = value;
    }

    /**
     * Codes 1 to 27 are contiguous, so only 0, values below -2 and values above 27 reach the
     * fallback.
     */
    public static TechnologieTypes get(int value)
	{
    	for (TechnologieTypes candidate : TechnologieTypes.values()) {
            if (candidate.value == value) {
                return candidate;
            }
        }
        return unknownTechnologie;
    }	
}
