/*
 * Builds, stores and queues one agent's notifications and tickets, runs counter and contingent
 * clearings, keeps contract contingent-low flags current and drives toner order runs. A handler is
 * made only through getNewInstance, which loads stored clearings and order runs and runs the
 * contingent checks on the managed devices before returning it. The builders scan the managed
 * devices, holding each device's lock while reading it, and map recipient groups to devices. Each
 * builds one notification per group or per device and group, stores it and adds it to the queue
 * manager, then, where an open state is tracked, marks it as sent. Toner orders pass through
 * synchronized steps in order: runTonerOrderRun stamps open orders with a run id, the two order
 * notification builders notify per run, and clearFinishedOrderRuns drops runs once both of their
 * flags are set. Static helpers load CSV and XLS render templates and normalize their field types.
 */
package components.agent.handler;

import components.agent.contacts.RecipientGroup;
import components.agent.contacts.RecipientGroupList;
import components.agent.device.Contract;
import components.agent.device.CounterClearing;
import components.agent.device.DeviceAlert;
import components.agent.device.DeviceGroup;
import components.agent.device.NetworkDevice;
import components.agent.device.OrderRun;
import components.agent.device.PrintCounter;
import components.agent.device.Toner;
import components.agent.device.TonerOrder;
import components.agent.device.alerts.AlertHandlingEntry;
import components.agent.device.enums.ClearingTypes;
import components.agent.device.enums.CounterTypes;
import components.agent.device.enums.SupplyEventLevels;
import components.agent.device.list.ClearingList;
import components.agent.device.list.DeviceList;
import components.agent.device.list.OrderRunList;
import components.agent.device.list.PrintCounterList;
import components.agent.device.tickets.AlertTicket;
import components.agent.device.tickets.ManualTicket;
import components.agent.error.AgentErrorHandler;
import components.agent.events.DeviceEvent;
import components.agent.locale.ThreadLocalizer;
import components.agent.manager.AgentManager;
import components.agent.notifications.AlertNotification;
import components.agent.notifications.ContingentClearingNotification;
import components.agent.notifications.ContingentNotification;
import components.agent.notifications.ContingentWarning;
import components.agent.notifications.CounterClearingNotification;
import components.agent.notifications.CounterNotification;
import components.agent.notifications.DeviceEventNotification;
import components.agent.notifications.MibWalkNotification;
import components.agent.notifications.NewDeviceNotification;
import components.agent.notifications.SuppliesChangeNotification;
import components.agent.notifications.SuppliesChangeRequest;
import components.agent.notifications.SuppliesLevelNotification;
import components.agent.notifications.SuppliesOrder;
import components.agent.notifications.SuppliesOrderedNotification;
import components.agent.notifications.Ticket;
import components.agent.sync.AgentSyncHandler;
import components.base.exceptions.LoggedException;
import components.base.utils.FileUtils;
import components.base.utils.StringUtils;
import components.common.events.FleetEventTypes;
import components.common.log.LogManager;
import components.common.notifications.IQueueManager;
import components.common.templates.FieldRenderer;
import components.common.templates.FieldTypes;
import components.common.templates.RenderField;
import components.common.tplRenderer.CSVFile;
import components.common.tplRenderer.RenderType;
import components.common.tplRenderer.XLSFile;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

public class NotificationHandler {

	/**
	 * Agent id passed to every AgentManager lookup and every notification constructor; set once by
	 * getNewInstance before any load or check runs.
	 */
	protected String agentId;
	
	/**
	 * In-memory clearings, filled from the store by loadClearings and extended by the two clearing
	 * runs; the clearing notification builders read it by type.
	 */
	private ClearingList clearings = new ClearingList();
	/**
	 * Order runs appended by runTonerOrderRun and walked by the order notification steps and
	 * clearFinishedOrderRuns; replaced as a whole by setOrderRuns.
	 */
	private OrderRunList orderRuns = new OrderRunList();
	/**
	 * System-level total of contingent sums, replaced on every calculateGlobalContingentCounters
	 * call and compared with the agent-wide contract in checkGlobalContingents.
	 */
	private PrintCounter systemContingentCounter = new PrintCounter();
	/**
	 * Per device-group totals keyed by group id, rebuilt together with the system counter; a
	 * device whose group id has no entry here adds nothing to any group.
	 */
	private Map<String, PrintCounter> groupContingentCounters = new HashMap<String, PrintCounter>();

	/**
	 * Receives every built notification, always through saveNotification followed by queueAdd.
	 */
	private IQueueManager queueManager;

	/**
	 * Private, so instances come only from getNewInstance, which fills agentId and queueManager
	 * before anything reads them.
	 */
	private NotificationHandler() {
		
	}
	
	/**
	 * Fields are set before the loads because loadClearings and loadOrderRuns find the store
	 * through agentId. Any exception from loading or checking propagates and no instance is
	 * returned.
	 */
	public static NotificationHandler getNewInstance(String agentId, IQueueManager queueManager) throws Exception {
		NotificationHandler instance = new NotificationHandler();
		
		instance.agentId = agentId;
		instance.queueManager = queueManager;
		
		instance.loadClearings();
		instance.loadOrderRuns();
		
		// If the managed device list is null, neither the per-device nor the global contingent
		// check runs, and the counters stay empty until a later check.
		DeviceList devices = AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices(false);
		if (devices != null) {
			for (NetworkDevice device: devices) {
				// Device-level contracts are checked per device first; the global contracts follow
				// once for the whole fleet after the loop.
				instance.checkDeviceContingent(device);
			}
			// Recomputes the system and group totals and updates the agent and group contract
			// flags from them.
			instance.checkGlobalContingents();
		}
		
		return instance;
	}
	
	/**
	 * Returns the live list, not a copy; callers share it with the synchronized order-run methods.
	 */
	public synchronized OrderRunList getOrderRuns() {
		return this.orderRuns;
	}

	/**
	 * Replaces the list reference; a caller still holding the old list no longer sees what the
	 * order-run steps append.
	 */
	public synchronized void setOrderRuns(OrderRunList orderRuns) {
		this.orderRuns = orderRuns;
	}

	/**
	 * Clears in place and then refills from the store, so a reference obtained through
	 * getClearings sees the reloaded content.
	 */
	public void loadClearings() throws Exception {
		this.clearings.clear();
		AgentManager.getInstance().getStoreHandler(agentId).loadClearings(this.clearings);
	}
	
	/**
	 * Same in-place reload for order runs; the list currently installed, including one set through
	 * setOrderRuns, is the one cleared and refilled.
	 */
	public void loadOrderRuns() throws Exception {
		this.orderRuns.clear();
		AgentManager.getInstance().getStoreHandler(agentId).loadOrderRuns(this.orderRuns);
	}

/* --Manage notifications-- */
	
	public void notifyNewDevice(NetworkDevice device) {
		// Only service groups with at least one new-device recipient are collected. The maps are
		// keyed by this single device's id, so they hold at most one entry, and the loop below
		// sends one notification per qualifying group. Failures go to AgentErrorHandler and are
		// not rethrown.
		try {
			Map<String, RecipientGroupList> groupMap = new HashMap<String, RecipientGroupList>();
			Map<String, NetworkDevice> deviceMap = new HashMap<String, NetworkDevice>();
			
			for (RecipientGroup g: device.getServiceGroups()) {
				if (g.getRecipientsNewDevice().size() > 0) {
					if (!deviceMap.containsKey(device.deviceId)) {
						deviceMap.put(device.deviceId, device);
						groupMap.put(device.deviceId, new RecipientGroupList());
					}
					groupMap.get(device.deviceId).add(g);
				}
			}
			
			// With no qualifying group nothing is logged or built.
			if (deviceMap.size() > 0) {
				LogManager.logger.getLog().info("Running new Device Notification");

				/* Build body - each group individually */
				for (NetworkDevice d: deviceMap.values()) {
					// build takes a list of devices, so the single device is wrapped in a
					// one-element list.
					List<NetworkDevice> tmpList = new ArrayList<NetworkDevice>();
					tmpList.add(d);
					for (RecipientGroup group: groupMap.get(d.deviceId)) {
						NewDeviceNotification notification = new NewDeviceNotification(agentId);
						
						notification.build(group, tmpList);
						// The notification is stored before it is added to the queue; every
						// builder in this class keeps that order.
						queueManager.saveNotification(notification);
						queueManager.queueAdd(notification);
					}
				}
			}
		} catch (Exception e) {
			AgentErrorHandler.handleException(e);
		}
	}

