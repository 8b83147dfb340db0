package components.common.log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An OutputStream that writes each line printed to it as a log record of the given level.
 */
public class LoggingOutputStream extends OutputStream {

	private final Logger logger;
	private final Level level;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public LoggingOutputStream(Logger logger, Level level) {
		this.logger = logger;
		this.level = level;
	}

	@Override
	public synchronized void write(int b) {
		// A line is logged when its '\n' arrives. Text without a newline waits for flush().
		if (b == '\n')
			flush();
		else
			buffer.write(b);
	}

	@Override
	public synchronized void flush() {
		// Bytes are decoded a whole line at a time in the platform charset, so multibyte
		// characters stay intact. A trailing '\r' from CRLF is dropped, and empty lines are not
		// logged.
		String line = buffer.toString();
		buffer.reset();
		if (line.endsWith("\r"))
			line = line.substring(0, line.length() - 1);
		if (!line.isEmpty())
			logger.log(level, line);
	}
}
