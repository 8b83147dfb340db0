/*
 * Pairs each paper size code with an X and a Y dimension in millimetres. get resolves a code by
 * scanning the constants in order and returns unknownPaperFormat when none matches.
 */
package components.agent.device.enums;

public enum PaperFormats {
	unknownPaperFormat(-2, 0, 0),
    unset(-1, 0, 0),
    /**
     * Each format's Y dimension equals the previous format's X; for example, A4's 297 is A3's X.
     * The two sentinels above carry 0 by 0.
     */
    A0(1, 841, 1189),
	A1(2, 594, 841),
	A2(3, 420, 594),
	A3(4, 297, 420),
	A4(5, 210, 297),
	A5(6, 148, 210),
	A6(7, 105, 148),
	A7(8, 74, 105),
	A8(9, 52, 74),
	A9(10, 37, 52),
	A10(11, 26, 37);
	
	private int value;
	public int getValue() {
		return value;
	}
	
	private int mmDimX;
	public int getMMDimX() {
		return mmDimX;
	}
	
	private int mmDimY;
	public int getMMDimY() {
		return mmDimY;
	}	
	
    public String getName()
	{
		return name();
	}
	
	private PaperFormats(int value, int mmDimX, int mmDimY)
	{
        this.value = value;
        this.mmDimX = mmDimX;
        this.mmDimY = mmDimY;
    }

    /**
     * Codes outside -2, -1 and 1 to 11, such as 0 or 12, return unknownPaperFormat.
     */
    public static PaperFormats get(int value)
	{
    	for (PaperFormats candidate : PaperFormats.values()) {
            if (candidate.value == value) {
                return candidate;
            }
        }
        return unknownPaperFormat;
    }	
}
