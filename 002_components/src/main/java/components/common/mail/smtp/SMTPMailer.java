/*
 * Sends SMTPMail messages through a single shared javax.mail session. initProperties translates
 * SMTPProperties into session properties: timeouts, the transport mode chosen through
 * SMTPTransports, authentication, host, sender and optional debug output to a file.
 * getInstance(config) creates the shared instance if needed and rebuilds its session on every
 * call, while getInstance() returns it without setting anything up, so send works only after a
 * configuration has been applied. send builds the MIME message from the mail, adds an X-Mailer
 * header and hands it to Transport.
 */
package components.common.mail.smtp;

import components.base.branding.Branding;
import components.base.utils.StringUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;

public class SMTPMailer {

	private javax.mail.Session mailSession;
	private java.util.Properties smtpProperties;
	private SMTPProperties smtpConfig;
	private static SMTPMailer instance;
	/**
	 * Read and write timeout for both smtp and smtps, in milliseconds: 600000 is ten minutes.
	 */
	private static final int smtpSocketTimeout = 600000;

	private SMTPMailer() {
	}

	public void initProperties(SMTPProperties smtpConfig) {
		this.smtpConfig = smtpConfig;
		this.smtpProperties = new Properties();
		// Both protocol prefixes get every timeout, so the values apply whichever protocol the
		// transport case selects.
		this.smtpProperties.setProperty("mail.smtps.connectiontimeout", String.valueOf(smtpConfig.getSmtpConnectionTimeout()));
		this.smtpProperties.setProperty("mail.smtp.connectiontimeout", String.valueOf(smtpConfig.getSmtpConnectionTimeout()));
		this.smtpProperties.setProperty("mail.smtp.timeout", String.valueOf(smtpSocketTimeout));
		this.smtpProperties.setProperty("mail.smtp.writetimeout", String.valueOf(smtpSocketTimeout));
		this.smtpProperties.setProperty("mail.smtps.timeout", String.valueOf(smtpSocketTimeout));
		this.smtpProperties.setProperty("mail.smtps.writetimeout", String.valueOf(smtpSocketTimeout));

		switch (SMTPTransports.get(smtpConfig.getSmtpTransport())) {
			// Plain SMTP on the configured port with STARTTLS disabled.
			case SMTP:
				this.smtpProperties.setProperty("mail.smtp.starttls.enable", "false");
				this.smtpProperties.setProperty("mail.transport.protocol", "smtp");
				this.smtpProperties.setProperty("mail.smtp.port", String.valueOf(smtpConfig.getSmtpPort()));
				this.smtpProperties.setProperty("mail.transport.protocol.rfc822", "smtp");
				break;
			// Implicit TLS over smtps on the configured port, with no STARTTLS.
			case SSL:
				this.smtpProperties.setProperty("mail.smtps.starttls.enable", "false");
				this.smtpProperties.setProperty("mail.smtp.starttls.enable", "false");
				this.smtpProperties.setProperty("mail.transport.protocol", "smtps");
				this.smtpProperties.setProperty("mail.smtps.port", String.valueOf(smtpConfig.getSmtpPort()));
				this.smtpProperties.setProperty("mail.transport.protocol.rfc822", "smtps");
				this.smtpProperties.setProperty("mail.smtps.ssl.protocols", "TLSv1 TLSv1.1 TLSv1.2");
				break;
			// smtp on the configured port, upgraded with STARTTLS.
			case TLS:
				this.smtpProperties.setProperty("mail.transport.protocol", "smtp");
				this.smtpProperties.setProperty("mail.smtps.starttls.enable", "true");
				this.smtpProperties.setProperty("mail.smtp.starttls.enable", "true");
				this.smtpProperties.setProperty("mail.smtp.port", String.valueOf(smtpConfig.getSmtpPort()));
				this.smtpProperties.setProperty("mail.transport.protocol.rfc822", "smtp");
				this.smtpProperties.setProperty("mail.smtps.ssl.protocols", "TLSv1 TLSv1.1 TLSv1.2");
				break;
			// smtps protocol with STARTTLS also enabled.
			case TLS_SSL:
				this.smtpProperties.setProperty("mail.transport.protocol", "smtps");
				this.smtpProperties.setProperty("mail.smtps.starttls.enable", "true");
				this.smtpProperties.setProperty("mail.smtp.starttls.enable", "true");
				this.smtpProperties.setProperty("mail.smtps.port", String.valueOf(smtpConfig.getSmtpPort()));
				this.smtpProperties.setProperty("mail.transport.protocol.rfc822", "smtps");
				this.smtpProperties.setProperty("mail.smtps.ssl.protocols", "TLSv1 TLSv1.1 TLSv1.2");
				break;
		}
		// Authentication is switched on exactly when a user name is configured, matching the
		// credential check in send.
		if (!StringUtils.isNullOrEmpty(smtpConfig.getSmtpUser())) {
			this.smtpProperties.setProperty("mail.smtp.auth", "true");
			this.smtpProperties.setProperty("mail.smtps.auth", "true");
			this.smtpProperties.setProperty("mail.auth", "true");
		} else {
			this.smtpProperties.setProperty("mail.smtp.auth", "false");
			this.smtpProperties.setProperty("mail.smtps.auth", "false");
			this.smtpProperties.setProperty("mail.auth", "false");
		}

		// Without a server, the mail.host property is left unset.
		if (!StringUtils.isNullOrEmpty(smtpConfig.getSmtpServer())) {
			this.smtpProperties.setProperty("mail.host", smtpConfig.getSmtpServer());
		}
		this.smtpProperties.setProperty("mail.from", smtpConfig.getSenderAddress());

		this.mailSession = Session.getInstance(this.smtpProperties);
		this.mailSession.setDebug(smtpConfig.isDebug());
		// If the debug file cannot be opened, the exception is dropped and the session keeps its
		// default debug stream.
		if (smtpConfig.isDebug()) {
			try {
				this.mailSession.setDebugOut(new PrintStream(new FileOutputStream(smtpConfig.getDebugFile(), true)));
			} catch (FileNotFoundException ex) {
			}
		}

	}

	public void send(SMTPMail smtpMail) throws Exception {
		try {
			Message msg = smtpMail.getMessage(this.mailSession);

			msg.setHeader("X-Mailer", Branding.agentShortName);
			// With a user name, Transport.send logs in with the configured user and password;
			// otherwise it connects without credentials.
			if (!StringUtils.isNullOrEmpty(smtpConfig.getSmtpUser())) {
				Transport.send(msg, smtpConfig.getSmtpUser(), smtpConfig.getSmtpPasswd());
			} else {
				Transport.send(msg);
			}
		} catch (MessagingException | IOException ex) {
			throw ex;
		}
	}

	/**
	 * Each call replaces the stored configuration and the session, so mail sent later uses the
	 * most recent settings.
	 */
	public static SMTPMailer getInstance(SMTPProperties smtpConfig) {
		if (instance == null) {
			instance = new SMTPMailer();
		}
		instance.initProperties(smtpConfig);
		return instance;
	}

	public static SMTPMailer getInstance() {
		if (instance == null) {
			instance = new SMTPMailer();
		}
		return instance;
	}
}
