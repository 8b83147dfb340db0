package jp.co.tellatro.hypas.core.util.logdebug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import device.Mfp;

/** The log/debug session against the device stand-in, which binds the fixed port 8081 on 127.0.0.1. */
class RemoteDebugTest
{
	@TempDir
	static Path dir;

	private static Mfp mfp;

	@BeforeAll
	static void start() throws Exception
	{
		mfp = new Mfp("ABC0123456", "admin", "password");
		mfp.start(dir.resolve("mfp.jks").toString());
	}

	@AfterAll
	static void stop() throws Exception
	{
		// RemoteDebug is a singleton, so its session is ended before the device goes away.
		RemoteDebug.getInstance().logout();
		mfp.stop();
	}

	@Test
	void startModeAndLogsOfASession() throws Exception
	{
		IRemoteDebugger debugger = RemoteDebug.getInstance();
		// A wrong password throws with the device's message and still leaves the singleton able to
		// log in below.
		assertEquals("MFP Authentication: Invalid Password",
				assertThrows(LoginFailureException.class, () -> debugger.login("127.0.0.1", "admin", "nope")).getMessage());
		debugger.login("127.0.0.1", "admin", "password");
		debugger.setStartMode(1);
		assertEquals(1, debugger.getStartMode());

		Path log = dir.resolve("whole.log");
		assertTrue(debugger.downloadLogFile(log.toString()));
		// Start mode 1 appears as "start mode debug" in the downloaded log.
		assertTrue(Files.readString(log).contains("start mode debug"));

		BufferedReader live = new BufferedReader(new InputStreamReader(debugger.getLogReference(0)));
		// The live stream for 0 begins with the startup line carrying the serial number given at
		// 163.
		assertTrue(live.readLine().endsWith("INFO XXXX1 started, serial number ABC0123456"));
	}
}
