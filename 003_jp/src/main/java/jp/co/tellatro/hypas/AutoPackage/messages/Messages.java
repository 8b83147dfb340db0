/*
 * Exposes localized message strings as public static fields that Eclipse's NLS fills from the
 * messages bundle in this package when the class first loads; ProjectChecker copies its
 * ProjectChecker_ entries into its own constants.
 */
package jp.co.tellatro.hypas.AutoPackage.messages;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; each public static String field below is assigned from
	 * the key with exactly the same name, so renaming a field without renaming its key breaks the
	 * lookup.
	 */
	private static final String BUNDLE_NAME = "jp.co.tellatro.hypas.AutoPackage.messages.messages"; //$NON-NLS-1$
	/**
	 * ProjectChecker_0 to ProjectChecker_12 back the thirteen message constants in ProjectChecker;
	 * the suffix order is not the error-code order, e.g. ProjectChecker_11 is the missing web.xml
	 * text.
	 */
	public static String ProjectChecker_0;
	public static String ProjectChecker_1;
	public static String ProjectChecker_2;
	public static String ProjectChecker_3;
	public static String ProjectChecker_4;
	public static String ProjectChecker_5;
	public static String ProjectChecker_6;
	public static String ProjectChecker_7;
	public static String ProjectChecker_8;
	public static String ProjectChecker_9;
	public static String ProjectChecker_10;
	public static String ProjectChecker_11;
	public static String ProjectChecker_12;
	public static String RemoteAntTask_0;
	public static String RemoteAntTask_1;
	public static String RemoteAntTask_2;
	public static String RemoteAntTask_3;
	public static String RemoteAntTask_4;
	public static String RemoteAntTask_5;
	public static String RemoteAntTask_6;
	public static String RemoteAntTask_7;
	public static String RemoteAntTask_8;
	public static String RemoteAntTask_9;
	public static String RemoteAntTask_10;
	public static String RemoteAntTask_11;
	public static String RemoteAntTask_12;
	public static String RemoteAntTask_13;
	public static String RemoteAntTask_14;
	public static String RemoteAntTask_15;
	public static String RemoteAntTask_16;
	public static String RemoteAntTask_17;
	public static String RemoteAntTask_18;
	public static String RemoteAntTask_19;
	public static String RemoteAntTask_20;
	public static String RemoteAntTask_21;
	public static String RemoteAntTask_22;
	public static String RemoteAntTask_23;
	public static String RemoteAntTask_24;
	public static String RemoteAntTask_25;
	public static String RemoteAntTask_26;
	public static String RemoteAntTask_27;
	public static String RemoteAntTask_28;
	public static String RemoteAntTask_29;
	public static String RemoteAntTask_30;
	public static String RemoteAntTask_31;
	public static String RemoteAntTask_32;
	public static String RemoteAntTask_33;
	public static String RemoteAntTask_34;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
