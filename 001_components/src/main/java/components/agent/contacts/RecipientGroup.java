/*
 * Stores a group of contact ids for one agent and turns them into recipient lists for
 * notifications. The member ids live in assignedContacts as a bracketed, comma-separated list of
 * quoted ids. getRecipientIds parses that text, and every add or remove rewrites it whole.
 * Recipients are looked up on each call through the agent's contact handler from AgentManager, so
 * agentId must be set before any recipient lookup. recordTimestamp works with buildChangesList,
 * needsSync and syncPropertyChanges to compare and merge two copies of a group, and contact
 * removals travel as separate "delete" changes on AssignedContacts.
 */
package components.agent.contacts;

import static components.base.utils.StringUtils.isNullOrEmpty;
import static components.base.utils.StringUtils.isNullOrEmpty0;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import components.agent.locale.ThreadLocalizer;
import components.agent.manager.AgentManager;
import components.base.mapper.TimestampAdapter;
import components.common.Globals;
import components.common.mapper.StoreMapper;
import components.common.notifications.NotificationTypes;
import components.common.objectchanges.ObjectChange;
import components.common.objectchanges.ObjectChangesList;
import components.common.objectchanges.ObjectPropertyChange;
import components.common.objects.ReadWriteLockObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
@StoreMapper.Entity
public class RecipientGroup extends ReadWriteLockObject {
	
	/**
	 * Selects which agent's contact handler resolves the member ids in every recipient lookup.
	 */
	public String agentId;
	/**
	 * Compared as text with the sync group ids in getRecipients, and used as the object key in
	 * change lists and sync checks.
	 */
	public String groupId;

	@ObjectPropertyChange
	public String groupName;
	
	@ObjectPropertyChange
	public boolean isDefaultService = false;

	@ObjectPropertyChange
	public boolean isDefaultSupply = false;

	@ObjectPropertyChange
	public boolean isDefaultManager = false;
	
	@ObjectPropertyChange
	public boolean publicGroup = true;

	/**
	 * Member ids as text, e.g. ["a","b"]; an empty group is []. An id holding a comma, bracket or
	 * quote would not come back intact from getRecipientIds, which splits on commas and strips
	 * those characters.
	 */
	public String assignedContacts = "[]";
	
	/**
	 * Last change time. needsSync compares it with the last sync, and removeRecipient and
	 * updateTimestamp set it.
	 */
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp recordTimestamp;
	
	@JsonProperty
	public String getLocGroupName() {
		// Passes the stored name through the calling thread's REST localizer, so the JSON output
		// carries the translated name beside the raw groupName.
		return ThreadLocalizer.getRestLocalizer().translateDefaults(groupName);
	}

	@JsonIgnore
	public RecipientList getRecipients() throws InterruptedException {
		RecipientList ret = new RecipientList();
		// group ids -99 and -98 stand for the contact handler's sync recipients
		if (groupId.equals(String.valueOf(Globals.syncRecipientGroupId))) {
			ret.add(AgentManager.getInstance().getContactHandler(agentId).getSyncRecipient());
		} else if (groupId.equals(String.valueOf(Globals.syncReceiveRecipientGroupId))) {
			ret.add(AgentManager.getInstance().getContactHandler(agentId).getSyncReceiveRecipient());
		} else {
			// For an ordinary group, each stored id is looked up in the agent's recipient list in
			// stored order, with no filter on receive flags or mail address.
			for (String recipientId : getRecipientIds()) {
				if (isNullOrEmpty0(recipientId))
					continue;
				ret.add(AgentManager.getInstance().getContactHandler(agentId).getRecipients().getById(recipientId));
			}
		}
		return ret;
	}
	
