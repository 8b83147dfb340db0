/*
 * Starts a SyncMailServer on two free local ports and the agent as an AgentProcess. The test
 * switches the agent's SMTP and sync settings to eMail mode against that server through its JSON
 * API, starts a sync, and waits until the agent's sync log shows the answer was imported. Ports
 * and both processes are static, so start must run before the test; stop closes the agent before
 * the mail server.
 */
package components.agent.sync;

import static org.junit.jupiter.api.Assertions.assertTrue;

import agent.service.AgentProcess;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import syncserver.SyncMailServer;

/**
 * Sync in eMail mode through the mail server stand-in: the mail queue sends the archive, the
 * server answers by mail and the incoming mail queue imports the answer from the agent's mailbox.
 */
class EMailSyncTest {

	private static AgentProcess agent;
	private static SyncMailServer mail;
	private static int smtpPort;
	private static int imapPort;

	@BeforeAll
	static void start() throws Exception {
		// Both sockets only pick free ports and are closed before the mail server binds them.
		try (ServerSocket smtp = new ServerSocket(0); ServerSocket imap = new ServerSocket(0)) {
			smtpPort = smtp.getLocalPort();
			imapPort = imap.getLocalPort();
		}
		mail = new SyncMailServer("sync@central.example");
		// The mailbox user and password here match mailStoreUser and mailStorePasswd set below.
		mail.start(smtpPort, imapPort, "agent@agent.example", "agent", "secret");
		agent = new AgentProcess();
		agent.launch();
	}

	@AfterAll
	static void stop() throws Exception {
		agent.close();
		mail.stop();
	}

	@Test
	void archiveGoesOutByMailAndTheAnswerComesBackThroughTheMailStore() throws Exception {
		// The first data element of the current config is edited in place and sent back wrapped as
		// {"data":[...]}.
		ObjectNode smtp = (ObjectNode) agent.call("GET", "/json/system/smtpConfig", null).get("data").get(0);
		smtp.put("smtpServer", "127.0.0.1").put("smtpPort", smtpPort).put("smtpSMTPPort", smtpPort).put("senderAddress", "agent@agent.example");
		assertTrue(agent.call("PUT", "/json/system/smtpConfig", "{\"data\":[" + smtp + "]}").get("success").asBoolean());
		ObjectNode sync = (ObjectNode) agent.call("GET", "/json/system/syncConfig", null).get("data").get(0);
		sync.remove("syncEnabled");
		sync.remove("directSync");
		sync.put("syncMode", 1).put("syncMailAddress", "sync@central.example").put("syncReceiveMailAddress", "sync@central.example");
		((ObjectNode) sync.get("mailStoreConfig")).put("mailStoreServer", "127.0.0.1").put("mailStoreServerPort", imapPort).put("mailStoreType", 2)
				.put("mailStoreUser", "agent").put("mailStorePasswd", "secret");
		// the incoming mail queue runs each minute
		ObjectNode interval = ((ObjectNode) sync.get("mailQueueIntervalConfig")).put("intervalUnit", 0).put("interval", 1);
		// Enables runs for all 24 hours, keys run00 to run23, so the queue runs whatever the time
		// of day.
		for (int hour = 0; hour < 24; hour++) {
			interval.put(String.format("run%02d", hour), true);
		}
		assertTrue(agent.call("PUT", "/json/system/syncConfig", "{\"data\":[" + sync + "]}").get("success").asBoolean());
		// The sync config goes URL-encoded as a query parameter; the whole result is the failure
		// message.
		JsonNode result = agent.call("GET", "/json/system/syncAgentData?syncConfig=" + URLEncoder.encode(sync.toString(), StandardCharsets.UTF_8), null);
		assertTrue(result.get("success").asBoolean(), result.toString());

		// the mail queue sends within a minute, the incoming queue reads the answer within the next
		long end = System.currentTimeMillis() + 150000;
		String log = "";
		while (System.currentTimeMillis() < end && !log.contains("Agent Syncdata successfully processed")) {
			Thread.sleep(1000);
			// Re-read every second; ISO-8859-1 maps each byte to one character, so any log content
			// decodes.
			log = Files.readString(agent.dir.resolve("log/synclog.0"), StandardCharsets.ISO_8859_1);
		}
		assertTrue(log.contains("Found AgentData for agent") && log.contains("Agent Syncdata successfully processed"), log);
	}
}
