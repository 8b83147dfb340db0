/*
 * Holds the settings for reaching one SNMP agent: version, read and write communities, port,
 * timeout, pause and retries, and the SNMPv3 user, authentication, privacy and context values.
 * Every accessor is synchronized on the instance, so each single read or write is atomic. The copy
 * constructor builds a separate instance from another one. The class is a JAXB XML root element,
 * and each field carries the ObjectPropertyChange annotation.
 */
package components.snmp;

import components.common.objectchanges.ObjectPropertyChange;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement

public class SnmpConfiguration {
	
	/**
	 * JAXB needs a no-argument constructor to create instances when unmarshalling; fields keep
	 * their declared defaults.
	 */
	public SnmpConfiguration(){}
	
	/**
	 * Copies every field through the source's getters. Each getter locks the source separately, so
	 * if another thread changes baseConfig during the copy, the copy can mix old and new values.
	 * String fields end up referring to the same objects.
	 */
	public SnmpConfiguration(SnmpConfiguration baseConfig){
		this.version=baseConfig.getVersion();
		this.community=baseConfig.getCommunity();
		this.writeCommunity=baseConfig.getWriteCommunity();
		this.snmpPort=baseConfig.getSnmpPort();
		this.snmpTimeout=baseConfig.getSnmpTimeout();
		this.snmpPause=baseConfig.getSnmpPause();
		this.userName=baseConfig.getUserName();
		this.authProtocol=baseConfig.getAuthProtocol();
		this.authPassword=baseConfig.getAuthPassword();
		this.privProtocol=baseConfig.getPrivProtocol();
		this.privPassword=baseConfig.getPrivPassword();
		this.context=baseConfig.getContext();
		this.contextId=baseConfig.getContextId();
		this.maxRetries=baseConfig.getMaxRetries();
	}
	
	/**
	 * The version and both protocols are stored as the enums' int values, not as enum constants;
	 * the version defaults to the V2c_V1 value.
	 */
	@ObjectPropertyChange private int version=SnmpVersionEnum.V2c_V1.getValue();
	@ObjectPropertyChange private String community="public";
	@ObjectPropertyChange private String writeCommunity="private";
	/**
	 * 161 is the standard SNMP agent port.
	 */
	@ObjectPropertyChange private int snmpPort=161;
	@ObjectPropertyChange private int snmpTimeout=5000;
	@ObjectPropertyChange private int snmpPause=0;
	/**
	 * The user name, both passwords and the context fields stay null until they are set.
	 */
	@ObjectPropertyChange private String userName;
	@ObjectPropertyChange private int authProtocol=AuthenticationProtocolEnum.NO_AUTH.getValue();
	@ObjectPropertyChange private String authPassword;
	@ObjectPropertyChange private int privProtocol=PrivacyProtocolEnum.NO_PRIV.getValue();
	@ObjectPropertyChange private String privPassword;
	@ObjectPropertyChange private String context;
	@ObjectPropertyChange private String contextId;
	@ObjectPropertyChange private int maxRetries=2;
	
	public synchronized String getAuthPassword() {
		return authPassword;
	}
	public synchronized void setAuthPassword(String authPassword) {
		this.authPassword = authPassword;
	}
	public synchronized int getPrivProtocol() {
		return privProtocol;
	}
	public synchronized void setPrivProtocol(int privProtocol) {
		this.privProtocol = privProtocol;
	}

	public synchronized int getVersion() {
		return version;
	}
	public synchronized void setVersion(int version) {
		this.version = version;
	}
	public synchronized String getWriteCommunity() {
		return writeCommunity;
	}
	public synchronized void setWriteCommunity(String writeCommunity) {
		this.writeCommunity = writeCommunity;
	}
	public synchronized String getCommunity() {
		return community;
	}
	public synchronized void setCommunity(String community) {
		this.community = community;
	}
	public synchronized String getUserName() {
		return userName;
	}
	public synchronized void setUserName(String userName) {
		this.userName = userName;
	}
	public synchronized String getPrivPassword() {
		return privPassword;
	}
	/**
	 * The parameter is named generalPassword but is stored as the privacy password.
	 */
	public synchronized void setPrivPassword(String generalPassword) {
		this.privPassword = generalPassword;
	}
	public synchronized int getAuthProtocol() {
		return authProtocol;
	}
	public synchronized void setAuthProtocol(int authProtocol) {
		this.authProtocol = authProtocol;
	}
	public synchronized String getContext() {
		return context;
	}
	public synchronized void setContext(String context) {
		this.context = context;
	}
	public synchronized String getContextId() {
		return contextId;
	}
	public synchronized void setContextId(String contextId) {
		this.contextId = contextId;
	}
	public synchronized int getSnmpPort() {
		return snmpPort;
	}
	public synchronized void setSnmpPort(int snmpPort) {
		this.snmpPort = snmpPort;
	}
	public synchronized int getSnmpTimeout() {
		return snmpTimeout;
	}
	public synchronized void setSnmpTimeout(int snmpTimeout) {
		this.snmpTimeout = snmpTimeout;
	}
	public synchronized int getMaxRetries() {
		return maxRetries;
	}
	public synchronized void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}
	public synchronized int getSnmpPause() {
		return snmpPause;
	}
	public synchronized void setSnmpPause(int snmpPause) {
		this.snmpPause = snmpPause;
	}
	
	

}
