/*
 * Stand-in for the SNMP library's JCE binding of the USM privacy ciphers
 * (com.adventnet.snmp.snmp2.usm.USMSecurityJCE), on the JDK's javax.crypto.
 */
package com.adventnet.snmp.snmp2.usm;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.adventnet.snmp.snmp2.SnmpException;

class USMSecurityJCE extends USMSecurity {

	private static Cipher cipher(int mode, byte[] key, byte[] salt, int privProtocol) throws GeneralSecurityException {
		Cipher c;
		byte[] iv;
		if (privProtocol == 0x32 || privProtocol == 0x2E) {
			boolean des = privProtocol == 0x32;
			int kl = des ? 8 : 24;
			iv = Arrays.copyOfRange(key, kl, kl + 8);
			for (int i = 0; i < 8; i++)
				iv[i] ^= salt[i];
			c = Cipher.getInstance(des ? "DES/CBC/NoPadding" : "DESede/CBC/NoPadding");
			c.init(mode, new SecretKeySpec(Arrays.copyOf(key, kl), des ? "DES" : "DESede"), new IvParameterSpec(iv));
		} else {
			int kl = privProtocol == 0x31 ? 16 : privProtocol == 0x30 ? 24 : 32;
			c = Cipher.getInstance("AES/CFB/NoPadding");
			c.init(mode, new SecretKeySpec(Arrays.copyOf(key, kl), "AES"), new IvParameterSpec(salt));
		}
		return c;
	}

	int encrypt(byte[] data, int start, byte[] key, byte[] salt, int privProtocol, int st, int len) throws SnmpException {
		try {
			int padded = privProtocol == 0x32 || privProtocol == 0x2E ? (len + 7) / 8 * 8 : len;
			byte[] plain = Arrays.copyOfRange(data, start, start + padded);
			byte[] out = cipher(Cipher.ENCRYPT_MODE, key, salt, privProtocol).doFinal(plain);
			System.arraycopy(out, 0, data, st, out.length);
			return out.length;
		} catch (GeneralSecurityException | RuntimeException e) {
			throw new SnmpException("Encryption failed: " + e.getMessage());
		}
	}

	byte[] decrypt(byte[] data, int start, byte[] key, byte[] salt, int privProtocol, int st, int len) {
		try {
			return cipher(Cipher.DECRYPT_MODE, key, salt, privProtocol).doFinal(data, st, len);
		} catch (GeneralSecurityException | RuntimeException e) {
			return null;
		}
	}
}