	/**
	 * Unlike the type-specific getters below, this one needs no mail address and has no special
	 * case for the sync group ids. It drops only ids that do not resolve and recipients whose flag
	 * for the type is off.
	 */
	@JsonIgnore
	public RecipientList getRecipients(int notificationType) throws InterruptedException {
		RecipientList ret = new RecipientList();

		for (String recipientId : getRecipientIds()) {
			if (isNullOrEmpty0(recipientId))
				continue;
			Recipient recipient = AgentManager.getInstance().getContactHandler(agentId).getRecipients().getById(recipientId);
			if (recipient == null)
				continue;
			
			// Each notification type checks only its own receive flag.
			switch (NotificationTypes.get(notificationType)) {
				// alert, service and ticket all share the receiveTickets flag.
				case alert:
					if (!recipient.receiveTickets)
						continue;
					break;
				case contingent:
					if (!recipient.receiveContingentNotifications)
						continue;
					break;
				case contingentWarning:
					if (!recipient.receiveContingentWarnings)
						continue;
					break;
				case counter:
					if (!recipient.receiveCounterNotifications)
						continue;
					break;
				case counterClearing:
					if (!recipient.receiveCounterClearings)
						continue;
					break;
				case service:
					if (!recipient.receiveTickets)
						continue;
					break;
				case suppliesChange:
					if (!recipient.receiveSuppliesChanges)
						continue;
					break;
				case suppliesChangeRequest:
					if (!recipient.receiveSuppliesChangeRequests)
						continue;
					break;
				case suppliesLevel:
					if (!recipient.receiveSuppliesNotifications)
						continue;
					break;
				case suppliesOrder:
					if (!recipient.receiveSuppliesOrders)
						continue;
					break;
				case suppliesOrdered:
					if (!recipient.receiveSuppliesOrderNotifications)
						continue;
					break;
				case ticket:
					if (!recipient.receiveTickets)
						continue;
					break;
				// Any other type lets every resolved recipient through unfiltered.
				default:
					break;
			}
			
			ret.add(recipient);
		}
		
		return ret;
	}
	
	@JsonIgnore
	public RecipientList getRecipientsSuppliesOrders() throws InterruptedException {
		RecipientList ret = new RecipientList();

		for (String recipientId : getRecipientIds()) {
			if (isNullOrEmpty0(recipientId))
				continue;
			Recipient recipient = AgentManager.getInstance().getContactHandler(agentId).getRecipients().getById(recipientId);
			// Recipients without a mail address are left out as well as those not opted in. This
			// method and the ones like it skip ids that no longer resolve to a recipient.
			if (recipient != null && recipient.receiveSuppliesOrders && !isNullOrEmpty(recipient.mail))
				ret.add(recipient);
		}
		
		return ret;	
	}
	
	@JsonIgnore
	public RecipientList getRecipientsSuppliesOrderNotifications() throws InterruptedException {
		RecipientList ret = new RecipientList();

		for (String recipientId : getRecipientIds()) {
			if (isNullOrEmpty0(recipientId))
				continue;
			Recipient recipient = AgentManager.getInstance().getContactHandler(agentId).getRecipients().getById(recipientId);
			if (recipient != null && recipient.receiveSuppliesOrderNotifications && !isNullOrEmpty(recipient.mail))
				ret.add(recipient);
		}
		
		return ret;	
	}	
	
	@JsonIgnore
	public RecipientList getRecipientsSuppliesNotifications() throws InterruptedException {
		RecipientList ret = new RecipientList();

		for (String recipientId : getRecipientIds()) {
			if (isNullOrEmpty0(recipientId))
				continue;
			Recipient recipient = AgentManager.getInstance().getContactHandler(agentId).getRecipients().getById(recipientId);
			if (recipient != null && recipient.receiveSuppliesNotifications && !isNullOrEmpty(recipient.mail))
				ret.add(recipient);
		}
		
		return ret;	
	}
	
	@JsonIgnore
	public RecipientList getRecipientsSuppliesChanges() throws InterruptedException {
		RecipientList ret = new RecipientList();

		for (String recipientId : getRecipientIds()) {
			if (isNullOrEmpty0(recipientId))
				continue;
			Recipient recipient = AgentManager.getInstance().getContactHandler(agentId).getRecipients().getById(recipientId);
			if (recipient != null && recipient.receiveSuppliesChanges && !isNullOrEmpty(recipient.mail))
				ret.add(recipient);
		}
		
		return ret;	
	}
	
