/*
 * Creates the scheduler for the agent's regular notification tasks, covering counters, supplies
 * level, contingent, orders and changes. Each task is built with the agent id from
 * ConfigManager.currentConfig, registered through add, and its returned Task is kept in a public
 * static field so other code can reach it. A construction error is passed to AgentErrorHandler, so
 * the scheduler is still created, without the failing task and the ones after it. start and stop
 * call the base scheduler first and then log.
 */
package components.agent.schedulers;

import components.agent.error.AgentErrorHandler;
import components.agent.manager.ConfigManager;
import components.agent.schedulers.tasks.NotifyChanges;
import components.agent.schedulers.tasks.NotifyContingent;
import components.agent.schedulers.tasks.NotifyCounter;
import components.agent.schedulers.tasks.NotifyOrders;
import components.agent.schedulers.tasks.NotifySuppliesLevel;
import components.common.log.LogManager;
import components.common.scheduler.BaseScheduler;
import components.common.scheduler.Task;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Logger;

public class RegularyNotification extends BaseScheduler
{
	public static Task notifyCounter;
	public static Task notifySuppliesLevel;
	public static Task notifyContingent;
	public static Task notifyOrders;
	public static Task notifyChanges;
	
	public RegularyNotification(Logger log)
	{
		super(log, "RegularyNotification");
		
		try
		{
			// The five tasks are registered in order; a throw here skips all four that follow.
			notifyCounter = add(new NotifyCounter(ConfigManager.currentConfig.getAgentId()));
			notifySuppliesLevel = add(new NotifySuppliesLevel(ConfigManager.currentConfig.getAgentId()));
			notifyContingent = add(new NotifyContingent(ConfigManager.currentConfig.getAgentId()));
			notifyOrders = add(new NotifyOrders(ConfigManager.currentConfig.getAgentId()));
			notifyChanges = add(new NotifyChanges(ConfigManager.currentConfig.getAgentId()));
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

		LogManager.logger.getLog().info("Notification Scheduler started.");
	}
	
	@Override
	public void stop(boolean wait)
	{
		super.stop(wait);

		LogManager.logger.getLog().info("Notification Scheduler stopped.");
	}
}
