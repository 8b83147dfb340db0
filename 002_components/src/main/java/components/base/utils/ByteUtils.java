/*
 * Converts values to big-endian byte arrays and back, and packs a date into 2 bytes through the
 * char helpers.
 */
package components.base.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Big-endian byte forms of char, long and packed dates (license keys).
 */
public class ByteUtils {

	public static byte[] charToBytes(char value) {
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	public static char bytesToChar(byte[] bytes, int offset) {
		return (char) (((bytes[offset] & 0xff) << 8) | (bytes[offset + 1] & 0xff));
	}

	public static byte[] longToBytes(long value) {
		byte[] result = new byte[8];
		// Filled from the last index, so the low byte ends last and the most significant byte
		// comes first.
		for (int i = 7; i >= 0; i--) {
			result[i] = (byte) value;
			value >>= 8;
		}
		return result;
	}

	public static long bytesToLong(byte[] bytes, int offset) {
		long value = 0;
		for (int i = 0; i < 8; i++)
			value = (value << 8) | (bytes[offset + i] & 0xff);
		return value;
	}

	/**
	 * Packed date in 2 bytes: 7 bits year since 2000, 4 bits month, 5 bits day.
	 */
	public static byte[] pdateToBytes(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Month 1 to 12 and day 1 to 31 fit 4 and 5 bits (12 << 5 plus 31 is 415, below 512), so
		// they never reach the year bits; the year offset is masked to 7 bits, so only offsets 0
		// to 127 round-trip.
		int packed = ((cal.get(Calendar.YEAR) - 2000) & 0x7f) << 9 | (cal.get(Calendar.MONTH) + 1) << 5 | cal.get(Calendar.DAY_OF_MONTH);
		return charToBytes((char) packed);
	}

	public static Date bytesToPDate(byte[] bytes, int offset) {
		// The char is unsigned, so packed is 0 to 65535 and packed >> 9 is the 7-bit year offset
		// without sign extension.
		int packed = bytesToChar(bytes, offset);
		Calendar cal = Calendar.getInstance();
		// Clearing first zeroes the time fields; both directions use the default time zone.
		cal.clear();
		// The month is decremented because Calendar months start at 0.
		cal.set(2000 + (packed >> 9), ((packed >> 5) & 0x0f) - 1, packed & 0x1f);
		return cal.getTime();
	}
}
