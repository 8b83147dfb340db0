/*
 * Holds the settings for reaching a mail store: the server, a default port and one port for each
 * protocol variant, the folder, the credentials, a numeric store type, two timeouts and debug
 * output. Every getter and setter is synchronized on the instance, so a value written by one
 * thread is seen by others that read it through the getters. The class is marked as a JAXB root
 * element and tells Jackson to ignore unknown properties, so JSONMapper's mapper can read it from
 * JSON written with extra fields. The store type is kept as an int code of a MailStoreTypes
 * constant and defaults to the POP3 code.
 */
package components.common.mail.store;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown=true)
public class MailStoreProperties {

	private String mailStoreServer;
	/**
	 * Defaults to 110, the port MailStoreTypes gives for POP3, which is also the default store
	 * type below.
	 */
	private int mailStoreServerPort=110;
	/**
	 * Defaults to 110, matching the POP3 and POP3_TLS ports in MailStoreTypes.
	 */
	private int mailStorePOPPort=110;
	/**
	 * Defaults to 995, the same as MailStoreTypes gives for the POP3 SSL types.
	 */
	private int mailStorePOPSSLPort=995;
	/**
	 * Defaults to 143, the port MailStoreTypes gives for IMAP and IMAP_TLS; the SSL field below
	 * uses 993, as IMAP_SSL and IMAP_TLS_SSL do.
	 */
	private int mailStoreIMAPPort=143;
	private int mailStoreIMAPSSLPort=993;
	private String mailStoreFolder="inbox";
	private String mailStoreUser;
	private String mailStorePasswd;
	/**
	 * Holds the int code rather than the enum. MailStoreTypes.get turns it back into a constant
	 * and returns null for a code with no constant, such as 0.
	 */
	private int mailStoreType=MailStoreTypes.POP3.getValue();
	/**
	 * 2*60*1000 evaluates to 120000, which is two minutes if the value is read as milliseconds.
	 */
	private int mailStoreTimeout=2*60*1000;
	private int mailStoreConnectionTimeout=5000;
	private boolean mailStoreDebug=false;
	private String mailStoreDebugFile= "";

	
	/**
	 * Each accessor locks this instance, so no getter runs while a setter is running on the same
	 * object. Reading several fields one after another is still not atomic as a group.
	 */
	public synchronized String getMailStoreServer() {
		return mailStoreServer;
	}
	public synchronized void setMailStoreServer(String mailStoreServer) {
		this.mailStoreServer = mailStoreServer;
	}
	public synchronized int getMailStoreServerPort() {
		return mailStoreServerPort;
	}
	public synchronized void setMailStoreServerPort(int mailStoreServerPort) {
		this.mailStoreServerPort = mailStoreServerPort;
	}
	public synchronized int getMailStorePOPPort() {
		return mailStorePOPPort;
	}
	public synchronized void setMailStorePOPPort(int mailStorePOPPort) {
		this.mailStorePOPPort = mailStorePOPPort;
	}
	public synchronized int getMailStorePOPSSLPort() {
		return mailStorePOPSSLPort;
	}
	public synchronized void setMailStorePOPSSLPort(int mailStorePOPSSLPort) {
		this.mailStorePOPSSLPort = mailStorePOPSSLPort;
	}
	public synchronized int getMailStoreIMAPPort() {
		return mailStoreIMAPPort;
	}
	public synchronized void setMailStoreIMAPPort(int mailStoreIMAPPort) {
		this.mailStoreIMAPPort = mailStoreIMAPPort;
	}
	public synchronized int getMailStoreIMAPSSLPort() {
		return mailStoreIMAPSSLPort;
	}
	public synchronized void setMailStoreIMAPSSLPort(int mailStoreIMAPSSLPort) {
		this.mailStoreIMAPSSLPort = mailStoreIMAPSSLPort;
	}
	public synchronized String getMailStoreFolder() {
		return mailStoreFolder;
	}
	public synchronized void setMailStoreFolder(String mailStoreFolder) {
		this.mailStoreFolder = mailStoreFolder;
	}
	public synchronized String getMailStoreUser() {
		return mailStoreUser;
	}
	public synchronized void setMailStoreUser(String mailStoreUser) {
		this.mailStoreUser = mailStoreUser;
	}
	public synchronized String getMailStorePasswd() {
		return mailStorePasswd;
	}
	public synchronized void setMailStorePasswd(String mailStorePasswd) {
		this.mailStorePasswd = mailStorePasswd;
	}
	public synchronized int getMailStoreType() {
		return mailStoreType;
	}
	/**
	 * Accepts any int. A value that matches no MailStoreTypes code is stored as given.
	 */
	public synchronized void setMailStoreType(int mailStoreType) {
		this.mailStoreType = mailStoreType;
	}
	public synchronized int getMailStoreTimeout() {
		return mailStoreTimeout;
	}
	public synchronized void setMailStoreTimeout(int mailStoreTimeout) {
		this.mailStoreTimeout = mailStoreTimeout;
	}
	public synchronized int getMailStoreConnectionTimeout() {
		return mailStoreConnectionTimeout;
	}
	public synchronized void setMailStoreConnectionTimeout(
			int mailStoreConnectionTimeout) {
		this.mailStoreConnectionTimeout = mailStoreConnectionTimeout;
	}
	public synchronized boolean isMailStoreDebug() {
		return mailStoreDebug;
	}
	public synchronized void setMailStoreDebug(boolean mailStoreDebug) {
		this.mailStoreDebug = mailStoreDebug;
	}
	public synchronized String getMailStoreDebugFile() {
		return mailStoreDebugFile;
	}
	public synchronized void setMailStoreDebugFile(String mailStoreDebugFile) {
		this.mailStoreDebugFile = mailStoreDebugFile;
	}
		
}
