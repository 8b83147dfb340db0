/*
 * Holds one agent's device group settings: per-feature fetch and notification choices, id
 * references to recipient groups, thresholds, contact and configuration, plus a contract and a
 * list of IP ranges. Instances are mapped for storage, XML and JSON, and are compared and merged
 * between two copies. buildChangesList records edits against a clone, needsSync decides whether a
 * group must be exchanged, and syncPropertyChanges merges properties, the contract and IP range
 * additions and deletions. The remove methods clear references to a removed recipient group,
 * location or toner threshold, then stamp the group and persist it through the agent's store
 * handler.
 */
package components.agent.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import components.agent.contacts.Location;
import components.agent.contacts.RecipientGroup;
import components.agent.device.enums.FetchTypes;
import components.agent.device.list.IpRangeList;
import components.agent.manager.AgentManager;
import components.base.mapper.TimestampAdapter;
import components.common.contacts.Contact;
import components.common.mapper.StoreMapper;
import components.common.objectchanges.ObjectChange;
import components.common.objectchanges.ObjectChangesList;
import components.common.objectchanges.ObjectPropertyChange;
import components.common.objects.ReadWriteLockObject;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
@StoreMapper.Entity
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceGroup extends ReadWriteLockObject {

	/**
	 * Selects which agent's handlers in AgentManager are used by contact() to look up locations
	 * and by the remove methods to persist this group.
	 */
	public String agentId;
	
	/**
	 * No-argument constructor for reflective creation by the mappers; it leaves agentId null.
	 */
	private DeviceGroup() { super(); }
	
	public DeviceGroup(String agentId) {
		super();
		this.agentId = agentId;
	}

	/**
	 * Key under which this group's entries are looked up in change lists; updateGroupId keeps
	 * contract.deviceGroupId equal to it.
	 */
	public String groupId;

	@ObjectPropertyChange
	public String groupName;
	
	@ObjectPropertyChange
	public String assignManufacturer;
	
	/**
	 * Each fetch and do setting starts at FetchTypes.systemDefault and is put back to that value
	 * by setDefaults.
	 */
	@ObjectPropertyChange
	public int fetchTonerLevels = FetchTypes.systemDefault.getValue();

	@ObjectPropertyChange
	public int fetchCounters = FetchTypes.systemDefault.getValue();

	@ObjectPropertyChange
	public int fetchColorLevelCounters = FetchTypes.systemDefault.getValue();

	@ObjectPropertyChange
	public int fetchExtendedCounters = FetchTypes.systemDefault.getValue();

	@ObjectPropertyChange
	public int fetchTrays = FetchTypes.systemDefault.getValue();

	@ObjectPropertyChange
	public int fetchCovers = FetchTypes.systemDefault.getValue();

	@ObjectPropertyChange
	public int fetchAlerts = FetchTypes.systemDefault.getValue();

	@ObjectPropertyChange
	public int fetchStatus = FetchTypes.systemDefault.getValue();

	@ObjectPropertyChange
	public int doCounterClearing = FetchTypes.systemDefault.getValue();

	@ObjectPropertyChange
	public int doCounterNotification = FetchTypes.systemDefault.getValue();

	@ObjectPropertyChange
	public int doContingentNotification = FetchTypes.systemDefault.getValue();

	@ObjectPropertyChange
	public int doContingentClearingNotification = FetchTypes.systemDefault.getValue();

	@ObjectPropertyChange
	public int doContingentWarning = FetchTypes.systemDefault.getValue();

	@ObjectPropertyChange
	public int doSuppliesNotification = FetchTypes.systemDefault.getValue();

	@ObjectPropertyChange
	public int doSuppliesOrdering = FetchTypes.systemDefault.getValue();

	@ObjectPropertyChange
	public int doSuppliesOrderNotification = FetchTypes.systemDefault.getValue();

	@ObjectPropertyChange
	public int doSuppliesChangeNotification = FetchTypes.systemDefault.getValue();
	
	@ObjectPropertyChange
	public int doSuppliesChangeRequests = FetchTypes.systemDefault.getValue();
	
	@ObjectPropertyChange
	public int doTicketNotification = FetchTypes.systemDefault.getValue();
	
	/**
	 * Both event levels start at -1, and setDefaults restores -1.
	 */
	@ObjectPropertyChange
	public int suppressedEventsLevel = -1;

	@ObjectPropertyChange
	public int inconsistentEventsLevel = -1;

	/**
	 * References are held as id strings; "-1" is the initial value, the value setDefaults restores
	 * and the value the remove methods write when the referenced object is removed.
	 */
	@ObjectPropertyChange
	public String counterClearingRecipientGroupId = String.valueOf(-1);

	@ObjectPropertyChange
	public String counterNotificationRecipientGroupId = String.valueOf(-1);

	@ObjectPropertyChange
	public String contingentNotificationRecipientGroupId = String.valueOf(-1);

	@ObjectPropertyChange
	public String contingentClearingNotificationRecipientGroupId = String.valueOf(-1);

	@ObjectPropertyChange
	public String contingentWarningRecipientGroupId = String.valueOf(-1);
	
	@ObjectPropertyChange
	public String suppliesNotificationRecipientGroupId = String.valueOf(-1);
	
	@ObjectPropertyChange
	public String serviceGroupId = String.valueOf(-1);
	
	@ObjectPropertyChange
	public String supplyGroupId = String.valueOf(-1);
	
	@ObjectPropertyChange
	public String managerGroupId = String.valueOf(-1);
	
	@ObjectPropertyChange
	public String alertSetId = String.valueOf(-1);
	
	@ObjectPropertyChange
	public String tonerThresholdId = String.valueOf(-1);

	@ObjectPropertyChange
	public String tonerPackThresholdId = String.valueOf(-1);

	@ObjectPropertyChange
	public String tonerChangeThresholdId = String.valueOf(-1);
	
	@ObjectPropertyChange
	public String snmpConfigId = String.valueOf(-1);
	
	/**
	 * Marked ColumnIgnore for StoreMapper; in a merge it is handled by its own step in
	 * syncPropertyChanges, with its own change entries keyed by contractId.
	 */
	@StoreMapper.ColumnIgnore
	public Contract contract = new Contract();

	@ObjectPropertyChange
	public String contactId = String.valueOf(-1);
	
	/**
	 * Exposed to JSON as a computed property; each call asks this agent's contact handler for its
	 * locations and returns the one whose id is contactId, so it can throw SQLException.
	 */
	@JsonProperty
	public Contact contact() throws SQLException, InterruptedException {
		return AgentManager.getInstance().getContactHandler(agentId).getLocations().getById(contactId);
	}

	@ObjectPropertyChange
	public int serviceThreshold = 0;
	
	/**
	 * Marked ColumnIgnore like the contract; ranges are compared and merged by their from/to
	 * addresses in syncPropertyChanges.
	 */
	@StoreMapper.ColumnIgnore
	public IpRangeList ipRanges = new IpRangeList();
	
	@ObjectPropertyChange
	public boolean autoAssign = true;

	@ObjectPropertyChange
	public boolean allowReAssign = true;
	
	@ObjectPropertyChange
	public boolean autoScan = false;

	@ObjectPropertyChange
	public boolean autoScanLocalAgent = true;
	
	/**
	 * Carries no ObjectPropertyChange annotation and is not touched by setDefaults or by the merge
	 * code here.
	 */
	public int noOfDevices = 0;
	
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp recordTimestamp;

	/**
	 * Resets the fetch and do settings, most id references, both event levels and
	 * autoScanLocalAgent to their initial values; groupId, name, manufacturer, contract, ranges,
	 * serviceThreshold and the autoAssign, allowReAssign and autoScan flags keep their current
	 * values.
	 */
	public void setDefaults() {
		fetchTonerLevels = FetchTypes.systemDefault.getValue();
		fetchCounters = FetchTypes.systemDefault.getValue();
		fetchColorLevelCounters = FetchTypes.systemDefault.getValue();
		fetchExtendedCounters = FetchTypes.systemDefault.getValue();
		fetchTrays = FetchTypes.systemDefault.getValue();
		fetchCovers = FetchTypes.systemDefault.getValue();
		fetchAlerts = FetchTypes.systemDefault.getValue();
		fetchStatus = FetchTypes.systemDefault.getValue();
		doCounterClearing = FetchTypes.systemDefault.getValue();
		doCounterNotification = FetchTypes.systemDefault.getValue();
		doContingentNotification = FetchTypes.systemDefault.getValue();
		doContingentClearingNotification = FetchTypes.systemDefault.getValue();
		doContingentWarning = FetchTypes.systemDefault.getValue();
		doSuppliesNotification = FetchTypes.systemDefault.getValue();
		doSuppliesOrdering = FetchTypes.systemDefault.getValue();
		doSuppliesOrderNotification = FetchTypes.systemDefault.getValue();
		doSuppliesChangeNotification = FetchTypes.systemDefault.getValue();
		doSuppliesChangeRequests = FetchTypes.systemDefault.getValue();
		doTicketNotification = FetchTypes.systemDefault.getValue();
		counterClearingRecipientGroupId = String.valueOf(-1);
		counterNotificationRecipientGroupId = String.valueOf(-1);
		contingentNotificationRecipientGroupId = String.valueOf(-1);
		contingentClearingNotificationRecipientGroupId = String.valueOf(-1);
		contingentWarningRecipientGroupId = String.valueOf(-1);
		suppliesNotificationRecipientGroupId = String.valueOf(-1);
		alertSetId = String.valueOf(-1);
		tonerThresholdId = String.valueOf(-1);
		tonerChangeThresholdId = String.valueOf(-1);
		snmpConfigId = String.valueOf(-1);
		contactId = String.valueOf(-1);
		serviceGroupId = String.valueOf(-1);
		managerGroupId = String.valueOf(-1);
		supplyGroupId = String.valueOf(-1);
		inconsistentEventsLevel = -1;
		suppressedEventsLevel = -1;
		
		autoScanLocalAgent = true;
	}

	/**
	 * Stamps the current time; needsSync compares this stamp with the other side's, and the remove
	 * methods call it before persisting.
	 */
	public void updateTimestamp() {
		recordTimestamp = new Timestamp((new Date()).getTime());
	}
	
	/**
	 * Keeps the later of the two stamps, so recordTimestamp must already be set; for example,
	 * 10:00 with an update of 10:05 becomes 10:05, while an update of 09:55 changes nothing.
	 */
	public void updateMaxTimestamp(Timestamp updateTimestamp) {
		if (recordTimestamp.before(updateTimestamp))
			recordTimestamp = updateTimestamp;
	}
		
	/**
	 * Changes the group id and the contract's copy of it together so the two stay equal.
	 */
	public void updateGroupId(String newGroupId) {
		groupId = newGroupId;
		contract.deviceGroupId = newGroupId;
	}
	
	/**
	 * Decides whether this group must be sent: yes for a full sync, when either stamp is missing,
	 * or when this stamp is later, e.g. 10:05 against 10:00.
	 */
	public boolean needsSync(boolean syncFull, ObjectChangesList otherChanges, Timestamp otherTimestamp) throws InterruptedException 
	{
		if (syncFull)
			return true;
		if (otherTimestamp == null)
			return true;
		if (recordTimestamp == null)
			return true;
		if (recordTimestamp.compareTo(otherTimestamp) > 0)
			return true;
		// With an equal or older stamp, sync only if the other side's change list holds an entry
		// for this groupId under the class name "DeviceGroup".
		return otherChanges.hasChange(groupId, getClass().getSimpleName());
	}

	/**
	 * Builds the change list for this group by letting ObjectChangesList compare clonedGroup with
	 * this group for the given user, then adds IP range deletions.
	 */
	public ObjectChangesList buildChangesList(DeviceGroup clonedGroup, String userId) throws NoSuchFieldException, SecurityException, IllegalAccessException, InterruptedException {
		ObjectChangesList changes = ObjectChangesList.buildChangesList(groupId, clonedGroup, this, userId);
		
		// ranges missing from this group are recorded as deletions ("from,to")
		for (IpRange r : clonedGroup.ipRanges) {
			if (ipRanges.getById(r.rangeId) == null) {
				// The "from,to" value is what syncPropertyChanges splits on the comma to find the
				// range on the other side, where ranges are matched by address, not by id.
				ObjectChange objectChange = new ObjectChange(groupId,r.rangeId, "IpRange", "delete", r.fromIp+","+r.toIp, null);
				changes.add(objectChange);
			}
		}
		
		return changes;
	}
	
	/**
	 * Merges otherGroup into this group and reports whether anything changed; properties and
	 * contract are merged from both sides' latest changes, deletions are applied in both
	 * directions, and ranges only the other side has are added here.
	 */
	public boolean syncPropertyChanges(DeviceGroup otherGroup, ObjectChangesList otherChanges, ObjectChangesList myChanges) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InterruptedException {
		boolean changed = false;

		// Each side's latest changes are looked up under that side's own groupId and the class
		// name.
		changed |= ObjectChangesList.syncPropertyChanges(
				otherGroup, 
				otherChanges.getMaxChanges(otherGroup.groupId, DeviceGroup.class.getSimpleName()), 
				this,  
				myChanges.getMaxChanges(groupId, DeviceGroup.class.getSimpleName()));

		// The contract is merged from its own change entries, keyed by contractId; when it
		// changes, its timestamp is refreshed.
		if (ObjectChangesList.syncPropertyChanges(
				otherGroup.contract, 
				otherChanges.getMaxChanges(otherGroup.contract.contractId, Contract.class.getSimpleName()),
				contract,
				myChanges.getMaxChanges(contract.contractId, Contract.class.getSimpleName()))) {
			changed = true;
			contract.updateTimestamp();
		}
		
		// Deletions recorded by the other side are removed from this group's ranges.
		for (ObjectChange item : otherChanges.getDeletions(otherGroup.groupId, IpRange.class.getSimpleName())) {
			try {
				IpRange loc = new IpRange();
				// If the property has no comma or no range here matches the addresses, the
				// resulting exception is caught and that deletion is skipped without setting
				// changed.
				String[] ipSplit = item.property.split(",");
				loc.fromIp = ipSplit[0];
				loc.toIp = ipSplit[1];
				loc = ipRanges.getByRange(loc);
				ipRanges.removeById(loc.rangeId);
				changed = true;
			}
			catch (Exception e) {
			}
		}

		// Deletions recorded on this side are removed from otherGroup's list, so this step changes
		// the passed-in group as well.
		for (ObjectChange item : myChanges.getDeletions(groupId, IpRange.class.getSimpleName())) {
			try {
				IpRange loc = new IpRange();
				String[] ipSplit = item.property.split(",");
				loc.fromIp = ipSplit[0];
				loc.toIp = ipSplit[1];
				loc = otherGroup.ipRanges.getByRange(loc);
				otherGroup.ipRanges.removeById(loc.rangeId);
				changed = true;
			}
			catch (Exception e) {
			}
		}

		// Runs after both deletion loops so that a range this side deleted, already taken out of
		// otherGroup, is not copied back in; matching is by address, so duplicates are not added.
		for (IpRange r : otherGroup.ipRanges) {
			if (ipRanges.getByRange(r) == null) {
				ipRanges.add(r);
				changed = true;
			}
		}

		return changed;
	}

	/**
	 * Resets each recipient-group reference equal to the given group's id to "-1"; the group is
	 * stamped and persisted only if at least one reference matched.
	 */
	public void removeRecipientGroup(RecipientGroup recipientGroup) throws Exception {
		boolean changed = false;
		if (serviceGroupId.equals(recipientGroup.groupId)) {
			serviceGroupId = String.valueOf(-1);
			changed = true;
		}
		if (supplyGroupId.equals(recipientGroup.groupId)) {
			supplyGroupId = String.valueOf(-1);
			changed = true;
		}
		if (serviceGroupId.equals(recipientGroup.groupId)) {
			serviceGroupId = String.valueOf(-1);
			changed = true;
		}
		if (managerGroupId.equals(recipientGroup.groupId)) {
			managerGroupId = String.valueOf(-1);
			changed = true;
		}
		if (counterClearingRecipientGroupId.equals(recipientGroup.groupId)) {
			counterClearingRecipientGroupId = String.valueOf(-1);
			changed = true;
		}
		if (counterNotificationRecipientGroupId.equals(recipientGroup.groupId)) {
			counterNotificationRecipientGroupId = String.valueOf(-1);
			changed = true;
		}
		if (contingentNotificationRecipientGroupId.equals(recipientGroup.groupId)) {
			contingentNotificationRecipientGroupId = String.valueOf(-1);
			changed = true;
		}
		if (contingentClearingNotificationRecipientGroupId.equals(recipientGroup.groupId)) {
			contingentClearingNotificationRecipientGroupId = String.valueOf(-1);
			changed = true;
		}
		if (contingentWarningRecipientGroupId.equals(recipientGroup.groupId)) {
			contingentWarningRecipientGroupId = String.valueOf(-1);
			changed = true;
		}
		if (suppliesNotificationRecipientGroupId.equals(recipientGroup.groupId)) {
			suppliesNotificationRecipientGroupId = String.valueOf(-1);
			changed = true;
		}
		
		if (changed) {
			updateTimestamp();
			AgentManager.getInstance().getStoreHandler(agentId).persistDeviceGroup(this);
		}
	}
	
	/**
	 * Clears contactId when it refers to the given location, then stamps and persists the group;
	 * nothing is written when it does not match.
	 */
	public void removeLocation(Location location) throws Exception {
		boolean changed = false;
		if (contactId.equals(location.contactId)) {
			contactId = String.valueOf(-1);
			changed = true;
		}
		if (changed) {
			updateTimestamp();
			AgentManager.getInstance().getStoreHandler(agentId).persistDeviceGroup(this);
		}
	}
	
	/**
	 * Clears the toner threshold and toner change threshold references that point to the given
	 * threshold, then stamps and persists the group only if one of them matched.
	 */
	public void removeTonerThresholdValue(TonerThresholdValue thresholdValue) throws Exception {
		boolean changed = false;
		if (tonerThresholdId.equals(thresholdValue.thresholdId)) {
			tonerThresholdId = String.valueOf(-1);
			changed = true;
		}
		if (tonerChangeThresholdId.equals(thresholdValue.thresholdId)) {
			tonerChangeThresholdId = String.valueOf(-1);
			changed = true;
		}
		if (changed) {
			updateTimestamp();
			AgentManager.getInstance().getStoreHandler(agentId).persistDeviceGroup(this);
		}
	}
}
