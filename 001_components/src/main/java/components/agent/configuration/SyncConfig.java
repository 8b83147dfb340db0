/*
 * Holds the settings for sending agent data to a sync target, either by mail or over HTTP or HTTPS
 * as selected by syncMode, together with timeouts, retry counts, proxy settings and the mail store
 * used for the return direction. Defaults come from the field initializers and the constructor.
 * load and save wrap the ConfigBase persistence so that the two passwords are decoded in memory
 * but encoded in the file. The check methods test whether the fields the current mode needs are
 * filled in. buildChangesList and syncPropertyChanges compare and merge the config's own fields
 * and its three nested objects under matching names, so those names must stay in step. Every
 * getter and setter is synchronized on the instance, as are load and save.
 */
package components.agent.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import components.agent.manager.AgentManager;
import components.agent.sync.SyncModes;
import components.base.branding.Branding;
import components.base.utils.StringUtils;
import components.common.configuration.ConfigBase;
import components.common.mail.store.MailStoreProperties;
import components.common.objectchanges.ObjectChangesList;
import components.common.objectchanges.ObjectPropertyChange;
import components.common.scheduler.IntervalUnitEnum;
import components.common.scheduler.TaskIntervalConfig;

import java.io.IOException;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLStreamException;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown=true)
public class SyncConfig extends ConfigBase
{
	/**
	 * Not annotated with ObjectPropertyChange; buildChangesList and syncPropertyChanges handle it
	 * separately under the key "mailQueueIntervalConfig".
	 */
	private TaskIntervalConfig mailQueueIntervalConfig;
	@ObjectPropertyChange
	private int syncMode = SyncModes.disabled.getValue();
	@ObjectPropertyChange
	private String syncServerURL = "";
	@ObjectPropertyChange
	private int syncServerPort = 443;
	@ObjectPropertyChange
	private String syncServerLoginName;
	@ObjectPropertyChange
	private String syncServerLoginPasswd;
	@ObjectPropertyChange
	private int syncServerTimeout = 10000;
	@ObjectPropertyChange
	private int syncServerReadTimeout = 115;
	@ObjectPropertyChange
	private int syncPullReadTimeout = 10;
	@ObjectPropertyChange
	private boolean supportUpdates;
	@ObjectPropertyChange
	private String syncMailAddress = "";
	@ObjectPropertyChange
	private String syncReceiveMailAddress = "";
	@ObjectPropertyChange
	private String syncMailSubject = Branding.agentShortName + " AgentData";
	/**
	 * Like the two interval configs, this nested object carries no annotation and is compared and
	 * merged under its own field name.
	 */
	private MailStoreProperties mailStoreConfig;
	private TaskIntervalConfig syncIntervalConfig;
	@ObjectPropertyChange
	private boolean syncAfterStatusUpdate = false;	
	@ObjectPropertyChange
	private boolean syncAfterVBMCounterUpdate = true;	
	@ObjectPropertyChange
	private boolean syncOnTicket = true;
	@ObjectPropertyChange
	private boolean syncIntervalEnabled = true;
	@ObjectPropertyChange
	private boolean syncBidiEnabled = true;
	@ObjectPropertyChange
	private boolean checkServerCert = true;
	@ObjectPropertyChange
	private String proxyServer;
	@ObjectPropertyChange
	private int proxyPort = 8080;
	@ObjectPropertyChange
	private String proxyUser;
	@ObjectPropertyChange
	private String proxyPassword;
	@ObjectPropertyChange
	private boolean proxyUseSSLTunnel = false;
	@ObjectPropertyChange
	private int syncMailMaxAttachementSize = 0;
	@ObjectPropertyChange
	private int syncConnectTries = 4;
	@ObjectPropertyChange
	private int syncReconnectWait = 90000;
	@ObjectPropertyChange
	private int syncPostSpeedLimit = 256;
	@ObjectPropertyChange
	private boolean keepSyncMails = true;
	@ObjectPropertyChange
	private boolean serverSideMailHandling = false;
	@ObjectPropertyChange
	private boolean serverAgentLicensing = true;
	@ObjectPropertyChange
	private boolean serverBrandDownload = true;
	@ObjectPropertyChange
	private int syncVersion = 2;
	@ObjectPropertyChange
	private boolean usePullSync = false;
	/**
	 * These two flags carry no ObjectPropertyChange annotation, unlike the fields above them.
	 */
	private boolean disableEncrypt = false;
	private boolean ultraPrivacy = false; 

	protected int currentVersion ()
	{
		return 2;
	}
	
