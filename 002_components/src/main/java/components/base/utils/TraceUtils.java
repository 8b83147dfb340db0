package components.base.utils;

/**
 * Names of the running methods, for lock and trace messages.
 */
public class TraceUtils {

	/**
	 * @param depth 0 = the method calling this, 1 = its caller, ...
	 * @return class and method name, e.g. "components.x.Y.run"
	 */
	public static String getMethodName(int depth) {
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		// Skips two frames, Thread.getStackTrace and this method, so depth 0 is the caller. A
		// depth past the stack gives "".
		int i = depth + 2;
		if (i >= trace.length)
			return "";
		return trace[i].getClassName() + "." + trace[i].getMethodName();
	}

	/**
	 * The stack of the calling thread from the caller of this method on, one frame per line.
	 */
	public static String getStackTrace() {
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		StringBuilder sb = new StringBuilder();
		// Starts at 2 to leave out Thread.getStackTrace and this method.
		for (int i = 2; i < trace.length; i++)
			sb.append("\n\tat ").append(trace[i]);
		return sb.toString();
	}
}
