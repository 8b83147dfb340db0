/*
 * Reads and changes mail in one folder of a POP3 or IMAP mailbox through JavaMail, in plain, SSL
 * or STARTTLS variants. The methods need a fixed order. initProperties turns a MailStoreProperties
 * into JavaMail session properties. connect then builds a session and store from them and opens
 * the configured folder. The search, flag, append and delete methods work on that open folder, and
 * disconnect closes it. The configured store type drives every switch, and the property prefix
 * chosen in initProperties matches the protocol name chosen in connect. The attachment methods
 * only walk a message's MIME tree.
 */
package components.common.mail.store;

import components.base.utils.StringUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.search.AndTerm;
import javax.mail.search.FlagTerm;
import javax.mail.search.SearchTerm;

public class MailStore
{

	/**
	 * Kept after initProperties so that connect and deleteMessage can read the type, server,
	 * credentials and folder again.
	 */
	private MailStoreProperties mailStoreConfig;
	private Properties mailStoreProperties;
	private Session session;
	private Store store;
	private Folder folder;
	/**
	 * 1024 * 1024 * 4 = 4194304 bytes (4 MiB). It is stored as a string because Properties values
	 * are strings. It is applied as the fetch size for the POP3, POP3 SSL, POP3 STARTTLS, POP3
	 * STARTTLS+SSL, IMAP and IMAP SSL types.
	 */
	private String fetchSite = String.valueOf(1024 * 1024 * 4);

