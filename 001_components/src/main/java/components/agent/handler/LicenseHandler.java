/*
 * Works out the licensing state of one agent. It reads the license keys from the agent's
 * configuration, totals the bought, activated and support seats for each product type, works out
 * the support and license end dates, and gives seats to managed network devices. processLicenses
 * is the central recompute. It clears device assignments and counters, checks support against the
 * build's release date and the license file against the host MAC, recalculates activated seats,
 * refreshes the cached support date and then assigns seats. addLicenseKey checks and stores a new
 * key, removes keys it replaces, saves the configuration and reruns processLicenses. checkKeys
 * reruns processLicenses when the number of active time-limited keys changes.
 */
package components.agent.handler;

import components.agent.configuration.AgentConfig;
import components.agent.device.NetworkDevice;
import components.agent.device.enums.TrackingWarningFlags;
import components.agent.device.list.DeviceList;
import components.agent.locale.ThreadLocalizer;
import components.agent.manager.AgentManager;
import components.agent.manager.ConfigManager;
import components.agent.manager.NetworkManager;
import components.base.branding.Branding;
import components.base.exceptions.LoggedException;
import components.base.license.LicenseInfo;
import components.base.license.LicenseKey;
import components.base.license.LicenseKeyList;
import components.base.license.LicenseKeyTypes;
import components.base.license.LicenseResult;
import components.base.license.ProductTypes;
import components.base.mapper.DateAdapter;
import components.base.utils.RuntimeUtils;
import components.base.utils.StringUtils;
import components.base.version.UpdateRequest;
import components.common.error.ErrorHandler;
import components.common.log.LogManager;

import java.io.FileInputStream;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Marked as a JAXB root element so the handler's state can be marshalled; supportUntil goes
 * through DateAdapter when it is.
 */
@XmlRootElement
public class LicenseHandler {
	/**
	 * Lookup key for this agent's configuration, contact and device handlers in AgentManager;
	 * getNewInstance sets it before anything else reads it.
	 */
	protected String agentId;

	/**
	 * Copied from the configuration's MAC address each time calculateActiveLicenses runs; here it
	 * is only read back through getAgentMac.
	 */
	protected String agentMac;
	
	/**
	 * Seats bought through active SimplePrint product keys, or through active SimplePrint demo
	 * keys when there are no product keys.
	 */
	private int simplePrintLicenses = 0;

	private int activatedSimplePrintLicenses = 0;

	private int activatedSimplePrintSupportLicenses = 0;

	/**
	 * Seats bought through active SCAgent and SimplePrint product keys, because the SimplePrint
	 * case falls through into SCAgent, or through active SCAgent demo keys.
	 */
	private int clientLicenses = 0;

	/**
	 * Seats backed by active activation keys, capped per product key; applyLicense uses it as the
	 * ceiling for assignedLicenses, and it is forced to zero while flatEnabled is set.
	 */
	private int activatedClientLicenses = 0;

	/**
	 * Seats handed to devices by applyLicense since the last resetLicenses; removeLicense lowers
	 * it again.
	 */
	private int assignedLicenses = 0;

	/**
	 * Devices that needed a seat but found none left in the last applyLicense pass.
	 */
	private int missingLicenses = 0;

	/**
	 * Devices that needed a seat during the last applyLicense pass, whether or not they got one.
	 */
	private int neededLicenses = 0;

	private int activatedSupportLicenses = 0;
	
	/**
	 * Number of activation keys counted in calculateActiveLicenses; checkKeys compares a fresh
	 * count against it to decide whether to recompute.
	 */
	private int activationKeys = 0;
	
	/**
	 * Number of active demo keys counted when there are no product keys; used by checkKeys the
	 * same way as activationKeys.
	 */
	private int demoKeys = 0;
	
	/**
	 * Number of active SCAgentFlat product keys; checkKeys compares against it.
	 */
	private int flatKeys = 0;
	
	/**
	 * Set when a counted key is time-limited (an activation key with a license runtime, any active
	 * demo key, or a flat key with an activation key); without it checkKeys skips all recounting.
	 */
	private boolean trackKeys = false;

	/**
	 * True when an active SCAgentFlat product key has at least one activation key; then every
	 * device that needs a seat gets one, with no limit.
	 */
	private boolean flatEnabled = false;
	
	/**
	 * Set while checking the product license when a MAC activation key with seats exists or the
	 * last sync was at most five days ago; it then skips the MAC comparison.
	 */
	private boolean ignoreMac = false;
	
	/**
	 * Cache for getSupportUntil, filled on first call and cleared by resetLicenses and
	 * processLicenses so the next call recomputes it from the keys.
	 */
	@XmlJavaTypeAdapter(DateAdapter.class)
	private Date supportUntil = null;


