/*
 * Holds one monitored network device's settings and scan state, and resolves its effective
 * behaviour from three tiers. Most tri-state flags and "-1" ids are resolved first on the device,
 * then on its DeviceGroup, then in the agent's configuration. The ids for service, manager and
 * supply groups stop at the group tier, and the SNMP setting falls back to the previous group
 * instead of a configuration id. Every lookup goes through AgentManager using agentId, so agentId
 * must be set before any resolver runs. The device's read/write lock guards cloning for sync and
 * the merge of fresh scan results. The attached PrintDevice carries toners, trays, covers,
 * counters and the contract, which the clone, merge and change-sync methods walk alongside the
 * device's own fields.
 */
package components.agent.device;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

import components.agent.configuration.SnmpSetting;
import components.agent.contacts.Location;
import components.agent.contacts.RecipientGroup;
import components.agent.contacts.RecipientGroupList;
import components.agent.device.alerts.AlertFilterSet;
import components.agent.device.alerts.AlertHandlingSet;
import components.agent.device.definition.CounterIndex;
import components.agent.device.definition.DefinitionCache;
import components.agent.device.enums.DeviceTypes;
import components.agent.device.enums.FetchTypes;
import components.agent.device.enums.SupplyEventLevels;
import components.agent.device.enums.TrackingWarningFlags;
import components.agent.manager.AgentManager;
import components.agent.manager.ConfigManager;
import components.base.mapper.TimestampAdapter;
import components.base.utils.BeanUtils;
import components.base.utils.StringUtils;
import components.common.contacts.Contact;
import components.common.contacts.ContactTypes;
import components.common.mapper.StoreMapper;
import components.common.net.NetworkTypeEnum;
import components.common.objectchanges.ObjectChangesList;
import components.common.objectchanges.ObjectPropertyChange;
import components.common.objects.ReadWriteLockObject;

import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
@XmlType(propOrder = { "agentId", "customerNo", "customerName", "snmpDebug", "deviceId", "managed",
		"mainDeviceIndex", "netInterfaceIndex", "groupId", "name", "hostName", "ipAddress", "ipAddressType", "macAddress", "manufacturer", "model", "sysDescription",
		"deviceDescription", "location", "contact", "deviceType", "trackingWarningFlags",
		"upTime", "isReachable", "useLicense", "hasLicense", "contingentLow", "fetchTonerLevels", "fetchCounters",
		"fetchColorLevelCounters", "fetchExtendedCounters", "fetchTrays", "fetchCovers", "fetchAlerts", "fetchStatus",
		"doCounterClearing", "doCounterNotification", "doContingentWarning", "doContingentNotification", "doContingentClearingNotification",
		"doSuppliesOrdering", "doSuppliesOrderNotification", "doSuppliesNotification", "doSuppliesChangeNotification", "doSuppliesChangeRequests", "doTicketNotification",
		"counterClearingRecipientGroupId", "counterNotificationRecipientGroupId", "contingentNotificationRecipientGroupId",  "contingentClearingNotificationRecipientGroupId", 
		"contingentWarningRecipientGroupId", "suppliesNotificationRecipientGroupId", "serviceGroupId", "supplyGroupId", "managerGroupId", "tonerThresholdId", "tonerPackThresholdId", "tonerChangeThresholdId",
		"alertSetId", "snmpConfigId", "contactId", "serviceThreshold", "maxThreshold", "contractType", "contractNo", "servicePartner", "salesInfo", "administrationInfo", "customerInfo", "useStatusWidget", 
	    "statusWidgetDeployed", "serviceInfo", "serviceInfoShort", "serviceInfoStatus", "supplyInfo", "supplyInfoShort", "supplyInfoStatus", "deviceAdded", "lastIpUpdate", "lastDescriptionUpdate",  
	    "recordTimestamp", "printDevice", "building", "floor", "room", "cmanufacturer", "cmodel", "reference1", "reference2", "reference3", "suppressedEventsLevel", "inconsistentEventsLevel", "eventState", 
	    "inactive"  })
@StoreMapper.Entity
public class NetworkDevice extends ReadWriteLockObject {
	// Key for every AgentManager lookup made here: device, config, contact, alert and store
	// handlers are all fetched per agent with this value.
	public String agentId;
	public String	customerNo;
	public String	customerName;
	
	//-------------------constructor---------------------
	private NetworkDevice() {
		
	}
	