	/**
	 * Builds a new Properties object on every call and drops the previous one. Only keys for the
	 * configured type are set. It must run before connect, which reads both mailStoreConfig and
	 * these properties.
	 */
	public void initProperties(MailStoreProperties mailStoreConfig) throws Exception
	{
		this.mailStoreConfig = mailStoreConfig;
		this.mailStoreProperties = new Properties();

		if (mailStoreConfig.isMailStoreDebug())
		{
			mailStoreProperties.setProperty("mail.debug", "true");
		}
		else
		{
			mailStoreProperties.setProperty("mail.debug", "false");
		}

		// SSL variants use the pop3s/imaps prefix, which matches the SSL store that connect opens.
		// Plain and STARTTLS variants use pop3/imap. When starttls.required is true, JavaMail
		// fails the connection if the server cannot upgrade to TLS.
		switch (MailStoreTypes.get(mailStoreConfig.getMailStoreType()))
		{
		case POP3:
			mailStoreProperties.setProperty("mail.pop3.port",
					String.valueOf(mailStoreConfig.getMailStoreServerPort()));
			mailStoreProperties.setProperty("mail.pop3.starttls.enable", "false");
			mailStoreProperties.setProperty("mail.pop3.starttls.required", "false");
			mailStoreProperties.setProperty("mail.pop3.ssl.enable", "false");
			mailStoreProperties.setProperty("mail.pop3.ssl.checkserveridentity", "true");
			mailStoreProperties.setProperty("mail.pop3.connectiontimeout",
					String.valueOf(mailStoreConfig.getMailStoreConnectionTimeout()));
			mailStoreProperties.setProperty("mail.pop3.fetchsize", this.fetchSite);
			break;

		case POP3_SSL:
			mailStoreProperties.setProperty("mail.pop3s.port",
					String.valueOf(mailStoreConfig.getMailStoreServerPort()));
			mailStoreProperties.setProperty("mail.pop3s.starttls.enable", "false");
			mailStoreProperties.setProperty("mail.pop3s.starttls.required", "false");
			mailStoreProperties.setProperty("mail.pop3s.ssl.enable", "true");
			mailStoreProperties.setProperty("mail.pop3s.ssl.checkserveridentity", "true");
			mailStoreProperties.setProperty("mail.pop3s.connectiontimeout",
					String.valueOf(mailStoreConfig.getMailStoreConnectionTimeout()));
			mailStoreProperties.setProperty("mail.pop3s.fetchsize", this.fetchSite);
			// Limits the TLS versions offered for this connection to the three listed.
			mailStoreProperties.setProperty("mail.pop3s.ssl.protocols", "TLSv1 TLSv1.1 TLSv1.2");
			break;

		case POP3_TLS:
			mailStoreProperties.setProperty("mail.pop3.port",
					String.valueOf(mailStoreConfig.getMailStoreServerPort()));
			mailStoreProperties.setProperty("mail.pop3.starttls.enable", "true");
			mailStoreProperties.setProperty("mail.pop3.starttls.required", "true");
			mailStoreProperties.setProperty("mail.pop3.ssl.enable", "false");
			mailStoreProperties.setProperty("mail.pop3.ssl.checkserveridentity", "true");
			mailStoreProperties.setProperty("mail.pop3.connectiontimeout",
					String.valueOf(mailStoreConfig.getMailStoreConnectionTimeout()));
			mailStoreProperties.setProperty("mail.pop3.fetchsize", this.fetchSite);
			mailStoreProperties.setProperty("mail.pop3s.ssl.protocols", "TLSv1 TLSv1.1 TLSv1.2");
			break;

		case POP3_TLS_SSL:
			mailStoreProperties.setProperty("mail.pop3s.port",
					String.valueOf(mailStoreConfig.getMailStoreServerPort()));
			mailStoreProperties.setProperty("mail.pop3s.starttls.enable", "true");
			mailStoreProperties.setProperty("mail.pop3s.starttls.required", "true");
			mailStoreProperties.setProperty("mail.pop3s.ssl.enable", "true");
			mailStoreProperties.setProperty("mail.pop3s.ssl.checkserveridentity", "true");
			mailStoreProperties.setProperty("mail.pop3s.connectiontimeout",
					String.valueOf(mailStoreConfig.getMailStoreConnectionTimeout()));
			mailStoreProperties.setProperty("mail.pop3s.fetchsize", this.fetchSite);
			mailStoreProperties.setProperty("mail.pop3s.ssl.protocols", "TLSv1 TLSv1.1 TLSv1.2");
			break;

		case IMAP:
			mailStoreProperties.setProperty("mail.imap.port",
					String.valueOf(mailStoreConfig.getMailStoreServerPort()));
			mailStoreProperties.setProperty("mail.imap.connectiontimeout",
					String.valueOf(mailStoreConfig.getMailStoreConnectionTimeout()));
			mailStoreProperties.setProperty("mail.imap.fetchsize", this.fetchSite);
			// With partialfetch on, IMAP reads large message bodies in chunks of the fetch size
			// instead of in one request.
			mailStoreProperties.setProperty("mail.imap.partialfetch", "true");
			break;

		case IMAP_SSL:
			mailStoreProperties.setProperty("mail.imaps.port",
					String.valueOf(mailStoreConfig.getMailStoreServerPort()));
			mailStoreProperties.setProperty("mail.imaps.connectiontimeout",
					String.valueOf(mailStoreConfig.getMailStoreConnectionTimeout()));
			mailStoreProperties.setProperty("mail.imaps.ssl.enable", "true");
			mailStoreProperties.setProperty("mail.imaps.ssl.checkserveridentity", "true");
			mailStoreProperties.setProperty("mail.imaps.fetchsize", this.fetchSite);
			mailStoreProperties.setProperty("mail.imaps.ssl.protocols", "TLSv1 TLSv1.1 TLSv1.2");
			break;

		case IMAP_TLS:
			mailStoreProperties.setProperty("mail.imap.port",
					String.valueOf(mailStoreConfig.getMailStoreServerPort()));
			mailStoreProperties.setProperty("mail.imap.connectiontimeout",
					String.valueOf(mailStoreConfig.getMailStoreConnectionTimeout()));
			mailStoreProperties.setProperty("mail.imap.ssl.checkserveridentity", "true");
			mailStoreProperties.setProperty("mail.imaps.ssl.checkserveridentity", "true");
			mailStoreProperties.setProperty("mail.imap.starttls.enable", "true");
			mailStoreProperties.setProperty("mail.imap.starttls.required", "true");
			mailStoreProperties.setProperty("mail.imaps.ssl.protocols", "TLSv1 TLSv1.1 TLSv1.2");
			break;

		case IMAP_TLS_SSL:
			mailStoreProperties.setProperty("mail.imaps.port",
					String.valueOf(mailStoreConfig.getMailStoreServerPort()));
			mailStoreProperties.setProperty("mail.imaps.connectiontimeout",
					String.valueOf(mailStoreConfig.getMailStoreConnectionTimeout()));
			mailStoreProperties.setProperty("mail.imaps.ssl.enable", "true");
			mailStoreProperties.setProperty("mail.imaps.ssl.checkserveridentity", "true");
			mailStoreProperties.setProperty("mail.imaps.starttls.enable", "true");
			mailStoreProperties.setProperty("mail.imaps.starttls.required", "true");
			mailStoreProperties.setProperty("mail.imaps.ssl.protocols", "TLSv1 TLSv1.1 TLSv1.2");
			break;

		}
	}

