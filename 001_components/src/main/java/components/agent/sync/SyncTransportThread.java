/*
 * Runs one sync round on its own thread while holding the downstream and upstream task locks. It
 * sends data through the given handler and, if that succeeds, receives bidirectional data. If the
 * current config then asks for a full or push sync, it builds and sends a fresh upstream set with
 * a new handler. Other threads can wait on started to learn that both locks are held. Exceptions
 * go to the sync log through ErrorHandler, and the locks are released at the end.
 */
package components.agent.sync;

import components.agent.manager.ConfigManager;
import components.agent.manager.LockManager;
import components.common.error.ErrorHandler;
import components.common.log.LogManager;

public class SyncTransportThread extends Thread {

    private AgentSyncHandler syncHandler;

    public SyncTransportThread(AgentSyncHandler syncHandler) {
        super("SyncTransportThread");
        this.syncHandler = syncHandler;
    }

    /**
     * Notified once, after both locks are taken. notifyAll wakes only threads already waiting, so
     * a thread that starts waiting after the notification is not woken.
     */
    public Object started = new Object();


    @Override
    public void run() {
        try {
            LockManager.getInstance().getDownstreamTaskLock();
            LockManager.getInstance().getUpstreamTaskLock();

            synchronized (started) {
                started.notifyAll();
            }

            boolean result = this.syncHandler.sendSyncData(false, false);

            if (result)
                result = this.syncHandler.receiveBidiSyncData(false, false);

            // follow-up upstream sync if a full or push sync was requested
            if (result & (ConfigManager.currentConfig.isFullSyncRequested() || ConfigManager.currentConfig.isPushSyncRequested())) {

                if (ConfigManager.currentConfig.isFullSyncRequested()) {
                    LogManager.logger.getLogSync().info("Full Upstream Sync requested");
                } else if (ConfigManager.currentConfig.isPushSyncRequested()) {
                    LogManager.logger.getLogSync().info("Re Push Sync requested");
                }

                // The follow-up uses a new handler instance for the current agent id rather than
                // the one passed to the constructor.
                AgentSyncHandler syncHandler = AgentSyncHandler.getNewInstance(ConfigManager.currentConfig.getAgentId());
                result = syncHandler.buildSyncData(false, false);
                if (result) {
                    result = syncHandler.sendSyncData(false, false);
                }
            }

        } catch (Exception e) {
            ErrorHandler.handleException(LogManager.logger.getLogSync(), e);
        } finally {
            // Each lock is released only if this thread holds it. An exception thrown before a
            // lock was taken therefore leads to no unlock call on that lock.
            if (LockManager.getInstance().downstreamTaskLock.isHeldByCurrentThread())
                LockManager.getInstance().downstreamTaskLock.unlock();
            if (LockManager.getInstance().upstreamTaskLock.isHeldByCurrentThread())
                LockManager.getInstance().upstreamTaskLock.unlock();
        }
    }

}
