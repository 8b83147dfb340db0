package com.adventnet.snmp.snmp2.usm;

import com.adventnet.management.transport.TransportException;
import com.adventnet.snmp.snmp2.ProtocolOptions;
import com.adventnet.snmp.snmp2.SASProtocolOptions;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpEngineEntry;
import com.adventnet.snmp.snmp2.SnmpEngineTable;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.TcpProtocolOptionsImpl;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;
import com.adventnet.utils.LogManager;
import com.adventnet.utils.SnmpLoggerImpl;
import com.adventnet.utils.SnmpUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.sql.SQLException;
import java.util.Random;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * This class defines the various utility methods used by the USM Security
 * Model. This class gives methods for generating the authentication KEY, i.e. the key
 * that is used for generating the Message digest. This class also gives utility
 * methods for generating the HMAC (using the MD5 or SHA hashing).<br>
 * It also contains utility methods for encrypting/decrypting SnmpPDU data
 * through the installed security provider.
 * </p>
 * <p>
 * It determines if the vendor is SUN JCE or CRYPTIX or IBM JCE or not
 * present while initializing the class. Based on that it picks which
 * internal utilities to use.
 * </p>
 * <p>
 * For time synchronization and table updating in different scenarios, the <CODE>init_v3_parameters</CODE> API can be used.
 * </p>
 */
public class USMUtils {
  /**
   * Markers for which crypto implementation the static block found. Only NO_PROVIDER is tested
   * outside it.
   */
  private static final int NO_PROVIDER = 0;
  private static final int JCE = 1;
  private static final int CRYPTIX_3_1 = 2;
  private static final int CRYPTIX_3_2 = 3;
  private static int provider = NO_PROVIDER;
  private static USMSecurity usmSecurity = null;
  /**
   * Indexed by the security level byte. updateEntry only ever sets 0, 1 or 3, so index 2 is left
   * empty.
   */
  static String[] securityLevels = new String[] { "NO_AUTH_NO_PRIV", "AUTH_NO_PRIV", "", "AUTH_PRIV" };
  static Stack[] freePool = null;
  static Random rand;
  private static char[] hexUnits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

  /**
   * Number of key bytes storePassword appends and getStoredPassword strips off the end.
   */
  static int PASS_KEY_LENGTH = 7;
  private static SnmpLoggerImpl loggerImpl = null;

  static {
    // Providers are scanned in installation order, and the first SunJCE, IBMJCE or Cryptix match
    // picks the implementation. Both JCE providers share USMSecurityJCE.
    Provider providers[] = Security.getProviders();
    final String jce = "com.sun.crypto.provider.SunJCE";
    final String IBMjce = "com.ibm.crypto.provider.IBMJCE";
    final String cryptix = "cryptix.provider.Cryptix";

    if (providers != null) {
      for (int i = 0; i < providers.length; ++i) {
        String className = providers[i].getClass().getName();

        if (className.equals(jce)) {
          provider = JCE;
          usmSecurity = new USMSecurityJCE();
          break;
        }
        else if (className.equals(IBMjce)) {
          provider = JCE;
          usmSecurity = new USMSecurityJCE();
          break;

        }
        else if (className.equals(cryptix)) {
          // Cryptix 3.1 is only used up to Java 1.2, otherwise Cryptix 3.2 is tried
          try {
            // The NullPointerExceptions below are thrown on purpose. They jump to the catch, which
            // tries the Cryptix 3.2 classes instead of 3.1.
            Class.forName("java.security.Cipher");

            int jMajor = getJavaMajorVersion();

            // provider is set before the version test. If neither Cryptix class loads, provider
            // stays CRYPTIX_3_1 while usmSecurity stays null. This is why encrypt and decrypt test
            // both fields.
            provider = CRYPTIX_3_1;

            // 3.1 is kept for "1.0" to "1.2", and also when the version cannot be parsed (-1). Any
            // "1.3"+ or major version above 1, such as "11.0.2", goes to 3.2.
            if (jMajor == 1) {
              if (getJavaMinorVersion() > 2) {
                throw new NullPointerException();
              }
            }
            else {
              if (jMajor > 1) {
                throw new NullPointerException();
              }
            }
            usmSecurity = new USMSecurityCryptix31();
            break;
          }
          catch (Throwable e) {
            try {
              Class.forName("xjava.security.Cipher");
              provider = CRYPTIX_3_2;
              usmSecurity = new USMSecurityCryptix32();
            }
            catch (Throwable e1) {
            }
            // Breaks even when the 3.2 load fails, so a later JCE provider in the list is not
            // considered.
            break;
          }
        }
      }
    }

    freePool = new Stack[2];
    freePool[0] = new Stack();
    freePool[1] = new Stack();

    // Shared by genSalt and getKeyChange.
    rand = new SecureRandom();
  }

  /**
   * Returns the first dot-separated token of java.version: "1.8.0_201" gives 1, "11.0.2" gives 11.
   * Returns -1 if the property is missing or the token is not a plain integer, as in "9-ea".
   */
  static int getJavaMajorVersion() {
    int major = -1;

    try {
      String property = System.getProperty("java.version");

      StringTokenizer st = new StringTokenizer(property, ".");
      major = Integer.parseInt(st.nextToken());
    }
    catch (Throwable e) {
    }
    return major;
  }

  /**
   * Returns the second token: "1.8.0" gives 8. A single-token version such as "17" has no second
   * token and gives -1.
   */
  static int getJavaMinorVersion() {
    int minor = -1;

    try {
      String property = System.getProperty("java.version");

      StringTokenizer st = new StringTokenizer(property, ".");
      st.nextToken();
      minor = Integer.parseInt(st.nextToken());
    }
    catch (Throwable e) {
    }
    return minor;
  }

  USMUtils() {
  }

  /**
    * Returns the authentication key based on the authProtocol passed. The
    * Authentication key is the key used while generating the Authentication
    * parameters (for Digest). This method also implements the existing Password
    * to Key Algorithm.
    * <p>
    *
    * @param authProtocol
    *         The security level used for authentication (AuthPassword).
    *
    * @param passwd
    *         The byte array of the password.
    *
    * @param size
    *         The number of password bytes to use.
    *
    * @param engineID
    *         The byte array of the engineID for which this key is being created.
    *         Most of the times, the engineID is taken from the Snmp Header (of
    *         the message), because the key will be used for this same engineID
    *         only. Once the engineID and the password are known, we can create
    *         the authentication key and the private key.
    *
    * @return byte[]
    *          The KEY is returned in byte[] format.
    *          <CODE>null</CODE> will be returned incase of errors.
    */
  public static byte[] password_to_key(int authProtocol, byte[] passwd, int size, byte[] engineID) {
    int key_length;
    byte one_MB[];
    int buffer_length;

    boolean is_log_set = isPerformanceLog(1);
    boolean is_Debug_set = isDebugLog(1);
    long timetaken = 0;

    if (is_log_set) {
      timetaken = System.currentTimeMillis();
    }

    if (is_Debug_set) {
      debugLogging("password_to_key", "USMUtils", (SnmpUtils.getString("authProtocol") + " : " + authProtocol));
    }

    MessageDigest mdImpl = null;

    // 21 selects MD5 (16-byte key) and 22 selects SHA-1 (20-byte key), matching getDigestImpl. Any
    // other value, including 20, yields null here rather than an exception.
    switch (authProtocol) {
      case 21:
      key_length = 16;
      buffer_length = 64;
      break;
      case 22:
      key_length = 20;
      buffer_length = 72;
      break;
      default:
      if (is_Debug_set) {
        debugLogging("password_to_key", "USMUtils", (SnmpUtils.getString("Invalid authprotocol.") + SnmpUtils.getString("Returning null.")));
      }
      return null;
    }

    try {
      mdImpl = getDigestImpl(authProtocol);
    }
    catch (Exception e) {
      if (is_Debug_set) {
        debugLogging("password_to_key", "USMUtils", SnmpUtils.getString("Returning null.") + e.getMessage());
      }
      return null;
    }

    one_MB = new byte[buffer_length];

    // hash one megabyte of the repeated password in 64 byte chunks
    int count = 0;
    // Hashes exactly 1,048,576 bytes of the password repeated end to end, fed 64 bytes at a time:
    // 16,384 chunks. The counter runs on across chunks, so with a 5-byte password chunk two starts
    // at password byte 4 (64 % 5). size must be at least 1 and at most passwd.length, or the
    // modulo fails or the index runs past the array.
    for (int i = 0; i < (1024 * 1024); i += 64) {
      int mb_count = 0;
      for (int j = 0; j < 64; ++j) {
        one_MB[mb_count++] = passwd[(count++) % size];
      }

      mdImpl.update(one_MB, 0, 64);
    }

    // dont release the mdImpl here. Since it may be needed now.

    byte[] digest = mdImpl.digest();

    /*
     * BEGIN STEP 5 of PASSWORD TO KEY
     *
     * Which can also be called KEY LOCALIZATION
     *
     */

    System.arraycopy(digest, 0, one_MB, 0, (digest.length));

    // Localization hashes digest || engineID || digest in the reused buffer. key_length equals the
    // digest length (16 for MD5, 20 for SHA-1), so the buffer holds 2*key_length +
    // engineID.length. That lets engineID be at most 32 bytes for both protocols (64-32, 72-40).
    int offset = digest.length;

    System.arraycopy(engineID, 0, one_MB, offset, engineID.length);

    offset += engineID.length;

    System.arraycopy(digest, 0, one_MB, offset, digest.length);

    digest = null;

    // The length equals 2*digest.length + engineID.length only because key_length matches the
    // digest length of the chosen protocol. Keep the switch above and getDigestImpl in step.
    mdImpl.update(one_MB, 0, ((key_length) + (engineID.length) + (key_length)));

    digest = mdImpl.digest();

    freeDigestImpl(authProtocol, mdImpl); // now free it.

    // END STEP 5 of PASSWORD TO KEY

    byte key_out[] = null;

    key_out = digest; // will have the appropriate length of
    // key string depending on protocol,equal to key_length
    digest = null;
    one_MB = null;

    if (is_log_set) {
      performanceLogging("password_to_key", "USMUtils", (System.currentTimeMillis() - timetaken));
    }

    if (is_Debug_set) {
      debugLogging("password_to_key", "USMUtils", (SnmpUtils.getString("returning.")));
    }

    return key_out;
  }

