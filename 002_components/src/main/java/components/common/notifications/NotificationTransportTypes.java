/*
 * Lists the channels a notification can go out through, with fixed int codes and localized display
 * names.
 */
package components.common.notifications;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.common.locale.ThreadLocalizer;

/**
 * With the object shape Jackson writes each constant as a JSON object of its getter properties
 * instead of a bare name.
 */
@JsonFormat(shape= JsonFormat.Shape.OBJECT)
public enum NotificationTransportTypes
{
    smtp(0),
    https(1),
    http(2),
    slack(3)
    ;
    private int value;
    public int getValue(){return value;};
    public String getName(){return name();};
    public String getDisplayValue()
    {
        // The text comes from the localizer of the current thread, so it follows that thread's
        // locale.
        return ThreadLocalizer.getEnumLocalizer().translate(this);
    }
    private NotificationTransportTypes(int value){this.value = value;};
    /**
     * Codes 0 to 3 map to constants; any other code gives null.
     */
    public static NotificationTransportTypes get(int value)
    {
        for(NotificationTransportTypes type: NotificationTransportTypes.values())
            if(type.value == value)
                return type;
        return null;
    }
}
