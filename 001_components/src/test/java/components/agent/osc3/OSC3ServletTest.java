package components.agent.osc3;

import static org.junit.jupiter.api.Assertions.assertEquals;

import agent.service.AgentProcess;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import components.base.utils.PathUtils;

import java.io.File;
import java.net.CookieManager;
import java.net.InetAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import printer.SnmpPrinter;
import widgetservice.WidgetService;

/**
 * A device found by scan logs in at the agent's /phoenix/login by its serial, and the agent's
 * /phoenix/printer/<serial> answers the widget service stand-in's data and stores it on the device.
 * The service's host name points at 127.0.0.2 through the agent's hosts file; its port is the 443
 * the code names.
 */
class OSC3ServletTest {

	/**
	 * Temporary folder holding the hosts file and the key store; it is removed in stop.
	 */
	private static Path keys;
	private static AgentProcess agent;
	private static SnmpPrinter printer;
	private static WidgetService widgets;

	@BeforeAll
	static void start() throws Exception {
		keys = Files.createTempDirectory("widget");
		Files.writeString(keys.resolve("hosts"), "127.0.0.1 localhost\n127.0.0.1 " + InetAddress.getLocalHost().getHostName() + "\n127.0.0.2 service.widget-host.example\n");
		agent = new AgentProcess("-Djdk.net.hosts.file=" + keys.resolve("hosts"), "-Djavax.net.ssl.trustStore=" + keys.resolve("widget.jks"),
				"-Djavax.net.ssl.trustStorePassword=changeit");
		widgets = new WidgetService(new File(OSC3ServletTest.class.getResource("/widgetservice/widgetdata.json").toURI()).getPath());
		// Started before the agent so the agent can reach the service as soon as it runs.
		widgets.start("127.0.0.2", 443, keys.resolve("widget.jks").toString());
		printer = agent.startPrinter();
		agent.launch();
	}

	@AfterAll
	static void stop() throws Exception {
		agent.close();
		printer.stop();
		widgets.stop();
		PathUtils.delete(keys.toString(), true);
	}

	@Test
	void scannedDeviceLogsInBySerialAndGetsTheWidgetData() throws Exception {
		agent.call("PUT", "/json/network/runNetworkScan", "{\"addManaged\":true,\"ipRanges\":[{\"fromIp\":\"127.0.0.1\",\"toIp\":\"127.0.0.1\"}]}");
		JsonNode found = agent.call("GET", "/json/devices/printDevices", null).get("data").get(0);

		// The CookieManager keeps cookies set at login for the following widget request.
		HttpClient device = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		String phoenix = "http://127.0.0.1:" + agent.port + "/phoenix/";
		// The body is JSON with an unquoted key. An unknown serial is rejected with 401.
		HttpResponse<String> unknown = device.send(HttpRequest.newBuilder(URI.create(phoenix + "login")).POST(HttpRequest.BodyPublishers.ofString("{serial:\"NOSUCH\"}")).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(401, unknown.statusCode());
		// The serial of the scanned printer is accepted with 204 and no body.
		HttpResponse<String> login = device.send(HttpRequest.newBuilder(URI.create(phoenix + "login")).POST(HttpRequest.BodyPublishers.ofString("{serial:\"XC4A012345\"}")).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(204, login.statusCode());
		// The path carries the same serial that logged in.
		HttpResponse<String> widget = device.send(HttpRequest.newBuilder(URI.create(phoenix + "printer/XC4A012345")).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, widget.statusCode(), widget.body());
		JsonNode data = new ObjectMapper().readTree(widget.body());
		assertEquals("Service due", data.get("serviceStatusMessageShort").asText());
		assertEquals(2, data.get("tonerStatusValue").asInt());

		// The agent must also have saved the service's data on the device: the service text,
		// status 1 and the short supply text.
		JsonNode stored = agent.call("GET", "/json/devices/getDevice?deviceId=" + found.get("deviceId").asText(), null).get("data").get(0);
		assertEquals("Maintenance visit planned for next week", stored.get("serviceInfo").asText());
		assertEquals(1, stored.get("serviceInfoStatus").asInt());
		assertEquals("Toner low", stored.get("supplyInfoShort").asText());
	}
}
