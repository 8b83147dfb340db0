/*
 * English REST texts: the constructor fills every inherited template, and translateDefaults maps
 * the fixed default names to their English display form. ThreadLocalizer also falls back to this
 * class when no class exists for the locale's language.
 */
package components.common.locale;

public class RestLocalizer_EN extends RestLocalizer {
    
    /**
     * The placeholder order matches the German class, for example deviceValidation takes a device
     * name, the known serial number and MAC, then the found serial number and MAC.
     */
    public RestLocalizer_EN() {
        invalidRestCall = "Call to invalid REST tree: %s";
        changeSuppressed = "Change suppressed: %s. The expected Pages of %d has not been reached with %d Pages.";
        orderSuppressed = "Order suppressed: %s. The expected Pages of %d has not been reached with %d Pages.";
        inconsistentLevelDown = "Inconsistent Levelfall: %s. The level fall from %s to %s during %d printed pages.";
        inconsistentLevelUp = "Inconsistent Levelraise: %s. The level raises from %s to %s which is out of change range";
        supplyOrdered = "";
        supplyChanged = "";
        mailTransportError = "";
        mailBounced = "";
        syncError = "";
        generalError = "";
        deviceAdded = "Device %s has been added";
        deviceDeleted = "Device %s has been deleted";
        deviceNotAccessible = "Device not reachable: %s. Device Data had not been updated since: %s.";
        agentNotSyncing = "";
        deviceValidation = "Validation failed: %s. Known SerialNo/Mac: %s/%s, found SerialNo/Mac: %s/%s.";
    }
    
    @Override
    public String translateDefaults(String input) {
        // Most keys map to themselves. Only "Default" (lowercased), "Managers" (singular) and
        // "Sync Group" (renamed to Sync Receiver) change.
        switch (input) {
            case "Default":
                return "default";
            case "Default Manager":
                return "Default Manager";
            case "Default Supplier":
                return "Default Supplier";
            case "Managers":
                return "Manager";
            case "Suppliers":
                return "Suppliers";
            case "Sync Group":
                return "Sync Receiver";
        }
        // Input that matches no key is returned as given.
        return input;
    }
    
}
