/*
 * Base for timer jobs whose subclasses supply runTask(). Each run() checks the interval config,
 * executes, then advances lastRun to the planned slot and nextRun to the config's next execution
 * time. build() creates a new instance of the concrete subclass for scheduling and links it to
 * this one through superTask, so run() on either mirrors timing onto the other. Fields are read
 * and written through synchronized accessors, while runningLock keeps overlapping run() calls on
 * one instance from executing together. Optional track data persists planned and last executions.
 */
package components.common.scheduler;

import components.common.error.ErrorHandler;
import components.common.error.ErrorInfo;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

public abstract class Task extends TimerTask {
    private TaskScheduler scheduler;
    private TaskIntervalConfig taskIntervalConfig = new TaskIntervalConfig();
    private Date startAt;
    private Date lastRun;
    private Date nextRun;
    /**
     * Kept equal to nextRun by setNextRun; run() copies it into lastRun, so lastRun records the
     * scheduled slot rather than the actual start time.
     */
    private Date plannedRun;
    private boolean enabled = true;
    private boolean trackTask = false;
    private boolean forcedExecute = false;
    private String trackTaskPath = "taskTrack";
    private boolean executeOnStale = false;
    private boolean staled = false;
    private boolean runDirect = false;
    private int staledHours = 1;
    /**
     * Created lazily by setTrackTask(true) and kept even if tracking is later switched off.
     */
    private TaskTrackData trackData = null;


    synchronized Date getPlannedRun() {
        return plannedRun;
    }

    protected String id;

    private Logger log = null;

    public Task(String id) {
        this.id = id;
    }

    @Override
    public boolean cancel() {
        // Also interrupts the thread inside run(), which aborts a wait in lockInterruptibly or
        // sets the interrupt flag seen by runTask.
        boolean result = super.cancel();
        if (taskThread != null) {
            taskThread.interrupt();
        }
        return result;
    }

    public synchronized TaskScheduler getScheduler() {
        return this.scheduler;
    }