	/**
	 * A device passes unless it needs a license and does not hold one; devices that need no
	 * license always pass.
	 */
	public boolean checkLicense(NetworkDevice device) {
		if (device.needsLicense() && !device.hasLicense){
			return false;
		}
		return true;
	}

	
	/**
	 * Builds the request sent for an update check. The header fields (ids, OS data, support and
	 * license end dates, contact numbers, seat counts) are the same for every type. The switch
	 * then adds version data chosen by productType. Types not listed in the switch get only the
	 * header. Any IO or date parse error is thrown to the caller.
	 */
	public UpdateRequest buildUpdateRequest(int productType) throws Exception {
		UpdateRequest updateRequest = new UpdateRequest();
		LicenseKeyList licList = getAgentLicenses().getLicenses();
		updateRequest.productId = agentId;
		updateRequest.productType = productType;
		updateRequest.productBrand = Branding.brand;
		updateRequest.osVersion = (RuntimeUtils.getInstance().osVersion);
		updateRequest.osName = (RuntimeUtils.getInstance().osName);
		updateRequest.osArch = (RuntimeUtils.getInstance().osArch);
		updateRequest.productSupportUntil = (getSupportUntil());
		updateRequest.productLicenseUntil = (getLicenseUntil());
		updateRequest.dealerNo = AgentManager.getInstance().getContactHandler(agentId).getClient().contactNo;
		updateRequest.customerNo = AgentManager.getInstance().getContactHandler(agentId).getCustomer().contactNo;
		updateRequest.customerName = AgentManager.getInstance().getContactHandler(agentId).getCustomer().company;
		updateRequest.usedLicenses = assignedLicenses;
		updateRequest.activatedLicenses = activatedClientLicenses;
		updateRequest.neededLicenses = neededLicenses;
		switch (productType){
			case 2: // DeviceDefs
				// For type 2 the version comes from a properties file named version.nfo in the
				// device definition folder, not from the agent package.
				FileInputStream fi = new FileInputStream(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getDeviceDefinitionPath() + "/version.nfo");
				Properties properties = new Properties();
				properties.load(fi);
				updateRequest.productVersion = properties.getProperty("product.version");
				updateRequest.productMainVersion = RuntimeUtils.getInstance().getPackage("agent.service").implementationVersion;				
				updateRequest.productBuildno = RuntimeUtils.getInstance().getPackage("agent.service").specificationVendor;
				updateRequest.productLine = properties.getProperty("product.brand");
				// The release date must be in dd.MM.yyyy form; any other text makes parse throw
				// ParseException, which leaves this method.
				updateRequest.productReleaseDate = new SimpleDateFormat("dd.MM.yyyy").parse(properties.getProperty("product.releasedate"));
				fi.close();
				break;
			case 3: // Keys
				// For type 3 the version data comes from the agent.service package metadata, and
				// every product, extension and support key is listed so they can be checked
				// together.
				updateRequest.productLine = RuntimeUtils.getInstance().getPackage("agent.service").specificationTitle;
				updateRequest.productBuildno = RuntimeUtils.getInstance().getPackage("agent.service").specificationVendor;
				updateRequest.productVersion = updateRequest.productMainVersion = RuntimeUtils.getInstance().getPackage("agent.service").implementationVersion;
				updateRequest.productReleaseDate = new SimpleDateFormat("dd.MM.yyyy").parse(RuntimeUtils.getInstance().getPackage("agent.service").specificationVersion);
				for (LicenseKey key : licList.getByType(LicenseKeyTypes.ProductKey)){
					updateRequest.productKeys.add(key.getLicenseKey());
				}
				for (LicenseKey key : licList.getByType(LicenseKeyTypes.ProductExtensionKey)){
					updateRequest.productExtKeys.add(key.getLicenseKey());
				}
				for (LicenseKey key : licList.getByType(LicenseKeyTypes.SupportKey)){
					updateRequest.supportKeys.add(key.getLicenseKey());
				}
				break;
			// Types 1 and 6 share the agent package metadata but send no key lists.
			case 1: // Agent
			case 6:
				updateRequest.productLine = RuntimeUtils.getInstance().getPackage("agent.service").specificationTitle;
				updateRequest.productBuildno = RuntimeUtils.getInstance().getPackage("agent.service").specificationVendor;
				updateRequest.productVersion = updateRequest.productMainVersion  = RuntimeUtils.getInstance().getPackage("agent.service").implementationVersion;
				updateRequest.productReleaseDate = new SimpleDateFormat("dd.MM.yyyy").parse(RuntimeUtils.getInstance().getPackage("agent.service").specificationVersion);
				break;
		}
		
		return updateRequest;
	}

	
	/**
	 * Builds an activation request for the given product key. It has the same header as an update
	 * request with type 1, but only the supplied key goes into productKeys, next to all stored
	 * extension keys. No version fields are filled.
	 */
	public UpdateRequest buildActivationRequest(String produktKey) throws Exception {
		UpdateRequest updateRequest = new UpdateRequest();
		LicenseKeyList licList = getAgentLicenses().getLicenses();
		updateRequest.productId = agentId;
		updateRequest.productType = 1;
		updateRequest.productBrand = Branding.brand;
		updateRequest.osVersion = (RuntimeUtils.getInstance().osVersion);
		updateRequest.osName = (RuntimeUtils.getInstance().osName);
		updateRequest.osArch = (RuntimeUtils.getInstance().osArch);
		updateRequest.productSupportUntil = (getSupportUntil());
		updateRequest.productLicenseUntil = (getLicenseUntil());
		updateRequest.dealerNo = AgentManager.getInstance().getContactHandler(agentId).getClient().contactNo;
		updateRequest.customerNo = AgentManager.getInstance().getContactHandler(agentId).getCustomer().contactNo;
		updateRequest.customerName = AgentManager.getInstance().getContactHandler(agentId).getCustomer().company;
		updateRequest.usedLicenses = assignedLicenses;
		updateRequest.activatedLicenses = activatedClientLicenses;
		updateRequest.neededLicenses = neededLicenses;				
		updateRequest.productKeys.add(produktKey);
		for (LicenseKey key : licList.getByType(LicenseKeyTypes.ProductExtensionKey)){
			updateRequest.productExtKeys.add(key.getLicenseKey());
		}
		
		return updateRequest;
	}

	
	/**
	 * Sets the support-invalid flag by comparing the agent package's release date
	 * (specificationVersion, dd.MM.yyyy) with getSupportUntil. If there is no package, support
	 * counts as valid. If there is no support date, support is invalid. If a support date exists
	 * but the release date is empty, the flag is left as it was. When processLicenses calls this,
	 * activatedClientLicenses still holds the previous count, because calculateActiveLicenses runs
	 * afterwards.
	 */
	private void checkProductSupport() throws ParseException {
		if (RuntimeUtils.getInstance().getPackage("agent.service")  == null){
			// Package Version nicht feststellbar
			getAgentLicenses().setSupportInvalid(false);
			return;
		}
		Date releaseDate = null;
		if (!StringUtils.isNullOrEmpty(RuntimeUtils.getInstance().getPackage("agent.service").specificationVersion)) {
			releaseDate = new SimpleDateFormat("dd.MM.yyyy").parse(RuntimeUtils.getInstance().getPackage("agent.service").specificationVersion);
		}
		Date supportUntil = getSupportUntil();
		if (supportUntil != null) {
			if (releaseDate != null){
				// A build released after the last support day is refused: the licenses are marked
				// support-invalid.
				if (releaseDate.after(supportUntil)) {
					LogManager.logger.getLog().severe(Branding.agentShortName + " License does not contain support. Updating to this Version is not allowed. All Licenses disabled now!");
					getAgentLicenses().setSupportInvalid(true);
				} else {
					getAgentLicenses().setSupportInvalid(false);
				}
			}
		}else {
			getAgentLicenses().setSupportInvalid(true);
		}
	}
	
	
	/**
	 * Checks that the license file belongs to this host, but only when a NetworkManager exists;
	 * the locked check at the end always runs. A MAC activation key with zero seats on a client
	 * site rebinds the configuration to the first local MAC, drops that key, saves and calls
	 * processLicenses again. A key with seats, or a sync within the last five days, turns off the
	 * MAC comparison. setInvalid returns whether anything changed, and the file is only saved when
	 * it did.
	 */
	private void checkProductLicense() throws Exception {
		if(NetworkManager.getInstance() != null){
			ignoreMac = false;
			for(LicenseKey akey : getAgentLicenses().getLicenses().getByType(LicenseKeyTypes.MacActivationKey)){
				if(akey.getNumberOfLicesenses() > 0){
					ignoreMac = true;
				}else if(akey.getNumberOfLicesenses() == 0 && !AgentManager.getInstance().isServerSite()){
					ConfigManager.currentConfig.getAgentConfig().setMacAddress(NetworkManager.getInstance().getFirstMac());
					ConfigManager.currentConfig.getAgentConfig().getLicenses().remove(akey);
					ConfigManager.currentConfig.getAgentConfig().save(ConfigManager.currentConfig.getConfigPath(), true, true, false);
					processLicenses();
				}
			}
			Timestamp lastSync = ConfigManager.currentConfig.getTasksRunned().getLastSync();
			if(lastSync != null){
				// getDaysToNow rounds down to whole days, so a sync five days and twenty hours ago
				// still counts as five and keeps the MAC check off.
				long days = getDaysToNow(lastSync);
				if(days <= 5){
					ignoreMac = true;
				}
			}
			// A MAC mismatch only invalidates the licenses when nothing above set ignoreMac;
			// otherwise the licenses are marked valid again.
			if(!NetworkManager.getInstance().checkMac(getAgentLicenses().getMacAddress()) && !ignoreMac){
				LogManager.logger.getLog().severe(Branding.agentShortName + " Licenses File not valid. Deactivating all Licenses.");
				if (getAgentLicenses().setInvalid(true)) {
					getAgentLicenses().save(AgentManager.getInstance().getConfigHandler(agentId).getConfigPath(), true, true, false);
				}
			}else{
				if(getAgentLicenses().setInvalid(false)){
					getAgentLicenses().save(AgentManager.getInstance().getConfigHandler(agentId).getConfigPath(), true, true, false);
				}
			}
		}
		// A locked license file invalidates everything even if the MAC check passed just before.
		if(getAgentLicenses().isLicenseLocked()){
			LogManager.logger.getLog().severe(Branding.agentShortName + " Licenses Locked. Deactivating all Licenses.");
			if (getAgentLicenses().setInvalid(true)) {
				getAgentLicenses().save(AgentManager.getInstance().getConfigHandler(agentId).getConfigPath(), true, true, false);
			}
		}
	}
	
	
	/**
	 * Whole days between the timestamp and now, rounded down; for example 36 hours gives 1. Null
	 * and future timestamps give 0.
	 */
	private long getDaysToNow(Timestamp time){
		if (time == null) return 0;
		long diff = new Date().getTime() - time.getTime();
		if (diff < 0) return 0;
		return TimeUnit.MILLISECONDS.toDays(diff);
	}
	