	/**
	 * Creates a new, unshared Session from the prepared properties and picks the store protocol
	 * for the type. pop3s or imaps is chosen only where the type includes SSL. The port is not
	 * passed to store.connect, so JavaMail takes it from the mail.<protocol>.port key that
	 * initProperties set.
	 */
	public void connect() throws MessagingException
	{
		switch (MailStoreTypes.get(mailStoreConfig.getMailStoreType()))
		{
		case POP3:
			this.session = Session.getInstance(mailStoreProperties);
			this.store = this.session.getStore("pop3");
			break;

		case POP3_SSL:
			this.session = Session.getInstance(mailStoreProperties);
			this.store = this.session.getStore("pop3s");
			break;

		case POP3_TLS:
			this.session = Session.getInstance(mailStoreProperties);
			this.store = this.session.getStore("pop3");
			break;

		case POP3_TLS_SSL:
			this.session = Session.getInstance(mailStoreProperties);
			this.store = this.session.getStore("pop3s");
			break;

		case IMAP:
			this.session = Session.getInstance(mailStoreProperties);
			this.store = this.session.getStore("imap");
			break;

		case IMAP_SSL:
			this.session = Session.getInstance(mailStoreProperties);
			this.store = this.session.getStore("imaps");
			break;

		case IMAP_TLS:
			this.session = Session.getInstance(mailStoreProperties);
			this.store = this.session.getStore("imap");
			break;

		case IMAP_TLS_SSL:
			this.session = Session.getInstance(mailStoreProperties);
			this.store = this.session.getStore("imaps");
			break;

		}
		// The debug file is opened in append mode, so repeated connects add to the same log. If
		// the file cannot be opened, the exception is ignored and the session keeps its default
		// debug stream.
		this.session.setDebug(mailStoreConfig.isMailStoreDebug());
		if (mailStoreConfig.isMailStoreDebug())
		{
			try
			{
				this.session.setDebugOut(
						new PrintStream(new FileOutputStream(mailStoreConfig.getMailStoreDebugFile(), true)));
			}
			catch (FileNotFoundException ex)
			{
			}
		}
		this.store.connect(mailStoreConfig.getMailStoreServer(), mailStoreConfig.getMailStoreUser(),
				mailStoreConfig.getMailStorePasswd());
		this.folder = this.store.getFolder(mailStoreConfig.getMailStoreFolder());
		// The folder is opened read-write because markRead and deleteMessage change flags and
		// addMessage appends messages.
		this.folder.open(Folder.READ_WRITE);
	}

	/**
	 * close(true) expunges every message flagged DELETED, which is how deleteMessage's flag
	 * removes mail on POP3. The open and connected checks let this run after a failed connect or a
	 * second time. Clearing the fields means connect must run again before the folder is used.
	 */
	public void disconnect() throws MessagingException
	{
		if (this.folder != null && this.folder.isOpen())
		{
			this.folder.close(true);
		}
		if (this.store != null && this.store.isConnected())
		{
			this.store.close();
		}
		this.folder = null;
		this.store = null;
		this.session = null;
	}

