/*
 * Periodically inspects the registered schedulers and restarts any whose enabled tasks have fallen
 * behind. start creates a named Timer that runs checkTask at once and then every checkIntervall
 * milliseconds. Each run walks watchedSchedulers, skips those not started, and for the rest
 * compares each task's next run plus its allowed stale hours with the current time. stop cancels
 * the task and timer and clears started, so a later start builds fresh ones.
 */
package components.common.scheduler;

import components.common.error.ErrorHandler;
import components.common.log.LogManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TaskWatchDog {

	public TaskWatchDog() {
	}

	private List<TaskScheduler> watchedSchedulers = new ArrayList<TaskScheduler>();
	private boolean started;

	public synchronized boolean isStarted() {
		return started;
	}

	private final Lock timerLock = new ReentrantLock();
	private String name = "TaskWatchDog";
	private Timer timer = null;
	private checkTask task = null;
	/**
	 * 300000 ms is 5 × 60 × 1000, i.e. five minutes between checks.
	 */
	private long checkIntervall = 300000L; // Default 5 Minutes

	public void addScheduler(TaskScheduler scheduler) {
		this.watchedSchedulers.add(scheduler);
	}

	public void removeScheduler(TaskScheduler scheduler) {
		this.watchedSchedulers.remove(scheduler);
	}

	public void start() throws InstantiationException, IllegalAccessException, NoSuchMethodException, SecurityException, IllegalArgumentException, InvocationTargetException {

		if (this.isStarted()) {
			return;
		}

		this.timerLock.lock();
		try {
			timer = new Timer(name);
			task = new checkTask();
			// Delay 0 makes the first check run immediately after start.
			timer.scheduleAtFixedRate(task, 0, this.checkIntervall);
			this.started = true;
			LogManager.logger.getLog().info("Scheduler Task WatchDog started");
		} finally {
			this.timerLock.unlock();
		}
	}

	// checkJob Jobs
	protected class checkTask extends TimerTask {

		private final ReentrantLock taskLock = new ReentrantLock();

		public synchronized ReentrantLock getTaskLock() {
			return taskLock;
		}

		@Override
		public void run() {
			// tryLock rather than lock: a run that finds the lock already held returns immediately
			// instead of waiting behind the other run.
			if (!getTaskLock().tryLock()) {
				return;
			}

			try {
				for (TaskScheduler scheduler : TaskWatchDog.this.watchedSchedulers) {
					if (scheduler.isStarted()) {
						this.checkSchedulerTasks(scheduler);
					}
				}
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			} finally {
				if (getTaskLock().isHeldByCurrentThread()) {
					getTaskLock().unlock();
				}
			}
		}

		/**
		 * A task counts as stale when nextRun plus getStaledHours hours lies before now: a next
		 * run at 08:00 with 2 hours is stale from 10:00 on. All stale tasks are flagged first, and
		 * the scheduler is restarted once afterwards however many were found.
		 */
		private void checkSchedulerTasks(TaskScheduler scheduler) throws Exception {
			boolean restart = false;

			try {
				for (Task t : scheduler.getTasks()) {
					if (!t.isEnabled()) {
						continue;
					}
					Date next = t.getNextRun();
					if (next == null) {
						continue;
					}
					Calendar cal = new GregorianCalendar();

					cal.setTime(t.getNextRun());
					cal.add(Calendar.HOUR, t.getStaledHours());

					Calendar cal2 = new GregorianCalendar();
					cal2.setTime(new Date());

					if (cal.before(cal2)) {
						LogManager.logger.getLog().warning("Scheduler: " + scheduler.getClass().getSimpleName() + ". Detected staled Timerjob for Timer: " + t.getClass().getSimpleName() + " -> "
								+ t.getNextRun());
						LogManager.logger.getLog().warning("Restarting scheduler: " + scheduler.getClass().getSimpleName());
						t.setStaled(true);
						restart = true;
					}
				}
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}

			if (restart) {
				try {
					// stop and start sit in separate try blocks so that a failing stop still lets
					// start be attempted.
					scheduler.stop(false);
				} catch (Exception e) {
					ErrorHandler.handleException(e);
				}
				try {
					scheduler.start();
				} catch (Exception e) {
					ErrorHandler.handleException(e);
				}
			}
		}
	}

	public void stop(boolean wait) {
		if (!this.isStarted()) {
			return;
		}
		this.timerLock.lock();
		try {
			this.started = false;
			// Both the TimerTask and the Timer are cancelled and the timer reference dropped; a
			// cancelled java.util.Timer cannot be scheduled again, so start always creates new
			// instances.
			task.cancel();
			timer.cancel();
			timer.purge();
			timer = null;
			LogManager.logger.getLog().info("Scheduler Task WatchDog stopped");
		} finally {
			this.timerLock.unlock();
		}
	}
}
