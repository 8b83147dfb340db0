/*
 * Lists the kinds of notification, each with a fixed int code from 1 to 17 that is used to look
 * the kind up again.
 */
package components.common.notifications;

public enum NotificationTypes
{
    alert(1),
    suppliesLevel(2),
    suppliesChange(3),
    suppliesOrder(4),
    suppliesChangeRequest(5),
    counter(6),
    counterClearing(7),
    contingent(8),
    contingentWarning(9),
    service(10),
    mibWalk(11),
    suppliesOrdered(12),
    ticket(13),
    contingentClearing(14),
    syncData(15),
    newDeviceNotification(16),
    eventNotification(17);

    private int value;
    public int getValue(){return value;};
    public String getName(){return name();};
    private NotificationTypes(int value){this.value = value;};
    /**
     * Codes are matched against the explicit values, not ordinals, so get(1) is alert, while 0 or
     * any code above 17 gives null.
     */
    public static NotificationTypes get(int value)
    {
        for(NotificationTypes type: NotificationTypes.values())
            if(type.value == value)
                return type;
        return null;
    }
}
