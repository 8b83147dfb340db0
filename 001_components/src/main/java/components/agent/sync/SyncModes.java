/*
 * Sync transport modes, each with a numeric code and a default port: 80 for HTTP, 443 for HTTPS
 * and 0 for the others. With shape OBJECT, Jackson writes each constant as an object of its getter
 * values instead of its name.
 */
package components.agent.sync;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.agent.locale.ThreadLocalizer;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum SyncModes {

    disabled(0, 0),
    eMail(1, 0),
    HTTP(2, 80),
    HTTPS(3, 443);

    private int value;
    private int port;

    public int getValue() {
        return value;
    }

    public String getName() {
        return this.name();
    }

    public int getXvalue() {
        return port;
    }

    public String getDisplayValue() {
        return ThreadLocalizer.getEnumLocalizer().translate(this);
    }

    SyncModes(int value, int port) {
        this.value = value;
        this.port = port;
    }

    /**
     * Linear lookup by code. An unknown code such as 7 returns null rather than throwing.
     */
    public static SyncModes get(int value) {
        for (SyncModes l : SyncModes.values()) {
            if (l.value == value) {
                return l;
            }
        }
        return null;
    }
}
