/*
 * Describes an event about a network device or one of its toners, stored and serialized with
 * unknown JSON properties ignored. The device constructor copies identifying and print-device
 * fields into the event. buildEventDescription then turns the event type into a localized text
 * using those fields, the old and new value pairs and the counters. syncPropertyChanges and
 * buildChangesList merge or record differences against another copy of the same event through
 * ObjectChangesList.
 */
package components.agent.events;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import components.agent.device.NetworkDevice;
import components.agent.device.Toner;
import components.agent.manager.AgentManager;
import components.base.utils.StringUtils;
import components.common.events.FleetEvent;
import components.common.events.FleetEventTypes;
import components.common.locale.ThreadLocalizer;
import components.common.mapper.StoreMapper;
import components.common.objectchanges.ObjectChangesList;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@StoreMapper.Entity
public class DeviceEvent extends FleetEvent {

	public String deviceId;
	public String tonerId;
	
	public String name = "", hostName = "", ipAddress = "", manufacturer = "", model = "", location = "";
	public String groupId = "0", contactId = "-1";
	public String serviceId = "", inventoryNo = "", serialNo = "";
	public int tonerLevelId = 0, counterId = 0;
	public long counter1 = 0, counter2 = 0, counter3 = 0;
	public String newVal1 = "", oldVal1 = "";
	public String newVal2 = "", oldVal2 = "";
	
	public DeviceEvent(String agentId, NetworkDevice device) throws InterruptedException {
		super(agentId);
		// A null device leaves the defaults: empty strings, group "0" and contact "-1". A non-null
		// device must also have a non-null printDevice, because its fields are read without a
		// check.
		if (device!=null) {
			this.deviceId = device.deviceId;
			this.name = device.name;
			this.hostName = device.hostName;
			this.ipAddress = device.ipAddress;
			this.manufacturer = device.manufacturer;
			this.model = device.model;
			this.location = device.location;
			this.groupId = device.groupId;
			this.serviceId = device.printDevice.serviceId;
			this.inventoryNo = device.printDevice.inventoryNo;
			this.serialNo = device.printDevice.serialNo;
			this.contactId = device.contactId;
		}
	}
	
	public DeviceEvent(String agentId) {
		super(agentId);
	}
	
	protected DeviceEvent() {
	}
	
	
	public void buildEventDescription(Object eventObject) throws Exception {
		// expectedPages is the smaller of counter1 and counter2, so counter1 500 and counter2 320
		// give 320. Only the changeSuppressed and orderSuppressed texts use it.
		long expectedPages = counter1 > counter2 ? counter2 : counter1;
		Toner toner = null;
		NetworkDevice device = null;
		if (eventObject!=null) {
			if (eventObject instanceof Toner) toner = (Toner) eventObject;
			if (eventObject instanceof NetworkDevice) device = (NetworkDevice) eventObject;
		}
		// When no device was passed, it is looked up by deviceId through the device handler for
		// this event's agent. The toner is then found by tonerId on that device's print device.
		if (device==null && !StringUtils.isNullOrEmpty(this.deviceId) )
			device = AgentManager.getInstance().getDeviceHandler(agentId).getDeviceById(this.deviceId);
		if (toner==null && !StringUtils.isNullOrEmpty(this.tonerId) && device!=null && device.printDevice!=null)
			toner = device.printDevice.toners.getById(this.tonerId);
		// Event types not listed leave eventDescription unchanged. If no device or toner was
		// found, objectDescription keeps whatever value it already had when it is formatted in.
		switch(FleetEventTypes.get(eventType)) {
		case deviceAdded:
			if (device!=null) buildObjectDescription(device);
			this.eventDescription = String.format(ThreadLocalizer.getRestLocalizer().deviceAdded, objectDescription);
			break;
		case deviceDeleted:
			if (device!=null) buildObjectDescription(device);
			this.eventDescription = String.format(ThreadLocalizer.getRestLocalizer().deviceDeleted, objectDescription);
			break;
		case deviceNotAccessible:
			if (device!=null) buildObjectDescription(device);
			this.eventDescription = String.format(ThreadLocalizer.getRestLocalizer().deviceNotAccessible, objectDescription, this.newVal1);
			break; 
		case deviceValidation:
			if (device!=null) buildObjectDescription(device);
			this.eventDescription = String.format(ThreadLocalizer.getRestLocalizer().deviceValidation, objectDescription, this.oldVal2, this.oldVal1, this.newVal2, this.newVal1);
			break;
		case inconsistentLevelDown:
			if (toner!=null) buildObjectDescription(toner);
			// counter3 is passed as the last template argument, after the old and new level
			// values.
			this.eventDescription = String.format(ThreadLocalizer.getRestLocalizer().inconsistentLevelDown, objectDescription, this.oldVal1, this.newVal1, this.counter3);
			break;
		case inconsistentLevelUp:
			if (toner!=null) buildObjectDescription(toner);
			this.eventDescription = String.format(ThreadLocalizer.getRestLocalizer().inconsistentLevelUp, objectDescription, this.oldVal1, this.newVal1);
			break;
		case changeSuppressed:
			if (toner!=null) buildObjectDescription(toner);
			this.eventDescription = String.format(ThreadLocalizer.getRestLocalizer().changeSuppressed, objectDescription, expectedPages, this.counter3);
			break;
		case orderSuppressed:
			if (toner!=null) buildObjectDescription(toner);
			this.eventDescription = String.format(ThreadLocalizer.getRestLocalizer().orderSuppressed, objectDescription, expectedPages, this.counter3);
			break;
		default: 
			break;
		}
	}
	
	/**
	 * Compares origEvent with this event and records the differences under this event's id for the
	 * given user.
	 */
	public ObjectChangesList buildChangesList(DeviceEvent origEvent, String userId) throws NoSuchFieldException, SecurityException, IllegalAccessException {
		return ObjectChangesList.buildChangesList(this.eventId, origEvent, this, userId);
	}

	/**
	 * Only the latest changes recorded under "AgentEvent" for each event's id take part. The
	 * result is true when any property was changed.
	 */
	public boolean syncPropertyChanges(DeviceEvent origEvent, ObjectChangesList origChangeList, ObjectChangesList changedChangeList ) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InterruptedException {
		boolean changed = false;
		changed |= ObjectChangesList.syncPropertyChanges(origEvent, origChangeList.getMaxChanges( origEvent.eventId, "AgentEvent"), this, changedChangeList.getMaxChanges(this.eventId, "AgentEvent"));
		return changed;
	}
	
	public void buildObjectDescription(Toner toner) {
		if (toner!=null) {
			// Formats as the toner description followed by its color name in parentheses.
			this.objectDescription = toner.tonerDescription+" ("+toner.getColorName()+")";
		}
	}

	public void buildObjectDescription(NetworkDevice device) {
		if (device!=null) {
			// The text is fixed rather than taken from the localizer used for the event templates.
			this.objectDescription = device.manufacturer+" - "+device.model+" mit IP: "+device.ipAddress;
		}
	}
	
}
