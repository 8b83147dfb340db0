/*
 * Plain holder for one cleanup rule: a replace function kind, a case handling mode, and pattern,
 * match, value, manufacturer, hwAddress and preferredBrand strings, with no behaviour.
 */
package components.agent.device.definition;

public class CleanupPattern {
    public enum cleanFunctions {
        replaceFull,
        replaceFirst,
        replaceAll
    };
    public enum caseHandlings {
        none,
        upperCase,
        lowerCase
    };
    public cleanFunctions function;
    public caseHandlings caseHandling;
    public String pattern;
    public String match;
    public String value;
    public String manufacturer;
    public String hwAddress;
    public String preferredBrand;
}
