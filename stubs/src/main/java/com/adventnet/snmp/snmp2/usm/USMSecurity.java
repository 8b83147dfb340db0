/*
 * Stand-in for the SNMP library's USM privacy cipher binding (com.adventnet.snmp.snmp2.usm.USMSecurity).
 * Privacy protocols: 0x32 DES-CBC, 0x2E 3DES-EDE-CBC (RFC 3414 / draft), 0x31/0x30/0x2F AES-CFB-128/192/256
 * (RFC 3826). For DES and 3DES the salt is XORed with the pre-IV at the end of the key; for AES it is the
 * whole 16-octet IV.
 */
package com.adventnet.snmp.snmp2.usm;

import com.adventnet.snmp.snmp2.SnmpException;

abstract class USMSecurity {

	/** Encrypts data[start, start+len) and writes the cipher text to data from st; returns its length. */
	abstract int encrypt(byte[] data, int start, byte[] key, byte[] salt, int privProtocol, int st, int len) throws SnmpException;

	/** Decrypts data[st, st+len); returns the plain text, or null if it cannot be decrypted. */
	abstract byte[] decrypt(byte[] data, int start, byte[] key, byte[] salt, int privProtocol, int st, int len);
}