	/**
	 * Filters the event by type and by the agent's event config before any group lookup.
	 */
	public void notifyEvent(DeviceEvent event, NetworkDevice device, Toner toner) {
		try {
			// Supply-ordered, supply-changed, mail, sync, general and unknown types return at once
			// without a notification, as does any type not listed here.
			switch (FleetEventTypes.get(event.eventType)) {
				case unknownEvent: 
					return;
				case supplyOrdered: 
				case supplyChanged:
					return;
				case mailTransportError:
					return;
				case mailBounced:
					return;
				case syncError:
					return;
				case generalError:
					return;
				case deviceAdded: 
				case deviceDeleted:
					// Device added and deleted share one config switch; when it is off the event
					// is dropped.
					if (!AgentManager.getInstance().getConfigHandler(agentId).getEventConfig().isDeviceEvents()) {
						return;
					}
					break;
				case deviceNotAccessible:
					if (!AgentManager.getInstance().getConfigHandler(agentId).getEventConfig().isNotAccessibleEvents()) {
						return;
					}
					break;
				case deviceValidation:
					if (!AgentManager.getInstance().getConfigHandler(agentId).getEventConfig().isValidationEvents()) {
						return;
					}
					break;
				case inconsistentLevelDown:
				case inconsistentLevelUp:
					// The four supply-level cases call toner.isDoSupplyEvents, so toner must be
					// non-null for them; the other accepted types never touch it.
					if (!AgentManager.getInstance().getConfigHandler(agentId).getEventConfig().isInconsistentEvents()) {
						return;
					}
					// The device's inconsistentEventsLevel is mapped through
					// SupplyEventLevels.get, and the toner decides whether it reports events at
					// that level.
					if (!toner.isDoSupplyEvents(SupplyEventLevels.get(device.inconsistentEventsLevel))) {
						return;
					}
					break;
				case changeSuppressed:
				case orderSuppressed:
					if (!AgentManager.getInstance().getConfigHandler(agentId).getEventConfig().isSuppressedEvents()) {
						return;
					}
					// Suppressed change and order events use the device's separate
					// suppressedEventsLevel in the same way.
					if (!toner.isDoSupplyEvents(SupplyEventLevels.get(device.suppressedEventsLevel))) {
						return;
					}
					break;
				default: 
					return;
			}
			
			Map<String, RecipientGroupList> groupMap = new HashMap<String, RecipientGroupList>();
			Map<String, NetworkDevice> deviceMap = new HashMap<String, NetworkDevice>();
			
			// Recipients come from supply groups with event recipients; as in notifyNewDevice the
			// maps hold at most the one device.
			for (RecipientGroup g: device.getSupplyGroups()) {
				if (g.getRecipientsEvents().size() > 0) {
					if (!deviceMap.containsKey(device.deviceId)) {
						deviceMap.put(device.deviceId, device);
						groupMap.put(device.deviceId, new RecipientGroupList());
					}
					groupMap.get(device.deviceId).add(g);
				}
			}
			
			if (deviceMap.size() > 0) {
				LogManager.logger.getLog().info("Running Device Event Notification");

				/* Build body - each group individually */
				for (NetworkDevice d: deviceMap.values()) {
					List<NetworkDevice> tmpList = new ArrayList<NetworkDevice>();
					tmpList.add(d);
					for (RecipientGroup group: groupMap.get(d.deviceId)) {
						// Each notification carries the event and toner so its body can describe
						// them.
						DeviceEventNotification notification = new DeviceEventNotification(agentId, event, toner);
						
						notification.build(group, tmpList);
						queueManager.saveNotification(notification);
						queueManager.queueAdd(notification);
						// setSend runs right after each group's notification is queued, with null
						// for both arguments.
						notification.setSend(null, null);
					}
				}
			}
		} catch (Exception e) {
			AgentErrorHandler.handleException(e);
		}
	}

/* --Manage clearings-- */
	
	public void runCounterClearing() {
		// Closes the current counting period for every printer: archives its period start and sum,
		// opens a new period and records one clearing covering the earliest start to the latest
		// check.
		LogManager.logger.getLog().info("Running Counter Clearing");

		try {
			// The clearing is persisted before devices are touched, so its record exists while
			// counters are tagged with clearing.clearingId; it is persisted again at the end with
			// the computed period.
			CounterClearing clearing = new CounterClearing(ClearingTypes.counterPeriod);
			clearing.clearingDate = new Timestamp(new java.util.Date().getTime());
			AgentManager.getInstance().getStoreHandler(agentId).persistClearing(clearing);
			
			// periodStart begins at the run time and can only move earlier; periodEnd begins at a
			// fixed early date parsed from a literal and can only move later. If no device
			// contributes, the stored period keeps these two starting values.
			Timestamp periodStart = new Timestamp(new java.util.Date().getTime());
			Timestamp periodEnd = new Timestamp(new SimpleDateFormat("dd-MM-yyyy").parse("01-01-2012").getTime());
			
			/* Generate Printcounter records for each device and write to store */
			AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().getReadLock();
			try {
				for (NetworkDevice d: AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices()) {
					try {
						d.getWriteLock();	
						// Non-printers and printers without printDevice are skipped.
						if (d.isPrinter()) {
							if (d.printDevice != null) {
								
								PrintCounterList counters = new PrintCounterList(d);
								PrintCounter sum = d.printDevice.counters.getPeriodSum();
								PrintCounter start = d.printDevice.counters.getPeriodStart();
								PrintCounter last = d.printDevice.counters.getMaxCounter();
								// All three counters are required; a device missing any is
								// skipped, and continue still passes through finally, so its write
								// lock is released.
								if (sum == null | start == null | last == null) {
									continue;
								}

								// The closing counter is a copy of the highest counter, typed as
								// PeriodEnd.
								PrintCounter end = new PrintCounter(last, CounterTypes.PeriodEnd.getValue());
								
								// Start and sum leave the live list and a new period sum is
								// computed from last, so the next period starts at the current
								// maximum; the device is persisted in that state before the old
								// counters are archived.
								d.printDevice.counters.remove(start);
								d.printDevice.counters.remove(sum);
								d.printDevice.counters.calculatePeriodSum(last);
								AgentManager.getInstance().getStoreHandler(agentId).persistCounters(d);
								
								// The three archived counters carry the clearing id so they can be
								// read back per clearing, as getClearedCounters does for
								// contingents.
								sum.setCleared(clearing.clearingId);
								start.setCleared(clearing.clearingId);
								end.setCleared(clearing.clearingId);
								
								counters.addClearedCounter(sum);
								counters.addClearedCounter(start);
								counters.addClearedCounter(end);
								// The archive list was created for this device, so its cleared
								// counters are stored against it.
								AgentManager.getInstance().getStoreHandler(agentId).persistCounters(counters);
								
								// Example: if one printer's period started 30 days ago and
								// another's 90 days ago, periodStart ends at 90 days ago;
								// periodEnd ends at the latest last check time of any printer.
								if (start.counterDate.before(periodStart)) {
									periodStart = start.counterDate;
								}
								if (last.counterCheckDate.after(periodEnd)) {
									periodEnd = last.counterCheckDate;
								}
							}
						}
					} catch (Exception e) {
						// A failing device is logged and the loop moves on, so the clearing still
						// covers the other devices.
						AgentErrorHandler.handleException(e);
					} finally {
						d.releaseWriteLock();
					}
				}
			} finally {
				AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().releaseReadLock();	
			}
			
			// The period is only set after all devices are scanned, then the record is updated and
			// persisted a second time.
			clearing.periodStart = periodStart;
			clearing.periodEnd = periodEnd;
			clearing.updateTimestamp();
			AgentManager.getInstance().getStoreHandler(agentId).persistClearing(clearing);
			// Added to the in-memory list so buildCounterClearingNotifications finds it without a
			// reload.
			this.clearings.add(clearing);

		} catch (Exception e) {
			// An exception outside the device loop, such as a failed persist, ends the run before
			// the clearing is added to the list.
			AgentErrorHandler.handleException(e);
		}

		LogManager.logger.getLog().info("Finished Counter Clearing");
	}

	/**
	 * Same sequence as runCounterClearing but for contingent counters: only printers with a
	 * contract qualify, the archived set is the contingent sum and start plus a ContingentEnd copy
	 * of the highest counter, and each contract's states are cleared and persisted afterwards. The
	 * live list still receives a new period sum from calculatePeriodSum.
	 */
	public void runContingentClearing() {
		LogManager.logger.getLog().info("Running Contingent Clearing");

		try {
			CounterClearing clearing = new CounterClearing(ClearingTypes.contingentPeriod);
			clearing.clearingDate = new Timestamp(new java.util.Date().getTime());
			AgentManager.getInstance().getStoreHandler(agentId).persistClearing(clearing);

			Timestamp periodStart = new Timestamp(new java.util.Date().getTime());
			Timestamp periodEnd = new Timestamp(new SimpleDateFormat("dd-MM-yyyy").parse("01-01-2012").getTime());

			/* Generate Printcounter records for each device and write to store */
			AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().getReadLock();
			try {
				for (NetworkDevice d: AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices()) {
					try {
						d.getWriteLock();	
						if (d.isPrinter()) {
							// hasContract decides eligibility here; printDevice is then read
							// directly.
							if (d.hasContract()) {
								
								PrintCounterList counters = new PrintCounterList(d);
								PrintCounter sum = d.printDevice.counters.getContingentSum();
								PrintCounter start = d.printDevice.counters.getContingentStart();
								PrintCounter last = d.printDevice.counters.getMaxCounter();
								// A device lacking any of the three counters is skipped with its
								// write lock released by finally.
								if (sum == null | start == null | last == null) {
									continue;
								}

								PrintCounter end = new PrintCounter(last, CounterTypes.ContingentEnd.getValue());
								
								d.printDevice.counters.remove(start);
								d.printDevice.counters.remove(sum);
								d.printDevice.counters.calculatePeriodSum(last);
								// The device is persisted with its new live counters before the
								// old ones are archived under the clearing id.
								AgentManager.getInstance().getStoreHandler(agentId).persistCounters(d);
								
								sum.setCleared(clearing.clearingId);
								start.setCleared(clearing.clearingId);
								end.setCleared(clearing.clearingId);
								
								counters.addClearedCounter(sum);
								counters.addClearedCounter(start);
								counters.addClearedCounter(end);
								AgentManager.getInstance().getStoreHandler(agentId).persistCounters(counters);
								
								// Contract states are reset only after the archived counters are
								// stored; a failure earlier in the device's block leaves its
								// contract untouched.
								d.printDevice.contract.clearStates();
								AgentManager.getInstance().getStoreHandler(agentId).persistContract(d.printDevice.contract);
								
								if (start.counterDate.before(periodStart)) {
									periodStart = start.counterDate;
								}
								if (last.counterCheckDate.after(periodEnd)) {
									periodEnd = last.counterCheckDate;
								}
							}
						}
					} catch (Exception e) {
						AgentErrorHandler.handleException(e);
					} finally {
						d.releaseWriteLock();
					}
				}
			} finally {
				AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().releaseReadLock();	
			}
			
			clearing.periodStart = periodStart;
			clearing.periodEnd = periodEnd;
			clearing.updateTimestamp();
			AgentManager.getInstance().getStoreHandler(agentId).persistClearing(clearing);
			
			// Added to the in-memory list so buildContingentClearingNotifications finds it.
			this.clearings.add(clearing);

		} catch (Exception e) {
			AgentErrorHandler.handleException(e);
		}

		LogManager.logger.getLog().info("Finished Contingent Clearing");
	}

/* --Contingents-- */
	
