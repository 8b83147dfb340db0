package jp.co.tellatro.hypas.core.util.logdebug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Key;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import device.Mfp;
import jp.co.tellatro.hypas.core.util.logdebug.crypto.DesCipher;

/** The log/debug session against the device stand-in, which binds the fixed port 8081 on 127.0.0.1. */
class RemoteDebugTest
{
	@TempDir
	static Path dir;

	private static Mfp mfp;

	@BeforeAll
	static void start() throws Exception
	{
		// The serial number given here is the one the live log line reports in the first test.
		mfp = new Mfp("ABC0123456", "admin", "password");
		mfp.start(dir.resolve("mfp.jks").toString());
	}

	@AfterAll
	static void stop() throws Exception
	{
		// Logs the shared singleton out before its server goes away.
		RemoteDebug.getInstance().logout();
		mfp.stop();
	}

	@Test
	void startModeAndLogsOfASession() throws Exception
	{
		IRemoteDebugger debugger = RemoteDebug.getInstance();
		assertEquals("MFP Authentication: Invalid Password",
				assertThrows(LoginFailureException.class, () -> debugger.login("127.0.0.1", "admin", "nope")).getMessage());
		debugger.login("127.0.0.1", "admin", "password");
		debugger.setStartMode(1);
		assertEquals(1, debugger.getStartMode());

		Path log = dir.resolve("whole.log");
		assertTrue(debugger.downloadLogFile(log.toString()));
		assertTrue(Files.readString(log).contains("start mode debug"));

		BufferedReader live = new BufferedReader(new InputStreamReader(debugger.getLogReference(0)));
		assertTrue(live.readLine().endsWith("INFO XXXX1 started, serial number ABC0123456"));
	}

	@Test
	@Timeout(10)
	void logLineSentTogetherWithTheGetLogResponse() throws Exception
	{
		mfp.stop();
		try (ServerSocket server = bindDebugPort())
		{
			new Thread(() -> answerWithLogLine(server)).start();
			IRemoteDebugger debugger = RemoteDebug.getInstance();
			debugger.login("127.0.0.1", "admin", "password");
			BufferedReader live = new BufferedReader(new InputStreamReader(debugger.getLogReference(0)));
			assertTrue(live.readLine().endsWith("INFO XXXX1 sent with the response"));
		}
		finally
		{
			mfp.start(dir.resolve("mfp.jks").toString());
		}
	}

	/** The stand-in's port is free once its accepting thread has left accept, a few milliseconds after stop. */
	private static ServerSocket bindDebugPort() throws Exception
	{
		// Retries every 10 ms until the port is free. The @Timeout on the calling test bounds this
		// loop.
		while (true)
		{
			try
			{
				return new ServerSocket(8081, 0, InetAddress.getByName("127.0.0.1"));
			}
			catch (BindException e)
			{
				Thread.sleep(10);
			}
		}
	}

	/** Answers HELLO, login and log reference, then writes the get-log response and a log line in one write. */
	private static void answerWithLogLine(ServerSocket server)
	{
		DesCipher cipher = new DesCipher();
		try (Socket socket = server.accept())
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			PrintWriter out = new PrintWriter(socket.getOutputStream());
			// The client's first line, HELLO, is read and not checked.
			in.readLine();
			// Replies with 8 zero bytes encrypted under the default key. The session key for the
			// later replies is derived from those same bytes.
			out.println(cipher.encrypt(new byte[8], cipher.defaultKey()));
			out.flush();
			Key key = cipher.deriveKey(new byte[8]);
			// login, log reference and get log: status 0 and a zero session
			for (int command = 0; command < 3; command++)
			{
				in.readLine();
				out.println(cipher.encrypt(new byte[34], key));
				// The third reply, to get log, is left unflushed so that it leaves in the same
				// write as the log line below.
				if (command < 2)
				{
					out.flush();
				}
			}
			byte[] text = "sent with the response".getBytes();
			// The payload is a long of 0, two bytes of 1 and then the text, which makes 10 + 22 =
			// 32 bytes.
			out.println(cipher.encrypt(ByteBuffer.allocate(10 + text.length).putLong(0).put((byte) 1).put((byte) 1).put(text).array(), key));
			out.flush();
		}
		catch (Exception e)
		{
			// the client went away
		}
	}
}
