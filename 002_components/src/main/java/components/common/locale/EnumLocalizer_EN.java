/*
 * English labels for enum constants shown to users. Each translate overload switches over the
 * constants of one enum type and returns a fixed English string, with an empty string for any
 * constant that has no case. ThreadLocalizer creates this class by reflection when the default
 * locale's language is "en", and also as the fallback when no class matches the language. The
 * class holds no state, so one instance can serve any number of calls.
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

public class EnumLocalizer_EN extends EnumLocalizer {
    
    /**
     * Mail store protocols are labelled by protocol plus the security options taken from the
     * constant name, for example IMAP_TLS_SSL becomes "IMAP with TLS SSL secured". A null argument
     * throws a NullPointerException from the switch instead of reaching the default branch.
     */
    @Override
    public String translate(MailStoreTypes locenum) {
        switch (locenum) {
            case POP3:
                return "POP3";
            case POP3_SSL:
                return "POP3 SSL secured";
            case POP3_TLS:
                return "POP3 with TLS";
            case POP3_TLS_SSL:
                return "POP3 with TLS SSL secured";
            case IMAP:
                return "IMAP";
            case IMAP_SSL:
                return "IMAP SSL secured";
            case IMAP_TLS:
                return "IMAP with TLS";
            case IMAP_TLS_SSL:
                return "IMAP with TLS SSL secured";
            // Any constant without a case here yields an empty string rather than an exception, so
            // callers always get a non-null label for a non-null argument.
            default:
                return "";
        }
    }
    
    @Override
    public String translate(IntervalUnitEnum locenum) {
        switch (locenum) {
            case Minute:
                return "Minute";
            case Hour:
                return "Hour";
            case Day:
                return "Day";
            case Week:
                return "Week";
            case Month:
                return "Month";
            default:
                return "";
        }
    }
    
    /**
     * SMTP transports follow the same pattern as the mail store labels, where the plain SMTP
     * constant keeps the bare protocol name.
     */
    @Override
    public String translate(SMTPTransports locenum) {
        switch (locenum) {
            case SMTP:
                return "SMTP";
            case SSL:
                return "SMTP SSL secured";
            case TLS:
                return "SMTP with TLS";
            case TLS_SSL:
                return "SMTP with TLS SSL secured";
            default:
                return "";
        }
    }
    
    @Override
    public String translate(BackupIntervalEnum locenum) {
        switch (locenum) {
            case Off:
                return "Off";
            case Daily:
                return "Daily";
            case Weekly:
                return "Weekly";
            case Monthly:
                return "Monthly";
            default:
                return "";
        }
    }
    
    @Override
    public String translate(NotificationTransportTypes locenum) {
        switch (locenum) {
            // Notification transport labels name the delivery path rather than just the protocol:
            // smtp is the local mail route, while http and https both go through the manager.
            case smtp:
                return "Local SMTP";
            case https:
                return "Manager HTTPS";
            case http:
                return "Manager HTTP";
            case slack:
                return "Slack Service";
            default:
                return "";
        }
    }
    
    @Override
    public String translate(LoginTypes locenum) {
        switch (locenum) {
            case password:
                return "Password";
            case emailPassword:
                return "2 Factor eMail";
            case smsPassword:
                return "2 Faktor SMS";
            case qrCode:
                return "Success Technician App";
            default:
                return "";
        }
    }
    
    @Override
    public String translate(FleetEventTypes locenum) {
        switch (locenum) {
            // filterAll is the choice for not filtering on event type, so it reads "all" and not a
            // type name.
            case filterAll:
                return "all";
            case unknownEvent:
                return "unspecified Event";
            case deviceAdded:
                return "Device added";
            case deviceDeleted:
                return "Device deleted";
            case deviceNotAccessible:
                return "Device not reachable";
            case deviceValidation:
                return "Validation failed";
            case inconsistentLevelDown:
                return "inconsistent Supply Level fall";
            case inconsistentLevelUp:
                return "inconsistent Supply Level rise";
            case changeSuppressed:
                return "Change suppressed";
            case orderSuppressed:
                return "Order suppressed";
            default:
                return "";
        }
    }
    
    @Override
    public String translate(FleetEventLevel locenum) {
        switch (locenum) {
            // As with the event types, filterAll here is the label for not filtering on level.
            case filterAll:
                return "all";
            case info:
                return "Info";
            case warning:
                return "Warning";
            case error:
                return "Error";
            case criticalError:
                return "critical Error";
            default:
                return "";
        }
    }
    
    @Override
    public String translate(ContactTypes locenum) {
        switch (locenum) {
            // The Client constant is shown to users as "Dealer", so the label does not follow the
            // constant name.
            case Client:
                return "Dealer";
            case Customer:
                return "Customer";
            case Supplier:
                return "Supplier";
            case Manager:
                return "Manager";
            case Other:
                return "Other";
            case Location:
                return "Location";
            default:
                return "";
        }
    }
}