	/**
	 * Summarize all contingent counters to system and group level.
	 * @throws Exception
	 */
	private void calculateGlobalContingentCounters() throws Exception {
		// Both totals are replaced rather than added to, so repeated calls do not accumulate.
		// Every known group first gets an empty counter, so a group without contributing devices
		// still ends with one.
		this.systemContingentCounter = new PrintCounter();
		this.groupContingentCounters.clear();
		for (DeviceGroup group: AgentManager.getInstance().getDeviceHandler(agentId).getDeviceGroups()) {
			this.groupContingentCounters.put(group.groupId, new PrintCounter());
		}
		
		// Same period bounds as the clearing runs: start at now moving earlier, end at a fixed
		// early date moving later.
		Timestamp periodStart = new Timestamp(new java.util.Date().getTime());
		Timestamp periodEnd = null;
		try {
			periodEnd = new Timestamp(new SimpleDateFormat("dd-MM-yyyy").parse("01-01-2012").getTime());
		} catch (Exception e) {
		}

		AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().getReadLock();
		try {
			for (NetworkDevice device: AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices()) {
				device.getWriteLock();
				try {
					// Only system-global and group-global contracts feed these totals;
					// device-level types reach default and are handled per device in
					// checkDeviceContingent.
					Contract contract = device.getContract();
					if (contract != null) {
						PrintCounter sum = device.printDevice.counters.getContingentSum();
						switch (contract.getType()) {
							case systemGlobal:
								if (sum != null) {
									// A system-global device's contingent sum is added to the
									// system total and widens the shared period.
									this.systemContingentCounter.add(sum);
									/* Determine contingent period */
									if (sum.counterDate.before(periodStart)) {
										periodStart = sum.counterDate;
									}
									if (sum.counterCheckDate.after(periodEnd)) {
										periodEnd = sum.counterCheckDate;
									}
								}
								break;
							case groupGlobal:
								// The group is taken from device.groupId; if no counter exists for
								// that id, or the device has no sum, the device is skipped.
								PrintCounter groupSum = this.groupContingentCounters.get(device.groupId);
								if (sum != null && groupSum != null) {
									groupSum.add(sum);
									/* Determine contingent period */
									if (sum.counterDate.before(periodStart)) {
										periodStart = sum.counterDate;
									}
									if (sum.counterCheckDate.after(periodEnd)) {
										periodEnd = sum.counterCheckDate;
									}
								}
							default:
								break;
						}
					}
				} finally {
					device.releaseWriteLock();
				}
			}
		} finally {
			AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().releaseReadLock();	
		}
		// The system counter carries the span of all contributing devices as its dates.
		this.systemContingentCounter.counterDate = periodStart;
		this.systemContingentCounter.counterCheckDate = periodEnd;

		AgentManager.getInstance().getDeviceHandler(agentId).getDeviceGroups().getReadLock();
		try {
			// Every group counter receives the same span as the system counter, computed across
			// devices of both contract types, not a per-group span.
			for (DeviceGroup group: AgentManager.getInstance().getDeviceHandler(agentId).getDeviceGroups()) {
				PrintCounter groupContingentCounter = this.groupContingentCounters.get(group.groupId);
				groupContingentCounter.counterDate = periodStart;
				groupContingentCounter.counterCheckDate = periodEnd;
			}
		} finally {
			AgentManager.getInstance().getDeviceHandler(agentId).getDeviceGroups().releaseReadLock();	
		}
	}

	/**
	 * Summarize the cleared contingent counters of the given clearing to system and group level.
	 * @throws Exception
	 */
	 public void calculateGlobalContingentClearingCounters(CounterClearing clearing) throws Exception{
		// Mirrors calculateGlobalContingentCounters but fills the given clearing's own counters,
		// and reads each device's contingent sum from the counters archived in the store under
		// clearing.clearingId instead of the live list. The handler's own totals are left
		// unchanged.
		clearing.systemContingentCounter = new PrintCounter();
		clearing.groupContingentCounters.clear();
		for (DeviceGroup group: AgentManager.getInstance().getDeviceHandler(agentId).getDeviceGroups()) {
			clearing.groupContingentCounters.put(group.groupId, new PrintCounter());
		}
		
		Timestamp periodStart = new Timestamp(new java.util.Date().getTime());
		Timestamp periodEnd = null;
		try {
			periodEnd = new Timestamp(new SimpleDateFormat("dd-MM-yyyy").parse("01-01-2012").getTime());
		} catch (Exception e) {
		}

		AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().getReadLock();
		try {
			for (NetworkDevice device: AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices()) {
				device.getWriteLock();
				try {
					Contract contract = device.getContract();
					if (contract != null) {
						// One store query per device with a contract; devices without one cost no
						// lookup.
						PrintCounterList counters = AgentManager.getInstance().getStoreHandler(agentId).getClearedCounters(device, clearing.clearingId);
						PrintCounter sum = counters.getContingentSum();
						switch (contract.getType()) {
							case systemGlobal:
								if (sum != null) {
									// System-global archived sums accumulate into the clearing's
									// system counter and widen its period.
									clearing.systemContingentCounter.add(sum);
									/* Determine contingent period */
									if (sum.counterDate.before(periodStart)) {
										periodStart = sum.counterDate;
									}
									if (sum.counterCheckDate.after(periodEnd)) {
										periodEnd = sum.counterCheckDate;
									}
								}
								break;
							case groupGlobal:
								// Group-global sums go to the clearing's counter for the device's
								// group; an unknown group id skips the device.
								PrintCounter groupSum = clearing.groupContingentCounters.get(device.groupId);
								if (sum != null && groupSum != null) {
									groupSum.add(sum);
									/* Determine contingent period */
									if (sum.counterDate.before(periodStart)) {
										periodStart = sum.counterDate;
									}
									if (sum.counterCheckDate.after(periodEnd)) {
										periodEnd = sum.counterCheckDate;
									}
								}
							default:
								break;
						}
					}
				} finally {
					device.releaseWriteLock();
				}
			}
		} finally {
			AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().releaseReadLock();	
		}
		// Clearing counters get the span across all contributing devices, the group counters the
		// same span as the system counter.
		clearing.systemContingentCounter.counterDate = periodStart;
		clearing.systemContingentCounter.counterCheckDate = periodEnd;

		AgentManager.getInstance().getDeviceHandler(agentId).getDeviceGroups().getReadLock();
		try {
			for (DeviceGroup group: AgentManager.getInstance().getDeviceHandler(agentId).getDeviceGroups()) {
				PrintCounter groupContingentCounter = clearing.groupContingentCounters.get(group.groupId);
				groupContingentCounter.counterDate = periodStart;
				groupContingentCounter.counterCheckDate = periodEnd;
			}
		} finally {
			AgentManager.getInstance().getDeviceHandler(agentId).getDeviceGroups().releaseReadLock();	
		}
	}

	/**
	 * Check the system and group contracts against the summarized contingent counters and update their contingent low flags. 
	 * @throws Exception
	 */
	public void checkGlobalContingents() throws Exception {
		// Recomputes the totals first, so the flags below use the current counters. The agent-wide
		// contract is compared with the system total, then each group's contract with its group
		// total.
		boolean low = false;
		calculateGlobalContingentCounters();

		Contract contract = AgentManager.getInstance().getDeviceHandler(agentId).getContract();
		low = contract.contingentLow;
		contract.contingentLow = contract.checkContingentLow(this.systemContingentCounter);
		// updateTimestamp runs only when checkContingentLow returns a different value than the
		// stored flag, but the contract is persisted every time.
		if (low != contract.contingentLow) {
			contract.updateTimestamp();
		}
		AgentManager.getInstance().getStoreHandler(agentId).persistContract(contract);

		// The group list is held under its read lock while each group contract is checked and
		// persisted.
		AgentManager.getInstance().getDeviceHandler(agentId).getDeviceGroups().getReadLock();
		try {
			for (DeviceGroup group: AgentManager.getInstance().getDeviceHandler(agentId).getDeviceGroups()) {
				low = group.contract.contingentLow;
				group.contract.contingentLow = group.contract.checkContingentLow(this.groupContingentCounters.get(group.groupId));
				// As for the system contract, a group contract's timestamp changes only when its
				// flag flips.
				if (low != group.contract.contingentLow) {
					group.contract.updateTimestamp();
				}
				AgentManager.getInstance().getStoreHandler(agentId).persistContract(group.contract);
			}
		} finally {
			AgentManager.getInstance().getDeviceHandler(agentId).getDeviceGroups().releaseReadLock();	
		}
	}

	/**
	 * Check one specific device for device contract types only and update its contingent low flag. 
	 * @throws Exception
	 */
	public void checkDeviceContingent(NetworkDevice device) throws Exception {
		// Only device-level types (systemDevice, groupDevice, device) are checked against the
		// device's own contingent sum; global types are left to checkGlobalContingents.
		device.getWriteLock();
		try {
			Contract contract = device.getContract();
			if (contract != null) {
				switch (contract.getType()) {
					case systemDevice:
					case groupDevice:
					case device:
						boolean low = false;
						low = contract.contingentLow;
						PrintCounter sum = device.printDevice.counters.getContingentSum();
						// Without a contingent sum the flag keeps its earlier value, so low stays
						// equal and no timestamp change follows, yet the contract is still
						// persisted.
						if (sum != null) {
							contract.contingentLow = contract.checkContingentLow(sum);
						}
						if (low != contract.contingentLow) {
							contract.updateTimestamp();
						}
						AgentManager.getInstance().getStoreHandler(agentId).persistContract(contract);
						break;
					case systemGlobal:
					case groupGlobal:
					default:
						break;
				}
			}
		} finally {
			device.releaseWriteLock();
		}
	}
	
/* --Manage TonerOrders-- */
	
