// Stand-in for the central sync server in eMail sync mode (SyncConfig syncMode 1) with its mail
// server: GreenMail serves SMTP and IMAP on loopback with the mailboxes of the agent and of the server.
// A mail with an agent archive (agentdata*.scd) that reaches the server's mailbox is answered, as a
// two-way sync, by a mail to the sender with the archive's data written anew (as SyncServer does),
// under the same subject (sync mail subject and agent id); the agent's MailInQueue reads it from its
// mailbox over IMAP.
package syncserver;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

public class SyncMailServer {

	private final String serverAddress;
	private final Set<String> handled = new HashSet<>();
	private GreenMail greenMail;
	private Thread answering;

	public SyncMailServer(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	/**
	 * @param args [SMTP port (3025)] [IMAP port (3143)] [server address (sync@central.example)]
	 *             [agent address (agent@agent.example)] [agent's login (agent)] [password (secret)]
	 */
	public static void main(String[] args) throws Exception {
		int smtp = args.length > 0 ? Integer.parseInt(args[0]) : 3025;
		int imap = args.length > 1 ? Integer.parseInt(args[1]) : 3143;
		SyncMailServer server = new SyncMailServer(args.length > 2 ? args[2] : "sync@central.example");
		server.start(smtp, imap, args.length > 3 ? args[3] : "agent@agent.example", args.length > 4 ? args[4] : "agent", args.length > 5 ? args[5] : "secret");
		System.out.println("Mail server of the eMail sync stand-in: SMTP 127.0.0.1:" + smtp + ", IMAP 127.0.0.1:" + imap);
	}

	public void start(int smtpPort, int imapPort, String agentAddress, String login, String password) {
		greenMail = new GreenMail(new ServerSetup[] { new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(imapPort, "127.0.0.1", ServerSetup.PROTOCOL_IMAP) });
		greenMail.start();
		greenMail.setUser(agentAddress, login, password);
		answering = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					answerSyncMails();
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		answering.start();
	}

	public void stop() {
		answering.interrupt();
		greenMail.stop();
	}

	/** Answers each new mail to the server that carries an agent archive. */
	private void answerSyncMails() throws Exception {
		for (MimeMessage mail : greenMail.getReceivedMessages()) {
			if (!((InternetAddress) mail.getAllRecipients()[0]).getAddress().equalsIgnoreCase(serverAddress) || !handled.add(mail.getMessageID())
					|| !(mail.getContent() instanceof Multipart)) {
				continue;
			}
			Multipart parts = (Multipart) mail.getContent();
			for (int i = 0; i < parts.getCount(); i++) {
				Part part = parts.getBodyPart(i);
				if (part.getFileName() != null && part.getFileName().matches("agentdata.*\\.scd")) {
					System.out.println("sync mail: " + mail.getSubject() + " " + part.getFileName());
					// the decoding stream is copied in a loop: its readAllBytes stops after the first 8 KiB
					ByteArrayOutputStream received = new ByteArrayOutputStream();
					part.getInputStream().transferTo(received);
					Map.Entry<String, byte[]> archive = SyncServer.downSyncArchive(part.getFileName(), received.toByteArray());
					MimeMessage answer = new MimeMessage(greenMail.getSmtp().createSession());
					answer.setFrom(new InternetAddress(serverAddress));
					answer.setRecipients(Message.RecipientType.TO, mail.getFrom());
					answer.setSubject(mail.getSubject());
					MimeBodyPart text = new MimeBodyPart();
					text.setText("Agent data from the sync server.");
					MimeBodyPart attachment = new MimeBodyPart();
					attachment.setDataHandler(new DataHandler(new ByteArrayDataSource(archive.getValue(), "application/octet-stream")));
					attachment.setFileName(archive.getKey());
					answer.setContent(new MimeMultipart(text, attachment));
					answer.saveChanges();
					GreenMailUser agent = greenMail.getUserManager().getUserByEmail(((InternetAddress) mail.getFrom()[0]).getAddress());
					agent.deliver(answer);
				}
			}
		}
	}
}