	/**
	 * Dealer number of the first product key in list order, or 0 when there is no product key.
	 */
	public synchronized int getLicenseDealerCode() {
		int dealerNo = 0;

		LicenseKeyList licList = getAgentLicenses().getLicenses();
		LicenseKeyList keyList = licList.getByType(LicenseKeyTypes.ProductKey);
		if (keyList.size() > 0) {
			LicenseKey key = keyList.get(0);
			dealerNo = key.getDealerNo();
		}

		return dealerNo;
	}

	
	/**
	 * Copies the license's dealer number into the client contact and saves it; a value of 0 leaves
	 * the contact as it is. Save errors go to ErrorHandler and are not thrown further.
	 */
	public void setLicenseDealerCode() {
		int dealerNo = getLicenseDealerCode();
		if (dealerNo > 0){
			AgentManager.getInstance().getContactHandler(agentId).getClient().contactNo = String.valueOf(dealerNo);
			try {
				AgentManager.getInstance().getContactHandler(agentId).getClient().updateTimestamp();
				AgentManager.getInstance().getContactHandler(agentId).persistClient();
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
		}
	}


	/**
	 * Latest support end date over product, extension, support and demo keys, skipping
	 * SimplePrint. Keys whose support is active and keys whose support is not are tracked in two
	 * separate maxima, and each falls back to the other when empty. The active maximum is used
	 * only when activated support seats reach 80 percent of activatedClientLicenses, in integer
	 * math. Example: 10 activated seats gives a threshold of 8; with 7 support seats the date of
	 * the inactive group is returned. With 0 activated seats the threshold is 0, so the active
	 * date is always used.
	 */
	public synchronized Date getSupportUntil() {
		if (this.supportUntil != null){
			return this.supportUntil;
		}
		LicenseKeyList licList = getAgentLicenses().getLicenses();
		LicenseKeyList keyList = licList.getByType(LicenseKeyTypes.ProductKey);
		keyList.addAll(licList.getByType(LicenseKeyTypes.ProductExtensionKey));
		keyList.addAll(licList.getByType(LicenseKeyTypes.SupportKey));
		keyList.addAll(licList.getByType(LicenseKeyTypes.DemoKey));

		Date maxActive = null;
		Date maxInactive = null;
		int activatedSupport = 0;

		for (LicenseKey key : keyList) {
			if (key.getProductType() == ProductTypes.SimplePrint) {
				continue;
			}
			// Sums the per-key support seats that calculateActiveLicenses stored; these feed the
			// 80 percent rule below.
			activatedSupport += key.getActivatedSupportLicesenses();			
			// Product Support is active
			if (key.isSupportActive()) {
				if (maxActive != null) {
					Date until = key.getSupportUntil();
					if (until != null) {
						if (until.compareTo(maxActive) > 0)
							maxActive = until;
					}
				} else {
					maxActive = key.getSupportUntil();
				}
			} else {
				// Support nicht aktiv
				if (maxInactive != null) {
					Date until = key.getSupportUntil();
					if (until != null) {
						if (until.compareTo(maxInactive) > 0)
							maxInactive = until;
					}
				} else {
					maxInactive = key.getSupportUntil();
				}
			}
		}
		// If one group is empty it takes the other's date, so the rule below returns null only
		// when no key has a support date.
		if (maxInactive == null) {
			maxInactive = maxActive;
		}
		if (maxActive == null) {
			maxActive = maxInactive;
		}
		Date result;
		// Active support date only counts if at least 80% of the activated licenses have support
		if (activatedSupport < (activatedClientLicenses * 80 / 100)){
			result = maxInactive;
		}else{
			result = maxActive;
		}
		// Cached until resetLicenses or processLicenses clears the field.
		this.supportUntil = result;		
		return result;
	}

	
	public synchronized Date getLicenseUntil() {
		if (this.supportUntil != null){
			return this.supportUntil;
		}
		// Latest license end date over product, extension and demo keys, skipping SimplePrint;
		// support keys are not counted here. Keys with active support are preferred, and the other
		// group is used only when they give no date.
		LicenseKeyList licList = getAgentLicenses().getLicenses();
		LicenseKeyList keyList = licList.getByType(LicenseKeyTypes.ProductKey);
		keyList.addAll(licList.getByType(LicenseKeyTypes.ProductExtensionKey));
		keyList.addAll(licList.getByType(LicenseKeyTypes.DemoKey));

		Date maxActive = null;
		Date maxInactive = null;

		for (LicenseKey key : keyList) {
			if (key.getProductType() == ProductTypes.SimplePrint) {
				continue;
			}
			// Product Support is active
			if (key.isSupportActive()) {
				if (maxActive != null) {
					Date until = key.getLicenseUntil();
					if (until != null) {
						if (until.compareTo(maxActive) > 0)
							maxActive = until;
					}
				} else {
					maxActive = key.getLicenseUntil();
				}
			} else {
				// Support nicht aktiv
				if (maxInactive != null) {
					Date until = key.getLicenseUntil();
					if (until != null) {
						if (until.compareTo(maxInactive) > 0)
							maxInactive = until;
					}
				} else {
					maxInactive = key.getLicenseUntil();
				}
			}
		}
		Date result = maxActive;
		if (result == null) result = maxInactive;
		return result;
	}


	/**
	 * True only when a support end date exists and is strictly after now.
	 */
	public synchronized boolean hasSupport() {
		boolean valid = false;
		Date supportUntil = getSupportUntil();
		if (supportUntil != null) {
			if (supportUntil.after(new Date())) {
				valid = true;
			}
		}else {
			valid = false;
		}
		return valid;
	}


	/**
	 * An SCAgent product key counts however its state looks, an SCAgent demo key only while
	 * active, and any SCAgentFlat key only while active. SimplePrint keys never make the agent
	 * licensed. The first match ends the search.
	 */
	public synchronized boolean hasLicense() {
		boolean valid = false;
		LicenseKeyList keyList = getAgentLicenses().getLicenses().getByType(LicenseKeyTypes.ProductKey);
		keyList.addAll(getAgentLicenses().getLicenses().getByType(LicenseKeyTypes.ProductExtensionKey));
		keyList.addAll(getAgentLicenses().getLicenses().getByType(LicenseKeyTypes.DemoKey));
		for (LicenseKey key : keyList) {
			if (key.getProductType() == ProductTypes.SimplePrint) {
				continue;
			}
			if (key.getProductType() == ProductTypes.SCAgent) {
				if (key.getKeyType() == LicenseKeyTypes.ProductKey) {
					valid = true;
					break;
				}else if (key.getKeyType() == LicenseKeyTypes.DemoKey && key.isLicenseActive()) {
					valid = true;
					break;
				}
			}
			if (key.getProductType() == ProductTypes.SCAgentFlat) {
				if (key.isLicenseActive()){
					valid = true;
					break;
				}
			}
		}
		return valid;
	}

	
	/**
	 * No release date always passes. A release date with no support date fails, because it cannot
	 * be checked. Otherwise the release must not be after the support end.
	 */
	public boolean checkReleaseDate(Date releaseDate) {
		Date supportUntil = getSupportUntil();
		if (releaseDate != null && supportUntil != null) {
			if (releaseDate.after(supportUntil)) {
				return false;
			}
			return true;
		} else if (releaseDate != null) {
			// Release Date kann nicht gecheckt werden
			return false;
		} else {
			return true;
		}
	}

	
	/**
	 * Picks the product or extension key with the latest license end, skipping SimplePrint. A key
	 * with no end date only keeps the seat until a dated key replaces it. Demo keys are only
	 * searched when no such key was found. The type label and validity come from the chosen key,
	 * and the support date is always filled.
	 */
	public LicenseInfo getLicenseInfo() {
		LicenseInfo licenseInfo = new LicenseInfo();
		LicenseKey lastKey = null;
		
		// Product & ProductExt Licenses
		LicenseKeyList keyList = getAgentLicenses().getLicenses().getByType(LicenseKeyTypes.ProductKey);
		keyList.addAll(getAgentLicenses().getLicenses().getByType(LicenseKeyTypes.ProductExtensionKey));
		for (LicenseKey key : keyList) {
			if (key.getProductType() == ProductTypes.SimplePrint) {
				continue;
			}
			if (licenseInfo.getLicenseUntil() == null) {
				licenseInfo.setLicenseUntil(key.getLicenseUntil());
				lastKey = key;
			}else{
				Date until = key.getLicenseUntil();
				if (until != null && until.compareTo(licenseInfo.getLicenseUntil()) > 0){
					licenseInfo.setLicenseUntil(until);
					lastKey = key;
				}
			}
		}
		
		// Demo Keys
		if(lastKey == null){
			for (LicenseKey key : getAgentLicenses().getLicenses().getByType(LicenseKeyTypes.DemoKey)) {
				if (key.getProductType() == ProductTypes.SimplePrint) {
					continue;
				}
				if (licenseInfo.getLicenseUntil() == null) {
					licenseInfo.setLicenseUntil(key.getLicenseUntil());
					lastKey = key;
				}else{
					Date until = key.getLicenseUntil();
					if (until != null && until.compareTo(licenseInfo.getLicenseUntil()) > 0){
						licenseInfo.setLicenseUntil(until);
						lastKey = key;
					}
				}
			}
			if (lastKey != null){
				licenseInfo.setLicenseType("Demo");
				licenseInfo.setLicenseValid(lastKey.isLicenseActive());
			}
		}else if (lastKey != null && lastKey.getProductType() == ProductTypes.SCAgentFlat){
			licenseInfo.setLicenseType("Flat Rate");
			licenseInfo.setLicenseValid(lastKey.isLicenseActive());
		}else if (lastKey != null && lastKey.getProductType() == ProductTypes.SCAgent){
			licenseInfo.setLicenseType("per Device");
			licenseInfo.setLicenseValid(lastKey.isLicenseActive());
			// A per-device license is shown without an end date, even though one was used to pick
			// the key.
			licenseInfo.setLicenseUntil(null);
		}else{
			// Reached when the picked key has a product type with no label of its own.
			licenseInfo.setLicenseType("");
			licenseInfo.setLicenseValid(false);
		}
		licenseInfo.setSupportUntil(getSupportUntil());
		return licenseInfo;
	}



	/**
	 * agentId must be set before processLicenses, because every configuration and device lookup
	 * depends on it; errors from the first processing reach the caller.
	 */
	public static LicenseHandler getNewInstance(String agentId) throws Exception{
		LicenseHandler instance = new LicenseHandler();
		instance.agentId = agentId;
		instance.processLicenses();
		return instance;
	}



	/**
	 * Looks up the agent configuration again on every call instead of keeping a reference, so each
	 * method reads whatever configuration AgentManager currently holds.
	 */
	public AgentConfig getAgentLicenses(){
		return AgentManager.getInstance().getConfigHandler(agentId).getAgentConfig();
	}

	
	/**
	 * Meant for repeated calls. On client sites it first re-checks the license file. When
	 * time-limited keys are tracked, it counts the currently active demo keys, activation keys and
	 * flat product keys and compares them with the numbers from the last calculation. It calls
	 * processLicenses when they differ.
	 */
	public void checkKeys() throws Exception{
		if (!AgentManager.getInstance().isServerSite()){
			checkProductLicense();
		}
		
		// No need to check Keys if no active Keys exist.
		if(this.trackKeys == false) return;
		
		// Recalculate Keys
		int keys = 0;
		if (demoKeys > 0){
			for (LicenseKey dkey : getAgentLicenses().getLicenses().getByType(LicenseKeyTypes.DemoKey)){
				if(dkey.isLicenseActive()){
					keys++;
				}
			}
			if(keys != demoKeys){
				processLicenses();
			}
		}
		if (activationKeys > 0){
			for (LicenseKey akey : getAgentLicenses().getLicenses().getByType(LicenseKeyTypes.ActivationKey)){
				if(akey.isLicenseActive()){
					keys++;
				}
			}
			if(keys != activationKeys){
				processLicenses();
			}
		}
		if (flatEnabled){
			LicenseKeyList keyList = getAgentLicenses().getLicenses().getByType(LicenseKeyTypes.ProductKey);
			for(LicenseKey key : keyList){
				if (key.getProductType() == ProductTypes.SCAgentFlat) {
					// Flat product keys are checked through the key collection, the same way
					// calculateActiveLicenses counted them.
					if (isLicenseActive(key)) keys++;
				}
			}
			if (keys != flatKeys) processLicenses();
		}
	}
	

	/**
	 * True as soon as one activation key is active; product and demo keys are not looked at.
	 */
	public boolean isAgentLicensed() {
		int keys = 0;
		for (LicenseKey akey : getAgentLicenses().getLicenses().getByType(LicenseKeyTypes.ActivationKey)){
			if(akey.isLicenseActive()){
				keys++;
			}
		}
		if (keys > 0) return true;
		return false;
	}
	
	
	/**
	 * Only matters under flat licensing. It returns true when a stored SCAgentFlat product key
	 * differs from autokey, ignoring case; only the stored key is trimmed, and a null autokey
	 * counts as different.
	 */
	public boolean needsKeyUpdate(String autokey) {
		if (flatEnabled){
			LicenseKeyList keyList = getAgentLicenses().getLicenses().getByType(LicenseKeyTypes.ProductKey);
			for(LicenseKey key : keyList){
				if (key.getProductType() == ProductTypes.SCAgentFlat) {
					if (!key.getLicenseKey().trim().equalsIgnoreCase(autokey)) return true;
				}
			}
		}
		return false;
	}
	

	/**
	 * Decodes the key, rejects duplicate ids and products other than SCAgent, SCAgentFlat and
	 * SimplePrint, and then applies rules for each key type, which may remove keys it conflicts
	 * with. The key is then stored, the configuration saved, licenses recomputed and the dealer
	 * code updated. Rejections are thrown as LoggedException with a localized message.
	 */
	public LicenseResult addLicenseKey(String keyCode) throws Exception {
		LicenseResult result = new LicenseResult();
		LicenseKey key = new LicenseKey();
		try{
			key.decodeKey(keyCode);
		}catch(Exception ex){
			// The decode error is replaced by a generic invalid-key message, so its cause is not
			// passed on.
			throw new LoggedException(ThreadLocalizer.getRestLocalizer().keyInvalid);
		}
		
		if(getAgentLicenses().getLicenses().getById(key.getLicenseId()) != null){
			throw new LoggedException(ThreadLocalizer.getRestLocalizer().keyExists);
		}else if(key.getProductType() != ProductTypes.SCAgent && key.getProductType() != ProductTypes.SCAgentFlat && key.getProductType() != ProductTypes.SimplePrint){
			throw new LoggedException(ThreadLocalizer.getRestLocalizer().keyInvalidProduct);
		}

		switch (key.getKeyType()) {
			case ProductKey:
				// Add the Key to the Collection, Autoremove earlier added Product Keys
				switch (key.getProductType()) {
				// A per-device product key removes the SCAgent demo keys and every flat product
				// key together with its activation and extension keys. The loops walk clones, so
				// removing from the collection cannot change the list being walked.
				case SCAgent:
					// Remove all Demokeys
					getAgentLicenses().getLicenses().removeDemoKeys(ProductTypes.SCAgent);
					// Remove all Flat-type Product Keys with their Activation and Extension Keys
					LicenseKeyList keyList = getAgentLicenses().getLicenses().getByTypeAndProduct(LicenseKeyTypes.ProductKey, ProductTypes.SCAgentFlat);
					for (LicenseKey oKey : (List<LicenseKey>) keyList.clone()){
						LicenseKeyList aKeyList = getAgentLicenses().getLicenses().getByTypeAndBaseId(LicenseKeyTypes.ActivationKey, oKey.getLicenseId());
						for (LicenseKey aKey : (List<LicenseKey>) aKeyList.clone()){
							getAgentLicenses().getLicenses().remove(aKey);
						}
						LicenseKeyList eKeyList = getAgentLicenses().getLicenses().getByTypeAndBaseId(LicenseKeyTypes.ProductExtensionKey, oKey.getLicenseId());
						for (LicenseKey eKey : (List<LicenseKey>) eKeyList.clone()){
							getAgentLicenses().getLicenses().remove(eKey);
						}
						getAgentLicenses().getLicenses().remove(oKey);
					}
					break;
				// A flat product key replaces every other agent license: SCAgent demo keys,
				// SCAgent product keys with their activation and support keys, and earlier flat
				// product and extension keys with their activation keys.
				case SCAgentFlat:
					// Remove all Demokeys
					getAgentLicenses().getLicenses().removeDemoKeys(ProductTypes.SCAgent);
					// Remove all SCAgent Product Keys with their Activation and Support Keys
					keyList = getAgentLicenses().getLicenses().getByTypeAndProduct(LicenseKeyTypes.ProductKey, ProductTypes.SCAgent);
					for (LicenseKey oKey : (List<LicenseKey>) keyList.clone()){
						LicenseKeyList aKeyList = getAgentLicenses().getLicenses().getByTypeAndBaseId(LicenseKeyTypes.ActivationKey, oKey.getLicenseId());
						for (LicenseKey aKey : (List<LicenseKey>) aKeyList.clone()){
							getAgentLicenses().getLicenses().remove(aKey);
						}
						LicenseKeyList sKeyList = getAgentLicenses().getLicenses().getByTypeAndBaseId(LicenseKeyTypes.SupportKey, oKey.getLicenseId());
						for (LicenseKey sKey : (List<LicenseKey>) sKeyList.clone()){
							getAgentLicenses().getLicenses().remove(sKey);
						}
						getAgentLicenses().getLicenses().remove(oKey);
					}
					// Remove all Flat-Keys
					keyList = getAgentLicenses().getLicenses().getByTypeAndProduct(LicenseKeyTypes.ProductKey, ProductTypes.SCAgentFlat);
					for (LicenseKey oKey : (List<LicenseKey>) keyList.clone()){
						LicenseKeyList aKeyList = getAgentLicenses().getLicenses().getByTypeAndBaseId(LicenseKeyTypes.ActivationKey, oKey.getLicenseId());
						for (LicenseKey aKey : (List<LicenseKey>) aKeyList.clone()){
							getAgentLicenses().getLicenses().remove(aKey);
						}
						getAgentLicenses().getLicenses().remove(oKey);
					}
					// Remove all Flat-Extension-Keys
					keyList = getAgentLicenses().getLicenses().getByTypeAndProduct(LicenseKeyTypes.ProductExtensionKey, ProductTypes.SCAgentFlat);
					for (LicenseKey oKey : (List<LicenseKey>) keyList.clone()){
						LicenseKeyList aKeyList = getAgentLicenses().getLicenses().getByTypeAndBaseId(LicenseKeyTypes.ActivationKey, oKey.getLicenseId());
						for (LicenseKey aKey : (List<LicenseKey>) aKeyList.clone()){
							getAgentLicenses().getLicenses().remove(aKey);
						}
						getAgentLicenses().getLicenses().remove(oKey);
					}
					break;
				// A SimplePrint product key only removes SimplePrint demo keys; other product keys
				// stay.
				case SimplePrint:
					// Remove all Demo Keys
					getAgentLicenses().getLicenses().removeDemoKeys(ProductTypes.SimplePrint);
					break;
				}
				break;
			case ActivationKey:
				// An activation key must name this agent and point at a stored product key. Under
				// a flat product key it gets no runtime. Otherwise it takes the product key's
				// license and support runtimes and units, which makes it time-limited when those
				// are set.
				if (getAgentLicenses().getAgentId().equals(key.getAgentId())) {
					
					LicenseKeyList keyList = getAgentLicenses().getLicenses().getByTypeAndId(LicenseKeyTypes.ProductKey, key.getBaseLicenseId());
					if (keyList.size() == 0) {
						throw new LoggedException(ThreadLocalizer.getRestLocalizer().keyNotFound);
					}else{
						// SCAgentFlat Activation Keys get no runtime, others take it from the Product Key
						if (keyList.get(0).getProductType() == ProductTypes.SCAgentFlat){
							key.setRuntimeLicense(0);
							key.setRuntimeSupport(0);
						}else{
							key.setRuntimeUnitSupport(keyList.get(0).getRuntimeUnitSupport());
							key.setRuntimeSupport(keyList.get(0).getRuntimeSupport());
							key.setRuntimeUnitLicense(keyList.get(0).getRuntimeUnitLicense());
							key.setRuntimeLicense(keyList.get(0).getRuntimeLicense());
						}
					}
				} else {
					throw new LoggedException(ThreadLocalizer.getRestLocalizer().keyInvalidAgent);
				}
				break;
			case SupportKey:
				// Refuse to add a Support Key without the needed Product Key.
				LicenseKeyList keyList = getAgentLicenses().getLicenses().getByTypeAndId(LicenseKeyTypes.ProductKey, key.getBaseLicenseId());
				if (keyList.size() == 0) {
					throw new LoggedException(ThreadLocalizer.getRestLocalizer().keyNotFound);
				}
				break;
			case DemoKey:
				// A demo key for this agent is refused once any product key exists, and replaces
				// all earlier demo keys.
				if (getAgentLicenses().getAgentId().equals(key.getAgentId())) {
					// Only apply Demo Keys if no Product Key exists
					keyList = getAgentLicenses().getLicenses().getByType(LicenseKeyTypes.ProductKey);
					if (keyList.size() > 0) {
						throw new LoggedException(ThreadLocalizer.getRestLocalizer().licenseAllreadyExists);
					}
					// Remove all Demokeys
					getAgentLicenses().getLicenses().removeDemoKeys();
				} else {
					throw new LoggedException(ThreadLocalizer.getRestLocalizer().keyInvalidAgent);
				}
				break;
				// Needs a stored activation key as its base and must not have run out. With zero
				// seats on a client site it only rebinds the configuration to the first local MAC,
				// saves and reprocesses. It then returns early, so that key is never stored.
				case MacActivationKey:
					if (getAgentLicenses().getAgentId().equals(key.getAgentId())) {
						
						LicenseKeyList keyList2 = getAgentLicenses().getLicenses().getByTypeAndId(LicenseKeyTypes.ActivationKey, key.getBaseLicenseId());
						if (keyList2.size() == 0) {
							throw new LoggedException(ThreadLocalizer.getRestLocalizer().keyNotFound);
						} else if(key.isLicenseRunout()){
							throw new LoggedException(ThreadLocalizer.getRestLocalizer().keyRunOut);
						} else if(key.getNumberOfLicesenses() == 0 && !AgentManager.getInstance().isServerSite()){
							ConfigManager.currentConfig.getAgentConfig().setMacAddress(NetworkManager.getInstance().getFirstMac());
							ConfigManager.currentConfig.getAgentConfig().save(ConfigManager.currentConfig.getConfigPath(), true, true, false);
							processLicenses();
							return result;
						}
					} else {
						throw new LoggedException(ThreadLocalizer.getRestLocalizer().keyInvalidAgent);
					}
					break;
				// Only a flat extension key with a base id must find its product key. Adding it
				// resets the runtime of that product key's activation keys to zero. Other
				// extension keys are stored without checks.
				case ProductExtensionKey:
					LicenseKey baseKey = null;
					if (key.getBaseLicenseId() > 0 && key.getProductType() == ProductTypes.SCAgentFlat) {
						keyList = getAgentLicenses().getLicenses().getByTypeAndId(LicenseKeyTypes.ProductKey, key.getBaseLicenseId());
						if (keyList.size() > 0) {
							baseKey = keyList.get(0);
						} else if (keyList.size() == 0) {
							throw new LoggedException(ThreadLocalizer.getRestLocalizer().baseKeyNotFound);
						}
					}
					if (baseKey != null){
						// Reset the runtime of all Activation Keys for the Product Key
						keyList = getAgentLicenses().getLicenses().getByTypeAndBaseId(LicenseKeyTypes.ActivationKey, baseKey.getLicenseId());
						for (LicenseKey k : keyList){
							k.setRuntimeLicense(0);
							k.setRuntimeSupport(0);
						}
					}
					break;
			default:
				throw new LoggedException("Invalid Key Type");

		}

		// Add the Key to the Collection
		getAgentLicenses().getLicenses().add(key);
		key.setAddDate(new Date());
		getAgentLicenses().save(AgentManager.getInstance().getConfigHandler(agentId).getConfigPath(), true, true, false);
		if (!AgentManager.getInstance().isServerSite())
			LogHandler.getHandler(LogManager.logger).getLog().info("LicenseKey: " + key.getLicenseId() + " added to LicenseCollection");
		
		// Recompute so the new key already counts for devices before the dealer code is updated.
		processLicenses();
		
		// Set Dealer Code in Client Info
		setLicenseDealerCode();
		
		return result;
	}

	
	/**
	 * The order matters: resetLicenses clears device seats and the date cache, the support and MAC
	 * checks set the validity flags that key activity depends on, and calculateActiveLicenses must
	 * run before seats are handed to devices.
	 */
	public void processLicenses() throws Exception {
		resetLicenses();
		checkProductSupport();
		checkProductLicense();
		activatedClientLicenses = calculateActiveLicenses();
		// checkProductSupport filled the cache using the previous activated count, so it is
		// cleared and rebuilt here with the new totals.
		this.supportUntil = null;
		getSupportUntil();
		// Without a device handler only the totals are updated and no device is touched.
		if (AgentManager.getInstance().getDeviceHandler(agentId) != null){
			applyLicense(AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices());
		}
	}

	
	public void generateActivation(LicenseKey key){
		
	}

	
	/**
	 * Returns 0 when there is no device handler or when counting throws.
	 */
	public int getManagedDevices(){
		try{
			if (AgentManager.getInstance().getDeviceHandler(agentId) == null) return 0;
			return AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().count();
		}catch(Exception e){
			// Do nothing atm.
		}
		return 0;		
	}

	
	/**
	 * Returns 0 when there is no device handler or when counting throws.
	 */
	public int getUnmanagedDevices(){
		try{
			if (AgentManager.getInstance().getDeviceHandler(agentId) == null) return 0;
			return AgentManager.getInstance().getDeviceHandler(agentId).getUnmanagedDevices().count();
		}catch(Exception e){
			// Do nothing atm.
		}
		return 0;
	}

	
	/**
	 * Asks the key collection rather than the key itself whether a product key is active.
	 */
	private boolean isLicenseActive(LicenseKey key) {
		return getAgentLicenses().getLicenses().isLicenseActive(key);
	}

	
	/**
	 * Rebuilds every seat total from the stored keys. When product keys exist, only they and their
	 * activation and support keys count, and demo keys are ignored. Otherwise active demo keys
	 * count. Activation seats are capped per product key in list order. Example: 10 bought,
	 * activation keys of 6, 5 and 4 give 6, then 11 is over the cap so the 5 is skipped, then 10;
	 * two keys and 10 seats are counted.
	 */
	public int calculateActiveLicenses() {
		clientLicenses = 0;
		activatedClientLicenses = 0;
		activatedSupportLicenses = 0;
		
		simplePrintLicenses = 0;
		activatedSimplePrintLicenses = 0;
		activatedSimplePrintSupportLicenses = 0;
		
		activationKeys = 0;
		demoKeys = 0;
		flatKeys = 0;
		flatEnabled = false;
		trackKeys = false;
		
		agentMac = getAgentLicenses().getMacAddress();
		// First run through Product Keys
		LicenseKeyList keyList = getAgentLicenses().getLicenses().getByType(LicenseKeyTypes.ProductKey);
		if (keyList.size() > 0) { // Check for Product Keys
			for (LicenseKey key : keyList) {
				key.setActivatedLicesenses(0);
				key.setActivatedSupportLicesenses(0);
				if (isLicenseActive(key)) { // Product Key must be valid
					// Check ProductType
					switch (key.getProductType()) {
					// No break here: SimplePrint seats fall through into the SCAgent branch, so
					// they also count in clientLicenses and activatedClientLicenses.
					case SimplePrint:
						simplePrintLicenses += key.getNumberOfLicesenses();
					case SCAgent:
						// Increase clientLicenses on all SCAgent and SimplePrint Product Keys
						clientLicenses += key.getNumberOfLicesenses();
						// Check Activation Keys
						for (LicenseKey akey : getAgentLicenses().getLicenses().getByTypeAndBaseId(LicenseKeyTypes.ActivationKey, key.getLicenseId())) { 
							akey.setActivatedLicesenses(0);
							if (akey.isLicenseActive()) {
								// Increase activatedClientLicenses if Activation Key is valid
								if (key.getActivatedLicesenses()+akey.getNumberOfLicesenses() <= key.getNumberOfLicesenses()) {
									activatedClientLicenses += akey.getNumberOfLicesenses();
									if (key.getProductType() == ProductTypes.SimplePrint){
										activatedSimplePrintLicenses += akey.getNumberOfLicesenses();
									}
									key.setActivatedLicesenses(key.getActivatedLicesenses()+akey.getNumberOfLicesenses());
									activationKeys++;
									if(akey.getRuntimeLicense() > 0) trackKeys = true;
								}
							}
							// For SimplePrint product keys the activation key's support count is
							// not reset.
							if (key.getProductType() != ProductTypes.SimplePrint) {
								akey.setActivatedSupportLicesenses(0);
							}
							// While the product key's support is active, activation seats also
							// count as support seats, under the same cap of bought seats.
							if (key.isSupportActive()) {
								if (key.getActivatedSupportLicesenses()+akey.getNumberOfLicesenses() <= key.getNumberOfLicesenses()) {
									activatedSupportLicenses += akey.getNumberOfLicesenses();
									if (key.getProductType() == ProductTypes.SimplePrint){
										activatedSimplePrintSupportLicenses += akey.getNumberOfLicesenses();
									}
									key.setActivatedSupportLicesenses(key.getActivatedSupportLicesenses()+akey.getNumberOfLicesenses());
								}
							}
						}
						// Support keys add support seats. For non-SimplePrint products they are
						// capped at the seats already activated; for example, a 10-seat support
						// key on 6 activated seats counts 6.
						for (LicenseKey akey : getAgentLicenses().getLicenses().getByTypeAndBaseId(LicenseKeyTypes.SupportKey, key.getLicenseId())) { 
							akey.setActivatedSupportLicesenses(0);
							if (akey.isSupportActive()) {
								int supportLics = akey.getNumberOfLicesenses();
								// SCAgent support is limited to the activated licenses
								if(key.getProductType() != ProductTypes.SimplePrint && supportLics > key.getActivatedLicesenses()) supportLics = key.getActivatedLicesenses();
								if (key.getActivatedSupportLicesenses()+supportLics <= key.getNumberOfLicesenses()) {
									activatedSupportLicenses += supportLics;
									if (key.getProductType() == ProductTypes.SimplePrint){
										activatedSimplePrintSupportLicenses += supportLics;
									}
									key.setActivatedSupportLicesenses(key.getActivatedSupportLicesenses()+supportLics);
								}
							}
						}
						break;
					// Every active flat product key is counted, but flat licensing only turns on
					// if it has an activation key; the loop stops after the first one.
					case SCAgentFlat:
						flatKeys++;
						for (LicenseKey akey : getAgentLicenses().getLicenses().getByTypeAndBaseId(LicenseKeyTypes.ActivationKey, key.getLicenseId())) {
							// Only the first Activation Key is used for SCAgentFlat
							akey.setActivatedLicesenses(0);
							akey.setActivatedSupportLicesenses(0);
							flatEnabled = true;
							trackKeys = true;
							break;
						}
						break;
					default:
						break;
					}
				}
			}
		} else {
			// If no Product Keys exist check SCAgent SimplePrint DemoKeys
			for (LicenseKey key : getAgentLicenses().getLicenses().getByType(LicenseKeyTypes.DemoKey)) {
				if (key.isLicenseActive()) {
					switch (key.getProductType()) {
					case SimplePrint:
						key.setActivatedLicesenses(key.getNumberOfLicesenses());
						key.setActivatedSupportLicesenses(key.getNumberOfLicesenses());
						simplePrintLicenses += key.getNumberOfLicesenses();
						activatedSimplePrintLicenses += key.getNumberOfLicesenses();
						demoKeys++;
						trackKeys = true;
						break;						
					case SCAgent:
						key.setActivatedLicesenses(key.getNumberOfLicesenses());
						key.setActivatedSupportLicesenses(key.getNumberOfLicesenses());
						clientLicenses += key.getNumberOfLicesenses();
						activatedClientLicenses += key.getNumberOfLicesenses();
						demoKeys++;
						trackKeys = true;
						break;
					default:
						break;
					}
				}
			}
		}
		// Flat licensing has no seat ceiling; applyLicense checks flatEnabled instead, so the
		// activated count is reported as zero.
		if (flatEnabled){
			activatedClientLicenses = 0;
		}
		return activatedClientLicenses;
	}


	/**
	 * Assigns seats in the list's order, so with too few seats the first devices in the list get
	 * them.
	 */
	public void applyLicense(DeviceList deviceList) {
		for (NetworkDevice device : deviceList) {
			applyLicense(device);
		}
	}
	
	
	/**
	 * A device that needs a seat and has none counts as needed. It gets a seat while fewer have
	 * been handed out than are activated, or always under flat licensing; otherwise it gets the
	 * NoLicense flag and counts as missing. Example: 3 activated, 5 devices gives 3 licensed, 2
	 * missing, 5 needed. A device that needs no seat and has useLicense off gets the
	 * licenseDeactivated flag.
	 */
	public void applyLicense(NetworkDevice device) {
		if (device.needsLicense()) {
			if (!device.hasLicense) {
				neededLicenses++;
				if (assignedLicenses >= activatedClientLicenses && !flatEnabled) {
					device.hasLicense = false;
					device.trackingWarningFlags |= TrackingWarningFlags.NoLicense.getValue();
					device.trackingWarningFlags &= ~TrackingWarningFlags.licenseDeactivated.getValue();
					missingLicenses++;
				} else {
					device.hasLicense = true;
					assignedLicenses++;
					device.trackingWarningFlags &= ~TrackingWarningFlags.NoLicense.getValue();
					device.trackingWarningFlags &= ~TrackingWarningFlags.licenseDeactivated.getValue();
				}
			}
		} else if(device.useLicense == false){
			device.trackingWarningFlags |= TrackingWarningFlags.licenseDeactivated.getValue();
		}
	}
	
	
	/**
	 * Takes every seat back from managed devices and zeroes the assignment counters and the
	 * support cache; warning flags stay until applyLicense runs again. The key totals are left for
	 * calculateActiveLicenses.
	 */
	public void resetLicenses() throws Exception {
		if (AgentManager.getInstance().getDeviceHandler(agentId) != null){
			for (NetworkDevice device : AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices()) {
				device.hasLicense = false;
			}
		}
		supportUntil = null;
		neededLicenses = 0;
		missingLicenses = 0;
		assignedLicenses = 0;
	}

	/**
	 * Returns a device's seat and lowers both assigned and needed; devices without a seat change
	 * nothing, and missingLicenses is never changed.
	 */
	public void removeLicense(NetworkDevice device) {
		if (device.hasLicense) {
			device.hasLicense = false;
			assignedLicenses--;
			neededLicenses--;
			device.trackingWarningFlags &= ~TrackingWarningFlags.NoLicense.getValue();
		}
	}

	public synchronized int getClientLicenses() {
		return clientLicenses;
	}

	/**
	 * Zero while flat licensing is active, as set at the end of calculateActiveLicenses.
	 */
	public synchronized int getActivatedClientLicenses() {
		return activatedClientLicenses;
	}

	public synchronized int getAssignedLicenses() {
		return assignedLicenses;
	}

	public synchronized int getActivatedSupportLicenses() {
		return activatedSupportLicenses;
	}

	public synchronized int getSimplePrintLicenses() {
		return simplePrintLicenses;
	} 

	public synchronized int getActivatedSimplePrintLicenses() {
		return activatedSimplePrintLicenses;
	} 

	public synchronized int getActivatedSimplePrintSupportLicenses() {
		return activatedSimplePrintSupportLicenses;
	} 

	public synchronized String getAgentId() {
		return agentId;
	}

	public synchronized int getMissingLicenses() {
		return missingLicenses;
	}

	public synchronized int getNeededLicenses() {
		return neededLicenses;
	}

	public synchronized String getAgentMac() {
		return agentMac;
	}
	
	/**
	 * When true, applyLicense gives seats with no limit, whatever getActivatedClientLicenses
	 * reports.
	 */
	public synchronized boolean isFlatEnabled(){
		return flatEnabled;
	}
}
