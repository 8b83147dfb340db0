/*
 * Gathers the string constants used to build messages, parse input and check encodings, along with
 * a shared date formatter. Messages are built by concatenating fragments, which is why most
 * fragments end with a space; for example, INVALID + PACKAGE_PATH gives "invalid package path ".
 * CommonMethods reads the boolean words in parseBoolean, EXT_PKG in getLatestPackageFile,
 * VALID_ENCODING in isValidEncoding, and DATE with DATE_FORMAT in getTimeStamp.
 */
package jp.co.tellatro.hypas.AutoPackage.common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Contains string constants.
 * 
 */
public class CommonStrings {

	// ----------------------------------------------------------------
	// COMMON PARSE STRINGS
	// ----------------------------------------------------------------

	public static final String EMPTY_STRING = "";
	public static final String SPACE = " ";
	public static final String COLON = ": ";
	/**
	 * CRLF line break; getLatestPackageFile puts it before its error text so the message starts on
	 * a new line.
	 */
	public static final String NEWLINE = "\r\n";

	public static final String FOLDER_APPLICATIONS = "applications";

	public static final String IP_ADDRESS_REGEX = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";

	/**
	 * Formats as 24-hour time with milliseconds; a time of 14:05:09.042 becomes "14:05:09.042",
	 * which getTimeStamp wraps as "[14:05:09.042] - ".
	 */
	public static final DateFormat DATE_FORMAT = new SimpleDateFormat(
			"HH:mm:ss.SSS");
	/**
	 * Not final; getTimeStamp sets it to the current time before each format call, so its value
	 * reflects only the most recent call.
	 */
	public static Date DATE = new Date();

	/**
	 * parseBoolean trims its input and compares it to these six words ignoring case: yes, true and
	 * 1 give true; no, false and 0 give false; any other input throws InvalidParameterException.
	 */
	public static final String TRUE = "true";
	public static final String FALSE = "false";

	public static final String YES = "yes";
	public static final String NO = "no";

	public static final String ONE = "1";
	public static final String ZERO = "0";

	/**
	 * getLatestPackageFile keeps only files whose absolute path ends with this, and endsWith is
	 * case-sensitive, so "app.PKG" is skipped.
	 */
	public static final String EXT_PKG = ".pkg";
	public static final String EXT_PROPERTIES = ".properties";
	public static final String EXT_BAK=".bak";
	// ----------------------------------------------------------------
	// COMMAND STRINGS
	// ----------------------------------------------------------------

	public static final String LBL_AUTHENTICATION = "Authentication : ";
	/**
	 * Labels end in " : " so a value can be appended directly after them.
	 */
	public static final String LBL_ACTIVATION = "Activation : ";
	public static final String LBL_OVERWRITE = "Overwrite : ";
	public static final String LBL_INSTALLATION = "Installation : ";
	public static final String LBL_PACKAGE_PATH = "Package Path : ";
	public static final String LBL_SERIAL_NUMBER = "Serial Number : ";

	public static final String GETTING_INFO = "Getting device information...";
	public static final String INSTALLED_APPLICATIONS_FULL = "Maximum number of the installation packages may be exceeded or the installation package may be incorrect.";

	public static final String DIFFERENT_SETTINGS = "serial number is already saved in database with different MFP settings.";
	/**
	 * Has two %s placeholders for String.format; formatting it with "IP address" and "MFP" yields
	 * "IP address attribute value mismatched from MFP acquired from database."
	 */
	public static final String MISMATCHED_ATTRIBUTE = "%s attribute value mismatched from %s acquired from database.";
	public static final String CANNOT_CONNECT_TO_DATABASE = "Cannot connect to database.";

	public static final String NOT_PERFORMED = "not performed ";
	public static final String NOT_FOUND = "not found ";
	public static final String SUCCESS = "successful ";
	public static final String FAILED = "failed ";
	public static final String PERFORMING = "performing ";
	public static final String CHECKING = "checking ";
	public static final String INVALID = "invalid ";
	public static final String OFFICIAL_PACKAGE = "official package ";
	public static final String ALREADY_INSTALLED = "already installed ";

	public static final String PACKAGE_PATH = "package path ";
	public static final String PACKAGE_FILE = "package file ";
	public static final String SERIAL_NUMBER = "serial number ";
	public static final String ACTIVATION_KEY = "activation key ";
	public static final String MFP_NAME = "MFP name ";
	public static final String MFP = "MFP ";
	public static final String BOOLEAN_VALUE = "boolean value ";

	public static final String IP_ADDRESS = "IPv4 address ";
	public static final String MFP_USERNAME = "MFP username ";
	public static final String MFP_PASSWORD = "MFP password ";
	public static final String SNMPv3_USERNAME = "SNMPv3 username ";
	public static final String SNMPv3_PASSWORD = "SNMPv3 password ";

	// ----------------------------------------------------------------
	// ENCODING COMMAND STRINGS
	// ----------------------------------------------------------------
	public static final String LBL_CONVERTING = "Converting : ";
	public static final String LBL_CONVERTED = " Converted : ";
	public static final String LBL_BACKUP = "    Backup : ";

	public static final String LBL_TARGET_PATH = "Target Path : ";
	public static final String LBL_TARGET_FILE = "Target File : ";
	public static final String LBL_TARGET_FILE_NAME = "Target File Name : ";
	public static final String TARGET_PATH_SHOULD_BE_DIR = "target path should be a directory.";
	/**
	 * One %s placeholder inside quotes; formatting it with "conf" yields "nothing to convert in
	 * 'conf'."
	 */
	public static final String NOTHING_TO_CONVERT = "nothing to convert in '%s'.";

	public static final String FILE_PATH = "file path ";
	public static final String DESTINATION_FOLDER = "destination folder ";
	/**
	 * Unlike its neighbours, this fragment has no trailing space; the directory checks in
	 * CommonMethods append it last after INVALID, which gives "invalid directory path".
	 */
	public static final String DIRECTORY_PATH = "directory path";
	public static final String FILE_OR_DIRECTORY = "file or directory ";

	public static final String FILE_FORMAT = "file format ";
	public static final String TARGET_PATH = "target path ";
	public static final String CONVERSION_TYPE = "conversion type ";
	public static final String ENCODING = "encoding ";

	public static final String NO_PROPERTIES_FILES_FOUND = "no properties files found ";

	/**
	 * The U+FEFF byte order mark as a one-character string, for comparison with the start of text
	 * read from a file.
	 */
	public static final String BOM = "\uFEFF";
	public static final String ASCII = "ASCII";
	public static final String NATIVE = "NATIVE";
	/**
	 * UTF-8 also appears in VALID_ENCODING, so the default passes isValidEncoding.
	 */
	public static final String DEFAULT_ENCODING = "UTF-8";

	/**
	 * isValidEncoding puts these into a TreeSet ordered by String.CASE_INSENSITIVE_ORDER, so
	 * "utf-8" and "sjis" pass, while a name missing from this list, such as "US-ASCII", fails.
	 */
	public static final String[] VALID_ENCODING = { "ISO-8859-8", "ISO-8859-9",
			"JIS", "EUC", "SJIS", "KOI8_R", "GB18030", "EUC_KR", "Big5",
			"UTF-8", "UTF-16", "CP1252", "CP1254", "ISO-8859-1", "ISO-8859-2",
			"UTF-32", "ISO-8859-7", "ISO-8859-6", "ISO-8859-5", "ISO-2022JP" };
}