	/**
	 * Generate orderRunId, generate entry for OrderRun, update all tonerOrders with OrderRunIds.
	 */
	public synchronized boolean runTonerOrderRun(boolean byGUI) throws Exception {
		// Groups every unassigned toner order of the printers by location contact id, gives them
		// all one new order-run id and records the run. Returns true when at least one location
		// was collected. Per-device errors are logged with the device; when byGUI is set the first
		// one is rethrown and no run is created.
		boolean result = false;
		Map<String, List<TonerOrder>> orderMap = new HashMap<String, List<TonerOrder>>();
		
		for (NetworkDevice d: AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices()) {
			try {
				d.getReadLock();
				if (d.isPrinter()) {
					// The location id comes from the device's contact, so all printers sharing a
					// contact end up in one order list.
					String locationId = d.getContact().contactId;
					for (Toner toner: d.printDevice.toners) {
						for (TonerOrder order: toner.tonerOrders) {
							// An order without a run id is still open and joins its location's
							// list.
							if (StringUtils.isNullOrEmpty(order.orderRunId)) {
								/* Order not assigned to a run yet, add order */
								List<TonerOrder> localList = orderMap.get(locationId);
								if (localList == null) {
									localList = new ArrayList<TonerOrder>();
									orderMap.put(locationId, localList);
								}
								// The order takes the device's contract type at this point.
								order.contractType = d.contractType;
								localList.add(order);
							} else {
								/* If Packorder feature is enabled, search for toners ordered today */
								if (AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig().isDoSuppliesPackOrdering()) {
									if (order.orderRunDate != null) {
										Calendar cal = Calendar.getInstance();
										cal.setTime(order.orderRunDate);
										Calendar cal2 = Calendar.getInstance();
										cal2.setTime(new Date());
										// Same calendar day in the default time zone: both day of
										// year and year must match, so the same day number in
										// another year does not count.
										if (cal.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) &&
										cal.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) {
											List<TonerOrder> localList = orderMap.get(locationId);
											if (localList == null) {
												localList = new ArrayList<TonerOrder>();
												orderMap.put(locationId, localList);
											}
										}
									}
								}
							}
						}
					}
				}			
			} catch (Exception e) {
				// The error handler receives the device so the failure can be tied to it.
				AgentErrorHandler.handleException(e, d);
				if (byGUI) {
					throw e;
				}
			} finally {
				d.releaseReadLock();
			}
		}
		