	// Only agentId is set here; printDevice stays null until initPrintDevice is called, so
	// print-related methods that check for null treat such a device as having no print data.
	public NetworkDevice(String agentId) {
		this.agentId = agentId;		
	}
	
	
	public boolean	snmpDebug = false;
	public String deviceId;
	@ObjectPropertyChange
	public boolean	managed = false;
	@ObjectPropertyChange
	public boolean	inactive = false;
	@XmlTransient
	public boolean deleted = false;
	// Starts at 1 while netInterfaceIndex starts at 0.
	public int mainDeviceIndex = 1;
	public int	netInterfaceIndex = 0;
	@ObjectPropertyChange
	public String	groupId = "0";
	@XmlTransient
	public String	preGroupId = "0";
	@ObjectPropertyChange
	public String	name;
	@ObjectPropertyChange
	public String	hostName;
	@ObjectPropertyChange
	public String	ipAddress;	
	// Resolves the name through the device handler each time JSON is produced, giving "" when
	// there is no group id or the group is not found.
	@JsonProperty
	public String groupName() {
		return this.getGroupName();
	}	
	// Stored as the enum's int value; ipAddressTypeDesc maps it back through NetworkTypeEnum.get
	// to a display name.
	public int ipAddressType = NetworkTypeEnum.IPV4.getValue();
	@ObjectPropertyChange
	public String macAddress;	
	@ObjectPropertyChange
	public String	manufacturer;
	@ObjectPropertyChange
	public String	model;
	@JsonProperty
	public String ipAddressTypeDesc() {
		return NetworkTypeEnum.get(this.ipAddressType).getName();	    		   		    	
	}	
	@ObjectPropertyChange
	public String cmanufacturer = "";
	@ObjectPropertyChange
	public String cmodel = "";
	public String sysDescription;
	public String deviceDescription;
	@ObjectPropertyChange
	@DeviceSwapProperty
	public String location;
	// Plain string concatenation, so a null part prints as the text "null"; for example
	// manufacturer "X" with model null gives "X null".
	@JsonProperty
	public String fullModel() {
		return this.manufacturer + " " + this.model;
	}
	@ObjectPropertyChange
	@DeviceSwapProperty
	public String building = "";
	@ObjectPropertyChange
	@DeviceSwapProperty
	public String floor = "";
	@ObjectPropertyChange
	@DeviceSwapProperty
	public String room = "";
	@ObjectPropertyChange
	@DeviceSwapProperty
	public String contact;
	// Stored as a DeviceTypes int value; isPrinter accepts three specific values and
	// deviceTypeDesc renders the enum name.
	public int deviceType = DeviceTypes.Unknown.getValue();
	@JsonProperty
    public String deviceTypeDesc() {
    	return DeviceTypes.get(this.deviceType).name();
    }	
	// Bit mask of TrackingWarningFlags; isDeviceValidateError tests one bit, and
	// trackingWarningDesc turns the mask into text. updateScannedData overwrites the whole mask
	// with the scanned one.
	public int trackingWarningFlags = 0;
	public long upTime;	
	@JsonProperty
    public String trackingWarningDesc() {
    	return TrackingWarningFlags.getText(this.trackingWarningFlags);    		    		    		    	
	}	
	public boolean isReachable = false;
	@ObjectPropertyChange
	public boolean useLicense = true;
	public boolean hasLicense = false;
	public boolean contingentLow = false;
	@ObjectPropertyChange
	@DeviceSwapProperty
	public int fetchTonerLevels = FetchTypes.systemDefault.getValue();
	@ObjectPropertyChange
	@DeviceSwapProperty
	public int fetchCounters = FetchTypes.systemDefault.getValue();
	@ObjectPropertyChange
	@DeviceSwapProperty
	public int fetchColorLevelCounters = FetchTypes.systemDefault.getValue();
	@ObjectPropertyChange
	@DeviceSwapProperty
	public int fetchExtendedCounters = FetchTypes.systemDefault.getValue();
	@ObjectPropertyChange
	@DeviceSwapProperty
	public int fetchTrays = FetchTypes.systemDefault.getValue();
	@ObjectPropertyChange
	@DeviceSwapProperty
	public int fetchCovers = FetchTypes.systemDefault.getValue();
	@ObjectPropertyChange
	@DeviceSwapProperty
	public int fetchAlerts = FetchTypes.systemDefault.getValue();
	@ObjectPropertyChange
	@DeviceSwapProperty
	public int fetchStatus = FetchTypes.systemDefault.getValue();
	// The counter-related do flags are only honoured when isFetchCounters resolves to true, and
	// the supplies do flags only when isFetchTonerLevels does; see the matching is-methods.
	@ObjectPropertyChange
	@DeviceSwapProperty
	public int doCounterClearing = FetchTypes.systemDefault.getValue();
	@ObjectPropertyChange
	@DeviceSwapProperty
	public int doCounterNotification = FetchTypes.systemDefault.getValue();
	@ObjectPropertyChange
	@DeviceSwapProperty
	public int doContingentWarning = FetchTypes.systemDefault.getValue();
	@ObjectPropertyChange
	@DeviceSwapProperty
	public int doContingentNotification = FetchTypes.systemDefault.getValue();
	@ObjectPropertyChange
	@DeviceSwapProperty
	public int doContingentClearingNotification = FetchTypes.systemDefault.getValue();	
	@ObjectPropertyChange
	@DeviceSwapProperty
	public int doSuppliesOrdering = FetchTypes.systemDefault.getValue();
	@ObjectPropertyChange
	@DeviceSwapProperty
	public int doSuppliesOrderNotification = FetchTypes.systemDefault.getValue();	
	@ObjectPropertyChange
	@DeviceSwapProperty
	public int doSuppliesNotification = FetchTypes.systemDefault.getValue();
	@ObjectPropertyChange
	@DeviceSwapProperty
	public int doSuppliesChangeNotification = FetchTypes.systemDefault.getValue();
	@ObjectPropertyChange
	@DeviceSwapProperty
	public int doSuppliesChangeRequests = FetchTypes.systemDefault.getValue();
	@ObjectPropertyChange
	@DeviceSwapProperty
	public int doTicketNotification = FetchTypes.systemDefault.getValue();	
	@ObjectPropertyChange
	public int suppressedEventsLevel = -1;
	@ObjectPropertyChange
	public int inconsistentEventsLevel = -1;
	@ObjectPropertyChange
	@DeviceSwapProperty
	public String counterClearingRecipientGroupId = String.valueOf(-1);
	@ObjectPropertyChange
	@DeviceSwapProperty
	public String counterNotificationRecipientGroupId = String.valueOf(-1);
	@ObjectPropertyChange
	@DeviceSwapProperty
	public String contingentNotificationRecipientGroupId = String.valueOf(-1);
	@ObjectPropertyChange
	@DeviceSwapProperty
	public String contingentClearingNotificationRecipientGroupId = String.valueOf(-1);
	@ObjectPropertyChange
	@DeviceSwapProperty
	public String contingentWarningRecipientGroupId = String.valueOf(-1);
	@ObjectPropertyChange
	@DeviceSwapProperty
	public String suppliesNotificationRecipientGroupId = String.valueOf(-1);
	@ObjectPropertyChange
	@DeviceSwapProperty
	public String serviceGroupId = String.valueOf(-1);
	@ObjectPropertyChange
	@DeviceSwapProperty
	public String supplyGroupId = String.valueOf(-1);
	@ObjectPropertyChange
	@DeviceSwapProperty
	public String managerGroupId = String.valueOf(-1);
	@ObjectPropertyChange
	@DeviceSwapProperty
	public String tonerThresholdId = String.valueOf(-1);
	@ObjectPropertyChange
	@DeviceSwapProperty
	public String tonerPackThresholdId = String.valueOf(-1);
	@ObjectPropertyChange
	@DeviceSwapProperty
	public String tonerChangeThresholdId = String.valueOf(-1);
	@ObjectPropertyChange
	@DeviceSwapProperty
	public String alertSetId = String.valueOf(-1);
	@ObjectPropertyChange
	@DeviceSwapProperty
	public String snmpConfigId = String.valueOf(-1);
	@ObjectPropertyChange
	@DeviceSwapProperty
	public String contactId = String.valueOf(-1);
	@ObjectPropertyChange
	@DeviceSwapProperty
	public int serviceThreshold = 0;
	@ObjectPropertyChange
	@DeviceSwapProperty
	public int maxThreshold = 0;
	@ObjectPropertyChange
	@DeviceSwapProperty
	public int contractType = 0;
	@ObjectPropertyChange
	@DeviceSwapProperty
	public String contractNo = "";
	@ObjectPropertyChange
	@DeviceSwapProperty
	public String servicePartner = "";
	@ObjectPropertyChange
	public String salesInfo = "";
	@ObjectPropertyChange
	public String administrationInfo = "";
	@ObjectPropertyChange
	public String customerInfo = "";
	@ObjectPropertyChange
	public boolean useStatusWidget;
	public boolean statusWidgetDeployed;
	@ObjectPropertyChange
	public String serviceInfo = "";
	@ObjectPropertyChange
	public String serviceInfoShort = "";
	@ObjectPropertyChange
	public int serviceInfoStatus;
	@ObjectPropertyChange
	public String supplyInfo = "";
	@ObjectPropertyChange
	public String supplyInfoShort = "";
	@ObjectPropertyChange
	public int supplyInfoStatus;	
	// Written to XML through TimestampAdapter, as are the other Timestamp fields here.
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp deviceAdded;
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp lastIpUpdate;
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp lastDescriptionUpdate;
	@ObjectPropertyChange
	public String reference1 = "";
	@ObjectPropertyChange
	public String reference2 = "";
	@ObjectPropertyChange
	public String reference3 = "";	
	@ObjectPropertyChange
	public int eventState;
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp recordTimestamp;
	// Not a store column of this entity; in JSON its properties are flattened into the device
	// object instead of nested.
	@StoreMapper.ColumnIgnore
	@JsonUnwrapped
	public PrintDevice printDevice;
	// This field and the two below are runtime-only: excluded from the store, JSON and XML.
	@StoreMapper.ColumnIgnore
	@JsonIgnore
	@XmlTransient
	public DeviceUpdateOptions updateOptions;
	@StoreMapper.ColumnIgnore
	@JsonIgnore
	@XmlTransient
	public boolean forcePrinter = false;
	@StoreMapper.ColumnIgnore
	@JsonIgnore
	@XmlTransient
	public CounterIndex counterIdx;


	// Propagates the new id into the print device so the device and its print data carry the same
	// id; without a print device only this field changes.
	public void updateDeviceId(String deviceId) {
		this.deviceId = deviceId;
		if (this.printDevice != null) {
			this.printDevice.updateDeviceId(deviceId);
		}

	}

	// Holds the source device's read lock across both copies so the device and print fields come
	// from one consistent state; this instance itself is not locked here. The print-device copy
	// writes into the existing this.printDevice, so that object is reused, not replaced.
	public void cloneFrom(NetworkDevice device) throws IllegalAccessException, NoSuchFieldException, InterruptedException {
		device.getReadLock();
		try {
			BeanUtils.copyObject(device, this, true);
			
			BeanUtils.copyObject(device.printDevice, this.printDevice, true);
			
		} finally {
			device.releaseReadLock();
		}
	}

	// Returns true at the first toner whose possibleChangeLifecount is above 0, e.g. counts 0, 0,
	// 1200 return true at the third toner. Reads printDevice directly, so a print device must be
	// attached.
	public boolean hasHoldedChange() {
		for (Toner toner : this.printDevice.toners) {
			if (toner.possibleChangeLifecount > 0) {
				return true;
			}
		}
		return false;
	}

