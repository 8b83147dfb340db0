package jp.co.tellatro.packagingTool;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Header record that starts with total length, type, flags and header length and ends with the
 * code signature of the payload; subclasses write their fields in between.
 */
public abstract class SignedHeader {
    int totalLength;
    short type;
    short flags;
    int headerLength;
    CodeSignature signature = new CodeSignature();

    /**
     * Length of the common part: the four leading fields and the signature.
     */
    int getHeaderLength() {
        // writeFields writes 4 + 2 + 2 + 4 = 12 bytes; with the 28-byte signature that makes 40.
        return 12 + CodeSignature.LENGTH;
    }

    /**
     * Writes only the leading 12 bytes; the signature is not written here.
     */
    protected void writeFields(DataOutputStream dos) throws IOException {
        dos.writeInt(this.totalLength);
        dos.writeShort(this.type);
        dos.writeShort(this.flags);
        dos.writeInt(this.headerLength);
    }

    public void setTotalLength(int totalLength) {
        this.totalLength = totalLength;
    }

    public void setType(short type) {
        this.type = type;
    }

    public void setFlags(short flags) {
        this.flags = flags;
    }

    public void setHeaderLength(int headerLength) {
        this.headerLength = headerLength;
    }
}
