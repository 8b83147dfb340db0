package components.base.utils;

/**
 * Base64 text of bytes (standard alphabet, padded).
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		// The MIME decoder ignores line breaks and other characters outside the alphabet.
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
