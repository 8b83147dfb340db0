package jp.co.tellatro.packagingTool.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DataUtil {
  public static byte[] digestFile(String path, String suffix, String algorithm) {
    byte[] digest;
    try {
      FileInputStream in = new FileInputStream(path);
      digest = digestStream(in, suffix, algorithm);
    } catch (Exception e) {
      digest = null;
    }

    return digest;
  }

  // Digests the stream content followed by the bytes of suffix; closes the stream.
  public static byte[] digestStream(InputStream in, String suffix, String algorithm) {
    byte[] digest = null;

    try {
      MessageDigest md = MessageDigest.getInstance(algorithm);
      byte[] buffer = new byte[256];

      int read;
      while((read = in.read(buffer)) > -1) {
        md.update(buffer, 0, read);
      }

      if (suffix != null) {
        md.update(suffix.getBytes());
      }

      digest = md.digest();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        in.close();
      } catch (Exception e) {
      }

    }

    return digest;
  }

  public static String readFixedString(int length, DataInputStream in) throws IOException {
    byte[] bytes = new byte[length];

    for(int i = 0; i < length; ++i) {
      bytes[i] = in.readByte();
    }

    return (new String(bytes)).replace('\u0000', ' ').trim();
  }

  public static String readNullTerminatedString(int length, DataInputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    int i;
    for(i = 1; i <= length; ++i) {
      int value;
      if ((value = in.readByte()) == 0) {
        in.skip((long)(length - i));
        break;
      }

      out.write(value);
    }

    return new String(out.toByteArray(), "utf-8");
  }

  public static byte[] toFixedBytes(String text, int length) {
    StringBuffer buffer;
    (buffer = new StringBuffer(text)).setLength(length);
    return buffer.toString().getBytes();
  }

  public static byte[] toFixedBytesUtf8(String text, int length) throws UnsupportedEncodingException {
    StringBuffer buffer = text != null ? new StringBuffer(text) : new StringBuffer();
    byte[] src = buffer.toString().getBytes("UTF8");
    int n = Math.min(src.length, length);
    while (n < src.length && n > 0 && (src[n] & 0xC0) == 0x80) {
      n--;
    }
    byte[] bytes = new byte[length];
    System.arraycopy(src, 0, bytes, 0, n);
    return bytes;
  }

  public static String trimToEmpty(String text) {
    return text == null ? "" : text.trim();
  }
}