    public synchronized void setScheduler(TaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public synchronized TaskIntervalConfig getTaskIntervalConfig() {
        return this.taskIntervalConfig;
    }

    public synchronized void setTaskIntervalConfig(TaskIntervalConfig taskIntervalConfig) {
        this.taskIntervalConfig = taskIntervalConfig;
    }

    public synchronized boolean isStaled() {
        return this.staled;
    }

    public synchronized void setStaled(boolean staled) {
        this.staled = staled;
    }

    public synchronized boolean isExecuteOnStale() {
        return this.executeOnStale;
    }

    public synchronized void setExecuteOnStale(boolean executeOnStale) {
        this.executeOnStale = executeOnStale;
    }

    public synchronized boolean isEnabled() {
        return this.enabled;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized Date getStartAt() {
        return this.startAt;
    }

    public synchronized void setStartAt(Date startAt) {
        this.startAt = startAt;
    }

    public synchronized boolean isRunDirect() {
        return this.runDirect;
    }

    public synchronized void setRunDirect(boolean runDirect) {
        this.runDirect = runDirect;
    }

    public synchronized Date getLastRun() {
        return this.lastRun;
    }


    public synchronized boolean isTrackTask() {
        return this.trackTask;
    }

    public synchronized void setTrackTask(boolean trackTask) {
        this.trackTask = trackTask;
        // Created and loaded only on the first enable; a failed load goes to ErrorHandler but the
        // object is kept, so later saves still happen.
        if (this.trackTask && this.trackData == null) {
            this.trackData = new TaskTrackData();
            try {
                this.trackData.load(this);
            } catch (XMLStreamException | IOException e) {
                ErrorHandler.handleException(e);
            }
        }
    }

    public synchronized boolean isForcedExecute() {
        return forcedExecute;
    }

    public synchronized void setForcedExecute(boolean forcedExecute) {
        this.forcedExecute = forcedExecute;
    }

    public synchronized String getTrackTaskPath() {
        return this.trackTaskPath;
    }

    public synchronized void setTrackTaskPath(String trackTaskPath) {
        this.trackTaskPath = trackTaskPath;
    }

    public synchronized void setLastRun(Date lastRun) {
        // Null clears the value; other times are truncated to the minute, e.g. 10:15:42.318
        // becomes 10:15:00.000.
        if (lastRun == null) {
            this.lastRun = lastRun;
        } else {
            Calendar cal = new GregorianCalendar();
            cal.setTime(lastRun);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            this.lastRun = cal.getTime();
        }
    }

    public synchronized ReentrantLock getTaskLock() {
        return this.taskLock;
    }

    public synchronized Date getNextRun() {
        return this.nextRun;
    }

    public synchronized void setNextRun(Date nextRun) {
        this.nextRun = nextRun;
        this.plannedRun = nextRun;
    }

    public synchronized Logger getLog() {
        return this.log;
    }

    public synchronized void setLog(Logger log) {
        this.log = log;
    }

    public synchronized int getStaledHours() {
        return this.staledHours;
    }

    public synchronized void setStaledHours(int staledHours) {
        this.staledHours = staledHours;
    }

    private Thread taskThread;

    private final ReentrantLock taskLock = new ReentrantLock();

    final ReentrantLock runningLock = new ReentrantLock();

    public abstract boolean runTask();

    Task superTask = null;

    @Override
    public void run() {
        // Recorded so cancel() can interrupt it; cleared in finally.
        taskThread = Thread.currentThread();
        Date last = null;
        boolean skipped = false;
        try {
            // If interrupted while waiting, the exception is caught below and finally still runs.
            runningLock.lockInterruptibly();
            if (log != null) {
                log.finer(String.format("Enter Task: %s. Task nextRun: %tc, lastRun: %tc", this.getClass().getSimpleName(), this.nextRun, this.lastRun));
            }
            if (validateExecution()) {
                if (log != null) {
                    log.fine(String.format("Running Task: %s. Task nextRun: %tc, lastRun: %tc", this.getClass().getSimpleName(), this.nextRun, this.lastRun));
                }
                if (log != null) {
                    log.info(String.format("Executing Task: %s.", this.getClass().getSimpleName()));
                }
                last = this.lastRun;
                boolean runresult = runTask();
                // update lastRun/nextRun
                setLastRun(plannedRun);
                setNextRun(this.getTaskIntervalConfig().getNextExecutionTime(this));
                if (superTask != null) {
                    superTask.setLastRun(this.lastRun);
                    superTask.setNextRun(nextRun);
                }
                // store lastRun in trackFile
                if (trackTask && trackData != null) {
                    try {
                        trackData.setLastExecution(this.lastRun);
                        trackData.save(this, true);
                    } catch (XMLStreamException | IOException e) {
                        ErrorHandler.handleException(e);
                    }
                }

                // A false result counts as skipped, which triggers the lastRun restore in finally.
                if (!runresult) {
                    skipped = true;
                    if (log != null) {
                        if (scheduler.isReScheduleTasks()) {
                            log.info(String.format("Skipped Task: %s.", this.getClass().getSimpleName()));
                        } else {
                            log.info(String.format("Skipped Task: %s. Task NextRun: %tc, LastRun: %tc", this.getClass().getSimpleName(), this.nextRun, this.lastRun));
                        }
                    }
                } else {
                    if (log != null) {
                        if (scheduler.isReScheduleTasks()) {
                            log.info(String.format("Executed Task: %s.", this.getClass().getSimpleName()));
                        } else {
                            log.info(String.format("Executed Task: %s. Task NextRun: %tc, LastRun: %tc", this.getClass().getSimpleName(), this.nextRun, this.lastRun));
                        }
                    }
                }
            } else {
                // Validation failed: timing advances as after a run, but the run is marked skipped
                // and no track data is written.
                last = this.lastRun;
                // update lastRun/nextRun
                setLastRun(plannedRun);
                setNextRun(this.getTaskIntervalConfig().getNextExecutionTime(this));
                if (superTask != null) {
                    superTask.setLastRun(this.lastRun);
                    superTask.setNextRun(this.nextRun);
                }
                skipped = true;
            }

            if (log != null) {
                log.finer(String.format("Leaving Task: %s. Task NextRun: %tc, LastRun: %tc", this.getClass().getSimpleName(), this.nextRun, this.lastRun));
            }
        } catch (Exception ex) {
            if (log != null) {
                ErrorInfo ei = new ErrorInfo(ex);
                log.logp(Level.SEVERE, String.format("Error during execution Task: %s. -> ", this.getClass().getSimpleName()), ei.methodname, ei.getMessage(), ex);
            }
        } finally {
            // scheduler must be non-null here, since finally dereferences it on every exit path.
            if (scheduler.isReScheduleTasks()) {
                try {
                    scheduler.reScheduleTask(superTask);
                    if (skipped) {
                        // restore the previous lastRun
                        setLastRun(last);
                        if (superTask != null) {
                            superTask.setLastRun(this.lastRun);
                        }
                    }
                } catch (Exception ex) {
                    if (log != null) {
                        ErrorInfo ei = new ErrorInfo(ex);
                        log.logp(Level.SEVERE, String.format("Failed to reschedule Task: %s. -> ", this.getClass().getSimpleName()), ei.methodname, ei.getMessage(), ex);
                    }
                }
            }
            // lockInterruptibly may have thrown before acquiring, and unlock() without holding the
            // lock throws IllegalMonitorStateException.
            if (runningLock.isHeldByCurrentThread()) {
                runningLock.unlock();
            }
            taskThread = null;
        }
    }

    private boolean validateExecution() {
        return taskIntervalConfig.validateRun(this);
    }

    Task build() throws NoSuchMethodException, SecurityException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Task task;
        // Expects the first public constructor returned by reflection to take the id String alone;
        // otherwise newInstance throws.
        Constructor<?> ctor = this.getClass().getConstructors()[0];
        // create a new instance of the child class
        task = (Task) ctor.newInstance(new Object[]{id});
        // The new instance shares this config object rather than a copy.
        task.setTaskIntervalConfig(this.getTaskIntervalConfig());
        task.setLastRun(this.lastRun);
        task.setForcedExecute(false);
        // Normal path takes start and next run from the config; run-direct schedules both about
        // two minutes ahead and forces execution.
        if (!isRunDirect()) {
            task.setStartAt(this.getTaskIntervalConfig().getStartAt(task));
            task.setNextRun(this.getTaskIntervalConfig().getNextExecutionTime(task));
        } else {
            task.setStartAt(getStartNow());
            task.setNextRun(getStartNow());
            task.setForcedExecute(true);
        }
        task.setEnabled(this.enabled);
        task.scheduler = this.scheduler;
        // Two-way link: the new instance points back to this one, and this one now points to its
        // latest build.
        task.superTask = this;
        superTask = task;
        // update own startAt/nextRun with values from superTask
        setStartAt(task.getStartAt());
        setNextRun(task.getNextRun());
        setForcedExecute(task.isForcedExecute());

        // add plannedExecution to trackfile
        if (trackTask && trackData != null) {
            // Planned execution is stored only for config-based scheduling, from the new
            // instance's plannedRun.
            if (!isRunDirect()) {
                try {
                    trackData.setPlannedExecution(task.getPlannedRun());
                    trackData.save(task, true);
                } catch (XMLStreamException | IOException e) {
                    ErrorHandler.handleException(e);
                }
            }
        }
        // runDirect is one-shot: the next build() falls back to config-based timing.
        setRunDirect(false);
        return task;

    }

    /**
     * Seconds are zeroed but milliseconds kept, then two minutes added: 10:15:42.318 gives
     * 10:17:00.318.
     */
    private Date getStartNow() {
        Calendar current = Calendar.getInstance();
        current.setTime(new Date());
        current.set(Calendar.SECOND, 0);
        current.add(Calendar.MINUTE, 2);
        return current.getTime();
    }

    public boolean checkTrack() {
        // True when tracking is off or no track data exists; otherwise TaskTrackData decides.
        if (!isTrackTask()) {
            return true;
        }
        if (trackData == null) {
            return true;
        }
        return trackData.checkTrack(this);

    }
}
