/*
 * Scheduled task that pushes local data upstream at the sync interval. Each run checks the skip
 * flag, task lock, scan lock and sync settings, then takes the track lock. If no upstream sync is
 * active, it takes the downstream and upstream locks and builds sync data. It then starts a
 * transport thread and waits up to 30 seconds on a shared monitor. Every lock this thread holds is
 * released in finally.
 */
package components.agent.schedulers.tasks;

import components.agent.error.AgentErrorHandler;
import components.agent.manager.AgentManager;
import components.agent.manager.LockManager;
import components.agent.sync.AgentSyncHandler;
import components.agent.sync.SyncTransportThread;
import components.base.utils.RuntimeUtils;
import components.common.log.LogManager;
import components.common.scheduler.Task;

/**
 * Class for UpstreamPush.
 * 
 * 
 */
@SuppressWarnings("deprecation")
public class UpstreamPush extends Task {

	public UpstreamPush(String agentId) {
		super(agentId);
		super.setTaskIntervalConfig(AgentManager
				.getInstance().getConfigHandler(super.id).getSyncConfig()
				.getSyncIntervalConfig());
		super.setEnabled(AgentManager.getInstance().getConfigHandler(super.id).getSyncConfig()
				.isSyncIntervalEnabled());
	}

	/**
	 * Runs the interval upstream sync push
	 * 
	 * @return false if a scan is running, true otherwise
	 */
	@Override
	public boolean runTask() {
		try {
			if (RuntimeUtils.getInstance().skipSync){
				return true;
			}
			// A concurrent run holds the task lock, so this run ends as success.
			if (!this.getTaskLock().tryLock()) {
				return true;
			}
			// Returns false during a scan, as the javadoc states; finally releases the task lock.
			if (LockManager.getInstance().scanLock.isLocked()) {
				return false;
			}
			// Both settings are read again on every run, so changes made after construction take
			// effect.
			if (!AgentManager.getInstance().getConfigHandler(super.id).getSyncConfig().isSyncIntervalEnabled()
					|| !AgentManager.getInstance().getConfigHandler(super.id).getSyncConfig().isSyncEnabled()) {
				return true;
			}
			
			LockManager.getInstance().getTrackTaskLock();
			
			// The upstream lock held by any thread means a sync is already running, so this push
			// is skipped.
			if(LockManager.getInstance().upstreamTaskLock.isLocked()){
				LogManager.logger.getLogSync().warning("Skipping UpstreamPush Sync because UpstreamTask is locked");
				return true;
			}

			LockManager.getInstance().getDownstreamTaskLock();
			LockManager.getInstance().getUpstreamTaskLock();

			LogManager.logger.getLogSync().info("Running UpstreamPush Sync.");

			AgentSyncHandler syncHandler = AgentSyncHandler.getNewInstance(super.id);

			if (RuntimeUtils.getInstance().isRaspberry()) {
				syncHandler.syncTime();
			}

			// When buildSyncData returns false, nothing is sent and the run still returns true.
			if (syncHandler.buildSyncData(false, false)) {
				Object lock = new Object();
				// The monitor is held across start(), so the transport thread can only synchronize
				// on it once wait() has released it.
				synchronized (lock) {
					SyncTransportThread transport = new SyncTransportThread(syncHandler);
					transport.started = lock;
					transport.start();
					
					// Releasing the sync locks before waiting keeps them free during the 30-second
					// wait.
					if (LockManager.getInstance().upstreamTaskLock.isHeldByCurrentThread()) {
						LockManager.getInstance().upstreamTaskLock.unlock();
					}
					if (LockManager.getInstance().downstreamTaskLock.isHeldByCurrentThread()) {
						LockManager.getInstance().downstreamTaskLock.unlock();
					}
					
					lock.wait(30000);
				}
			}
		} catch (Exception e) {
			AgentErrorHandler.handleException(e);
			return true;
		} finally {
			// Each unlock is guarded since early returns leave some locks untaken by this thread.
			if (LockManager.getInstance().upstreamTaskLock.isHeldByCurrentThread()) {
				LockManager.getInstance().upstreamTaskLock.unlock();
			}
			if (LockManager.getInstance().downstreamTaskLock.isHeldByCurrentThread()) {
				LockManager.getInstance().downstreamTaskLock.unlock();
			}
			if (LockManager.getInstance().trackTaskLock.isHeldByCurrentThread()) {
				LockManager.getInstance().trackTaskLock.unlock();
			}
			if (this.getTaskLock().isHeldByCurrentThread()) {
				this.getTaskLock().unlock();
			}
		}
		return true;
	}
}