  /**
    * Returns the Privacy key based on the authProtocol and privProtocol passed.
    * The Privacy key is the key used while encrypting or decrypting the Snmp Data.
    * This method also implements the existing Password to Key Algorithm.
    * <p>
    *
    * @param authProtocol   The security level used for authentication (AuthPassword).
    *
    * @param passwd    The byte array of the password.
    *
    * @param size      The number of password bytes to use.
    *
    * @param engineID  The byte array of the engineID for which this key is being created.
    *                  Most of the times, the engineID is taken from the Snmp Header (of
    *                  the message), because the key will be used for this same engineID
    *                  only. Once the engineID and the password are known, we can create
    *                  the authentication key and the private key.
    *
    * @param privProtocol   The privacy protocol that needs to be used for this operations.
    *
    * @return byte[],  KEY is returned in byte[] format.
    *                  <CODE>null</CODE> will be returned incase of errors.
    */
  public static byte[] password_to_key(
                  int authProtocol, 
                  byte[] passwd, 
                  int size, 
                  byte[] engineID, 
                  int privProtocol) {
    boolean is_log_set = isPerformanceLog(1);
    boolean is_Debug_set = isDebugLog(1);

    // Only 46 to 51 are accepted. 51 returns the plain localized auth-length key. 49 and 50 take
    // its first 16 bytes. 48 builds 24 bytes, and 46 and 47 build 32 bytes, as getKeyLength lists.
    if (privProtocol != 51 
      && privProtocol != 49 
      && privProtocol != 48
      && privProtocol != 47
      && privProtocol != 50
      && privProtocol != 46) {
      if (is_Debug_set) {
        debugLogging("password_to_key", "USMUtils", (SnmpUtils.getString("Invalid privProtocol") + " : " + authProtocol));
      }
      return null;
    }

    byte[] pkey = password_to_key (authProtocol, passwd, size, engineID);
	
    // The full localized key is returned unchanged: 16 bytes for MD5, 20 for SHA-1.
    if (privProtocol == 51) {
      return pkey;
    }

    byte[] out = null;

    // If the base key is null, out stays null, and the 49/50 branch below returns null as well.
    if (pkey != null) {
      out = new byte[16];
      System.arraycopy (pkey, 0, out, 0, 16);
    }

    byte[] out2 = null;

    if ( privProtocol == 49 
      || privProtocol == 50) {
      return out;
    }
    else if (privProtocol == 48) {
      // The 24 bytes are the localized key followed by the start of a hash of that key. MD5 gives
      // 16 + 8 and SHA-1 gives 20 + 4. A null pkey or hash makes arraycopy throw, which the catch
      // turns into a null result.
      out = new byte[24];
      byte[] str = generateHashKey (authProtocol, pkey);
      try {
        if ( authProtocol == 21) {
          System.arraycopy (pkey, 0, out, 0, 16);
          System.arraycopy (str, 0, out, 16, 8);
        }
        else if ( authProtocol == 22) {
          System.arraycopy (pkey, 0, out, 0, 20);
          System.arraycopy (str, 0, out, 20, 4);
        }
        out2 = out;
      }
      catch (Exception e) {
        if (is_Debug_set) {
          debugLogging("password_to_key", "USMUtils", (SnmpUtils.getString("password_to_key ") + SnmpUtils.getString("Returning null.")));
        }
        out2 = null;
      }
    }
    else if (privProtocol == 47  || privProtocol == 46) {
      // The 32 bytes are the localized key followed by the start of its hash. MD5 gives 16 + 16
      // and SHA-1 gives 20 + 12. generateHashKey returns 16 bytes, so both splits stay within it.
      out = new byte[32];
      byte[] str = generateHashKey (authProtocol, pkey);
      try {
        if (authProtocol == 21) {
          System.arraycopy (pkey, 0, out, 0, 16);
          System.arraycopy (str, 0, out, 16, 16);
        }
        else if (authProtocol == 22) {
          System.arraycopy (pkey, 0, out, 0, 20);
          System.arraycopy (str, 0, out, 20, 12);
        }
        out2 = out;
      }
      catch (Exception e) {
        if (is_Debug_set) {
          debugLogging("password_to_key", "USMUtils", (SnmpUtils.getString("password_to_key ") + SnmpUtils.getString("Returning null.")));
        }
        out2 = null;
      }
    }
    return out2;
  }

  /**
   * Returns the first 16 bytes of the authProtocol hash of pkey: all of an MD5 digest, or the
   * first 16 of a SHA-1 digest. Returns null on a bad protocol or a null pkey.
   */
  private static byte[] generateHashKey (int authProtocol, byte[] pkey) {

    boolean is_Debug_set = isDebugLog(1);
    MessageDigest mdImpl = null;
    byte[] digest = null;
    byte[] out= null;
 
    try {
      mdImpl = getDigestImpl(authProtocol);
      digest = mdImpl.digest (pkey);

      if (digest != null) {
        out = new byte[16];
        System.arraycopy (digest, 0, out, 0, 16);
      }
    }
    catch (Exception e) {
      if (is_Debug_set) {
        debugLogging("generateHashKey", "USMUtils", SnmpUtils.getString("Returning null.") + e.getMessage());
      }
      return null;
    }
    return out;
  }
  
  /**
    * Method used to sign a given SNMP message byte array of a given auth protocol
    * with the appropriate key. The digest bytes of the appropriate length will be
    * copied to the correct place in the message byte array auth parameters field of
    * the USM Msg Security Param. So the SNMP Message must be an already encoded
    * byte array (totMessage field of SnmpPDU). We just have to sign it with the
    * authentication key.
    * <p>
    *
    * @param authProtocol
    *         the auth Protocol.
    *
    * @param key
    *         the key.
    *
    * @param message
    *         the message byte array to be signed.
    *
    * @param start_offset
    *         offset pointing to the auth param field inside d msg byte array.
    */
  static void signPdu(int authProtocol, byte[] key, byte[] message, int start_offset) {
    // The HMAC covers the whole message, including the auth-parameter field at start_offset.
    // checkDigest zeroes that field before hashing, so the field must hold zeros when this is
    // called, or the two sides hash different bytes.
    byte[] digest = getDigest(authProtocol, key, message);

    if ((digest == null) || (digest.length < 12)) {
      return; // failure condition - either came from getDigest() or wrong
                // message size
    }

    if (message.length <= start_offset) {
      return; // start_offset is beyond the length of message
    }

    try {
      // Writes only the first 12 digest bytes into the field. Failures here and above are silent,
      // and the message is then left unsigned.
      System.arraycopy(digest, 0, message, start_offset, ((authProtocol == 21) ? 12 : 12));
    }
    catch (Exception e) {
      System.out.println("Error copying auth parameters : " + e.toString());
    }
    return;
  }

  /**
    * Method used to check the digest on a received message byte array, as byte
    * stream (could be received message stream from a call to getBytes() on a
    * SnmpMsg object). This is done by replacing the original message substring
    * (key substring) with zeroes, locally generating the digest code for
    * comparison with the digest code on the message.
    * <p>
    *
    * @param authProtocol   the auth Protocol.
    *
    * @param key            the key to compute the digest.
    *
    * @param message        the message byte array to be signed.
    *
    * @param start_offset   offset pointing to the auth param field inside d msg byte array.
    *
    * @param digest         the digest code in the received message substring.
    *
    * @return boolean,  <CODE>true</CODE> will be returned if the two digest match (indicated authentication) else <CODE>false</CODE>.
    */
  static boolean checkDigest(int authProtocol, byte[] key, byte[] message, int start_offset, byte[] digest) {
    boolean match = false;
    byte localDigest[] = new byte[digest.length];
    byte zero_digest[] = new byte[digest.length];
    byte[] copy = new byte[digest.length];
    int digestLength = ((authProtocol == 21) ? 12 : 12);
    if (digestLength == digest.length) {
      // The received auth bytes are saved, then zeroed in place, because the sender computed its
      // HMAC with this field zeroed. The message array is changed for the length of the call, so
      // it must not be shared with another thread during it.
      System.arraycopy(message, start_offset, copy, 0, zero_digest.length);

      System.arraycopy(zero_digest, 0, message, start_offset, zero_digest.length);

      // getDigest can return an empty array here (protocol 20 or missing algorithm). The
      // comparison loop would then fail on its first index. Only null is screened below.
      localDigest = getDigest(authProtocol, key, message); // message array should
                                             // be the received msg array
                                             // stream (from which the
                                             // message is parsed), and
                                             // not the encoded version
                                             // of the received msg.
                                             // This is because the
                                             // latter may be different
                                             // encoded mesg than the
                                             // one received!!

      if (localDigest != null) {
        int count = 0;

        // All 12 bytes must match. The loop stops at the first difference, and count only reaches
        // 12 when every byte agrees.
        for (int i = 0; i < digestLength; ++i) {
          if (localDigest[i] != digest[i]) {
            break;
          }
          ++count;
        }

        if (count == digestLength) {
          match = true;
        }
      }
    }
    // Puts the saved bytes back, so the caller sees the message as received once the check is
    // done.
    System.arraycopy(copy, 0, message, start_offset, copy.length); // restore
                                       // the digest

    return match;
  }

  /**
    * Method that gets an instance of the MessageDigest implementation
    * according to the protocol passed. It is necessary to call the
    * freeDigestImpl() to reset the implementation after use.
    * <p>
    *
    * @param authProtocol  the protocol - HMAC MD5 or SHA.
    *
    * @return MessageDigest the digest implementation.
    *
    * @exception NoSuchAlgorithmException In case instantiating the <code>MessageDigest</code> impl
    *             fails for some unknown reason OR if the protocol is not a valid value
    */
  public static MessageDigest getDigestImpl(int authProtocol) throws NoSuchAlgorithmException {
    boolean is_log_set = isPerformanceLog(1);
    boolean is_Debug_set = isDebugLog(1);

    long timetaken = 0;

    if (is_log_set) {
      timetaken = System.currentTimeMillis();
    }

    if (is_Debug_set) {
      debugLogging("getDigestImpl", "USMUtils", (SnmpUtils.getString("algorithm") + " : " + authProtocol));
    }
    MessageDigest mdImpl;
    String algorithm;

    switch (authProtocol) {
      case 21:
      algorithm = "MD5";
      break;

      case 22:
      algorithm = "SHA-1";
      break;

      default:
      String loggertext = SnmpUtils.getString("NoSuchAlgorithmUSMUtils") + " : " + authProtocol;

      if (is_Debug_set) {
        debugLogging("getDigestImpl", "USMUtils", loggertext);
      }
      throw new NoSuchAlgorithmException(loggertext);
    }

    // Fails with NoSuchAlgorithmException if the running platform has no provider for the name.
    mdImpl = MessageDigest.getInstance(algorithm);

    if (is_log_set) {
      performanceLogging("getDigestImpl", "USMUtils", (System.currentTimeMillis() - timetaken));
    }

    if (is_Debug_set) {
      debugLogging("getDigestImpl", "USMUtils", (SnmpUtils.getString("returning.")));
    }
    return mdImpl;
  }

  /**
    * Method that "frees" the MessageDigest resource by calling reset().
    * Each user must call this method once after the usage of the implementation.
    * Resetting is necessary so that the new usage doesnt have any existing
    * values.
    * <p>
    *
    * @param protocol the protocol - HMAC MD5 or SHA.
    *
    * @param impl the MessageDigest resource to be reset.
    */
  static void freeDigestImpl(int protocol, MessageDigest impl) {
    // getDigestImpl returns a fresh instance each call, so only reset() is done here, and protocol
    // is not used.
    impl.reset();
  }

