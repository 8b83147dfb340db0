/*
 * Drives the agent process through a scan, turns on the status widget for the found device and
 * gives the client contact the dealer number. It then uses WidgetPublisher twice against the
 * broker: first to set up the agent's queues, then to publish widget data for the device. The
 * agent is restarted between the two calls, and the test polls the device over REST until
 * serviceInfo is filled. stop deletes the queues and exchange named from the dealer number and the
 * agent id.
 */
package components.agent.osc3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agent.service.AgentProcess;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import printer.SnmpPrinter;
import widgetbroker.WidgetPublisher;

/**
 * A widget message that the central side publishes to the device's queue on the broker (a local
 * rabbitmq-server on 5672) changes the device's service info through the agent's consumer.
 */
class AmqWidgetConsumerTest {

	/**
	 * Part of every broker name the test cleans up: DEALER_agentId_widget, _rpc, _ticket and
	 * DEALER_central.
	 */
	private static final String DEALER = "4711";

	private static AgentProcess agent;
	private static SnmpPrinter printer;
	/**
	 * Set during the test and read in stop to name the queues to delete.
	 */
	private static String agentId;

	@BeforeAll
	static void start() throws Exception {
		agent = new AgentProcess();
		printer = agent.startPrinter();
		agent.launch();
	}

	@AfterAll
	static void stop() throws Exception {
		// If setup failed before the agent existed, there is nothing to stop or clean up.
		if (agent == null) {
			return;
		}
		agent.close();
		printer.stop();
		// Connects with the client's default connection settings to remove the broker objects the
		// publisher created.
		ConnectionFactory factory = new ConnectionFactory();
		try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
			for (String queue : new String[] { "widget", "rpc", "ticket" }) {
				channel.queueDelete(DEALER + "_" + agentId + "_" + queue);
			}
			channel.exchangeDelete(DEALER + "_central");
		}
	}

	@Test
	void publishedWidgetDataChangesTheServiceInfo() throws Exception {
		agent.call("PUT", "/json/network/runNetworkScan", "{\"addManaged\":true,\"ipRanges\":[{\"fromIp\":\"127.0.0.1\",\"toIp\":\"127.0.0.1\"}]}");
		String deviceId = agent.call("GET", "/json/devices/printDevices", null).get("data").get(0).get("deviceId").asText();
		// the device uses the status widget, the client has its contact (dealer) number
		ObjectNode device = (ObjectNode) agent.call("GET", "/json/devices/getDevice?deviceId=" + deviceId, null).get("data").get(0);
		// The rest of the fetched device is sent back unchanged, so only the widget flag changes.
		device.put("useStatusWidget", true);
		assertTrue(agent.call("PUT", "/json/devices/printDevices", "{\"data\":[" + device + "]}").get("success").asBoolean());
		ObjectNode client = (ObjectNode) agent.call("GET", "/json/master/contacts/client", null).get("data").get(0);
		// The dealer number must match the first argument of the publisher calls.
		client.put("contactNo", DEALER);
		JsonNode saved = agent.call("PUT", "/json/master/contacts/client", "{\"data\":[" + client + "]}");
		assertTrue(saved.get("success").asBoolean(), saved.toString());
		// The agent id is read here because it names the queues on the broker.
		agentId = agent.call("GET", "/json/system/agentInfo", null).get("data").get(0).get("agentId").asText();

		// the central side sets up the agent's queues; the consumers start with the agent
		WidgetPublisher.main(new String[] { DEALER, agentId });
		// Restarted so the agent's consumers start against the queues that now exist.
		agent.stop();
		agent.launch();
		// Five arguments: dealer, agent id, device id, the scanned printer's serial, and the
		// widget data file to publish.
		WidgetPublisher.main(new String[] { DEALER, agentId, deviceId, "XC4A012345",
				new File(AmqWidgetConsumerTest.class.getResource("/widgetservice/widgetdata.json").toURI()).getPath() });
		JsonNode stored = null;
		// Polls up to 40 times, 250 ms apart, until the consumer has stored a non-empty
		// serviceInfo.
		for (int i = 0; i < 40; i++) {
			stored = agent.call("GET", "/json/devices/getDevice?deviceId=" + deviceId, null).get("data").get(0);
			if (!stored.get("serviceInfo").asText().isEmpty()) {
				break;
			}
			Thread.sleep(250);
		}
		assertEquals("Maintenance visit planned for next week", stored.get("serviceInfo").asText());
		assertEquals("Service due", stored.get("serviceInfoShort").asText());
		// The supply status value comes from the published data file.
		assertEquals(2, stored.get("supplyInfoStatus").asInt());
	}
}
