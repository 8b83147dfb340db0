package components.base.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts a jar in a new JVM of the running Java installation.
 */
public class JavaProcess {

	private static Process start(String jar, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		// Runs the java binary of the running installation, not whichever java is first on PATH.
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-jar");
		command.add(jar);
		command.addAll(Arrays.asList(args));
		ProcessBuilder builder = new ProcessBuilder(command);
		builder.redirectErrorStream(true);
		// Output and error are merged and discarded, so the child can never block on a full pipe,
		// and its output cannot be read.
		builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		return builder.start();
	}

	/**
	 * Starts the jar and returns at once.
	 */
	public static void execJar(String jar, String... args) throws Exception {
		start(jar, args);
	}

	/**
	 * Starts the jar and waits for its end.
	 * 
	 * @return exit code
	 */
	public static int execJarWait(String jar, String... args) throws Exception {
		// Blocks the calling thread until the child exits.
		return start(jar, args).waitFor();
	}
}