  /**
    * Method to get the key/ keybyte[]  change  from old key/keybyte[] to the new key/keybyte[].
    * <p>
    *
    * @param authProtocol the protocol
    *
    * @param isFixedLen  isFixedLength support.
    *
    * @param keyLength  key length.
    *
    * @param hashLength  hash length - 16 in case of DES or AES128, 32 in case of AES256, 24 in case of AES192.
    *
    * @param oldKey     bytes of existing key.
    *
    * @param newKey   bytes of new key has to be set.
    *
    * @param keyChange the bytes containing key change, may get changed during the method.
    *
    * @return byte[] key-change value corresponding to the newKey to be updated into the snmpTarget.
    */
  public static byte[] getKeyChange(int authProtocol, boolean isFixedLen, int keyLength, int hashLength, byte[] oldKey, byte[] newKey, byte[] keyChange) {
    if (oldKey == null || newKey == null || keyChange == null) {
      return null;
    }

    if (!((authProtocol == 22) || (authProtocol == 21))) {
      return null;
    }

    if (keyLength <= 0 || keyLength > newKey.length) {
      return null;
    }

    boolean is_log_set = isPerformanceLog(1);
    boolean is_Debug_set = isDebugLog(1);
    long timetaken = 0;

    if (is_log_set) {
      timetaken = System.currentTimeMillis();
    }

    if (is_Debug_set) {
      debugLogging("getKeyChange", "USMUtils", (SnmpUtils.getString("authProtocol") + " : " + authProtocol + " " + "isFixedLen" + " : " + isFixedLen + " keyLength" + " : " + keyLength + " " + "hashLength" + " : " + hashLength));
    }

    if ((oldKey.length != hashLength) || (newKey.length != hashLength)) {
      if (is_Debug_set) {
        debugLogging("getKeyChange", "USMUtils", (SnmpUtils.getString("Returning null.")));
      }

      return null;
    }

    // random comes from the class SecureRandom. keyChange receives it, and the returned array
    // starts with it, so the receiving side can rebuild the same digest.
    byte[] random = new byte[keyLength];
    byte[] result = new byte[keyLength];

    rand.nextBytes(random);

    MessageDigest hasher = null;

    try {
      hasher = getDigestImpl(authProtocol);
    }
    catch (Exception e) {
      if (is_Debug_set) {
        debugLogging("getKeyChange", "USMUtils", SnmpUtils.getString("Returning null."));
      }
      return null;
    }

    // count is ceil(newKey.length / hashLen) - 1. With MD5, a 16-byte key gives ((15/16)+1)-1 = 0
    // and a 32-byte key gives ((31/16)+1)-1 = 1. count == 0 means a single digest covers the whole
    // key.
    int count = (((newKey.length - 1) / (getKeyLength(authProtocol))) + 1) - 1; // hashLength must be 20, 16

    byte[] secret = new byte[keyLength];

    System.arraycopy(oldKey, 0, secret, 0, (secret.length));

    byte[] temp = new byte[(random.length + secret.length)];
    System.arraycopy(secret, 0, temp, 0, secret.length);
    System.arraycopy(random, 0, temp, secret.length, random.length);

    if (count == 0) {
      // delta = newKey XOR H(oldKey prefix || random). keyLength must not exceed the digest
      // length, since digest[j] is read for each j.
      byte[] digest = hasher.digest(temp);

      for (int j = 0; j < (keyLength); ++j) {
        result[j] = (byte) (((newKey[j]) ^ (digest[j])) & -1);
      }

      // temp is reused as the result: random followed by delta. That is the 2*keyLength layout
      // getKey expects as secretRandomKeyChange.
      System.arraycopy(random, 0, temp, 0, random.length);
      System.arraycopy(result, 0, temp, random.length, (keyLength));

      System.arraycopy(random, 0, keyChange, 0, random.length);
    }
    else {
      byte[] digest = new byte[keyLength];

      int cmpLength = (getKeyLength(authProtocol));

      for (int i = 0; i < count; ++i) {
        secret = hasher.digest(temp);

        for (int j = 0; j < cmpLength; ++j) {
          result[(i * cmpLength) + j] = (byte) ((secret[(i * cmpLength) + j]) ^ (newKey[(i * cmpLength) + j]));
        }

        digest = secret; // set digest as secret so that on exit of loop the number
                    // of bytes will be correct
      }

      byte[] tempTwo = new byte[(digest.length + random.length)];

      // temp is still occupied by the secret and random byte streams,
      // so a new array of digest length + random length is used.

      System.arraycopy(digest, 0, tempTwo, (0), digest.length);
      System.arraycopy(random, 0, tempTwo, digest.length, random.length);

      digest = hasher.digest(tempTwo);

      for (int j = 0; j < ((newKey.length) - (count * cmpLength)); ++j) {
        result[(count * cmpLength) + j] = (byte) ((digest[j]) ^ (newKey[(count * cmpLength) + j]));
      }

      /*
       * This block of code happens only if there is more than 1 iteration
       * involved.
       */

      System.arraycopy(random, 0, temp, 0, random.length);
      System.arraycopy(result, 0, temp, random.length, (keyLength));

      System.arraycopy(random, 0, keyChange, 0, random.length);
    }

    if (is_log_set) {
      performanceLogging("getKeyChange", "USMUtils", (System.currentTimeMillis() - timetaken));
    }

    if (is_Debug_set) {
      debugLogging("getKeyChange", "USMUtils", (SnmpUtils.getString("returning")));
    }

    // The array returned is random || delta, not keyChange. keyChange only receives the random
    // part.
    return temp;
  }

  /**
    * Method to get the new key from the old key and a key change value.
    * <p>
    *
    * @param authProtocol the protocol
    *
    * @param isFixedLen  isFixedLength support.
    *
    * @param keyLength  key length.
    *
    * @param hashLength  hash length.
    *
    * @param oldKey     bytes of existing key.
    *
    * @param secretRandomKeyChange   the key change value, random bytes followed by the delta bytes.
    *
    * @param resultingKey receives the random bytes of the key change.
    *
    * @return byte[] the new key.
    */
  public static byte[] getKey(int authProtocol, boolean isFixedLen, int keyLength, int hashLength, byte[] oldKey, byte[] secretRandomKeyChange, byte[] resultingKey) {
    boolean is_log_set = isPerformanceLog(1);
    boolean is_Debug_set = isDebugLog(1);
    long timetaken = 0;

    if (is_log_set) {
      timetaken = System.currentTimeMillis();
    }

    if (is_Debug_set) {
      debugLogging("getKey", "USMUtils", (SnmpUtils.getString("entering.") + " " + SnmpUtils.getString("authProtocol") + SnmpUtils.getString("isFixedLen") + " : " + isFixedLen + " " + SnmpUtils.getString("keyLength") + " : " + keyLength + SnmpUtils.getString("hashLength") + " : " + hashLength));
    }

    // secretRandomKeyChange must be random (keyLength) then delta (keyLength), as getKeyChange
    // returns it. For a 16-byte MD5 key that is 32 bytes. oldKey must be a full hashLength key,
    // and resultingKey must be keyLength long.
    if ((secretRandomKeyChange.length != (keyLength + keyLength)) || (oldKey.length != hashLength) || (resultingKey.length != keyLength)) {
      if (is_Debug_set) {
        debugLogging("getKey", "USMUtils", (SnmpUtils.getString("returning null.")));
      }

      return null;
    }

    byte[] tempKey = new byte[keyLength];

    System.arraycopy(oldKey, 0, tempKey, 0, tempKey.length);

    byte[] random = new byte[keyLength];
    byte[] secret = new byte[keyLength];

    System.arraycopy(secretRandomKeyChange, 0, random, 0, random.length);
    System.arraycopy(secretRandomKeyChange, keyLength, secret, 0, secret.length);

    // resultingKey receives the random half, not the new key. The new key is the return value.
    System.arraycopy(random, 0, resultingKey, 0, random.length);

    byte[] result = null;

    MessageDigest hasher = null;

    try {
      hasher = getDigestImpl(authProtocol);
    }
    catch (Exception e) {
      if (is_Debug_set) {
        debugLogging("getKey", "USMUtils", (SnmpUtils.getString("returning null.") + e.getMessage()));
      }
      return null;
    }

    byte[] temp = new byte[(random.length + secret.length)];
    System.arraycopy(tempKey, 0, temp, 0, tempKey.length);
    System.arraycopy(random, 0, temp, tempKey.length, random.length);

    int count = (((oldKey.length - 1) / (getKeyLength(authProtocol))) + 1) - 1; // hashLength must be 20, 16

    byte[] digest = null;

    result = new byte[keyLength];

    if (count == 0) {
      // Inverts getKeyChange for the single-digest case. newKey = delta XOR H(oldKey prefix ||
      // random), with the same prefix and random that produced delta.
      digest = hasher.digest(temp);

      for (int j = 0; j < (keyLength); ++j) {
        result[j] = (byte) ((digest[j]) ^ (secret[j]));
      }
    }
    else {
      int cmpLength = (getKeyLength(authProtocol));

      for (int i = 0; i < count; ++i) {
        tempKey = hasher.digest(temp);

        for (int j = 0; j < cmpLength; ++j) {
          result[(i * cmpLength) + j] = (byte) ((tempKey[(i * cmpLength) + j]) ^ (secret[(i * cmpLength) + j]));
        }
      }

      byte[] tempTwo = new byte[(random.length + tempKey.length)];

      // temp is still occupied by the old key and random byte streams,
      // so a new array of digest length + random length is used.

      System.arraycopy(tempKey, 0, tempTwo, (0), tempKey.length);
      System.arraycopy(random, 0, tempTwo, tempKey.length, random.length);

      digest = hasher.digest(tempTwo);

      for (int j = 0; j < ((oldKey.length) - (count * cmpLength)); ++j) {
        result[(count * cmpLength) + j] = (byte) ((digest[j]) ^ (secret[(count * cmpLength) + j]));
      }
    }

    if (is_log_set) {
      performanceLogging("getKey", "USMUtils", (System.currentTimeMillis() - timetaken));
    }

    if (is_Debug_set) {
      debugLogging("getKey", "USMUtils", (SnmpUtils.getString("returning")));
    }

    return result;
  }

  public static String printOctets(byte[] data, int l) {
    // Each byte takes two hex digits plus one separator, except the last: l bytes give 3l-1 chars,
    // so 3 bytes give "0a ff 10". l must be at least 1. After every 20th byte the separator is a
    // newline.
    char[] out = new char[(((l * 3) - 1))];

    int k = 0;

    int i = 0;
    for (i = 0; i < (l - 1); ++i) {
      try {
        out[k++] = (hexUnits[(data[i] & 240) >>> 4]);
        out[k++] = (hexUnits[data[i] & 15]);

        if (((i + 1) % 20) == 0) {
          out[k++] = ('\n');
        }
        else {
          out[k++] = (' ');
        }
      }
      catch (Exception e) {
      }
    }

    out[k++] = (hexUnits[(data[i] & 240) >>> 4]);
    out[k++] = (hexUnits[data[i] & 15]);

    return (new String(out));
  }