	// Builds a detached copy of the device for synchronisation while holding this device's read
	// lock. With full false, only the device and print-device fields are copied. With full true,
	// toners that need sync are copied as new objects, while input trays, output trays and covers
	// that need sync are added as the same instances. The console is kept only if it needs sync.
	public NetworkDevice cloneForSync(boolean force, boolean full, ObjectChangesList changeList, Timestamp syncTimestamp) throws IllegalAccessException, NoSuchFieldException, InterruptedException {
		NetworkDevice clone = new NetworkDevice();

		this.getReadLock();
		try {
			BeanUtils.copyObject(this, clone, true);
			// Set straight from the source after the bulk copy, so the clone carries exactly the
			// source's record time that needsSync and the receiver compare against.
			clone.recordTimestamp = this.recordTimestamp;
			
			if (this.printDevice != null) {
				// Gives the clone its own PrintDevice, built with the clone as owner, before the
				// print fields are copied into it.
				clone.initPrintDevice();

				BeanUtils.copyObject(this.printDevice, clone.printDevice, true);
				// The contract is shared by reference with the source, not copied.
				clone.printDevice.contract = this.printDevice.contract;

				if (full) {
					// Each collection is read-locked in turn while the device read lock is already
					// held; the lock order is always the device first, then one collection at a
					// time.
					this.printDevice.toners.getReadLock();
					try {
						for (Toner t : this.printDevice.toners) {
							if (t.needsSync(force || true, syncTimestamp)) {
								// A new Toner owned by the clone, so the copied toner refers to
								// the clone rather than to the live device.
								Toner toner = new Toner(clone, this.agentId);
								BeanUtils.copyObject(t, toner, true);
								// Set on every toner copied for sync, after the field copy so the
								// copy cannot overwrite it.
								toner.nullPart = true;

								toner.recordTimestamp = t.recordTimestamp;

								clone.printDevice.toners.add(toner);
							}
						}
					} finally {
						this.printDevice.toners.releaseReadLock();
					}
					this.printDevice.inputTrays.getReadLock();
					try {
						for (InputTray t : this.printDevice.inputTrays) {
							if (t.needsSync(force, syncTimestamp)) {
								// Trays are added as the same instances, so later changes to them
								// on the live device also appear in the clone.
								clone.printDevice.inputTrays.add(t);
							}
						}
					} finally {
						this.printDevice.inputTrays.releaseReadLock();
					}
					this.printDevice.outputTrays.getReadLock();
					try {
						for (OutputTray t : this.printDevice.outputTrays) {
							if (t.needsSync(force, syncTimestamp)) {
								clone.printDevice.outputTrays.add(t);
							}
						}
					} finally {
						this.printDevice.outputTrays.releaseReadLock();
					}
					this.printDevice.covers.getReadLock();
					try {
						for (Cover t : this.printDevice.covers) {
							if (t.needsSync(force, syncTimestamp)) {
								clone.printDevice.covers.add(t);
							}
						}
					} finally {
						this.printDevice.covers.releaseReadLock();
					}
					// Cleared first so the clone carries a console only when the source console
					// reports it needs sync.
					clone.printDevice.console = null;
					if (this.printDevice.console.needsSync(force, syncTimestamp)) {
						clone.printDevice.console = this.printDevice.console;
					}
				}
			}
		} finally {
			this.releaseReadLock();
		}
		return clone;
	}

	// Checks are ordered from cheapest to costliest and stop at the first true. A forced sync, a
	// missing sync time or a missing record time all count as needing sync. Example:
	// recordTimestamp 10:05 with syncTimestamp 10:00 returns true by the compare. Otherwise the
	// contract is asked, and finally the change list for this deviceId under the class name
	// "NetworkDevice".
	public boolean needsSync(boolean force, ObjectChangesList changeList, Timestamp syncTimestamp) throws InterruptedException {
		if (force) {
			return true;
		}
		if (syncTimestamp == null) {
			return true;
		}
		if (this.recordTimestamp == null) {
			return true;
		}
		if (this.recordTimestamp.compareTo(syncTimestamp) > 0) {
			return true;
		}
		// Consulted only when a print device exists, since the contract lives on it.
		if ((this.printDevice != null) && this.printDevice.contract.needsSync(force, changeList, syncTimestamp)) {
			return true;
		}
		return (changeList.hasChange(this.deviceId, this.getClass().getSimpleName()));
	}

	// Only these three DeviceTypes values count as printers; any other value, including Unknown,
	// returns false.
	public boolean isPrinter() {
		if ((this.deviceType == DeviceTypes.NetworkPrinter.getValue())
				|| (this.deviceType == DeviceTypes.KyoLocalAgent.getValue())
				|| (this.deviceType == DeviceTypes.SCLocalAgent.getValue())) {
			return true;
		}
		return false;
	}

	// Idempotent: an existing print device is kept, so calling it twice does not discard toners or
	// counters.
	public void initPrintDevice() {
		if (this.printDevice == null) {
			this.printDevice = new PrintDevice(this);
		}
	}

	public String getLogId() {
		return ": " + this.ipAddress;
	}

	// Points the print device's parent back at this device; does nothing when there is no print
	// device.
	public void setParent(Object parent) {
		if (this.printDevice != null) {
			this.printDevice.setParent(this);
		}
	}

	@XmlTransient
	public DeviceGroup getGroup() {
		// Returns null for an empty id, and otherwise whatever the device handler finds for the
		// id, which may also be null; every inheriting getter below checks for null.
		if (StringUtils.isNullOrEmpty0(this.groupId)) {
			return null;
		}
		return AgentManager.getInstance().getDeviceHandler(agentId).getGroupById(this.groupId);
	}

	@XmlTransient
	public DeviceGroup getPreGroup() {
		if (StringUtils.isNullOrEmpty0(this.preGroupId)) {
			return null;
		}
		return AgentManager.getInstance().getDeviceHandler(agentId).getGroupById(this.preGroupId);
	}

	@XmlTransient
	public String getGroupName() {
		// Returns "" both when no group id is set and when the id is not found, so callers cannot
		// tell these apart.
		if (StringUtils.isNullOrEmpty0(this.groupId)) {
			return "";
		}
		DeviceGroup group = AgentManager.getInstance().getDeviceHandler(agentId).getGroupById(this.groupId);
		if (group != null) {
			return group.groupName;
		}
		return "";
	}

	// Resolves the toner order threshold in three steps. Example: device "-1" and group "7"
	// resolve to threshold "7". If the group also has "-1", or no group exists, the notification
	// config's toner threshold id is used. The id is finally turned into a value by the
	// notification config.
	@XmlTransient
	public TonerThresholdValue getTonerOrderThresholdValue() {
		String tId = this.tonerThresholdId;
		if (tId.equals(String.valueOf(-1))) {
			DeviceGroup group = getGroup();
			if (group != null) {
				tId = group.tonerThresholdId;
			}
		}
		if (tId.equals(String.valueOf(-1))) {
			tId = ((AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig()).getTonerThresholdId());
		}
		return (AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig()).getTonerThresholdValue(tId);
	}
	
	// Same three-step resolution as the order threshold, but reads tonerPackThresholdId at every
	// tier while using the same getTonerThresholdValue lookup.
	@XmlTransient
	public TonerThresholdValue getTonerOrderPackThresholdValue() {
		String tId = this.tonerPackThresholdId;
		if (tId.equals(String.valueOf(-1))) {
			DeviceGroup group = getGroup();
			if (group != null) {
				tId = group.tonerPackThresholdId;
			}
		}
		if (tId.equals(String.valueOf(-1))) {
			tId = AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig().getTonerPackThresholdId();
		}
		return (AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig()).getTonerThresholdValue(tId);
	}
	

	// Same three-step resolution using tonerChangeThresholdId on the device, the group and the
	// notification config.
	@XmlTransient
	public TonerThresholdValue getTonerChangeThresholdValue() {
		String tId = this.tonerChangeThresholdId;
		if (tId.equals(String.valueOf(-1))) {
			DeviceGroup group = getGroup();
			if (group != null) {
				tId = group.tonerChangeThresholdId;
			}
		}
		if (tId.equals(String.valueOf(-1))) {
			tId = ((AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig()).getTonerChangeThresholdId());
		}
		return (AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig()).getTonerThresholdValue(tId);
	}

	// Returns false whenever counters are not fetched, whatever the flag says. Otherwise the first
	// yes or no wins in the order device, group, notification config. Example: device
	// systemDefault and group no give false without reading the config.
	@XmlTransient
	public boolean isDoCounterClearing() {
		if (!isFetchCounters()) {
			return false;
		}

		if (this.doCounterClearing == FetchTypes.yes.getValue()) {
			return true;
		}
		if (this.doCounterClearing == FetchTypes.no.getValue()) {
			return false;
		}
		DeviceGroup g = getGroup();
		if (g != null) {
			if (g.doCounterClearing == FetchTypes.yes.getValue()) {
				return true;
			}
			if (g.doCounterClearing == FetchTypes.no.getValue()) {
				return false;
			}
		}
		return (AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig()).isDoCounterClearing();
	}

