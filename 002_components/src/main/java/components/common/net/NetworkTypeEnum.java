/*
 * Lists the supported address families and maps int codes to them.
 */
package components.common.net;

public enum NetworkTypeEnum
{
    Unsupported,
    IPV4,
    IPV6;

    public int getValue() { return value; };
    public String getName() { return name(); };
    private int value;

    /**
     * Each value equals the constant's ordinal, so 0 is Unsupported, and a code with no constant
     * gives null.
     */
    public static NetworkTypeEnum get(int value)
    {
        for (NetworkTypeEnum type : values())
            if (type.value == value)
                return type;
        return null;
    }

    private NetworkTypeEnum() { this.value = ordinal(); };
}
