/*
 * Creates the scheduler that holds three notification tasks, each built with the current agent id
 * and kept in a public static field after add registers it. Construction errors go to
 * AgentErrorHandler, so the scheduler still exists even when a task could not be created. start
 * and stop defer to BaseScheduler and then write a line to LogManager's shared logger.
 */
package components.agent.schedulers;

import components.agent.error.AgentErrorHandler;
import components.agent.manager.ConfigManager;
import components.agent.schedulers.tasks.NotifyAlerts;
import components.agent.schedulers.tasks.NotifyChangeRequests;
import components.agent.schedulers.tasks.NotifyContingentWarning;
import components.common.log.LogManager;
import components.common.scheduler.BaseScheduler;
import components.common.scheduler.Task;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Logger;

public class InTimeNotification extends BaseScheduler
{
	public static Task notifyChangeRequests;
	public static Task notifyAlerts;
	public static Task notifyContingentWarning;
	
	public InTimeNotification(Logger log)
	{
		super(log, "InTimeNotification");
		
		try
		{
			// Order matters for failures: an exception in one task constructor skips the tasks
			// after it and leaves their fields unchanged.
			notifyChangeRequests = add(new NotifyChangeRequests(ConfigManager.currentConfig.getAgentId()));
			notifyAlerts = add(new NotifyAlerts(ConfigManager.currentConfig.getAgentId()));
			notifyContingentWarning = add(new NotifyContingentWarning(ConfigManager.currentConfig.getAgentId()));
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

		LogManager.logger.getLog().info("On Demand Notification started.");
	}
	
	@Override
	public void stop(boolean wait)
	{
		super.stop(wait);

		LogManager.logger.getLog().info("On Demand Notification stopped.");
	}
}