	@JsonIgnore
	public RecipientList getRecipientsSuppliesChangeRequests() throws InterruptedException {
		RecipientList ret = new RecipientList();

		for (String recipientId : getRecipientIds()) {
			if (isNullOrEmpty0(recipientId))
				continue;
			Recipient recipient = AgentManager.getInstance().getContactHandler(agentId).getRecipients().getById(recipientId);
			if (recipient != null && recipient.receiveSuppliesChangeRequests && !isNullOrEmpty(recipient.mail))
				ret.add(recipient);
		}
		
		return ret;	
	}
	
	@JsonIgnore
	public RecipientList getRecipientsCounterNotifications() throws InterruptedException {
		RecipientList ret = new RecipientList();

		for (String recipientId : getRecipientIds()) {
			if (isNullOrEmpty0(recipientId))
				continue;
			Recipient recipient = AgentManager.getInstance().getContactHandler(agentId).getRecipients().getById(recipientId);
			if (recipient != null && recipient.receiveCounterNotifications && !isNullOrEmpty(recipient.mail))
				ret.add(recipient);
		}
		
		return ret;	
	}
	
	@JsonIgnore
	public RecipientList getRecipientsCounterClearings() throws InterruptedException {
		RecipientList ret = new RecipientList();

		for (String recipientId : getRecipientIds()) {
			if (isNullOrEmpty0(recipientId))
				continue;
			Recipient recipient = AgentManager.getInstance().getContactHandler(agentId).getRecipients().getById(recipientId);
			if (recipient != null && recipient.receiveCounterClearings && !isNullOrEmpty(recipient.mail))
				ret.add(recipient);
		}
		
		return ret;	
	}
	
	@JsonIgnore
	public RecipientList getRecipientsContingentNotifications() throws InterruptedException {
		RecipientList ret = new RecipientList();

		for (String recipientId : getRecipientIds()) {
			if (isNullOrEmpty0(recipientId))
				continue;
			Recipient recipient = AgentManager.getInstance().getContactHandler(agentId).getRecipients().getById(recipientId);
			if (recipient != null && recipient.receiveContingentNotifications && !isNullOrEmpty(recipient.mail))
				ret.add(recipient);
		}
		
		return ret;	
	}
	
	/**
	 * Uses receiveContingentClearings, a flag the switch in getRecipients(int) does not check.
	 */
	@JsonIgnore
	public RecipientList getRecipientsContingentClearingNotifications() throws InterruptedException {
		RecipientList ret = new RecipientList();

		for (String recipientId : getRecipientIds()) {
			if (isNullOrEmpty0(recipientId))
				continue;
			Recipient recipient = AgentManager.getInstance().getContactHandler(agentId).getRecipients().getById(recipientId);
			if (recipient != null && recipient.receiveContingentClearings && !isNullOrEmpty(recipient.mail))
				ret.add(recipient);
		}
		
		return ret;	
	}
	
	@JsonIgnore
	public RecipientList getRecipientsContingentWarnings() throws InterruptedException {
		RecipientList ret = new RecipientList();

		for (String recipientId : getRecipientIds()) {
			if (isNullOrEmpty0(recipientId))
				continue;
			Recipient recipient = AgentManager.getInstance().getContactHandler(agentId).getRecipients().getById(recipientId);
			if (recipient != null && recipient.receiveContingentWarnings && !isNullOrEmpty(recipient.mail))
				ret.add(recipient);
		}
		
		return ret;	
	}
	
	@JsonIgnore
	public RecipientList getRecipientsTicket() throws InterruptedException {
		RecipientList ret = new RecipientList();

		for (String recipientId : getRecipientIds()) {
			if (isNullOrEmpty0(recipientId))
				continue;
			Recipient recipient = AgentManager.getInstance().getContactHandler(agentId).getRecipients().getById(recipientId);
			if (recipient != null && recipient.receiveTickets && !isNullOrEmpty(recipient.mail))
				ret.add(recipient);
		}
		
		return ret;	
	}
	
