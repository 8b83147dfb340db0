/*
 * Periodic watchdog that restarts schedulers whose tasks have fallen behind. Each run takes the
 * task lock and checks two schedulers in turn: first the scheduler this task is registered with,
 * then the regular notification scheduler held by ScheduleManager. In either one, any enabled task
 * whose next run is more than an hour in the past is logged, and that whole scheduler is then
 * stopped and started again. If the first check throws, the second is skipped for that run.
 */
package components.agent.schedulers.tasks;

import components.agent.error.AgentErrorHandler;
import components.agent.manager.ScheduleManager;
import components.common.log.LogManager;
import components.common.scheduler.IntervalUnitEnum;
import components.common.scheduler.Task;
import components.common.scheduler.TaskIntervalConfig;
import components.common.scheduler.TaskScheduler;

import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

/**
 * Checks if all scheduler are running and restart them on demand
 *
 */
@Deprecated
@SuppressWarnings("deprecation")
public class SchedulerCheck extends Task {
	/**
	 * Constructor
	 * 
	 */
	public SchedulerCheck(String agentId) {
		super(agentId);
		// Five-minute interval; the hour and day flags are set on the same config before it is
		// handed to the task.
		TaskIntervalConfig interval = new TaskIntervalConfig(
				IntervalUnitEnum.Minute, 5, false);
		interval.setHours(true);
		interval.setDays(true);
		super.setTaskIntervalConfig(interval);
	}

	/**
	 * Checks the regular job and notification schedulers for stale tasks
	 * 
	 * @see components.common.scheduler.Task#runTask()
	 */
	@Override
	public boolean runTask() {
		// A concurrent run already holds the lock, so this run reports false and does nothing.
		if (!this.getTaskLock().tryLock()) {
			return false;
		}
		// Both checks share one try, so an exception from the job check skips the notification
		// check; the method still returns true after handling it.
		try {
			this.checkRegularyJobs();
			this.checkRegularyNotifications();
		} catch (Exception e) {
			AgentErrorHandler.handleException(e);
			return true;
		} finally {
			// The guard avoids an IllegalMonitorStateException when this thread does not hold the
			// lock.
			if (this.getTaskLock().isHeldByCurrentThread()) {
				this.getTaskLock().unlock();
			}
		}
		return true;
	}

	/**
	 * Checks the scheduler this task runs in. Exceptions other than the reflection ones caught
	 * around start() go up to runTask.
	 */
	private void checkRegularyJobs() throws Exception {
		boolean restart = false;
		TaskScheduler scheduler = this.getScheduler();
		Iterator iterator = scheduler.getTasks().iterator();
		while (iterator.hasNext()) {
			Task t = (Task) iterator.next();
			if (!t.isEnabled()) {
				continue;
			}
			Date next = t.getNextRun();
			// Tasks without a planned next run cannot be stale.
			if (next == null) {
				continue;
			}
			Calendar cal = new GregorianCalendar();
			cal.setTime(t.getNextRun());
			// A task counts as stale when nextRun plus one hour is before now. For example,
			// nextRun 10:00 gives 11:00, so at 11:05 it is stale and at 10:59 it is not.
			cal.add(Calendar.HOUR, 1);
			Calendar cal2 = new GregorianCalendar();
			cal2.setTime(new Date());
			if (cal.before(cal2)) {
				LogManager.logger.getLog().warning(
						"Scheduler: " + scheduler.getClass().getSimpleName()
								+ ". Detected staled Timerjob for Timer: "
								+ t.getClass().getSimpleName() + " -> "
								+ t.getNextRun());
				LogManager.logger.getLog().warning(
						"Restarting scheduler: "
								+ scheduler.getClass().getSimpleName());
				// Only a flag is set here, so the loop goes on and logs every stale task, and the
				// scheduler is restarted at most once.
				restart = true;
			}
		}
		if (restart) {
			// The scheduler is stopped before it is started again; reflection failures from
			// start() are handled here and do not reach runTask.
			scheduler.stop(false);
			try {
				scheduler.start();
			} catch (InstantiationException | IllegalAccessException
					| NoSuchMethodException | SecurityException
					| IllegalArgumentException | InvocationTargetException e) {
				AgentErrorHandler.handleException(e);
			}
		}
	}

	/**
	 * Same staleness rule and restart as checkRegularyJobs, applied to the notification scheduler
	 * from ScheduleManager rather than this task's own scheduler.
	 */
	private void checkRegularyNotifications() throws Exception {
		boolean restart = false;
		TaskScheduler scheduler = ScheduleManager.getInstance()
				.getRegularyNotification();
		Iterator iterator = scheduler.getTasks().iterator();
		while (iterator.hasNext()) {
			Task t = (Task) iterator.next();
			if (!t.isEnabled()) {
				continue;
			}
			Date next = t.getNextRun();
			if (next == null) {
				continue;
			}
			Calendar cal = new GregorianCalendar();
			cal.setTime(t.getNextRun());
			cal.add(Calendar.HOUR, 1);
			Calendar cal2 = new GregorianCalendar();
			cal2.setTime(new Date());
			if (cal.before(cal2)) {
				LogManager.logger.getLog().warning(
						"Scheduler: " + scheduler.getClass().getSimpleName()
								+ ". Detected staled Timerjob for Timer: "
								+ t.getClass().getSimpleName() + " -> "
								+ t.getNextRun());
				LogManager.logger.getLog().warning(
						"Restarting scheduler: "
								+ scheduler.getClass().getSimpleName());
				restart = true;
			}
		}
		if (restart) {
			scheduler.stop(false);
			try {
				scheduler.start();
			} catch (InstantiationException | IllegalAccessException
					| NoSuchMethodException | SecurityException
					| IllegalArgumentException | InvocationTargetException e) {
				AgentErrorHandler.handleException(e);
			}
		}
	}
}
