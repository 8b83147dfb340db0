/*
 * Periodic cleanup task that trims old data for one agent. It removes sent notifications past the
 * configured keep period, database history rows past the configured history days, and scan logs,
 * scan results and backup folders older than one month. runTask takes the task lock, runs the five
 * cleaners in a fixed order, and afterwards logs JVM memory figures. Each cleaner catches and
 * reports its own exceptions, so one failing cleaner neither stops the later ones nor changes the
 * task's result.
 */
package components.agent.schedulers.tasks;

import components.agent.error.AgentErrorHandler;
import components.agent.handler.StoreHandler;
import components.agent.manager.AgentManager;
import components.agent.manager.QueueManager;
import components.agent.notifications.AgentNotificationBase;
import components.base.mapper.DateAdapter;
import components.base.utils.FileUtils;
import components.base.utils.PathUtils;
import components.base.utils.RuntimeUtils;
import components.common.log.LogManager;
import components.common.scheduler.Task;

import java.io.File;
import java.io.FileFilter;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GarbageCollector extends Task
{
	public GarbageCollector(String agentId)
	{
		super(agentId);
		
		this.setExecuteOnStale(true);
		this.setTaskIntervalConfig(AgentManager.getInstance().getConfigHandler(id).getSystemConfig().getGarbageCollectorIntervalConfig());
	}
	
	@Override
	public boolean runTask()
	{
		try
		{
			if (!this.getTaskLock().tryLock())
			{
				// This early return also passes through the finally, so memory figures are logged
				// on skipped runs too.
				return true;
			}

			notificationsCleaner();
			historyCleaner();
			
			logFileCleaner();
			scanCleaner();
			backupCleaner();
			
			return true;
		}
		catch (Exception ex)
		{
			AgentErrorHandler.handleException(ex);

			// Reached only by exceptions from the lock calls, since each cleaner handles its own.
			return false;
		}
		finally
		{
			if (this.getTaskLock().isHeldByCurrentThread())
			{
				this.getTaskLock().unlock();
			}
			
			// The memory log is wrapped so that a failure while gathering or writing it cannot
			// escape the finally and replace the task's result.
			try
			{
				LogManager.logger.getLog().info(
						new StringBuilder()
						.append("Memory committed: ").append(RuntimeUtils.getInstance().getComittedMemory())
						.append(" Memory max: ").append(RuntimeUtils.getInstance().getJVMMaxMemory())
						.append(" Memory total: ").append(RuntimeUtils.getInstance().getJVMTotalMemory())
						.append(" Memory free: ").append(RuntimeUtils.getInstance().getJVMFreeMemory())
						.toString());
			}
			catch (Exception ex)
			{

			}
		}
	}
	
	private void notificationsCleaner()
	{
		try
		{
			LogManager.logger.getLog().info("Running Notification Clean");
			
			Calendar cal = Calendar.getInstance();
		
			// The cutoff is now minus the keep period in days; with 30 days on March 31, it is
			// March 1 at the current time of day.
			cal.add(Calendar.DAY_OF_YEAR, (-1)*AgentManager.getInstance().getConfigHandler(id).getNotificationConfig().getKeepNotificationsDays());

			List<AgentNotificationBase> sendMessages = AgentManager.getInstance().getStoreHandler(id).getSendNotifications();
			
			for(AgentNotificationBase notification : sendMessages)
			{
				// Notifications without a sent date are never cleaned; those sent strictly before
				// the cutoff are passed to the queue manager.
				if (notification.sentDate != null && notification.sentDate.before(cal.getTime()))
				{
					QueueManager.getInstance().clean(notification);
				}
			}

			LogManager.logger.getLog().info("Finished Notification Clean");
		}
		catch (final Exception e)
		{
			AgentErrorHandler.handleException(e);
		}
	}
	
	private void historyCleaner()
	{
		try
		{
			LogManager.logger.getLog().info("Running DB History Clean");

			Calendar cal = Calendar.getInstance();
		
			cal.add(Calendar.DAY_OF_YEAR, (-1)*AgentManager.getInstance().getConfigHandler(id).getSystemConfig().getHistoryDays());
			
			StoreHandler handler = AgentManager.getInstance().getStoreHandler(id);
			
			DateAdapter da = new DateAdapter();
			// A midnight time is appended to the marshalled cutoff date, and rows whose date is at
			// or before that value are deleted from three tables.
			String d = da.marshal(cal.getTime())+" 00:00:00";

			String sql = String.format("delete from counters where counterCheckDate <= '%s'", d);
			// The deletes run one after another; if one throws, the later ones are skipped for
			// this run and the error is logged.
			handler.getStore().execStatement(sql);
			sql = String.format("delete from tonerlevels where tonerLevelCheckDate <= '%s'", d);
			handler.getStore().execStatement(sql);
			sql = String.format("delete from alerts where alertRealTime <= '%s'", d);
			handler.getStore().execStatement(sql);
			
			LogManager.logger.getLog().info("Finished DB History Clean");
		}
		catch (final Exception e)
		{
			AgentErrorHandler.handleException(e);
		}
	}
	
	private void logFileCleaner()
	{
		try
		{
			LogManager.logger.getLog().info("Running Scan Log Clean");

			final Calendar cal = Calendar.getInstance();
			
			// The cutoff is one calendar month back; Calendar clamps the day, so March 31 becomes
			// the last day of February.
			cal.add(Calendar.MONTH, -1);
			
			final File folder = new File(AgentManager.getInstance().getConfigHandler(id).getSystemConfig().getLogFilesPath());
			final FileFilter filter = new FileFilter()
			{
				@Override
				public boolean accept(final File pathname)
				{
					if (pathname.isDirectory())
					{
						return false;
					}
					
					// The marker is searched for in the whole absolute path, not only the file
					// name, and a file counts as old when it was modified strictly before the
					// cutoff.
					if (pathname.isFile() && pathname.getAbsolutePath().contains("scanlog_"))
					{
						final Calendar modified = Calendar.getInstance();

						modified.setTime(new Date(pathname.lastModified()));
						
						if (cal.after(modified))
						{
							return true;
						}
					}

					return false;
				}
			};

			// listFiles returns null when the folder does not exist or cannot be read; the loop
			// then throws, and the catch logs the error.
			for (final File path : folder.listFiles(filter))
			{
				if (path.isFile())
				{
					FileUtils.delete(path);
				}
			}
			
			LogManager.logger.getLog().info("Finished Scan Log Clean");
		}
		catch (final Exception e)
		{
			AgentErrorHandler.handleException(e);
		}
	}
	
	private void scanCleaner()
	{
		try
		{
			LogManager.logger.getLog().info("Running Scan Result Clean");

			final Calendar cal = Calendar.getInstance();
			
			cal.add(Calendar.MONTH, -1);
			
			final File folder = new File(AgentManager.getInstance().getConfigHandler(id).getSystemConfig().getDeviceListsPath());
			final FileFilter filter = new FileFilter()
			{
				@Override
				public boolean accept(final File pathname)
				{
					if (pathname.isDirectory())
					{
						return false;
					}
					
					// Same rule as the scan log filter, with its own marker and the device list
					// folder.
					if (pathname.isFile() && pathname.getAbsolutePath().contains("netscan_"))
					{
						final Calendar modified = Calendar.getInstance();

						modified.setTime(new Date(pathname.lastModified()));
						
						if (cal.after(modified))
						{
							return true;
						}
					}

					return false;
				}
			};

			for (final File path : folder.listFiles(filter))
			{
				if (path.isFile())
				{
					FileUtils.delete(path);
				}
			}
			
			LogManager.logger.getLog().info("Finished Scan Result Clean");
		}
		catch (final Exception e)
		{
			AgentErrorHandler.handleException(e);
		}
	}
	
	private void backupCleaner()
	{
		try
		{
			LogManager.logger.getLog().info("Running Backup Clean");

			final Calendar cal = Calendar.getInstance();
			
			cal.add(Calendar.MONTH, -1);
			
			final File folder = new File(AgentManager.getInstance().getConfigHandler(id).getSystemConfig().getBaseDataPath());
			final FileFilter filter = new FileFilter()
			{
				@Override
				public boolean accept(final File pathname)
				{
					// Only directories whose absolute path contains one of three markers, and
					// whose own last-modified time is more than a month old, are chosen.
					if (pathname.isDirectory() && (pathname.getAbsolutePath().contains("db_") || pathname.getAbsolutePath().contains("config_") || pathname.getAbsolutePath().contains("agents_")))
					{
						final Calendar modified = Calendar.getInstance();

						modified.setTime(new Date(pathname.lastModified()));
						
						if (cal.after(modified))
						{
							return true;
						}
					}

					return false;
				}
			};

			for (final File path : folder.listFiles(filter))
			{
				if (path.isDirectory())
				{
					PathUtils.delete(path.getAbsolutePath(), true);
				}
			}
			
			LogManager.logger.getLog().info("Finished Backup Clean");
		}
		catch (final Exception e)
		{
			AgentErrorHandler.handleException(e);
		}
	}
}