  /**
    * Method that computes the digest of a message according to the protocol
    * (hash type). This is mainly used to re-calculate the Authenticated
    * Parameters. The key used is used internally as the authKey.
    * <p>
    *
    * @param authProtocol the authProtocol to use HMAC MD5 or SHA.
    *
    * @param key the key.
    *
    * @param message the data to be digested. This is inbound/outbound REQUEST/
    *            RESPONSE message.
    *
    * @return byte[]
    *             the digest.
    *              <code>null</code> will be returned if digesting (HASHing) was not
    *             successful.
    */
  public static byte[] getDigest(int authProtocol, byte[] key, byte[] message) {
    boolean is_log_set = isPerformanceLog(1);
    boolean is_Debug_set = isDebugLog(1);
    long timetaken = 0;

    if (is_log_set) {
      timetaken = System.currentTimeMillis();
    }

    if (is_Debug_set) {
      debugLogging("getDigest", "USMUtils", (SnmpUtils.getString("authProtocol") + " : " + authProtocol));
    }
    int authParamLength;
    int keyLength;
    int B;

    // 20 returns an empty array, not null, so callers that check for null alone treat it as a
    // digest. signPdu rejects it through its 12-byte length check.
    switch (authProtocol) {
      case 21:
      authParamLength = 12;
      keyLength = 16;
      B = 64;
      break;
      case 20:
      return new byte[0];
      case 22:
      authParamLength = 12;
      keyLength = 20;
      B = 64;
      break;
      default:
      if (is_Debug_set) {
        debugLogging("getDigest", "USMUtils", (SnmpUtils.getString("Returning null.") + SnmpUtils.getString("Invalid authProtocol") + " : " + authProtocol));
      }

      return null;
    }

    // The key must be exactly the digest length (16 or 20). A longer key is not hashed down first,
    // so a wrong length returns null.
    if ((message == null) || (key == null) || (key.length != keyLength)) {
      if (is_Debug_set) {
        debugLogging("getDigest", "USMUtils", (SnmpUtils.getString("Returning null.")));
      }

      return null;
    }

    int j;

    // Standard HMAC. The key is zero-padded to the 64-byte block size B, then XORed with 0x36 for
    // the inner pad and 0x5C for the outer pad. The result is H(k_opad || H(k_ipad || message)).
    byte[] key64 = new byte[B];
    System.arraycopy(key, 0, key64, 0, keyLength);

    byte[] k_ipad = new byte[B];
    byte[] k_opad = new byte[B];

    for (j = 0; j < B; ++j) {
      k_ipad[j] = (byte) (key64[j] ^ 0x36);
      k_opad[j] = (byte) (key64[j] ^ 0x5C);
    }

    MessageDigest mdImpl = null;

    try {
      mdImpl = getDigestImpl(authProtocol);
    }
    catch (NoSuchAlgorithmException e) {
      // An unavailable algorithm yields an empty array, not null. Callers tell failure apart by
      // the length being under 12.
      return new byte[0];
    }

    mdImpl.update(k_ipad);

    // the array length must be equal to B
    // B is 64 for MD5 and SHA, so the length is 64. The array length thus
    // doesn't create a problem.

    mdImpl.update(message, 0, message.length);

    byte[] digest1 = mdImpl.digest();

    mdImpl.update(k_opad);
    mdImpl.update(digest1);

    byte[] digest = mdImpl.digest();

    freeDigestImpl(authProtocol, mdImpl);

    if (is_log_set) {
      performanceLogging("getDigest", "USMUtils", (System.currentTimeMillis() - timetaken));
    }

    if (is_Debug_set) {
      debugLogging("getDigest", "USMUtils", (SnmpUtils.getString("returning.")));
    }

    // The full 16- or 20-byte digest is returned. Callers take only the first 12 bytes as the auth
    // parameter.
    return digest;
  }

  /**
    * Method to construct the OID for the USMUserTable Entry for the user.
    * The OID will be
    * <p>
    * 1.3.6.1.6.3.15.1.2.2.1.x.userName length.userName.engineID length.engineID
    *
    * @param engineID          The engine ID bytes.
    *
    * @param userName          The user name bytes.
    *
    * @param offset  	        The USMUserTable entry offset value.
    *
    * @return int[] 	    containing USMUserTableID.
    */
  static int[] getUsmEntryOid(byte[] engineID, byte[] userName, int offset) {
    int[] rootOID = { 1, 3, 6, 1, 6, 3, 15, 1, 2, 2, 1, offset };
    // The layout is root.offset, then len(userName) and its bytes, then len(engineID) and its
    // bytes, each byte unsigned 0 to 255. userName "ab" with engineID {0x80} gives
    // ...1.offset.2.97.98.1.128, 17 arcs in all.
    int[] id = new int[rootOID.length + engineID.length + userName.length + 2];

    int i = 0;
    System.arraycopy(rootOID, 0, id, i, rootOID.length);
    i += rootOID.length;

    id[i++] = (userName.length);
    for (int j = 0; j < userName.length; ++j) {
      id[i++] = userName[j] & 0xFF;
    }

    id[i++] = (engineID.length);
    for (int j = 0; j < engineID.length; ++j) {
      id[i++] = engineID[j] & 0xFF;
    }
    return id;
  }

  /**
    *  Gets the key length depending on protocol.
    *
    */
  public static int getKeyLength(int authProtocol) {
    // Covers both digest lengths (21, 22) and privacy key lengths (46 to 50). Unknown values give
    // 0, which no key length matches in encrypt and decrypt.
    switch(authProtocol) {
      case 21:
          return 16;
      case 22:
          return 20;
      case 46:
          return 32;
      case 47:
          return 32;
      case 48:
          return 24;
      case 49:
          return 16;
      case 50:
          return 16;
      default:
          return 0;
    }
  }


  /**
    * Gets the entire digest length depending on protocol.
    * For md5 it is 16, for SHA it is 20.
    */
  public static int getHashLength(int authProtocol) {
    switch(authProtocol) {
      case 21:
          return 16;
      case 22:
          return 20;
      default:
          return 0;
    }
  }

  /**
    * The encryptionn function.
    *
    * @param salt is generated even before this function is called.
    */
  static int encrypt(byte[] out, int start, byte[] key, int privProtocol, byte[] salt,int st, int Length) throws SnmpException {

    return encrypt(out, start, key, privProtocol, salt,st, Length, false);

    }

  /**
    * Encryption method used by USM Engine before sending a message.
    * @param out  Cleartext data in the form of bytes. The data is replaced
    *              by encrypted data.
    * @param start  start index for the cleartext data.
    * @param key protocol's privacy key.
    * @param privProtocol
    * @param salt used by the decrypting side.
    * @param st  denotes the start index of salt[] byte array.
    * @param Length  length of the cleartext data to be encrypted.
    * @return  length of data after encryption. This is the same as the
    *             length of cleartext data to be encrypted.
    */
  static int encrypt(byte[] out, int start, byte[] key, int privProtocol, byte[] salt,int st, int Length, boolean withPadding) throws SnmpException {
    boolean debugLog = isDebugLog(1);

      if (!(privProtocol == 50 
        || privProtocol == 49
        || privProtocol == 48
        || privProtocol == 47
        || privProtocol == 46 )) {

          String message = SnmpUtils.getString("privProtocol should be CBC_DES");

          if (debugLog) {
            debugLogging("encrypt", "USMUtils", message);
          }

          throw new SnmpException(message);
      }

      // key.length must equal getKeyLength(privProtocol): 16 for 49 and 50, 24 for 48, 32 for 46
      // and 47. The 24- and 32-byte keys come from the five-argument password_to_key.
      int KL = getKeyLength(privProtocol);
      if (key.length != KL) {
        String message = SnmpUtils.getString("Key length") + " : " + key.length + " " +
                        SnmpUtils.getString("not same as required") + " " + KL;

        if (debugLog) {
          debugLogging("encrypt", "USMUtils", message);
        }

        throw new SnmpException(message);
      }

      // Both fields are checked because the Cryptix path in the static block can set provider
      // while leaving usmSecurity null.
      if (provider == NO_PROVIDER || usmSecurity == null) {

        String message = SnmpUtils.getString("Security Provider has not been added. It should be either JCE or CRYPTIX.");
        if (debugLog) {
          debugLogging("encrypt", "USMUtils", message);
        }

        throw new SnmpException(message);
      }
      return usmSecurity.encrypt(out, start, key, salt, privProtocol, st, Length);
  }

  /** Method that returns the first 8 bytes of the key as the crypt key.
    */
  static byte[] getCryptKey (byte[] key) {
    // key must be at least 8 bytes. getpreIV below needs at least 16.
    byte[] out = new byte[8];
    System.arraycopy (key, 0, out, 0, 8);
    return out;
  }
  /** Method that passes the preIV from key.
    */
  static byte[] getpreIV (byte[] key) {
    byte[] out = new byte[8];
    System.arraycopy (key, 8, out, 0, 8);
    return out;
  }
  /**
    * Method used to generate the salt array used as the the priv parameters byte
    * array. This is the random number array used to encrypt/ decrypt messages.
    * It consists of 8 random bytes.
    * <p>
    *
    * @return byte[] the generated salt array.
    */
  static byte[] genSalt() {
    byte[] salt = new byte[8];
    rand.nextBytes(salt);
    return salt;
  }
  /** Method that XORs the preIV with the salt to get the IV.
  */
  static byte[] getIV (byte[] preIV, byte[] salt) {
    byte[] out = new byte[8];

    // IV = preIV XOR salt, byte by byte. Both arrays need at least 8 bytes.
    for (byte i = 0; i < 8; i++) {
      out[i] = (byte)(preIV[i] ^ salt[i]);
    }

    return out;
  }
  /** Generates a salt from the engine boots and engine time.
  */
  static byte[] genSalt (int engineBoots, int engineTime) {
    byte[] out = new byte[8];
    byte[] a = null;
    byte[] b = null;

    // getbyteArray writes big-endian 4-byte ints: boots 1 gives 00 00 00 01. The 8 bytes
    // boots||time are MD5-hashed (21), and the first 8 bytes of the hash become the salt.
    a = getbyteArray (engineBoots);
    b = getbyteArray (engineTime);

    System.arraycopy (a, 0, out, 0, 4);
    System.arraycopy (b, 0, out, 4, 4);

    a = generateHashKey (21, out);

    for (int i = 0; i < 8; ++i) {
      out[i] = a[i];
    }
    a = null;
    b = null;
    return out;
  }

  /**
    * Method used to decrypt the PDU data portion (Scoped Data) of a received
    * message. This is based on the algorithm specified during PDU encryption.
    * <p>
    *
    * @param in Encrypted data in the form of bytes.
    * @param start  start index for the encrypted data.
    * @param key decryption key.
    * @param privProtocol
    * @param salt used by the decrypting side.
    * @param st  denotes the start index of salt[] byte array.
    * @param len  length of the encrypted data.
    * @return  the decrypted data, or <code>null</code> if decryption is not possible.
    */
  static byte[] decrypt(byte[] in, int start, byte[] key, int privProtocol, byte[] salt, int st, int len) {
      if (!(privProtocol == 50 
        || privProtocol == 49
        || privProtocol == 48
        || privProtocol == 47
        || privProtocol == 46)) {
         return null;
      }

      int KL = getKeyLength(privProtocol);
      
      if (key.length != KL) {
        return null;
      }

      // The salt must be exactly 8 bytes. Every precondition failure here returns null rather than
      // throwing, unlike encrypt.
      if (salt == null || salt.length !=8)
         return null;

      if (provider == NO_PROVIDER || usmSecurity == null) {
        return null;
      }
      return usmSecurity.decrypt(in, start, key, salt, privProtocol, st, len);
  }

