/*
 * Holds the settings for sending mail over SMTP: server, ports, credentials, transport mode,
 * timeouts, sender identity and debug output. Each getter and setter is synchronized on the
 * instance, so a thread reading one field sees the latest write to it from another thread; a group
 * of fields read one after another is not read atomically. The class can be bound as an XML root
 * element, and Jackson ignores unknown properties when reading it. Each field that needs a value
 * starts with a default, so a new instance can be used before it is configured.
 */
package components.common.mail.smtp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import components.base.branding.Branding;
import components.common.objectchanges.ObjectPropertyChange;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class SMTPProperties
{

	@ObjectPropertyChange
	private String smtpServer;

	@ObjectPropertyChange
	private int smtpPort = 25;


	/**
	 * Only a getter is declared for this field. Its default of 25 matches SMTPTransports.SMTP.
	 */
	@ObjectPropertyChange
	private int smtpSMTPPort = 25;

	public synchronized int getSmtpSMTPPort()
	{
		return smtpSMTPPort;
	}

	@ObjectPropertyChange
	private int smtpSSLPort = 465;

	@ObjectPropertyChange
	private int smtpTLSPort = 587;

	@ObjectPropertyChange
	private String smtpUser;

	@ObjectPropertyChange
	private String smtpPasswd;

	/**
	 * Stores the numeric code of an SMTPTransports constant, not the constant itself.
	 * SMTPTransports.get turns it back into the enum and returns null for a code no constant has.
	 * The default is SMTP's code, 1.
	 */
	@ObjectPropertyChange
	private int smtpTransport = SMTPTransports.SMTP.getValue();

	@ObjectPropertyChange
	private int smtpTimeout = 25000;


	@ObjectPropertyChange
	private int smtpConnectionTimeout = 5000;

	/**
	 * The default sender address and sender name are both built from the branding short name. They
	 * are fixed when the instance is created.
	 */
	@ObjectPropertyChange
	private String senderAddress = Branding.agentShortName + "@noreply.de";

	@ObjectPropertyChange
	private String senderName = Branding.agentShortName;

	/**
	 * These fields have no initializer, so domainName starts as null and authenticate starts as
	 * false.
	 */
	private String domainName;
	private boolean authenticate;

	private boolean debug = false;

	private String debugFile = "";

	public synchronized String getDebugFile()
	{
		return debugFile;
	}

	public synchronized void setDebugFile(String debugFile)
	{
		this.debugFile = debugFile;
	}

	public synchronized String getSmtpServer()
	{
		return smtpServer;
	}

	public synchronized void setSmtpServer(String smtpServer)
	{
		this.smtpServer = smtpServer;
	}

	public synchronized int getSmtpPort()
	{
		return smtpPort;
	}

	public synchronized void setSmtpPort(int smtpPort)
	{
		this.smtpPort = smtpPort;
	}

	public synchronized String getSmtpUser()
	{
		return smtpUser;
	}

	public synchronized void setSmtpUser(String smtpUser)
	{
		this.smtpUser = smtpUser;
	}

	public synchronized String getSmtpPasswd()
	{
		return smtpPasswd;
	}

	public synchronized void setSmtpPasswd(String smtpPasswd)
	{
		this.smtpPasswd = smtpPasswd;
	}

	public synchronized String getDomainName()
	{
		return domainName;
	}

	public synchronized void setDomainName(String domainName)
	{
		this.domainName = domainName;
	}

	public synchronized boolean isAuthenticate()
	{
		return authenticate;
	}

	public synchronized void setAuthenticate(boolean authenticate)
	{
		this.authenticate = authenticate;
	}

	public synchronized int getSmtpSSLPort()
	{
		return smtpSSLPort;
	}

	public synchronized void setSmtpSSLPort(int smtpSSLPort)
	{
		this.smtpSSLPort = smtpSSLPort;
	}

	public synchronized int getSmtpTimeout()
	{
		return smtpTimeout;
	}

	public synchronized void setSmtpTimeout(int smtpTimeout)
	{
		this.smtpTimeout = smtpTimeout;
	}

	public synchronized int getSmtpTLSPort()
	{
		return smtpTLSPort;
	}

	public synchronized void setSmtpTLSPort(int smtpTLSPort)
	{
		this.smtpTLSPort = smtpTLSPort;
	}

	public synchronized int getSmtpTransport()
	{
		return smtpTransport;
	}

	public synchronized void setSmtpTransport(int smtpTransport)
	{
		this.smtpTransport = smtpTransport;
	}

	public synchronized String getSenderAddress()
	{
		return senderAddress;
	}

	public synchronized void setSenderAddress(String senderAddress)
	{
		this.senderAddress = senderAddress;
	}

	public synchronized String getSenderName()
	{
		return senderName;
	}

	public synchronized void setSenderName(String senderName)
	{
		this.senderName = senderName;
	}

	public synchronized boolean isDebug()
	{
		return debug;
	}

	public synchronized void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	public synchronized int getSmtpConnectionTimeout()
	{
		return smtpConnectionTimeout;
	}

	public synchronized void setSmtpConnectionTimeout(int smtpConnectionTimeout)
	{
		this.smtpConnectionTimeout = smtpConnectionTimeout;
	}

}
