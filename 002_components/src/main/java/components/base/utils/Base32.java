/*
 * Encodes bytes to Base32 text and back with a 32-character table and a padding character given at
 * construction.
 */
package components.base.utils;

import java.io.ByteArrayOutputStream;

/**
 * Base32 (RFC 4648) with a replaceable alphabet and padding character.
 */
public class Base32 {

	private final String table;
	private final char padding;

	public Base32() {
		this("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567", '=');
	}

	public Base32(String table, char padding) {
		this.table = table;
		this.padding = padding;
	}

	public String Encode(byte[] input) {
		StringBuilder sb = new StringBuilder();
		int buffer = 0;
		int bits = 0;
		for (byte b : input) {
			// Bits collect at the low end of buffer; older high bits shift out of the int but are
			// never read, since at most 12 low bits are pending.
			buffer = (buffer << 8) | (b & 0xff);
			bits += 8;
			while (bits >= 5) {
				// Takes the 5 oldest pending bits as a table index.
				sb.append(table.charAt((buffer >> (bits - 5)) & 0x1f));
				bits -= 5;
			}
		}
		// Leftover bits are filled with zeros on the right; e.g. one byte 0xFF gives indexes 31
		// and 28, then six padding characters to reach a length of 8.
		if (bits > 0)
			sb.append(table.charAt((buffer << (5 - bits)) & 0x1f));
		while (sb.length() % 8 != 0)
			sb.append(padding);
		return sb.toString();
	}

	public byte[] Decode(String data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int buffer = 0;
		int bits = 0;
		for (char c : data.toCharArray()) {
			// Everything after the first padding character is ignored.
			if (c == padding)
				break;
			int v = table.indexOf(c);
			if (v < 0)
				throw new IllegalArgumentException("Invalid Base32 character: " + c);
			buffer = (buffer << 5) | v;
			bits += 5;
			// A final group of under 8 bits is dropped; e.g. 2 characters give 10 bits, one byte
			// out and 2 fill bits discarded.
			if (bits >= 8) {
				out.write((buffer >> (bits - 8)) & 0xff);
				bits -= 8;
			}
		}
		return out.toByteArray();
	}
}
