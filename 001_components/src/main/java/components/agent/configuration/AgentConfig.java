package components.agent.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import components.base.license.LicenseKeyList;
import components.common.configuration.ConfigBase;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Configuration of agent
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class AgentConfig extends ConfigBase {

	/**
	 * Version 0 is the schema version reported to ConfigBase for this config.
	 */
	@Override
	protected int currentVersion() {
		return 0;
	}

	/**
	 * A fresh random UUID is generated per instance; a deserialized value overwrites it through
	 * setAgentId.
	 */
	protected String agentId = UUID.randomUUID().toString();
	private String macAddress = "";
	private long numberOfClients = 0;
	private LicenseKeyList licenses = new LicenseKeyList();

	private boolean invalid = false;

	private boolean supportInvalid = false;

	private boolean licenseLocked = false;

	/**
	 * constructor
	 */
	public AgentConfig() {
	}

	/**
	 * get total number of clients which are make SNMP discoveries through agent
	 * 
	 * @return total number of clients
	 */
	public synchronized long getNumberOfClients() {
		return numberOfClients;
	}

	/**
	 * set total number of clients which are make SNMP discoveries through agent
	 * 
	 * @param numberOfClients
	 */
	public synchronized void setNumberOfClients(long numberOfClients) {
		this.numberOfClients = numberOfClients;
	}

	/**
	 * methode to get agent licenses
	 * 
	 * @return list of LicenseKeys
	 */
	public synchronized LicenseKeyList getLicenses() {
		// Returns the live list, not a copy, so callers can modify it outside this object's lock.
		return licenses;
	}

	/**
	 * methode to set agent licenses
	 * 
	 * @param licenses
	 *            list of LicenseKeys
	 */
	public synchronized void setLicenses(LicenseKeyList licenses) {
		this.licenses = licenses;
	}

	/**
	 * get MAC-Address of agent used as hostid in LicenseKey
	 * 
	 * @return MAC-Address
	 */
	public synchronized String getMacAddress() {
		return macAddress;
	}

	/**
	 * set MAC-address of local host used as hostid in LicenseKey
	 * 
	 * @param macAddress
	 */
	public synchronized void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/**
	 * check if the system's licenses are marked invalid
	 * 
	 * @return true if licenses are invalid
	 */
	public synchronized boolean isInvalid() {
		return invalid;
	}

	/**
	 * is support license invalid
	 * 
	 * @return is support license invalid
	 */
	public synchronized boolean isSupportInvalid() {
		return supportInvalid;
	}

	/**
	 * sets all licenses to the given validState
	 * 
	 * @param invalid
	 * @return true if the state changed
	 */
	public synchronized boolean setInvalid(boolean invalid) {

		// Only a real change touches the licenses, so repeating the same value leaves them
		// untouched and returns false.
		if (this.invalid != invalid) {

			this.invalid = invalid;

			// if new invalid is false, and supportInvalid is also false, the
			// system isn't invalid
			if ((!this.invalid) && (!supportInvalid)) {
				this.licenses.setAllValid(); // set value in licenses valid
			} else {
				this.licenses.setAllInvalid(); // set value in licenses invalid
			}

			return true;

		} else
			return false;

	}

	/**
	 * sets support invalid state
	 * 
	 * @param invalid
	 */
	public synchronized void setSupportInvalid(boolean invalid) {

		// Unlike setInvalid, this always reapplies the license state, even when the value is
		// unchanged.
		supportInvalid = invalid;

		if ((!this.invalid) && (!supportInvalid)) {

			this.licenses.setAllValid();

		} else {
			this.licenses.setAllInvalid();
		}

	}

	/**
	 * get this agent's Id
	 * 
	 * @return this agent's id
	 */
	@XmlElement
	public synchronized String getAgentId() {
		return agentId;
	}

	/**
	 * set this agent's Id
	 * 
	 * @param agentId
	 */
	public synchronized void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public synchronized boolean isLicenseLocked() {
		return licenseLocked;
	}

	public synchronized void setLicenseLocked(boolean licenseLocked) {
		this.licenseLocked = licenseLocked;
	}

}
