/*
 * Creates, stores and announces device events for one agent. Each add method builds a DeviceEvent
 * with a warning or info level and a FleetEventTypes type. It fills the old/new value and counter
 * fields for that kind of event, builds the description from the toner or the device, and
 * refreshes the event timestamp. The event then goes through persistEvent to the agent's
 * StoreHandler and afterwards to the agent's NotificationHandler. Because storing comes first, an
 * exception while storing means no notification is sent. setReviewedState only stores and never
 * notifies.
 */
package components.agent.handler;

import components.agent.device.NetworkDevice;
import components.agent.device.PrintCounter;
import components.agent.device.Toner;
import components.agent.device.TonerLevel;
import components.agent.events.DeviceEvent;
import components.agent.manager.AgentManager;
import components.common.events.FleetEventLevel;
import components.common.events.FleetEventTypes;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * Central handler for all DeviceEvent related tasks
 */
public class EventHandler {

	/**
	 * Used to build each event and to look up this agent's store and notification handlers.
	 */
	protected String agentId;
	
	private EventHandler() {}

	public static EventHandler getNewInstance(final String agentId) throws Exception {

		EventHandler instance = new EventHandler();
		instance.agentId = agentId;		
		return instance;
	}

	/**
	 * Sets the reviewed state of an event.
	 */
	public void setReviewedState(final DeviceEvent event, final boolean reviewed) throws Exception {

		// Marking an event reviewed sets the flag and stamps the reviewed time. Unmarking clears
		// both the flag and the date to null. Both paths store the event, which also refreshes its
		// general timestamp.
		if (reviewed) {
			event.reviewed = true;
			event.updateReviewedTimestamp();
			persistEvent(event);
		} else {
			event.reviewed = false;
			event.reviewedDate = null;
			persistEvent(event);
		}				
	}
	
	/**
	 * "%%" in the format is a literal percent sign, so a tonerPercentLevel of 15 becomes "15%".
	 * The three page counts go to counter1 through counter3 in parameter order. Unlike the
	 * inconsistent-level methods, counter is read without a null check.
	 */
	public void addOrderSuppressed(final NetworkDevice device, final Toner toner, final TonerLevel level,
			final PrintCounter counter,  	long pagesSupply, long pagesLast,  long pagesDone) throws Exception {

		DeviceEvent event = new DeviceEvent(agentId, device);

		event.eventLevel = FleetEventLevel.warning.getValue();
		event.eventType = FleetEventTypes.orderSuppressed.getValue();
		event.tonerId = toner.tonerId;
		event.counterId = counter.counterId;
		event.newVal1 = String.format("%d%%", level.tonerPercentLevel); 
		event.tonerLevelId = level.tonerLevelId;
		event.counter1 = pagesSupply;
		event.counter2 = pagesLast;
		event.counter3 = pagesDone;
		event.buildEventDescription(toner);
		// Make sure event timestamp is recent
		event.updateEventTimestamp();
		persistEvent(event);
		AgentManager.getInstance().getNotificationHandler(agentId).notifyEvent(event, device, toner);
	}

	/**
	 * Builds the same fields as addOrderSuppressed; only the event type differs.
	 */
	public void addChangeSuppressed(final NetworkDevice device, final Toner toner, final TonerLevel level,
			final PrintCounter counter, long pagesSupply, long pagesLast,  long pagesDone) throws Exception {

		DeviceEvent event = new DeviceEvent(agentId, device);

		event.eventLevel = FleetEventLevel.warning.getValue();
		event.eventType = FleetEventTypes.changeSuppressed.getValue();		
		event.tonerId = toner.tonerId;
		event.counterId = counter.counterId;
		event.newVal1 = String.format("%d%%", level.tonerPercentLevel); 
		event.tonerLevelId = level.tonerLevelId;
		event.counter1 = pagesSupply;
		event.counter2 = pagesLast;
		event.counter3 = pagesDone;
		event.buildEventDescription(toner);
		// Make sure event timestamp is recent
		event.updateEventTimestamp();
		persistEvent(event);
		AgentManager.getInstance().getNotificationHandler(agentId).notifyEvent(event, device, toner);
	}
	
	/**
	 * The new and old levels are stored as percent strings, for example 20 and 35 give newVal1
	 * "20%" and oldVal1 "35%". counter may be null, in which case counterId keeps whatever
	 * DeviceEvent set. counter1 and counter2 are not filled here.
	 */
	public void addInconsistentLevelDown(final NetworkDevice device, final Toner toner, final TonerLevel level,
			final PrintCounter counter, int tonerLevelNew, int tonerLevelOld, long pagesDone) throws Exception {

		DeviceEvent event = new DeviceEvent(agentId, device);

		event.eventLevel = FleetEventLevel.warning.getValue();
		event.eventType = FleetEventTypes.inconsistentLevelDown.getValue();
		event.tonerId = toner.tonerId;
		if (counter != null)
			event.counterId = counter.counterId;		
		event.newVal1 = String.format("%d%%", tonerLevelNew);
		event.oldVal1 = String.format("%d%%", tonerLevelOld);
		event.tonerLevelId = level.tonerLevelId;
		event.counter3 = pagesDone;
		event.buildEventDescription(toner);
		// Make sure event timestamp is recent
		event.updateEventTimestamp();
		persistEvent(event);
		AgentManager.getInstance().getNotificationHandler(agentId).notifyEvent(event, device, toner);
	}
	
