/*
 * One GreenMail instance serves a single mailbox over IMAP and POP3, each on a free loopback port.
 * The message is delivered before either store connects. Each protocol gets a fresh MailStore
 * built from its own MailStoreProperties, so no setting carries over from the IMAP pass.
 */
package components.common.mail.store;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Checks an IMAP and then a POP3 mail store (GreenMail on loopback, free ports) with MailStore in
 * one process, as the agent's store test and mail sync do one after the other.
 */
class MailStoreTest {

	@Test
	void imapThenPop3StoreEachConnectWithTheirOwnSettings() throws Exception {
		GreenMail mail = new GreenMail(new ServerSetup[] { new ServerSetup(0, "127.0.0.1", "imap").dynamicPort(),
				new ServerSetup(0, "127.0.0.1", "pop3").dynamicPort() });
		mail.start();
		try {
			MimeMessage message = new MimeMessage((Session) null);
			message.setSubject("AgentData 1");
			message.setText("data");
			mail.setUser("agent@localhost", "agent", "secret").deliver(message);
			// Each pair holds a MailStoreTypes value and the port GreenMail picked for it; both
			// passes must find the one message, so the IMAP search has to leave it in place.
			for (int[] store : new int[][] { { MailStoreTypes.IMAP.getValue(), mail.getImap().getPort() },
					{ MailStoreTypes.POP3.getValue(), mail.getPop3().getPort() } }) {
				MailStoreProperties config = new MailStoreProperties();
				config.setMailStoreType(store[0]);
				config.setMailStoreServer("127.0.0.1");
				config.setMailStoreServerPort(store[1]);
				config.setMailStoreUser("agent");
				config.setMailStorePasswd("secret");
				config.setMailStoreFolder("INBOX");
				MailStore mailStore = new MailStore();
				mailStore.initProperties(config);
				mailStore.connect();
				try {
					assertEquals(1, mailStore.searchSubjectStartsWith(false, "AgentData").size(), "store type " + store[0]);
				} finally {
					// Runs even when the assertion fails, before the next store connects or the
					// server stops.
					mailStore.disconnect();
				}
			}
		} finally {
			mail.stop();
		}
	}
}
