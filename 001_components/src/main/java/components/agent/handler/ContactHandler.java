/*
 * Keeps one agent's contact data in memory (client, customer, locations, recipients and recipient
 * groups) and writes each change through to the store handler that AgentManager returns for the
 * same agentId. getNewInstance loads everything from the store and sorts the lists, then can seed
 * default records. Edit and delete methods change the in-memory lists and persist the records they
 * touch. Deleting or importing locations and groups also updates the agent's device handler, so
 * print devices and device groups keep pointing at valid contacts. Locations can be exported and
 * imported as CSV or XLSX through field templates; on import each row can create or update a
 * device group and its IP ranges.
 */
package components.agent.handler;

import components.agent.contacts.Client;
import components.agent.contacts.Customer;
import components.agent.contacts.Location;
import components.agent.contacts.LocationList;
import components.agent.contacts.Recipient;
import components.agent.contacts.RecipientGroup;
import components.agent.contacts.RecipientGroupList;
import components.agent.contacts.RecipientGroups;
import components.agent.contacts.RecipientList;
import components.agent.contacts.UserLoginList;
import components.agent.device.DeviceGroup;
import components.agent.device.IpRange;
import components.agent.device.NetworkDevice;
import components.agent.device.list.GroupList;
import components.agent.device.list.IpRangeList;
import components.agent.locale.ThreadLocalizer;
import components.agent.manager.AgentManager;
import components.agent.manager.LockManager;
import components.agent.netscan.ScanResult;
import components.base.utils.BeanUtils;
import components.base.utils.PathUtils;
import components.base.utils.StringUtils;
import components.common.Globals;
import components.common.IAgent;
import components.common.backend.login.UserLogin;
import components.common.contacts.ContactTypes;
import components.common.templates.FieldReader;
import components.common.templates.FieldRenderer;
import components.common.tplRenderer.CSVFile;
import components.common.tplRenderer.IORenderer;
import components.common.tplRenderer.RenderType;
import components.common.tplRenderer.XLSFile;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ContactHandler {

	/**
	 * Key for every AgentManager lookup in this class; it is set once in getNewInstance before any
	 * load or persist.
	 */
	protected String agentId;

	/**
	 * Each contact field starts out as an empty object so that loadContacts can fill it in place
	 * through the store handler.
	 */
	private Client client = new Client();
	private Customer customer = new Customer();
	private RecipientList recipients = new RecipientList();
	private LocationList locations = new LocationList();
	private RecipientGroupList recipientGroups = new RecipientGroupList();

	/**
	 * Optional agent; only setCustomer uses it, and only when it is not null.
	 */
	private IAgent agent = null;

	// Constructors ************************************************

	private ContactHandler() {
	
	}

	/**
	 * Loads the stored contacts before seeding defaults, because setupDefaults decides what to
	 * create from the loaded state: empty lists, missing timestamps and a client without logins.
	 */
	public static ContactHandler getNewInstance(String agentId, boolean setupDefaults) throws Exception {
		ContactHandler instance = new ContactHandler();
		instance.agentId = agentId;
		instance.loadContacts();
		if(setupDefaults){
			instance.setupDefaults();
		}
		return instance;
	}

	// Setters / Getters ************************************************

	public synchronized Client getClient() {
		return client;
	}

	/**
	 * The synchronized accessors guard only the swap of the reference; callers still get the live
	 * object, so later changes to it are not covered by this lock.
	 */
	public synchronized void setClient(Client client) {
		this.client = (Client) client.cleanCrapChars();
	}

	public synchronized Customer getCustomer() {
		return customer;
	}

	/**
	 * The cleaned copy is stored here, but the agent gets the argument as passed; the device
	 * handler is then told to refresh the customer on its devices.
	 */
	public synchronized void setCustomer(Customer customer) throws Exception {
		this.customer = (Customer) customer.cleanCrapChars();
		if(agent != null){
			agent.setCustomer(customer);
		}
		AgentManager.getInstance().getDeviceHandler(agentId).updateDevicesCustomer();
	}

	public synchronized LocationList getLocations() {
		return locations;
	}

	public synchronized void setLocations(LocationList locations) {
		this.locations = locations;
	}

	public synchronized RecipientList getRecipients() {
		return recipients;
	}

	public synchronized void setRecipients(RecipientList recipients) {
		this.recipients = recipients;
	}

	public synchronized RecipientGroupList getRecipientGroups() {
		return recipientGroups;
	}

	public synchronized void setRecipientGroups(RecipientGroupList recipientGroups) {
		this.recipientGroups = recipientGroups;
	}

	public synchronized void setAgent(IAgent agent) {
		this.agent = agent;
	}

	// Contacts related methods ******************************************************

	public void loadContacts() throws Exception {
		// Each load fills an existing object or list, and then that list is sorted so later
		// lookups and views see a fixed order.
		AgentManager.getInstance().getStoreHandler(agentId).loadClient(client);
		AgentManager.getInstance().getStoreHandler(agentId).loadCustomer(customer);
		AgentManager.getInstance().getStoreHandler(agentId).loadLocations(locations);
		locations.sortByName();
		AgentManager.getInstance().getStoreHandler(agentId).loadRecipients(recipients);
		recipients.sortByTypeName();
		AgentManager.getInstance().getStoreHandler(agentId).loadRecipientGroups(recipientGroups);
		recipientGroups.sortByName();
	}

	/**
	 * An empty contactId marks a new location, which is appended; otherwise the location replaces
	 * the stored entry with the same id and gets a fresh timestamp.
	 */
	public String addUpdateLocation(Location location) throws Exception {
		if (location != null) {
			location.trimStrings();
		}
		if (StringUtils.isNullOrEmpty0(location.contactId)) {
			getLocations().add(location);
		} else {
			location.updateTimestamp();
			getLocations().replace(location);
		}
		// Persist runs before the returned id is read, and the list is re-sorted so it keeps the
		// name order that loadContacts set up.
		persistLocation(location);
		getLocations().sortByName();
		return location.contactId;
	}

	public void persistClient() throws Exception {
		AgentManager.getInstance().getStoreHandler(agentId).persistContact(client);
	}

	public void persistCustomer() throws Exception {
		AgentManager.getInstance().getStoreHandler(agentId).persistContact(customer);
	}

	public void persistLocation(Location location) throws Exception {
		AgentManager.getInstance().getStoreHandler(agentId).persistContact(location);
	}

	/**
	 * Writes each location one by one; the first failing write stops the loop and leaves the
	 * remaining locations unwritten.
	 */
	public void persistLocations() throws Exception {
		for(Location location: locations){
			AgentManager.getInstance().getStoreHandler(agentId).persistContact(location);
		}
	}

	public void persistRecipient(Recipient recipient) throws Exception{
		AgentManager.getInstance().getStoreHandler(agentId).persistContact(recipient);
	}

	public void persistRecipientGroup(RecipientGroup recipientGroup) throws Exception {
		AgentManager.getInstance().getStoreHandler(agentId).persistRecipientGroup(recipientGroup);
	}

	public void persistRecipientGroups() throws Exception {
		for(RecipientGroup recipientGroup: recipientGroups){
			AgentManager.getInstance().getStoreHandler(agentId).persistRecipientGroup(recipientGroup);
		}
	}
	
	/**
	 * Removes the recipient from the list and from every group, saves all groups, and only then
	 * deletes the contact record, so no stored group still lists a deleted id.
	 */
	public void deleteRecipient(Recipient recipient) throws Exception {
		recipients.removeById(recipient.contactId);
		recipientGroups.removeRecipient(recipient);
		AgentManager.getInstance().getStoreHandler(agentId).persistRecipientGroups(recipientGroups);
		AgentManager.getInstance().getStoreHandler(agentId).deleteContact(recipient);
	}

	public void deleteLogin(UserLogin login) throws Exception {
		AgentManager.getInstance().getStoreHandler(agentId).deleteLogin(login);
		// A login can belong to the customer or to the client, so both are checked and each one
		// whose contactId matches loses the login by userId.
		if(getCustomer().contactId.equals(login.contactId)){
			getCustomer().logins.removeById(login.userId);
		}
		if(getClient().contactId.equals(login.contactId)){
			getClient().logins.removeById(login.userId);
		}
	}

	/**
	 * The store record goes first, then the in-memory entry, then every print device and device
	 * group that refers to this location is detached from it.
	 */
	public void deleteLocation(Location location) throws Exception {
		AgentManager.getInstance().getStoreHandler(agentId).deleteContact(location);
		locations.removeById(location.contactId);
		AgentManager.getInstance().getDeviceHandler(agentId).getPrintDevices().removeLocation(location);
		AgentManager.getInstance().getDeviceHandler(agentId).deviceGroups.removeLocation(location);
	}
	
	/**
	 * Mirrors deleteLocation for groups: store, then list, then the references held by print
	 * devices and device groups.
	 */
	public void deleteRecipientGroup(RecipientGroup recipientGroup) throws Exception {
		AgentManager.getInstance().getStoreHandler(agentId).deleteRecipientGroup(recipientGroup);
		recipientGroups.removeById(recipientGroup.groupId);
		AgentManager.getInstance().getDeviceHandler(agentId).getPrintDevices().removeRecipientGroup(recipientGroup);
		AgentManager.getInstance().getDeviceHandler(agentId).deviceGroups.removeRecipientGroup(recipientGroup);
	}

	public void persistRecipients() throws Exception {
		for(Recipient recipient: recipients){
			AgentManager.getInstance().getStoreHandler(agentId).persistContact(recipient);		
		}
	}
	
	/**
	 * The two sync group ids never come from the stored list; they are answered with groups built
	 * on each call. Any other non-empty id is looked up in recipientGroups.
	 */
	public RecipientGroup getRecipientGroup(String groupId) throws Exception {
		if(StringUtils.isNullOrEmpty(groupId)){
			return null;
		}
		if(groupId.equals(String.valueOf(Globals.syncRecipientGroupId))){
			return getSyncRecipientGroup();
		}
		if(groupId.equals(String.valueOf(Globals.syncReceiveRecipientGroupId))){
			return getSyncReceiveRecipientGroup();
		}
		return recipientGroups.getById(groupId);
	}
	
	/**
	 * Builds a new, non-public group on each call. Its only member is the id that getSyncRecipient
	 * gives its recipient.
	 */
	public RecipientGroup getSyncRecipientGroup() throws Exception {
		RecipientGroup group = new RecipientGroup();
		group.groupId = String.valueOf(Globals.syncRecipientGroupId);
		group.agentId = agentId;
		group.publicGroup = false;
		group.groupName = ThreadLocalizer.getRestLocalizer().translateDefaults("Sync Group");
		group.addRecipient(String.valueOf(-99));
		return group;
	}

	/**
	 * Same as getSyncRecipientGroup, with the receive group id and the member id used by
	 * getSyncReceiveRecipient.
	 */
	public RecipientGroup getSyncReceiveRecipientGroup() throws Exception {
		RecipientGroup group = new RecipientGroup();
		group.groupId = String.valueOf(Globals.syncReceiveRecipientGroupId);
		group.agentId = agentId;
		group.publicGroup = false;
		group.groupName = ThreadLocalizer.getRestLocalizer().translateDefaults("Sync Group");
		group.addRecipient(String.valueOf(-98));
		return group;
	}

	/**
	 * The recipient is never stored; its mail address is read from the sync config each time.
	 */
	public Recipient getSyncRecipient() {
		Recipient recipient = new Recipient();
		recipient.contactId = String.valueOf(-99);
		recipient.mail = AgentManager.getInstance().getConfigHandler(agentId).getSyncConfig().getSyncMailAddress();		
		return recipient;
	}

	public Recipient getSyncReceiveRecipient() {
		Recipient recipient = new Recipient();
		recipient.contactId = String.valueOf(-98);
		recipient.mail = AgentManager.getInstance().getConfigHandler(agentId).getSyncConfig().getSyncReceiveMailAddress();		
		return recipient;
	}

	/**
	 * For the all selector this returns the handler's own list rather than a copy, so a caller
	 * that edits the result edits the handler's state.
	 */
	public RecipientGroupList getRecipientGroups(String groupSelector) throws InterruptedException {

		RecipientGroupList resList = new RecipientGroupList();

		if(String.valueOf(RecipientGroups.all.getValue()).equals(groupSelector)){
			resList = recipientGroups;
		}
		else if(String.valueOf(RecipientGroups.suppliersManagers.getValue()).equals(groupSelector)){
			resList.add(recipientGroups.getById(String.valueOf(RecipientGroups.suppliers.getValue())));
			resList.add(recipientGroups.getById(String.valueOf(RecipientGroups.managers.getValue())));
		}
		else {
			resList.add(recipientGroups.getById(groupSelector));
		}
		return resList;
	}


	/**
	 * A selector of -1 or empty returns only the groups flagged as default supply. Otherwise the
	 * selected group is appended, after the defaults when incDefault is set; with three groups
	 * where only group 1 is default supply, selector "3" and incDefault true give [1, 3].
	 */
	public RecipientGroupList getSupplyGroups(String groupSelector, boolean incDefault) throws InterruptedException {

		RecipientGroupList resList = new RecipientGroupList();

		if(groupSelector.equals(String.valueOf(-1)) || StringUtils.isNullOrEmpty0(groupSelector)){
			for(RecipientGroup g : recipientGroups){
				if(g.isDefaultSupply){
					resList.add(g);
				}
			}
			return resList;
		}
		else {
			if(incDefault){
				for(RecipientGroup g : recipientGroups){
					if(g.isDefaultSupply){
						resList.add(g);
					}
				}
			}
			resList.add(recipientGroups.getById(groupSelector));
		}
		return resList;
	}


	/**
	 * Same selection rules as getSupplyGroups, using the default manager flag.
	 */
	public RecipientGroupList getManagerGroups(String groupSelector, boolean incDefault) throws InterruptedException {

		RecipientGroupList resList = new RecipientGroupList();

		if(groupSelector.equals(String.valueOf(-1)) || StringUtils.isNullOrEmpty0(groupSelector)){
			for(RecipientGroup g : recipientGroups){
				if(g.isDefaultManager){
					resList.add(g);
				}
			}
			return resList;
		}
		else {
			if(incDefault){
				for(RecipientGroup g : recipientGroups){
					if(g.isDefaultManager){
						resList.add(g);
					}
				}
			}
			resList.add(recipientGroups.getById(groupSelector));
		}
		return resList;
	}


	/**
	 * Same selection rules as getSupplyGroups, using the default service flag; the empty check
	 * here uses isNullOrEmpty, not isNullOrEmpty0.
	 */
	public RecipientGroupList getServiceGroups(String groupSelector, boolean incDefault) throws InterruptedException {

		RecipientGroupList resList = new RecipientGroupList();

		if(groupSelector.equals(String.valueOf(-1)) || StringUtils.isNullOrEmpty(groupSelector)){
			for(RecipientGroup g : recipientGroups){
				if(g.isDefaultService){
					resList.add(g);
				}
			}
			return resList;
		}
		else {
			if(incDefault){
				for(RecipientGroup g : recipientGroups){
					if(g.isDefaultService){
						resList.add(g);
					}
				}
			}
			resList.add(recipientGroups.getById(groupSelector));
		}
		return resList;
	}

	public void createGroupsFromDeviceGroups(GroupList groups) throws Exception {

		// The write lock is held across the name check and the add, so no other holder of the lock
		// can slip in a group with the same name between them.
		recipientGroups.getWriteLock();
		try {
			for(DeviceGroup group: groups){
				// Names are compared case-insensitively, so a device group called "office" is
				// skipped when a recipient group "Office" already exists.
				if(getRecipientGroups().getByNameCI(group.groupName) == null){
					RecipientGroup recipientGroup = new RecipientGroup();
					recipientGroup.agentId = agentId;
					recipientGroup.groupName = group.groupName;
					recipientGroups.add(recipientGroup);
					persistRecipientGroup(recipientGroup);
				}
			}
		}
		finally {
			recipientGroups.releaseWriteLock();
		}
	}
	
	/**
	 * Writes every in-memory contact and group to the store, each list entry one by one.
	 */
	public void persistFull() throws Exception {
		persistClient();
		persistCustomer();
		persistRecipients();
		persistRecipientGroups();
		persistLocations();
	}

	private void setupDefaults() throws Exception {
		// A null recordTimestamp is taken to mean the record was never stored, so it is written
		// once.
		if(client.recordTimestamp == null){
			persistClient();
		}
		
		if(customer.recordTimestamp == null){
			persistCustomer();
		}

		// Groups are seeded before recipients because the default recipients below are attached to
		// the first default service group and the first default manager group.
		if(recipientGroups.size() == 0){
			RecipientGroup group = new RecipientGroup();
			group.agentId = agentId;
			group.groupName = "Suppliers";
			group.groupId = "1";
			group.publicGroup = false;
			group.isDefaultService = true;
			group.isDefaultSupply = true;
			recipientGroups.add(group);
			group = new RecipientGroup();
			group.agentId = agentId;
			group.groupName = "Managers";
			group.groupId = "2";
			group.isDefaultManager = true;
			group.publicGroup = false;
			recipientGroups.add(group);
			AgentManager.getInstance().getStoreHandler(agentId).persistRecipientGroups(recipientGroups);
		}

		// A client without logins gets one default login, tied to the client's contactId and
		// written by persisting the whole client.
		if(client.logins.size() == 0){
			UserLogin login = new UserLogin();
			login.userLogin = "admin";
			login.userPassword = "simple";
			login.recordTimestamp = new Timestamp((new Date()).getTime());
			login.updateContactId(client.contactId);
			login.userId = "11111111111111111111111111111111";
			client.logins.add(login);
			AgentManager.getInstance().getStoreHandler(agentId).persistContact(client);
		}
		
		if(recipients.size() == 0){
			// The selector -1 picks the default service groups, which here include the seeded
			// Suppliers group when the groups were just created; when no group has the flag, no
			// default supplier is made.
			RecipientGroupList groups = getServiceGroups(String.valueOf(-1), false);
			RecipientGroup group = null; 
			if(groups.size() > 0){
				group = groups.get(0);
			}
			if(group != null){
				Recipient s = new Recipient();
				s.setTypeDefaults(ContactTypes.Supplier);
				s.name2 = ThreadLocalizer.getRestLocalizer().translateDefaults("Default Supplier");
				s.contactId = "33333333333333333333333333333333";
				s.contactNo = "";
				// The contact is stored, added to the list, then linked to the group, and the
				// group is saved again so the link is stored.
				AgentManager.getInstance().getStoreHandler(agentId).persistContact(s);
				recipients.add(s);
				group.addRecipient(s);
				AgentManager.getInstance().getStoreHandler(agentId).persistRecipientGroup(group);
			}
			// Same steps for the default manager, using the first group flagged as default
			// manager.
			groups = getManagerGroups(String.valueOf(-1), false);
			group = null; 
			if(groups.size() > 0){
				group = groups.get(0);
			}
			if(group != null){
				Recipient r = new Recipient();
				r.setTypeDefaults(ContactTypes.Manager);
				r.contactId = "44444444444444444444444444444444";
				r.name2 = ThreadLocalizer.getRestLocalizer().translateDefaults("Default Manager");
				r.contactNo = "";
				AgentManager.getInstance().getStoreHandler(agentId).persistContact(r);
				recipients.add(r);
				group.addRecipient(r);
				AgentManager.getInstance().getStoreHandler(agentId).persistRecipientGroup(group);
			}
		}
		// Runs after all seeding so the store can refresh its ids with whatever records were
		// written above.
		AgentManager.getInstance().getStoreHandler(agentId).refreshStoreIds();
	}

	/**
	 * Replaces the recipient list fully. Local recipients whose id is not in the import are
	 * deleted from the store; every imported recipient gets a new timestamp and is persisted.
	 */
	public void importRecipients(RecipientList recipientList) throws Exception {
		for(Recipient r: getRecipients()){
			if(recipientList.getById(r.contactId) == null){
				AgentManager.getInstance().getStoreHandler(agentId).deleteContact(r);
			}
		}
		getRecipients().clear();
		for(Recipient nr: recipientList){
			nr.updateTimestamp();
			AgentManager.getInstance().getStoreHandler(agentId).persistContact(nr);
			getRecipients().add(nr);
		}
	}

	/**
	 * Replaces only the Supplier recipients; other types stay as they are. Each imported supplier
	 * is added to the local groups that the imported group list links to its id, and membership is
	 * only ever added here.
	 */
	public void importRecipientsSupplier(RecipientList recipientList, RecipientGroupList recipientGroupList) throws Exception {
		for(Recipient r: getRecipients()){
			if(r.contactType == ContactTypes.Supplier.getValue()){
				if(recipientList.getById(r.contactId) == null){
					AgentManager.getInstance().getStoreHandler(agentId).deleteContact(r);
				}
			}
		}
		getRecipients().removeByType(ContactTypes.Supplier);
		for(Recipient nr: recipientList){
			if(nr.contactType == ContactTypes.Supplier.getValue()){
				nr.updateTimestamp();
				AgentManager.getInstance().getStoreHandler(agentId).persistContact(nr);
				getRecipients().add(nr);
				for(RecipientGroup g : recipientGroupList.getByRecipeintId(nr.contactId)){
					// getRecipientGroup is used so that the sync group ids also resolve; group ids
					// that match no local group are skipped.
					RecipientGroup go = getRecipientGroup(g.groupId);
					if(go != null && !go.hasRecipient(nr.contactId)){
						go.addRecipient(nr.contactId);
						AgentManager.getInstance().getStoreHandler(agentId).persistRecipientGroup(go);
					}
				}
			}
		}
	}
	

	/**
	 * Replaces the groups fully, like importRecipients. Each imported group is given this
	 * handler's agentId before it is stored.
	 */
	public void importRecipientGroups(RecipientGroupList recipientGroupList) throws Exception {
		for(RecipientGroup g: getRecipientGroups()){
			if(recipientGroupList.getById(g.groupId) == null){
				AgentManager.getInstance().getStoreHandler(agentId).deleteRecipientGroup(g);
			}
		}
		getRecipientGroups().clear();
		for(RecipientGroup ng: recipientGroupList){
			ng.agentId = agentId;
			ng.updateTimestamp();
			AgentManager.getInstance().getStoreHandler(agentId).persistRecipientGroup(ng);
			getRecipientGroups().add(ng);
		}
	}
	
	/**
	 * Only adds groups; an imported group whose id already exists locally is not copied over the
	 * local one.
	 */
	public void importRecipientGroupsSupplier(RecipientGroupList recipientGroupList) throws Exception {
		for(RecipientGroup ng: recipientGroupList){
			ng.agentId = agentId;
			ng.updateTimestamp();
			if(getRecipientGroups().getById(ng.groupId) == null){
				getRecipientGroups().add(ng);
				AgentManager.getInstance().getStoreHandler(agentId).persistRecipientGroup(ng);
			}
		}
	}

	/**
	 * Copies the imported values into the existing client object, so code already holding a
	 * reference to it sees the new data. The logins are also set explicitly, then the client gets
	 * a new timestamp and is persisted.
	 */
	public void importClient(Client client) throws Exception {
		BeanUtils.copyObject(client,this.client);
		this.client.logins = client.logins;
		this.client.updateTimestamp();
		persistClient();
	}

	/**
	 * Replaces the customer's whole login list and persists the customer.
	 */
	public void importUserLogins(UserLoginList logins) throws Exception {
		this.customer.logins = logins;
		customer.updateTimestamp();
		persistCustomer();
	}
	
	/**
	 * Looks in the client's logins only for this one fixed contactId; any other id is looked up in
	 * the customer's logins.
	 */
	public UserLogin getLogin(String contactId, String userId) throws InterruptedException{
		if(contactId.equals("11111111111111111111111111111111")){
			return client.logins.getById(userId);
		}
		return customer.logins.getById(userId);
	}

	/**
	 * Writes one line for each device group of a location, or one line when it has none. For
	 * example, a location with groups A and B gives two lines that share the location fields and
	 * differ in group id, name and ranges.
	 */
	public void exportLocationList(OutputStream stream, Map<String,Object> filters, String name, RenderType renderType) throws Exception {
		String defFile = "../import/LocationList";
		FieldRenderer outFile = AgentManager.getInstance().getNotificationHandler(agentId).loadRendererTemplate(defFile, "", renderType);
		outFile.setReportName(name);
		((IORenderer)outFile).openOut(stream);

		for(Location location: getLocations()){
			// Field values are cleared per location so values from the previous location do not
			// carry into this one; group fields are overwritten for each group.
			outFile.clearFieldValues();
			outFile.fillFieldValues(location, null);
			GroupList deviceGroups = AgentManager.getInstance().getDeviceHandler(agentId).getDeviceGroups().getByLocation(location);
			if(deviceGroups.size() > 0){
				for(DeviceGroup deviceGroup: deviceGroups){
					outFile.setFieldValueBySourceName("groupId", deviceGroup.groupId);
					outFile.setFieldValueBySourceName("groupName", deviceGroup.groupName);
					outFile.setFieldValueBySourceName("ipRanges", buildRangeString(deviceGroup.ipRanges));
					((IORenderer)outFile).renderLine();
				}
			}
			else {
				((IORenderer)outFile).renderLine();
			}
		}
		
		((IORenderer)outFile).closeOut();
	}
	
	private String buildRangeString(IpRangeList ipRanges) {
		String rangeString = "";
		for(IpRange range: ipRanges) {
			rangeString += range.fromIp;
			rangeString +="-";
			rangeString += range.toIp;
			rangeString +=",";
		}
		rangeString = StringUtils.removeLastChar(rangeString);
		return rangeString;
	}


	/**
	 * Merges locations that share a contactNo: devices of each removed location are moved to the
	 * kept one, and the removed location is then deleted. Returns how many locations were removed.
	 */
	public int removeDuplicateLocations() throws Exception {
		int count =0;
		try {
			// All three task locks are taken before any change; the finally block releases only
			// the ones this thread holds, so a failure partway through lock acquisition does not
			// unlock a lock it never got.
			LockManager.getInstance().getTrackTaskLock();
			LockManager.getInstance().getDownstreamTaskLock();
			LockManager.getInstance().getUpstreamTaskLock();

			// Iterates over an array snapshot because deleteLocation shrinks the live list; when a
			// snapshot entry was already merged, its lookup finds only the kept location, size 1,
			// and nothing happens.
			for(Location l: getLocations().toArray(new Location[getLocations().size()])){
				List<Location> locations = getLocations().getAllByContactNo(l.contactNo);
				if(locations.size() > 1){
					List<Location> remove = new ArrayList<>();
					Location keep = null;
					// A location that has device groups is kept. With three duplicates where only
					// the second has a group, the second is kept and the first and third are
					// removed.
					for(Location location: locations){
						if(AgentManager.getInstance().getDeviceHandler(agentId).getDeviceGroups().getByLocation(location).size() > 0) {
							keep = location;
						} else {
							remove.add(location);
						}
					}
					// When no duplicate has a device group, the first one found is kept and the
					// others are removed.
					if((keep == null) && (remove.size() > 0)) {
						keep = remove.get(0);
						remove.remove(0);
					}
					if(keep != null) {
						for(Location location: remove) {
							// Each device is repointed to the kept location and stored before the
							// old location is deleted, so deleteLocation no longer finds it
							// attached.
							for(NetworkDevice device: AgentManager.getInstance().getDeviceHandler(agentId).getPrintDevices().getByLocationId(location.contactId)){
								device.contactId = keep.contactId;
								device.updateTimestamp();
								AgentManager.getInstance().getStoreHandler(agentId).persistDevice(device);
							}
							deleteLocation(location);
							count++;
						}
					}
				}
			}
			return count;
		} finally {
			if(LockManager.getInstance().downstreamTaskLock.isHeldByCurrentThread()) LockManager.getInstance().downstreamTaskLock.unlock();
			if(LockManager.getInstance().upstreamTaskLock.isHeldByCurrentThread()) LockManager.getInstance().upstreamTaskLock.unlock();
			if(LockManager.getInstance().trackTaskLock.isHeldByCurrentThread()) LockManager.getInstance().trackTaskLock.unlock();
		}
	}

	
	/**
	 * Imports locations from a template file, one row at a time. Rows are matched to existing
	 * locations by contactId, then contactNo, then company name; a matched row replaces the old
	 * entry and keeps its id.
	 */
	public ScanResult importLocationList(InputStream stream, String fileName) throws Exception {

		DeviceHandler deviceHandler = AgentManager.getInstance().getDeviceHandler(agentId);

		String defFile = "/import/LocationList.xml";
		FieldReader impFile = null;
		// The ScanResult counters are reused: missingPrintDevices counts new locations,
		// printDevices counts every row, and otherDevices counts rows with a non-empty ipRanges
		// field.
		ScanResult res = new ScanResult(0,0,0);

		// Only an xlsx extension selects the spreadsheet reader; any other name, with or without
		// an extension, is read as CSV.
		if(PathUtils.getFileExtension(fileName).equals("xlsx")){
			impFile = XLSFile.loadDefinition(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath()+defFile);
			((IORenderer)impFile).openIn(stream);
			((IORenderer)impFile).readHeader();	
		} else {
			impFile = CSVFile.loadDefinition(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath()+defFile);
			((IORenderer)impFile).openIn(stream);
			((IORenderer)impFile).readHeader();	
		}
		
		// A header that does not match the template makes the import fail with a localized
		// invalid-format error before any row is read.
		if(impFile.matchesDefinition()){
			while(((IORenderer)impFile).readLine()){

				Location location = new Location();
				impFile.getFieldValues(location,null);

				Location oldLocation = null;
				if(!StringUtils.isNullOrEmpty(location.contactId)){
					oldLocation = locations.getById(location.contactId);
				}
				else if(!StringUtils.isNullOrEmpty(location.contactNo)){
					oldLocation = locations.getByContactNo(location.contactNo);
				}
				else {
					oldLocation = locations.getByCompany(location.company);
				}

				if(oldLocation == null){
					locations.add(location);
					AgentManager.getInstance().getStoreHandler(agentId).persistContact(location);
					res.missingPrintDevices ++;
				}
				else {
					// The row object takes the old id and replaces the old entry, so fields left
					// empty in the row are not merged from the stored location.
					location.contactId = oldLocation.contactId;
					locations.remove(oldLocation);
					locations.add(location);
					location.updateTimestamp();
					AgentManager.getInstance().getStoreHandler(agentId).persistContact(location);
				}
				res.printDevices ++;

				// The device-group write lock covers one row at a time: create or update the
				// group, then its ranges.
				deviceHandler.deviceGroups.getWriteLock();
				try{
					DeviceGroup deviceGroup = deviceHandler.createGroupFromLocation(location,impFile.getFieldBySourceName("groupId").get(),impFile.getFieldBySourceName("groupName").get());
					if(deviceGroup != null){
						// An empty groupId on the returned group means it is new and is inserted;
						// otherwise it is moved to this location if needed, renamed from the row
						// and stored.
						if(StringUtils.isNullOrEmpty0(deviceGroup.groupId)){
							// insert group
							deviceHandler.deviceGroups.add(deviceGroup);
							AgentManager.getInstance().getStoreHandler(agentId).persistDeviceGroup(deviceGroup);
						}
						else {
							// update group
							if(!deviceGroup.contactId.equalsIgnoreCase(location.contactId)){
								deviceGroup.contactId = location.contactId;
							}
							deviceGroup.groupName = impFile.getFieldBySourceName("groupName").get();
							deviceGroup.updateTimestamp();
							AgentManager.getInstance().getStoreHandler(agentId).persistDeviceGroup(deviceGroup);
						}
						// add ip ranges
						String strIpRanges = impFile.getFieldBySourceName("ipRanges").get();
						if(!StringUtils.isNullOrEmpty(strIpRanges)){

							// A non-empty ipRanges field replaces the group's ranges instead of
							// adding to them; duplicates in the field are dropped, so
							// "a-b,a-b,c-d" leaves two ranges.
							deviceGroup.ipRanges.clear();

							String[] ranges = strIpRanges.split(",");
							boolean added = false;
							for(String range: ranges){
								IpRange ipRange = new IpRange(range);
								ipRange.groupId = deviceGroup.groupId;
								if(deviceGroup.ipRanges.getByRange(ipRange)==null){
									deviceGroup.ipRanges.add(ipRange);
									added = true;
								}
							}
							res.otherDevices ++;
							if(added){
								AgentManager.getInstance().getStoreHandler(agentId).getStore().persistGroupRanges(deviceGroup);
							}						
						}
					}
				} finally {
					deviceHandler.deviceGroups.releaseWriteLock();
				}
			}	
			// Groups are re-sorted once after all rows, because inserts during the loop append
			// without keeping name order.
			deviceHandler.deviceGroups.sortByName();
		}
		else {
			throw new Exception(ThreadLocalizer.getRestLocalizer().invalidInputFormat);
		}
		((IORenderer)impFile).closeIn();

		return res;
	}

}