	/**
	 * receiveNewDeviceNotifications, like the events flag below, has no case in
	 * getRecipients(int), so in this class only this getter filters on it.
	 */
	@JsonIgnore
	public RecipientList getRecipientsNewDevice() throws InterruptedException {
		RecipientList ret = new RecipientList();

		for (String recipientId : getRecipientIds()) {
			if (isNullOrEmpty0(recipientId))
				continue;
			Recipient recipient = AgentManager.getInstance().getContactHandler(agentId).getRecipients().getById(recipientId);
			if (recipient != null && recipient.receiveNewDeviceNotifications && !isNullOrEmpty(recipient.mail))
				ret.add(recipient);
		}
		
		return ret;	
	}
	
	@JsonIgnore
	public RecipientList getRecipientsEvents() throws InterruptedException {
		RecipientList ret = new RecipientList();

		for (String recipientId : getRecipientIds()) {
			if (isNullOrEmpty0(recipientId))
				continue;
			Recipient recipient = AgentManager.getInstance().getContactHandler(agentId).getRecipients().getById(recipientId);
			if (recipient != null && recipient.receiveEventNotifications && !isNullOrEmpty(recipient.mail))
				ret.add(recipient);
		}
		
		return ret;	
	}
	
	/**
	 * Delegates by contactId, so a recipient is stored under its contact id.
	 */
	public void addRecipient(Recipient recipient) throws Exception {
		addRecipient(recipient.contactId);
	}
	
	public void addRecipient(String id) throws Exception {
		// The parsed ids are scanned first, and a duplicate leaves assignedContacts untouched, so
		// adding the same id twice keeps one entry.
		boolean contains = false;
		List<String> assigned = getRecipientIds();

		for (String ext : assigned) {
			if (!isNullOrEmpty0(ext)) {
				if (id.equals(ext)) {
					contains = true;
					break;
				}
			}
		}
		
		if (!contains) {
			// Otherwise the text is rebuilt from the parsed ids plus the new one. Example:
			// ["a","b"] plus c builds ,"a","b","c"; the leading comma is cut and brackets wrap it,
			// giving ["a","b","c"]. recordTimestamp is not changed here, unlike in
			// removeRecipient.
			assignedContacts = "";

			for (String item : assigned) {
				if (isNullOrEmpty(item))
					continue;
				
				addAssigendId(item);
			}

			addAssigendId(id);
			
			if (assignedContacts.startsWith(","))
				assignedContacts = assignedContacts.substring(1);
			assignedContacts = "[" + assignedContacts + "]";
		}
	}

	private void addAssigendId(String id) {
		// Each call appends a leading comma and the quoted id. Callers strip the first comma and
		// add the brackets afterwards.
		assignedContacts += ",\"" + id + "\"";
	}
	
	public boolean hasRecipient(String id) {
		// Matches the quoted id inside the raw text without parsing. The quotes keep id 1 from
		// matching "12".
		return assignedContacts.contains("\"" + id + "\"");
	}
	
	public void removeRecipient(Recipient recipient) throws Exception {
		removeRecipient(recipient.contactId);
	}
	
	public void removeRecipient(String id) throws Exception {
		// Every occurrence of id is dropped while the rest keep their order. An absent id still
		// rebuilds the text and moves the timestamp.
		List<String> recipientIds = getRecipientIds();
		assignedContacts = "";
		
		for (String recipientId : recipientIds) {
			if (isNullOrEmpty0(recipientId))
				continue;
			if (!id.equals(recipientId)) {
				addAssigendId(recipientId);
			}
		}
		
		// With no ids left the text stays empty and becomes [] here.
		if (assignedContacts.startsWith(","))
			assignedContacts = assignedContacts.substring(1);
		assignedContacts = "[" + assignedContacts + "]";
		
		updateTimestamp();
	}
	
