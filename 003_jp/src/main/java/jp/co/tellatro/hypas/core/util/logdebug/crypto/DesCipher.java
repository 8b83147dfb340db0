/*
 * Encrypts and decrypts single-line Base64 text with the JCE "DES" cipher, and builds 8-byte DES
 * keys from seed strings stored reversed in the class. encrypt and decrypt undo each other when
 * given the same key. Failures are reported by returning null, except in defaultKey, which has no
 * catch.
 */
package jp.co.tellatro.hypas.core.util.logdebug.crypto;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class DesCipher
{
    public static final String ALGORITHM = "DES";

    private static final String KEY_SEED = "KEY_SEED_PLACEHOLDER";
    private static final String KEY_SEED_ALT = "KEY_SEED_PLACEHOLDER";

    /**
     * Returns Base64 of the ciphertext, deleting each CRLF pair found after the first character so
     * that a line reader sees one record per string; any failure returns null.
     */
    public String encrypt(byte[] clearText, Key key)
    {

        try
        {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] data = cipher.doFinal(clearText);
            byte[] encoded = Base64.encodeBase64(data);

            String ret = new String(encoded);
            StringBuffer sb = new StringBuffer(ret);
            int index = -2;
            while ((index = sb.indexOf("\r\n")) > 0)
            {
                sb.delete(index, index + 2);
            }
            return sb.toString();
        }
        catch (Exception e)
        {
            return null;
        }

    }


    /**
     * Base64-decodes msg and then decrypts it; a wrong key or malformed input makes doFinal throw,
     * which gives null.
     */
    public byte[] decrypt(String msg, Key key)
    {
        try
        {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, key);

            byte[] data = Base64.decodeBase64(msg.getBytes());
            return cipher.doFinal(data);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * The key is the first 8 bytes of the payload followed by the reversed seed, so a payload of 8
     * or more bytes sets the whole key by itself; for example, a 3-byte payload takes 5 seed
     * bytes. A null payload, or fewer than 8 bytes in all, returns null.
     */
    public Key deriveKey(byte[] payload)
    {
        try
        {
            String keySeed = this.reverse(KEY_SEED);
            byte[] keyBytes = keySeed.getBytes();
            byte[] data = new byte[payload.length + keyBytes.length];

            System.arraycopy(payload, 0, data, 0, payload.length);
            System.arraycopy(keyBytes, 0, data, payload.length, keyBytes.length);

            return new SecretKeySpec(data, 0, 8, ALGORITHM);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Uses the first 8 bytes of the reversed alternate seed; with no catch, a shorter seed throws.
     */
    public Key defaultKey()
    {
        byte[] keyBytes = reverse(KEY_SEED_ALT).getBytes();
        return new SecretKeySpec(keyBytes, 0, 8, ALGORITHM);
    }

    /**
     * Reverses the default-charset bytes by swapping from both ends toward the middle, so "abc"
     * becomes "cba"; the bytes of a multi-byte character come back in reverse order.
     */
    private String reverse(String orig)
    {
        if (orig == null)
        {
            return null;
        }
        byte[] data = orig.getBytes();
        byte b;
        int last = data.length;
        for (int i = 0; i < last / 2; i++)
        {
            b = data[i];
            data[i] = (byte) data[last - 1 - i];
            data[last - 1 - i] = (byte) b;
        }
        return new String(data);
    }
}