	/**
	 * With notSeen set, a FlagTerm for SEEN = false is combined with the subject term through
	 * AndTerm, so only unread messages can match. The prefix test is case-sensitive, and a message
	 * without a subject never matches. For example, "Order 42 shipped" matches the prefix "Order"
	 * but not "order". An empty prefix matches every message that has a subject. The subject
	 * argument must not be null.
	 */
	public MessageList searchSubjectStartsWith(boolean notSeen, String subject) throws MessagingException
	{
		SearchTerm searchTerm = null;
		SearchTerm subjectTerm = new SearchSubjectStartsWith(subject);
		if (notSeen)
		{
			Flags seenFlag = new Flags(Flags.Flag.SEEN);
			FlagTerm unseenFlagTerm = new FlagTerm(seenFlag, false);
			searchTerm = new AndTerm(unseenFlagTerm, subjectTerm);
		}
		else
		{
			searchTerm = subjectTerm;
		}
		// The matching messages are wrapped in a MessageList and sorted by send date before they
		// are returned.
		Message[] messages = this.folder.search(searchTerm);
		MessageList m = new MessageList(Arrays.asList(messages));
		m.sortBySendDate();
		return m;
	}

	/**
	 * Same flow as searchSubjectStartsWith, with a case-sensitive suffix test. For example,
	 * "Weekly report" matches "report". A null subject on a message never matches.
	 */
	public MessageList searchSubjectEndsWith(boolean notSeen, String subject) throws MessagingException
	{
		SearchTerm searchTerm = null;
		SearchTerm subjectTerm = new SearchSubjectEndsWith(subject);
		if (notSeen)
		{
			Flags seenFlag = new Flags(Flags.Flag.SEEN);
			FlagTerm unseenFlagTerm = new FlagTerm(seenFlag, false);
			searchTerm = new AndTerm(unseenFlagTerm, subjectTerm);
		}
		else
		{
			searchTerm = subjectTerm;
		}
		Message[] messages = this.folder.search(searchTerm);
		MessageList m = new MessageList(Arrays.asList(messages));
		m.sortBySendDate();
		return m;
	}

	/**
	 * Same flow as searchSubjectStartsWith, matching when the subject contains the text anywhere.
	 * For example, "Invoice 7 attached" matches "7 att".
	 */
	public MessageList searchSubjectContains(boolean notSeen, String subject) throws MessagingException
	{
		SearchTerm searchTerm = null;
		SearchTerm subjectTerm = new SearchSubjectContains(subject);
		if (notSeen)
		{
			Flags seenFlag = new Flags(Flags.Flag.SEEN);
			FlagTerm unseenFlagTerm = new FlagTerm(seenFlag, false);
			searchTerm = new AndTerm(unseenFlagTerm, subjectTerm);
		}
		else
		{
			searchTerm = subjectTerm;
		}
		Message[] messages = this.folder.search(searchTerm);
		MessageList m = new MessageList(Arrays.asList(messages));
		m.sortBySendDate();
		return m;
	}

	public void markRead(Message message, boolean read) throws MessagingException
	{
		// Setting or clearing SEEN decides whether later searches with notSeen set still return
		// this message.
		message.setFlag(Flags.Flag.SEEN, read);
	}

	public void addMessage(Message message) throws MessagingException
	{
		// appendMessages takes an array, so the single message is wrapped in one. It is added to
		// the currently open folder.
		Message msg[] = new Message[1];
		msg[0] = message;
		this.folder.appendMessages(msg);
	}

	/**
	 * Flags the message DELETED. For the four IMAP types the folder is expunged at once, which
	 * removes every message flagged DELETED, not only this one, and renumbers the messages that
	 * remain. For POP3 types the message is removed when disconnect closes the folder with
	 * expunge.
	 */
	public void deleteMessage(Message message) throws MessagingException
	{
		message.setFlag(Flags.Flag.DELETED, true);
		switch (MailStoreTypes.get(getMailStoreConfig().getMailStoreType()))
		{
		case IMAP:
		case IMAP_SSL:
		case IMAP_TLS:
		case IMAP_TLS_SSL:
			this.folder.expunge();
			break;
		}

	}

