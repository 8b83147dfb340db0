/*
 * Runs one agent process for the whole class and drives it over HTTP in a fixed order, because
 * later tests rely on state that earlier ones leave behind. Before launch, setup copies the alert
 * sets, lib folder and updater jar into the agent's folder. It also puts a shell script named
 * service first on PATH, which logs every call and starts a new agent on "start". The restart and
 * update tests count those logged calls cumulatively, and later tests log in again against the
 * agent the script started.
 */
package components.agent.backend.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agent.service.AgentProcess;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import components.base.utils.FileUtils;
import components.base.utils.PathUtils;
import components.base.utils.ZipUtils;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The agent's system jobs on a copy of the shipped working folder: the default alert set, config
 * GET output sent back by PUT, the branding upload, HTTPS sync with the shipped root CA store, and
 * restart and update through the updater jar with a "service" command of the test's own on PATH,
 * and HTTPS with a generated certificate.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SystemJSONTest {

	/**
	 * The java binary of the JVM running the tests, which the service script uses to start the
	 * next agent.
	 */
	private static final String JAVA = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
	private static final String STORE_PASSWORD = "test-store-password";
	/**
	 * Read by the agent as its keystore password, so the generated certs/agent.jks must open with
	 * STORE_PASSWORD in the last test.
	 */
	private static final String STORE_PASSWORD_OPTION = "-Dsimpleclicks.keystorePassword=" + STORE_PASSWORD;
	/**
	 * JVM options of the agent that the service script starts, added to the classpath of the
	 * running tests.
	 */
	private static final String[] JAVA_OPTS = { "--add-exports", "java.base/sun.security.x509=ALL-UNNAMED",
			"--add-exports", "java.security.jgss/sun.security.krb5.internal.crypto=ALL-UNNAMED", STORE_PASSWORD_OPTION };

	private static AgentProcess agent;
	private static Path bin;

	@BeforeAll
	static void startAgent() throws Exception {
		agent = new AgentProcess(STORE_PASSWORD_OPTION);
		bin = Files.createTempDirectory("bin");
		// the rest of the shipped working folder
		for (String name : new String[] { "alertsets", "lib" }) {
			FileUtils.copy(Paths.get("001_components/src/main/resources", name).toFile(), agent.dir.resolve(name).toFile(), false);
		}
		try (Stream<Path> jars = Files.list(Paths.get("target"))) {
			// The first file in target ending in -updater.jar becomes updater.jar in the agent's
			// folder; if there is none, get throws and setup fails.
			Files.copy(jars.filter(p -> p.toString().endsWith("-updater.jar")).findFirst().get(), agent.dir.resolve("updater.jar"));
		}
		// the system's service command, as the updater calls it: logs the call, "start" starts the agent here
		Path service = bin.resolve("service");
		// The script appends "service" and its arguments to calls.log. Only when the second
		// argument is start, it launches agent.service.Main in the background in the agent's
		// folder, with output appended to console.txt, and writes that process id to agent.pid.
		Files.writeString(service, "#!/bin/sh\necho \"service $*\" >> '" + bin + "/calls.log'\nif [ \"$2\" = start ]; then\n (cd '" + agent.dir + "' && exec '" + JAVA + "' "
				+ String.join(" ", JAVA_OPTS) + " -cp '" + System.getProperty("java.class.path") + "' agent.service.Main >> console.txt 2>&1 < /dev/null) &\n echo $! > '" + bin
				+ "/agent.pid'\nfi\n");
		service.toFile().setExecutable(true);
		// Putting bin first on PATH makes the updater find this script before any system service
		// command.
		agent.environment.put("PATH", bin + ":" + System.getenv("PATH"));
		agent.launch();
	}

	@AfterAll
	static void stopAgent() throws Exception {
		// agent.pid exists only if the script started an agent, and that process is killed by its
		// id.
		if (Files.exists(bin.resolve("agent.pid"))) {
			ProcessHandle.of(Long.parseLong(Files.readString(bin.resolve("agent.pid")).trim())).ifPresent(p -> p.destroyForcibly());
		}
		// Waits one second after the kill before AgentProcess is closed and bin is deleted.
		Thread.sleep(1000);
		agent.close();
		PathUtils.delete(bin.toString(), true);
	}

	private static void waitForHealth() throws Exception {
		waitForHealth(HttpClient.newHttpClient(), request("/json/system/health").build());
	}

	private static void waitForHealth(HttpClient client, HttpRequest request) throws Exception {
		// Polls every 500 ms for up to 120 seconds; refused connections and other statuses just
		// cause another try.
		long end = System.currentTimeMillis() + 120000;
		while (System.currentTimeMillis() < end) {
			try {
				HttpResponse<String> health = client.send(request, HttpResponse.BodyHandlers.ofString());
				if (health.statusCode() == 200) {
					return;
				}
			} catch (Exception e) {
				// not listening yet
			}
			Thread.sleep(500);
		}
		// On timeout, the failure message carries console.txt, where the script-started agent
		// writes its output.
		throw new AssertionError("agent did not start: " + Files.readString(agent.dir.resolve("console.txt")));
	}

	private static HttpRequest.Builder request(String path) {
		return HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + agent.port + path));
	}

	/** Posts a file as the form field "fileUpload", as the upload forms do. */
	private static JsonNode upload(String path, Path file) throws Exception {
		// The nanoTime suffix makes the boundary unlikely to appear inside the zip bytes.
		String boundary = "sc" + System.nanoTime();
		HttpRequest.BodyPublisher body = HttpRequest.BodyPublishers.concat(
				HttpRequest.BodyPublishers.ofString("--" + boundary + "\r\nContent-Disposition: form-data; name=\"fileUpload\"; filename=\"" + file.getFileName()
						+ "\"\r\nContent-Type: application/zip\r\n\r\n"),
				HttpRequest.BodyPublishers.ofFile(file), HttpRequest.BodyPublishers.ofString("\r\n--" + boundary + "--\r\n"));
		// Sent through the logged-in admin client, and the response body is parsed as JSON.
		return new ObjectMapper().readTree(agent.admin.send(request(path).header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(body).build(),
				HttpResponse.BodyHandlers.ofString()).body());
	}

	/** A folder holding the given text files (path, content, path, content ...). */
	private static Path folder(String name, String... files) throws Exception {
		// createDirectory fails if the folder exists, so each name can be used only once per run.
		Path folder = Files.createDirectory(bin.resolve(name));
		// Arguments come in pairs; for example ("lib/brand.nfo", "brand=x") writes that text to
		// lib/brand.nfo, creating lib first. An odd count throws at the last path.
		for (int i = 0; i < files.length; i += 2) {
			Files.createDirectories(folder.resolve(files[i]).getParent());
			Files.writeString(folder.resolve(files[i]), files[i + 1]);
		}
		return folder;
	}

	private static Path zip(Path folder) throws Exception {
		Path archive = bin.resolve(folder.getFileName() + ".zip");
		ZipUtils.zipDir(archive.toString(), folder.toString());
		return archive;
	}

	private static void waitForCalls(int count) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		// Waits up to 60 seconds for calls.log to reach count lines, then asserts the count is
		// exact, so a surplus call also fails.
		while (System.currentTimeMillis() < end && (!Files.exists(bin.resolve("calls.log")) || Files.readAllLines(bin.resolve("calls.log")).size() < count)) {
			Thread.sleep(500);
		}
		assertEquals(count, Files.readAllLines(bin.resolve("calls.log")).size());
	}

	@Test
	@Order(0)
	void downloadsAreServedFromTheirOwnFolderOnly() throws Exception {
		// Exports the IP range list and reads back the name of the file the agent wrote.
		String exported = agent.call("GET", "/json/system/exportIpRangeList", null).get("fileName").asText();
		assertEquals(200, agent.get("/json/system/getFile?fileName=" + URLEncoder.encode(exported, StandardCharsets.UTF_8)).statusCode());
		// The exported file is gone after its download.
		assertFalse(Files.exists(Paths.get(exported)));
		Path walk = Files.writeString(agent.dir.resolve("mibwalks/printer.scsf"), "<walk/>");
		assertEquals("<walk/>", agent.get("/json/definitions/getWalk?walkFile=" + URLEncoder.encode(walk.toString(), StandardCharsets.UTF_8)).body());
		// a file of the working folder outside those folders is neither sent nor deleted
		Path notes = Files.writeString(agent.dir.resolve("notes.txt"), "notes");
		// Both download services are checked: each must report success false and leave notes.txt
		// with its text.
		for (String download : new String[] { "/json/system/getFile?fileName=", "/json/definitions/getWalk?walkFile=" }) {
			JsonNode answer = new ObjectMapper().readTree(agent.get(download + URLEncoder.encode(notes.toString(), StandardCharsets.UTF_8)).body());
			assertFalse(answer.get("success").asBoolean(), answer.toString());
			assertEquals("notes", Files.readString(notes));
		}
	}

	@Test
	@Order(1)
	void defaultAlertSetIsLoadedAndListedWithoutSetId() throws Exception {
		// The log is read as ISO-8859-1, and the default alert set must have been found at
		// startup.
		assertFalse(Files.readString(agent.dir.resolve("log/simpleclicks.0"), StandardCharsets.ISO_8859_1).contains("No AlertSet found"));
		JsonNode entries = agent.call("GET", "/json/system/alertSetEntries", null);
		assertTrue(entries.get("success").asBoolean(), entries.toString());
		// Without a setId the default set is listed, with the alert codes in this exact order.
		assertEquals(List.of(0, 1, 30, 504), entries.get("data").findValues("alertCode").stream().map(JsonNode::asInt).toList());
	}

	@Test
	@Order(2)
	void getOutputIsTakenBackByPut() throws Exception {
		JsonNode entries = agent.call("GET", "/json/system/alertSetEntries?setId=0", null);
		// The body of the GET is sent back with only two changed entries in data, checking that
		// PUT takes the GET format and matches entries without needing the full list.
		ObjectNode sent = entries.deepCopy();
		ArrayNode data = sent.putArray("data");
		data.add(((ObjectNode) entries.get("data").get(1).deepCopy()).put("alertHandlingMethod", 3));
		data.add(((ObjectNode) entries.get("data").get(3).deepCopy()).put("createTicket", true));
		JsonNode put = agent.call("PUT", "/json/system/alertSetEntries?setId=0", sent.toString());
		assertTrue(put.get("success").asBoolean(), put.toString());
		entries = agent.call("GET", "/json/system/alertSetEntries?setId=0", null).get("data");
		// The changed entries keep their positions 1 and 3 in the full list.
		assertEquals(3, entries.get(1).get("alertHandlingMethod").asInt());
		assertTrue(entries.get(3).get("createTicket").asBoolean());
		// The change is also written into the default alert set file.
		assertTrue(Files.readString(agent.dir.resolve("alertsets/000_simpleclicks_default.xml")).contains("<alertHandlingMethod>3</alertHandlingMethod>"));

		JsonNode thresholds = agent.call("GET", "/json/system/tonerThresholds", null);
		sent = thresholds.deepCopy();
		data = sent.putArray("data");
		data.add(((ObjectNode) thresholds.get("data").get(0).deepCopy()).put("monoTonerThreshold", 12));
		data.add(((ObjectNode) thresholds.get("data").get(1).deepCopy()).put("fuserThreshold", 2));
		put = agent.call("PUT", "/json/system/tonerThresholds", sent.toString());
		assertTrue(put.get("success").asBoolean(), put.toString());
		thresholds = agent.call("GET", "/json/system/tonerThresholds", null).get("data");
		assertEquals(12, thresholds.get(0).get("monoTonerThreshold").asInt());
		assertEquals(2, thresholds.get(1).get("fuserThreshold").asInt());
	}

	@Test
	@Order(3)
	void brandingUploadInstallsItsFilesAndRenamesTheDefaultSnmpSetting() throws Exception {
		// The branding zip holds brand.nfo and brand.js.
		JsonNode result = upload("/json/system/loadBrandingset", zip(folder("branding", "brand.nfo", "agentShortName=Brand13\n", "brand.js", "var brand = 'Brand13';\n")));
		assertTrue(result.get("success").asBoolean(), result.toString());
		// brand.nfo goes to lib, and brand.js goes to both the desktop and login GUI resources.
		assertEquals("agentShortName=Brand13\n", Files.readString(agent.dir.resolve("lib/brand.nfo")));
		assertEquals("var brand = 'Brand13';\n", Files.readString(agent.dir.resolve("gui/desktop/resources/brand.js")));
		assertEquals("var brand = 'Brand13';\n", Files.readString(agent.dir.resolve("gui/login/resources/brand.js")));
		JsonNode settings = agent.call("GET", "/json/system/snmpConfig", null).get("data").get(0).get("snmpSettings");
		// The first SNMP setting is renamed after the new agentShortName.
		assertEquals("Brand13 default", settings.get(0).get("configName").asText());
	}

	@Test
	@Order(4)
	void httpsSyncOpensTheRootCaStoreAndConnects() throws Exception {
		// A plain loopback socket on a free port plays the sync server; accept waits at most 60
		// seconds.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout(60000);
			// syncConnectTries of 1 and checkServerCert true make the agent open TLS once towards
			// the fake server.
			String syncConfig = "{\"syncMode\":3,\"syncServerURL\":\"https://127.0.0.1\",\"syncServerPort\":" + server.getLocalPort()
					+ ",\"checkServerCert\":true,\"syncConnectTries\":1,\"syncBidiEnabled\":false}";
			// Sent asynchronously because the request only returns after the agent's connection
			// attempt, which the test must accept first.
			CompletableFuture<HttpResponse<String>> sync = agent.admin.sendAsync(request("/json/system/syncAgentData?force=true&syncConfig="
					+ URLEncoder.encode(syncConfig, StandardCharsets.UTF_8)).build(), HttpResponse.BodyHandlers.ofString());
			try (Socket client = server.accept(); InputStream in = client.getInputStream()) {
				// a TLS handshake record: the trust list from certs/agentCA.p12 was built
				assertEquals(0x16, in.read());
			}
			// After the socket closes, the sync request has to end within 60 seconds.
			sync.get(60, TimeUnit.SECONDS);
		}
	}

	@Test
	@Order(5)
	void restartServiceStopsAndStartsTheAgentThroughTheUpdater() throws Exception {
		agent.call("GET", "/json/system/restartService", null);
		// The restart makes the launched agent process exit within 60 seconds.
		assertTrue(agent.process.waitFor(60, TimeUnit.SECONDS));
		waitForCalls(2);
		// The updater calls service stop and then start, in that order; start launches the next
		// agent through the script.
		assertEquals(List.of("service simpleclicks stop", "service simpleclicks start"), Files.readAllLines(bin.resolve("calls.log")));
		waitForHealth();
	}

	@Test
	@Order(6)
	void loadUpdateRunsTheUpdaterOfTheUpdate() throws Exception {
		// Logs the admin client in again against the agent process the script started.
		agent.login(agent.admin, "@admin", "simple");
		// The update folder carries a new version.nfo and its own copy of the updater jar.
		Path update = folder("update", "lib/version.nfo", "version.agent=1.0.1\nversion.agentbuildno=2\n", "lib/brand.nfo", "brand=simpleclicks\n");
		Files.copy(agent.dir.resolve("updater.jar"), update.resolve("updater.jar"));
		assertTrue(upload("/json/system/loadUpdate", zip(update)).get("success").asBoolean());
		// Two more service calls, stop and start, bring the log to four lines.
		waitForCalls(4);
		assertEquals("version.agent=1.0.1\nversion.agentbuildno=2\n", Files.readString(agent.dir.resolve("lib/version.nfo")));
		waitForHealth();
	}

	@Test
	@Order(7)
	void generatedCertIsStoredWithTheStartsPasswordAndServesHttps() throws Exception {
		agent.login(agent.admin, "@admin", "simple");
		int securePort;
		// Opens and closes a socket on port 0 to obtain a free port for HTTPS.
		try (ServerSocket s = new ServerSocket(0)) {
			securePort = s.getLocalPort();
		}
		JsonNode config = agent.call("GET", "/json/system/networkConfig", null);
		((ObjectNode) config.get("data").get(0)).put("secureServerPortEnabled", true).put("secureServerPort", securePort);
		// The network config from GET is sent back with the secure port enabled on that port.
		assertTrue(agent.call("PUT", "/json/system/networkConfig", config.toString()).get("success").asBoolean());
		assertTrue(agent.call("GET", "/json/system/generateCert", null).get("success").asBoolean());
		KeyStore store = KeyStore.getInstance("JKS");
		try (InputStream in = Files.newInputStream(agent.dir.resolve("certs/agent.jks"))) {
			// Opening the store with STORE_PASSWORD shows the certificate was saved with the
			// password the agent was started with.
			store.load(in, STORE_PASSWORD.toCharArray());
		}
		// the restarted server opens the store; its root CA entry is the client's trust
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(store);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, trust.getTrustManagers(), null);
		// The health check over HTTPS must pass within the usual two minutes, using the trust
		// built from the store.
		waitForHealth(HttpClient.newBuilder().sslContext(ssl).build(), HttpRequest.newBuilder(URI.create("https://127.0.0.1:" + securePort + "/json/system/health")).build());
	}
}
