/*
 * Holds the fields of one outgoing mail and turns them into a javax.mail MimeMessage. The
 * constructor derives the sender from SMTPProperties, and the setters and addAttachment fill in
 * recipients, subject, HTML body and files, all synchronized on the object. SMTPMailer.send calls
 * getMessage with its session, and checkAttachements reports whether every attached path exists on
 * disk.
 */
package components.common.mail.smtp;

import components.base.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class SMTPMail {

	private String to;
	private String bcc;
	private String cc;
	private String from;
	private String subject;
	private String body = "";
	private Date sentDate;
	/**
	 * Paths of files to attach, in the order they are added to the message.
	 */
	private List<String> attachements = new ArrayList();
	/**
	 * Maps each attachment path to the file name shown to the recipient.
	 */
	private Map<String, String> attachementNames = new HashMap();

	public SMTPMail(SMTPProperties smtpConfig) {
		String senderName = smtpConfig.getSenderName();
		String senderAddress = smtpConfig.getSenderAddress();
		// Without a sender name, the part of the address before '@' is used; an address without
		// '@' makes substring throw StringIndexOutOfBoundsException.
		if (StringUtils.isNullOrEmpty(senderName)) {
			senderName = senderAddress.substring(0, senderAddress.indexOf('@'));
		}
		// Written as the name followed by the address in angle brackets, which InternetAddress
		// parses back in getMessage.
		from = senderName + "<" + senderAddress + ">";
	}
	
	public synchronized String getTo() {
		return to;
	}

	public synchronized void setTo(String to) {
		this.to = to;
	}

	public synchronized String getBcc() {
		return bcc;
	}

	public synchronized void setBcc(String bcc) {
		this.bcc = bcc;
	}

	public synchronized String getCc() {
		return cc;
	}

	public synchronized void setCc(String cc) {
		this.cc = cc;
	}

	public synchronized String getFrom() {
		return from;
	}

	public synchronized void setFrom(String from) {
		this.from = from;
	}

	public synchronized String getSubject() {
		return subject;
	}

	public synchronized void setSubject(String subject) {
		this.subject = subject;
	}

	public synchronized String getBody() {
		return body;
	}

	public synchronized void setBody(String body) {
		this.body = body;
	}

	public synchronized Date getSentDate() {
		return sentDate;
	}

	public synchronized void setSentDate(Date sendDate) {
		this.sentDate = sendDate;
	}

	public synchronized List<String> getAttachements() {
		return attachements;
	}

	public synchronized void setAttachements(List<String> attachements) {
		this.attachements = attachements;
	}
	
	public synchronized void addAttachment(String sourceName, String name) {
		attachements.add(sourceName);
		// A null or empty display name falls back to the source path itself; adding the same path
		// twice lists it twice but keeps only the later name.
		if(!StringUtils.isNullOrEmpty(name)) {
			this.attachementNames.put(sourceName, name);
		} else {
			this.attachementNames.put(sourceName, sourceName);
		}
	}

	javax.mail.Message getMessage(Session mailSession) throws AddressException, MessagingException, IOException {
		MimeMessage msg = new MimeMessage(mailSession);

		if (!StringUtils.isNullOrEmpty(from)) {
			msg.setFrom(new InternetAddress(from));
		}

		// The To list is parsed strictly, while Cc and Bcc use lenient parsing and are set only
		// when not null.
		msg.setRecipients(javax.mail.Message.RecipientType.TO, javax.mail.internet.InternetAddress.parse(to, true));

		if (cc != null)
			msg.setRecipients(javax.mail.Message.RecipientType.CC, javax.mail.internet.InternetAddress.parse(cc, false));

		if (bcc != null)
			msg.setRecipients(javax.mail.Message.RecipientType.BCC, javax.mail.internet.InternetAddress.parse(bcc, false));
		// The subject is Base64-encoded as UTF-8 so non-ASCII text survives in the header.
		msg.setSubject(MimeUtility.encodeText(subject, "utf-8", "B"));

		msg.setSentDate(sentDate);

		// With attachments the message becomes multipart, with the HTML body first and one part
		// per file; without them the HTML body is the whole content.
		if (attachements.size() > 0) {
			MimeBodyPart mbpBody = new MimeBodyPart();
			MimeBodyPart mbpAttachments = new MimeBodyPart();
			MimeMultipart mpMsg = new MimeMultipart();

			mbpBody.setText(body, "utf-8", "html");

			mpMsg.addBodyPart(mbpBody);

			for (String file : attachements) {
				mbpAttachments = new MimeBodyPart();
				mbpAttachments.attachFile(file);
				mbpAttachments.setFileName(this.attachementNames.get(file));

				mpMsg.addBodyPart(mbpAttachments);
			}
			msg.setContent(mpMsg);
		} else {
			msg.setText(body, "utf-8", "html");
		}
		return msg;
	}

	/**
	 * Checks every path without stopping early; an empty list yields true.
	 */
	public boolean checkAttachements() {
		boolean result = true;

		for (String attachement : attachements) {
			File f = new File(attachement);
			result &= f.exists();
		}
		return result;
	}
}
