/*
 * Message templates for REST responses and fleet events, set by each language's constructor, plus
 * the translation of built-in default names. Most templates are format strings with %s and %d
 * placeholders.
 */
package components.common.locale;

public abstract class RestLocalizer {

    public String invalidRestCall;
    public String changeSuppressed;
    public String orderSuppressed;
    public String inconsistentLevelDown;
    public String inconsistentLevelUp;
    public String supplyOrdered;
    public String supplyChanged;
    public String mailTransportError;
    public String mailBounced;
    public String syncError;
    public String generalError;
    public String deviceAdded;
    public String deviceDeleted;
    public String deviceNotAccessible;
    public String agentNotSyncing;
    public String deviceValidation;

    /**
     * Returns the localized text for a known default name, or the input itself when it is not one.
     */
    public abstract String translateDefaults(String input);

}
