// Stand-in for the central sync server (SyncConfig syncServerURL:syncServerPort, syncMode 2 = HTTP,
// 3 = HTTPS) on loopback. It keeps, per AgentId, the last archive an agent posted to /sync/ and the
// database folder (db/) of the last full archive; GET /sync/syncData answers a two-way sync with
// the held archive's data written anew (new timestamp, not forced, requiring the agent version the
// agent reported, without the database and the agent's own run record), and
// GET /sync/getDBRescuePackage answers the watchdog with a zip of the held database. Other calls
// (pull mode, tickets, server-side mail) are not served (404). With a keystore argument it serves
// HTTPS (see LicenseStateServer for the key); start the agent with
// -Djavax.net.ssl.trustStore=<keystore> -Djavax.net.ssl.trustStorePassword=changeit then.
package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import components.base.cipher.AESFile;
import components.base.config.Config;
import components.base.utils.PathUtils;
import components.base.utils.StringUtils;
import components.base.utils.ZipUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import licenseserver.LicenseStateServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SyncServer {

	private final Map<String, String> archiveNames = new ConcurrentHashMap<>();
	private final Map<String, byte[]> archives = new ConcurrentHashMap<>();
	private final Map<String, byte[]> databases = new ConcurrentHashMap<>();
	private HttpServer server;

	/**
	 * @param args [port (8088)] [keystore file: serve HTTPS with its key]
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
		SyncServer sync = new SyncServer();
		sync.start(port, args.length > 1 ? args[1] : null);
		System.out.println("Sync server stand-in on " + (args.length > 1 ? "https" : "http") + "://localhost:" + port + "/sync/");
	}

	public int start(int port, String keystore) throws Exception {
		InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
		if (keystore == null) {
			server = HttpServer.create(address, 0);
		} else {
			HttpsServer https = HttpsServer.create(address, 0);
			https.setHttpsConfigurator(new HttpsConfigurator(LicenseStateServer.sslContext(keystore)));
			server = https;
		}
		server.createContext("/sync/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				exchange.getResponseHeaders().set("ServerErrorMessage", String.valueOf(e.getMessage()));
				exchange.sendResponseHeaders(500, -1);
			}
			exchange.close();
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws Exception {
		String agentId = exchange.getRequestHeaders().getFirst("AgentId");
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		System.out.println(exchange.getRequestMethod() + " " + path + " AgentId: " + agentId + " (" + body.length + " bytes)");
		if (agentId == null) {
			exchange.sendResponseHeaders(406, -1);
		} else if ("POST".equals(exchange.getRequestMethod()) && path.equals("/sync/")) {
			receive(agentId, exchange.getRequestHeaders().getFirst("ArchiveName"), body);
			exchange.sendResponseHeaders(200, -1);
		} else if ("GET".equals(exchange.getRequestMethod()) && path.equals("/sync/syncData") && archives.containsKey(agentId)) {
			downSync(exchange, agentId);
		} else if ("GET".equals(exchange.getRequestMethod()) && path.equals("/sync/getDBRescuePackage") && databases.containsKey(agentId)) {
			answer(exchange, "dbRescue_" + agentId + ".zip", databases.get(agentId));
		} else if ("POST".equals(exchange.getRequestMethod()) && (path.equals("/sync/syncData") || path.equals("/sync/syncException"))) {
			// the agent's error reports (HTTP mode posts them to /sync/syncData, HTTPS mode to /sync/syncException)
			System.out.println(new String(body));
			exchange.sendResponseHeaders(200, -1);
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
	}

	private static void answer(HttpExchange exchange, String archiveName, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("ArchiveName", archiveName);
		exchange.sendResponseHeaders(200, data.length);
		exchange.getResponseBody().write(data);
	}

	/** Keeps the archive and, when it carries one, its database folder as a zip of its own. */
	private void receive(String agentId, String archiveName, byte[] archive) throws IOException {
		archiveNames.put(agentId, new File(archiveName).getName());
		archives.put(agentId, archive);
		ByteArrayOutputStream db = new ByteArrayOutputStream();
		boolean hasDb = false;
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(archive)); ZipOutputStream out = new ZipOutputStream(db)) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				String name = entry.getName().replace('\\', '/');
				if (name.startsWith("db/") && !entry.isDirectory()) {
					out.putNextEntry(new ZipEntry(name.substring(3)));
					in.transferTo(out);
					out.closeEntry();
					hasDb = true;
				}
			}
		}
		if (hasDb) {
			databases.put(agentId, db.toByteArray());
		}
	}

	/** Answers with the held archive's data as the server sends it down. */
	private void downSync(HttpExchange exchange, String agentId) throws Exception {
		Map.Entry<String, byte[]> archive = downSyncArchive(archiveNames.get(agentId), archives.get(agentId));
		answer(exchange, archive.getKey(), archive.getValue());
	}

	/**
	 * The archive's data as the server sends it down: a new, not forced sync without the database
	 * and the agent's run record; its name and content.
	 */
	static Map.Entry<String, byte[]> downSyncArchive(String name, byte[] received) throws Exception {
		Path dir = Files.createTempDirectory("syncserver");
		try {
			Path data = dir.resolve("data");
			ZipUtils.unzipArchive(new ByteArrayInputStream(received), data.toString());
			boolean crypted = name.contains("agentdata_2_");
			Path xml = data.resolve(PathUtils.getFileWithoutExtension(name) + ".xml");
			Document doc;
			try (InputStream in = crypted ? AESFile.decryptInputStream(Files.newInputStream(xml), Config.getKey()) : Files.newInputStream(xml)) {
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			}
			Files.delete(xml);
			PathUtils.delete(data.resolve("db").toString(), true);
			Timestamp now = new Timestamp(System.currentTimeMillis());
			Element root = doc.getDocumentElement();
			setChild(root, "syncTimestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(now));
			setChild(root, "syncRequiredVersion", root.getElementsByTagName("agentVersion").item(0).getTextContent());
			setChild(root, "forced", "false");
			// the agent's own run record (last syncs, failures) is not the server's to send
			for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
				if ("tasksRunned".equals(child.getNodeName())) {
					root.removeChild(child);
					break;
				}
			}
			String prefix = crypted ? "agentdata_2_" : "agentdata_";
			try (OutputStream file = Files.newOutputStream(data.resolve(prefix + StringUtils.FormatDateTimeLong(now) + ".xml"));
					OutputStream out = crypted ? AESFile.encryptOutputStream(file, Config.getKey()) : file) {
				TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
			}
			String archive = prefix + StringUtils.FormatDateTimeLong(now) + ".scd";
			ZipUtils.zipDir(dir.resolve(archive).toString(), data.toString());
			return new AbstractMap.SimpleEntry<>(archive, Files.readAllBytes(dir.resolve(archive)));
		} finally {
			PathUtils.delete(dir.toString(), true);
		}
	}

	private static void setChild(Element root, String name, String value) {
		for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (name.equals(child.getNodeName())) {
				child.setTextContent(value);
				return;
			}
		}
		root.appendChild(root.getOwnerDocument().createElement(name)).setTextContent(value);
	}
}