	/**
	 * The sync interval starts as unit Day with value 1 and the mail queue interval as unit Minute
	 * with value 10; a new MailStoreProperties is created here so that load, save and
	 * checkStoreConfig can call it without a null check.
	 */
	public SyncConfig ()
	{
		syncIntervalConfig = new TaskIntervalConfig(IntervalUnitEnum.Day,1,true);
		syncIntervalConfig.setDays(true);
		syncIntervalConfig.setHours(false);
		syncIntervalConfig.setHour(1,true);
		mailStoreConfig = new MailStoreProperties();
		mailQueueIntervalConfig = new TaskIntervalConfig(IntervalUnitEnum.Minute,10,true);
		mailQueueIntervalConfig.setHours(true);
		mailQueueIntervalConfig.setDays(true);
	}
	
	public synchronized TaskIntervalConfig getSyncIntervalConfig() {
		return syncIntervalConfig;
	}

	
	public synchronized void setSyncIntervalConfig(
			TaskIntervalConfig syncIntervalConfig) {
		this.syncIntervalConfig = syncIntervalConfig;
	}

	
	public synchronized String getSyncServerURL() {
		return syncServerURL;
	}

	public synchronized void setSyncServerURL(String syncServerURL) {
		this.syncServerURL = syncServerURL;
	}

	public synchronized String getSyncServerLoginName() {
		return syncServerLoginName;
	}

	public synchronized void setSyncServerLoginName(String syncServerLoginName) {
		this.syncServerLoginName = syncServerLoginName;
	}

	public synchronized String getSyncServerLoginPasswd() {
		return syncServerLoginPasswd;
	}

	public synchronized void setSyncServerLoginPasswd(String syncServerLoginPDW) {
		this.syncServerLoginPasswd = syncServerLoginPDW;
	}

	
	public synchronized int getSyncServerTimeout() {
		return syncServerTimeout;
	}

	
	public synchronized void setSyncServerTimeout(int syncServerTimeout) {
		this.syncServerTimeout = syncServerTimeout;
	}

	
	public synchronized boolean isSupportUpdates() {
		return supportUpdates;
	}

	
	public synchronized void setSupportUpdates(boolean supportUpdates) {
		this.supportUpdates = supportUpdates;
	}

	
	public synchronized String getSyncMailAddress() {
		return syncMailAddress;
	}

	
	public synchronized void setSyncMailAddress(String syncMailAddress) {
		this.syncMailAddress = syncMailAddress;
	}

	public synchronized String getSyncReceiveMailAddress() {
		return syncReceiveMailAddress;
	}

	
	public synchronized void setSyncReceiveMailAddress(String syncReceiveMailAddress) {
		this.syncReceiveMailAddress = syncReceiveMailAddress;
	}

	
	public synchronized MailStoreProperties getMailStoreConfig() {
		return mailStoreConfig;
	}

	
	public synchronized void setMailStoreConfig(MailStoreProperties mailStoreConfig) {
		this.mailStoreConfig = mailStoreConfig;
	}

	
	public synchronized boolean isSyncAfterStatusUpdate() {
		return syncAfterStatusUpdate;
	}

	public synchronized void setSyncAfterStatusUpdate(boolean syncAfterStatusUpdate) {
		this.syncAfterStatusUpdate = syncAfterStatusUpdate;
	}

	
	public synchronized boolean isSyncAfterVBMCounterUpdate() {
		return syncAfterVBMCounterUpdate;
	}

	public synchronized void setSyncAfterVBMCounterUpdate(
			boolean syncAfterVBMCounterUpdate) {
		this.syncAfterVBMCounterUpdate = syncAfterVBMCounterUpdate;
	}

	
	public synchronized boolean isSyncIntervalEnabled() {
		return syncIntervalEnabled;
	}

	public synchronized void setSyncIntervalEnabled(boolean syncIntervalEnabled) {
		this.syncIntervalEnabled = syncIntervalEnabled;
	}

	public synchronized boolean isSyncBidiEnabled() {
		return syncBidiEnabled;
	}

	public synchronized void setSyncBidiEnabled(boolean syncBidiEnabled) {
		this.syncBidiEnabled = syncBidiEnabled;
	}

	
	public synchronized String getSyncMailSubject() {
		return syncMailSubject;
	}

	
	public synchronized void setSyncMailSubject(String syncMailSubject) {
		this.syncMailSubject = syncMailSubject;
	}

	
	public synchronized int getSyncMode() {
		return syncMode;
	}

	
	public synchronized void setSyncMode(int syncMode) {
		this.syncMode = syncMode;
	}

	
	public synchronized int getSyncServerPort() {
		return syncServerPort;
	}

	
	public synchronized void setSyncServerPort(int syncServerPort) {
		this.syncServerPort = syncServerPort;
	}