  /**
    * Method to set up timely synchronization of USM parameters such as localized keys,
    * engine times and boots, etc. This method tries to reuse
    * an already existing <code>SnmpEngineEntry</code> from the <code>SnmpEngineTable</code> if that has
    * been properly initialized. If a new <code>SnmpEngineEntry</code> is created, the entries are added
    * to the tables as the case may be.
    * Errors are ignored.
    * <p>
    *
    * @param authProtocol the auth protocol - HMAC MD5 or SHA.
    *
    * @param userName the USM user name.
    *
    * @param authPassword  the auth password.
    *
    * @param privPassword  the private password.
    *
    * @param targetHost  the target host is the target IP or hostname.
    *
    * @param port  the port.
    *
    * @param session  the snmp session for requests.
    */
  public static void init_v3_params(String userName, int authProtocol, String authPassword, String privPassword,
                                    String targetHost, int port, SnmpSession session) {
    // Every Throwable, including Errors, is swallowed. A failure is only visible through the
    // missing user entry.
    try {
      init_v3_parameters(userName, authProtocol, authPassword, privPassword, targetHost, port, session);
    }
    catch (Throwable e) {
      return;
    }
  }

  /**
    * Method to set up timely synchronization of USM parameters such as localized keys,
    * engine times and boots, etc. for the given target host and port.
    * <p>
    *
    * @param userName the USM user name.
    *
    * @param authProtocol the auth protocol - HMAC MD5 or SHA.
    *
    * @param authPassword  the auth password.
    *
    * @param privPassword  the private password.
    *
    * @param targetHost  the target host is the target IP or hostname.
    *
    * @param port  the port.
    *
    * @param session  the snmp session for requests.
    *
    * @exception SnmpException if an error occurs. See the message.
    */
  public static void init_v3_parameters(String userName, int authProtocol, String authPassword, String privPassword,
                                        String targetHost, int port, SnmpSession session) throws SnmpException {
    // Runs before the port-0 substitution below, so a port of 0 passes the 0 to 65535 range check.
    checkParams(session, userName, authProtocol, targetHost, port);
    boolean is_log_set = isPerformanceLog(1);
    boolean is_Debug_set = isDebugLog(1);
    long timetaken = 0;

    if (is_log_set) {
      timetaken = System.currentTimeMillis();
    }
    if (is_Debug_set) {
      debugLogging("init_v3_parameters1", "USMUtils", (SnmpUtils.getString("user name") + " : " + userName + " "
                   + SnmpUtils.getString("authProtocol") + " : " + authProtocol + " "
                   + SnmpUtils.getString("targetHost") + " : " + targetHost + " "
                   + SnmpUtils.getString("port") + " : " + port));
    }
    // a port of 0 with a session without a remote port uses the default SNMP port
    if (port == 0 && session.getRemotePort() == 0) {
      port = session.getSnmpAPI().SNMP_PORT;
    }
    // A port of -1 here would mean the session's own options. Any other port builds SAS or UDP
    // options for host and port.
    ProtocolOptions pOpts = constructProtocolOptions(session, targetHost, port);
    SnmpEngineEntry entry = doDiscovery(session, pOpts);
    doTimeSync(session, entry, userName, authProtocol, authPassword, privPassword, pOpts, true, false);
    if (is_log_set) {
      performanceLogging("init_v3_parameters1", "USMUtils", (System.currentTimeMillis() - timetaken));
    }
    if (is_Debug_set) {
      debugLogging("init_v3_parameters1", "USMUtils", (SnmpUtils.getString("returning.")));
    }
  }

  /** Method to set up timely synchronization of USM parameters such as localized keys,
    * engine times and boots, etc.
    *
    * @param userName  the USM user name.
    * @param engineID  engineID of snmp agent.
    * @param authProtocol  auth protocol - HMAC MD5 or SHA.
    * @param authPassword  auth password.
    * @param privPassword  private password.
    * @param protocolOptions ProtocolOptions.
    * @param session  snmp session for requests.
    * @param verifyKeys to set whether to make a request for verification of parameters entered.
    **/
  public static void init_v3_parameters(String userName, byte[] engineID, int authProtocol,
                                          String authPassword, String privPassword,
                                          ProtocolOptions protocolOptions, SnmpSession session,
                                          boolean verifyKeys) throws SnmpException {
    SnmpEngineEntry entry = null;
    String hostName = null;
    int port = -1;
    String engineName = null;
    if (protocolOptions == null) {
      protocolOptions = session.getProtocolOptions();
      if(protocolOptions == null) { 
         throw new SnmpException(SnmpUtils.getString("The ProtocolOptions is null"));	
      }
    }        
    if (protocolOptions instanceof UDPProtocolOptions) {
      UDPProtocolOptions udpOpts = (UDPProtocolOptions) protocolOptions;

      hostName = udpOpts.getRemoteHost();
      port = udpOpts.getRemotePort();
      checkParams(session, userName, authProtocol, hostName, port);
    }
    else if (protocolOptions instanceof SASProtocolOptions) {
      SASProtocolOptions sasOpts = (SASProtocolOptions) protocolOptions;

      hostName = sasOpts.getRemoteHost();
      port = sasOpts.getRemotePort();
      checkParams(session, userName, authProtocol, hostName, port);
    }
    else {
      // Options other than UDP and SAS are identified by session id, so the engine-name form of
      // checkParams applies.
      engineName = protocolOptions.getSessionId();
      checkParams(session,userName,authProtocol,engineName);
    }
    SnmpEngineEntry engineEntry = null;
    // Without an engineID, the engine is found in the table or discovered, and the user may be
    // added (enableAdd true). With one, discovery is skipped, and a fresh engine entry carries
    // that ID with enableAdd false.
    if (engineID == null || engineID.length == 0) {
      entry = doDiscovery(session, protocolOptions);
      doTimeSync(session, entry, userName, authProtocol, authPassword, privPassword, protocolOptions, true, verifyKeys);
    }
    else {
      if (engineName == null){
         engineEntry = new  SnmpEngineEntry(hostName, port);
      }else{
         engineEntry = new SnmpEngineEntry(engineName);
      }

      engineEntry.setEngineID(engineID);
      doTimeSync(session, engineEntry, userName, authProtocol, authPassword, privPassword, protocolOptions, false, verifyKeys);
    }
  }

  /**
    * Method to set up timely synchronization of USM parameters using the
    * session's protocol options. Errors are ignored.
    * <p>
    *
    * @param userName the USM user name.
    *
    * @param authProtocol the auth protocol - HMAC MD5 or SHA.
    *
    * @param authPassword  the auth password.
    *
    * @param privPassword  the private password.
    *
    * @param targetHost  the target host is the target IP or hostname.
    *
    * @param session  the snmp session for requests.
    */
  public static void init_v3_params(String userName, int authProtocol, String authPassword, String privPassword,
                                    String targetHost, SnmpSession session) {
    // Every Throwable is swallowed here as well.
    try {
      init_v3_parameters(userName, authProtocol, authPassword, privPassword, targetHost, session);
    }
    catch (Throwable e) {
      return;
    }
  }

   /**
    * Method to set up timely synchronization of USM parameters such as localized keys,
    * engine times and boots, etc. This method tries to reuse
    * an already existing <code>SnmpEngineEntry</code> from the <code>SnmpEngineTable</code> if that has
    * been properly initialized. If a new <code>SnmpEngineEntry</code> is created, the entries are added
    * to the tables as the case may be.
    * <p>
    *
    * @param authProtocol the auth protocol - HMAC MD5 or SHA.
    *
    * @param userName the USM user name.
    *
    * @param authPassword  the auth password.
    *
    * @param privPassword  the private password.
    *
    * @param targetHost  the target host is the target IP or hostname.
    *
    * @param session  the snmp session for requests.
    *
    * @exception SnmpException if an error occurs. See the message.
    */
  public static void init_v3_parameters(String userName, int authProtocol, String authPassword, String privPassword,
                                        String targetHost, SnmpSession session) throws SnmpException {
  	checkParams(session,userName,authProtocol,targetHost);
    boolean is_log_set = isPerformanceLog(1);
    boolean is_Debug_set = isDebugLog(1);
    long timetaken = 0;

    if (is_log_set) {
      timetaken = System.currentTimeMillis();
    }
    if (is_Debug_set) {
      debugLogging("init_v3_parameters2", "USMUtils", (SnmpUtils.getString("userName") + " : "
                   + userName + SnmpUtils.getString("authProtocol") + " : " +authProtocol ));
    }
    SnmpEngineEntry entry = null;
    // -1 makes constructProtocolOptions use the session's own protocol options. The targetHost
    // argument is only validated, not used to address the request.
    ProtocolOptions pOpts = constructProtocolOptions(session,null,-1);
    entry = doDiscovery(session, pOpts);
    doTimeSync(session, entry, userName, authProtocol, authPassword, privPassword, pOpts, true, false);
    if (is_log_set) {
      performanceLogging("init_v3_parameters2", "USMUtils", (System.currentTimeMillis() - timetaken));
    }
    if (is_Debug_set) {
      debugLogging("init_v3_parameters2", "USMUtils", (SnmpUtils.getString("returning.")));
    }
  }
  
  // To check whether all the parameters needed for Init are valid.
  private static void checkParams(SnmpSession session, String userName,int authProtocol,String targetHost,int port) throws SnmpException {
  	if (userName == null || userName.length()== 0 ) {
      		throw new SnmpException(SnmpUtils.getString("The UserName specified is null."));
    	}
	switch (authProtocol){
	    case 20:
	    case 21:
	    case 22:
		    break;
	    default:
		    throw new SnmpException(SnmpUtils.getString("Invalid AuthProtocol:")+authProtocol);
	}
    	if (targetHost == null||targetHost.length()==0) {
      		throw new SnmpException(SnmpUtils.getString("The TargetHost specified is null."));
    	}
	if (session == null) {
      		throw new SnmpException(SnmpUtils.getString("The SnmpSession passed is null."));
    	}
	if (port < 0 || port > 65535) {
		throw new SnmpException(SnmpUtils.getString("Invalid port argument:")+port);
	}
  }