		// A non-empty map makes the result true even if every list is empty.
		if (orderMap.size() > 0) {
			result = true;
			OrderRun orderRun = new OrderRun();
			// The run id is drawn from the store's id manager only when there is something to run.
			orderRun.orderRunId = AgentManager.getInstance().getStoreHandler(agentId).getStore().getIdManager().getOrderRunId();
			LogManager.logger.getLog().info(new StringBuilder("Running Supply Orders with OrderRunId:").append(orderRun.orderRunId).toString());
			
			/* Check for packorders */
			if (AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig().isDoSuppliesPackOrdering()) {
				for (String locationId: orderMap.keySet()) {
					for (NetworkDevice device: AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().getByLocationId(locationId)) {
						// checkForTonerPackOrder receives the location's live list, so orders it
						// puts there are stamped in the loop below with the rest.
						AgentManager.getInstance().getDeviceHandler(agentId).checkForTonerPackOrder(device, orderMap.get(locationId));
					}
				}
			}

			boolean ordersDone = false;
			
			for (List<TonerOrder> orders: orderMap.values()) {
				for (TonerOrder order: orders) {
					// Every collected order gets the run's id and date and is persisted one by
					// one.
					order.orderRunId = orderRun.orderRunId;
					order.orderRunDate = orderRun.orderRunDate;
					order.updateTimestamp();
					AgentManager.getInstance().getStoreHandler(agentId).persistTonerOrder(order, false);
					ordersDone = true;
				}
			}
			
			// If every list stayed empty, no run entry is stored although result is already true.
			if (ordersDone) {
				orderRun.updateTimestamp();

				/* Generate OrderRun Entry */
				AgentManager.getInstance().getStoreHandler(agentId).persistOrderRun(orderRun);
				
				/* Add OrderRun to List */
				this.getOrderRuns().add(orderRun);
			}
		}
		return result;
	}

	/**
	 * Generate SuppliesOrder notifications for new OrderRuns. Each group per OrderRun.
	 * @throws Exception
	 */
	public synchronized boolean buildTonerOrderNotifications(boolean byGUI) throws Exception {
		// For each run not yet marked, collects printers that still have an unsent order for that
		// run and files them under every supply group with supply-order recipients, so a device in
		// two groups appears in both lists. Returns true if any run had such devices.
		boolean result = false;
		
		for (OrderRun run: this.getOrderRuns()) {
			
			if (run.orderNotificationsBuild) 
				continue;
			
			// The try counter grows on every pass over an unbuilt run, whether or not
			// notifications are sent; it only decides the exit below.
			run.orderNotificationsBuildTries++;
			
			Map<String, RecipientGroup> groupMap = new HashMap<String, RecipientGroup>();
			Map<String, DeviceList> deviceMap = new HashMap<String, DeviceList>();
		
			AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().getReadLock();
			try {
				for (NetworkDevice d: AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices()) {
					try {
						d.getReadLock();
						if (d.isPrinter()) {
							boolean openTonerOrders = false;

							for (Toner toner: d.printDevice.toners) {
								// The flag turns true as soon as any toner reports an unsent order
								// for this run and then stays true.
								openTonerOrders |= !toner.checkOrderSend(run.orderRunId);
							}
							
							if (openTonerOrders) {
								// Each supply group with supply-order recipients gets an entry
								// keyed by group id and collects all qualifying devices.
								for (RecipientGroup g: d.getSupplyGroups()) {
									if (g.getRecipientsSuppliesOrders().size() > 0) {
										if (!groupMap.containsKey(g.groupId)) {
											groupMap.put(g.groupId, g);
											deviceMap.put(g.groupId, new DeviceList());
										}
										deviceMap.get(g.groupId).add(d);
									}
								}
							}
						}
					} catch (Exception e) {
						AgentErrorHandler.handleException(e, d);
						if (byGUI) {
							throw e;
						}
					} finally {
						d.releaseReadLock();
					}
				}
			} finally {
				AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().releaseReadLock();
			}
			
			if (deviceMap.size() > 0) {
				List<SuppliesOrder> notifications = new ArrayList<SuppliesOrder>();
				result = true;
				
				LogManager.logger.getLog().info(new StringBuilder("Building Supply Order Notifications for OrderRun: ").append(run.orderRunId).toString());

				/* Build body - each group individually */
				try {
					// One notification per group, each covering all of that group's devices for
					// this run.
					for (RecipientGroup group: groupMap.values()) {
						SuppliesOrder notification = new SuppliesOrder(agentId);
						notification.run = run;
						notification.build(group, deviceMap.get(group.groupId));
						notifications.add(notification);
					}
				} catch (Exception e) {
					AgentErrorHandler.handleException(e);
					if (byGUI) {
						throw e;
					}
				}
				
				try {
					/* Only fill queue and execute update on notification account if all notifications were successfully generated */
					if (notifications.size() == groupMap.size()) {
						
						for (SuppliesOrder notification: notifications) {
							queueManager.saveNotification(notification);
							queueManager.queueAdd(notification);
						}
						
						/* Update SuppliesOrder record - each group individually */
						for (RecipientGroup group: groupMap.values()) {
							// A fresh SuppliesOrder is used only to mark each group's devices as
							// sent for this run id.
							new SuppliesOrder(agentId).setSend(deviceMap.get(group.groupId), run.orderRunId);
						}
						
						// The run is marked built and persisted only after all its notifications
						// are queued and marked.
						run.orderNotificationsBuild = true;
						run.updateTimestamp();
						AgentManager.getInstance().getStoreHandler(agentId).persistOrderRun(run);
					}
				} catch (Exception e) {
					AgentErrorHandler.handleException(e);
					if (byGUI) {
						throw e;
					}
				}
			} else if (run.orderNotificationsBuildTries >= 3) {
				/* Exit criteria: maximum notification build attempts reached. */
				run.orderNotificationsBuild = true;
				run.updateTimestamp();
				AgentManager.getInstance().getStoreHandler(agentId).persistOrderRun(run);
			}
		}
		
		return result;
	}

	/**
	 * Generate tonerOrdered notifications for new OrderRuns. One notification per group and device per OrderRun.
	 * @throws Exception
	 */
	public synchronized boolean buildTonerOrderedNotification(boolean byGUI) throws Exception {
		// Like buildTonerOrderNotifications, but only for printers with supplies-order
		// notification on; their manager groups are collected and one notification is built per
		// group and device.
		boolean result = false;
		
		for (OrderRun run: this.getOrderRuns()) {
			if (run.orderedNotificationsBuild) 
				continue;
			
			Map<String, RecipientGroup> groupMap = new HashMap<String, RecipientGroup>();
			Map<String, DeviceList> deviceMap = new HashMap<String, DeviceList>();
		
			AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().getReadLock();
			try {
				for (NetworkDevice d: AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices()) {
					try {
						d.getReadLock();
						if (d.isPrinter() && d.isDoSuppliesOrderNotification()) {
							boolean openTonerOrderNotifications = false;
	
							/* Check for each toner if all notifications are already sent */
							for (Toner toner: d.printDevice.toners) {
								// The flag turns true if any toner has an order of this run whose
								// notification is still open.
								openTonerOrderNotifications |= !toner.checkOrderNotified(run.orderRunId);
							}
							
							if (openTonerOrderNotifications) {
								// Manager groups, not supply groups, receive these notifications.
								for (RecipientGroup g: d.getManagerGroups()) {
									if (g.getRecipientsSuppliesOrderNotifications().size() > 0) {
										if (!groupMap.containsKey(g.groupId)) {
											groupMap.put(g.groupId, g);
											deviceMap.put(g.groupId, new DeviceList());
										}
										deviceMap.get(g.groupId).add(d);
									}
								}
							}
						}
					} catch (Exception e) {
						AgentErrorHandler.handleException(e, d);
						if (byGUI) {
							throw e;
						}
					} finally {
						d.releaseReadLock();
					}
				}
			} finally {
				AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().releaseReadLock();
			}
			
			if (deviceMap.size() > 0) {
				List<SuppliesOrderedNotification> notifications = new ArrayList<SuppliesOrderedNotification>();
				result = true;
				
				LogManager.logger.getLog().info(new StringBuilder("Running Supply Ordered Notifications for OrderRun: ").append(run.orderRunId).toString());

				/* Build body - each group for each device individually */
				try {
					for (RecipientGroup group: groupMap.values()) {
						// The list is reused per group, so the size check below compares only this
						// group's notifications with its own device count.
						notifications.clear();
						try {
							for (NetworkDevice device: deviceMap.get(group.groupId)) {
								SuppliesOrderedNotification notification = new SuppliesOrderedNotification(agentId);
								notification.run = run;
								List<NetworkDevice> tmpList = new ArrayList<NetworkDevice>();
								tmpList.add(device);
								notification.build(group, tmpList);
								notifications.add(notification);
							}
						} catch (Exception e) {
							AgentErrorHandler.handleException(e);
							if (byGUI) {
								throw e;
							}
						}
						
						/* Only fill queue and execute update on notification account if all notifications were successfully generated */
						if (notifications.size() == deviceMap.get(group.groupId).size()) {
							for (SuppliesOrderedNotification notification: notifications) {
								queueManager.saveNotification(notification);
								queueManager.queueAdd(notification);
							}
							/* Update SuppliesOrderedNotification record - each group individually */
							new SuppliesOrderedNotification(agentId).setSend(deviceMap.get(group.groupId), run.orderRunId);
						}
					}
					
					// The run is marked after all groups are visited, so a group skipped above is
					// not revisited for this run.
					run.orderedNotificationsBuild = true;
					run.updateTimestamp();
					AgentManager.getInstance().getStoreHandler(agentId).persistOrderRun(run);
				} catch (Exception e) {
					AgentErrorHandler.handleException(e);
					if (byGUI) {
						throw e;
					}
				}
			} else if (run.orderNotificationsBuild) {
				/* Exit criteria: order notifications are done. */
				run.orderedNotificationsBuild = true;
				run.updateTimestamp();
				AgentManager.getInstance().getStoreHandler(agentId).persistOrderRun(run);
			}
		}

		return result;
	}

	/**
	 * Clear all finished orderRuns. 
	 * @param byGUI
	 * @throws Exception
	 */
	public synchronized boolean clearFinishedOrderRuns(boolean byGUI) throws Exception {
		// For runs whose two notification flags are both set, every device's toners mark that
		// run's orders handled and drop handled orders from their lists; clearFinished then
		// removes finished runs from the list. The result flag is not set anywhere, so the method
		// returns false.
		boolean result = false;
		
		for (OrderRun run: this.getOrderRuns()) {
			if (run.orderedNotificationsBuild && run.orderNotificationsBuild) {
				/* Mark tonerOrders of all devices to handled for the given OrderRun.
				 * Remove entries completely to keep tonerOrder list clear. 
				 */
				AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().getReadLock();
				try {
					for (NetworkDevice d: AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices()) {
						try {
							d.getReadLock();
							for (Toner toner: d.printDevice.toners) {
								// Marking first and then clearing handled orders keeps each
								// toner's order list limited to orders still in progress.
								toner.setOrderHandled(run.orderRunId);
								toner.tonerOrders.clearHandled(true);
							}
						} catch (Exception e) {
							AgentErrorHandler.handleException(e, d);
							if (byGUI) {
								throw e;
							}
						} finally {
							d.releaseReadLock();
						}
					}
				} finally {
					AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().releaseReadLock();
				}
			}
		}
		/* Clear orderRunList from finished runs. */
		this.getOrderRuns().clearFinished();

		return result;
	}
	
	/* --Manage SuppliesChanges-- */
	
	/**
	 * Generate change requests for toners with pending changes. Mark all devices as sent at the end. 
	 */
	public void buildTonerChangeRequest() {
		// Collects printers with change requests enabled and at least one toner whose change
		// request is unsent, keyed by device; each manager group with change-request recipients
		// gets its own request per device. Errors are logged here and not rethrown.
		try {
			Map<String, RecipientGroupList> groupMap = new HashMap<String, RecipientGroupList>();
			Map<String, NetworkDevice> deviceMap = new HashMap<String, NetworkDevice>();
			
			AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().getReadLock();
			try {
				for (NetworkDevice d: AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices()) {
					try {
						d.getReadLock();
						if (d.isPrinter() && d.isDoSuppliesChangeRequests()) {
							boolean openTonerChangeRequests = false;
							for (Toner toner: d.printDevice.toners) {
								// The flag turns true if any toner's change request is still
								// unsent.
								openTonerChangeRequests |= !toner.checkChangeRequestSend();
							}
							
							if (openTonerChangeRequests) {
								for (RecipientGroup g: d.getManagerGroups()) {
									if (g.getRecipientsSuppliesChangeRequests().size() > 0) {
										// Keyed by device, so several groups of one device share
										// one entry and one device list.
										if (!deviceMap.containsKey(d.deviceId)) {
											deviceMap.put(d.deviceId, d);
											groupMap.put(d.deviceId, new RecipientGroupList());
										}
										groupMap.get(d.deviceId).add(g);
									}
								}
							}
						}
					} catch (Exception e) {
						AgentErrorHandler.handleException(e);
					} finally {
						d.releaseReadLock();
					}
				}
			} finally {
				AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().releaseReadLock();
			}
			
			if (deviceMap.size() > 0) {
				LogManager.logger.getLog().info("Running Supply Change Requests");

				/* Build body - each group individually */
				for (NetworkDevice device: deviceMap.values()) {
					List<NetworkDevice> tmpList = new ArrayList<NetworkDevice>();
					tmpList.add(device);
					for (RecipientGroup group: groupMap.get(device.deviceId)) {
						SuppliesChangeRequest notification = new SuppliesChangeRequest(agentId);
						notification.build(group, tmpList);
						queueManager.saveNotification(notification);
						queueManager.queueAdd(notification);
					}
				}
	
				/* Mark change requests as sent for all devices */
				List<NetworkDevice> tmpList = new ArrayList<NetworkDevice>();
				for (NetworkDevice device: deviceMap.values()) {
					tmpList.add(device);
				}
				// Marking happens once for all collected devices after every request is queued; if
				// a build fails earlier, the outer catch is reached and none are marked, while
				// requests already queued stay queued.
				new SuppliesChangeRequest(agentId).setSend(tmpList, null);
			}
		} catch (Exception e) {
			AgentErrorHandler.handleException(e);
		}
	}
	
	/**
	 * Generate notifications for users about pending toner changes. Group all devices for each recipient group.
	 * @throws Exception
	 */
	public void buildTonerChangeNotification() throws Exception {
		// Groups printers with change notification on and at least one unsent change by supply
		// group, so one notification lists all of a group's devices. Per-device errors are only
		// logged; errors while building or marking reach the caller.
		Map<String, RecipientGroup> groupMap = new HashMap<String, RecipientGroup>();
		Map<String, DeviceList> deviceMap = new HashMap<String, DeviceList>();

		AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().getReadLock();
		try {
			for (NetworkDevice d: AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices()) {
				try {
					d.getReadLock();
					if (d.isPrinter() && d.isDoSuppliesChangeNotification()) {
						boolean openTonerChanges = false;

						for (Toner toner: d.printDevice.toners) {
							// The flag turns true if any toner has a change not yet reported.
							openTonerChanges |= !toner.checkChangeSend();
						}
						
						if (openTonerChanges) {
							for (RecipientGroup g: d.getSupplyGroups()) {
								if (g.getRecipientsSuppliesChanges().size() > 0) {
									if (!groupMap.containsKey(g.groupId)) {
										groupMap.put(g.groupId, g);
										deviceMap.put(g.groupId, new DeviceList());
									}
									deviceMap.get(g.groupId).add(d);
								}
							}
						}
					}
				} catch (Exception e) {
					AgentErrorHandler.handleException(e);
				} finally {
					d.releaseReadLock();
				}
			}
		} finally {
			AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().releaseReadLock();
		}
	
		if (deviceMap.size() > 0) {
			LogManager.logger.getLog().info("Running Change Notifications");
			
			/* Build body - each group individually */
			for (RecipientGroup group: groupMap.values()) {
				SuppliesChangeNotification notification = new SuppliesChangeNotification(agentId);
				notification.build(group, deviceMap.get(group.groupId));
				queueManager.saveNotification(notification);
				queueManager.queueAdd(notification);
			}
	
			/* Mark changes as sent - each group individually */
			for (RecipientGroup group: groupMap.values()) {
				// Marking runs per group after all notifications are queued; a device in two
				// groups is marked once for each.
				new SuppliesChangeNotification(agentId).setSend(deviceMap.get(group.groupId), null);
			}
		}
	}

