/*
 * Turns exceptions into short text for display. getMessage describes the exception itself, or the
 * cause of a LoggedException. getNestedMessage describes the next level down, and getFullMessage
 * joins the two on separate lines after stripping known package prefixes.
 */
package components.base.exceptions;

public class ExceptionUtils {

	public static String getFullMessage(Exception e) {
		// When there is no deeper cause the second part is empty, so the result ends with a bare
		// newline.
		return getMessage(e) + "\n" +  getNestedMessage(e);
	}

	public static String getMessage(Exception e) {
		String result = "";
		Throwable ex = e;
		if (e instanceof LoggedException) {
			ex = e.getCause();
			if (ex == null) {
				ex = e;
			}
		}
		result = ex.toString();
		// These patterns are regular expressions, so each dot matches any character.
		result = result.replaceAll("components.base.exceptions.LoggedException: " , "");
		result = result.replaceAll("java.lang.Exception: " , "");
		result = result.replaceAll("components.server.backend.soap.fault." , "");
		return result;
	}
	
	public static String getNestedMessage(Exception e) {
		String result = "";
		Throwable nested = e.getCause();
		if (nested != null) {
			if (e instanceof LoggedException) {
				nested = nested.getCause();
			}
			if (nested != null) {
				// endless loop prevention
				if (nested.equals(e))
					return "";
				result = nested.toString();
			}
		}
		result = result.replaceAll("components.base.exceptions.LoggedException: " , "");
		result = result.replaceAll("java.lang.Exception: " , "");
		result = result.replaceAll("components.server.backend.soap.fault." , "");
		return result;
	}
	
	public static String getStackTrace(Exception ex) {
		return stackTraceToString(ex);
	}
	
    private static String stackTraceToString(Throwable e) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (StackTraceElement element : e.getStackTrace()) {
            sb.append(element.toString());
            // At most five frames are kept, and a newline follows every frame except the fifth: a
            // three-frame trace ends with a newline, while an eight-frame one gives five lines
            // with none after the last.
            if (++count >= 5) {
            	break;
            } else {
            	sb.append("\n");
            }
        }
        return sb.toString();
    }	
}