	/**
	 * Mirrors addInconsistentLevelDown but with the inconsistentLevelUp type.
	 */
	public void addInconsistentLevelUp(final NetworkDevice device, final Toner toner, final TonerLevel level,
			final PrintCounter counter, int tonerLevelNew, int tonerLevelOld, long pagesDone) throws Exception {
		
		DeviceEvent event = new DeviceEvent(agentId, device);

		event.eventLevel = FleetEventLevel.warning.getValue();
		event.eventType = FleetEventTypes.inconsistentLevelUp.getValue();
		event.tonerId = toner.tonerId;
		if (counter != null)
			event.counterId = counter.counterId;
		event.newVal1 = String.format("%d%%", tonerLevelNew);
		event.oldVal1 = String.format("%d%%", tonerLevelOld);
		event.tonerLevelId = level.tonerLevelId;
		event.counter3 = pagesDone;
		event.buildEventDescription(toner);
		// Make sure event timestamp is recent
		event.updateEventTimestamp();
		persistEvent(event);
		AgentManager.getInstance().getNotificationHandler(agentId).notifyEvent(event, device, toner);
	}
	
	public void addDeviceAdded(final NetworkDevice device) throws Exception {
		
		// Like the other add methods, the device-added event is persisted and then sent as a
		// notification.
		DeviceEvent event = new DeviceEvent(agentId, device);

		// Info level. No toner is involved, so the description comes from the device and
		// notifyEvent receives null for the toner.
		event.eventLevel = FleetEventLevel.info.getValue();
		event.eventType = FleetEventTypes.deviceAdded.getValue();
		event.buildEventDescription(device);
		// Make sure event timestamp is recent
		event.updateEventTimestamp();
		persistEvent(event);
		AgentManager.getInstance().getNotificationHandler(agentId).notifyEvent(event, device, null);
	}
	
	public void addDeviceDeleted(final NetworkDevice device) throws Exception {
		
		DeviceEvent event = new DeviceEvent(agentId, device);

		event.eventLevel = FleetEventLevel.info.getValue();
		event.eventType = FleetEventTypes.deviceDeleted.getValue();
		event.buildEventDescription(device);
		// Make sure event timestamp is recent
		event.updateEventTimestamp();
		persistEvent(event);
		AgentManager.getInstance().getNotificationHandler(agentId).notifyEvent(event, device, null);
	}
	
	public void addDeviceValidation(final NetworkDevice device, final String oldMac, final String newMac, final String oldSerial, final String newSerial) throws Exception {
		
		DeviceEvent event = new DeviceEvent(agentId, device);

		// The MAC pair goes into the first old/new value slots and the serial pair into the
		// second.
		event.eventLevel = FleetEventLevel.warning.getValue();
		event.eventType = FleetEventTypes.deviceValidation.getValue();
		event.oldVal1 = oldMac;
		event.newVal1 = newMac;
		event.oldVal2 = oldSerial;
		event.newVal2 = newSerial;
		event.buildEventDescription(device);
		// Make sure event timestamp is recent
		event.updateEventTimestamp();
		persistEvent(event);
		AgentManager.getInstance().getNotificationHandler(agentId).notifyEvent(event, device, null);
	}
	
	public void addDeviceNotAccessible(final NetworkDevice device, final Timestamp since) throws Exception {
		
		DeviceEvent event = new DeviceEvent(agentId, device);

		event.eventLevel = FleetEventLevel.warning.getValue();
		event.eventType = FleetEventTypes.deviceNotAccessible.getValue();
		// The time is formatted as year-month-day with 24-hour time. When since is null, newVal1
		// is left unset.
		if(since != null)
			event.newVal1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(since);
		event.buildEventDescription(device);
		// Make sure event timestamp is recent
		event.updateEventTimestamp();
		persistEvent(event);
		AgentManager.getInstance().getNotificationHandler(agentId).notifyEvent(event, device, null);
	}

	/**
	 * Refreshes the stored-record timestamp, which is separate from the event timestamp set by the
	 * add methods, then stores through the agent's StoreHandler with false as the second argument.
	 */
	private void persistEvent(final DeviceEvent event) throws Exception {
		// Make sure timestamp is recent
		event.updateTimestamp();
		StoreHandler store = AgentManager.getInstance().getStoreHandler(agentId);
		store.persistEvent(event, false);
	}
}
