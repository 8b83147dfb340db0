/*
 * Periodic task that runs the notification handler's contingent clearing and then builds the
 * matching notifications. It returns false only when an exception occurs.
 */
package components.agent.schedulers.tasks;

import components.agent.error.AgentErrorHandler;
import components.agent.manager.AgentManager;
import components.agent.schedulers.RegularyJobs;
import components.common.scheduler.Task;

public class ContingentClearing extends Task
{
	public ContingentClearing(String agentId)
	{
		super(agentId);
		
		this.setExecuteOnStale(true);
		this.setTaskIntervalConfig(AgentManager.getInstance().getConfigHandler(id).getNotificationConfig().getContingentPeriodConfig());
	}
	
	@Override
	public boolean runTask()
	{
		try
		{
			if (!this.getTaskLock().tryLock())
			{
				return true;
			}

			// Clearing runs first, and the notifications are built after it.
			AgentManager.getInstance().getNotificationHandler(id).runContingentClearing();
			AgentManager.getInstance().getNotificationHandler(id).buildContingentClearingNotifications();
			
			return true;
		}
		catch (Exception ex)
		{
			AgentErrorHandler.handleException(ex);

			return false;
		}
		finally
		{
			// Releases RegularyJobs.lock if this thread holds it, then the task lock; each release
			// is guarded, so a lock this thread does not hold is never unlocked.
			if (RegularyJobs.lock.isHeldByCurrentThread())
			{
				RegularyJobs.lock.unlock();
			}
			
			if (this.getTaskLock().isHeldByCurrentThread())
			{
				this.getTaskLock().unlock();
			}
		}
	}
}
