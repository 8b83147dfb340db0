/*
 * Stand-in for the SNMP library's Cryptix 3.2 binding of the USM privacy ciphers
 * (com.adventnet.snmp.snmp2.usm.USMSecurityCryptix32). Cryptix is not on the class path; the JDK's
 * ciphers do the work.
 */
package com.adventnet.snmp.snmp2.usm;

class USMSecurityCryptix32 extends USMSecurityJCE {
}