	// Same gating and inheritance as isDoCounterClearing, applied to doCounterNotification.
	@XmlTransient
	public boolean isDoCounterNotification() {
		if (!isFetchCounters()) {
			return false;
		}
		
		if (this.doCounterNotification == FetchTypes.yes.getValue()) {
			return true;
		}
		if (this.doCounterNotification == FetchTypes.no.getValue()) {
			return false;
		}
		DeviceGroup g = getGroup();
		if (g != null) {
			if (g.doCounterNotification == FetchTypes.yes.getValue()) {
				return true;
			}
			if (g.doCounterNotification == FetchTypes.no.getValue()) {
				return false;
			}
		}
		return (AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig()).isDoCounterNotification();
	}

	// Gated by isFetchCounters like the other counter flags, then resolved on the device, the
	// group and the notification config.
	@XmlTransient
	public boolean isDoContingentNotification() {
		if (!isFetchCounters()) {
			return false;
		}
		
		if (this.doContingentNotification == FetchTypes.yes.getValue()) {
			return true;
		}
		if (this.doContingentNotification == FetchTypes.no.getValue()) {
			return false;
		}
		DeviceGroup g = getGroup();
		if (g != null) {
			if (g.doContingentNotification == FetchTypes.yes.getValue()) {
				return true;
			}
			if (g.doContingentNotification == FetchTypes.no.getValue()) {
				return false;
			}
		}
		return (AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig()).isDoContingentNotification();
	}

	// Gated by isFetchCounters, then resolved from doContingentClearingNotification on the device,
	// the group and the notification config.
	@XmlTransient
	public boolean isDoContingentClearingNotification() {
		if (!isFetchCounters()) {
			return false;
		}
		
		if (this.doContingentClearingNotification == FetchTypes.yes.getValue()) {
			return true;
		}
		if (this.doContingentClearingNotification == FetchTypes.no.getValue()) {
			return false;
		}
		DeviceGroup g = getGroup();
		if (g != null) {
			if (g.doContingentClearingNotification == FetchTypes.yes.getValue()) {
				return true;
			}
			if (g.doContingentClearingNotification == FetchTypes.no.getValue()) {
				return false;
			}
		}
		return (AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig()).isDoContingentClearingNotification();
	}

	// Gated by isFetchCounters, then resolved from doContingentWarning on the device, the group
	// and the notification config.
	@XmlTransient
	public boolean isDoContingentWarning() {
		if (!isFetchCounters()) {
			return false;
		}
		
		if (this.doContingentWarning == FetchTypes.yes.getValue()) {
			return true;
		}
		if (this.doContingentWarning == FetchTypes.no.getValue()) {
			return false;
		}
		DeviceGroup g = getGroup();
		if (g != null) {
			if (g.doContingentWarning == FetchTypes.yes.getValue()) {
				return true;
			}
			if (g.doContingentWarning == FetchTypes.no.getValue()) {
				return false;
			}
		}
		return (AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig()).isDoContingentWarning();
	}

	// Gated by isFetchTonerLevels instead of counters, then device, group and notification config
	// as in the other flags.
	@XmlTransient
	public boolean isDoSuppliesOrdering() {
		if (!isFetchTonerLevels()) {
			return false;
		}
		
		if (this.doSuppliesOrdering == FetchTypes.yes.getValue()) {
			return true;
		}
		if (this.doSuppliesOrdering == FetchTypes.no.getValue()) {
			return false;
		}
		DeviceGroup g = getGroup();
		if (g != null) {
			if (g.doSuppliesOrdering == FetchTypes.yes.getValue()) {
				return true;
			}
			if (g.doSuppliesOrdering == FetchTypes.no.getValue()) {
				return false;
			}
		}
		return (AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig()).isDoSuppliesOrdering();
	}
	
	// Needs both ordering and order notification on the same tier to return true early, while
	// either flag set to no ends with false. Example: device ordering yes with notification
	// systemDefault does not return at the first check and falls through to the group. At the
	// configuration tier, both settings must be true.
	@XmlTransient
	public boolean isDoSuppliesOrderNotification() {
		if (!isFetchTonerLevels()) {
			return false;
		}
		
		if ((this.doSuppliesOrdering == FetchTypes.yes.getValue()) && (this.doSuppliesOrderNotification == FetchTypes.yes.getValue())) {
			return true;
		}
		if (this.doSuppliesOrdering == FetchTypes.no.getValue()) {
			return false;
		}
		if (this.doSuppliesOrderNotification == FetchTypes.no.getValue()) {
			return false;
		}
		DeviceGroup g = getGroup();
		if (g != null) {
			if ((g.doSuppliesOrdering == FetchTypes.yes.getValue()) && (g.doSuppliesOrderNotification == FetchTypes.yes.getValue())) {
				return true;
			}
			if (g.doSuppliesOrdering == FetchTypes.no.getValue()) {
				return false;
			}
			if (g.doSuppliesOrderNotification == FetchTypes.no.getValue()) {
				return false;
			}
		}
		// Both configuration settings must hold; either one false gives false.
		if ((AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig()).isDoSuppliesOrdering()
				&& (AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig()).isDoSuppliesOrderNotification()) {
			return true;
		}
		return false;
	}

	// Gated by isFetchToner Levels, then resolved from doSuppliesNotification on the device, the
	// group and the notification config.
	@XmlTransient
	public boolean isDoSuppliesNotification() {
		if (!isFetchTonerLevels()) {
			return false;
		}
		
		if (this.doSuppliesNotification == FetchTypes.yes.getValue()) {
			return true;
		}
		if (this.doSuppliesNotification == FetchTypes.no.getValue()) {
			return false;
		}
		DeviceGroup g = getGroup();
		if (g != null) {
			if (g.doSuppliesNotification == FetchTypes.yes.getValue()) {
				return true;
			}
			if (g.doSuppliesNotification == FetchTypes.no.getValue()) {
				return false;
			}
		}
		return (AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig()).isDoSuppliesNotification();
	}
	

	// Gated by isFetchTonerLevels, then resolved from doSuppliesChangeNotification on the device,
	// the group and the notification config.
	@XmlTransient
	public boolean isDoSuppliesChangeNotification() {
		if (!isFetchTonerLevels()) {
			return false;
		}
		
		if (this.doSuppliesChangeNotification == FetchTypes.yes.getValue()) {
			return true;
		}
		if (this.doSuppliesChangeNotification == FetchTypes.no.getValue()) {
			return false;
		}
		DeviceGroup g = getGroup();
		if (g != null) {
			if (g.doSuppliesChangeNotification == FetchTypes.yes.getValue()) {
				return true;
			}
			if (g.doSuppliesChangeNotification == FetchTypes.no.getValue()) {
				return false;
			}
		}
		return (AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig()).isDoSuppliesChangeNotification();
	}

	// Gated by isFetchTonerLevels, then resolved from doSuppliesChangeRequests on the device, the
	// group and the notification config.
	@XmlTransient
	public boolean isDoSuppliesChangeRequests() {
		if (!isFetchTonerLevels()) {
			return false;
		}
		
		if (this.doSuppliesChangeRequests == FetchTypes.yes.getValue()) {
			return true;
		}
		if (this.doSuppliesChangeRequests == FetchTypes.no.getValue()) {
			return false;
		}
		DeviceGroup g = getGroup();
		if (g != null) {
			if (g.doSuppliesChangeRequests == FetchTypes.yes.getValue()) {
				return true;
			}
			if (g.doSuppliesChangeRequests == FetchTypes.no.getValue()) {
				return false;
			}
		}
		return (AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig()).isDoSuppliesChangeRequests();
	}

	// Unlike the other do-flags, there is no fetch gate: only the device, group and notification
	// config are consulted.
	@XmlTransient
	public boolean isDoTicketNotification() {
		if (this.doTicketNotification == FetchTypes.yes.getValue()) {
			return true;
		}
		if (this.doTicketNotification == FetchTypes.no.getValue()) {
			return false;
		}
		DeviceGroup g = getGroup();
		if (g != null) {
			if (g.doTicketNotification == FetchTypes.yes.getValue()) {
				return true;
			}
			if (g.doTicketNotification == FetchTypes.no.getValue()) {
				return false;
			}
		}
		return (AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig()).isDoTicketNotification();
	}	
	

	// A device value other than -1 wins, then a group value other than -1, then the event
	// configuration; each is mapped through SupplyEventLevels.get.
	@XmlTransient
	public SupplyEventLevels getSuppressedEvenLevel() {
		if (this.suppressedEventsLevel != -1) {
			return SupplyEventLevels.get(this.suppressedEventsLevel);
		}
		DeviceGroup g = getGroup();
		if ((g != null) && (g.suppressedEventsLevel != -1)) {
			return SupplyEventLevels.get(g.suppressedEventsLevel);
		}
		return SupplyEventLevels.get((AgentManager.getInstance().getConfigHandler(agentId).getEventConfig()).getSuppressedEventsLevel());
	}

