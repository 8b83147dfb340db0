/*
 * Runs SNMP update workers for batches of network devices on a shared fixed-size thread pool, and
 * tracks each batch as a numbered job whose countdown latch starts at the batch's device count.
 * updateDevices assigns a process-wide job id, creates the pool if it is absent or shut down,
 * submits one SnmpDeviceUpdateWorker per device with the job's latch and returns the id.
 * waitFinished polls every registered job and uses checkStaled to spot a total lack of progress,
 * then cancels and interrupts stuck workers, shuts the pool down and forgets all jobs. isFinished
 * reads latch counts without blocking.
 */
package components.agent.snmp;

import components.agent.device.DeviceUpdateOptions;
import components.agent.device.NetworkDevice;
import components.agent.handler.LogHandler;
import components.agent.locale.ThreadLocalizer;
import components.agent.manager.ConfigManager;
import components.base.utils.StringUtils;
import components.common.log.LogManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SnmpDeviceUpdater {
    /**
     * Static, so ids keep rising across all instances; jobIdLock makes concurrent updateDevices
     * calls receive distinct ids.
     */
    private static int jobId = 1;
    private static final Lock jobIdLock = new ReentrantLock();
    private static final int staledDetectionMinutes = 5;

    /**
     * Per-job record: the latch workers count down, a finished flag set only by waitFinished, and
     * the future/worker pairs needed to cancel stuck devices.
     */
    private class countdownJob {
        public int jobId;
        public String jobName;
        public CountDownLatch countDownLatch;
        public boolean finished = false;
        public List<executorJob> threads = new ArrayList<SnmpDeviceUpdater.executorJob>();
    };

    private class executorJob {
        public Future<Runnable> future;
        public SnmpDeviceUpdateWorker worker;

        public executorJob(Future<Runnable> future, SnmpDeviceUpdateWorker worker) {
            this.future = future;
            this.worker = worker;
        }
    }

    /**
     * Created lazily by updateDevices; after waitFinished or finish shuts it down, the next
     * updateDevices builds a new pool.
     */
    private ExecutorService executor = null;

    /**
     * Keyed by job id in a TreeMap, so the polling loops visit jobs in ascending id order.
     */
    private Map<Integer, countdownJob> countDownList = null;
    private SnmpCore snmpCore;

    public SnmpDeviceUpdater() throws Exception {
        init(SnmpCore.getInstance());
    }

    public SnmpDeviceUpdater(SnmpCore snmpCore) {
        init(snmpCore);
    }

    private void init(SnmpCore snmpCore) {
        countDownList = new TreeMap<Integer, countdownJob>();
        this.snmpCore = snmpCore;
    }

    public int updateDevices(List<NetworkDevice> devices, DeviceUpdateOptions updateOptions, String jobName) {
        jobIdLock.lock();
        int id = jobId;
        jobId++;
        jobIdLock.unlock();

        if (StringUtils.isNullOrEmpty(jobName)) {
            jobName = "Snmp Update Job";
        }

        // The thread count is read from config only when a pool is created, so config changes
        // apply after the next shutdown.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(ConfigManager.currentConfig.getSnmpConfig()
                    .getNumberOfSnmpThreads());
        }

        countdownJob cJob = new countdownJob();
        // An empty device list gives a count of 0, so that job is finished at once.
        cJob.countDownLatch = new CountDownLatch(devices.size());
        cJob.jobName = jobName;
        cJob.jobId = id;
        countDownList.put(id, cJob);

        LogHandler.getHandler(LogManager.logger).logSnmp
                .info(String.format("Starting " + jobName + " with Snmp JobId: %d", id));
        LogManager.logger.getLog().info(String.format("Starting " + jobName + " with Snmp JobId: %d", id));
        for (NetworkDevice n : devices) {
            if (updateOptions != null) {
                // With null options each device keeps its own updateOptions; otherwise every
                // device in the batch shares the same options object.
                n.updateOptions = updateOptions;
            }
            SnmpDeviceUpdateWorker w = new SnmpDeviceUpdateWorker(snmpCore, n, cJob.countDownLatch, id,
                    ThreadLocalizer.getRestLocalizer());
            cJob.threads.add(new executorJob((Future) executor.submit(w), w));
        }

        return id;
    }

    /**
     * Stall-detection state carried between checkStaled calls; waitFinished resets both before
     * polling.
     */
    public long lastRemaining;
    public Calendar remainingStamp;

    // Reports a stall when the number of outstanding devices has not changed for staledDetectionMinutes
    public boolean checkStaled() {
        // Sums the outstanding device counts over all jobs, so progress in any job resets the
        // stall timer.
        long remaining = 0;
        for (countdownJob c : countDownList.values()) {
            remaining += c.countDownLatch.getCount();
        }

        if (remaining != lastRemaining) {
            remainingStamp = null;
        }

        // Example: 7 devices outstanding twice in a row stamps the time; if it is still 7 more
        // than five minutes later, cur (now minus 5 min) is after the stamp and a stall is
        // reported. A total of 0 never counts as a stall.
        if (remaining == lastRemaining && remaining != 0) {
            if (remainingStamp == null) {
                remainingStamp = Calendar.getInstance();
                remainingStamp.setTime(new Date());
            } else {
                Calendar cur = Calendar.getInstance();
                cur.add(Calendar.MINUTE, -1 * staledDetectionMinutes);
                if (cur.after(remainingStamp)) {
                    return true;
                }
            }
        }

        lastRemaining = remaining;

        return false;
    }

    public void waitFinished() throws InterruptedException {
        boolean finished = false;
        boolean staled = false;
        lastRemaining = 0;
        remainingStamp = null;
        // One pass can take up to 10 seconds per unfinished job, and checkStaled runs only after a
        // pass that left some job unfinished.
        while (!finished && !staled) {
            finished = true;
            for (countdownJob c : countDownList.values()) {
                if (!c.finished) {
                    c.finished = c.countDownLatch.await(10, TimeUnit.SECONDS);
                    if (c.finished) {
                        LogHandler.getHandler(LogManager.logger).logSnmp
                                .info(String.format("Finished " + c.jobName + " with Snmp JobId: %d", c.jobId));
                        LogManager.logger.getLog()
                                .info(String.format("Finished " + c.jobName + " with Snmp JobId: %d", c.jobId));
                    }
                }
                finished &= c.finished;
            }
            if (!finished)
                staled |= checkStaled();
        }

        if (staled) {
            for (countdownJob c : countDownList.values()) {
                if (!c.finished) {
                    LogHandler.getHandler(LogManager.logger).logSnmp
                            .info(String.format("Staled job detected " + c.jobName + " with Snmp JobId: %d", c.jobId));
                    LogManager.logger.getLog().warning(
                        String.format("Staled job detected " + c.jobName + " with Snmp JobId: %d", c.jobId));

                    for (executorJob r : c.threads) {
                        if (!r.future.isDone()) {
                            LogManager.logger.getLog().info(
                                    String.format("Device: %s/%s Snmp JobId: %d has staled working thread.",
                                            r.worker.device.name, r.worker.device.ipAddress, c.jobId));
                            // Cancelling the future interrupts the pool thread; the SNMP session
                            // and the worker are also interrupted so a blocked request is
                            // released.
                            r.future.cancel(true);
                            r.worker.request.interruptSession();
                            r.worker.interrupt();
                        }
                    }
                }
            }
        }

        if (executor != null) {
            executor.shutdown();
            // Waits at most 5 seconds, so tasks that ignore interruption may still be running when
            // this returns.
            executor.awaitTermination(5000, TimeUnit.MILLISECONDS);
        }

        // Stalled jobs are dropped too, so later isFinished(jobId) calls for them find no entry.
        countDownList.clear();
    }

    /**
     * Blocks with no timeout; an unknown id makes get return null and the await throws
     * NullPointerException. Shutting down the shared pool stops new submissions only; tasks of
     * other jobs already submitted still run.
     */
    public void waitFinished(int jobId) throws InterruptedException {
        countdownJob c = countDownList.get(jobId);
        c.countDownLatch.await();
        countDownList.remove(jobId);

        executor.shutdown();
        executor.awaitTermination(5000, TimeUnit.MILLISECONDS);

        LogHandler.getHandler(LogManager.logger).logSnmp
                .info(String.format("Finished " + c.jobName + " with Snmp JobId: %d", c.jobId));
        LogManager.logger.getLog().info(String.format("Finished " + c.jobName + " with Snmp JobId: %d", c.jobId));
    }

    public void finish() throws InterruptedException {
        // Requires a pool to exist, so it must follow an updateDevices call; clearing executor
        // forces the next updateDevices to build a new pool.
        executor.shutdown();
        executor.awaitTermination(5000, TimeUnit.MILLISECONDS);
        executor = null;
        countDownList.clear();
    }

    public boolean isFinished(int jobId) {
        // An id that was never registered or has been removed throws NullPointerException.
        return countDownList.get(jobId).countDownLatch.getCount() <= 0;
    }

    public boolean isFinished() {
        // Returns true when no jobs are registered.
        boolean finished = true;
        for (countdownJob c : countDownList.values()) {
            finished &= c.countDownLatch.getCount() <= 0;
        }

        return finished;
    }
}