	/**
	 * A message whose content is a String (plain text) returns null. Any other content that is not
	 * a Multipart also returns null. A Multipart returns a flat list, which is empty when no part
	 * is an attachment, so callers must handle both null and an empty list. For example, a mixed
	 * message with a text body and a report.pdf part returns a list holding only the PDF part.
	 */
	public List<BodyPart> getAttachments(Message message) throws Exception
	{
		Object content = message.getContent();
		if (content instanceof String)
		{
			// there are no attachments
			return null;
		}
		else if (content instanceof Multipart)
		{
			Multipart multipart = (Multipart) content;
			List<BodyPart> result = new ArrayList<BodyPart>();
			for (int i = 0; i < multipart.getCount(); i++)
			{
				result.addAll(getAttachments(multipart.getBodyPart(i)));
			}
			return result;
		}
		return null;
	}

	/**
	 * A leaf part (stream, string or embedded message) counts as an attachment if its disposition
	 * is "attachment" in any case, or if it has a non-empty file name. An inline text body
	 * therefore gives an empty list. Nested multiparts are searched at any depth, and any other
	 * content type adds nothing.
	 */
	protected List<BodyPart> getAttachments(BodyPart part) throws Exception
	{
		List<BodyPart> result = new ArrayList<BodyPart>();
		Object content = part.getContent();
		if (content instanceof InputStream || content instanceof String || content instanceof Message)
		{
			if ("attachment".equalsIgnoreCase(part.getDisposition()) || !StringUtils.isNullOrEmpty(part.getFileName()))
			{
				result.add(part);
			}
			else
			{
				return new ArrayList<BodyPart>();
			}
		}
		else if (content instanceof Multipart)
		{
			Multipart multipart = (Multipart) content;
			for (int i = 0; i < multipart.getCount(); i++)
			{
				BodyPart bodyPart = multipart.getBodyPart(i);
				result.addAll(getAttachments(bodyPart));
			}
		}
		return result;
	}

	/**
	 * Returns null until initProperties has run.
	 */
	public synchronized MailStoreProperties getMailStoreConfig()
	{
		return mailStoreConfig;
	}

	/**
	 * A custom SearchTerm whose match runs in Java against each message's subject. The
	 * serialVersionUID is there because SearchTerm is Serializable.
	 */
	protected class SearchSubjectContains extends SearchTerm
	{

		private static final long serialVersionUID = 1L;
		private String subject = "";

		public SearchSubjectContains(String subject)
		{
			this.subject = subject;
		}

		public boolean match(Message message)
		{
			try
			{
				String messageSubject = message.getSubject();
				if (messageSubject != null && messageSubject.contains(this.subject))
					return true;
			}
			catch (MessagingException ex)
			{
				// If reading the subject fails, the stack trace is printed and the message counts
				// as a non-match, so the search carries on with the other messages.
				ex.printStackTrace();

			}
			return false;
		}
	}

	/**
	 * Suffix counterpart of SearchSubjectContains. A null subject or a failed subject read counts
	 * as no match.
	 */
	protected class SearchSubjectEndsWith extends SearchTerm
	{

		private static final long serialVersionUID = 1L;
		private String subject = "";

		public SearchSubjectEndsWith(String subject)
		{
			this.subject = subject;
		}

		public boolean match(Message message)
		{
			try
			{
				String messageSubject = message.getSubject();
				if (messageSubject != null && messageSubject.endsWith(this.subject))
					return true;
			}
			catch (MessagingException ex)
			{
				ex.printStackTrace();

			}
			return false;
		}
	}

	/**
	 * Prefix counterpart of SearchSubjectContains, used by searchSubjectStartsWith. The match is
	 * case-sensitive.
	 */
	protected class SearchSubjectStartsWith extends SearchTerm
	{

		private static final long serialVersionUID = 1L;
		private String subject = "";

		public SearchSubjectStartsWith(String subject)
		{
			this.subject = subject;
		}

		public boolean match(Message message)
		{
			try
			{
				String messageSubject = message.getSubject();
				if (messageSubject != null && messageSubject.startsWith(this.subject))
					return true;
			}
			catch (MessagingException ex)
			{
				ex.printStackTrace();

			}
			return false;
		}
	}

}
