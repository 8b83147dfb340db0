/*
 * Stand-in for the MIB library's constants interface (com.adventnet.snmp.mibs.mibparser.MIBConstants),
 * which no registry serves. MibOperations implements it and reads the names of the built-in syntaxes
 * from it: numericStr[i] gets syntax code 0x40|i, alphaStr[i] gets 0x60|i (see initialiseSyntaxes).
 */
package com.adventnet.snmp.mibs.mibparser;

public interface MIBConstants {

	/** Numeric base types: 0-1 signed 32 bit, 2-7 unsigned 32 bit, 8 unsigned 64 bit. */
	String[] numericStr = { "INTEGER", "Integer32", "Counter", "Counter32", "Gauge", "Gauge32", "Unsigned32",
			"TimeTicks", "Counter64" };

	/** Octet-string based base types. */
	String[] alphaStr = { "OCTET STRING", "IpAddress", "NetworkAddress", "Opaque", "BITS", "NsapAddress" };
}
