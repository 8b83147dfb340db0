/*
 * Creates the scheduler for the agent's periodic maintenance jobs, such as scans, clearing,
 * cleanup, update checks and backup. The constructor builds nine tasks with the agent id from
 * ConfigManager.currentConfig, registers each through add, and publishes the returned Task in a
 * static field. The shared static lock lets jobs coordinate across tasks; the clearing tasks in
 * this package release it in their finally blocks when their own thread holds it. start and stop
 * defer to BaseScheduler and then log through LogManager's shared logger.
 */
package components.agent.schedulers;

import components.agent.error.AgentErrorHandler;
import components.agent.manager.ConfigManager;
import components.agent.schedulers.tasks.AutoBackup;
import components.agent.schedulers.tasks.ContingentClearing;
import components.agent.schedulers.tasks.CounterClearing;
import components.agent.schedulers.tasks.GarbageCollector;
import components.agent.schedulers.tasks.ScanDevices;
import components.agent.schedulers.tasks.ScanGroups;
import components.agent.schedulers.tasks.UpdateCheck;
import components.agent.schedulers.tasks.UpdateReCheck;
import components.agent.schedulers.tasks.UpstreamPush;
import components.common.log.LogManager;
import components.common.scheduler.BaseScheduler;
import components.common.scheduler.Task;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public class RegularyJobs extends BaseScheduler
{
	public static Task scanDevices;
	public static Task scanGroups;
	public static Task counterClearing;
	public static Task contingentClearing;
	public static Task upstreamPush;
	public static Task garbageCollector;
	public static Task updateCheck;
	public static Task updateReCheck;
	public static Task autoBackup;
	/**
	 * Held by the scan tasks for a whole scan, so the jobs sharing it do not run at the same time.
	 */
	public static final ReentrantLock lock = new ReentrantLock();
	
	public RegularyJobs(Logger log)
	{
		super(log, "RegularyJobs");
		
		try
		{
			// Tasks are built in this order. If one constructor throws, AgentErrorHandler handles
			// the error and the tasks after it are neither created nor registered, so their fields
			// stay as they were.
			scanDevices = add(new ScanDevices(ConfigManager.currentConfig.getAgentId()));
			scanGroups = add(new ScanGroups(ConfigManager.currentConfig.getAgentId()));
			counterClearing = add(new CounterClearing(ConfigManager.currentConfig.getAgentId()));
			contingentClearing = add(new ContingentClearing(ConfigManager.currentConfig.getAgentId()));
			upstreamPush = add(new UpstreamPush(ConfigManager.currentConfig.getAgentId()));
			garbageCollector = add(new GarbageCollector(ConfigManager.currentConfig.getAgentId()));
			updateCheck = add(new UpdateCheck(ConfigManager.currentConfig.getAgentId()));
			updateReCheck = add(new UpdateReCheck(ConfigManager.currentConfig.getAgentId()));
			autoBackup = add(new AutoBackup(ConfigManager.currentConfig.getAgentId()));
		}
		catch (InstantiationException | IllegalAccessException | NoSuchMethodException | SecurityException | IllegalArgumentException | InvocationTargetException e)
		{
			AgentErrorHandler.handleException(e);
		}
	}
	
	@Override
	public void start() throws  InstantiationException, IllegalAccessException, NoSuchMethodException, SecurityException,
															IllegalArgumentException, InvocationTargetException
	{
		super.start();

		LogManager.logger.getLog().info("Job Scheduler started.");
	}
	
	@Override
	public void stop(boolean wait)
	{
		super.stop(wait);

		LogManager.logger.getLog().info("Job Scheduler stopped.");
	}
}
