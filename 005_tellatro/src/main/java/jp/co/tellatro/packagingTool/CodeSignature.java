/*
 * Holds the signature block written into a package header: a 4-byte algorithm code, a 4-byte
 * digest length and the digest. read rejects any length other than 20, and computeDigest replaces
 * the digest only when hashing succeeds.
 */
package jp.co.tellatro.packagingTool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jp.co.tellatro.packagingTool.util.DataUtil;

/**
 * SHA-1 digest of a package payload as stored at the end of its header: algorithm, digest length
 * and the 20 digest bytes.
 */
public class CodeSignature {
    /**
     * 4 bytes algorithm + 4 bytes length + 20 digest bytes = 28.
     */
    static final int LENGTH = 28;
    private static final int SHA1 = 1;
    private int algorithm = SHA1;
    private byte[] digest = new byte[20];

    static CodeSignature read(DataInputStream din) throws IOException {
        CodeSignature sig = new CodeSignature();
        sig.algorithm = din.readInt();
        int length = din.readInt();
        // Reading stops before the digest when the length is not 20, so the stream is left after
        // the length field.
        if (length != sig.digest.length) {
            throw new IOException("Invalid signature length: " + length);
        }

        din.readFully(sig.digest);
        return sig;
    }

    void computeDigest(String zipPath) {
        byte[] sha1 = DataUtil.digestFile(zipPath, "", "SHA-1");
        // On failure the previous digest stays, 20 zero bytes on a new instance.
        if (sha1 != null) {
            this.algorithm = SHA1;
            this.digest = sha1;
        }
    }

    void writeTo(DataOutputStream dos) throws IOException {
        dos.writeInt(this.algorithm);
        dos.writeInt(this.digest.length);
        dos.write(this.digest);
    }
}