	// Same resolution as getSuppressedEvenLevel but for inconsistentEventsLevel.
	@XmlTransient
	public SupplyEventLevels getInconsistentEvenLevel() {
		if (this.inconsistentEventsLevel != -1) {
			return (SupplyEventLevels.get(this.inconsistentEventsLevel));
		}
		DeviceGroup g = getGroup();
		if ((g != null) && (g.inconsistentEventsLevel != -1)) {
			return SupplyEventLevels.get(g.inconsistentEventsLevel);
		}
		return SupplyEventLevels.get((AgentManager.getInstance().getConfigHandler(agentId).getEventConfig()).getInconsistentEventsLevel());
	}

	// ORs the contingent state of the device contract, the group contract and the agent-wide
	// contract, so all three are queried even when the first is already true. Returns false
	// without a print device, even if the group or agent contract has a contingent.
	public boolean hasContract() throws Exception {
		if (this.printDevice == null) {
			return false;
		}
		boolean result = this.printDevice.contract.hasContingent();
		DeviceGroup g = getGroup();
		if (g != null) {
			result |= g.contract.hasContingent();
		}
		result |= (AgentManager.getInstance().getDeviceHandler(agentId).getContract()).hasContingent();
		return result;
	}

	// Returns the first contract with a contingent in the order device, group, agent-wide, or null
	// if none has one or no print device exists.
	@XmlTransient
	public Contract getContract() throws Exception {
		if (this.printDevice == null) {
			return null;
		}
		if (this.printDevice.contract.hasContingent()) {
			return this.printDevice.contract;
		}
		DeviceGroup g = getGroup();
		if ((g != null) && g.contract.hasContingent()) {
			return g.contract;
		}
		if ((AgentManager.getInstance().getDeviceHandler(agentId).getContract()).hasContingent()) {
			return AgentManager.getInstance().getDeviceHandler(agentId).getContract();
		}
		return null;
	}

	// Returns the device's own contract with no inheritance and no contingent check.
	@XmlTransient
	public Contract getDeviceContract() {
		if (this.printDevice == null) {
			return null;
		}
		return this.printDevice.contract;
	}

	// Tri-state resolution whose last tier is the tracking configuration rather than the
	// notification configuration, here isTrackSuppliesLevels.
	@XmlTransient
	public boolean isFetchTonerLevels() {
		if (this.fetchTonerLevels == FetchTypes.yes.getValue()) {
			return true;
		}
		if (this.fetchTonerLevels == FetchTypes.no.getValue()) {
			return false;
		}
		DeviceGroup g = getGroup();
		if (g != null) {
			if (g.fetchTonerLevels == FetchTypes.yes.getValue()) {
				return true;
			}
			if (g.fetchTonerLevels == FetchTypes.no.getValue()) {
				return false;
			}
		}
		return (AgentManager.getInstance().getConfigHandler(agentId).getTrackingConfig()).isTrackSuppliesLevels();
	}

	// Resolved on the device, the group and the tracking configuration. All counter-related do
	// flags depend on this result.
	@XmlTransient
	public boolean isFetchCounters() {
		if (this.fetchCounters == FetchTypes.yes.getValue()) {
			return true;
		}
		if (this.fetchCounters == FetchTypes.no.getValue()) {
			return false;
		}
		DeviceGroup g = getGroup();
		if (g != null) {
			if (g.fetchCounters == FetchTypes.yes.getValue()) {
				return true;
			}
			if (g.fetchCounters == FetchTypes.no.getValue()) {
				return false;
			}
		}
		return (AgentManager.getInstance().getConfigHandler(agentId).getTrackingConfig()).isTrackCounters();
	}

	// Resolved on the device, the group and the tracking configuration's color-level counter
	// setting.
	@XmlTransient
	public boolean isFetchColorLevelCounters() {
		if (this.fetchColorLevelCounters == FetchTypes.yes.getValue()) {
			return true;
		}
		if (this.fetchColorLevelCounters == FetchTypes.no.getValue()) {
			return false;
		}
		DeviceGroup g = getGroup();
		if (g != null) {
			if (g.fetchColorLevelCounters == FetchTypes.yes.getValue()) {
				return true;
			}
			if (g.fetchColorLevelCounters == FetchTypes.no.getValue()) {
				return false;
			}
		}
		return (AgentManager.getInstance().getConfigHandler(agentId).getTrackingConfig()).isTrackColorLevelCounters();
	}

	// Resolved on the device, the group and the tracking configuration's extended counter setting.
	@XmlTransient
	public boolean isFetchExtendedCounters() {
		if (this.fetchExtendedCounters == FetchTypes.yes.getValue()) {
			return true;
		}
		if (this.fetchExtendedCounters == FetchTypes.no.getValue()) {
			return false;
		}
		DeviceGroup g = getGroup();
		if (g != null) {
			if (g.fetchExtendedCounters == FetchTypes.yes.getValue()) {
				return true;
			}
			if (g.fetchExtendedCounters == FetchTypes.no.getValue()) {
				return false;
			}
		}
		return (AgentManager.getInstance().getConfigHandler(agentId).getTrackingConfig()).isTrackExtendedCounters();
	}

	// JSON exposes the resolved value, not the raw tri-state field, so the output reflects group
	// and config inheritance at write time.
	@JsonProperty
	public boolean colorLevelCountersEnabled() {
		return (isFetchColorLevelCounters());
	}

	@JsonProperty
	public boolean extendedCountersEnabled() {
		return (isFetchExtendedCounters());
	}

	// Resolved on the device, the group and the tracking configuration's trays setting.
	@XmlTransient
	public boolean isFetchTrays() {
		if (this.fetchTrays == FetchTypes.yes.getValue()) {
			return true;
		}
		if (this.fetchTrays == FetchTypes.no.getValue()) {
			return false;
		}
		DeviceGroup g = getGroup();
		if (g != null) {
			if (g.fetchTrays == FetchTypes.yes.getValue()) {
				return true;
			}
			if (g.fetchTrays == FetchTypes.no.getValue()) {
				return false;
			}
		}
		return (AgentManager.getInstance().getConfigHandler(agentId).getTrackingConfig()).isTrackTrays();
	}

	// Resolved on the device, the group and the tracking configuration's covers setting.
	@XmlTransient
	public boolean isFetchCovers() {
		if (this.fetchCovers == FetchTypes.yes.getValue()) {
			return true;
		}
		if (this.fetchCovers == FetchTypes.no.getValue()) {
			return false;
		}
		DeviceGroup g = getGroup();
		if (g != null) {
			if (g.fetchCovers == FetchTypes.yes.getValue()) {
				return true;
			}
			if (g.fetchCovers == FetchTypes.no.getValue()) {
				return false;
			}
		}
		return (AgentManager.getInstance().getConfigHandler(agentId).getTrackingConfig()).isTrackCovers();
	}

	// Resolved on the device, the group and the tracking configuration's alerts setting.
	@XmlTransient
	public boolean isFetchAlerts() {
		if (this.fetchAlerts == FetchTypes.yes.getValue()) {
			return true;
		}
		if (this.fetchAlerts == FetchTypes.no.getValue()) {
			return false;
		}
		DeviceGroup g = getGroup();
		if (g != null) {
			if (g.fetchAlerts == FetchTypes.yes.getValue()) {
				return true;
			}
			if (g.fetchAlerts == FetchTypes.no.getValue()) {
				return false;
			}
		}
		return (AgentManager.getInstance().getConfigHandler(agentId).getTrackingConfig()).isTrackAlerts();
	}

	// Resolved on the device, the group and the tracking configuration's status setting.
	@XmlTransient
	public boolean isFetchStatus() {
		if (this.fetchStatus == FetchTypes.yes.getValue()) {
			return true;
		}
		if (this.fetchStatus == FetchTypes.no.getValue()) {
			return false;
		}
		DeviceGroup g = getGroup();
		if (g != null) {
			if (g.fetchStatus == FetchTypes.yes.getValue()) {
				return true;
			}
			if (g.fetchStatus == FetchTypes.no.getValue()) {
				return false;
			}
		}
		return (AgentManager.getInstance().getConfigHandler(agentId).getTrackingConfig()).isTrackStatus();
	}

