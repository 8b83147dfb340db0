package jp.co.tellatro.hypas.core.comm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class ApplicationManagementTest
{
	@TempDir
	Path dir;

	private HttpServer server;
	private byte[] received;
	private int ippStatus;

	private ApplicationManagement start() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/printers/lp1", exchange -> {
			received = exchange.getRequestBody().readAllBytes();
			byte[] reply = { 1, 1, (byte) (ippStatus >> 8), (byte) ippStatus, 0, 0, 0, 1, 3 };
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		ApplicationManagement am = new ApplicationManagement();
		am.setUrlStr("http://127.0.0.1:" + server.getAddress().getPort() + "/printers/lp1");
		return am;
	}

	@AfterEach
	void stop()
	{
		server.stop(0);
	}

	@Test
	void installPostsPackageAsPrintJob() throws Exception
	{
		ApplicationManagement am = start();
		Path pkg = Files.write(dir.resolve("app.pkg"), new byte[] { 9, 8, 7 });
		am.postData(am.getInstPackByteArrayWithPrsc(pkg.toString()));

		assertEquals(0x0002, ((received[2] & 0xff) << 8) | (received[3] & 0xff));
		String text = new String(received, StandardCharsets.ISO_8859_1);
		assertTrue(text.contains("printer-uri"));
		assertTrue(text.endsWith("@APP INSTALL 3\r\n\t\b\u0007"));
		assertArrayEquals(new byte[] { 9, 8, 7 }, Arrays.copyOfRange(received, received.length - 3, received.length));
	}

	@Test
	void refusedRequestFails() throws Exception
	{
		ApplicationManagement am = start();
		ippStatus = 0x0400;
		assertThrows(IOException.class, () -> am.postData(am.createPrsc4Uninstall("XXXXX1")));
		assertTrue(new String(received, StandardCharsets.ISO_8859_1).endsWith("@APP UNINSTALL XXXXX1\r\n"));
	}
}