  // To check whether all the parameters needed for Init2 are valid.
  private static void checkParams(SnmpSession session, String userName,int authProtocol,String engineName) throws SnmpException {
    	if (userName == null || userName.length()== 0 ) {
      		throw new SnmpException(SnmpUtils.getString("The UserName specified is null."));
		}
      switch (authProtocol){
      	    case 20:
	    	    case 21:
	    		case 22:
	    			    break;
	    	default:
		    		throw new SnmpException(SnmpUtils.getString("Invalid AuthProtocol:")+authProtocol);
	    }
    	if (engineName == null || engineName.length()==0) {      		
						throw new SnmpException(SnmpUtils.getString("The EngineName specified is null."));
            }
	    if (session == null) {
      		throw new SnmpException(SnmpUtils.getString("The SnmpSession passed is null."));
    	      }
  }
  // Get the SnmpEngineEntry from table, else calling discover method to get the same.
  private static SnmpEngineEntry doDiscovery(SnmpSession session, ProtocolOptions pOpts) throws SnmpException{
  	SnmpEngineTable engineTable = session.getSnmpAPI().getSnmpEngine();
    SnmpEngineEntry entry = null;
    int port = -1;
    String host = null;
    String engineName =null;
	if (pOpts instanceof UDPProtocolOptions) {
      		UDPProtocolOptions udpOpts = (UDPProtocolOptions)pOpts;
      		host = udpOpts.getRemoteHost();
      		port = udpOpts.getRemotePort();
	}else if (pOpts instanceof SASProtocolOptions) {
      	SASProtocolOptions sasOpts = (SASProtocolOptions)pOpts;
      	host = sasOpts.getRemoteHost();
      	port = sasOpts.getRemotePort();
	}else if (pOpts instanceof TcpProtocolOptionsImpl) {
      	TcpProtocolOptionsImpl tcpOpts = (TcpProtocolOptionsImpl)pOpts;
      	host = tcpOpts.getRemoteHost();
      	port = tcpOpts.getRemotePort();
	}else {
	    engineName = pOpts.getSessionId();
	}
    // Host and port key the table for UDP, SAS and TCP options, and the session id keys it
    // otherwise.
    if (engineName == null) {
      entry = engineTable.getEntry(host,port);
    }
    else {
      entry = engineTable.getEntry(engineName,-1);
    }
    // A new entry is discovered with the session's timeout and retries. An existing entry without
    // an engineID uses the one-argument discover call. An entry that already has an engineID is
    // reused without contacting the agent.
    if (entry == null) {
      if (engineName == null) {
        entry = new SnmpEngineEntry(host, port);
      }
      else {
        entry = new SnmpEngineEntry(engineName);
      }

      try {
        entry.discoverSnmpEngineID(session, session.getTimeout(), session.getRetries());
      }
      catch (SQLException sqle) {
        // SQLException from discovery is wrapped, so callers only handle SnmpException.
        throw new SnmpException(sqle.getMessage());
      }
    }
    else if (entry.getEngineID() == null || entry.getEngineID().length == 0) {
      try {
        entry.discoverSnmpEngineID(session);
      }
      catch(SQLException sqle) {
        throw new SnmpException(sqle.getMessage());
      }
    }
    return entry;
  }
  // doTimeSync method to set the AuthPassword and Privpassword.
  private static void doTimeSync(SnmpSession session,SnmpEngineEntry entry,String userName,int authProtocol,String authPassword,String privPassword,ProtocolOptions pOpts, boolean enableAdd, boolean verifyKeys) throws SnmpException{
  	// Without an explicit privProtocol, 50 is used.
  	doTimeSync(session,entry, userName, authProtocol,  authPassword,  privPassword, pOpts, enableAdd,  verifyKeys, 50);
  	}
	private static void doTimeSync(SnmpSession session,SnmpEngineEntry entry,String userName,int authProtocol,String authPassword,String privPassword,ProtocolOptions pOpts,boolean enableAdd, boolean verifyKeys,int privProtocol) throws SnmpException
		{
    		boolean created=false;
		    byte[] engineID = entry.getEngineID();
        	// With no engineID, for example after a discovery that got no answer, this returns
        	// quietly. The init_v3_parameters callers then finish without error and without adding
        	// a user entry.
        	if (engineID == null || engineID.length <= 0) {
       			return;
    		}
		    USMUserTable table = (USMUserTable) session.getSnmpAPI().getSecurityProvider().getTable(3);
		    USMUserEntry userEntry = null;
		    Object userKey = null;
		    try {
      			// The user key is built with SnmpAPI.ENCODING when that encoding is available, and
      			// with the platform default otherwise.
      			userKey = USMUserEntry.getKey(userName.getBytes(SnmpAPI.ENCODING), engineID);
    		}
    		catch(Exception e) {
      			userKey = USMUserEntry.getKey(userName.getBytes(), engineID);
    		}
			    userEntry = (USMUserEntry) table.getEntry(userKey);
	
	    	    /*
	    	     * Cache these values in case the Table entry fails to be updated.
	    	     */

	    	    long localTime = 0;
	    	    // These cached values are what the catch below restores if time sync fails on an
	    	    // existing entry.
	    	    int snmpEngineBoots = 0;
	    	    int snmpEngineTime = 0;
	    	    int oldAuthProtocol = 20;
	    	    int oldPrivProtocol = 50;
		    String oldAuthPassword = null;
		    String oldPrivPassword = null;
		    if (userEntry != null)
            		{
                            oldAuthProtocol = userEntry.getAuthProtocol();
                            oldPrivProtocol = userEntry.getPrivProtocol();
                            try {
                            	oldAuthPassword =  userEntry.getAuthPassword() == null ? null : new String(userEntry.getAuthPassword(), SnmpAPI.ENCODING);
                            	oldPrivPassword =  userEntry.getPrivPassword() == null ? null : new String(userEntry.getPrivPassword(), SnmpAPI.ENCODING);
                            }
		            catch (Exception e) {
                               	oldAuthPassword =  userEntry.getAuthPassword() == null ? null : new String(userEntry.getAuthPassword());
                                oldPrivPassword =  userEntry.getPrivPassword() == null ? null : new String(userEntry.getPrivPassword());
                            }
          			if (userEntry.getEngineEntry() == null) {
            				snmpEngineTime = userEntry.getEngineTime();
            				snmpEngineBoots = userEntry.getEngineBoots();
            				localTime = userEntry.getLocalTime();
          			}
          			else {
            				localTime = userEntry.getEngineEntry().getLocalTime();
            				snmpEngineBoots = userEntry.getEngineEntry().getEngineBoots();
            				snmpEngineTime = userEntry.getEngineEntry().getEngineTime();
            				// Ages the cached engine time by the seconds elapsed since localTime
            				// was recorded. The int cast applies before the division, so a gap
            				// over about 24.8 days wraps.
            				int diff = (int) (System.currentTimeMillis() - localTime)/1000;
            				if (diff > 0)
              					snmpEngineTime -= diff;
            				userEntry.getEngineEntry().setEngineBoots(0);
            				userEntry.getEngineEntry().setEngineTime(0);
          			}
          		// Boots and time are zeroed on both the user entry and its engine entry before the
          		// new keys go in. Only the cached copies above preserve the old values.
          		userEntry.setSnmpEngineTime(0);
          		userEntry.setEngineBoots(0);
          		userEntry.enableAdd = enableAdd;
          		USMUtils.updateEntry(userEntry, engineID, authProtocol, authPassword, privPassword, privProtocol);
          		table.modifyEntry(userEntry);
        	}
		else {
                    userEntry = new USMUserEntry (userName.getBytes(), engineID);
                    userEntry.enableAdd = enableAdd;
                    USMUtils.updateEntry(userEntry, engineID, authProtocol, authPassword, privPassword, privProtocol);
                    userEntry.setEngineEntry(entry);
                    // The user entry is added to the table before time sync. A sync failure must
                    // therefore remove it again, which the created flag tracks.
                    if (!table.addEntry(userEntry)) {
                        String message = SnmpUtils.getString("Unable to add USMUserEntry to USMUserTable.");
                        throw new SnmpException(message);
        	    	}
                    created=true;
        	}

        	/* userEntry is now in table
        	 */

        	/* Time sync */
        	if (userEntry.getSecurityLevel() != 0) {
            		try {
                		userEntry.timeSynchronize(session,pOpts);
            		}
            		catch(SnmpException e) {
                	/*
                	 * Either restore the original values back or
                 	 * remove from table.
                 	 */
                        	if (created)
                            		table.removeEntry(userEntry);
                        	else {
                            		userEntry.enableAdd = enableAdd;
                            		USMUtils.updateEntry(userEntry, engineID, oldAuthProtocol, oldAuthPassword, oldPrivPassword, oldPrivProtocol);
                            		userEntry.setEngineBoots(snmpEngineBoots);
                            		userEntry.setEngineTime(snmpEngineTime);
                            		userEntry.setLocalTime(localTime);
                            		if (userEntry.getEngineEntry() != null) {
                                        	userEntry.getEngineEntry().setEngineBoots(snmpEngineBoots);
                                        	userEntry.getEngineEntry().setEngineTime(snmpEngineTime);
                                        	userEntry.getEngineEntry().setLocalTime(localTime);
                                    	}
                        		table.modifyEntry(userEntry);
                    		}
                	throw e;
                	}
        	}

        	// Verification runs only for levels 0 and 3. Level 1 is never probed by a request
        	// here.
        	if (verifyKeys && (userEntry.getSecurityLevel() == 0 || userEntry.getSecurityLevel() == 3)) {
            		// A null engineID is passed when the entry was added through discovery, and
            		// the explicit one otherwise.
            		byte[] engine = (enableAdd ? null : engineID); // this value is checked by checkV3Params method.
            		SnmpPDU response  = null;
            		try {
                		response  = USMUtils.checkV3Params(session, pOpts, userName, engine);
            		}
       			catch(SnmpException e) {
                	/*
                	 * More problems than necessary .. just
                	 * remove the userEntry from table
                 	 */
                    		table.removeEntry(userEntry);
                    		throw e;
            		}
	
	    		// A null response removes the entry. At level 0 this is reported as a timeout, at
	    		// level 3 as a likely wrong privacy password.
	    		if (response == null) {
	    			table.removeEntry(userEntry);

                    		if (userEntry.getSecurityLevel() == 0){
                        		throw new SnmpException(SnmpUtils.getString("Error: Request Timed Out"));
                    		}
                    		else{
                        		throw new SnmpException(SnmpUtils.getString("The PrivPassword may be wrong."));
                    		}
            		}
            		// The first varbind OID is compared against the USM report counters. Each
            		// match removes the entry and raises its own message. Any other OID counts as
            		// success.
            		if (response.getVariableBindings().size() > 0) {
                		SnmpOID counterOid = response.getObjectID(0);

                		if (counterOid.equals(USMUserEntry.UKN_USERNAMES_OID)) {
                    		table.removeEntry(userEntry);
                    		throw new SnmpException(SnmpUtils.getString("The User does not exist."));
                		}
               	 		else if (counterOid.equals(USMUserEntry.UKN_ENGINEID_OID)) {
                    		table.removeEntry(userEntry);
                    		throw new SnmpException(SnmpUtils.getString("The EngineID is Wrong."));
                		}
                		else if (counterOid.equals(USMUserEntry.UNSUPP_SEC_LEVEL_OID)) {
                    		table.removeEntry(userEntry);
                    		throw new SnmpException(SnmpUtils.getString("Unsupported Security Level - AUTH_PRIV"));
                		}
                		else if (counterOid.equals(USMUserEntry.DECRYPT_ERROR_OID)) {
                    		table.removeEntry(userEntry);
                    		throw new SnmpException(SnmpUtils.getString("The privProtocol or the privPassword is wrong"));
                		}
            		}
        	}
    	}