	/**
	 * Example: a syncMode of 2 gives true, while 0 or any negative value gives false.
	 */
	public synchronized boolean isSyncEnabled() {
		if (syncMode>0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	
	public synchronized TaskIntervalConfig getMailQueueIntervalConfig() {
		return mailQueueIntervalConfig;
	}

	
	public synchronized void setMailQueueIntervalConfig(
			TaskIntervalConfig mailQueueIntervalConfig) {
		this.mailQueueIntervalConfig = mailQueueIntervalConfig;
	}

	public synchronized boolean isCheckServerCert() {
		return checkServerCert;
	}

	
	public synchronized void setCheckServerCert(boolean checkServerCert) {
		this.checkServerCert = checkServerCert;
	}

	
	public synchronized String getProxyServer() {
		return proxyServer;
	}

	
	public synchronized void setProxyServer(String proxyServer) {
		this.proxyServer = proxyServer;
	}

	public synchronized int getProxyPort() {
		return proxyPort;
	}

	public synchronized void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	public synchronized String getProxyUser() {
		return proxyUser;
	}

	public synchronized void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}

	public synchronized String getProxyPassword() {
		return proxyPassword;
	}

	public synchronized void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}

	public synchronized boolean isProxyUseSSLTunnel() {
		return proxyUseSSLTunnel;
	}

	public synchronized void setProxyUseSSLTunnel(boolean proxyUseSSLTunnel) {
		this.proxyUseSSLTunnel = proxyUseSSLTunnel;
	}

	public synchronized int getSyncMailMaxAttachementSize() {
		return syncMailMaxAttachementSize;
	}

	public synchronized void setSyncMailMaxAttachementSize(int maxAttachementSize) {
		this.syncMailMaxAttachementSize = maxAttachementSize;
	}

	public synchronized int getSyncConnectTries() {
		return syncConnectTries;
	}

	public synchronized void setSyncConnectTries(int syncConnectTries) {
		this.syncConnectTries = syncConnectTries;
	}

	public synchronized int getSyncReconnectWait() {
		return syncReconnectWait;
	}

	public synchronized void setSyncReconnectWait(int syncReconnectWait) {
		this.syncReconnectWait = syncReconnectWait;
	}

	/**
	 * The getter writes back: after setSyncPostSpeedLimit(0), the first call returns 256 and also
	 * stores 256 in the field, so a later save writes 256 instead of 0.
	 */
	public synchronized int getSyncPostSpeedLimit() {
		if (syncPostSpeedLimit == 0)
		{
			syncPostSpeedLimit = 256;
		}
		return syncPostSpeedLimit;
	}

	public synchronized void setSyncPostSpeedLimit(int syncPostSpeedLimit) {
		this.syncPostSpeedLimit = syncPostSpeedLimit;
	}

	
	public synchronized boolean isKeepSyncMails() {
		return keepSyncMails;
	}

	
	public synchronized void setKeepSyncMails(boolean keepSyncMails) {
		this.keepSyncMails = keepSyncMails;
	}

	
	public synchronized boolean isServerSideMailHandling() {
		return serverSideMailHandling;
	}

	
	public synchronized void setServerSideMailHandling(boolean serverSideMailHandling) {
		this.serverSideMailHandling = serverSideMailHandling;
	}

	
	public synchronized boolean isServerAgentLicensing() {
		return serverAgentLicensing;
	}

	
	public synchronized void setServerAgentLicensing(boolean serverAgentLicensing) {
		this.serverAgentLicensing = serverAgentLicensing;
	}

	
	public synchronized boolean isSyncOnTicket() {
		return syncOnTicket;
	}

	
	public synchronized void setSyncOnTicket(boolean syncOnTicket) {
		this.syncOnTicket = syncOnTicket;
	}

	
	public synchronized boolean isServerBrandDownload() {
		return serverBrandDownload;
	}

	
	public synchronized void setServerBrandDownload(boolean serverBrandDownload) {
		this.serverBrandDownload = serverBrandDownload;
	}

	
	public synchronized int getSyncVersion() {
		return syncVersion;
	}

