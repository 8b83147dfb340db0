package components.base.xml;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reading counterpart of XMLWriterFilter: drops the control bytes 0x00-0x1F except TAB, LF and
 * CR, which XML does not allow.
 */
public class XMLReaderFilter extends FilterInputStream {

	public XMLReaderFilter(InputStream in) {
		super(in);
	}

	private static boolean isAllowed(int b) {
		// b < 0 lets the -1 end-of-stream marker through, so read() stops at end of stream.
		return b < 0 || b >= 0x20 || b == 0x09 || b == 0x0A || b == 0x0D;
	}

	@Override
	public int read() throws IOException {
		int b;
		do {
			b = super.read();
		} while (!isAllowed(b));
		return b;
	}

	@Override
	public int read(byte[] buf, int off, int len) throws IOException {
		int n;
		do {
			n = super.read(buf, off, len);
			// End of stream or a zero-length request is passed on unchanged.
			if (n <= 0)
				return n;
			int w = off;
			for (int i = off; i < off + n; i++) {
				if (isAllowed(buf[i] & 0xff))
					buf[w++] = buf[i];
			}
			n = w - off;
		} while (n == 0);
		return n;
	}
}