	// Falls back to the group's SNMP id, or to the previous group when the current one is not
	// found. There is no configuration-level id, so "-1" itself is passed to getSetting when
	// neither group supplies one.
	@XmlTransient
	public SnmpSetting getSnmpSetting() {
		String sId = this.snmpConfigId;
		if (sId.equals(String.valueOf(-1))) {
			DeviceGroup g = getGroup();
			if (g == null) {
				g = getPreGroup();
			}
			if (g != null) {
				sId = g.snmpConfigId;
			}
		}
		return AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().getSetting(sId);
	}

	// When neither the device nor the group names an alert set, the manufacturer-specific default
	// is taken, then the generic default. An explicit id is looked up directly with no default
	// fallback.
	@XmlTransient
	public AlertHandlingSet getAlertSet() {
		String sId = this.alertSetId;
		if (sId.equals(String.valueOf(-1))) {
			DeviceGroup g = getGroup();
			if (g != null) {
				sId = g.alertSetId;
			}
		}
		if (sId.equals(String.valueOf(-1))) {
			AlertHandlingSet set = AgentManager.getInstance().getAlertHandler(agentId).getManufacturerDefault(this.manufacturer);
			if (set == null) {
				set = AgentManager.getInstance().getAlertHandler(agentId).getDefault();
			}
			return set;
		} else {
			return AgentManager.getInstance().getAlertHandler(agentId).getById(sId);
		}
	}

	// Keyed only by the manufacturer string, so an unmatched or null manufacturer gets whatever
	// the map returns for that key.
	@XmlTransient
	public AlertFilterSet getAlertFilterSet() {
		return AgentManager.getInstance().getAlertHandler(agentId).alertFilterSets.get(this.manufacturer);
	}
	

	// Resolves the group id through the device, the group and the notification config, then hands
	// the resolved id to the contact handler.
	@XmlTransient
	public RecipientGroupList getContingentNotificationRecipientGroups() throws InterruptedException {
		String gId = this.contingentNotificationRecipientGroupId;
		if (gId.equals(String.valueOf(-1))) {
			DeviceGroup g = getGroup();
			if (g != null) {
				gId = g.contingentNotificationRecipientGroupId;
			}
		}
		if (gId.equals(String.valueOf(-1))) {
			gId = AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig().getContingentNotificationRecipientGroupId();
		}
		return AgentManager.getInstance().getContactHandler(agentId).getRecipientGroups(gId);
	}
	

	// Three-tier resolution as in the other recipient getters, using the contingent-clearing ids.
	@XmlTransient
	public RecipientGroupList getContingentClearingNotificationRecipientGroups() throws InterruptedException {
		String gId = this.contingentClearingNotificationRecipientGroupId;
		if (gId.equals(String.valueOf(-1))) {
			DeviceGroup g = getGroup();
			if (g != null) {
				gId = g.contingentClearingNotificationRecipientGroupId;
			}
		}
		if (gId.equals(String.valueOf(-1))) {
			gId = AgentManager.getInstance().getConfigHandler(agentId).
					getNotificationConfig().getContingentClearingNotificationRecipientGroupId();
		}
		return AgentManager.getInstance().getContactHandler(agentId).getRecipientGroups(gId);
	}	

	// Three-tier resolution of the contingent warning recipient id, then a lookup by the contact
	// handler.
	@XmlTransient
	public RecipientGroupList getContingentWarningRecipientGroups() throws InterruptedException {
		String gId = this.contingentWarningRecipientGroupId;
		if (gId.equals(String.valueOf(-1))) {
			DeviceGroup g = getGroup();
			if (g != null) {
				gId = g.contingentWarningRecipientGroupId;
			}
		}
		if (gId.equals(String.valueOf(-1))) {
			gId = AgentManager.getInstance().getConfigHandler(agentId).
					getNotificationConfig().getContingentWarningRecipientGroupId();
		}
		return AgentManager.getInstance().getContactHandler(agentId).getRecipientGroups(gId);
	}

	// Three-tier resolution of the counter notification recipient id.
	@XmlTransient
	public RecipientGroupList getCounterNotificationRecipientGroups() throws InterruptedException {
		String gId = this.counterNotificationRecipientGroupId;
		if (gId.equals(String.valueOf(-1))) {
			DeviceGroup g = getGroup();
			if (g != null) {
				gId = g.counterNotificationRecipientGroupId;
			}
		}
		if (gId.equals(String.valueOf(-1))) {
			gId = AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig().getCounterNotificationRecipientGroupId();
		}
		return AgentManager.getInstance().getContactHandler(agentId).getRecipientGroups(gId);
	}
	

	// Three-tier resolution of the counter clearing recipient id.
	@XmlTransient
	public RecipientGroupList getCounterClearingRecipientGroups() throws InterruptedException {
		String gId = this.counterClearingRecipientGroupId;
		if (gId.equals(String.valueOf(-1))) {
			DeviceGroup g = getGroup();
			if (g != null) {
				gId = g.counterClearingRecipientGroupId;
			}
		}
		if (gId.equals(String.valueOf(-1))) {
			gId = AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig().getCounterClearingRecipientGroupId();
		}
		return AgentManager.getInstance().getContactHandler(agentId).getRecipientGroups(gId);
	}	
	
	
	// Three-tier resolution of the supplies notification recipient id.
	@XmlTransient
	public RecipientGroupList getSuppliesNotificationRecipientGroups() throws InterruptedException {
		String gId = this.suppliesNotificationRecipientGroupId;
		if (gId.equals(String.valueOf(-1))) {
			DeviceGroup g = getGroup();
			if (g != null) {
				gId = g.suppliesNotificationRecipientGroupId;
			}
		}
		if (gId.equals(String.valueOf(-1))) {
			gId = AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig().getSuppliesNotificationRecipientGroupId();
		}
		return AgentManager.getInstance().getContactHandler(agentId).getRecipientGroups(gId);
	}

	// Only two tiers: with no device or group id, "-1" is passed to getServiceGroups together with
	// false.
	@XmlTransient
	public RecipientGroupList getServiceGroups() throws InterruptedException {
		String gId = this.serviceGroupId;
		if (gId.equals(String.valueOf(-1))) {
			DeviceGroup g = getGroup();
			if (g != null) {
				gId = g.serviceGroupId;
			}
		}
		return AgentManager.getInstance().getContactHandler(agentId).getServiceGroups(gId, false);
	}

	// Two tiers like getServiceGroups; the contact handler receives "-1" when neither the device
	// nor the group sets an id.
	@XmlTransient
	public RecipientGroupList getManagerGroups() throws InterruptedException {
		String gId = this.managerGroupId;
		if (gId.equals(String.valueOf(-1))) {
			DeviceGroup g = getGroup();
			if (g != null) {
				gId = g.managerGroupId;
			}
		}
		return AgentManager.getInstance().getContactHandler(agentId).getManagerGroups(gId, false);
	}

	// Returns null for an empty list, otherwise the first entry.
	@XmlTransient
	public RecipientGroup getFirstManagerGroup() throws InterruptedException {
		RecipientGroupList list = getManagerGroups();
		if (list.size() == 0) {
			return null;
		}
		return list.get(0);
	}

	// Two-tier id resolution; the second argument comes from the notification config's
	// isIncSuppliesDefaultGoup setting.
	@XmlTransient
	public RecipientGroupList getSupplyGroups() throws InterruptedException {
		String gId = this.supplyGroupId;
		if (gId.equals(String.valueOf(-1))) {
			DeviceGroup g = getGroup();
			if (g != null) {
				gId = g.supplyGroupId;
			}
		}
		return AgentManager.getInstance().getContactHandler(agentId).getSupplyGroups(gId, (AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig()).isIncSuppliesDefaultGoup());
	}

	// With no id on the device or group, the customer contact is returned. An id that is not found
	// among the locations also falls back to the customer.
	@XmlTransient
	public Contact getContact() throws InterruptedException {
		Contact c;
		String cId = this.contactId;
		if (cId.equals(String.valueOf(-1))) {
			DeviceGroup g = getGroup();
			if (g != null) {
				cId = g.contactId;
			}
		}
		if (cId.equals(String.valueOf(-1))) {
			return AgentManager.getInstance().getContactHandler(agentId).getCustomer();
		} else {
			c = AgentManager.getInstance().getContactHandler(agentId).getLocations().getById(cId);
			if (c == null) {
				c = AgentManager.getInstance().getContactHandler(agentId).getCustomer();
			}
			return c;
		}
	}

