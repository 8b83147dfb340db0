/*
 * Reads the RSA public key stored as Base64 text in a classpath resource and returns it. It
 * returns null when the text, its encoding or the key algorithm cannot be handled.
 */
package jp.co.tellatro.rsa;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class PublicKeyLoader {
	
	public static PublicKey loadPublicKey() {
		InputStream resStream = null;
		try {
			resStream = PublicKeyLoader.class.getResourceAsStream("/resource/publicKey.txt");
			// The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
			// so the key text may be wrapped.
			ByteArrayInputStream transformStream = new ByteArrayInputStream(Base64.getMimeDecoder().decode(resStream.readAllBytes()));
			int curTmp;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((curTmp = transformStream.read()) >= 0) {
				baos.write((byte) curTmp);
			}
			// The decoded bytes must form an X.509 SubjectPublicKeyInfo structure, the form
			// X509EncodedKeySpec accepts.
			X509EncodedKeySpec x509Key = new X509EncodedKeySpec(baos.toByteArray());
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey pKey = keyFactory.generatePublic(x509Key);
			return pKey;
		} catch (IOException e) {
		} catch (IllegalArgumentException e) {
		} catch (InvalidKeySpecException e) {
		} catch (NoSuchAlgorithmException e) {
		} finally {
			try {
				if (resStream != null) {
					resStream.close();
				}
			} catch (IOException e1) {
			}
		}
		return null;
	}
}
