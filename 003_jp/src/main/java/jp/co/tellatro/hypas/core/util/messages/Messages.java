/*
 * Holds localized message strings that the Eclipse NLS class fills in from a properties bundle
 * when this class is first loaded. Each public static field receives the value of the bundle key
 * with the same name, so renaming a field means renaming its key as well.
 */
package jp.co.tellatro.hypas.core.util.messages;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    /**
     * Base name of the bundle; NLS looks up messages.properties and its locale variants in this
     * package.
     */
    private static final String BUNDLE_NAME = "jp.co.tellatro.hypas.core.util.messages.messages";

    public static String PropertiesChecker_0;
    public static String PropertiesChecker_1;
    public static String PropertiesChecker_2;
    public static String PropertiesChecker_3;
    public static String PropertiesChecker_4;
    public static String PropertiesChecker_5;
    public static String PropertiesChecker_6;
    public static String PropertiesChecker_7;
    public static String PropertiesChecker_8;
    public static String PropertiesChecker_9;
    public static String PropertiesChecker_10;
    public static String PropertiesChecker_11;
    public static String PropertiesChecker_12;
    public static String PropertiesChecker_13;
    public static String PropertiesChecker_14;
    public static String PropertiesChecker_15;
    public static String PropertiesChecker_16;
    public static String PropertiesChecker_17;
    public static String PropertiesChecker_18;
    public static String PropertiesChecker_19;
    public static String PropertiesChecker_20;
    public static String PropertiesChecker_21;
    public static String PropertiesChecker_22;
    public static String PropertiesChecker_23;
	public static String PropertiesChecker_24;
    public static String PropertiesChecker_25;
    public static String PropertiesChecker_26;
    public static String PropertiesChecker_27;
    public static String PropertiesChecker_28;
    public static String PropertiesChecker_29;
	public static String PropertiesChecker_30;
    public static String AutoConvertProperties_0;
    public static String AutoConvertProperties_1;
    public static String AutoConvertProperties_2;

    /**
     * Runs once on first access, so the fields are set before any caller reads them.
     */
    static
    {
        // initialize resource bundles
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so that the class serves only as a holder of static fields.
     */
    private Messages()
    {
    }
}
