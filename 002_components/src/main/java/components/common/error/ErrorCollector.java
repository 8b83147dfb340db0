/*
 * Gathers exceptions for one owner: each handleException call wraps the exception in an ErrorInfo,
 * appends it, records it as the latest error and message, and may log it through the logger given
 * at construction.
 */
package components.common.error;

import components.base.exceptions.LoggedException;
import components.common.log.ILogHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class ErrorCollector {
	
	private List<ErrorInfo> errors = new ArrayList<ErrorInfo>();
	
	public String lastMessage = "";
	public ErrorInfo lastError = null;

	public boolean hasError() {
		if (errors.size() > 0)
			return true;
		return false;
	}
	
	public void clear() {
		this.errors.clear();
	}
	
	/**
	 * Returns the live list, not a copy, so a later clear also empties what callers hold.
	 */
	public List<ErrorInfo> getErrors() {
		return this.errors;
	}
	
	public ILogHandler logger = null; 
	
	public  ErrorCollector(ILogHandler logger) {
		this.logger = logger; 
	}
	
	public void handleException(Exception e, boolean log) {
		ErrorInfo ei = new ErrorInfo(e);
		this.errors.add(ei);
		this.lastMessage = ei.getMessage();
		if (lastMessage == null)
			lastMessage = "";
		this.lastError = ei;
		
		if (log) {
			// LoggedException instances are never written to the log here.
			if (!(e instanceof LoggedException)) {
				this.logger.getLog().logp(Level.SEVERE, ei.classname, ei.methodname, ei.getMessage(), e);
			}
		}
	}
	
	public void handleException(Exception e) {
		this.handleException(e, true);
	}

}
