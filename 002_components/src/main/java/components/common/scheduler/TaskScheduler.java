/*
 * Keeps a list of tasks and drives them with one java.util.Timer named after the scheduler. add
 * collects tasks, start creates the timer and schedules each enabled task, and stop cancels
 * running work and drops the timer. While the scheduler runs, add schedules the new task, and
 * remove or a new shared config rebuilds the timer. A task with no TaskIntervalConfig of its own
 * gets the shared one when it is scheduled. add, remove, start, stop, setIntervalConfig and
 * reScheduleTasks hold timerLock, while the object monitor guards the simple flags, and
 * setIntervalConfig takes timerLock before the monitor.
 */
package components.common.scheduler;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public class TaskScheduler {

    /**
     * Created by start, replaced on each full reschedule and set to null by stop; a cancelled
     * Timer accepts no new tasks, so a new one is made each time.
     */
    private  Timer timer = null;

    private  Logger log = null;
    private  List<Task> tasks = new ArrayList<Task>();
    private final Lock timerLock = new ReentrantLock();
    private  boolean started = false;
    private  TaskIntervalConfig intervalConfig = null;
    /**
     * True once any scheduled task has been handed the shared config; only then does
     * setIntervalConfig need to rebuild the timer. It is reset before each full scheduling pass.
     */
    private boolean intervalConfigUsed = false;
    /**
     * When true, each build is scheduled once at its start date; when false, it runs at a fixed
     * rate with the period from getIntervalFactor.
     */
    private  boolean reScheduleTasks = true;
    private  String name = null;

    public TaskScheduler(Logger log, String name) {
        super();
        this.name = name;
        this.log = log;
    }

    public synchronized TaskIntervalConfig getIntervalConfig() {
        return intervalConfig;
    }

    /**
     * Swaps in the shared config. If the scheduler is running and some task uses the shared
     * config, every task is rescheduled so they pick it up, including tasks that have their own
     * config.
     */
    public void setIntervalConfig(TaskIntervalConfig intervalConfig)
            throws InstantiationException, IllegalAccessException, NoSuchMethodException,
                   SecurityException, IllegalArgumentException, InvocationTargetException {
        timerLock.lock();
        try {
            synchronized (this) {
                this.intervalConfig = intervalConfig;
            }
            if (intervalConfigUsed && isStarted())
                reScheduleTasks();
        } finally {
            timerLock.unlock();
        }
    }

    /**
     * Returns the scheduler's own list, not a copy.
     */
    public synchronized List<Task> getTasks() {
        return tasks;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized boolean isReScheduleTasks() {
        return reScheduleTasks;
    }

    public synchronized void setReScheduleTasks(boolean reScheduleTasks) {
        this.reScheduleTasks = reScheduleTasks;
    }

    /* *************************************************************************
     * Перепланировать/запланировать одну задачу
     ***************************************************************************/
    void reScheduleTask(Task task)
            throws InstantiationException, IllegalAccessException, NoSuchMethodException,
                   SecurityException, IllegalArgumentException, InvocationTargetException {
        // Schedules a fresh build of one task on the current timer without rebuilding the timer. A
        // disabled task or a stopped scheduler leaves it a no-op, so calls made after stop has set
        // started to false do nothing.
        if (!task.isEnabled())
            return;
        if (!started)
            return;
        if (task.getTaskIntervalConfig() == null) {
            task.setTaskIntervalConfig(intervalConfig);
            intervalConfigUsed = true;
        }
        // The timer receives the object returned by build(), not task; both are marked not stale,
        // and only the build gets the logger.
        Task sTask = task.build();
        task.setStaled(false);
        sTask.setStaled(false);
        sTask.setLog(log);
        // The two branches match scheduleTask: either one run at getStartAt, or a fixed rate with
        // the config's period.
        if (isStarted()) {
            if (isReScheduleTasks())
                timer.schedule(sTask, sTask.getStartAt());
            else
                timer.scheduleAtFixedRate(sTask, sTask.getStartAt(), sTask.getTaskIntervalConfig().getIntervalFactor());
            if (log != null)
                log.info(String.format("Rescheduled Task: %s. Task NextRun: %tc, LastRun: %tc",
                    task.getClass().getSimpleName(), sTask.getNextRun(), sTask.getLastRun()));
        }
    }

    /* *************************************************************************
     * Запланировать одну задачу
     ***************************************************************************/
    private void scheduleTask(Task task)
            throws InstantiationException, IllegalAccessException, NoSuchMethodException,
                   SecurityException, IllegalArgumentException, InvocationTargetException  {
        // Needs a live timer, so it is called only from start, from add while running, or from
        // reScheduleTasks, all under timerLock.
        if (!task.isEnabled())
            return;
        if (task.getTaskIntervalConfig() == null) {
            task.setTaskIntervalConfig(intervalConfig);
            intervalConfigUsed = true;
        }
        // A track task whose checkTrack fails is switched to run directly before it is built.
        if (task.isTrackTask() && !task.checkTrack())
            task.setRunDirect(true);
        Task sTask = task.build();
        task.setStaled(false);
        sTask.setStaled(false);
        sTask.setLog(log);
        if (isReScheduleTasks())
            timer.schedule(sTask, sTask.getStartAt());
        else
            timer.scheduleAtFixedRate(sTask, sTask.getStartAt(), sTask.getTaskIntervalConfig().getIntervalFactor());
        if (log != null)
            log.info(String.format("Scheduled Task: %s. Task NextRun: %tc, LastRun: %tc",
                task.getClass().getSimpleName(), sTask.getNextRun(), sTask.getLastRun()));
    }

    /* *************************************************************************
     * Перепланировать все задачи
     ***************************************************************************/
    public void reScheduleTasks()
            throws InstantiationException, IllegalAccessException, NoSuchMethodException,
                   SecurityException, IllegalArgumentException, InvocationTargetException {
        // Cancels and purges the current timer, dropping everything queued on it, then schedules
        // every enabled task again on a new Timer. Unlike start, this does not filter tasks by
        // interval.
        timerLock.lock();
        try {
            intervalConfigUsed = false;
            timer.cancel();
            timer.purge();
            timer = new Timer(name);
            for (Task t : tasks)
                if (t.isEnabled())
                    scheduleTask(t);
        } finally {
            timerLock.unlock();
        }
    }

    /* *************************************************************************
     * Добавить задачу
     ***************************************************************************/
    public Task add(Task task)
            throws InstantiationException, IllegalAccessException, NoSuchMethodException,
                   SecurityException, IllegalArgumentException, InvocationTargetException  {
        // Records this scheduler on the task and appends it; a stopped scheduler only stores it
        // until start. Adding the same task twice lists it twice.
        timerLock.lock();
        try {
            task.setScheduler(this);
            tasks.add(task);
            if (isStarted())
                scheduleTask(task);
        } finally {
            timerLock.unlock();
        }
        return task;
    }

    /* *************************************************************************
     * Удалить задачу
     ***************************************************************************/
    public void remove(Task task)
            throws InstantiationException, IllegalAccessException, NoSuchMethodException,
                   SecurityException, IllegalArgumentException, InvocationTargetException  {
        // Only a task that is in the list is removed. Nothing here cancels a single task, so a
        // running scheduler rebuilds the timer from the tasks that remain.
        timerLock.lock();
        try {
            if (tasks.contains(task)) {
                tasks.remove(task);
                task.setScheduler(null);
                if (isStarted())
                    reScheduleTasks();
            }
        } finally {
            timerLock.unlock();
        }
    }

    /* *************************************************************************
     * Старт шедулера
     ***************************************************************************/
    public void start()
            throws InstantiationException, IllegalAccessException, NoSuchMethodException,
                   SecurityException, IllegalArgumentException, InvocationTargetException {
        // Returns at once if already running. started is set only after every task is scheduled,
        // so reScheduleTask calls made in the meantime do nothing.
        if (isStarted())
            return;
        timerLock.lock();
        try {
            timer  = new Timer(name);
            intervalConfigUsed = false;
            // A task without its own config is checked against the shared one, which
            // scheduleTask fills in. Only tasks with a positive interval are scheduled.
            for (Task t : tasks) {
                TaskIntervalConfig c = t.getTaskIntervalConfig() != null ? t.getTaskIntervalConfig() : intervalConfig;
                if (c.interval > 0 && t.isEnabled())
                    scheduleTask(t);
            }
            started = true;
        } finally {
            timerLock.unlock();
        }
    }

    /* *************************************************************************
     * Стоп шедулера
     ***************************************************************************/
    public void stop(boolean wait) {
        if (!isStarted())
            return;
        timerLock.lock();
        try {
            // started turns false first, so reScheduleTask calls from here on return without
            // touching the timer. With wait, taking and then releasing each superTask's
            // runningLock blocks until its current run lets go of it, and an interrupt skips that
            // task. Without wait the superTask is cancelled.
            started = false;
            for (Task t : tasks) {
                try {
                    if (t.superTask != null)
                        if(wait) {
                            t.superTask.runningLock.lockInterruptibly();
                            t.superTask.runningLock.unlock();
                        }
                        else
                            t.superTask.cancel();
                } catch (InterruptedException e) {
                }
            }
            intervalConfigUsed = false;
            timer.cancel();
            timer.purge();
            timer = null;
            intervalConfigUsed = false;
        } finally {
            timerLock.unlock();
        }
    }

    /**
     * Empties the list only while stopped; on a running scheduler it does nothing, so no scheduled
     * task loses its entry.
     */
    public void clearTasks() {
        if (isStarted())
            return;
        tasks.clear();
    }

}
