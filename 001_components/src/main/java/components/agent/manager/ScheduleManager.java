/*
 * Builds five scheduler objects that all receive the handler's scheduler log, and registers four
 * of them with a TaskWatchDog; the NotificationQueueHandler is not registered. On the first init
 * it seeds the last-run times of static RegularyNotification and RegularyJobs entries from the
 * newest stored notifications, the tasksRunned config and stored clearings. start, stop and
 * clearTasks pass through to the schedulers, each holding this object's monitor.
 */
package components.agent.manager;

import components.agent.device.CounterClearing;
import components.agent.device.enums.ClearingTypes;
import components.agent.handler.LogHandler;
import components.agent.notifications.AgentNotificationBase;
import components.agent.schedulers.DeviceTracking;
import components.agent.schedulers.InTimeNotification;
import components.agent.schedulers.NotificationQueueHandler;
import components.agent.schedulers.RegularyJobs;
import components.agent.schedulers.RegularyNotification;
import components.common.log.LogManager;
import components.common.notifications.NotificationTypes;
import components.common.scheduler.TaskWatchDog;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;

public class ScheduleManager {
	
    /**
     * singleton
     */
    private static ScheduleManager instance = null;
    
    /**
     * Watches the regular jobs, regular notification, device tracking and in-time schedulers; the
     * queue handler is not among them.
     */
    private TaskWatchDog watchDog = null;
    		
	/*
	 * ***********************************
	 * scheduleri
	 * **********************************
	 */	
	// zaznamenavani sledovanych device a vytvareni notifikaci pro alarmy
	private DeviceTracking deviceTracking = null;
	// notifikace pro okamzite generovane libovolne notifikace
	private InTimeNotification inTimeNotification = null;
	// notifikace vzdy v urcitou hodinu
	private RegularyNotification regularyNotification = null;
	// periodicke ulohy
	private RegularyJobs regularyJobs = null;
	// metoda pro cyklicke rozeslani notifikaci z fronty
	private NotificationQueueHandler notificationQueue = null;
	
    /**
     * private constructor
     */
    private ScheduleManager() {
    	// inicializuj logovani scheduleru
		if (Level.parse(ConfigManager.currentConfig.getSystemConfig().getLogLevelScheduler()) != Level.OFF) {
    		// The scheduler log is initialised only when the configured level is not OFF;
    		// Level.parse throws IllegalArgumentException for an unrecognised name, which aborts
    		// construction.
    		LogHandler.getHandler(LogManager.logger).initLogScheduler();
    	}
		
    	// Every scheduler is handed getLogScheduler() whether or not initLogScheduler ran above.
    	deviceTracking = new DeviceTracking(LogHandler.getHandler(LogManager.logger).getLogScheduler());
    	inTimeNotification = new InTimeNotification(LogHandler.getHandler(LogManager.logger).getLogScheduler());
    	regularyNotification = new RegularyNotification(LogHandler.getHandler(LogManager.logger).getLogScheduler());
    	regularyJobs = new RegularyJobs(LogHandler.getHandler(LogManager.logger).getLogScheduler());
    	notificationQueue = new NotificationQueueHandler(LogHandler.getHandler(LogManager.logger).getLogScheduler());
		
    	// Registration happens here, but the watchdog only starts in start().
    	watchDog = new TaskWatchDog();
    	watchDog.addScheduler(regularyJobs);
    	watchDog.addScheduler(regularyNotification);
    	watchDog.addScheduler(deviceTracking);
    	watchDog.addScheduler(inTimeNotification);
    }
    