	// Sets the record time to now, which makes needsSync report this device for any sync time
	// earlier than that.
	public void updateTimestamp() {
		this.recordTimestamp = new Timestamp((new Date().getTime()));
	}

	// Only moves the record time forward; e.g. 10:00 with 10:05 becomes 10:05, while 10:05 with
	// 10:00 stays. recordTimestamp must already be set.
	public void updateMaxTimestamp(Timestamp timestamp) {
		if (this.recordTimestamp.before(timestamp)) {
			this.recordTimestamp = timestamp;
		}
	}

	// Returns the first recipient of contact type Manager in the first manager group. If there is
	// no group or no such recipient, it returns a new empty Contact rather than null.
	@XmlTransient
	public Contact getManager() throws InterruptedException {
		RecipientGroup g = getFirstManagerGroup();
		Contact c = new Contact();
		if (g != null) {
			for (Contact r : g.getRecipients()) {
				if (r.contactType == ContactTypes.Manager.getValue()) {
					c = r;
					break;
				}
			}
		}
		return c;
	}

	// A license is needed only when the device is both managed and set to use one.
	public boolean needsLicense() {
		if (managed && useLicense) {
			return true;
		}
		return false;
	}

	// Deletes stored counters before clearing the in-memory list, so a failure in the store leaves
	// memory untouched. Does nothing without a print device.
	public void clearCounters() throws Exception {
		if (printDevice != null) {
			AgentManager.getInstance().
				getStoreHandler(agentId).deleteCounters(this);
			printDevice.counters.clear();
		}
	}

