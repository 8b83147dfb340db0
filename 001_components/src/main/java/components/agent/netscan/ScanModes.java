package components.agent.netscan;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum ScanModes {
    //<editor-fold defaultstate="collapsed" desc="GLOBAL">

    network(1), group(2), manual(99);
    //</editor-fold>

    /**
     * The value of the mod
     */
    private int value;

    /**
     * Get the Modes Value
     *
     * @return the Modes Value
     */
    public int getValue() {
        return this.value;
    }

    /**
     * Get the ModesName
     *
     * @return the value of name()
     */
    public String getName() {
        return this.name();
    }

    /**
     * Set modes value
     *
     * @param value value to set
     */
    ScanModes(int value) {
        this.value = value;
    }

    /**
     * Converts a integer value to its scanmode
     *
     * @param value integer value to convert
     * @return the converted ScanModes value
     */
    public static ScanModes get(int value) {
        for (ScanModes mode : ScanModes.values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        // An unknown value returns null, not an exception.
        return null;
    }
}