  /**
    * Method to update the key depending on authProtocol, authPassword and privPassword values passed. It also
    *			sets the privProtocol which is passed as an argument.
    * <p>
    *
    * @param entry	The USMUserEntry that needs to be updated.
    *
    * @param engineID	The ID of the SNMPv3 engine for which the entry has to be updated.
    *
    * @param authProtocol	The authentication protocol.
    *
    * @param authPassword	 The password that has to be used for authentication. 
    *
    * @param privPassword 	The password that has to be used for privacy.
    *
    * @param privProtocol	The privacy protocol.
    */
  private static void updateEntry(USMUserEntry entry, byte[] engineID, int authProtocol, String authPassword, String privPassword, int privProtocol) {
  	int securityLevel = 0;
  	entry.setAuthProtocol(authProtocol);
  	// Protocol 20 or an empty auth password both give level 0. Keys and passwords are cleared, and
  	// the protocols are set to 20 and 51.
  	if (authProtocol == 20) {
  		entry.privKey = null;
      	entry.privPassword = null;
      	entry.privProtocol = 51;
      	entry.authKey   = null;
      	entry.authPassword = null;
      	entry.authProtocol = 20;
  	}
  	else if (authPassword == null || authPassword.length() <= 0) {
      	entry.privKey = null;
      	entry.privPassword = null;
      	entry.privProtocol = 51;
      	entry.authKey   = null;
      	entry.authPassword = null;
      	entry.authProtocol = 20;
  	}
  	else {
  		entry.setAuthPassword(authPassword.getBytes());  
      	// The auth key is localized to this engineID, so the same password yields a different key
      	// for each engine.
      	entry.setAuthKey(password_to_key(authProtocol, authPassword.getBytes(), authPassword.getBytes().length, engineID));
      	securityLevel = 1;
	  	if (privPassword == null || privPassword.length() <= 0) {
        	entry.privKey = null;
        	entry.privPassword = null;
        	entry.privProtocol = 51;
      	}
      	else {
            entry.setPrivPassword(privPassword.getBytes());
            byte[] privKey = null;
            
            // 46, 47 and 48 need the longer extended keys. Every other privProtocol gets the first
            // 16 bytes of the localized key.
            if ( privProtocol == 48
                    || privProtocol == 47
                    || privProtocol == 46 ) {

            	privKey = USMUtils.password_to_key (authProtocol, privPassword.getBytes(), privPassword.getBytes().length, engineID, privProtocol);
            }
            else {
                byte[] x = password_to_key(authProtocol, privPassword.getBytes(), privPassword.getBytes().length, engineID);
                privKey = new byte[16];
                System.arraycopy (x, 0, privKey, 0, 16);
            }

            entry.setPrivProtocol(privProtocol);
            entry.setPrivKey(privKey);
            securityLevel = 3;
        }
    }
    // The level is set last, from what was actually configured: 0, 1 (auth only) or 3 (auth and
    // priv).
    entry.setSecurityLevel((byte)securityLevel);
  }

  /*
    * A method to store the password and the key. Unless returnIt is set, the
    * first PASS_KEY_LENGTH bytes of the key are appended to the returned bytes.
    */
  static byte[] storePassword(byte[] pass, byte[] key, boolean returnIt) {
    byte[] newPass = pass.clone();
    byte binPass[] = null;

    if (returnIt){
      binPass = new byte[newPass.length];
    }
    else {
      // When returnIt is false, PASS_KEY_LENGTH key bytes are appended, so key must be at least
      // PASS_KEY_LENGTH (7) bytes long. A 5-byte password gives a 12-byte result.
      binPass = new byte[newPass.length + PASS_KEY_LENGTH];
    }

    byte[] keystream = new byte[newPass.length];

    for (int i = 0; i < keystream.length; i++) {
      keystream[i] = key[(i % key.length)];
    }

    // binPass starts as zeros, and each pass XORs in both the password and the keystream. An even
    // number of passes would cancel to zeros. With 15 (odd) passes the result is pass XOR
    // keystream, so running it again with the same key restores the password.
    for (int i = 0; i < 15; i++) {
      for (int j = 0; j < newPass.length; j++) {
        binPass[j] = (byte) (newPass[j] ^ binPass[j]);
        binPass[j] = (byte) (binPass[j] ^ keystream[j]);
      }
    }

    if (!returnIt) {
      System.arraycopy(key, 0, binPass, newPass.length, PASS_KEY_LENGTH);
    }

    return binPass.clone();
  }

  /*
    * A method used to return the original binary password.
    */
  static byte[] getStoredPassword(byte[] storePass) {
    byte[] originalPassword = null;

    if (storePass == null || storePass.length == 0) {
      return null;
    }

    // The last PASS_KEY_LENGTH bytes are taken as the key storePassword appended. storePass must
    // therefore be at least 7 bytes, or the array size goes negative.
    byte[] onlyPassword = new byte[storePass.length - PASS_KEY_LENGTH];

    byte[] thekey = new byte[PASS_KEY_LENGTH];

    System.arraycopy(storePass, 0, onlyPassword, 0, onlyPassword.length);
    System.arraycopy(storePass, onlyPassword.length, thekey, 0, PASS_KEY_LENGTH);

    // Re-applying the same XOR with returnIt true strips nothing and appends nothing, which
    // recovers the original password bytes.
    originalPassword = storePassword(onlyPassword, thekey, true);

    return originalPassword.clone();
  }

  /**
    * Gets the key for targetHost, port, userName combination.
    * <p>
    *
    * @param hostName	The hostname where the SNMPv3 agent is running.
    *
    * @param port		The port at which the SNMPv3 agent listens, or -1.
    *
    * @param userName	The name of the USM user.
    *
    * @return Object	Containing the key which is a combination of host address, port and userName.
    */

  public static Object getKey(String hostName, int port, byte[] userName) {
    boolean is_log_set = isPerformanceLog(1);
    boolean is_Debug_set = isDebugLog(1);
    long timetaken = 0;

    if (is_log_set) {
      timetaken = System.currentTimeMillis();
    }

    if (is_Debug_set) {
      debugLogging("getKey", "USMUtils", (SnmpUtils.getString("name") + " : " + hostName + " " + SnmpUtils.getString("port") + " : " + port + " " + SnmpUtils.getString("userName") + " : " + new String(userName)));
    }

    // With a real port, the host is reduced to its IP address, so a name and its address produce
    // the same key. A failed lookup keeps hostName as given.
    if (port != -1) {
      String address = null;
    
      if (SnmpAPI.getSASClient() == null) {
	try {
	  address = InetAddress.getByName(hostName).getHostAddress();
	}
	catch(UnknownHostException uhe) {}
	catch(SecurityException se) {}
      }
      else {
	try {
	  address = SnmpAPI.getSASClient().getHostAddress(hostName, 2000);
	}
	catch(TransportException te) {}
      }
      if (address != null)
        hostName = address;
    }

    StringBuffer targetKey = new StringBuffer(hostName);

    targetKey.append("##");

    if (port != -1) {
      targetKey.append(new Integer(port).toString());
      targetKey.append("##");
    }

    targetKey.append(new String(userName));

    if (is_log_set) {
      performanceLogging("getKey", "USMUtils", (System.currentTimeMillis() - timetaken));
    }

    if (is_Debug_set) {
      debugLogging("getKey", "USMUtils", (SnmpUtils.getString("returning")));
    }

    return targetKey.toString();
  }

  /**
   * Without registered log clients, messages go to standard output (errors to standard error)
   * rather than being dropped.
   */
  static void logMessage(String msg) {
    if (LogManager.getLogClients() != null) {
      LogManager.logMessage(msg);
    }
    else {
      System.out.println(msg);
    }
  }

  static void logMessage(String msg, int messageLevel) {
    if (LogManager.getLogClients() != null) {
      LogManager.logMessage(msg, messageLevel);
    }
    else {
      System.out.println(msg);
    }
  }

  static void logInfoMessage(String msg) {
    if (LogManager.getLogClients() != null) {
      LogManager.logInfoMessage(msg);
    }
    else {
      System.out.println(msg);
    }
  }

  static void logErrorMessage(String msg) {
    if (LogManager.getLogClients() != null) {
      LogManager.logErrorMessage(msg);
    }
    else {
      System.err.println(msg);
    }
  }

  static void performanceLogging(String method, String clazz, long time) {
    loggerImpl = getLoggerImpl();

    if (loggerImpl != null) {
      int logLevel = loggerImpl.getLogLevel();

      String levelString = loggerImpl.getString(logLevel);

      StringBuffer sb = new StringBuffer("SNMP_PERF").append(" ").append(levelString).append(" ").append(clazz).append(" ").append(method).append(" ").append("time taken: ").append(time + "");
      loggerImpl.out(sb.toString(), logLevel);
    }
  }

  static void debugLogging(String method, String clazz, String message) {
    loggerImpl = getLoggerImpl();

    if (loggerImpl != null) {
      int logLevel = loggerImpl.getLogLevel();

      String levelString = loggerImpl.getString(logLevel);

      StringBuffer sb = new StringBuffer("SNMP_DEBUG").append(" ").append(levelString).append(" ").append(clazz).append(" ").append(method).append(" ").append(message);
      loggerImpl.out(sb.toString(), logLevel);
    }
  }

  /**
   * Performance logging needs logging type 3 and debug logging needs type 2, so at most one of
   * them is on at a time. Each call also overwrites the shared loggerImpl field.
   */
  static boolean isPerformanceLog(int messageLevel) {
    boolean log = false;

    loggerImpl = getLoggerImpl();

    if ( 
      loggerImpl != null 
      && loggerImpl.getLoggingType() == 3 
      && loggerImpl.getLogLevel() >= messageLevel) {
      
      log = true;
    }
    return log;
  }

  static boolean isDebugLog(int messageLevel) {
    boolean log = false;

    loggerImpl = getLoggerImpl();

    if ( loggerImpl != null 
      && loggerImpl.getLoggingType() == 2 
      && loggerImpl.getLogLevel() >= messageLevel) {
      
      log = true;
    }

    return log;
  }

  /**
    * Method used to get the logger instance.
    */
  private static SnmpLoggerImpl getLoggerImpl() {
    SnmpLoggerImpl logImpl = null;

    // The loggers are tried in order SNMP2, LLAPI, SNMP. Null means no logging.
    logImpl = (SnmpLoggerImpl) LogManager.getLogger("SNMP2"); // NO I18N

    if (logImpl == null) {
      logImpl = (SnmpLoggerImpl) LogManager.getLogger("LLAPI"); // NO I18N
    }

    if (logImpl == null) {
      logImpl = (SnmpLoggerImpl) LogManager.getLogger("SNMP"); // NO I18N
    }
    return logImpl;
  }

  // Sends a GETNEXT request for .1.3.6 to verify the v3 parameters.
  private static SnmpPDU checkV3Params(SnmpSession session, ProtocolOptions protocolOptions, String userName,
                                      byte[] engineID) throws SnmpException {

    SnmpPDU response = null;

    SnmpPDU pdu = new SnmpPDU();

    pdu.setVersion(3);
    // 0xa1 is the GETNEXT PDU tag. One null varbind for .1.3.6 is enough to make the agent answer
    // or send a report.
    pdu.setCommand((byte) 0xa1);

    pdu.setProtocolOptions(protocolOptions);
    pdu.setUserName(userName.getBytes());
    pdu.setEngineID(engineID);

    pdu.addNull(new SnmpOID(".1.3.6"));

    response = session.syncSend(pdu);

    return response;
  }
  
