/*
 * Keeps recent log records in memory as LogEntry objects: publish converts each record and appends
 * it to a concurrent deque, then trims the oldest entries so at most maxEntries remain, and
 * callers read or drain that deque directly.
 */
package components.common.log;

import java.sql.Timestamp;
import java.util.Deque;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class LogEntryHandler extends Handler {

	private Deque<LogEntry> logStack = new ConcurrentLinkedDeque<LogEntry>();
	/**
	 * Cap on retained entries; lowering it through setMaxEntries trims the deque at once.
	 */
	private int maxEntries = 500;

	public Deque<LogEntry> getLogEntries() {
		return logStack;
	}

	public synchronized int getMaxEntries() {
		return maxEntries;
	}

	public synchronized void setMaxEntries(int maxEntries) {
		this.maxEntries = maxEntries;
		checkMaxEntries();
	}

	public void clear() {
		logStack.clear();
	}

	public LogEntry poll() {
		return logStack.poll();
	}

	public LogEntry pop() throws NoSuchElementException {
		return logStack.pop();
	}

	/**
	 * Removes the surplus from the head, where the oldest entries sit because publish appends at
	 * the tail; with 503 entries and a cap of 500, toMuch is 3 and three pops run.
	 */
	private void checkMaxEntries() {
		int toMuch = getLogEntries().size() - maxEntries;
		if (toMuch > 0) {
			for (int i = 0; i < toMuch; i++) {
				logStack.pop();
			}
		}
	}

	@Override
	public void close() throws SecurityException {
	}

	@Override
	public void flush() {
	}

	@Override
	public void publish(LogRecord record) {
		LogEntry e = new LogEntry();
		e.millis = new Timestamp(record.getMillis());
		e.message = record.getMessage();
		e.level = record.getLevel().getLocalizedName();
		e.levelCode = record.getLevel().intValue();
		e.method = record.getSourceMethodName();
		e.className = record.getSourceClassName();
		logStack.add(e);
		checkMaxEntries();
	}

}
