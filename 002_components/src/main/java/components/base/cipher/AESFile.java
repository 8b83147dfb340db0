/*
 * Wraps streams so that written data is AES encrypted and read data decrypted, with a key made by
 * generateKeyFromPassword. encryptOutputStream writes a fresh random 16-byte IV before returning
 * the cipher stream, and decryptInputStream consumes exactly those 16 bytes first, so data must be
 * read from its start with the same key.
 */
package components.base.cipher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES streams for encrypted files: AES/CBC/PKCS5Padding, the 16 byte IV written in front of the
 * data.
 */
public class AESFile {

	/**
	 * With PKCS5 padding the output is the IV plus ciphertext rounded up to whole 16-byte blocks:
	 * 20 bytes of data give 16 + 32 = 48 bytes.
	 */
	private static final String transformation = "AES/CBC/PKCS5Padding";

	/**
	 * 128 bit AES key from the first 16 bytes of the SHA-256 hash of the password.
	 */
	public static Key generateKeyFromPassword(char[] password) throws NoSuchAlgorithmException {
		// The password is hashed as UTF-8; only the first 16 of the 32 hash bytes are kept, giving
		// a 128-bit key.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(new String(password).getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}

	private static Cipher getCipher(int mode, Key key, byte[] iv) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance(transformation);
		try {
			// An IV problem is rethrown as InvalidKeyException, so callers only deal with the
			// declared exceptions.
			cipher.init(mode, key, new IvParameterSpec(iv));
		} catch (InvalidAlgorithmParameterException e) {
			throw new InvalidKeyException(e);
		}
		return cipher;
	}

	public static OutputStream encryptOutputStream(OutputStream out, Key key)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		byte[] iv = new byte[16];
		// A new IV for each stream, so the same data under the same key encrypts differently each
		// time.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key, iv);
		out.write(iv);
		// The caller must close the returned stream; the last, padded block is only written on
		// close.
		return new CipherOutputStream(out, cipher);
	}

	public static InputStream decryptInputStream(InputStream in, Key key)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		byte[] iv = new byte[16];
		int read = 0;
		// read may return fewer bytes than asked, hence the loop; end of stream before 16 bytes
		// gives an IOException.
		while (read < iv.length) {
			int n = in.read(iv, read, iv.length - read);
			if (n < 0)
				throw new IOException("encrypted stream too short");
			read += n;
		}
		return new CipherInputStream(in, getCipher(Cipher.DECRYPT_MODE, key, iv));
	}
}
