/*
 * Recovers plain bytes from Base64 text whose blocks can be decrypted with the key PublicKeyLoader
 * supplies. The text is decoded and split into blocks the size of the RSA modulus. Each block is
 * decrypted on its own and the results are joined in order. Any listed cryptographic failure
 * yields an empty array, and the input stream is closed on every path.
 */
package jp.co.tellatro.rsa;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class RsaDecoder {
	
	public static byte[] decrypt(final InputStream stream) throws IOException {
		final PublicKeyLoader loader = new PublicKeyLoader();
		final PublicKey pk = loader.loadPublicKey();
		InputStream is = null;
		try {
			is = stream;
			final RSAPublicKey rpk = (RSAPublicKey)pk;
			final ByteArrayInputStream transformStream = new ByteArrayInputStream(Base64.getMimeDecoder().decode(is.readAllBytes()));
			
			int curTmp;
			final ByteArrayOutputStream base64Buffer = new ByteArrayOutputStream();
			// copy the Base64-decoded bytes
			while ((curTmp = transformStream.read()) >= 0) {
				base64Buffer.write((byte) curTmp);
			}		
			final byte[] signed = base64Buffer.toByteArray();
			
			final int signedLen = signed.length;
			int offset = 0;
			
			// 1. Modulus have to get the size of key
			final int keyLenByte = (rpk.getModulus().bitLength() + 7) >>> 3;
			
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.DECRYPT_MODE, pk);
			
			for (int remaining = signedLen - offset; remaining > 0; remaining = signedLen - offset) {
				final int len = (remaining > keyLenByte) ? keyLenByte : remaining;
				// update buffers the block and doFinal decrypts it. doFinal also resets the
				// cipher, so each pass treats one block as a complete RSA message.
				cipher.update(signed, offset, len);
				final byte[] curEnc = cipher.doFinal();
				out.write(curEnc);
				offset += len;
			}
			
			return out.toByteArray();
		} catch (NoSuchAlgorithmException e) {
		} catch (NoSuchPaddingException e) {
		} catch (InvalidKeyException e) {
		} catch (IllegalBlockSizeException e) {
		} catch (BadPaddingException e) {
		} catch (IllegalArgumentException e) {
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return new byte[0]; 
	}
}
