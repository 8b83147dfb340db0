/*
 * German REST texts: the constructor fills every inherited template, and translateDefaults maps
 * the fixed English default names to German. ThreadLocalizer picks this class when the default
 * locale's language is "de".
 */
package components.common.locale;

public class RestLocalizer_DE extends RestLocalizer {
    
    /**
     * Each template keeps the placeholder order and types of the English version, so the same
     * format call works for both languages. For example, changeSuppressed takes a name, the
     * expected page count and the actual page count. Templates set to "" produce an empty message
     * when formatted.
     */
    public RestLocalizer_DE() {
        invalidRestCall = "Ungültiger REST Service Pfad: %s";
        changeSuppressed = "Wechsel unterdrückt: %s. Die erwartete Seitenzahl von %d wurde mit %d Seiten unterschritten.";
        orderSuppressed = "Bestellung unterdrückt: %s. Die erwartete Seitenzahl von %d wurde mit %d Seiten unterschritten";
        inconsistentLevelDown = "Inkonsistenter Levelabfall: %s. Der Level ist von %s auf %s bei nur %d Druckseiten gefallen.";
        inconsistentLevelUp = "Inkonsistenter Levelanstieg: %s. Der Level ist ausserhalb des Wechselbereichs von %s auf %s gestiegen.";
        supplyOrdered = "";
        supplyChanged = "";
        mailTransportError = "";
        mailBounced = "";
        syncError = "";
        generalError = "";
        deviceAdded = "Maschine: %s wurde neu aufgenommen.";
        deviceDeleted = "Maschine: %s wurde neu gelöscht.";
        deviceNotAccessible = "Maschine nicht erreichbar: %s Daten konnten seit dem %s nicht aktualisiert werden.";
        agentNotSyncing = "";
        deviceValidation = "Validierung fehlgeschlagen: %s. Bekannte SerienNr/Mac: %s/%s, gefundene SerienNr/Mac: %s/%s.";
    }
    
    @Override
    public String translateDefaults(String input) {
        // Only these exact, case-sensitive English names are translated. A null input throws a
        // NullPointerException from the string switch.
        switch (input) {
            case "Default":
                return "standard";
            case "Default Manager":
                return "Standard Betreuer";
            case "Default Supplier":
                return "Standard Lieferant";
            case "Managers":
                return "Betreuer";
            case "Suppliers":
                return "Lieferanten";
            case "Sync Group":
                return "Synchronisierungs Empfänger";
        }
        // Names with no case, such as user-created ones, are returned unchanged.
        return input;
    }
}
