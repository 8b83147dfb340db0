/*
 * Names the fixed file names, the property keys and the launch type values used by the packaging
 * settings, all as public constants to be referenced rather than instantiated.
 */
package jp.co.tellatro.hypas.AutoPackage.common;

/**
 * Contains static members to be used like configuration settings.
 * 
 * 
 */

public class CommonSetting {
	public static final String WEBXML = "web.xml";
	public static final String MANIFEST_MF = "MANIFEST.MF";
	public static final String BUILD_PROPERTIES = "build.properties";
	public static final String DELETE_LST = "delete.lst";
	public static final String APPLICATION_PROPERTIES = "application.properties";
	public static final String COMMON_PROPERTIES = "common.properties";
	/**
	 * These keys are all lowercase, which matches CommonMethods.readProperties, since it
	 * lowercases every key before storing it in a case-insensitive map.
	 */
	public static final String PROPKEY_APPCODEFILE = "appcodefile";
	public static final String PROPKEY_DEVPKGFILE = "devpkgfile";
	public static final String PROPKEY_CONTEXTPATH = "contextpath";
	public static final String PROPKEY_TOPPAGEPATH = "toppagepath";
	public static final String PROPKEY_TOPURL = "topurl";
	public static final String PROPKEY_LOGINURL = "loginurl";
	public static final String PROPKEY_MENUURL = "menuurl";
	public static final String PROPKEY_MENUPATH = "menupath";
	public static final String PROPKEY_PCCFGURL = "pccfgurl";
	/**
	 * deleteLst and deletelist are distinct keys even under case-insensitive lookup, because
	 * "deleteLst" lowercases to "deletelst", not "deletelist".
	 */
	public static final String PROPKEY_DELLIST = "deleteLst";
	public static final String PROPKEY_DELETELIST = "deletelist";
	/**
	 * These keys are camel-case, but a lookup in a map built by readProperties still finds them,
	 * because that map compares keys with String.CASE_INSENSITIVE_ORDER.
	 */
	public static final String PROPKEY_PACK_FILENAME = "packageFileName";
	public static final String PROPKEY_PACK_VERSION = "applicationVersion";
	public static final String PROPKEY_PACK_DAYS = "availableDays";
	public static final String PROPKEY_PACK_COUNT = "trialCount";
	public static final String PROPKEY_PACK_ACTIVATION = "activationRequired";
	public static final String PROPKEY_PACK_LAUNCHTYPE = "launchType";
	/**
	 * The two launch type values defined here, listed next to the launchType key.
	 */
	public static final String LAUNCH_TYPE_RESIDENT = "resident";
	public static final String LAUNCH_TYPE_TRANSIENT = "transient";
}
