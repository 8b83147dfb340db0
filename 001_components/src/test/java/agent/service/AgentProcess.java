/*
 * Sets up a temporary folder holding copies of the resource folders found on the class path, picks
 * a free TCP port and writes it into networkConfig.xml, then runs agent.service.Main there in a
 * child JVM. A caller constructs it, may call startPrinter and fill environment, then calls
 * launch, which polls the health page and logs the shared admin client in. After that get and call
 * use admin's session cookie; stop ends the process normally and close kills what is left and
 * deletes the folder.
 */
package agent.service;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import components.base.cipher.Utils;
import components.base.utils.FileUtils;
import components.base.utils.PathUtils;

import java.io.File;
import java.net.CookieManager;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import printer.SnmpPrinter;

/**
 * The agent service as its own process in a fresh folder holding the shipped resources, for tests
 * that run its jobs against stand-ins; logged in as the default user once started.
 */
public class AgentProcess {

	public final Path dir;
	public final int port;
	/**
	 * Extra environment variables for the child; read only when launch builds the process.
	 */
	public final Map<String, String> environment = new HashMap<>();
	private final String[] jvmArgs;
	public Process process;
	/**
	 * Replaced on every launch, so a session from an earlier run is never reused.
	 */
	public HttpClient admin;

	public AgentProcess(String... jvmArgs) throws Exception {
		this.jvmArgs = jvmArgs;
		dir = Files.createTempDirectory("agent");
		// Three getParent steps climb from gui/login/index.html through login and gui to the
		// folder that holds all shipped resources.
		Path resources = Paths.get(AgentProcess.class.getResource("/gui/login/index.html").toURI()).getParent().getParent().getParent();
		for (String name : new String[] { "config", "gui", "ddl", "templates", "mibs", "devicedefs", "certs" }) {
			FileUtils.copy(resources.resolve(name).toFile(), dir.resolve(name).toFile(), false);
		}
		Files.copy(resources.resolve("version.nfo"), dir.resolve("version.nfo"));
		// The socket is closed right away so the port is free for the agent to bind; only its
		// number is kept.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Overwrites the copied network settings so the agent listens on the chosen port.
		Files.writeString(dir.resolve("config/networkConfig.xml"), "<networkConfig><serverPort>" + port + "</serverPort><hostapdEnabled>false</hostapdEnabled></networkConfig>");
	}

	/** Starts the printer stand-in on a free port and points the agent's default SNMP setting at it. */
	public SnmpPrinter startPrinter() throws Exception {
		int snmpPort;
		// Same free-port trick as the constructor, but for UDP, which SNMP uses.
		try (DatagramSocket d = new DatagramSocket(0)) {
			snmpPort = d.getLocalPort();
		}
		SnmpPrinter printer = new SnmpPrinter(new File(AgentProcess.class.getResource("/printer/printer.txt").toURI()).getPath(), "public");
		printer.start(snmpPort);
		Files.writeString(dir.resolve("config/snmpConfig.xml"), "<snmpConfig><snmpSettings><community>public</community><snmpPort>" + snmpPort
				+ "</snmpPort><snmpTimeout>1000</snmpTimeout><maxRetries>0</maxRetries><version>2</version><snmpConfigId>-1</snmpConfigId></snmpSettings></snmpConfig>");
		return printer;
	}

	public void launch() throws Exception {
		// Uses the java binary of the running test JVM and opens two internal JDK packages to the
		// class path code.
		List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"--add-exports", "java.base/sun.security.x509=ALL-UNNAMED",
				"--add-exports", "java.security.jgss/sun.security.krb5.internal.crypto=ALL-UNNAMED"));
		// Caller arguments go before -cp and the main class so the JVM reads them, not the
		// program.
		command.addAll(Arrays.asList(jvmArgs));
		command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), "agent.service.Main"));
		// The working directory is the temporary folder so relative config paths resolve there;
		// output and errors are appended to console.txt, which keeps the text of earlier launches.
		ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(dir.resolve("console.txt").toFile()));
		builder.environment().putAll(environment);
		process = builder.start();
		admin = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		// Waits up to 120 seconds, and stops early if the child exits.
		long end = System.currentTimeMillis() + 120000;
		while (System.currentTimeMillis() < end && process.isAlive()) {
			try {
				// Connection errors while the agent is still starting land in the catch and the
				// loop retries every 500 ms.
				if (get("/json/system/health").statusCode() == 200) {
					login(admin, "@admin", "simple");
					return;
				}
			} catch (Exception e) {
				// not listening yet
			}
			Thread.sleep(500);
		}
		// Reached on timeout or early exit; the console text is put in the message to show why.
		throw new AssertionError("agent did not start: " + Files.readString(dir.resolve("console.txt")));
	}

	/** Logs in the way the login page does; returns the answer of j_security_check. */
	public HttpResponse<String> login(HttpClient client, String user, String password) throws Exception {
		// Reads the value quoted after "digest: " in hmac.js; the assert fails if the page has no
		// such value.
		Matcher m = Pattern.compile("digest: '([^']*)'").matcher(client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/json/backend/hmac.js")).build(),
				HttpResponse.BodyHandlers.ofString()).body());
		assertTrue(m.find());
		// Instead of the password itself the form carries Utils.hmacDigest of the password with
		// that value and HmacMD5; only the user name is URL-encoded.
		String form = "j_username=" + URLEncoder.encode(user, StandardCharsets.UTF_8) + "&j_password=" + Utils.hmacDigest(password, m.group(1), "HmacMD5");
		return client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/j_security_check")).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/** Ends the agent with SIGTERM, through its shutdown hook. */
	public void stop() throws Exception {
		// destroy asks for a normal exit, SIGTERM on Unix; the assert fails if the process is
		// still running after 60 seconds.
		process.destroy();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
	}

	public void close() throws Exception {
		// process is still null if launch was never called.
		if (process != null && process.isAlive()) {
			process.destroyForcibly().waitFor();
		}
		// Deletes the whole folder, logs and console.txt included.
		PathUtils.delete(dir.toString(), true);
	}

	/**
	 * Goes through admin, so it carries the login session; it only works after launch.
	 */
	public HttpResponse<String> get(String path) throws Exception {
		return admin.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	public JsonNode call(String method, String path, String body) throws Exception {
		// A null body sends no body; the answer must be JSON or readTree throws.
		HttpRequest.BodyPublisher publisher = body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body);
		return new ObjectMapper().readTree(admin.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path)).header("Content-Type", "application/json")
				.method(method, publisher).build(), HttpResponse.BodyHandlers.ofString()).body());
	}
}
