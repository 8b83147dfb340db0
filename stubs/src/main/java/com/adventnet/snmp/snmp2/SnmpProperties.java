/*
 * Stand-in for the SNMP library's version information (com.adventnet.snmp.snmp2.SnmpProperties): this
 * stand-in's own version; the wire work is SNMP4J's.
 */
package com.adventnet.snmp.snmp2;

class SnmpProperties {

	static int getMajorVersion() {
		return 1;
	}

	static int getMinorVersion() {
		return 0;
	}

	static int getPatchVersion() {
		return 0;
	}

	/**
	 * Always an empty string in this stub, unlike the library, which reports its own release date.
	 */
	static String getReleaseDate() {
		return "";
	}

	static String getProductName() {
		return "SNMP stand-in on SNMP4J " + org.snmp4j.version.VersionInfo.getVersion();
	}
}
