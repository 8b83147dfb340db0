/*
 * Lists the SNMPv3 privacy protocols, giving each one an integer code, a display label and a
 * lookup from code back to constant; Jackson writes each constant as an object built from its
 * getters.
 */
package components.snmp;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * SNMPv3 Privacy protocol enumeration
 *
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum PrivacyProtocolEnum {
    CBC_DES, CFB_AES_128, CFB_AES_192, CFB_AES_256, CBC_3DES, NO_PRIV;
    /**
     * Codes follow declaration order, so CBC_DES is 0, CBC_3DES is 4 and NO_PRIV is 5; reordering
     * constants changes them.
     */
    private int value = ordinal();

    public int getValue() {
        return value;
    }
    public String getName() { return name(); }
    public String getDisplayValue() {
        switch (this) {
            case CBC_DES: return "DES";
            case CFB_AES_128: return "AES 128";
            case CFB_AES_192: return "AES 192";
            case CFB_AES_256: return "AES 256";
            case CBC_3DES: return "3DES";
            case NO_PRIV: return "OFF";
            default: return "";
        }
    }
    /**
     * Any code outside 0 to 5 returns null, so callers must check the result.
     */
    public static PrivacyProtocolEnum get(int value) {
        for (PrivacyProtocolEnum l : PrivacyProtocolEnum.values())
            if (l.value == value)
                return l;
        return null;
    }
}