	@JsonIgnore
	public List<String> getRecipientIds() {
		List<String> ret = new ArrayList<String>();
		// Example: ["a","b"] loses its brackets, splits into "a" and "b", and the quotes are
		// removed to give a and b. For [] the single empty piece goes to the isNullOrEmpty0 check.
		String[] cont = assignedContacts.replace("[", "").replace("]", "").split(",");
		
		for (String recipientId : cont) {
			if (isNullOrEmpty0(recipientId))
				continue;
			ret.add(recipientId.replace("\"", ""));
		}
		return ret;
	}
	
	public void updateTimestamp() {
		this.recordTimestamp = new Timestamp(new Date().getTime());
	}

	public void updateMaxTimestamp(Timestamp maxTimestamp) {
		// Only moves the timestamp forward: an older or equal maxTimestamp leaves it as it is.
		if (recordTimestamp.before(maxTimestamp))
			recordTimestamp = maxTimestamp;
	}

	public boolean needsSync(boolean force, ObjectChangesList changes, Timestamp lastSync) throws InterruptedException {
		// A forced run, a first sync or a group with no timestamp always syncs. Otherwise a
		// timestamp strictly after lastSync is enough, and an equal one falls through to the
		// change list, searched by groupId and the simple class name RecipientGroup.
		if (force)
			return true;
		
		if (lastSync == null)
			return true;
		if (recordTimestamp == null)
			return true;
		if (recordTimestamp.compareTo(lastSync) > 0)
			return true;
		
		return changes.hasChange(groupId, getClass().getSimpleName());
	}
	
	public ObjectChangesList buildChangesList(RecipientGroup copy, String userId) throws NoSuchFieldException,
			SecurityException, IllegalAccessException, InterruptedException {

		// Builds the property changes between copy and this through ObjectChangesList. Membership
		// removals are added separately below.
		ObjectChangesList ret = ObjectChangesList.buildChangesList(groupId, copy, this, userId);
		
		for (String cont : copy.getRecipientIds()) {
			// Each id in copy that does not resolve among this group's recipients becomes a delete
			// change, with the contact id as objectId2. Ids found only in this group produce no
			// change, since syncPropertyChanges adds them by union.
			if (getRecipients().getById(cont) == null) {
				ObjectChange change = new ObjectChange(groupId, cont, "AssignedContacts", "delete", null, null);
				ret.add(change);
			}
		}

		return ret;
	}

	public boolean syncPropertyChanges(RecipientGroup origObj, ObjectChangesList origChanges, ObjectChangesList localChanges) throws Exception {
		boolean ret = false;

		// Property fields are merged from each side's getMaxChanges result for the group, looked
		// up under the type name RecipientGroup.
		ret |= ObjectChangesList.syncPropertyChanges(origObj, origChanges.getMaxChanges(origObj.groupId, "RecipientGroup"), this, localChanges.getMaxChanges(groupId, "RecipientGroup"));
		
		// Removals recorded on the original side are applied to this copy. A removal that throws
		// is skipped without setting the result.
		for (ObjectChange change : origChanges.getDeletions(origObj.groupId, "AssignedContacts")) {
			try {
				removeRecipient(change.objectId2);
				ret |= true;
			} catch (Exception ignored) {
			}
		}
		
		// Local removals are applied to origObj before the union below; otherwise the union would
		// copy those contacts straight back. Both deletion lookups use origObj.groupId.
		for (ObjectChange change : localChanges.getDeletions(origObj.groupId, "AssignedContacts")) {
			try {
				origObj.removeRecipient(change.objectId2);
				ret |= true;
			} catch (Exception ignored) {
			}
		}
		
		// Adds each contact of origObj that this copy lacks. Example: this [a,b] and origObj [b,c]
		// with no deletions end as [a,b,c] here.
		for (String contactId : origObj.getRecipientIds()) {
			if (!hasRecipient(contactId)) {
				addRecipient(contactId);
				ret |= true;
			}
		}
		
		// True when any property merged, any removal ran without error, or any contact was added.
		return ret;
	}
}
