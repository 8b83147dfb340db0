/*
 * Periodic task that writes an agent backup into a fresh temporary directory under the configured
 * temp path and then deletes that directory. It starts enabled only when the configured backup
 * interval is nonzero.
 */
package components.agent.schedulers.tasks;

import components.agent.backup.AgentBackup;
import components.agent.error.AgentErrorHandler;
import components.agent.manager.AgentManager;
import components.base.utils.PathUtils;
import components.common.scheduler.Task;

import java.nio.file.Files;
import java.nio.file.Paths;

public class AutoBackup extends Task
{

	public AutoBackup(String id)
	{
		super(id);
		
		this.setExecuteOnStale(true);
		this.setTaskIntervalConfig(AgentManager.getInstance().getConfigHandler(this.id).getBackupConfig().getAutoBackupIntervalConfig());
		this.setEnabled(AgentManager.getInstance().getConfigHandler(this.id).getBackupConfig().getBackupInterval() != 0);
	}
	
	@Override
	public boolean runTask()
	{
		try
		{
			// While another run holds the task lock, this run is skipped but still reported as
			// success.
			if (!this.getTaskLock().tryLock())
			{
				return true;
			}
	
			// The interval is read from the config handler again on each run, so a zero value here
			// skips the backup.
			if (AgentManager.getInstance().getConfigHandler(id).getBackupConfig().getBackupInterval() != 0) 
			{
				String dataPath = Files.createTempDirectory(Paths.get(AgentManager.getInstance().getConfigHandler(id).getSystemConfig().getTempPath()), "backupdata").toAbsolutePath().toString();
				AgentBackup backup = new AgentBackup(AgentManager.getInstance().getConfigHandler(id).getBackupConfig(), dataPath);
				backup.runBackup(AgentManager.getInstance().getAgentHandlerHolder(id));
			
				PathUtils.delete(dataPath, true);
			}
		}
		catch (Exception e)
		{
			AgentErrorHandler.handleException(e); // log error and continue
			
			// Failures are logged, and the task still reports true.
			return true;
		}
		finally
		{
			// Guarded because tryLock may have failed, and unlocking a lock this thread does not
			// hold throws IllegalMonitorStateException.
			if (this.getTaskLock().isHeldByCurrentThread())
			{
				this.getTaskLock().unlock();
			}
		}
		
		return true;
	}
}
