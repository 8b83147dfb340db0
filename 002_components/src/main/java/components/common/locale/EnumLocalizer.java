/*
 * Declares one abstract translate method for each of nine enum types, each turning a value into a
 * display string. Java picks the overload from the argument's static type when compiling, so
 * callers need no casts or lookups.
 */
package components.common.locale;

import components.common.backend.login.LoginTypes;
import components.common.backup.BackupIntervalEnum;
import components.common.contacts.ContactTypes;
import components.common.events.FleetEventLevel;
import components.common.events.FleetEventTypes;
import components.common.mail.smtp.SMTPTransports;
import components.common.mail.store.MailStoreTypes;
import components.common.notifications.NotificationTransportTypes;
import components.common.scheduler.IntervalUnitEnum;

/**
 * A locale is supplied by a subclass that implements every overload, as the German variant does;
 * the class cannot be instantiated directly.
 */
public abstract class EnumLocalizer {

    public abstract String translate(IntervalUnitEnum intervalUnit);

    public abstract String translate(MailStoreTypes mailStoreType);

    public abstract String translate(SMTPTransports smtpTransport);

    public abstract String translate(BackupIntervalEnum backupIntervalEnum);

    public abstract String translate(NotificationTransportTypes tranportType);

    public abstract String translate(LoginTypes loginType);

    public abstract String translate(FleetEventTypes loginType);

    public abstract String translate(FleetEventLevel fleetEventLevel);

    public abstract String translate(ContactTypes contactType);
}
