/*
 * Supplies German display labels by overriding each translate overload with a switch that maps
 * each listed constant to a fixed string. Protocol names such as POP3, IMAP and SMTP are kept,
 * with German qualifiers appended. Each method ends in an empty-string return, which callers get
 * for any constant its switch does not list.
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

public class EnumLocalizer_DE extends EnumLocalizer {

    @Override
    public String translate(MailStoreTypes value) {

        // Switching on a null value throws NullPointerException before any case is tested, so
        // callers must pass a non-null constant; the same holds for every translate method here.
        switch (value) {
            case POP3:
                return "POP3";

            case POP3_SSL:
                return "POP3 SSL gesichert";

            case POP3_TLS:
                return "POP3 mit TLS";

            case POP3_TLS_SSL:
                return "POP3 mit TLS SSL gesichert";

            case IMAP:
                return "IMAP";

            case IMAP_SSL:
                return "IMAP SSL gesichert";

            case IMAP_TLS:
                return "IMAP mit TLS";

            case IMAP_TLS_SSL:
                return "IMAP mit TLS SSL gesichert";
        }

        // Reached only when the value matches none of the eight cases, so the caller gets an empty
        // label rather than an exception.
        return "";
    }

    @Override
    public String translate(IntervalUnitEnum value) {

        switch (value) {
            case Minute:
                return "Minute";

            case Hour:
                return "Stunde";

            case Day:
                return "Tag";

            case Week:
                return "Woche";

            case Month:
                return "Monat";
        }

        // Unit names are singular, so a caller showing a count such as 5 hours gets "Stunde", not
        // a plural form.
        return "";
    }

    @Override
    public String translate(SMTPTransports value) {

        switch (value) {
            case SMTP:
                return "SMTP";

            case SSL:
                return "SMTP SSL gesichert";

            case TLS:
                return "SMTP mit TLS";

            case TLS_SSL:
                return "SMTP mit TLS SSL gesichert";
        }

        return "";
    }

    @Override
    public String translate(BackupIntervalEnum value) {

        switch (value) {
            case Off:
                return "Aus";

            case Daily:
                return "Täglich";

            case Weekly:
                return "Wöchentlich";

            case Monthly:
                return "Monatlich";
        }

        return "";
    }

    @Override
    public String translate(NotificationTransportTypes value) {

        // The labels name the route rather than the protocol alone: smtp becomes a local SMTP
        // label, while https and http are prefixed with "Manager".
        switch (value) {
            case smtp:
                return "Lokales SMTP";

            case https:
                return "Manager HTTPS";

            case http:
                return "Manager HTTP";

            case slack:
                return "Slack Dienst";
        }

        return "";
    }

    @Override
    public String translate(LoginTypes value) {

        // Both two-factor variants share the prefix "2 Faktor" and differ only in the channel
        // word, eMail or SMS.
        switch (value) {
            case password:
                return "Passwort";

            case emailPassword:
                return "2 Faktor eMail";

            case smsPassword:
                return "2 Faktor SMS";

            case qrCode:
                return "Success Techniker App";
        }

        return "";
    }

    @Override
    public String translate(FleetEventTypes value) {
        switch (value) {
            // filterAll yields "alle" here and in the FleetEventLevel method, so both enums give
            // the same label for this constant.
            case filterAll:
                return "alle";
            case unknownEvent:
                return "nicht spezifiziertes Event";
            case deviceAdded:
                return "Maschine aufgenommen";
            case deviceDeleted:
                return "Maschine gelöscht";
            case deviceNotAccessible:
                return "Maschine nicht erreichbar";
            case deviceValidation:
                return "Validierung fehlgeschlagen";
            case inconsistentLevelDown:
                return "Inkonsistenter VBM Level Abfall";
            case inconsistentLevelUp:
                return "Inkonsistenter VBM Level Anstieg";
            case changeSuppressed:
                return "Wechsel unterdrückt";
            case orderSuppressed:
                return "Bestellung unterdrückt";
        }
        return "";
    }

    @Override
    public String translate(FleetEventLevel value) {
        switch (value) {
            case filterAll:
                return "alle";
            case info:
                return "Info";
            case warning:
                return "Warnung";
            case error:
                return "Fehler";
            case criticalError:
                return "kritischer Fehler";
        }
        return "";
    }

    @Override
    public String translate(ContactTypes value) {

        // Client maps to "Händler" and Location to "Adresse", so the labels are not literal
        // renderings of the constant names; go by this switch, not the names, when matching
        // labels.
        switch (value) {
            case Client:
                return "Händler";

            case Customer:
                return "Kunde";

            case Supplier:
                return "Lieferant";

            case Manager:
                return "Betreuer";

            case Other:
                return "Andere";

            case Location:
                return "Adresse";
        }

        // Empty for any constant outside the six cases above, matching the other methods.
        return "";
    }
}