/* --Manage statistics-- */

	/**
	 * Generate notifications about supply levels of monitored devices. Group all devices for each recipient group.
	 * @param byGUI
	 * @throws Exception
	 */
	public void buildSuppliesLevelNotifications(boolean byGUI) throws Exception {
		// No sent state is checked or set, so every call reports again for every eligible printer.
		// With byGUI, a device error is rethrown and an empty result throws a localized message
		// instead of returning quietly.
		Map<String, RecipientGroup> groupMap = new HashMap<String, RecipientGroup>();
		Map<String, DeviceList> deviceMap = new HashMap<String, DeviceList>();

		AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().getReadLock();
		try {
			for (NetworkDevice d: AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices()) {
				try {
					d.getReadLock();
					if (d.isPrinter() && d.isDoSuppliesNotification()) {
						// Groups come from getSuppliesNotificationRecipientGroups and must have
						// supplies-notification recipients.
						for (RecipientGroup g: d.getSuppliesNotificationRecipientGroups()) {
							if (g.getRecipientsSuppliesNotifications().size() > 0) {
								if (!groupMap.containsKey(g.groupId)) {
									groupMap.put(g.groupId, g);
									deviceMap.put(g.groupId, new DeviceList());
								}
								deviceMap.get(g.groupId).add(d);
							}
						}
					}
				} catch (Exception e) {
					AgentErrorHandler.handleException(e);
					if (byGUI) {
						throw e;
					}
				} finally {
					d.releaseReadLock();
				}
			}
		} finally {
			AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().releaseReadLock();
		}
	
		if (deviceMap.size() > 0) {
			LogManager.logger.getLog().info("Running Supplies Notifications");
			
			/* Build body - each group individually */
			for (RecipientGroup group: groupMap.values()) {
				SuppliesLevelNotification notification = new SuppliesLevelNotification(agentId);
				notification.build(group, deviceMap.get(group.groupId));
				queueManager.saveNotification(notification);
				queueManager.queueAdd(notification);
			}
		} else if (byGUI) {
			throw new Exception(ThreadLocalizer.getRestLocalizer().noSuppliesNotification);
		}
	}

	/**
	 * Generate counter clearing notifications for devices. All devices for each recipient group.
	 */
	public void buildCounterClearingNotifications() {
		// Handles every counter-period clearing not yet marked sent, repeating the device scan for
		// each such clearing. Errors are logged and not rethrown.
		try {
			/* Get all clearings of type counterPeriod */
			ClearingList clearingList = this.clearings.getByType(ClearingTypes.counterPeriod.getValue());
			
			for (CounterClearing clearing: clearingList) {
				if (clearing.clearingSend)
					continue;
				
				Map<String, RecipientGroup> groupMap = new HashMap<String, RecipientGroup>();
				Map<String, DeviceList> deviceMap = new HashMap<String, DeviceList>();
				
				for (NetworkDevice d: AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices()) {
					try {
						d.getReadLock();
						// Printers qualify only with counter clearing enabled and a recipient
						// group with clearing recipients.
						if (d.isPrinter() && d.isDoCounterClearing()) {
							for (RecipientGroup g: d.getCounterClearingRecipientGroups()) {
								if (g.getRecipientsCounterClearings().size() > 0) {
									if (!groupMap.containsKey(g.groupId)) {
										groupMap.put(g.groupId, g);
										deviceMap.put(g.groupId, new DeviceList());
									}
									deviceMap.get(g.groupId).add(d);
								}
							}
						}
					} catch (Exception e) {
						AgentErrorHandler.handleException(e);
					} finally {
						d.releaseReadLock();
					}
				}
				
				/* Create notifications for recipientgroup */
				if (deviceMap.size() > 0) {
					LogManager.logger.getLog().info(new StringBuilder("Running Counter Clearing Notification for clearingId: ").append(clearing.clearingId).toString());
				
					/* Build body - each group individually */
					for (RecipientGroup group: groupMap.values()) {
						CounterClearingNotification notification = new CounterClearingNotification(agentId);
						// Each notification carries the clearing so its body describes that
						// period.
						notification.clearing = clearing;
						notification.build(group, deviceMap.get(group.groupId));

						queueManager.saveNotification(notification);
						queueManager.queueAdd(notification);
					}
				}
				
				/* Generate empty notification to mark clearing as done */
				CounterClearingNotification notification = new CounterClearingNotification(agentId);
				notification.clearing = clearing;
				if (deviceMap.size() > 0) {
					notification.setSend(null, "1");
				} else {
					notification.setSend(null, "0");
				}
			}
		} catch (Exception e) {
			AgentErrorHandler.handleException(e);
		}
	}

	/**
	 * Generate counter notifications for devices with recipients defined for counterNotifications. Group by RecipientGroup, containing all Devices.
	 * @throws Exception
	 */
	public void buildCounterNotifications() throws Exception {
		// Sends current counters to every group with counter-notification recipients, one
		// notification per group listing all its printers. No sent state is tracked, so repeated
		// calls send again; building errors reach the caller.
		Map<String, RecipientGroup> groupMap = new HashMap<String, RecipientGroup>();
		Map<String, DeviceList> deviceMap = new HashMap<String, DeviceList>();

		AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().getReadLock();
		try {
			for (NetworkDevice d: AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices()) {
				try {
					d.getReadLock();
					if (d.isPrinter() && d.isDoCounterNotification()) {
						for (RecipientGroup g: d.getCounterNotificationRecipientGroups()) {
							if (g.getRecipientsCounterNotifications().size() > 0) {
								if (!groupMap.containsKey(g.groupId)) {
									groupMap.put(g.groupId, g);
									deviceMap.put(g.groupId, new DeviceList());
								}
								deviceMap.get(g.groupId).add(d);
							}
						}
					}
				} catch (Exception e) {
					AgentErrorHandler.handleException(e);
				} finally {
					d.releaseReadLock();
				}
			}
		} finally {
			AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().releaseReadLock();
		}
	
		if (deviceMap.size() > 0) {
			LogManager.logger.getLog().info("Running Counter Notifications");
			
			/* Build body - each group individually */
			for (RecipientGroup group: groupMap.values()) {
				CounterNotification notification = new CounterNotification(agentId);
				notification.build(group, deviceMap.get(group.groupId));
				queueManager.saveNotification(notification);
				queueManager.queueAdd(notification);
			}
		}
	}

	/**
	 * Generate contingent notifications for devices with a contract defined. Group by RecipientGroup, containing all devices.
	 */
	public void buildContingentNotifications() {
		// Only printers with contingent notification on and a contract are included. No sent state
		// is set, and errors of any step are logged and not rethrown.
		try {
			Map<String, RecipientGroup> groupMap = new HashMap<String, RecipientGroup>();
			Map<String, DeviceList> deviceMap = new HashMap<String, DeviceList>();

			AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().getReadLock();
			try {
				for (NetworkDevice d: AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices()) {
					try {
						d.getReadLock();
						if (d.isPrinter() && d.isDoContingentNotification() && d.getContract() != null) {
							for (RecipientGroup g: d.getContingentNotificationRecipientGroups()) {
								if (g.getRecipientsContingentNotifications().size() > 0) {
									if (!groupMap.containsKey(g.groupId)) {
										groupMap.put(g.groupId, g);
										deviceMap.put(g.groupId, new DeviceList());
									}
									deviceMap.get(g.groupId).add(d);
								}
							}
						}
					} catch (Exception e) {
						AgentErrorHandler.handleException(e);
					} finally {
						d.releaseReadLock();
					}
				}
			} finally {
				AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().releaseReadLock();
			}
			
			if (deviceMap.size() > 0) {
				LogManager.logger.getLog().info("Running Contingent Notifications");
	
				/* Build body - each group individually */
				for (RecipientGroup group: groupMap.values()) {
					ContingentNotification notification = new ContingentNotification(agentId);
					notification.build(group, deviceMap.get(group.groupId));
					queueManager.saveNotification(notification);
					queueManager.queueAdd(notification);
				}
			}
		} catch (Exception e) {
			AgentErrorHandler.handleException(e);
		}
	}

	/**
	 * Generate contingent clearing notifications for all devices. Group all devices for each recipient group.
	 */
	public void buildContingentClearingNotifications() {
		// Same flow as buildCounterClearingNotifications for contingent-period clearings; a
		// printer also needs a contract and contingent clearing notification enabled.
		try {
			/* Get all clearings of type contingentPeriod */
			ClearingList clearingList = this.clearings.getByType(ClearingTypes.contingentPeriod.getValue());
			
			for (CounterClearing clearing: clearingList) {
				if (clearing.clearingSend)
					continue;

				Map<String, RecipientGroup> groupMap = new HashMap<String, RecipientGroup>();
				Map<String, DeviceList> deviceMap = new HashMap<String, DeviceList>();
				
				for (NetworkDevice d: AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices()) {
					try {
						d.getReadLock();
						if (d.isPrinter() && d.isDoContingentClearingNotification() && d.getContract() != null) {
							for (RecipientGroup g: d.getContingentClearingNotificationRecipientGroups()) {
								if (g.getRecipientsContingentClearingNotifications().size() > 0) {
									if (!groupMap.containsKey(g.groupId)) {
										groupMap.put(g.groupId, g);
										deviceMap.put(g.groupId, new DeviceList());
									}
									deviceMap.get(g.groupId).add(d);
								}
							}
						}
					} catch (Exception e) {
						AgentErrorHandler.handleException(e);
					} finally {
						d.releaseReadLock();
					}
				}
				
				/* Create notifications for recipientgroup */
				if (deviceMap.size() > 0) {
					LogManager.logger.getLog().info("Running Contingent Clearing Notifications");
				
					/* Build body - each group individually */
					for (RecipientGroup group: groupMap.values()) {
						ContingentClearingNotification notification = new ContingentClearingNotification(agentId);
						notification.clearing = clearing;
						notification.build(group, deviceMap.get(group.groupId));
						queueManager.saveNotification(notification);
						queueManager.queueAdd(notification);
					}
				}
				
				/* Generate empty notification to mark clearing as done */
				ContingentClearingNotification notification = new ContingentClearingNotification(agentId);
				notification.clearing = clearing;
				if (deviceMap.size() > 0) {
					notification.setSend(null, "1");
				} else {
					notification.setSend(null, "0");
				}
			}
		} catch (Exception e) {
			AgentErrorHandler.handleException(e);
		}
	}

	/**
	 * Check all devices for low contingents, if no warning has been generated earlier, generate one warning per recipient group. 
	 * Group by RecipientGroup, containing all devices with low contingents.
	 */
	public void buildContingentWarnings() {
		// Collects printers whose contract is low and not yet notified under every group with
		// contingent-warning recipients, sends one warning per group and then marks each group's
		// devices. Errors are logged and not rethrown.
		try {
			Map<String, RecipientGroup> groupMap = new HashMap<String, RecipientGroup>();
			Map<String, DeviceList> deviceMap = new HashMap<String, DeviceList>();
			
			AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().getReadLock();
			try {
				for (NetworkDevice d: AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices()) {
					try {
						d.getReadLock();
						if (d.isPrinter() && d.isDoContingentWarning()) {
							boolean openContingentWarning = false;
							Contract contract = d.getContract();
							if (contract != null) {
								// true only for contingentLow and not contingentLowNotified; a
								// device without a contract stays false.
								openContingentWarning |= (contract.contingentLow && !contract.contingentLowNotified);
							}
							
							if (openContingentWarning) {
								for (RecipientGroup g: d.getContingentWarningRecipientGroups()) {
									if (g.getRecipientsContingentWarnings().size() > 0) {
										if (!groupMap.containsKey(g.groupId)) {
											groupMap.put(g.groupId, g);
											deviceMap.put(g.groupId, new DeviceList());
										}
										deviceMap.get(g.groupId).add(d);
									}
								}
							}
						}
					} catch (Exception e) {
						AgentErrorHandler.handleException(e);
					} finally {
						d.releaseReadLock();
					}
				}
			} finally {
				AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().releaseReadLock();
			}
			
			if (deviceMap.size() > 0) {
				LogManager.logger.getLog().info("Running Contingent Warnings");
				
				/* Build body - each group individually */
				for (RecipientGroup group: groupMap.values()) {
					ContingentWarning notification = new ContingentWarning(agentId);
					notification.build(group, deviceMap.get(group.groupId));
					queueManager.saveNotification(notification);
					queueManager.queueAdd(notification);
				}
				
				/* Update devices with warnings -> call handler function */
				for (RecipientGroup group: groupMap.values()) {
					// A fresh ContingentWarning marks each group's devices after all warnings are
					// queued; a device in two groups is marked for each.
					new ContingentWarning(agentId).setSend(deviceMap.get(group.groupId), null);
				}
			}
		} catch (Exception e) {
			AgentErrorHandler.handleException(e);
		}
	}
	
	/**
	 * Generate alert ticket for newly detected alert.
	 * @throws Exception
	 */
	public void buildAlertTicket(NetworkDevice device, DeviceAlert alert) throws Exception {
		/* Create ticket from the alert */
		AlertTicket ticket = new AlertTicket(alert);
		// The sender is the configured SMTP sender address, and the ticket id is drawn from the
		// store's id manager before the body is built so alert and notification can carry it.
		ticket.ticketSender = AgentManager.getInstance().getConfigHandler(agentId).getSmtpConfig().getSenderAddress();
		ticket.updateTimestamp();
		ticket.ticketDate = new Timestamp(new java.util.Date().getTime());
		ticket.updateTicketId(AgentManager.getInstance().getStoreHandler(agentId).getStore().getIdManager().getTicketId());

		/* Build ticket body */
		AlertNotification notification = new AlertNotification(agentId);
		/* Get a recipientgroup for the device, fall back to the default service groups. */
		RecipientGroupList serviceGroups = device.getServiceGroups();
		if (serviceGroups == null) {
			// A null service group list falls back to the contact handler's groups for id "-1"; an
			// empty list is not replaced and leads to the exception below.
			serviceGroups = AgentManager.getInstance().getContactHandler(agentId).getServiceGroups(String.valueOf(-1), false);
		}
		
		if (serviceGroups.size() > 0) {
			// Only the first group is used to build the ticket body; this notification is not
			// stored or queued, only its body file is referenced.
			RecipientGroup serviceGroup = serviceGroups.get(0);
			DeviceList tmpList = new DeviceList();
			tmpList.add(device);
		
			/* Link the ticket to the alert */
			alert.ticketId = ticket.ticketId;
			notification.ticketId = ticket.ticketId;
			notification.build(serviceGroup, tmpList);
		} else {
			/* No RecipientGroups available, throw Error so that the Ticket does not get stored. */
			throw new Exception(new StringBuilder("No ServiceGroup available for Device: ").append(device.ipAddress).append(". Unable to generate Ticket.").toString());
		}
		
		/* Note TicketBody into Ticket */
		ticket.ticketFile = FileUtils.getFileName(notification.bodyFile);
		// The ticket refers to the body file produced by build, through FileUtils.getFileName.
		ticket.updateTimestamp();
		alert.updateTimestamp();
		
		/* persist */
		AgentManager.getInstance().getStoreHandler(agentId).persistAlert(device, alert);
		// The alert is persisted before the ticket; when the exception above is thrown, neither is
		// persisted.
		AgentManager.getInstance().getStoreHandler(agentId).persistTicket(ticket, true);
		
		// When the sync config asks for it, the ticket is sent together with the device's alerts.
		if (AgentManager.getInstance().getConfigHandler(agentId).getSyncConfig().isSyncOnTicket()) {
			AgentSyncHandler.sendTicket(agentId, ticket, device.printDevice.alerts);
		}
	}
	
	/**
	 * Generate ticket notifications for open alert tickets. One notification per device and RecipientGroup.
	 */
	public void buildAlertNotifications() {
		// Walks each printer's uncleared alerts: one without a ticket first gets it through
		// buildAlertTicket, then one not yet sent chooses recipients by its handling entry.
		// Recipients are collected per device, so each device gets one notification per chosen
		// group. Errors are logged and not rethrown.
		try {
			Map<String, RecipientGroupList> groupMap = new HashMap<String, RecipientGroupList>();
			Map<String, NetworkDevice> deviceMap = new HashMap<String, NetworkDevice>();
			
			AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().getReadLock();
			try {
				for (NetworkDevice d: AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices()) {
					try {
						d.getReadLock();
						if (d.isPrinter() && d.isDoTicketNotification()) {
							for (DeviceAlert alert: d.printDevice.alerts) {
								if (!alert.alertCleared && !alert.checkTicketCreated()) {
									/* Create Ticket */
									d.releaseReadLock();
									try {
										buildAlertTicket(d, alert);
									} finally {
										d.getReadLock();
									}
								}
								if (!alert.alertCleared && !alert.checkAlertSend()) {
									/* Select recipient groups by the ticketRecipient setting of the alert handling */
									AlertHandlingEntry entry = alert.getHandlingEntry();
									// ticketRecipient 0 and 1 both select service groups, 2
									// manager groups, 3 supply groups and 4 service plus manager
									// groups; any other value adds no group.
									switch(entry.ticketRecipient) {
										case 0: /* service groups */
										case 1:
											for (RecipientGroup g: d.getServiceGroups()) {
												if (g.getRecipientsTicket().size() > 0) {
													if (!deviceMap.containsKey(d.deviceId)) {
														deviceMap.put(d.deviceId, d);
														groupMap.put(d.deviceId, new RecipientGroupList());
													}
													groupMap.get(d.deviceId).add(g);
												}
											}
											break;
										case 2:	/* manager groups */
											for (RecipientGroup g: d.getManagerGroups()) {
												if (g.getRecipientsTicket().size() > 0) {
													if (!deviceMap.containsKey(d.deviceId)) {
														deviceMap.put(d.deviceId, d);
														groupMap.put(d.deviceId, new RecipientGroupList());
													}
													groupMap.get(d.deviceId).add(g);
												}
											}
											break;
										case 3:	/* supply groups */
											for (RecipientGroup g: d.getSupplyGroups()) {
												if (g.getRecipientsTicket().size() > 0) {
													if (!deviceMap.containsKey(d.deviceId)) {
														deviceMap.put(d.deviceId, d);
														groupMap.put(d.deviceId, new RecipientGroupList());
													}
													groupMap.get(d.deviceId).add(g);
												}
											}
											break;
										case 4: /* service and manager groups */
											for (RecipientGroup g: d.getServiceGroups()) {
												if (g.getRecipientsTicket().size() > 0) {
													if (!deviceMap.containsKey(d.deviceId)) {
														deviceMap.put(d.deviceId, d);
														groupMap.put(d.deviceId, new RecipientGroupList());
													}
													groupMap.get(d.deviceId).add(g);
												}
											}
											for (RecipientGroup g: d.getManagerGroups()) {
												if (g.getRecipientsTicket().size() > 0) {
													if (!deviceMap.containsKey(d.deviceId)) {
														deviceMap.put(d.deviceId, d);
														groupMap.put(d.deviceId, new RecipientGroupList());
													}
													groupMap.get(d.deviceId).add(g);
												}
											}
											break;
										default:
											break;
									}
								}
							}
						}
					} catch (Exception e) {
						AgentErrorHandler.handleException(e);
					} finally {
						d.releaseReadLock();
					}
				}
			} finally {
				AgentManager.getInstance().getDeviceHandler(agentId).getManagedDevices().releaseReadLock();
			}
			
			if (deviceMap.size() > 0) {
				LogManager.logger.getLog().info("Running Alert Notifications");
				
				/* Build body - each group individually */
				for (NetworkDevice device: deviceMap.values()) {
					
					List<NetworkDevice> tmpList = new ArrayList<NetworkDevice>();
					tmpList.add(device);
					
					for (RecipientGroup group: groupMap.get(device.deviceId)) {
						AlertNotification notification = new AlertNotification(agentId);
						notification.build(group, tmpList);
						queueManager.saveNotification(notification);
						queueManager.queueAdd(notification);
					}
				}
				
				/* Mark alerts as sent for all devices */
				List<NetworkDevice> tmpList = new ArrayList<NetworkDevice>();
				for (NetworkDevice device: deviceMap.values()) {
					tmpList.add(device);
				}
				
				// Marking runs once for all collected devices after every notification is queued;
				// a failed build jumps to the catch and skips it.
				new AlertNotification(agentId).setSend(tmpList, null);
			}
		} catch (Exception e) {
			AgentErrorHandler.handleException(e);
		}
	}
	
	/**
	 * Builds and queues one Ticket notification per service group with ticket recipients. The
	 * ticket is persisted first, then again with its body once the first such group is built. If
	 * no group has recipients, the call fails with a localized message unless sync is on, in which
	 * case a body is built from the first service group and saved without queuing. Failures are
	 * logged and rethrown as LoggedException.
	 */
	public void sendManualTicket(ManualTicket ticket) throws Exception {
		try {
			// The device is found by the ticket's device id, and its console display text is
			// copied into the ticket below.
			NetworkDevice device = AgentManager.getInstance().getDeviceHandler(agentId).getDeviceById(ticket.deviceId);
			boolean hasRecipients = false;

			/* Set sender */
			ticket.ticketSender = ticket.ticketEmail;
			/* Set DisplayText from Device */
			ticket.ticketDisplayText = device.printDevice.console.displayText();

			ticket.updateTimestamp();
			ticket.ticketDate = new Timestamp(new java.util.Date().getTime());
			
			RecipientGroup firstGroup = null;
			
			/* Persist ticket before building notifications */
			AgentManager.getInstance().getStoreHandler(agentId).persistTicket(ticket, false);
			
			for (RecipientGroup g: device.getServiceGroups()) {
				// The first service group is remembered whatever its recipients, for the sync
				// fallback below.
				if (firstGroup == null){
					firstGroup = g;
				}
				try {
					if (g.getRecipientsTicket().size() > 0) {
						
						Ticket notification = new Ticket(agentId);
						notification.buildManualTicket(g, ticket);
						queueManager.saveNotification(notification);
						queueManager.queueAdd(notification);
						
						/* If first appropiate group has been found, write Body to Ticket */
						if (!hasRecipients) {
							ticket.ticketFile = FileUtils.getFileName(notification.bodyFile);
							ticket.updateTimestamp();
							AgentManager.getInstance().getStoreHandler(agentId).persistTicket(ticket, true);
						}
						
						hasRecipients = true;
					}
				} catch (Exception e) {
					AgentErrorHandler.handleException(e, device);
					// A failure in one group stops the loop; the outer catch logs it again and
					// wraps it once more.
					throw new LoggedException(e);
				}
			}
			
			if (!hasRecipients) {
				if (!AgentManager.getInstance().getConfigHandler(agentId).getSyncConfig().isSyncEnabled()) {
					throw new Exception(ThreadLocalizer.getRestLocalizer().noRecipients);
				}
				else {
					/* Sync is enabled, so save Ticket as well even if no service group has recipients. */
					Ticket notification = new Ticket(agentId);
					notification.buildManualTicket(firstGroup, ticket);

					ticket.ticketFile = FileUtils.getFileName(notification.bodyFile);
					ticket.updateTimestamp();
					AgentManager.getInstance().getStoreHandler(agentId).persistTicket(ticket, true);
				}
			}

			// When the sync config asks for it, the ticket is sent with the device's alerts after
			// all queuing.
			if (AgentManager.getInstance().getConfigHandler(agentId).getSyncConfig().isSyncOnTicket()) {
				AgentSyncHandler.sendTicket(agentId, ticket, device.printDevice.alerts);
			}			
		} catch (Exception e) {
			AgentErrorHandler.handleException(e);
			throw new LoggedException(e);
		}
	}
	
	/**
	 * Enqueue new mibwalk notification, no RecipientGroups involved.
	 */
	public void sendMibWalk(String mibwalk, String eMail, String subject) throws Exception{
		// Queues a single notification addressed straight to the given email, with no recipient
		// group lookup; the mibwalk argument serves as the attachment path and its file name as
		// the attachment name. The group id is set to "0" literally.
		try {
			MibWalkNotification notification = new MibWalkNotification(agentId);
			notification.recipientGroupId = "0";
			notification.subject = subject;
			notification.recipients = eMail;
			notification.updateTimestamp();
			notification.attachment1 = mibwalk;
			notification.attachment1Name = FileUtils.getFileName(mibwalk);
			
			queueManager.saveNotification(notification);
			queueManager.queueAdd(notification);
		}catch(Exception e){
			AgentErrorHandler.handleException(e);
			throw new LoggedException(e);
		}
	}
	
