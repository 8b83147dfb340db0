/*
 * Copies a file into consecutive numbered files of at most chunkSize bytes and returns their
 * names; needsSplitting tells beforehand whether the file is larger than one piece.
 */
package components.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits a file into numbered pieces of at most chunkSize bytes (name.001, name.002, ...).
 */
public class FileSplitter {

	public static boolean needsSplitting(String fileName, int chunkSize) {
		// A chunkSize of zero or less, or a missing file whose length reads 0, means no splitting.
		return chunkSize > 0 && new File(fileName).length() > chunkSize;
	}

	public static List<String> splitFile(String fileName, int chunkSize) throws Exception {
		List<String> result = new ArrayList<String>();
		byte[] buffer = new byte[64 * 1024];
		try (InputStream in = new FileInputStream(fileName)) {
			int read = 0;
			int part = 0;
			// read stays 0 or more until the input hits end of file, so each round opens a new
			// piece.
			while (read >= 0) {
				String partName = String.format("%s.%03d", fileName, ++part);
				long written = 0;
				try (OutputStream out = new FileOutputStream(partName)) {
					// Reads at most what is left in this piece; e.g. a 150 KB file with 100 KB
					// pieces gives .001 with 100 KB and .002 with 50 KB, then read is -1 and the
					// loop ends.
					while (written < chunkSize && (read = in.read(buffer, 0, (int) Math.min(buffer.length, chunkSize - written))) >= 0) {
						out.write(buffer, 0, read);
						written += read;
					}
				}
				// When the size is an exact multiple of chunkSize, the last piece opened gets no
				// bytes and is deleted rather than listed.
				if (written > 0)
					result.add(partName);
				else
					new File(partName).delete();
			}
		}
		return result;
	}
}