	public synchronized void setSyncVersion(int syncVersion) {
		this.syncVersion = syncVersion;
	}

	
	public synchronized boolean isUsePullSync() {
		return usePullSync;
	}

	
	public synchronized void setUsePullSync(boolean usePullSync) {
		this.usePullSync = usePullSync;
	}

	
	public synchronized int getSyncServerReadTimeout() {
		return syncServerReadTimeout;
	}

	
	public synchronized void setSyncServerReadTimeout(int syncServerReadTimeout) {
		this.syncServerReadTimeout = syncServerReadTimeout;
	}

	
	public synchronized int getSyncPullReadTimeout() {
		return syncPullReadTimeout;
	}

	
	public synchronized void setSyncPullReadTimeout(int syncPullReadTimeout) {
		this.syncPullReadTimeout = syncPullReadTimeout;
	}

	
	public synchronized boolean isDisableEncrypt() {
		return disableEncrypt;
	}

	
	public synchronized void setDisableEncrypt(boolean disableEncrypt) {
		this.disableEncrypt = disableEncrypt;
	}

	
	public synchronized boolean isUltraPrivacy() {
		return ultraPrivacy;
	}

	
	public synchronized void setUltraPrivacy(boolean ultraPrivacy) {
		this.ultraPrivacy = ultraPrivacy;
	}

	/**
	 * Runs the base load first and touches the fields only if it reports success; on failure the
	 * fields keep whatever the base class left in them and false is returned.
	 */
	@Override
	public synchronized boolean load (String path) throws XMLStreamException, IOException
	{
		boolean result;
		
		result = super.load(path);
		
		if (result)
		{
			// Whatever the file holds, this flag is reset to false after every successful load.
			syncAfterStatusUpdate = false;
			// The login password is decoded for every loaded file, whatever its version.
			syncServerLoginPasswd = decodePassword(syncServerLoginPasswd);
			// The version field comes from the base class and is checked only against 0; the mail
			// store password is decoded only when that version is above 0.
			if (version > 0)
			{
				mailStoreConfig.setMailStorePasswd(decodePassword(mailStoreConfig.getMailStorePasswd()));
			}
			else
			{
				// save the file new, with actualized version inside
				save(path, true, true);
			}
		}

		return result;
	}
	
	/**
	 * Encodes the passwords only for the duration of super.save and restores the plain values
	 * afterwards, so the in-memory object keeps decoded passwords. A null password comes back as
	 * an empty string. The plain values are restored even if super.save throws.
	 */
	@Override
	public synchronized void save (String path, boolean updateTimestamp, boolean writeBak) throws XMLStreamException, IOException
	{
		// The old value is captured before encoding, so the finally block can put the plain text
		// back even if writing fails.
		String syncServerLoginPasswdOld = syncServerLoginPasswd;
		// A null or empty password is written as it stands without encoding, and the field becomes
		// an empty string once save has finished.
		if (!StringUtils.isNullOrEmpty(syncServerLoginPasswd))
		{
			syncServerLoginPasswd  = encodePassword(syncServerLoginPasswd);
		}
		else
		{
			syncServerLoginPasswdOld = "";
		}
		// Needs mailStoreConfig to be non-null; it is created in the constructor, but a
		// setMailStoreConfig(null) would make this line throw.
		String mailStorePasswdOld = mailStoreConfig.getMailStorePasswd();
		if (!StringUtils.isNullOrEmpty(mailStorePasswdOld))
		{
			mailStoreConfig.setMailStorePasswd(encodePassword(mailStoreConfig.getMailStorePasswd())) ;
		}
		else
		{
			mailStorePasswdOld = "";
		}
		
		try
		{
			super.save(path, updateTimestamp, writeBak);
		}
		finally
		{
			syncServerLoginPasswd = syncServerLoginPasswdOld;
			mailStoreConfig.setMailStorePasswd(mailStorePasswdOld);
		}
		
	}
	
	/**
	 * True only when the subject, the store folder, the store server and the receive address are
	 * all non-empty; the non-short-circuit &= still runs every test but gives the same result as
	 * &&.
	 */
	public boolean checkStoreConfig ()
	{
		boolean result = true;
		
		result &= !StringUtils.isNullOrEmpty(syncMailSubject);
		result &= !StringUtils.isNullOrEmpty(mailStoreConfig.getMailStoreFolder());
		result &= !StringUtils.isNullOrEmpty(mailStoreConfig.getMailStoreServer());
		result &= !StringUtils.isNullOrEmpty(getSyncReceiveMailAddress());
		
		return result;
	}
	
	/**
	 * Only a non-empty URL and a port above 0 are required; the URL format and an upper port limit
	 * are not checked. Example: the default port 443 with an empty URL gives false.
	 */
	public boolean checkServerConfig ()
	{
		boolean result = true;
		
		result &= !StringUtils.isNullOrEmpty(syncServerURL);
		result &= syncServerPort > 0;
		
		return result;
	}
	
