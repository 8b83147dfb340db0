/*
 * Lists the SNMPv3 authentication protocols, giving each one an integer code, a display label and
 * a lookup from code back to constant; Jackson writes each constant as an object built from its
 * getters.
 */
package components.snmp;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * SNMPv3 Authentication protocol enumeration
 *
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum AuthenticationProtocolEnum {
    MD5_AUTH, SHA_AUTH, NO_AUTH;
    /**
     * Codes follow declaration order (MD5_AUTH 0, SHA_AUTH 1, NO_AUTH 2), so reordering or
     * inserting constants changes every stored code.
     */
    private int value = ordinal();

    public int getValue() {
        return value;
    }
    public String getName() { return name(); }
    public String getDisplayValue() {
        switch (this) {
            case MD5_AUTH: return "MD5";
            case SHA_AUTH: return "SHA";
            case NO_AUTH: return "OFF";
            default: return "";
        }
    }
    /**
     * Scans the constants in order; a code such as 3 or -1 yields null, not an exception.
     */
    public static AuthenticationProtocolEnum get(int value) {
        for (AuthenticationProtocolEnum l : AuthenticationProtocolEnum.values())
            if (l.value == value)
                return l;
        return null;
    }    
}
