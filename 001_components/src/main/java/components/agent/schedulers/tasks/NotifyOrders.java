/*
 * Carries one agent's toner order cycle through the notification handler on the supplies order
 * interval: it runs the order run, builds the order and ordered notifications, then clears
 * finished runs. The task lock stops runs from overlapping, and the shared sync data lock is held
 * around the whole sequence.
 */
package components.agent.schedulers.tasks;

import components.agent.error.AgentErrorHandler;
import components.agent.manager.AgentManager;
import components.agent.manager.LockManager;
import components.common.scheduler.Task;

/**
 * Task that runs the toner order run and builds the order notifications
 *
 */
public class NotifyOrders extends Task {

    public NotifyOrders(String agentId) {
        super(agentId);
        this.setExecuteOnStale(true);
        this.setTrackTask(true);
        this.setTaskIntervalConfig(AgentManager.getInstance().getConfigHandler(id).getNotificationConfig().getSuppliesOrderIntervalConfig());
    }

    /**
     * Runs the toner order run, builds the order notifications and clears finished runs
     * while holding the sync data lock
     */
    @Override
    public boolean runTask() {

        if ((!this.getTaskLock().tryLock())) {
            return false;
        }

        try {

            LockManager.getInstance().getSyncDataTaskLock();

            AgentManager manager = AgentManager.getInstance();

            // The four steps run in this order inside one try block, so an exception in any step
            // skips every step after it, including clearing finished runs.
            manager.getNotificationHandler(id).runTonerOrderRun(false);

            manager.getNotificationHandler(id).buildTonerOrderNotifications(false);

            manager.getNotificationHandler(id).buildTonerOrderedNotification(false);

            manager.getNotificationHandler(id).clearFinishedOrderRuns(false);

        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
        } finally {
            // The sync data lock is released first and then the task lock, each only if this
            // thread holds it.
            if (LockManager.getInstance().syncDataTaskLock.isHeldByCurrentThread()) {
                LockManager.getInstance().syncDataTaskLock.unlock();
            }
            if (this.getTaskLock().isHeldByCurrentThread()) {
                this.getTaskLock().unlock();
            }
        }
        return true;
    }
}
