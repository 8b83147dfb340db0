/*
 * Sends a MibWalkNotification with one file attachment through HTTPConnection.sendMail to an
 * in-process HttpServer on loopback. The handler records the AgentId and ArchiveName headers and
 * unpacks the zipped request body entry by entry into a map. After the server stops, the
 * assertions check that the archive is named after the notification id and holds notification.xml
 * plus the attachment under its file name.
 */
package components.agent.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import components.agent.notifications.MibWalkNotification;
import components.base.utils.RuntimeUtils;

class HTTPConnectionTest {

	@TempDir
	Path dir;

	@Test
	void sendMailPostsNotificationAndAttachmentAsZip() throws Exception {
		// The attachment is a real file whose path is set on the notification and whose content is
		// compared after the upload.
		Path walk = dir.resolve("walk.scsf");
		Files.write(walk, "1.3.6.1 = 42".getBytes());
		MibWalkNotification n = new MibWalkNotification("agent1");
		n.notificationId = "n1";
		n.subject = "Walk of printer";
		n.recipients = "admin@localhost";
		n.attachment1 = walk.toString();

		Map<String, String> received = new HashMap<String, String>();
		// Port 0 lets the system choose a free loopback port, which is read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/sync/pushNotification/", exchange -> {
			received.put("agent", exchange.getRequestHeaders().getFirst("AgentId"));
			received.put("archive", exchange.getRequestHeaders().getFirst("ArchiveName"));
			// The whole body is read first and then unzipped, storing each entry's content under
			// its entry name.
			ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
				received.put(e.getName(), new String(zip.readAllBytes()));
			// A length of -1 sends status 200 with no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			RuntimeUtils.getInstance().addJavaPackage();
			HTTPConnection http = new HTTPConnection();
			http.sendMail("http://127.0.0.1:" + server.getAddress().getPort() + "/sync/pushNotification/", n, "agent1", "user", "pw", 0);
			assertEquals(200, http.getResponse());
			http.close();
		} finally {
			server.stop(0);
		}
		assertEquals("agent1", received.get("agent"));
		// Notification id "n1" gives the archive name "n1.zip".
		assertEquals("n1.zip", received.get("archive"));
		assertTrue(received.get("notification.xml").contains("<subject>Walk of printer</subject>"));
		// The attachment arrives unchanged under its file name.
		assertEquals("1.3.6.1 = 42", received.get("walk.scsf"));
	}
}
