/*
 * Two small helpers: an HMAC of a string as hex text, and random strings of letters and digits as
 * bytes.
 */
package components.base.cipher;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

	private static final String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	/**
	 * HMAC of msg with key by the given algorithm (e.g. "HmacMD5"), as lower case hex.
	 */
	public static String hmacDigest(String msg, String key, String alg) {
		Mac mac;
		try {
			mac = Mac.getInstance(alg);
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), alg));
		} catch (GeneralSecurityException e) {
			// An unknown algorithm or unusable key surfaces as an unchecked
			// IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
		StringBuilder hex = new StringBuilder();
		// Two hex digits per byte, masked with 0xff against sign extension; HmacMD5's 16 bytes
		// give 32 characters.
		for (byte b : mac.doFinal(msg.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}

	/**
	 * Random letters and digits, as ASCII bytes.
	 */
	public static byte[] randomByteString(int length) {
		SecureRandom random = new SecureRandom();
		byte[] result = new byte[length];
		for (int i = 0; i < length; i++)
			result[i] = (byte) chars.charAt(random.nextInt(chars.length()));
		return result;
	}
}