	/**
	 * True only in HTTP or HTTPS mode with a valid server config; the eMail mode and every other
	 * mode give false.
	 */
	public boolean isDirectSync ()
	{
		boolean result = false;
		
		switch (SyncModes.get(syncMode))
		{
			case HTTP:
			case HTTPS:
			{
				result = checkServerConfig();
				break;
			}
			default:
				break;
		}
		
		return result;
	}
	
	/**
	 * The agentId is needed only in eMail mode, where the SMTP settings come from that agent's
	 * config handler; HTTP and HTTPS need only the server fields, and every other mode, disabled
	 * among them, yields false.
	 */
	public boolean checkConfig (String agentId)
	{
		boolean result = false;
		
		switch (SyncModes.get(syncMode))
		{
			case eMail:
			{
				// Relies on AgentManager.getInstance() returning a handler for agentId that has an
				// SMTP config.
				result = AgentManager.getInstance().getConfigHandler(agentId).getSmtpConfig().checkConfig();
				result &= !StringUtils.isNullOrEmpty(getSyncMailAddress());
				// The mail store is checked only when syncing in both directions, since it is used
				// only to receive mail back.
				if (isSyncBidiEnabled())
				{
					result &= checkStoreConfig();
				}
				break;
			}
			case HTTP:
			case HTTPS:
			{
				result = checkServerConfig();
				break;
			}
			default:
				break;
		}
		
		return result;
	}
	
	/**
	 * True only in HTTP or HTTPS mode when the server config is valid and serverSideMailHandling
	 * is on.
	 */
	public boolean checkManagerMailConfig ()
	{
		boolean result = false;
		
		switch (SyncModes.get(syncMode))
		{
			case HTTP:
			case HTTPS:
			{
				result = checkServerConfig();
				result &= isServerSideMailHandling();
				break;
			}
			default:
				break;
		}
		
		return result;
	}
	
	
	public void fixSyncIntervalConfig (TaskIntervalConfig trackIntervalConfig)
	{
		
	}

	/**
	 * First compares this object's own annotated fields, then appends the changes of the three
	 * nested objects to the same list, each under its field name.
	 */
	public ObjectChangesList buildChangesList (SyncConfig origConfig, String userId) throws NoSuchFieldException, SecurityException, IllegalAccessException
	{
		ObjectChangesList changes = ObjectChangesList.buildChangesList(null, origConfig, this, userId);
		
    	// These key strings must match the ones syncPropertyChanges passes to getMaxChanges, or
    	// the recorded changes of that nested object will not be found when merging.
    	ObjectChangesList.buildChangesList(changes, "mailQueueIntervalConfig", null, origConfig.getMailQueueIntervalConfig(), getMailQueueIntervalConfig(), userId);
    	ObjectChangesList.buildChangesList(changes, "syncIntervalConfig", null, origConfig.getSyncIntervalConfig(), getSyncIntervalConfig(), userId);
    	ObjectChangesList.buildChangesList(changes, "mailStoreConfig", null, origConfig.getMailStoreConfig(), getMailStoreConfig(), userId);
    	
    	return changes;
	}
	
	/**
	 * Merges the top-level config and each of the three nested objects one by one, each time
	 * passing the original object with its latest changes from origChangeList and this object with
	 * its latest changes from changedChangeList. The top-level changes are looked up under the
	 * literal "SyncConfig". Returns this, so the merged values end up in this instance.
	 */
	public SyncConfig syncPropertyChanges (SyncConfig origConfig, ObjectChangesList origChangeList, ObjectChangesList changedChangeList) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InterruptedException
	{
		// sync the config itself and each of its sub objects
		ObjectChangesList.syncPropertyChanges(origConfig, origChangeList.getMaxChanges(null, "SyncConfig"), this, changedChangeList.getMaxChanges(null, "SyncConfig"));
		ObjectChangesList.syncPropertyChanges(origConfig.getMailQueueIntervalConfig(), origChangeList.getMaxChanges(null, "mailQueueIntervalConfig"), getMailQueueIntervalConfig(), changedChangeList.getMaxChanges(null, "mailQueueIntervalConfig"));
		ObjectChangesList.syncPropertyChanges(origConfig.getSyncIntervalConfig(), origChangeList.getMaxChanges(null, "syncIntervalConfig"), getSyncIntervalConfig(), changedChangeList.getMaxChanges(null, "syncIntervalConfig"));
		ObjectChangesList.syncPropertyChanges(origConfig.getMailStoreConfig(), origChangeList.getMaxChanges(null, "mailStoreConfig"), getMailStoreConfig(), changedChangeList.getMaxChanges(null, "mailStoreConfig"));		
		
		return this;
	}
	
}