  	// Construct the ProtocolOptions for the target host and port.
	private static ProtocolOptions constructProtocolOptions(SnmpSession session,String targetHost ,int port) {
    		ProtocolOptions pOpts = null;
    		// -1 means use the session's options as they are. When a SAS client is present, SAS
    		// options replace UDP.
    		if (port != -1) {
      			if (session.getSASClient() != null) {
        			pOpts = new SASProtocolOptions(targetHost, port);
        		} else {
        			pOpts = new UDPProtocolOptions(targetHost, port);
        		}
    		}else {
        		pOpts = session.getProtocolOptions();
    		}
    return pOpts;
  }

  /** Method to set up timely synchronization of USM parameters such as localized keys,
    * engine times and boots, etc.
    * Using this API, it is also possible to update the existing user entry with updated 
    * parameters and vice versa.
    *
    * @param userName  the USM user name.
    * @param engineID  engineID of snmp agent.
    * @param authProtocol  auth protocol - HMAC MD5 or SHA.
    * @param authPassword  auth password.
    * @param privPassword  private password.
    * @param protocolOptions ProtocolOptions.
    * @param session  snmp session for requests.
    * @param verifyKeys to set whether to make a request for verification of parameters entered.
    * @param privProtocol private protocol.
    **/
  public static void init_v3_parameters(String userName, byte[] engineID, int authProtocol,
                                          String authPassword, String privPassword,
                                          ProtocolOptions protocolOptions, SnmpSession session,
                                          boolean verifyKeys, int privProtocol) throws SnmpException {
    SnmpEngineEntry entry = null;
    String hostName = null;
    int port = -1;
    String engineName = null;
    if (protocolOptions == null) {
      protocolOptions = session.getProtocolOptions();
      if(protocolOptions == null) { 
         throw new SnmpException(SnmpUtils.getString("The ProtocolOptions is null"));	
      }
    }        
    if (protocolOptions instanceof UDPProtocolOptions) {
      UDPProtocolOptions udpOpts = (UDPProtocolOptions) protocolOptions;

      hostName = udpOpts.getRemoteHost();
      port = udpOpts.getRemotePort();
      checkParams(session, userName, authProtocol, hostName, port);
    }
    else if (protocolOptions instanceof SASProtocolOptions) {
      SASProtocolOptions sasOpts = (SASProtocolOptions) protocolOptions;

      hostName = sasOpts.getRemoteHost();
      port = sasOpts.getRemotePort();
      checkParams(session, userName, authProtocol, hostName, port);
    }
    else {
      engineName = protocolOptions.getSessionId();
      checkParams(session,userName,authProtocol,engineName);
    }
    SnmpEngineEntry engineEntry = null;
    if (engineID == null || engineID.length == 0) {
      entry = doDiscovery(session, protocolOptions);
      doTimeSync(session, entry, userName, authProtocol, authPassword, privPassword, protocolOptions, true, verifyKeys, privProtocol);
    }
    else {
      if (engineName == null){
         engineEntry = new  SnmpEngineEntry(hostName, port);
      }else{
         engineEntry = new SnmpEngineEntry(engineName);
      }

      engineEntry.setEngineID(engineID);
      doTimeSync(session, engineEntry, userName, authProtocol, authPassword, privPassword, protocolOptions, false, verifyKeys, privProtocol);
    }
  }

  /**
   * The 16-byte IV is boots (4) || time (4) || salt (8). The two arrays come from getbyteArray,
   * and salt needs 8 bytes.
   */
  static byte[] getIVForAES (byte[] engineBoots, byte[] engineTime, byte[] salt) {
    byte[] iv = new byte[16];
    int i;
    for(i=0;i<4;i++){
      iv[i] = engineBoots [i];
    }
    int j =0;
    for(i=4;i<8;i++){
      iv[i] = engineTime [j];
      j++;
    }
    int k = 0;
    for(i=8;i<16;i++){
      iv[i] = salt[k];
      k++;
    }
    return iv;
  }

  static byte[] getbyteArray (int value) {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(os);
    try {
      // writeInt always emits exactly 4 bytes, most significant first, so callers may copy 4 bytes
      // without checking the length.
      dos.writeInt(value);
    }
    catch (Exception e) {}
    return os.toByteArray();
  }
  /** Method to update the auth password and priv passwords of an exisiting user entry.
    * This method could be used to update from AUTH_PRIV to NO_AUTH etc.,
    * and also change the privProtocol.
    *
    * @param protocolOptions  the options identifying the remote agent.
    * @param userName  the USM user name.
    * @param authProtocol  auth protocol - HMAC MD5 or SHA.
    * @param authPassword  auth password.
    * @param privProtocol new privProtocol.
    * @param privPassword  private password.
    * @param engineTable SnmpEngineTable to look up the engine entry in.
    * @param userTable USMUserTable object to get the updated Table from.
    * @return boolean to denote whether update was successful.
    **/
  public static boolean updateUsmTable(ProtocolOptions protocolOptions, String userName, int authProtocol, String authPassword,
                                        int privProtocol, String privPassword, SnmpEngineTable engineTable, USMUserTable userTable) {
    boolean isUpdated = false;

    if (engineTable == null || userTable == null) {
      logErrorMessage( "Either SnmpEngineTable or USMUserTable is null");

      return isUpdated;
    }

    int auth = 20;
    int priv = 51;

    if (authProtocol == 21 || authProtocol == 22 || authProtocol == 20) {
      auth = authProtocol;
    }else {
      logErrorMessage("Invalid authProtocol");

      return isUpdated;
    }

    // 51 means no privacy. Privacy is refused without authentication, and both passwords must be
    // non-empty when their protocol is in use.
    if (privProtocol == 50 || privProtocol == 49 || privProtocol == 48 || privProtocol == 47 || privProtocol == 46 || privProtocol == 51) {
      priv = privProtocol;
    }else {
      logErrorMessage("Invalid privProtocol");

      return isUpdated;
    }

    if (auth == 20 && priv != 51) {
      logErrorMessage("Privacy cannot be used without authentication.");

      return isUpdated;
    }

    if (auth != 20 && (authPassword == null || authPassword.equals(""))) {
      logErrorMessage("Invalid authPassword");

      return isUpdated;
    }

    if (priv != 51 && (privPassword == null || privPassword.equals(""))) {
      logErrorMessage("Invalid privPassword");

      return isUpdated;
    }
    String hostName = null;
    int port = -1;
    String engineName = null;

    if (protocolOptions instanceof UDPProtocolOptions) {
      UDPProtocolOptions udpOpts = (UDPProtocolOptions) protocolOptions;
      hostName = udpOpts.getRemoteHost();
      port = udpOpts.getRemotePort();
    }
    else if (protocolOptions instanceof SASProtocolOptions) {
      SASProtocolOptions sasOpts = (SASProtocolOptions) protocolOptions;
      hostName = sasOpts.getRemoteHost();
      port = sasOpts.getRemotePort();
    }else if (protocolOptions instanceof TcpProtocolOptionsImpl){
      TcpProtocolOptionsImpl tcpOpts = (TcpProtocolOptionsImpl)protocolOptions;
      hostName = tcpOpts.getRemoteHost();
      port = tcpOpts.getRemotePort();
    }else {
      engineName = protocolOptions.getSessionId();
    }
    SnmpEngineEntry entry = null;
    if (engineName == null) {
      entry = engineTable.getEntry(hostName, port);
    }
    else {
      entry = engineTable.getEntry(engineName, -1);
    }
    // Only engines already in engineTable with a known engineID can be updated. No discovery or
    // agent request is made here.
    if (entry == null || entry.getEngineID() == null || entry.getEngineID().length == 0) {
      logErrorMessage( "SnmpEngineEntry or snmpEngineID not found for address " + hostName + " port " + port);

      return isUpdated;
    }
    byte[] engineID = entry.getEngineID();
    USMUserEntry uEntry = (USMUserEntry) userTable.getEntry(USMUserEntry.getKey(userName.getBytes(), engineID));

    if (uEntry == null) {
      logErrorMessage( "USMUserEntry not found for this user");
      return isUpdated;
    }

    // Keys are derived as in updateEntry, but an existing entry is edited in place. The returned
    // value is whatever modifyEntry reports.
    if (auth != 20) {
      uEntry.setAuthKey(USMUtils.password_to_key(auth, authPassword.getBytes(), authPassword.getBytes().length, engineID));
      uEntry.setAuthPassword(authPassword.getBytes());
      uEntry.setAuthProtocol(auth);
      uEntry.setSecurityLevel((byte) 1);
      if (priv != 51) {
        if ( priv == 48
            || priv == 47
            || priv == 46) {

          uEntry.setPrivKey(USMUtils.password_to_key(auth, privPassword.getBytes(), privPassword.getBytes().length, engineID, priv));
        }
        else {
          byte[] x = USMUtils.password_to_key (auth, privPassword.getBytes(), privPassword.getBytes().length, engineID); 
          byte[] y = new byte[16];
          System.arraycopy (x, 0, y, 0, 16);
          uEntry.setPrivKey(y);
        }
        uEntry.setPrivPassword(privPassword.getBytes());
        uEntry.setPrivProtocol(priv);
        uEntry.setSecurityLevel((byte) 3);
      }
    }
    else {
      // Dropping to no-auth reuses updateEntry, which clears all keys and passwords and sets level
      // 0.
      updateEntry(uEntry, engineID, 20, null, null, 51);
    }
    isUpdated = userTable.modifyEntry(uEntry);

    return isUpdated;
  }

  /**
   * To get the byte[] from the hex String.
   */
  public static byte[] getBytes(String s) {
    if (s == null) {
      return new byte[0];
    }

    int len = s.length();

    // Empty, odd-length or non-hex input all give an empty array. "0aFF" gives {0x0a, (byte)0xff}.
    if (len == 0 || ((len % 2) != 0)) {
      return new byte[0];  
    }

    byte retArr[] = new byte[len / 2];

    for (int i = 0; i < len;) {
      String hexStr = s.substring(i, i+2);
      try {
        int value = Integer.parseInt(hexStr, 16);
        retArr[i/2] = (byte)( value & 0xFF );
        i += 2;
      }
      catch (NumberFormatException nfe) {
        return new byte[0];
      }
    }
    return retArr;
  }

  /**
   * To get the hex String from the byte[] (specifying the from offset and length as well).
   */
  public static String getByteString(byte[] bytes, int offset, int length) {
    if (bytes == null) return "";

    // Out-of-range arguments give "" instead of throwing. An empty array always does, since offset
    // 0 is not below length 0.
    if (offset < 0 || offset >= bytes.length) return "";

    if (length < 0 || length > (bytes.length - offset)) return "";

    StringBuffer ret = new StringBuffer();

    for (int i=offset; i<(offset + length); i++) {
      int tmp = bytes[i] & 0xFF; // to ensure that positive decimal is got.
      // Pads single digits so each byte is always two chars: {0x05, 0xAB} gives "05ab".
      if ( tmp < 16 ) ret.append("0");   // leading 0 needed for single digit hex.

      ret.append(Integer.toHexString(tmp));
    }
    return ret.toString();
  }


}
