/*
 * Holds the product's brand strings as static fields, filled when the class is initialised and
 * again on each reloadBranding call. A missing or unreadable file leaves every field as it was;
 * each property present replaces its field.
 */
package components.base.branding;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Brand names of the product. Read from lib/brand.nfo (a properties file with one key per field,
 * brandDate as dd.MM.yyyy) when present; fields missing there keep the defaults below.
 */
public class Branding {

	public static String brand = "simpleclicks";
	/**
	 * Stays null unless a brandDate property parses.
	 */
	public static Date brandDate = null;
	public static String agentName = "SimpleClicks Agent";
	public static String agentShortName = "SimpleClicks";
	public static String agentSchemaName = "simpleclicks";
	public static String agentNixServiceName = "simpleclicks";
	public static String agentWinServiceName = "SimpleClicks";
	public static String serverShortName = "SimpleClicksServer";
	public static String serverSchemaName = "simpleclicksserver";

	static {
		reloadBranding();
	}

	/**
	 * synchronized so two reloads cannot interleave; the fields themselves are read without
	 * locking.
	 */
	public static synchronized void reloadBranding() {
		Properties p = new Properties();
		// A relative path, resolved against the process's working directory.
		try (InputStream in = new FileInputStream("lib/brand.nfo")) {
			p.load(in);
		} catch (Exception ex) {
			// Any failure to read the file returns before a field is changed.
			return;
		}
		brand = p.getProperty("brand", brand);
		agentName = p.getProperty("agentName", agentName);
		agentShortName = p.getProperty("agentShortName", agentShortName);
		agentSchemaName = p.getProperty("agentSchemaName", agentSchemaName);
		agentNixServiceName = p.getProperty("agentNixServiceName", agentNixServiceName);
		agentWinServiceName = p.getProperty("agentWinServiceName", agentWinServiceName);
		serverShortName = p.getProperty("serverShortName", serverShortName);
		serverSchemaName = p.getProperty("serverSchemaName", serverSchemaName);
		// An unparsable date sets brandDate to null rather than keeping the old value; an absent
		// key keeps it.
		try {
			if (p.getProperty("brandDate") != null)
				brandDate = new SimpleDateFormat("dd.MM.yyyy").parse(p.getProperty("brandDate"));
		} catch (Exception ex) {
			brandDate = null;
		}
	}
}
