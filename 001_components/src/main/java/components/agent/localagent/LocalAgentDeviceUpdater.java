/*
 * Runs local agent updates as jobs on a fixed thread pool. updateDevices picks the agent, Windows
 * PC and unknown devices from a list, numbers the job, gives it a latch sized to that count, and
 * hands one worker per device to the pool. Each worker counts the latch down. The waitFinished,
 * isFinished and finish methods block on or poll those latches and shut the pool down; the next
 * updateDevices then builds a new pool.
 */
package components.agent.localagent;

import components.agent.device.DeviceUpdateOptions;
import components.agent.device.NetworkDevice;
import components.agent.device.enums.DeviceTypes;
import components.agent.device.list.DeviceList;
import components.agent.handler.LogHandler;
import components.agent.manager.ConfigManager;
import components.base.utils.StringUtils;
import components.common.log.LogManager;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LocalAgentDeviceUpdater {
	/**
	 * Static, so job ids are unique across all updaters; it is guarded by jobIdLock and starts at
	 * 1, leaving 0 as the value for no job started.
	 */
	private static int jobId = 1;
	private static final Lock jobIdLock = new ReentrantLock();

	private class countdownJob {
		public int jobId;
		public String jobName;
		public CountDownLatch countDownLatch;
	}

	private ExecutorService executor = null;
	/**
	 * A TreeMap keyed by job id, so waitFinished walks jobs in ascending id order.
	 */
	private Map<Integer, countdownJob> countDownList = null;
	private LocalAgentCore localAgentCore;

	public LocalAgentDeviceUpdater(String agentId) throws Exception {
		init(LocalAgentCore.getInstance(agentId));
	}

	public LocalAgentDeviceUpdater(LocalAgentCore localAgentCore) {
		init(localAgentCore);
	}

	private void init(LocalAgentCore localAgentCore) {
		countDownList = new TreeMap<Integer, countdownJob>();
		this.localAgentCore = localAgentCore;

	}

	/**
	 * Returns the new job id, or 0 when no device in the list is of a local agent type and nothing
	 * was started.
	 */
	public int updateDevices(DeviceList devices, DeviceUpdateOptions updateOptions,
			String jobName) throws InterruptedException {
		int id = 0;
		
		DeviceList localDevices = new DeviceList();
		
		try {
			// The read lock is held only while filtering and is released in finally even if
			// iteration throws.
			devices.getReadLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
			for (NetworkDevice n : devices) {
				if ((n.deviceType == DeviceTypes.SCLocalAgent.getValue() || n.deviceType == DeviceTypes.WindowsPC.getValue() || n.deviceType == DeviceTypes.Unknown.getValue())) {
					localDevices.add(n);
				}
			}
		} finally {
			devices.releaseReadLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
		}
		
		if (localDevices.count() > 0) {
			jobIdLock.lock();
			id = jobId;
			jobId++;
			jobIdLock.unlock();

			if (StringUtils.isNullOrEmpty(jobName))
				jobName = "Local Agent Update Job";
			// The pool is built lazily and rebuilt after any shutdown, with its size taken from
			// the SNMP configuration.
			if (executor == null || executor.isShutdown()) {
				executor = Executors.newFixedThreadPool(ConfigManager.currentConfig.getSnmpConfig().getNumberOfLocalAgentThreads());
			}

			countdownJob cJob = new countdownJob();
			// Sized to the device count; for example, three selected devices give a latch of 3
			// that reaches 0 once all three workers finish.
			cJob.countDownLatch = new CountDownLatch(localDevices.size());
			cJob.jobName = jobName;
			cJob.jobId = id;
			countDownList.put(id, cJob);

			LogHandler.getHandler(LogManager.logger).logLocalAgent.info(String.format("Starting " + jobName
					+ " with LocalAgent JobId: %d", id));
			LogManager.logger.getLog().info(String.format("Starting " + jobName
					+ " with LocalAgent JobId: %d", id));
			
			for (NetworkDevice n : localDevices) {

				// A null options argument leaves each device's own update options in place.
				if (updateOptions != null)
					n.updateOptions = updateOptions;

				// Workers receive the full list so printers they discover are appended to it.
				LocalAgentDeviceUpdateWorker w = new LocalAgentDeviceUpdateWorker(localAgentCore, devices, n, cJob.countDownLatch, id);
				executor.execute(w);
			}
		}

		return id;

	}

	/**
	 * Blocks on every registered job in id order, then shuts the pool down, waits up to five
	 * seconds for it and clears all jobs.
	 */
	public void waitFinished() throws InterruptedException {

		for (countdownJob c : countDownList.values()) {
			c.countDownLatch.await();


			LogHandler.getHandler(LogManager.logger).logSnmp.info(String.format("Finished " + c.jobName
					+ " with LocalAgent JobId: %d", c.jobId));
			LogManager.logger.getLog().info(String.format("Finished " + c.jobName
					+ " with LocalAgent JobId: %d", c.jobId));
		}

		if (executor != null) {
			executor.shutdown();
			executor.awaitTermination(5000, TimeUnit.MILLISECONDS);
		}

		countDownList.clear();

	}

	/**
	 * The id must still be registered, or get returns null and await throws NullPointerException;
	 * the shared pool is shut down even if other jobs are still running.
	 */
	public void waitFinished(int jobId) throws InterruptedException {
		countdownJob c = countDownList.get(jobId);
		c.countDownLatch.await();
		countDownList.remove(jobId);
		executor.shutdown();
		executor.awaitTermination(5000, TimeUnit.MILLISECONDS);


		LogHandler.getHandler(LogManager.logger).logSnmp.info(String.format("Finished " + c.jobName
				+ " with LocalAgent JobId: %d", c.jobId));
		LogManager.logger.getLog().info(String.format("Finished " + c.jobName
				+ " with LocalAgent JobId: %d", c.jobId));

	}

	/**
	 * Does not wait on any latch; it stops the pool, waits up to five seconds and forgets every
	 * job.
	 */
	public void finish() throws InterruptedException {

		if (executor != null) {
			executor.shutdown();
			executor.awaitTermination(5000, TimeUnit.MILLISECONDS);
		}
		executor = null;
		countDownList.clear();

	}

	/**
	 * Same precondition as waitFinished(int): an unknown id causes a NullPointerException.
	 */
	public boolean isFinished(int jobId) {
		return countDownList.get(jobId).countDownLatch.getCount() <= 0;
	}

	/**
	 * Returns true when no job is registered.
	 */
	public boolean isFinished() {
		boolean finished = true;
		for (countdownJob c : countDownList.values()) {
			finished &= c.countDownLatch.getCount() <= 0;
		}
		return finished;
	}

}
