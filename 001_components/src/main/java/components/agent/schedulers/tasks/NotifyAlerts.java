/*
 * Every two minutes, builds alert notifications through the agent's notification handler. The
 * build holds both this task's lock and the sync-data lock from LockManager, so it does not run
 * alongside other holders of that lock.
 */
package components.agent.schedulers.tasks;

import components.agent.error.AgentErrorHandler;
import components.agent.manager.AgentManager;
import components.agent.manager.LockManager;
import components.common.scheduler.IntervalUnitEnum;
import components.common.scheduler.Task;
import components.common.scheduler.TaskIntervalConfig;

public class NotifyAlerts extends Task {

	public NotifyAlerts(String agentId) 
	{
		super(agentId);
		TaskIntervalConfig interval = new TaskIntervalConfig(IntervalUnitEnum.Minute, 2, false);
		interval.setHours(true);
		interval.setDays(true);
		setTaskIntervalConfig(interval);
	}

	@Override
	public boolean runTask() 
	{
		if(!getTaskLock().tryLock()) 
		{
			return false;
		}
		
		try 
		{
			// The sync-data lock is taken after the task lock. The finally block releases it
			// first, and releases each lock only if this thread holds it, so a failure before
			// acquisition leaves nothing to unlock.
			LockManager.getInstance().getSyncDataTaskLock();
			AgentManager.getInstance().getNotificationHandler(id).buildAlertNotifications();
		} 
		catch (Exception e) 
		{
			AgentErrorHandler.handleException(e);
		}
		finally 
		{
			if(LockManager.getInstance().syncDataTaskLock.isHeldByCurrentThread()) 
			{
				LockManager.getInstance().syncDataTaskLock.unlock();
			}
			
			if(getTaskLock().isHeldByCurrentThread()) 
			{
				getTaskLock().unlock();
			}
		}

		return true;
	}
}
