/*
 * Creates the scheduler for the outgoing and incoming mail queue tasks, each built with the
 * current agent id and published through a static field after add registers it. Unlike the other
 * schedulers in this package, construction errors here go to the common ErrorHandler rather than
 * AgentErrorHandler. start and stop call the base scheduler first and then log.
 */
package components.agent.schedulers;

import components.agent.manager.ConfigManager;
import components.agent.schedulers.tasks.MailInQueue;
import components.agent.schedulers.tasks.MailOutQueue;
import components.common.error.ErrorHandler;
import components.common.log.LogManager;
import components.common.scheduler.BaseScheduler;
import components.common.scheduler.Task;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Logger;

public class NotificationQueueHandler extends BaseScheduler
{
	public static Task mailOutQueue;
	public static Task mailInQueue;

	/**
	 * Warning counters that start at zero and are not changed by this class.
	 */
	public static int mailOutQueueWarnings = 0;
	public static int mailInQueueWarnings = 0;

	public NotificationQueueHandler(Logger log)
	{
		super(log, "NotificationQueueHandler");
		
		try
		{
			mailOutQueue = add(new MailOutQueue(ConfigManager.currentConfig.getAgentId()));
			mailInQueue = add(new MailInQueue(ConfigManager.currentConfig.getAgentId()));
		}
		catch (InstantiationException | IllegalAccessException | NoSuchMethodException | SecurityException | IllegalArgumentException | InvocationTargetException e)
		{
			ErrorHandler.handleException(e);
		}
	}
	
	@Override
	public void start() throws  InstantiationException, IllegalAccessException, NoSuchMethodException, SecurityException,
															IllegalArgumentException, InvocationTargetException
	{
		super.start();

		LogManager.logger.getLog().info("Mail Queue handling started.");
	}
	
	@Override
	public void stop(boolean wait)
	{
		super.stop(wait);

		LogManager.logger.getLog().info("Mail Queue handling stopped.");
	}
}