	// Merges a freshly scanned device into this stored one under the write lock; both devices must
	// have a print device.
	public void updateScannedData(NetworkDevice device) throws Exception {
		this.getWriteLock();
		try {
			// The name is replaced only while it still equals the IP address or when the config
			// allows SNMP names to replace it; the same rule applies to hostName below.
			if (this.name.equals(this.ipAddress) || (AgentManager.getInstance().
					getConfigHandler(agentId).getNetworkConfig().isAllowSnmpNameReplace())) {
				this.name = device.name;
			}
			if (this.hostName.equals(this.ipAddress)  || (AgentManager.getInstance().
					getConfigHandler(agentId).getNetworkConfig().isAllowHostnameReplace())) {
				this.hostName = device.hostName;
			}
			// The scanned IP address is always taken.
			this.ipAddress = device.ipAddress;
			if (AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().isAllowModelUpdateOnScan()) {
				// Scanned manufacturer and model are taken only when model updates on scan are
				// allowed, and then a non-empty cmanufacturer or cmodel immediately overrides
				// them.
				this.manufacturer = device.manufacturer;
				if (!StringUtils.isNullOrEmpty(cmanufacturer)) {
					this.manufacturer = this.cmanufacturer;
				}
				this.model = device.model;
				if (!StringUtils.isNullOrEmpty(cmodel)) {
					this.model = this.cmodel;
				}
			}

			this.deviceDescription = device.deviceDescription;
		
			this.printDevice.firmwareVersion = device.printDevice.firmwareVersion;
			
			this.printDevice.clientName = device.printDevice.clientName;
			this.printDevice.clientVersion = device.printDevice.clientVersion;
			this.printDevice.lastCounterUpdate = device.printDevice.lastCounterUpdate;
			this.printDevice.lastTonerUpdate = device.printDevice.lastTonerUpdate;
			this.printDevice.lastTonerLevelUpdate = device.printDevice.lastTonerLevelUpdate;
			this.printDevice.lastInputTrayLevelUpdate = device.printDevice.lastInputTrayLevelUpdate;
			this.printDevice.lastOutputTrayLevelUpdate = device.printDevice.lastOutputTrayLevelUpdate;
			this.printDevice.lastCoverStatusUpdate = device.printDevice.lastCoverStatusUpdate;
			this.printDevice.lastDeviceStatusUpdate = device.printDevice.lastDeviceStatusUpdate;
			this.printDevice.lastAlertsUpdate = device.printDevice.lastAlertsUpdate;
			this.printDevice.console = device.printDevice.console;
			this.printDevice.printerStatus = device.printDevice.printerStatus;
			this.printDevice.deviceStatus = device.printDevice.deviceStatus;
			this.printDevice.errorStatus = device.printDevice.errorStatus;
			this.trackingWarningFlags = device.trackingWarningFlags;
			
			this.deviceType = device.deviceType;
			this.isReachable = device.isReachable;
			
			// Contact, location and operator are overwritten only when data overwrite is allowed,
			// so manual edits survive scans otherwise.
			if (AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().isAllowDataOverwrite()) {
				this.contact = device.contact;
				this.location = device.location;
				this.printDevice.operator = device.printDevice.operator;
			}
			
			
			// Only the scanned device's highest counter is kept, re-keyed to this device's id
			// before it is added.
			PrintCounter c = device.printDevice.counters.getMaxCounter();
			if (c != null) {
				c.updateDeviceId(deviceId);
				this.printDevice.counters.addMaxCounter(c);
			}
			// Toners are matched by tonerIndex. An unknown index adopts the scanned toner,
			// re-keyed and reparented to this device. A known index receives only the scan's
			// newest level plus the color, filling, type and unit fields.
			for (Toner toner : device.printDevice.toners) {
				Toner myToner = this.printDevice.toners.getByIndex(toner.tonerIndex);
				if (myToner == null) {
					toner.updateDeviceId(deviceId);
					toner.setParent(this);
					this.printDevice.toners.add(toner);
				} else {
					TonerLevel level = toner.tonerLevels.getMaxLevel();
					if (level != null) {
						level.updateDeviceId(deviceId);
						level.updateTonerId(myToner.tonerId);
						// An interpolated level gets tonerLevel -2 before calcTonerLevel
						// recomputes it against the device definition and the existing toner.
						if (level.interpolated) {
							level.tonerLevel = -2;
						}
						// The device definition comes from DefinitionCache for
						// ConfigManager.currentConfig's agent id rather than this device's
						// agentId.
						level.calcTonerLevel(DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).
								getDeviceDefinition(this), myToner);
						myToner.tonerLevels.addTonerLevel(level, null);
					}
					myToner.tonerColor = toner.tonerColor;
					myToner.tonerFillingType = toner.tonerFillingType;
					myToner.tonerType = toner.tonerType;
					myToner.tonerUnitType = toner.tonerUnitType;
				}
			}
			// Trays are matched by trayIndex. A known tray is replaced by the scanned one, which
			// first inherits the stored trayId so the replacement keeps the same identity.
			for (InputTray tray : device.printDevice.inputTrays) {
				InputTray mytray = this.printDevice.inputTrays.getByIndex(tray.trayIndex);
				if (mytray == null) {
					tray.updateDeviceId(deviceId);
					this.printDevice.inputTrays.add(tray);
				} else {
					tray.updateDeviceId(deviceId);
					tray.trayId = mytray.trayId;
					this.printDevice.inputTrays.replace(tray);
				}
			}
			// Output trays follow the same match-by-index rule: adopt new ones, or replace known
			// ones while keeping their trayId.
			for (OutputTray tray : device.printDevice.outputTrays) {
				OutputTray mytray = this.printDevice.outputTrays.getByIndex(tray.trayIndex);
				if (mytray == null) {
					tray.updateDeviceId(deviceId);
					this.printDevice.outputTrays.add(tray);
				} else {
					tray.updateDeviceId(deviceId);
					tray.trayId = mytray.trayId;
					this.printDevice.outputTrays.replace(tray);
				}
			}
			// A new cover is adopted whole, while a known cover only takes the scanned
			// coverStatus.
			for (Cover tray : device.printDevice.covers) {
				Cover mytray = this.printDevice.covers.getByIndex(tray.coverIndex);
				if (mytray == null) {
					tray.updateDeviceId(deviceId);
					this.printDevice.covers.add(tray);
				} else {
					mytray.coverStatus = tray.coverStatus;
				}
			}
		} finally {
			this.releaseWriteLock();
		}
		
	}
	
	// Diffs the device fields and the print-device fields against origDevice, both keyed by this
	// deviceId, into one change list.
	public ObjectChangesList buildChangesList(NetworkDevice origDevice, String userId) throws NoSuchFieldException,
    	SecurityException, IllegalAccessException {
		ObjectChangesList changes = ObjectChangesList.buildChangesList(this.deviceId, origDevice, this, userId);
		ObjectChangesList.buildChangesList(changes, this.deviceId, origDevice.printDevice, this.printDevice, userId);
		return changes;
	}
	
	// Applies the property changes of the device, its print device and the contract in turn, and
	// reports whether anything changed. Print device and contract are handled only when both sides
	// have a print device. A changed contract also gets a fresh timestamp so needsSync picks it
	// up.
	public boolean syncPropertyChanges(NetworkDevice origDevice, ObjectChangesList origChangeList, 
			ObjectChangesList changedChangeList) 
			throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InterruptedException {
		boolean changed = false;
		changed |= ObjectChangesList.syncPropertyChanges(origDevice, 
				origChangeList.getMaxChanges(origDevice.deviceId, NetworkDevice.class.getSimpleName()),
				this, changedChangeList.getMaxChanges(this.deviceId, NetworkDevice.class.getSimpleName()));
		if ((origDevice.printDevice != null) && (this.printDevice != null)) {
			changed |= ObjectChangesList.syncPropertyChanges(origDevice.printDevice, 
					origChangeList.getMaxChanges(origDevice.deviceId, PrintDevice.class.getSimpleName()),
					this.printDevice, changedChangeList.getMaxChanges(this.deviceId, PrintDevice.class.getSimpleName()));
			if (ObjectChangesList.syncPropertyChanges(origDevice.printDevice.contract, 
					origChangeList.getMaxChanges(origDevice.printDevice.contract.contractId, Contract.class.getSimpleName()),
					this.printDevice.contract, changedChangeList.getMaxChanges(this.printDevice.contract.contractId, Contract.class.getSimpleName()))) {
				changed = true;
				this.printDevice.contract.updateTimestamp();
			}
		}
		return changed;
	}
	
	// For each toner, clears the cached part and passes the result of getPart to updateInsertPart
	// with true; the toner's partId is left in place.
	public void reloadParts() throws Exception {
		if (this.printDevice != null) {
			for (Toner toner : this.printDevice.toners) {
				toner.setPart(null);
				toner.updateInsertPart(toner.getPart(), true);
			}
		}
	}
	
	// Single-toner form of reloadParts.
	public void reloadPart(Toner toner) throws Exception {
		toner.setPart(null);
		toner.updateInsertPart(toner.getPart(), true);
	}
	
	// Same as reloadParts but also clears partId before getPart is asked.
	public void reassignParts() throws Exception {
		if (this.printDevice != null) {
			for (Toner toner : this.printDevice.toners) {
				toner.setPart(null);
				toner.partId = null;
				toner.updateInsertPart(toner.getPart(), true);
			}
		}
	}
	
	// Single-toner form of reassignParts.
	public void reassignPart(Toner toner) throws Exception {
		toner.setPart(null);
		toner.partId = null;
		toner.updateInsertPart(toner.getPart(), true);
	}
	
	// Tests only the DeviceValidate bit; other bits set in the mask do not affect the result.
	public boolean isDeviceValidateError() {
		if ((this.trackingWarningFlags & TrackingWarningFlags.DeviceValidate.getValue()) == TrackingWarningFlags.DeviceValidate.getValue()) {
			return true;
		}
		return false;
	}

	// Every slot holding the removed group's id is reset to "-1", so it inherits again from the
	// group or config. The device is timestamped and persisted once, and only if some slot
	// matched.
	public void removeRecipientGroup(RecipientGroup recipientGroup) throws Exception {
		boolean changed = false;
		if (this.serviceGroupId.equals(recipientGroup.groupId)) {
			this.serviceGroupId = String.valueOf(-1);
			changed = true;
		}
		if (this.supplyGroupId.equals(recipientGroup.groupId)) {
			this.supplyGroupId = String.valueOf(-1);
			changed = true;
		}
		if (this.serviceGroupId.equals(recipientGroup.groupId)) {
			this.serviceGroupId = String.valueOf(-1);
			changed = true;
		}
		if (this.managerGroupId.equals(recipientGroup.groupId)) {
			this.managerGroupId = String.valueOf(-1);
			changed = true;
		}
		if (this.counterClearingRecipientGroupId.equals(recipientGroup.groupId)) {
			this.counterClearingRecipientGroupId = String.valueOf(-1);
			changed = true;
		}		
		if (this.counterNotificationRecipientGroupId.equals(recipientGroup.groupId)) {
			this.counterNotificationRecipientGroupId = String.valueOf(-1);
			changed = true;
		}
		if (this.contingentNotificationRecipientGroupId.equals(recipientGroup.groupId)) {
			this.contingentNotificationRecipientGroupId = String.valueOf(-1);
			changed = true;
		}
		if (this.contingentClearingNotificationRecipientGroupId.equals(recipientGroup.groupId)) {
			this.contingentClearingNotificationRecipientGroupId = String.valueOf(-1);
			changed = true;
		}
		if (this.contingentWarningRecipientGroupId.equals(recipientGroup.groupId)) {
			this.contingentWarningRecipientGroupId = String.valueOf(-1);
			changed = true;
		}
		if (this.suppliesNotificationRecipientGroupId.equals(recipientGroup.groupId)) {
			this.suppliesNotificationRecipientGroupId = String.valueOf(-1);
			changed = true;
		}
		if (changed) {
			this.updateTimestamp();
			AgentManager.getInstance().getStoreHandler(agentId).persistDevice(this);
		}
	}
	
	// Resets contactId to "-1" when it points at the removed location, so getContact falls back to
	// the group or the customer, then timestamps and persists.
	public void removeLocation(Location location) throws Exception {
		boolean changed = false;
		if (this.contactId.equals(location.contactId)) {
			this.contactId = String.valueOf(-1);
			changed = true;
		}
		if (changed) {
			this.updateTimestamp();
			AgentManager.getInstance().getStoreHandler(agentId).persistDevice(this);
		}
	}
	
	// Resets the order and change threshold ids that match the removed value to "-1" and persists
	// once if either changed.
	public void removeTonerThresholdValue(TonerThresholdValue threshold) throws Exception {
		boolean changed = false;
		if (this.tonerThresholdId.equals(threshold.thresholdId)) {
			this.tonerThresholdId = String.valueOf(-1);
			changed = true;
		}
		if (this.tonerChangeThresholdId.equals(threshold.thresholdId)) {
			this.tonerChangeThresholdId = String.valueOf(-1);
			changed = true;
		}
		if (changed) {
			this.updateTimestamp();
			AgentManager.getInstance().getStoreHandler(agentId).persistDevice(this);
		}
	}
	
	// Copies matching properties from the device and then from the print device onto the same
	// target, so a name present in both ends up with the print device's value.
	public void copyTo(Object target) throws IllegalAccessException, NoSuchFieldException {
		BeanUtils.copyKnownProperties(this, target, true);		
		BeanUtils.copyKnownProperties(this.printDevice, target, true);
	}
	
	// Builds the location from building, floor and room joined with dots, e.g. "A", "2", "204"
	// give "A.2.204". The result is written to location only when it is non-empty and differs
	// ignoring case. Returns true only if location was changed; "a.2.204" against "A.2.204"
	// returns false.
	public boolean updateLocationFromBFR() {
		
		String bfr = "";
		if (!StringUtils.isNullOrEmpty(building)) {
			bfr += building;
		}
		if (!StringUtils.isNullOrEmpty(floor)) {
			if (!StringUtils.isNullOrEmpty0(bfr)) {
				bfr += ".";
			}
			bfr += floor;
		}
		if (!StringUtils.isNullOrEmpty(room)) {
			if (!StringUtils.isNullOrEmpty0(bfr)) {
				bfr += ".";
			}
			bfr += room;
		}
		if (!StringUtils.isNullOrEmpty(bfr)) {
			if (StringUtils.isNullOrEmpty(location)) {
				location = bfr;
				return true;
			} else if (!location.equalsIgnoreCase(bfr)) {
				location = bfr;
				return true;
			}
		}
		return false;
	}
	
	// Does nothing if the type is unchanged. Otherwise it stamps the new type on the latest order
	// of each ordered toner and persists each of those orders.
	public void updateContractType(int contractType) throws Exception {
		if (this.contractType == contractType) {
			return;
		}
		this.contractType = contractType;
		if (printDevice != null) {
			for (Toner t : printDevice.toners.getOrderedToners()) {
				TonerOrder o = t.tonerOrders.getMaxId();
				if (o != null) {
					o.contractType = this.contractType;
					AgentManager.getInstance().getStoreHandler(agentId).persistTonerOrder(this, o);
				}
			}
		}	
	}
}