/* --Getter-- */
	
	public synchronized ClearingList getClearings() {
		// Live list shared with the clearing runs and notification builders.
		return clearings;
	}
	
	/**
	 * Returns the counter set by the last calculateGlobalContingentCounters; because that method
	 * replaces the field, a caller may hold an older object.
	 */
	public synchronized PrintCounter getSystemContingentCounter() {
		return systemContingentCounter;
	}

	/**
	 * The map is cleared and refilled in place by each recalculation, so a held reference sees the
	 * change.
	 */
	public synchronized Map<String, PrintCounter> getGroupContingentCounters() {
		return groupContingentCounters;
	}	

	/**
	 * Reads the template path from the system config and delegates to the static overload.
	 */
	public FieldRenderer loadRendererTemplate(String template, String groupName, RenderType renderType) throws XMLStreamException, Exception {
		return loadRendererTemplate(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath(), template, groupName, renderType);
	}

	/**
	 * Returns null for any render type other than csv and excel.
	 */
	public static FieldRenderer loadRendererTemplate(String tplPath, String template, String groupName, RenderType renderType) throws XMLStreamException, Exception {
		FieldRenderer attachmentFile = null;
		
		if (renderType == RenderType.csv) {
			attachmentFile = loadCSVFileTemplate(tplPath, template, groupName);
		} else if (renderType == RenderType.excel) {
			attachmentFile = loadXLSFileTemplate(tplPath, template, groupName);
		}
		return attachmentFile;
	}
	
	public static CSVFile loadCSVFileTemplate(String tplPath, String template, String groupName) throws XMLStreamException, Exception {
		/* Prefer the group specific template */
		CSVFile tplFile = null;
		// Example: template "counter" and group "branch" load csvFiles/counter_branch.xml if it is
		// a file, otherwise csvFiles/counter.xml without checking that it exists.
		if ((new File(tplPath + "/csvFiles/" + template + "_" + groupName + ".xml")).isFile()) {
			tplFile = CSVFile.loadDefinition(tplPath + "/csvFiles/" + template + "_" + groupName + ".xml");
		} else {
			tplFile = CSVFile.loadDefinition(tplPath + "/csvFiles/" + template + ".xml");
		}
		
		if (tplFile != null) {
			// A loaded definition is normalized by validateRenderTpl, which may rewrite it on
			// disk.
			validateRenderTpl(tplFile);
		}
		
		return tplFile;
	}

	public static XLSFile loadXLSFileTemplate(String tplPath, String template, String groupName) throws XMLStreamException, IOException {
		/* Prefer the group specific template, then the xls definitions, then the csv definitions */
		XLSFile tplFile = null;
		// Four definition files are tried in order: xlsFiles group-specific, xlsFiles generic,
		// csvFiles group-specific, csvFiles generic; with none present null is returned and no
		// body is loaded. Example: template "counter" and group "branch" try
		// xlsFiles/counter_branch.xml first and csvFiles/counter.xml last.
		if ((new File(tplPath + "/xlsFiles/" + template + "_" + groupName + ".xml")).isFile()) {
			tplFile = XLSFile.loadDefinition(tplPath + "/xlsFiles/" + template + "_" + groupName + ".xml");
		} else if ((new File(tplPath + "/xlsFiles/" + template + ".xml")).isFile()) {
			tplFile = XLSFile.loadDefinition(tplPath + "/xlsFiles/" + template + ".xml");
		} else if ((new File(tplPath + "/csvFiles/" + template + "_" + groupName + ".xml")).isFile()) {
			tplFile = XLSFile.loadDefinition(tplPath + "/csvFiles/" + template + "_" + groupName + ".xml");
		} else if ((new File(tplPath + "/csvFiles/" + template + ".xml")).isFile()) {
			tplFile = XLSFile.loadDefinition(tplPath + "/csvFiles/" + template + ".xml");
		}
		
		if (tplFile != null) {
			validateRenderTpl(tplFile);
			// The spreadsheet body is looked up only under xlsFiles, group-specific first; a
			// definition found under csvFiles can still take a body from there, and without one it
			// is returned without a body.
			if ((new File(tplPath + "/xlsFiles/" + template + "_" + groupName + ".xlsx")).isFile()) {
				tplFile.loadTemplateBody(tplPath + "/xlsFiles/" + template + "_" + groupName + ".xlsx");
			} else if ((new File(tplPath + "/xlsFiles/" + template + ".xlsx")).isFile()) {
				tplFile.loadTemplateBody(tplPath + "/xlsFiles/" + template + ".xlsx");
			}
		}
		
		return tplFile;
	}
	
	public static void validateRenderTpl(FieldRenderer tpl) throws XMLStreamException, IOException {
		// A template whose version is missing or anything but "1.0" is upgraded: the version
		// becomes "1.0", fields whose source is deviceId, groupId, partId, tonerId or contactId in
		// any letter case are typed as String, and the definition is saved to its own path. A
		// template already at "1.0" is left as is, so the rewrite happens once per file.
		boolean fixit = false;
		String tplVersion = tpl.getTplVersion();
		if (StringUtils.isNullOrEmpty(tplVersion)) {
			fixit = true;
		} else if (!tplVersion.equals("1.0")) {
			fixit = true;
		}
		if (fixit) {
			tpl.setTplVersion("1.0");
			for (RenderField f: tpl.getFieldList()) {
				if (f.getSourceField().equalsIgnoreCase("deviceId")) {
					f.setType(FieldTypes.String);
				}
				if (f.getSourceField().equalsIgnoreCase("groupId")) {
					f.setType(FieldTypes.String);
				}
				if (f.getSourceField().equalsIgnoreCase("partId")) {
					f.setType(FieldTypes.String);
				}
				if (f.getSourceField().equalsIgnoreCase("tonerId")) {
					f.setType(FieldTypes.String);
				}
				if (f.getSourceField().equalsIgnoreCase("contactId")) {
					f.setType(FieldTypes.String);
				}
			}

			/* save file */
			tpl.saveDefinition(tpl.getTplPath());
		}
	}
}
