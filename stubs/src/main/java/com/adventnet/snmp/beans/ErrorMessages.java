/*
 * Stand-in for the SNMP beans' error texts (com.adventnet.snmp.beans.ErrorMessages): codes 0 to 18 are the
 * SNMP error statuses, the higher ones the beans' own failures (as the beans set them), and texts added at
 * run time follow; user texts may be set per code.
 */
package com.adventnet.snmp.beans;

import java.util.Hashtable;
import java.util.Vector;

import org.snmp4j.PDU;

public class ErrorMessages {

	private static final String[][] BEAN_ERRORS = {
		{ "19", "The SNMP API is not initialized or was released" },
		{ "20", "Invalid SNMP version in the response" },
		{ "21", "Invalid OID" },
		{ "22", "Request timed out" },
		{ "23", "Not supported in SNMPv1" },
		{ "24", "Empty varbinds returned" },
		{ "25", "Invalid non-repeaters value" },
		{ "30", "MIB not loaded" },
		{ "31", "MIB node unavailable for OID" },
		{ "32", "Invalid value for the syntax of the OID" },
		{ "33", "No values given" },
		{ "39", "Invalid table OID" },
		{ "41", "Error sending PDU" },
		{ "42", "Error sending PDU" },
		{ "43", "Error sending PDU" },
		{ "44", "Unsupported security level (usmStatsUnsupportedSecLevels)" },
		{ "45", "Not in time window (usmStatsNotInTimeWindows)" },
		{ "46", "Unknown user name (usmStatsUnknownUserNames)" },
		{ "47", "Unknown engine ID (usmStatsUnknownEngineIDs)" },
		{ "48", "Wrong digest: the authProtocol or the authPassword is wrong (usmStatsWrongDigests)" },
		{ "49", "Decryption error: the privProtocol or the privPassword is wrong (usmStatsDecryptionErrors)" },
		{ "50", "ASN.1 parse error in the response (snmpInASNParseErrs)" },
		{ "51", "Discovery failed" },
		{ "52", "Time synchronization failed" },
		{ "53", "The privPassword may be wrong" },
	};

	private static final Hashtable texts = new Hashtable();
	private static final Hashtable userTexts = new Hashtable();
	private static final Vector added = new Vector();

	static {
		for (String[] e : BEAN_ERRORS)
			texts.put(Integer.valueOf(e[0]), e[1]);
	}

	public static String getErrorString(int code) {
		if (code == -1)
			return "";
		if (code >= 0 && code <= 18)
			return PDU.toErrorStatusText(code);
		if (code >= 1000 && code - 1000 < added.size())
			return (String) added.elementAt(code - 1000);
		String s = (String) texts.get(Integer.valueOf(code));
		return s != null ? s : "Unknown error " + code;
	}

	/** Gives the text a new code (from 1000 on) and returns it. */
	public static synchronized int addNewErrorString(String text) {
		added.addElement(text);
		return 1000 + added.size() - 1;
	}

	public static void addUserError(int code, String text) {
		userTexts.put(Integer.valueOf(code), text);
	}

	/** The user text of the code, or null. */
	public static String getUserErrorString(int code) {
		return (String) userTexts.get(Integer.valueOf(code));
	}
}