    /**
     * singleton
     */
    public static void initInstance() throws Exception {
		// Only the first call creates and seeds; the instance is assigned before seeding, so if
		// seeding throws, later calls skip it.
		if (instance == null) {            
			instance = new ScheduleManager();  
			
			AgentNotificationBase n = null;

			// vytahni datumy behy z perzistence
			n = AgentManager.getInstance().getStoreHandler(ConfigManager.currentConfig.getAgentId()).getLastNotification(NotificationTypes.counter);
			// A null result means no stored notification of that type, and that entry's last run
			// is left unchanged.
			if (n != null)
				RegularyNotification.notifyCounter.setLastRun(n.createDate);
			
			n = AgentManager.getInstance().getStoreHandler(ConfigManager.currentConfig.getAgentId()).getLastNotification(NotificationTypes.suppliesLevel);
			if (n != null)
				RegularyNotification.notifySuppliesLevel.setLastRun(n.createDate);
			
			n = AgentManager.getInstance().getStoreHandler(ConfigManager.currentConfig.getAgentId()).getLastNotification(NotificationTypes.suppliesOrder);
			if (n != null)
				RegularyNotification.notifyOrders.setLastRun(n.createDate);

			n = AgentManager.getInstance().getStoreHandler(ConfigManager.currentConfig.getAgentId()).getLastNotification(NotificationTypes.suppliesChange);
			if (n != null)
				RegularyNotification.notifyChanges.setLastRun(n.createDate);
			
			n = AgentManager.getInstance().getStoreHandler(ConfigManager.currentConfig.getAgentId()).getLastNotification(NotificationTypes.contingent);
			if (n != null)
				RegularyNotification.notifyContingent.setLastRun(n.createDate);
			
			// Device and group scans take their last runs from the tasksRunned config, not from
			// the store.
			RegularyJobs.scanDevices.setLastRun(ConfigManager.currentConfig.getTasksRunned().getLastDeviceScan());
			RegularyJobs.scanGroups.setLastRun(ConfigManager.currentConfig.getTasksRunned().getLastGroupScan());
			
			// The clearing that getMaxId returns for the counter-period type supplies the counter
			// clearing's last run; the contingent-period lookup below does the same for contingent
			// clearing.
			CounterClearing c = AgentManager.getInstance().getNotificationHandler(ConfigManager.currentConfig.getAgentId()).getClearings().getMaxId(ClearingTypes.counterPeriod.getValue());
			if (c != null)
				RegularyJobs.counterClearing.setLastRun(c.clearingDate);
					
			c = AgentManager.getInstance().getNotificationHandler(ConfigManager.currentConfig.getAgentId()).getClearings().getMaxId(ClearingTypes.contingentPeriod.getValue());
			if (c != null)
				RegularyJobs.contingentClearing.setLastRun(c.clearingDate);					
		}        
    }
    
    public static void reinitInstance() throws Exception {
    	// The scheduler log is closed before the instance is dropped; the old schedulers are not
    	// stopped here, and the static last-run entries are seeded again by initInstance.
    	LogHandler.getHandler(LogManager.logger).closeLogScheduler();
    	instance = null;
    	initInstance();
    }

    public static ScheduleManager getInstance() {
    	return instance;
    }
    
    /*
     * **********************************
     * 	getters 
     * ********************************** 
     */
    
    public synchronized DeviceTracking getDeviceTracking() {
    	return deviceTracking;
    }
    
    public synchronized InTimeNotification getInTimeNotification() {
    	return inTimeNotification;
    }
    
    public synchronized RegularyNotification getRegularyNotification() {
    	return regularyNotification;
    }
    
    public synchronized RegularyJobs getRegularyJobs() {
    	return regularyJobs;
    }
    
    public synchronized NotificationQueueHandler getNotificationQueue() {
    	return notificationQueue;
    }
		
    /*
	 * **********************************
	 * 	schedulery 
	 * **********************************
	 */
	public synchronized void start() throws InstantiationException, IllegalAccessException, 
															   NoSuchMethodException, SecurityException, 
															   IllegalArgumentException, InvocationTargetException {
		
		// postupne spust ostatni schedulery
		watchDog.start();
		// If one start throws, the schedulers later in this order stay unstarted, while the
		// watchdog is already running.
		regularyNotification.start();
		regularyJobs.start();
		inTimeNotification.start();
		notificationQueue.start();
		deviceTracking.start();
	}
	
	public synchronized void stop(boolean wait) {
		// The watchdog stops first, and device tracking is the first scheduler stopped, the
		// reverse of its place in start; wait is passed unchanged to each.
		watchDog.stop(wait);
		
		deviceTracking.stop(wait);
		regularyNotification.stop(wait);
		regularyJobs.stop(wait);
		inTimeNotification.stop(wait);
		notificationQueue.stop(wait);
	}
	
	public synchronized void clearTasks() {
		// Only the five schedulers' tasks are cleared; the watchdog is not touched.
		deviceTracking.clearTasks();
		regularyNotification.clearTasks();
		regularyJobs.clearTasks();
		inTimeNotification.clearTasks();
		notificationQueue.clearTasks();
	}

}
