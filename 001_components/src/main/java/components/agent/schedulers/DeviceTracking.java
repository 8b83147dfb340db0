/*
 * Builds the scheduler that runs the device tracking tasks, and offers static helpers that load a
 * device's update options from the current tracking configuration. The constructor creates three
 * tasks with the agent id from ConfigManager.currentConfig. It registers each through add and
 * keeps the returned Task in a public static field, so other code can reach the tasks through the
 * class. The four option helpers share one pattern: take the device's write lock, replace
 * device.updateOptions, release the lock, and report on the new options.
 */
package components.agent.schedulers;

import components.agent.device.NetworkDevice;
import components.agent.error.AgentErrorHandler;
import components.agent.manager.ConfigManager;
import components.agent.schedulers.tasks.ReTrackDeviceCounterAndLevel;
import components.agent.schedulers.tasks.TrackDeviceCounterAndLevel;
import components.agent.schedulers.tasks.TrackDeviceStatus;
import components.common.log.LogManager;
import components.common.scheduler.BaseScheduler;
import components.common.scheduler.Task;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.logging.Logger;

public class DeviceTracking extends BaseScheduler
{
	/**
	 * Read and written only through the two synchronized static accessors below, so every access
	 * goes through the class monitor.
	 */
	private static Date _lastUpdate = null;

	public static Task trackDeviceCounterAndLevel;
	public static Task reTrackDeviceCounterAndLevel;
	public static Task trackDeviceStatus;
	
 	public static synchronized Date getLastUpdate()
 	{
 		return _lastUpdate;
 	}

 	public static synchronized void setLastUpdate(Date value)
 	{
 		_lastUpdate = value;
 	}
 	
	public DeviceTracking(Logger log)
	{
		super(log, "DeviceTracking");
		
		try
		{
			// Each static field is overwritten every time a DeviceTracking is built. If a task
			// constructor throws, the fields after it keep their previous values (null on the
			// first build), and the error goes to AgentErrorHandler instead of failing
			// construction.
			trackDeviceCounterAndLevel = add(new TrackDeviceCounterAndLevel(ConfigManager.currentConfig.getAgentId()));
			reTrackDeviceCounterAndLevel = add(new ReTrackDeviceCounterAndLevel(ConfigManager.currentConfig.getAgentId()));
			trackDeviceStatus = add(new TrackDeviceStatus(ConfigManager.currentConfig.getAgentId()));
		}
		catch (InstantiationException | IllegalAccessException | NoSuchMethodException | SecurityException | IllegalArgumentException | InvocationTargetException e)
		{
			AgentErrorHandler.handleException(e);
		}
	}
	
	public static boolean setUpdateOptions(NetworkDevice device) throws InterruptedException
	{
		// Locking before the try means the finally, and with it the release, only runs once the
		// lock is held; the three helpers below follow the same order.
		device.getWriteLock();
		
		try
		{
			device.updateOptions = ConfigManager.currentConfig.getTrackingConfig().getDataUpdateOptions(device);
		}
		finally
		{
			device.releaseWriteLock();
		}
			
		// Returns hasOneActive of the options just assigned; the four helpers differ only in which
		// tracking-config getter supplies those options.
		return device.updateOptions.hasOneActive();
	}
	
	public static boolean setFullUpdateOptions(NetworkDevice device) throws InterruptedException
	{
		device.getWriteLock();
		
		try
		{
		    device.updateOptions = ConfigManager.currentConfig.getTrackingConfig().getFullUpdateOptions(device);
		}
		finally
		{
			device.releaseWriteLock();
		}
			
		return device.updateOptions.hasOneActive();
	}
	
	public static boolean setStatusUpdateOptions(NetworkDevice device) throws InterruptedException
	{
		device.getWriteLock();
		
		try
		{
		    device.updateOptions = ConfigManager.currentConfig.getTrackingConfig().getStatusUpdateOptions(device);
		}
		finally
		{
			device.releaseWriteLock();
		}
			
		return device.updateOptions.hasOneActive();
	}
	
	public static boolean setDeviceAddOptions(NetworkDevice device) throws InterruptedException
	{
		device.getWriteLock();
		
		try
		{
		    device.updateOptions = ConfigManager.currentConfig.getTrackingConfig().getNewDeviceOptions(device);
		}
		finally
		{
			device.releaseWriteLock();
		}
			
		return device.updateOptions.hasOneActive();
	}

	@Override
	public void start() throws  InstantiationException, IllegalAccessException, NoSuchMethodException, SecurityException,
														IllegalArgumentException, InvocationTargetException
	{
		super.start();

		// Logs through LogManager's shared logger, not the Logger handed to the constructor.
		LogManager.logger.getLog().info("Device Tracking Scheduler started.");
	}
	
	@Override
	public void stop(boolean wait)
	{
		super.stop(wait);

		LogManager.logger.getLog().info("Device Tracking Scheduler stopped.");
	}
}
