/*
 * Static, process-wide counterpart of ErrorCollector: handleException wraps an exception in an
 * ErrorInfo, stores it only while collectErrors is true, always updates lastMessage, and logs it
 * at SEVERE. The overloads without a Logger argument need the static logger to be set first. All
 * state is static and shared by every caller.
 */
package components.common.error;

import components.base.exceptions.LoggedException;
import components.common.log.ILogHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ErrorHandler {
	
	public static boolean collectErrors = false;
	
	protected static List<ErrorInfo> errors = new ArrayList<ErrorInfo>();
	
	public static String lastMessage = "";
	protected static Exception lastException = null;
	
	public static boolean hasError() {
		if (ErrorHandler.errors.size() > 0)
			return true;
		return false;
	}
	
	public static void clear() {
		ErrorHandler.errors.clear();
	}
	
	public static List<ErrorInfo> getErrors() {
		return ErrorHandler.errors;
	}

	public static ILogHandler logger; 

	public  ErrorHandler() {
		
	}
	
	public static void handleException(Logger log, Exception e, boolean doLog) {
		ErrorInfo ei = new ErrorInfo(e);
		if (ErrorHandler.collectErrors)
			ErrorHandler.errors.add(ei);
		ErrorHandler.lastMessage = ei.getMessage();
		if (doLog) {
			// The same exception passed twice in a row is logged only once; this check runs after
			// the error is stored and lastMessage is set.
			if (ErrorHandler.lastException != null && ErrorHandler.lastException.equals(e))
				return;
			ErrorHandler.lastException = e;
			String message = ei.getMessage();
			// A null message falls back to the nested one so the log line still has text.
			if (message == null)
				message = ei.getNestedMessage();
			if (!(e instanceof LoggedException)) {
				log.logp(Level.SEVERE, ei.classname, ei.methodname, message, e);
			}
		}
	}
	
	public static void handleException(Exception e) {
		ErrorHandler.handleException(ErrorHandler.logger.getLog(), e, true);
	}

	public static void handleException(Logger log, Exception e) {
		ErrorHandler.handleException(log, e, true);
	}

	public static void handleException(Exception e, boolean doLog) {
		ErrorHandler.handleException(ErrorHandler.logger.getLog(), e, doLog);
	}

	public static void logException(Logger log, Exception e) {
		ErrorInfo ei = new ErrorInfo(e);
		log.logp(Level.SEVERE, ei.classname, ei.methodname, ei.getMessage(), e);
	}

}
