package jp.co.tellatro.hypas.AutoPackage.common;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

import jp.co.tellatro.hypas.AutoPackage.exceptions.InvalidParameterException;

/**
 * Class with common methods.
 * 
 */
public class CommonMethods {
	/**
	 * Parse string to boolean, throws InvalidParameterException on error.
	 * 
	 * @param str
	 * @return boolean
	 * @throws InvalidParameterException
	 */
	public static boolean parseBoolean(String str)
			throws InvalidParameterException {
		// Accepts yes, true or 1 as true and no, false or 0 as false, ignoring case and
		// surrounding blanks; a null string throws NullPointerException.
		if (str.trim().equalsIgnoreCase(CommonStrings.YES)) {
			return true;
		} else if (str.trim().equalsIgnoreCase(CommonStrings.TRUE)) {
			return true;
		} else if (str.trim().equalsIgnoreCase(CommonStrings.ONE)) {
			return true;
		} else if (str.trim().equalsIgnoreCase(CommonStrings.NO)) {
			return false;
		} else if (str.trim().equalsIgnoreCase(CommonStrings.FALSE)) {
			return false;
		} else if (str.trim().equalsIgnoreCase(CommonStrings.ZERO)) {
			return false;
		}

		// Any other text, including an empty string, is rejected rather than read as false.
		throw new InvalidParameterException(CommonStrings.INVALID
				+ CommonStrings.BOOLEAN_VALUE);
	}
	
	/**
	 * @param path Path
	 * @return String
	 * @throws InvalidParameterException
	 */
	public static String getLatestPackageFile(File path)
			throws InvalidParameterException {

		// Both a missing path and a plain file fail here.
		if (!path.isDirectory()) {
			throw new InvalidParameterException(CommonStrings.NEWLINE
					+ CommonStrings.INVALID + CommonStrings.PACKAGE_PATH);
		}

		File[] files = path.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.isFile();
			}
		});
		// Starting below every real timestamp lets the first .pkg file always be taken.
		long lastMod = Long.MIN_VALUE;
		File choise = null;
		for (File file : files) {
			// The strict comparison keeps the first file seen when two share a timestamp, and the
			// suffix match is case-sensitive, so ".PKG" is skipped.
			if (file.lastModified() > lastMod
					&& file.getAbsolutePath().endsWith(CommonStrings.EXT_PKG)) {
				choise = file;
				lastMod = file.lastModified();
			}
		}

		// A directory with no .pkg file is reported the same way as an invalid path.
		if (null == choise) {
			throw new InvalidParameterException(CommonStrings.NEWLINE
					+ CommonStrings.INVALID + CommonStrings.PACKAGE_PATH);
		}
		
		return choise.getAbsolutePath();
	}

	/**
	 * @param pathDir Directory to search in
	 * @param regex Regex string to match the file name
	 * @return File[] array of matching files
	 * @throws InvalidParameterException
	 */
	public static File[] getFilesViaRegEx(File pathDir,final String regex)
			throws InvalidParameterException {
		// The pattern is compiled before the directory check, so a bad regex throws
		// PatternSyntaxException even for an invalid directory.
		final Pattern pattern=Pattern.compile(regex);
		
		if (!pathDir.isDirectory()) {
			throw new InvalidParameterException(CommonStrings.INVALID
					+ CommonStrings.DIRECTORY_PATH);
		}

		return pathDir.listFiles(new FileFilter() {		
			public boolean accept(final File file) {
				// matches() needs the whole file name to fit, so "a.pkg" does not match "pkg".
				return pattern.matcher(file.getName()).matches();
			}
		});
	}
	
	
	/**
	 * @param pathDir Directory to list
	 * @param fileFilter Filename filter
	 * @return File[] array of files in directory
	 * @throws InvalidParameterException
	 */
	public static File[] getFilesFromDirectory(File pathDir,FileFilter fileFilter)
			throws InvalidParameterException {
		if (!pathDir.isDirectory()) {
			throw new InvalidParameterException(CommonStrings.INVALID
					+ CommonStrings.DIRECTORY_PATH);
		}
		return pathDir.listFiles(fileFilter);
	}

	/**
	 * Check for an empty or null attribute.
	 * 
	 * @param attribute Attribute
	 * @return boolean
	 */
	public static boolean isAttributeEmpty(String attribute) {
		// Blank-only strings count as empty, just like null.
		return ((null == attribute) || (attribute.trim().equals("")));
	}
	
	/**
	 * Check whether encoding is valid or not.
	 * @param encoding Encoding type
	 * @return true if supported else false
	 */
	public static boolean isValidEncoding(String encoding) {
		// The set is rebuilt on every call so that lookup ignores case; "utf-8" is accepted as
		// well as "UTF-8".
		List<String> list=Arrays.asList(CommonStrings.VALID_ENCODING);
		Set<String> set=new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		set.addAll(list);
		return set.contains(encoding);
	}
	
	/**
	 * @return String Current time in "[HH:mm:ss.SSS] - " format.
	 */
	public static String getTimeStamp() {
		// Writes to a shared static Date and formatter, so concurrent callers can clash.
		CommonStrings.DATE.setTime(System.currentTimeMillis());
		return new StringBuilder("[").append(
				CommonStrings.DATE_FORMAT.format(CommonStrings.DATE)).append(
				"] - ").toString();
	}
	
	/**
	 * Read a properties file and store in a map.
	 * @param f
	 * @return map of keys-values
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static Map<String,String>  readProperties(File f) throws FileNotFoundException, IOException {
		Properties properties = new Properties();
		// The map compares keys without regard to case, and keys are also stored in lower case, so
		// "TopURL" is saved and found as "topurl".
		Map<String, String> mapProperties = new TreeMap<String, String>(
				String.CASE_INSENSITIVE_ORDER);
		try (FileInputStream in = new FileInputStream(f)) {
			properties.load(in);
		}

		/*
		 * store keys as case insensitive
		 */
		Enumeration<?> e = properties.propertyNames();
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			// Keys that differ only in case overwrite one another, and the last one enumerated
			// wins.
			mapProperties.put(o.toString().toLowerCase(), properties
					.getProperty(o.toString()));
		}
		
		return mapProperties;
	}
}
